/*
 * Shows a tribe's reports as a paged list of Booking entries and lets the user mark them read one
 * at a time or all at once. onCreate builds the list and toolbar. loadMoreReports fetches pages on
 * an AsyncTask and appends them to the shared reports list that ReportAdapter draws. Cell buttons
 * and the bulk menu item both go through markReported. It sets the paid flag locally, redraws the
 * list, sends the ids on a plain thread, and hides the bulk item once no unpaid entry is left.
 */
package com.sollelia.activitys.tribe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.sollelia.R;
import com.sollelia.activitys.tribe.base.baseTribeActivity;
import com.sollelia.activitys.tribe.view.UserReportCellView;
import com.sollelia.model.Booking;
import com.sollelia.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.List;

import app.net.tribe.GetTribeReportsRequest;
import app.net.tribe.TribeReadReportRequest;

public class TribeUserReportActivity extends baseTribeActivity {
    PullRefreshListView reportList;
    ReportAdapter adapter;

    /**
     * Raw list of Booking objects, created in onCreate. The adapter, the fetch task and
     * markReported all cast its items to Booking.
     */
    List reports;

    /**
     * One listener shared by every cell the adapter creates. A user tap opens the member detail
     * screen, and a report-button tap marks that single entry.
     */
    private UserReportCellView.OnUserReportCellButtonClickListener cellListener = new UserReportCellView.OnUserReportCellButtonClickListener() {
        @Override
        public void onUserClicked(int userId, int userSex, String userName, String tribeUserName, int tribeRole) {
            Intent intent = new Intent();
            intent.putExtra("userid", userId);
            intent.putExtra("tribeid", tribe.getId());
            intent.putExtra("username", userName);
            intent.putExtra("usersex", userSex);
            intent.putExtra("tribeusername", tribeUserName);
            intent.putExtra("tribeusertype", tribeRole);
            // Passes the whole TribeInfo under the same key that baseTribeActivity reads its tribe
            // from.
            intent.putExtra("currentTribe", tribe);
            intent.setClass(context,TribeUserDetailActivity.class);
            context.startActivity(intent);
        }

        @Override
        public void onReportButtonClicked(int capacity) {
            // A positive capacity selects a single entry in markReported, while zero would mark
            // every unread one.
            markReported(capacity);
        }
    };

