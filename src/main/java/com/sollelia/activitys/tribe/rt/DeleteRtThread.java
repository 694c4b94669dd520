/*
 * Deletes one rt on a worker thread. It sends either the own-delete request or the manager delete
 * request, and only when that call returns 0 does it remove the same rt from the local ReplyDao
 * store.
 */
package com.sollelia.activitys.tribe.rt;

import com.sollelia.Declare;

import app.db.ReplyDao;
import app.net.tribe.DeleteTribeRtByManagerRequest;
import app.rt.DeleteRtRequest;

class DeleteRtThread extends Thread
{
	final DeleteConfirmListener parent;
	
	DeleteRtThread(DeleteConfirmListener parent)
	{
		this.parent = parent;
	}
	
	public void run() {
		
		// Chooses between the own-delete request and the manager request by comparing topicId with
		// the current user's getSequence().
		if(parent.topicId==((Declare) parent.outer.activity.getApplication()).getCurrentUser().getSequence())
		{
			DeleteRtRequest request = new DeleteRtRequest();
			// A non-zero result leaves the local row in place, so the local store keeps the rt
			// whenever the server call fails.
			if(request.deleteRt(parent.rtId)==0)
			{
				ReplyDao dao = new ReplyDao(parent.outer.activity);
				dao.deleteRtById(parent.rtId);
			}
		}
		else 
		{
			DeleteTribeRtByManagerRequest request = new DeleteTribeRtByManagerRequest();
			
			int tribeId = parent.outer.activity.tribe.getId();

			if(request.deleteRtByManager(tribeId, parent.rtId, parent.rtId)==0)
			{
				ReplyDao dao = new ReplyDao(parent.outer.activity);
				dao.deleteRtById(parent.rtId);
			}
		}
		
	}
}
