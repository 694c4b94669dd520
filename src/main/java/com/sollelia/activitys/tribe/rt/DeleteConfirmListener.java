/*
 * Handles the confirm button of the delete dialog by finding the entry with rtId in the matching
 * activity's list, removing it, refreshing that adapter and starting a background thread for the
 * delete. Exactly one of listener and outer is set, chosen by the constructor used, and that
 * choice picks the branch in onClick. Only the reply branch keeps a userId, and only the rt branch
 * keeps a topicId; the other one is 0.
 */
package com.sollelia.activitys.tribe.rt;

import android.content.DialogInterface;

import com.sollelia.model.PlayerProfile;

/**
 * Positive button of the delete dialog, for a reply on the detail screen (listener) or for a rt on
 * the list screen (outer); the other one is null.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    
    final ReplyCellListener listener;
    final RtCellActionListener outer;
    /**
     * Compared with each list entry's getId(), and read by DeleteRequestThread for the server and
     * local deletes.
     */
    final int rtId;
    final int userId;
    final int topicId;
    
    DeleteConfirmListener(ReplyCellListener listener, int rtId, int userId) {
        
        this.listener = listener;
        this.outer = null;
        this.rtId = rtId;
        this.userId = userId;
        this.topicId = 0;
    }
    
    DeleteConfirmListener(RtCellActionListener outer, int rtId, int topicId) {
        this.listener = null;
        this.outer = outer;
        
        this.rtId = rtId;
        this.userId = 0;
        this.topicId = topicId;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (outer != null) {
            // -1 means no match, so nothing is removed and no thread starts; the dialog only
            // closes.
            int index = -1;
            for(int i=0; i<outer.activity.rts.size(); i++)
            {
                PlayerProfile t = (PlayerProfile)outer.activity.rts.get(i);
                if(t.getId()==rtId)
                {
                    index = i;
                    break;
                }
            }
            
            if(index>=0)
            {
                // The entry is removed right after the thread starts without waiting for it, so
                // the list changes whatever the server answers.
                Thread thread = new DeleteRtThread(this);
                thread.start();
                
                outer.activity.rts.remove(index);
                outer.activity.adapter.notifyDataSetChanged();
            }
            
            dialog.dismiss();
            return;
        }

        // Reply branch: the matching entry is removed and the adapter refreshed first, then
        // DeleteRequestThread deletes it on the server and, on success, in the local store.
        for (int i = 0; i < listener.activity.replies.size(); i++) {
            
            PlayerProfile replyRt = (PlayerProfile)listener.activity.replies.get(i);
            if (replyRt.getId() == rtId) {
                
                listener.activity.replies.remove(i);
                listener.activity.replyAdapter.notifyDataSetChanged();
                
                (new DeleteRequestThread(this)).start();
            }
        }
        
        dialog.dismiss();
    }

}
