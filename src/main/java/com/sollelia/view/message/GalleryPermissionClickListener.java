/*
 * Positive-button handler for the same dialog. It closes the dialog, then requests camera and
 * storage access with the toolbar's activity and request code, and opens the picture selector at
 * once only if requestCameraAndStorage returns true.
 */
package com.sollelia.view.message;

import android.content.DialogInterface;

import util.PermissionUtils;

class GalleryPermissionClickListener implements DialogInterface.OnClickListener {
    final SKMessageToolbarView toolbar;

    GalleryPermissionClickListener(SKMessageToolbarView toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        dialog.dismiss();
        if (PermissionUtils.requestCameraAndStorage(toolbar.activity, toolbar.requestCode))
        {
            toolbar.openPictureSelector();
        }
    }
}
