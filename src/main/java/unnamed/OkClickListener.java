package unnamed;

import android.content.DialogInterface;

/**
 * The OK button of BackupUtils' alert dialogs: it closes the dialog.
 */
class OkClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
