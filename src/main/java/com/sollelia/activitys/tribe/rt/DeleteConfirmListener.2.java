package com.sollelia.activitys.tribe.rt;

import android.content.DialogInterface;

import com.sollelia.model.PlayerProfile;

class DeleteConfirmListener implements DialogInterface.OnClickListener
{
	final RtCellActionListener outer;
	
	final int rtId;
	final int topicId;
	
	DeleteConfirmListener(RtCellActionListener outer, int rtId, int topicId)
	{
		this.outer = outer;
		
		this.rtId = rtId;
		this.topicId = topicId;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The index is looked up again on click, because the list may have changed while the
		// dialog was open.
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
			// The row is removed immediately, whatever the request later returns.
			Thread thread = new DeleteRtThread(this);
			thread.start();
			
			outer.activity.rts.remove(index);
			outer.activity.adapter.notifyDataSetChanged();
		}
		
		dialog.dismiss();
	}		
}
