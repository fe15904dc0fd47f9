package unnamed;

/**
 * An OK button of BackupUtils' alert dialogs: it closes the dialog.
 */
class RestartDialogListener extends OkClickListener {
}
