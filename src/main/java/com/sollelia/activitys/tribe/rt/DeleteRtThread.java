package com.sollelia.activitys.tribe.rt;

import db.RtDao;
import app.net.tribe.DeleteTribeRtByManagerRequest;
import app.rt.DeleteRtRequest;

/**
 * Runs off the UI thread and touches only the network and the local store.
 */
class DeleteRtThread extends Thread
{
	final DeleteConfirmListener parent;
	
	DeleteRtThread(DeleteConfirmListener parent)
	{
		this.parent = parent;
	}
	
	public void run() {
		
		// Chooses between the own-delete request and the manager request by comparing topicId with
		// the current user's getWins().
		if(parent.topicId==parent.outer.activity.app.getCurrentUser().getWins())
		{
			DeleteRtRequest request = new DeleteRtRequest();
			// The local record is removed only when the request returns 0.
			if(request.deleteRt(parent.rtId)==0)
			{
				RtDao dao = new RtDao(parent.outer.activity.context);
				dao.deleteRtById(parent.rtId);
			}
		}
		else 
		{
			DeleteTribeRtByManagerRequest request = new DeleteTribeRtByManagerRequest();
			
			int tribeId = parent.outer.activity.tribe.getId();

			if(request.deleteRtByManager(tribeId, parent.rtId, parent.rtId)==0)
			{
				RtDao dao = new RtDao(parent.outer.activity.context);
				dao.deleteRtById(parent.rtId);
			}
		}
		
	}
}
