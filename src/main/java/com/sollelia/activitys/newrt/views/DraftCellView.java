/*
 * Renders one saved post draft as a text line above a photo grid, both inflated from
 * cell_postdraft. The constructor fixes the grid's available width once, and setDraftInfo can then
 * be called again and again to rebind the same cell to another draft.
 */
package com.sollelia.activitys.newrt.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.AppUtils;
import util.TextTagUtils;

import com.sollelia.R;
import com.sollelia.model.DraftInfo;
import com.sollelia.view.imagegrid.SKImageGridView;

public class DraftCellView extends LinearLayout{
	
	private Context context;
	
	private TextView titleView;
	
	private SKImageGridView imageGrid;
	
	
	public DraftCellView(Context context, int containerWidth) {
		super(context);
		this.context=context;
		LayoutInflater inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        
	    inflater.inflate(R.layout.cell_postdraft, this);
	    
	    titleView = (TextView) findViewById(R.id.cell_content);
		 
		imageGrid = (SKImageGridView) findViewById(R.id.image_grid);
		// 32dp is taken off the container width before it reaches the grid; for example, a 1080px
		// container at density 3 leaves 1080 - 96 = 984px.
		imageGrid.setGridWidth(containerWidth - AppUtils.dpToPx(context, 32.0F));

	}
	
	public void setDraftInfo(DraftInfo draftInfo){
		
		// Empty or null content hides the text view entirely rather than leaving a blank line.
		if (TextUtils.isEmpty(draftInfo.getContent())){
			
			titleView.setVisibility(View.GONE);
			
		} else {
			
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(TextTagUtils.toSpannableText(context, draftInfo.getContent()));
			
		}
		
		imageGrid.replaceImageUrls(draftInfo.getPhoto1Path(), draftInfo.getPhoto2Path(), draftInfo.getPhoto3Path(),
				draftInfo.getPhoto4Path(), draftInfo.getPhoto5Path(), draftInfo.getPhoto6Path(),
				draftInfo.getPhoto7Path(), draftInfo.getPhoto8Path(), draftInfo.getPhoto9Path());
		// After the nine paths are set, the layout width is replaced with the value
		// getGridReadWidth reports for the current image set.
		LayoutParams params = (LayoutParams) imageGrid.getLayoutParams();
		params.width = imageGrid.getGridReadWidth();
		imageGrid.setLayoutParams(params);

	}
	

	
	
	
}
