/*
 * Lets the user pick up to 15 friends to mention and returns the picks to the calling screen.
 * loadUsers reads the friend list, adds a synthetic "all users" row when there are at least two
 * friends, and restores the earlier picks from the "atuserid" and "atusername" extras. The list
 * adapter tags each row with its key, and itemClickListener reads that tag to update the shared
 * selectedUsers map and the allSelected flag. When the action button is pressed, onClick turns
 * selectedUsers back into the same two extras and finishes with RESULT_OK.
 */
package com.sollelia.activitys.newrt;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.model.SyncTask;
import com.sollelia.view.CheckBoxRelativeLayout;
import com.sollelia.view.SKLoadingView;

import app.db.FriendListDao;
import util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class AtUserActivity extends baseActivityWithTitlebar implements View.OnClickListener {
    ListView listView;
    UserListAdapter adapter;
    /**
     * Filled by loadUsers with SyncTask entries. getRetryCount is each row's key, getUrl its label
     * and getProgress picks its text colour.
     */
    List users;
    /**
     * Maps a row key to the name that is returned. SparseArray keeps its keys in ascending order,
     * so the order depends on the ids and not on the order of clicks.
     */
    SparseArray selectedUsers;
    final int maxSelection = 15;
    /**
     * Key of the synthetic "all users" row. Real friend keys are expected never to equal it.
     */
    final int allUserId = -1;
    boolean allSelected;

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the row key that getView sets on every bind.
            int selected_user_id = (int)v.getTag();
            boolean checked = true;
            int foundIndex = selectedUsers.indexOfKey(selected_user_id);
            if(foundIndex >= 0){
                selectedUsers.remove(selected_user_id);
                checked = false;
                // Deselecting "all" must re-enable and redraw every row, so it refreshes the whole
                // list and returns without touching this view.
                if(selected_user_id == allUserId){
                    allSelected = false;
                    adapter.notifyDataSetChanged();
                    return;
                }
            }else{
                // Choosing "all" drops any individual picks. getView then shows every other row
                // unchecked and disabled.
                if(selected_user_id == allUserId){
                    allSelected = true;
                    selectedUsers.clear();
                    selectedUsers.append(selected_user_id, getString(R.string.all_user));
                    adapter.notifyDataSetChanged();
                    return;
                }
                // Once 15 keys are held, a 16th click shows the tip and leaves the box unchecked.
                if(selectedUsers.size() < maxSelection) {
                    String url = "";
                    // Linear search for the label of the clicked key. It stays empty if the key is
                    // not in users.
                    for (int i = 0; i < users.size(); i++) {
                        if (((SyncTask) users.get(i)).getRetryCount() == selected_user_id) {
                            url = ((SyncTask) users.get(i)).getUrl();
                            break;
                        }
                    }
                    selectedUsers.append(selected_user_id, url);
                }else{
                    String tip = String.format(context.getResources().getString(R.string.at_tip), maxSelection);
                    Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
                    checked = false;
                }
            }
            CheckBoxRelativeLayout layout = (CheckBoxRelativeLayout)v;
            layout.setChecked(checked);
        }
    };

    private class UserListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                // Only new rows get the layout and click listener. Recycled rows keep theirs.
                CheckBoxRelativeLayout v =
                        new CheckBoxRelativeLayout(context);
                int dp50 = AppUtils.dpToPx(context, 50.0F);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp50);
                v.setLayoutParams(params);
                v.setOnClickListener(itemClickListener);
                convertView = v;
            }
            CheckBoxRelativeLayout layout =
                    (CheckBoxRelativeLayout)convertView;
            layout.setText(((SyncTask) users.get(position)).getUrl());
            SyncTask user = (SyncTask)users.get(position);
            // The tag is rewritten on every bind because a recycled view may now show a different
            // friend.
            convertView.setTag(user.getRetryCount());
            if(user.getRetryCount() == allUserId){
                layout.setTextColor(ContextCompat.getColor(context,R.color.grey_prompt3));
                convertView.setEnabled(true);
                if(allSelected){
                    layout.setChecked(true);
                }else{
                    layout.setChecked(false);
                }
            }
            else {
                layout.setTextColor(AppUtils.getAccentColor(context, ((SyncTask) user).getProgress()));
                // While "all" is selected, individual rows are drawn unchecked and cannot be
                // clicked.
                if(allSelected){
                    layout.setChecked(false);
                    convertView.setEnabled(false);
                }else {
                    convertView.setEnabled(true);
                    int foundIndex = selectedUsers.indexOfKey(user.getRetryCount());
                    if (foundIndex >= 0) {
                        layout.setChecked(true);
                    } else {
                        // recycled rows may still carry a previous checked state
                        layout.setChecked(false);
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * Must run after listView is found in onCreate, because it sets the adapter at the end. With
     * no friends it hides the action button and shows the empty-state view.
     */
    private void loadUsers(){
        FriendListDao dao = new FriendListDao(this);
        users = dao.queryFriends(0, 1000);
        if(users.size() == 0)
        {
            actionButton.setVisibility(View.GONE);
            SKLoadingView loadingView = (SKLoadingView)findViewById(R.id.loading_view);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showError(R.mipmap.no_user_tip, R.string.error_emoji);
        }else{
            // The "all" row is only added with two or more friends. For example, 3 friends give 4
            // rows, with "all" at position 0.
            if(users.size() > 1) {
                SyncTask allUserTask = new SyncTask();
                allUserTask.setRetryCount(allUserId);
                String title = getString(R.string.all_user);
                allUserTask.setUrl(getString(R.string.at_someone) + title);
                allUserTask.setProgress(0);
                users.add(0, allUserTask);
            }
        }
        // Ids and names are paired by index, so both lists must be the same length. A preset -1 id
        // restores the all-selected state.
        List<Integer> ids = getIntent().getIntegerArrayListExtra("atuserid");
        List<String> names = getIntent().getStringArrayListExtra("atusername");
        selectedUsers = new SparseArray();
        for(int i = 0; i < ids.size(); i++){
            selectedUsers.append(ids.get(i), names.get(i));
            if(ids.get(i) == allUserId){
                allSelected = true;
            }
        }
        adapter = new UserListAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_at_user);
        toolbar.setTitle(R.string.at_title);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(this);
        listView = (ListView)findViewById(R.id.list_view);
        listView.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_background2));
        loadUsers();
    }

    @Override
    public void onClick(View v) {
        // Keys come out ascending, so a selected "all" entry (-1) is always first. For example,
        // picking 42 and then 7 returns ids [7, 42].
        if(v == actionButton){
            List<Integer> ids = new ArrayList<>();
            List<String> names = new ArrayList<>();
            for(int i = 0; i < selectedUsers.size(); i++){
                ids.add(selectedUsers.keyAt(i));
                names.add((String)selectedUsers.valueAt(i));
            }
            Intent intent = new Intent();
            intent.putIntegerArrayListExtra("atuserid", (ArrayList<Integer>) ids);
            intent.putStringArrayListExtra("atusername", (ArrayList<String>) names);
            setResult(RESULT_OK, intent);

            this.finish();
        }
    }
}
