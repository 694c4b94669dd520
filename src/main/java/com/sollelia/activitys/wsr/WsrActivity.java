/*
 * Shows one record page fetched in the background, turning its items into list rows, like and
 * dislike counts, an optional share view and the comment counters kept by the base class. onCreate
 * reads the intent extras to pick an entry id and a type, then calls reloadWsr. reloadWsr sets the
 * toolbar title, clears any earlier page, disables the buttons and starts LoadWsrTask. The task's
 * background step fetches the page, and its onPostExecute fills listItems, the attitude view and
 * the comment fields before enabling the buttons again. The list has three sections: a 10dp
 * spacer, the split text rows, and the attitude view once a page has loaded.
 */
package com.sollelia.activitys.wsr;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.db.AttitudeStore;
import app.network.requests.GetWsrRequest;

import com.sollelia.R;
import com.sollelia.activitys.comment.CommentBaseActivity;
import com.sollelia.activitys.wsr.views.WsrAttitudeView;
import com.sollelia.model.ListingPage;
import com.sollelia.model.SettingsBundle;
import com.sollelia.view.ListViewCellContentDesc;

import java.util.ArrayList;
import java.util.List;

import util.AppUtils;
import util.BackgroundTasks;

public class WsrActivity extends CommentBaseActivity {

	/**
	 * Null until a load succeeds, and set back to null at the start of a reload;
	 * getThirdSectionCount and the copy menu item both test it.
	 */
	ListingPage wsrData;
	
	int wsrType;
	WsrAttitudeView attitudeView;
	/**
	 * Set from the "wsrid" extra and used by the first load only, because the task sets it back to
	 * zero.
	 */
	int pendingWsrId;
	
	final int viewMode=1;
	/**
	 * Flattened rows for the second section: one row per title line, plus one row per non-empty
	 * description.
	 */
	List listItems;
	
	private class LoadWsrTask extends AsyncTask<Void, Void, ListingPage>
	{
		@Override
		protected ListingPage doInBackground(Void... params) {
			GetWsrRequest request= new GetWsrRequest();
			// -1 is sent whenever no pending id is left, so every reload after the first asks by
			// type alone.
			int wsrId=-1;
			if(pendingWsrId>0)
			{
				wsrId=pendingWsrId;
				pendingWsrId=0;
			}
			
			// Only a return code of 0 counts as success; any other code gives null, and
			// onPostExecute then shows the failure toast.
			if(request.fetchWsr(wsrId,wsrType)==0)
			{
				if(request.getWsr()!=null)
				{
					// wsrType takes the row count of the returned page, so the next reloadWsr
					// chooses its title from that value.
					wsrType=request.getWsr().getRowCount();
				}
				return request.getWsr();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ListingPage result) {
			super.onPostExecute(result);
			
			if(result!=null)
			{
				wsrData=result;
				listItems= new ArrayList();
				//divide to lines
				for(int i=0;i<wsrData.getItems().size();i++)
				{
					SettingsBundle item=(SettingsBundle) wsrData.getItems().get(i);
					if(TextUtils.isEmpty(item.getTitle())==false)
					{
						// A title of "A\r\n\r\nB" gives three rows, "A", " " and "B"; the blank
						// row gets a single space and no size values.
						String lines[]=item.getTitle().split("\r\n");
						for(String strLine:lines)
						{
							SettingsBundle setting= new SettingsBundle();
							if(TextUtils.isEmpty(strLine))
							{
								setting.setTitle(" ");
							}
							else
							{
								setting.setTitle(strLine);
								setting.setWidth(item.getWidth());
								setting.setDepth(item.getDepth());
								setting.setHeight(item.getHeight());
								setting.setWeight(item.getWeight());
							}							
							listItems.add(setting);
						}
						
					}
					
					// The description becomes its own row after the title lines and carries only
					// priority and rank.
					if(TextUtils.isEmpty(item.getDescription())==false)
					{
						SettingsBundle setting= new SettingsBundle();
						setting.setDescription(item.getDescription());
						setting.setPriority(item.getPriority());
						setting.setRank(item.getRank());
						listItems.add(setting);
					}
				}
				
				// A negative stored state gets true as the second argument for both counts;
				// otherwise it gets false, and only the side that matches the state (1 for up, 0
				// for down) gets true as the last argument.
				int like=new AttitudeStore(context).getLikeState(wsrData.getCursor(),40); 
				if(like<0)
				{
					attitudeView.setUpCount(wsrData.getPageTotal(),true,true,false);
					attitudeView.setDownCount(wsrData.getPageNumber(),true,true,false);
				}
				else
				{
					attitudeView.setUpCount(wsrData.getPageTotal(),false,true,(like==1));
					attitudeView.setDownCount(wsrData.getPageNumber(),false,true,(like==0));
				}				
				
				resumeAdBanner();
				
				// The share view is shown only when a sort order is present; title and desc are
				// the first non-empty values among the original items and can stay null.
				if(TextUtils.isEmpty(wsrData.getSortOrder())==false)
				{
					String title=null,desc=null;
					for(SettingsBundle item:(List<SettingsBundle>)wsrData.getItems())
					{
						if(TextUtils.isEmpty(item.getTitle())==false)
						{
							title=item.getTitle();
							break;
						}
					}
					
					for(SettingsBundle item:(List<SettingsBundle>)wsrData.getItems())
					{
						if(TextUtils.isEmpty(item.getDescription())==false)
						{
							desc=item.getDescription();
							break;
						}
					}
					
					showShareView(wsrData.getHeading(),title,desc,wsrData.getSortOrder());
				}
				
				adapter.notifyDataSetChanged();
				
				// These fields must be set before updateCommentCount and loadComments, which read
				// them.
				headId=wsrData.getCursor();
				commentCount=wsrData.getLastRow();
				hotCount=wsrData.getPageSize();
				
				updateCommentCount();
				
				writeButton.setEnabled(true);
				actionButton2.setEnabled(true);
				
				// Comments are fetched only when the page reports at least one.
				if(commentCount>0)
				{
					loadComments();
				}
			}
			else
			{
				// The toast is skipped while the activity is paused; the progress view is
				// dismissed on both branches.
				if(paused==false)
					Toast.makeText(getApplicationContext(),R.string.failed_load_wsr, Toast.LENGTH_SHORT).show();
			}
			
			dismissProgress();
		}	
	}
	
	
	
