/*
 * Negative-button handler for the permission dialog that SKMessageToolbarView builds; it only
 * closes the dialog and requests nothing.
 */
package com.sollelia.view.message;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener
{
    final SKMessageToolbarView toolbar;

    CancelClickListener(SKMessageToolbarView toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        dialog.dismiss();
    }
}
