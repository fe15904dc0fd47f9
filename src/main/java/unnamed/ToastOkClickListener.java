package unnamed;

/**
 * An OK button of BackupUtils' alert dialogs: it closes the dialog.
 */
class ToastOkClickListener extends OkClickListener {
}