	private void reloadWsr()
	{
		// Types 0, 1 and 2 have their own titles; any other value, such as -1 from a missing
		// extra, gets the default title.
		switch(wsrType)
		{
		case 0:
			toolbar.setTitle(R.string.wsr_title0);
			break;
		case 1:
			toolbar.setTitle(R.string.wsr_title1);
			break;
		case 2:
			toolbar.setTitle(R.string.wsr_title2);
			break;
			default:
				toolbar.setTitle(R.string.wsr_title_default);
		}
		
		// Old state is cleared only when a page was loaded, and the adapter is told so that the
		// second and third sections drop to zero rows before the new task runs.
		if(wsrData!=null)
		{
			wsrData=null;
			listItems=null;
			resetComments();
			super.pauseAdBanner();
			headId=0;
			commentCount=hotCount=0;
			resetShareCount();
			adapter.notifyDataSetChanged();
			updateCommentCount();
		}
		
		writeButton.setEnabled(false);
		scrollTopButton.setEnabled(false);
		actionButton2.setEnabled(false);
		
		showLoading();
		
		new LoadWsrTask().execute(new Void[0]);
	}
	
	@Override
	protected void onShareClicked() {
	}
	
	private WsrAttitudeView.OnWsrAttitudeListener attitudeListener= new WsrAttitudeView.OnWsrAttitudeListener()
	{

		@Override
		public void onUpChanged(int value) {
			// Both callbacks send the current page cursor with true for up and false for down; the
			// value argument is not passed on.
			BackgroundTasks.syncInBackground(context,40,wsrData.getCursor(),0,true);			
		}

		@Override
		public void onDownChanged(int value) {
			BackgroundTasks.syncInBackground(context,40,wsrData.getCursor(),0,false);			
		}		
	};

