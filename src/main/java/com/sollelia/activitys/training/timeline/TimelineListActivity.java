/*
 * Shows a pageable list of records, loaded pageSize at a time through RecordHelper and optionally
 * filtered by the "viewType" intent extra, with an edit mode that lets the user select and delete
 * rows. Selection lives on each TextStyle through setEnabled and is mirrored by the selectedCount
 * field. The select-all box, the per-row checkbox listener, loadMore, deleteSelected and
 * setEditMode keep that count in step and then call updateDeleteButton. Deleting goes through a
 * confirmation dialog. Removing any record near the current record's start time makes the back
 * action flag a refresh and return RESULT_OK.
 */
package com.sollelia.activitys.training.timeline;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import util.RecordHelper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.training.timeline.view.TimelineCellView;
import com.sollelia.model.TextStyle;
import com.sollelia.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class TimelineListActivity extends baseActivityWithTitlebar implements View.OnClickListener {
    PullRefreshListView listView;
    TimelineAdapter adapter;

    RelativeLayout editBar;
    Button deleteButton;
    CheckBox selectAllBox;
    List<TextStyle> items;
    boolean editMode = false;
    /**
     * Number of items whose enabled flag is set; clamped at zero and reset to zero after a delete
     * or on leaving edit mode.
     */
    int selectedCount = 0;
    final int pageSize = 40;
    /**
     * Once any deleted record counts as recent, this stays true for the rest of the activity.
     */
    boolean deletedRecent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setNavigationBarColorStyle(1);

        setContentView(R.layout.activity_timeline_list);

        toolbar.setTitle(R.string.timeline_list_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (isBackAllowed()) {
                    TimelineListActivity.this.finish();
                }
            }
        });

        editBar = (RelativeLayout) findViewById(R.id.EBar);

        deleteButton = (Button) findViewById(R.id.DelBtn);
        deleteButton.setOnClickListener(this);

        listView = (PullRefreshListView) findViewById(R.id.ListView);
        listView.setPullToRefreshEnabled(false);
        listView.setSelected(false);
        listView.setFastScrollEnabled(false);
        listView.setDivider(false);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadMore();
            }
        });

        items = new ArrayList<>();
        adapter = new TimelineAdapter();
        listView.getRefreshableView().setAdapter(adapter);

        selectAllBox = (CheckBox) findViewById(R.id.AChk);
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Only user taps act here; setChecked calls from the row listener, deleteSelected
                // and setEditMode change the box without pressing it and are ignored.
                if (!compoundButton.isPressed()) return;

                // Nothing to do when the box already matches the selection, e.g. 40 of 40 selected
                // and the box checked again.
                if (checked && selectedCount == items.size())
                    return;
                else if (!checked && selectedCount == 0)
                    return;

                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setEnabled(checked);
                }
                adapter.notifyDataSetChanged();
                selectedCount = checked ? items.size() : 0;
                updateDeleteButton();
            }
        });

        loadMore();

        // The edit action is wired only when the first page had records; an empty list leaves the
        // button hidden and without a listener.
        if (items.size() > 0) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(this);
        }

        setEditMode(false);
    }

    @Override
    protected boolean isBackAllowed() {
        // Runs for the toolbar arrow before finishing, so deleting a recent record is reported to
        // the caller and the app state is marked for refresh.
        if (deletedRecent) {
            app.setStateRefreshPending(true);
            setResult(RESULT_OK);
        }
        return super.isBackAllowed();
    }

    /**
     * A record counts as recent if it started later than three seconds before the current record's
     * start; with a current start of 100000 ms, any start above 97000 qualifies.
     */
    private boolean isRecent(long time) {
        return time > (app.getCurrentRecord().getStartTime() - 3000);
    }

    private void loadMore() {
        // Zero for the first page; afterwards the start time of the last loaded item is passed so
        // the query continues after it.
        long lastTime = 0;
        if (items.size() > 0) {
            lastTime = items.get(items.size()-1).getStartTime();
        }

        Intent intent = getIntent();
        int viewType = intent.getIntExtra("viewType", 0);
        // Null types means no filter; viewType 1 restricts the query to type 13 and viewType 2 to
        // type 21, and any other value loads all.
        int[] types = null;
        if (viewType == 1) {
            types = new int[] {13};
        }
        else if (viewType == 2) {
            types = new int[]{21};
        }

        List<TextStyle> records = RecordHelper.queryRecords(context, types, 0, lastTime, pageSize, true);
        // A short page means the end was reached: with pageSize 40, a page of 25 turns further
        // loading off, while a full page of 40 keeps it on.
        if (records.size() < pageSize) {
            listView.setLoadMoreEnabled(false);
        }
        else {
            listView.setLoadMoreEnabled(true);
        }
        if (records.size() > 0) {
            // While select-all is checked, newly loaded rows join the selection so the count still
            // equals items.size().
            if (selectAllBox.isChecked()) {
                for (int i = 0; i < records.size(); i++) {
                    records.get(i).setEnabled(true);
                }
                selectedCount += records.size();
                updateDeleteButton();
            }
            items.addAll(records);
            adapter.notifyDataSetChanged();
        }
        listView.stopLoadingMore();
    }

    private void deleteSelected() {
        // Walks backwards so removing index i does not shift the rows still to be visited.
        for (int i = items.size() - 1; i >= 0; i--) {
            TextStyle record = items.get(i);
            if (record.isEnabled()) {
                // Only checks until one recent record is found; later deletions cannot clear the
                // flag.
                if (!deletedRecent)
                    deletedRecent = isRecent(record.getStartTime());
                RecordHelper.deleteRecord(context, record.getStartTime());
                items.remove(i);
            }
        }
        adapter.notifyDataSetChanged();
        selectedCount = 0;
        updateDeleteButton();
        selectAllBox.setChecked(false);

        // Refills when fewer than 16 rows remain and more pages exist, so the list does not stay
        // nearly empty after a large delete.
        if (items.size() < 16 && listView.isLoadMoreEnabled()) {
            loadMore();
        }
    }

    private void updateDeleteButton() {
        // With nothing selected the label has no count; with 3 selected it reads the delete text
        // followed by "(3)".
        if (selectedCount <= 0) {
            deleteButton.setText(R.string.timeline_list_del_btn);
            return;
        }
        
        deleteButton.setText(getString(R.string.timeline_list_del_btn) + "(" + selectedCount + ")");
    }

    private void setEditMode(boolean edit) {
        editMode = edit;
        if (edit) {
            actionButton.setText(R.string.title_bar_cancel);
            editBar.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
        else {
            actionButton.setText(R.string.timeline_list_toolbar_edit);
            if (selectedCount > 0) {
                for (TextStyle i : items) {
                    if (i.isEnabled()) {
                        i.setEnabled(false);
                    }
                }
                selectedCount = 0;
                updateDeleteButton();
            }
            editBar.setVisibility(View.GONE);
            selectAllBox.setChecked(false);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == actionButton.getId()) {
            setEditMode(!editMode);
        }
        else if (view.getId() == deleteButton.getId()) {
            if (selectedCount > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.timeline_list_delete_confirm);
                builder.setTitle(R.string.title_bar_delete);
                builder.setPositiveButton(getResources().getString(R.string.general_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteSelected();
                    }
                });

                builder.setNegativeButton(getResources().getString(R.string.title_bar_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }
    }

    /**
     * Adapter over the shared items list; row ids are record start times, which the row checkbox
     * also carries as its tag.
     */
    class TimelineAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return items.get(i).getStartTime();
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view = convertView;

            if (view == null) {
                TimelineCellView item = new TimelineCellView(context);
                view = item;
                item.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        long id = (long)compoundButton.getTag();
                        for (TextStyle i : items) {
                            if (i.getStartTime() == id) {
                                // Ignores events where the record already has this state, such as
                                // the echo from bind calling setChecked with the stored value, so
                                // the count is not changed twice.
                                if (checked != i.isEnabled()) {
                                    i.setEnabled(checked);
                                    if (checked)
                                        selectedCount++;
                                    else {
                                        selectedCount--;
                                        if (selectedCount < 0)
                                            selectedCount = 0;
                                    }
                                    updateDeleteButton();
                                    // Checks the select-all box only when every loaded item is
                                    // selected; as a programmatic change it does not trigger mass
                                    // selection.
                                    selectAllBox.setChecked(selectedCount == items.size());
                                }
                                break;
                            }
                        }
                    }
                });
            }

            TextStyle record = items.get(i);
            boolean showDate = true;
            // The first row always shows its date; later rows show it only when the first ten
            // characters of their label differ from the previous row's, which needs labels of at
            // least ten characters.
            if (i > 0) {
                String dateLabel = record.getLabel().substring(0, 10);
                String preDateLabel = items.get(i-1).getLabel().substring(0, 10);
                showDate = !preDateLabel.equals(dateLabel);
            }

            ((TimelineCellView) view).bind(record, showDate, editMode);
            // Only the last row gets bottom padding; the else branch resets recycled views that
            // were once last.
            if (i == items.size() - 1) {
                view.setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.divider_padding));
            }
            else {
                view.setPadding(0, 0, 0, 0);
            }

            return view;
        }
    }
}
