/*
 * Routes reply cell callbacks from RtReplyCellView to TribeRtDetailActivity, finding the reply by
 * id in the activity's replies list: a tap opens a reply editor, a toggle syncs the like state,
 * and a range event asks for delete confirmation.
 */
package com.sollelia.activitys.tribe.rt;

import android.app.AlertDialog;

import util.BackgroundTasks;

import com.sollelia.model.PlayerProfile;

import java.util.List;

import app.callback.Listener;

class ReplyCellListener implements Listener {
    
    final TribeRtDetailActivity activity;
    
    ReplyCellListener(TribeRtDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onProgress(int viewId) {
        
        for (PlayerProfile reply : (List<PlayerProfile>)activity.replies) {
            
            if (reply.getId() == viewId) {

                activity.openReply(reply);
                break;
            }
        }
    }

    @Override
    public void onToggle(int viewId, boolean isVerfied) {
        
        for (PlayerProfile reply : (List<PlayerProfile>)activity.replies) {

            if (reply.getId() == viewId) {

                // Type 11 is the same type ReplyLoadTask checks in AttitudeStore for replies; the
                // reply's getAge() goes along with the new state.
                BackgroundTasks.syncInBackground(activity, 11, 
                        viewId, reply.getAge(), isVerfied);
                break;
            }
        }
    }

    @Override
    public void onSelected(int rtId) {

    }

    @Override
    public void onRange(int rtId, int userId) {
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(2131886726);
        builder.setTitle(2131886899);
        
        String btn = activity.getResources().getString(2131886854);
        // Confirming removes the reply and deletes it in the background; the cancel button only
        // closes the dialog.
        builder.setPositiveButton(btn, new DeleteConfirmListener(this, rtId, userId));
        
        btn = activity.getResources().getString(2131886845);
        builder.setNegativeButton(btn, new CancelDialogListener(this));
        builder.create().show();
    }
}
