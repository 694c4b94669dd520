package com.sollelia.activitys.tribe.rt;

import android.content.DialogInterface;

import com.sollelia.model.PlayerProfile;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    
    final ReplyCellListener listener;
    final int rtId;
    final int userId;
    
    DeleteConfirmListener(ReplyCellListener listener, int rtId, int userId) {
        
        this.listener = listener;
        this.rtId = rtId;
        this.userId = userId;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {

        for (int i = 0; i < listener.activity.replies.size(); i++) {
            
            PlayerProfile replyRt = (PlayerProfile)listener.activity.replies.get(i);
            if (replyRt.getId() == rtId) {
                
                // The row is removed from the list before the server request runs. It isn't
                // restored if the delete fails.
                listener.activity.replies.remove(i);
                listener.activity.replyAdapter.notifyDataSetChanged();
                
                (new DeleteRequestThread(this)).start();
            }
        }
        
        // The dialog is dismissed whether or not a matching reply was found.
        dialog.dismiss();
    }

}
