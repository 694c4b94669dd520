package com.sollelia.activitys.tribe.rt;

import android.content.DialogInterface;

/**
 * Negative button of the delete dialog; it only closes the dialog and deletes nothing. The list is
 * left unchanged.
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
    
    final ReplyCellListener listener;
    final RtCellActionListener outer;
    
    CancelDialogListener(ReplyCellListener listener) {
        this.listener = listener;
        this.outer = null;
    }

    CancelDialogListener(RtCellActionListener outer) {
        this.listener = null;
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    };
}
