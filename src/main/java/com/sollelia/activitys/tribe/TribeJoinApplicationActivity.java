/*
 * Lists the join applications of the inherited tribe in pages of 30 and lets the user accept or
 * reject each one. onCreate builds an empty list and adapter and starts the first load; further
 * pages load when the list asks for more. Cell buttons call cellListener, which removes the entry
 * from the shared applications list at once and sends the decision on a plain background thread
 * without checking the result. It then pulls another page when fewer than 10 entries remain and
 * more may exist. The loadingApplications flag keeps at most one page request running at a time.
 */
package com.sollelia.activitys.tribe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.sollelia.R;
import com.sollelia.activitys.tribe.base.baseTribeActivity;
import com.sollelia.activitys.tribe.view.JoinApplicationCellView;
import com.sollelia.model.FileEntry;
import com.sollelia.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.List;

import app.net.tribe.GetTribeJoinApplicationRequest;
import app.net.tribe.ProcessTribeJoinApplicationRequest;

public class TribeJoinApplicationActivity extends baseTribeActivity {
    PullRefreshListView listView;
    /**
     * Raw list of FileEntry items, shared by the adapter, the cell listener and the page loader.
     */
    List applications;
    ApplicationAdapter adapter;
    /**
     * Set in loadApplications and cleared in its onPostExecute; while it is true, further load
     * calls are dropped.
     */
    private boolean loadingApplications;

    private JoinApplicationCellView.OnJoinApplicationClickListener cellListener = new JoinApplicationCellView.OnJoinApplicationClickListener() {
        @Override
        public void onReject(final int applicationId) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.tribe_reject_application_confirm);
            builder.setTitle(R.string.tribe_alert_title);
            builder.setPositiveButton(
                    context.getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The loop breaks right after remove, which stops the for-each from
                            // continuing over a changed list and throwing
                            // ConcurrentModificationException.
                            for (Object application : applications) {
                                FileEntry appEntry = (FileEntry) application;
                                if (appEntry.getId() == applicationId) {
                                    applications.remove(appEntry);
                                    adapter.notifyDataSetChanged();
                                    Thread connThread = new Thread(){
                                        @Override
                                        public void run() {
                                            ProcessTribeJoinApplicationRequest req = new ProcessTribeJoinApplicationRequest();
                                            // onReject passes 2 and onAccept passes 1 as the
                                            // decision value. The request's return value is
                                            // ignored, and the entry is already gone locally, so a
                                            // failed request is never shown to the user.
                                            req.processJoinApplication(tribe.getId(), applicationId, 2);
                                        }
                                    };
                                    connThread.start();
                                    // Once fewer than 10 entries remain and the list still allows
                                    // loading more, the next page is fetched to refill it;
                                    // onAccept does the same.
                                    if (listView.isLoadMoreEnabled() && applications.size() < 10) {
                                        listView.setLoadingMore(true);
                                        loadApplications();
                                    }
                                    break;
                                }
                            }
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(context.getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
        @Override
        public void onAccept(final int applicationId) {
            for (Object application : applications) {
                FileEntry appEntry = (FileEntry) application;
                if (appEntry.getId() == applicationId) {
                    applications.remove(appEntry);
                    adapter.notifyDataSetChanged();
                    Thread connThread = new Thread(){
                        @Override
                        public void run() {
                            ProcessTribeJoinApplicationRequest req = new ProcessTribeJoinApplicationRequest();
                            req.processJoinApplication(tribe.getId(), applicationId, 1);
                        }
                    };
                    connThread.start();
                    if (listView.isLoadMoreEnabled() && applications.size() < 10) {
                        listView.setLoadingMore(true);
                        loadApplications();
                    }
                    break;
                }
            }
        }
    };

    private void loadApplications() {//加载更多申请群记录
        // Drops the call while another page is loading, so repeated load-more callbacks don't fire
        // duplicate requests.
        if (loadingApplications) return;
        loadingApplications = true;
        // Load-more is switched on before each request, and onPostExecute switches it off again
        // when the page is short or the request fails.
        listView.setLoadMoreEnabled(true);
        class LoadApplicationsTask extends AsyncTask<Void, Integer, Boolean> {
            final int pageSize = 30;
            List results;
            int loadIndex;

            @Override
            protected void onPreExecute() {
                // The offset is the count of loaded entries whose flags equal 0, not the full list
                // size. For example, 12 loaded entries of which 3 have flags 0 give a loadIndex of
                // 3. The count is taken on the UI thread before the request starts.
                loadIndex = 0;
                for (Object application : applications) {
                    FileEntry application2 = (FileEntry) application;
                    if (application2.getFlags() == 0) {
                        loadIndex++;
                    }
                }
            }

            @Override
            protected Boolean doInBackground(Void[] params) {
                GetTribeJoinApplicationRequest req = new GetTribeJoinApplicationRequest();
                int code = req.getJoinApplications(tribe.getId(), loadIndex, pageSize);
                if (code == 0) {
                    // A zero result code counts as success even when the total count is 0, which
                    // leaves results null.
                    if (req.getTotalCount() > 0) {
                        results = req.getApplications();
                    }
                    return true;
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                loadingApplications = false;
                listView.stopLoadingMore();
                // The flag and the list's loading state are reset before the destroyed check, so
                // they are cleared even if the screen has closed.
                if (isDestroyed()) return;
                if (!result) {
                    listView.setLoadMoreEnabled(false);
                    Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A page shorter than 30, or no page at all, ends paging; for example, 18 results
                // are appended and load-more is turned off.
                if (results == null || results.size() < pageSize) listView.setLoadMoreEnabled(false);
                if (results != null) {
                    applications.addAll(results);
                    adapter.notifyDataSetChanged();
                }
            }
        }
        new LoadApplicationsTask().execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tribe_join_application);
        initTitleBar();
        toolbar.setTitle(R.string.tribe_join_application_list);
        // Without a tribe, the method returns before listView and applications are created, so
        // nothing loads.
        if (tribe == null) return;
        listView = (PullRefreshListView) findViewById(R.id.joinapplicationlistview);
        listView.setPullToRefreshEnabled(false);
        listView.setSelected(true);
        listView.setDivider(true);
        listView.setOnListLoadMoreListener(new PullRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadApplications();
            }
        });

        applications = new ArrayList();
        adapter = new ApplicationAdapter();
        listView.getRefreshableView().setAdapter(adapter);
        listView.setLoadingMore(true);
        loadApplications();//加载更多申请群记录
    }

    private class ApplicationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return applications.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId both return the position; getView reads the FileEntry directly
            // from applications.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // The listener is attached only when a cell is created; reused cells keep it and only
            // receive new data.
            if (convertView == null) {
                convertView = new JoinApplicationCellView(context);
                ((JoinApplicationCellView)convertView).setOnClickJoinApplicationCellButtonListener(cellListener);
            }
            ((JoinApplicationCellView)convertView).setData((FileEntry)applications.get(position));
            return convertView;
        }
    }
}