    private void loadMoreReports() {
        // Load-more is enabled again on each request; onPostExecute turns it off when a page comes
        // back short or the call fails.
        reportList.setLoadMoreEnabled(true);
        class LoadMoreReportsTask extends AsyncTask<Void, Void, Boolean> {
            final int pageSize = 30;
            List<Booking> results;

            @Override
            protected Boolean doInBackground(Void... voids) {
                // The second fetch argument is the number of entries still unpaid, not the list
                // size; for example, 30 loaded with 5 marked read gives 25.
                int reportId = 0;
                for (Booking booking : (List<Booking>)reports) {
                    if (!booking.getPaid()) {
                        reportId++;
                    }
                }
                GetTribeReportsRequest request = new GetTribeReportsRequest();
                int errorCode = request.fetchTribeReports(tribe.getId(), reportId, pageSize);
                if (errorCode == 0) {
                    // results stays null when the server reports no results, and onPostExecute
                    // treats that as the last page.
                    if (request.getTotalResult() > 0) {
                        results = request.getReports();
                    }
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Stopped before the paused check, so the loading indicator is cleared even when
                // the result is dropped.
                reportList.stopLoadingMore();
                if (paused) {
                    return;
                }
                if (result) {
                    // A short page, for example 12 of 30, means there is nothing more to fetch, so
                    // load-more is turned off.
                    if (results == null || results.size() < pageSize) {
                        reportList.setLoadMoreEnabled(false);
                    }
                    if (results != null) {
                        reports.addAll(results);
                        adapter.notifyDataSetChanged();
                        // The bulk item is shown after any non-null page arrives, without checking
                        // the paid flags of the new entries.
                        toolbar.getMenu().findItem(R.id.action_bulk).setVisible(true);
                    }

                } else {
                    reportList.setLoadMoreEnabled(false);
                    // A failed request also disables load-more and shows a short error toast.
                    Toast.makeText(getApplicationContext(), R.string.title_booking_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }

        new LoadMoreReportsTask().execute();
    }

    /**
     * A capacity above zero marks the first entry with that capacity and stops; any other value
     * marks every unpaid entry. In both cases the capacity value is what gets sent as the id.
     */
    private void markReported(int capacity) {
        List<Integer> list = new ArrayList<>();
        if (capacity > 0) {
            for (Booking b : (List<Booking>) reports) {
                if (b.getCapacity() == capacity) {
                    b.setPaid(true);
                    list.add(capacity);
                    break;
                }
            }
        } else {
            for (Booking b : (List<Booking>) reports) {
                if (!b.getPaid()) {
                    b.setPaid(true);
                    list.add(b.getCapacity());
                }
            }
        }
        // Nothing is redrawn or sent when no entry changed, for example when the capacity matches
        // no entry.
        if (list.size() > 0) {
            adapter.notifyDataSetChanged();
            // The ids are copied into a final array so the background thread works from a fixed
            // snapshot.
            final int[] ids = new int[list.size()];
            for (int i = 0; i < list.size(); i++) {
                ids[i] = list.get(i);
            }
            // The network call runs off the main thread and its result is not read; the local
            // flags are already set, so the list does not wait for it.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    TribeReadReportRequest request = new TribeReadReportRequest();
                    request.markReportsRead(tribe.getId(), ids);
                }
            };
            thread.start();

            // The count is taken again after marking, and the bulk item is hidden only when every
            // entry is paid.
            int unreadReports = 0;
            for (Booking b : (List<Booking>) reports) {
                if (!b.getPaid())
                    unreadReports ++;
            }
            if (unreadReports == 0) {
                toolbar.getMenu().findItem(R.id.action_bulk).setVisible(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_report);

        initTitleBar();

        toolbar.setTitle(R.string.tribe_reports);

        // Without a tribe from the intent, the screen keeps its title but builds no list, fetch or
        // menu.
        if (tribe == null) {
            return;
        }

        reportList = findViewById(R.id.tribe_reports_view);
        reportList.setPullToRefreshEnabled(false);
        reportList.setSelected(true);
        reportList.setDivider(true);
        reportList.setOnListLoadMoreListener(new PullRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreReports();
            }
        });

        reports = new ArrayList<Booking>();

        adapter = new ReportAdapter();
        reportList.getRefreshableView().setAdapter(adapter);

        // Shows the loading indicator for the first page, since no load-more gesture started this
        // request.
        reportList.setLoadingMore(true);
        loadMoreReports();

        // The menu is inflated after the first fetch starts. onPostExecute runs on the main thread
        // only after onCreate returns, so action_bulk already exists when it is looked up.
        toolbar.inflateMenu(R.menu.menu_view_reports);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_bulk) {
                    int unreadReports = 0;
                    for (Booking b : (Iterable<Booking>) reports) {
                        if (!b.getPaid())
                            unreadReports ++;
                    }
                    // One unpaid entry is marked at once, two or more ask for confirmation first,
                    // and zero does nothing.
                    if (unreadReports == 1) {
                        markReported(0);
                    } else if (unreadReports > 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(R.string.message_check_all);
                        builder.setTitle(R.string.title_join_confirm);
                        builder.setPositiveButton(context.getResources().getString(R.string.title_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                markReported(0);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(context.getResources().getString(R.string.title_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
                // Returns false for every item, so the click is never reported as consumed.
                return false;
            }
        });
        // The bulk item stays hidden until a page of reports has loaded.
        toolbar.getMenu().findItem(R.id.action_bulk).setVisible(false);

    }

    private class ReportAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return reports.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than the Booking; getView reads reports directly
            // instead.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                // The cell listener is attached only when a view is created; recycled views keep
                // it and only receive new data.
                view = new UserReportCellView(context);
                ((UserReportCellView) view).setOnClickUserReportCellButtonListener(cellListener);
            }
            Booking booking = (Booking) reports.get(i);
            ((UserReportCellView) view).setData(booking);
            return view;
        }
    }
}
