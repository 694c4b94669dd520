/*
 * Runs one survey question at a time for a group: onCreate looks up the group's question,
 * resetSurvey loads its answer options on a worker thread, the user ticks options, and the submit
 * button sends them on another worker thread. Both threads report through handler, whose
 * handleMessage runs on the main thread, updates the shared fields (options, client, maxVotes,
 * resultShown) and re-enables the button. After a submit, vote counts are bumped locally and the
 * list switches to result rows. Pressing the button again resets for the next question found for
 * the group.
 */
package com.sollelia.activitys.survey;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import util.ItemListHelper;
import util.ReminderScheduler;

import app.survey.AddSurveyQuestionResultRequest;
import app.survey.GetSurveyAnswersRequest;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.model.CatalogEntry;
import com.sollelia.model.TransferRecord;

import java.util.ArrayList;
import java.util.List;

public class SurveyQuestionActivity extends baseActivityWithTitlebar
        implements Handler.Callback, View.OnClickListener, AdapterView.OnItemClickListener {
	public static String EXTRA_GROUP_ID = "groupid"; //extra tag for survey group id
	int groupId;
	
	ListView listView; //list of answer options
	SurveyAdapter adapter; //adapter for listview
	QuestionView headerView; //list header view for the current survey question
	boolean resultShown; //flag to show result or options
	LinearLayout bottomLayout; //holds the submit button
	Button submitButton;
	
	Handler handler;
	/**
	 * Message codes sent by the worker threads and switched on in handleMessage.
	 */
	final int MSG_LOAD_OK = 0;
	final int MSG_LOAD_FAIL = 1;
	final int MSG_SUBMIT_OK = 2;
	final int MSG_SUBMIT_FAIL = 3;
	
	CatalogEntry question; //question to display
	List options; //answer options for question, TransferRecord used
	List selectedIds; //select answer, integer and id value
	int maxVotes; //highest vote count among the options
	/**
	 * Shared between the load thread, which creates and fills it, and handleMessage, which reads
	 * the answers and clears it.
	 */
	GetSurveyAnswersRequest client;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setNavigationBarColorStyle(1);
		setContentView(R.layout.activity_with_listview);
		toolbar.setTitle(R.string.survey_activity_label);
		groupId = this.getIntent().getIntExtra(EXTRA_GROUP_ID, -1);
		
		listView = (ListView)this.findViewById(R.id.listView); //list for all items
		headerView = new QuestionView(context, screenWidth);
		// The header is added as non-selectable and shifts list positions by one, which
		// onItemClick undoes.
		listView.addHeaderView(headerView, null, false);
		
		adapter = new SurveyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		handler = new Handler(this);
		bottomLayout = (LinearLayout)this.findViewById(R.id.bottomLayout);
		submitButton = (Button)this.findViewById(R.id.buttonSubmit); //submit and more survey
		submitButton.setOnClickListener(this);
		
		// A null result means the group has no question left, so the submit bar is hidden and
		// nothing loads.
		question = ItemListHelper.findByTag(context, this.groupId);
		if (question==null){
			bottomLayout.setVisibility(View.GONE);
		}
		else{
			bottomLayout.setVisibility(View.VISIBLE);
			resetSurvey();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId()==submitButton.getId()){
			// Once results are shown, the button moves on to the next question instead of
			// submitting.
			if(resultShown){
				resetSurvey();
				return;
			}
			if (selectedIds==null || selectedIds.size()==0){
				Toast.makeText(getApplicationContext(),
						R.string.survey_no_answer,
					    Toast.LENGTH_SHORT).show();
				return;
			}
			submitAnswers();
		}
	}
	
	private void resetSurvey(){
		resultShown = false;
		headerView.setData(question);
		submitButton.setText(R.string.survey_more);
		// Fresh empty lists make the list clear while the new options load.
		options = new ArrayList();
		selectedIds = new ArrayList();
		adapter.notifyDataSetChanged();
		loadOptions();
	}
	
	private void loadOptions(){
		showLoading();
		// The button stays disabled until handleMessage runs for this request, so a second load or
		// submit cannot start meanwhile.
		submitButton.setEnabled(false);
		new Thread(){
			public void run(){
				if (client==null)
					client = new GetSurveyAnswersRequest();
				// A return of 0 counts as success; question.getYear() is the key passed to the
				// request.
				if (client.requestAnswers(question.getYear())==0)
					handler.sendEmptyMessage(MSG_LOAD_OK);
				else
					handler.sendEmptyMessage(MSG_LOAD_FAIL);
			}
		}.start();
	}
	
	private void submitAnswers(){
		showLoading();
		submitButton.setEnabled(false);
		new Thread(){
			public void run(){
				StringBuilder sb = new StringBuilder();
				// Joins the ids with commas, e.g. [3, 7] becomes "3,7".
				for (int i=0;i<selectedIds.size();i++)
					if (i==0)
						sb.append(selectedIds.get(i));
				    else
				    	sb.append("," + selectedIds.get(i));
				long ts = ReminderScheduler.getLastTimestamp(app.getAccount());
				AddSurveyQuestionResultRequest client = new AddSurveyQuestionResultRequest();
				int ret = client.addQuestionResult(app.getAccount().getStepCount(),
						ts, question.getYear(), sb.toString(), "");
				if (ret==0){
					// On success the matching local entry is deleted before the handler runs, so
					// the findByTag call in handleMessage sees the group without it.
					ItemListHelper.deleteEntry(context, question.getYear(), sb.toString(), "");
					handler.sendEmptyMessage(MSG_SUBMIT_OK);
				}
				else
					handler.sendEmptyMessage(MSG_SUBMIT_FAIL);
			}
		}.start();		
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean ret = false;
		switch(msg.what){
		case MSG_LOAD_OK:
			// client is cleared after reading, so the next loadOptions builds a new request.
			options = client.getAnswers();
			adapter.notifyDataSetChanged();
			this.client = null;
			break;
		case MSG_LOAD_FAIL:
			break;
		case MSG_SUBMIT_OK:
			maxVotes = 0;
			// Adds this vote to each chosen option locally, so results show it without a reload,
			// and tracks the highest count as maxVotes for bar scaling.
			for(Object obj : options){
				TransferRecord o = (TransferRecord)obj;
				for (int j=0;j<selectedIds.size();j++)
					if (o.getVersion()==(Integer)selectedIds.get(j)){
						o.setRetries(o.getRetries()+1);
						break;
					}
				if (maxVotes<o.getRetries())
					maxVotes = o.getRetries();
			}
			resultShown = true;
			adapter.notifyDataSetChanged();
			
			// Looks up the group's next question now, so the button either offers it or
			// disappears.
			question = ItemListHelper.findByTag(context, this.groupId);
			if (question==null)
				bottomLayout.setVisibility(View.GONE);
			else
				submitButton.setText(R.string.survey_ok);
			
			this.setResult(Activity.RESULT_OK);
			break;
		case MSG_SUBMIT_FAIL:
			if (!paused)
				Toast.makeText(getApplicationContext(),
						R.string.network_error,
					    Toast.LENGTH_SHORT).show();
			break;
		}
		// A failed load hides the submit bar, since there are no options to answer.
		if (msg.what==MSG_LOAD_FAIL){
			if (!paused)
				Toast.makeText(getApplicationContext(),
						R.string.network_error,
					    Toast.LENGTH_SHORT).show();
			bottomLayout.setVisibility(View.GONE);
		}
		
		// Every message ends here, closing the progress indicator and re-enabling the button.
		dismissProgress();
		submitButton.setEnabled(true);
		return ret;
	}
	
	private class SurveyAdapter extends BaseAdapter{
		
		@Override
		public int getViewTypeCount() {
			return 2;//normal cell or survey result cell
		}
		@Override
		public int getItemViewType(int position) {
			// All rows share one type at a time, so a recycled view always matches the class
			// getView casts it to.
			if (resultShown)
				return 1;
			else
				return 0;
		}
		
		public int getCount() {
			if (options!=null && options.size()!=0)
				return options.size();
			return 0;
		}
		public Object getItem(int arg0) {
			return arg0;
		}
		public long getItemId(int arg0) {
			return arg0;
		}
		public View getView(int position, View view, ViewGroup parent) {
			if (view==null){
				if (resultShown)
					view = new ResultView(context, screenWidth);
				else
					view = new AnswerView(context, screenWidth);
				view.setLayoutParams(new AbsListView.LayoutParams(
		                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			
			TransferRecord record = (TransferRecord)options.get(position);
			if (resultShown)
				((ResultView)view).bind(record, maxVotes, position);
			else{
				boolean selected = false;
				for (Object id : selectedIds)
					if (record.getVersion()==(Integer)id){
						selected = true;
						break;
					}
				((AnswerView)view).bind(record, question.getVolume(), selected);
			}
			
			return view;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position,
			long id) {
		if (question==null) //no question left to answer
			return;
		// position-1 skips the header row added in onCreate.
		int key = ((TransferRecord)options.get(position-1)).getVersion();
		if (question.getVolume()!=0){ //multiple choice toggles the option
			boolean selected = false;
			for (int i=0;i<selectedIds.size();i++)
				if (key==(Integer)selectedIds.get(i)){
					selectedIds.remove(i);
					selected = true;
					break;
				}
			if (!selected)
				selectedIds.add(key);
		}
		else{
			// Single choice clears earlier picks, so selectedIds holds at most one id.
			for (int i=selectedIds.size()-1;i>=0;i--)
				selectedIds.remove(i);
			selectedIds.add(key);
		}
		adapter.notifyDataSetChanged();
	}
	
}
