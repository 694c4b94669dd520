package com.sollelia.activitys.tribe.rt;

import android.content.DialogInterface;

/**
 * Negative button of the delete dialog; it only closes the dialog and deletes nothing.
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
    
    final ReplyCellListener listener;
    
    CancelDialogListener(ReplyCellListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    };
}
