package com.sollelia.activitys.tribe.rt;

import android.content.DialogInterface;

/**
 * Only closes the dialog. The list is left unchanged.
 */
class CancelDialogListener implements DialogInterface.OnClickListener
{
	final RtCellActionListener outer;
	
	CancelDialogListener(RtCellActionListener outer)
	{
		this.outer = outer;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {

		dialog.dismiss();
	}		
}
