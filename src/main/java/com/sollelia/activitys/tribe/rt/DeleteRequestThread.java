/*
 * Runs a reply delete off the UI thread for DeleteConfirmListener's reply branch, reading the rt
 * id, author id and activity through that owner. The server request is chosen by whether the
 * reply's author is the current user, and the local ReplyDao row is removed only when that request
 * returns 0.
 */
package com.sollelia.activitys.tribe.rt;

import com.sollelia.Declare;

import app.db.ReplyDao;
import app.net.tribe.DeleteTribeRtByManagerRequest;
import app.rt.DeleteRtRequest;

class DeleteRequestThread extends Thread {

    final DeleteConfirmListener owner;
    
    DeleteRequestThread(DeleteConfirmListener owner) {
        super();
        
        this.owner = owner;
    }
    
    @Override
    public void run() {
        
        // own replies are deleted directly, others through the manager request
        if (owner.userId == ((Declare) owner.listener.activity.getApplication()).getCurrentUser().getSequence()) {

            DeleteRtRequest deleteRequest = new DeleteRtRequest();
            // A nonzero result leaves the local row in place, though the caller has already
            // removed the entry from the in-memory list.
            if (deleteRequest.deleteRt(owner.rtId) == 0) {

                ReplyDao replyDao = new ReplyDao(owner.listener.activity);
                replyDao.deleteRtById(owner.rtId);
            }
        }
        else {

            DeleteTribeRtByManagerRequest deleteRequest = new DeleteTribeRtByManagerRequest();
            // A manager delete also needs the tribe id from getStars() and the rt's getExp().
            int tribeId = owner.listener.activity.rt.getStars();
            if (deleteRequest.deleteRtByManager(tribeId, owner.rtId, 
                    owner.listener.activity.rt.getExp()) == 0) {

                ReplyDao replyDao = new ReplyDao(owner.listener.activity);
                replyDao.deleteRtById(owner.rtId);
            }
        }
    }
}
