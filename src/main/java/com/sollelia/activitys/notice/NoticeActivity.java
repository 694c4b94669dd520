/*
 * Lists stored notices from NoticeDao, 25 at a time, and adds further pages above the current rows
 * when the list is pulled at its top. loadNotices and NoticeAdapter share the notices list, and
 * the adapter builds one NoticeCellView per row sized to the screen width. onCreate must create
 * the list and set the adapter before the first load, because loadNotices reads the list's size
 * and casts the list's adapter.
 */
package com.sollelia.activitys.notice;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.model.NoteEntry;
import com.sollelia.view.SKLoadingView;
import com.sollelia.view.message.SKMessageListView;

import java.util.ArrayList;
import java.util.List;

import app.db.NoticeDao;

public class NoticeActivity extends baseActivityWithTitlebar  implements SKMessageListView.OnLoadMoreDataListener {
    List notices;
    SKMessageListView messageList;

    private void loadNotices(){
        // The offset is the number of rows already held, so each call reads the next page of up to
        // 25.
        List newNotices = new NoticeDao(context).queryPage(25, notices.size());
        if (newNotices.size() > 0) {
            for (int i = 0; i < newNotices.size(); i++) {
                // Each row is inserted at index 0, so a page lands above the old rows in reverse
                // of its returned order.
                notices.add(0, (NoteEntry) newNotices.get(i));
            }
            NoticeAdapter adapter = (NoticeAdapter) messageList.getAdapter();
            adapter.notifyDataSetChanged();
            // Selecting the count of new rows puts the row that was first before the load back at
            // the top of the screen.
            messageList.setSelection(newNotices.size());
        }
        // A full page of 25 means more rows may exist; a shorter page turns top loading off.
        if (newNotices.size() == 25) {
            messageList.setHasMoreTopData(true);
        } else {
            messageList.setHasMoreTopData(false);
        }
        // With no rows at all, the loading view is shown with an empty-state message instead of
        // the list.
        if (notices.size() == 0) {
            SKLoadingView loadingView = (SKLoadingView) findViewById(R.id.loadingview);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showError(R.mipmap.ic_group_contact, R.string.str_no_notice);
        }
    }
    @Override
    public void onScrollPosition(int i) {

    }

    @Override
    public void onLoadMoreBottom() {

    }

    @Override
    public void onLoadMoreTop() {
        //----Get data from database
        loadNotices();
        messageList.finishTopLoading();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setNavigationBarColorStyle(4);
        setContentView(R.layout.activity_notice);
        toolbar.setTitle(R.string.str_notices);
        messageList=(SKMessageListView) findViewById(R.id.msg_listview);
        messageList.setOnLoadMoreDataListener(this);
        notices = new ArrayList();
        NoticeAdapter adapter = new NoticeAdapter();
        messageList.setAdapter(adapter);

        loadNotices();
        // After the first load the list scrolls to its last row.
        if (notices.size() > 0) {
            messageList.setSelection(notices.size() - 1);
        }
    }
    class NoticeAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return notices.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Recycled rows are rebound with setData instead of being inflated again.
            if(convertView==null)
                convertView=new NoticeCellView(context,screenWidth);
            ((NoticeCellView)convertView).setData((NoteEntry)notices.get(i));
            return convertView;
        }
    }
}