	@Override
	protected View getSecondSectionView(int position, View convertView,
			ViewGroup parent) {
		if(convertView==null)
		{
			// New cells are created only when nothing is recycled, but every cell is bound again
			// with the row at this position.
			convertView= new ListViewCellContentDesc(context,screenWidth);
			convertView.setBackgroundResource(R.drawable.bg_default);
		}
		
		SettingsBundle item=(SettingsBundle)listItems.get(position);
		((ListViewCellContentDesc)convertView).bindTitleAndImage(item.getTitle(),item.getDescription(),item.getPriority(),
				item.getRank(),item.getWidth(),item.getHeight(),
				item.getDepth(),item.getWeight());
		
		return convertView;
	}

	@Override
	protected int getSecondSectionCount() {
		if(listItems==null)
			return 0;
		return listItems.size();
	}

	@Override
	protected void onCommentAdded() {
	}
	
	@Override
	protected void onActionClicked() {
		reloadWsr();
	}
	
	@Override
	protected int getFirstSectionCount() {
		return 1;
	}

	@Override
	protected int getThirdSectionCount() {
		if(this.wsrData!=null)
			return 1;
		return 0;
	}

	@Override
	protected View getThirdSectionView(int position, View convertView,ViewGroup parent) {
		if(convertView==null)
			return attitudeView;	
		return convertView;
	}

	@Override
	protected View getFirstSectionView(int position, View convertView,ViewGroup parent) {
		if(convertView==null)
		{
			convertView= new View(context);
			AbsListView.LayoutParams params=new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 10.0f));
			convertView.setLayoutParams(params);
			convertView.setBackgroundResource(R.drawable.bg_default);
		}
		return convertView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request 1 is the type picker opened from the reset menu item; the page reloads only if
		// the chosen owner type differs from the current one.
		if(requestCode==1)
		{
			if(resultCode==RESULT_OK)
			{
				if(wsrType!=app.getAppState().getOwner())
				{
					wsrType=app.getAppState().getOwner();
					reloadWsr();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		attitudeView= new WsrAttitudeView(context);
		attitudeView.setOnWsrAttitudeListener(attitudeListener);
		
		showAdBanner(1,true,false,true);
		
		headType=1;
		
		pendingWsrId=getIntent().getIntExtra("wsrid", 0);
		// An id above zero opens that entry with the type from "wsrtype" (default -1) and no
		// toolbar menu; otherwise the owner's type is used and the menu is added.
		if(pendingWsrId>0)
		{
			wsrType=getIntent().getIntExtra("wsrtype", -1);
		}
		else
		{
			wsrType=app.getAppState().getOwner();
			actionButton2.setText(R.string.title_option);
			
			toolbar.inflateMenu(R.menu.menu_wsr);
			toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					if (item.getItemId() == R.id.action_reset) {
						Intent intent=new Intent();
						intent.setClass(WsrActivity.this, SelectTypeActivity.class);
						startActivityForResult(intent,1);
					}
					else if(item.getItemId() == R.id.action_copy)
					{
						// Titles and formatted descriptions are joined with "\r\n", added only
						// between non-empty parts; items titled "A" and "B" with no descriptions
						// copy as "A\r\nB".
						if(wsrData!=null && wsrData.getItems().size()>0)
						{
							StringBuilder builder= new StringBuilder();
							for (int i=0;i<wsrData.getItems().size();i++) {
								SettingsBundle setting=(SettingsBundle)wsrData.getItems().get(i);
								if(TextUtils.isEmpty(setting.getTitle())==false)
								{
									if(TextUtils.isEmpty(builder.toString())==false)
										builder.append("\r\n");
									
									builder.append(setting.getTitle());
								}
								if(TextUtils.isEmpty(setting.getDescription())==false)
								{
									if(TextUtils.isEmpty(builder.toString())==false)
										builder.append("\r\n");
									
									builder.append(String.format(getText(R.string.text_wsr_description).toString(),setting.getDescription()));
								}
							}
							
							ClipboardManager clipboard=(ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clip=ClipData.newPlainText("juntuan",builder.toString());
							if(clip!=null)
								clipboard.setPrimaryClip(clip);
							
							Toast.makeText(context, R.string.text_copied_clipboard, Toast.LENGTH_SHORT).show();
						}
						
					}
					// Both items return false.
					return false;
				}
			});
		}
		// Runs last so the attitude view, toolbar and buttons already exist when the load starts.
		reloadWsr();
	}

}
