/*
 * Lists saved drafts of type DraftDao.sequence and lets the user reopen one, delete one or clear
 * them all. onCreate sets up the toolbar menu and list, then starts LoadDraftsTask. The task's
 * processDrafts runs off the UI thread: it checks each draft's image files, rewrites drafts with
 * missing images and drops drafts left with no images and no text. showResult then runs on the UI
 * thread and hands the list to the drafts field, which DraftListAdapter reads. A tap returns the
 * draft's timestamp as "draftTimeMs" with RESULT_OK. A long press asks for confirmation before
 * deleting that draft.
 */
package com.sollelia.activitys.newrt;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import app.db.DraftDao;

import util.FileUtils;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.newrt.views.DraftCellView;
import com.sollelia.model.DraftInfo;
import com.sollelia.view.PullRefreshListView;
import com.sollelia.view.SKLoadingView;

import java.util.ArrayList;
import java.util.List;

public class DraftActivity extends baseActivityWithTitlebar
    implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    PullRefreshListView listView;
    DraftListAdapter adapter;
    List<DraftInfo> drafts;
    /**
     * Holds the long-pressed draft index until the dialog's OK handler deletes it.
     */
    int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft);
        toolbar.setTitle(getString(R.string.drafts_title));
        toolbar.inflateMenu(R.menu.menu_draft);
        // The checkable menu item mirrors the getSkipHidden setting, and each tap writes the
        // flipped value back.
        toolbar.getMenu().findItem(R.id.draft_autosave).setChecked(app.getSettings().getSkipHidden());
        toolbar.setOnMenuItemClickListener(item -> {
            if(item.getItemId() == R.id.draft_autosave){
                item.setChecked(!item.isChecked());
                app.getSettings().setSkipHidden(item.isChecked());
            }else if(item.getItemId() == R.id.draft_clear){
                DraftDao dao = new DraftDao(context);
                // Removes every stored draft of this type before the in-memory list is cleared,
                // then the screen closes without returning a result.
                dao.deleteByType(DraftDao.sequence);
                if(drafts != null && drafts.size() > 0) {
                    drafts.clear();
                    adapter.notifyDataSetChanged();
                }
                DraftActivity.this.finish();
            }
            return false;
        });

        listView = (PullRefreshListView) findViewById(R.id.listView);
        // Pull-to-refresh is turned off. The list is filled once, by LoadDraftsTask.
        listView.setPullToRefreshEnabled(false);
        listView.setSelected(true);
        listView.setDivider(true);
        listView.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_background2));
        listView.getRefreshableView().setOnItemClickListener(this);
        listView.getRefreshableView().setOnItemLongClickListener(this);

        adapter = new DraftListAdapter();
        listView.getRefreshableView().setAdapter(adapter);
        showLoading();
        new LoadDraftsTask().execute();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Intent intent = new Intent();
        // List positions are one ahead of drafts indices, so position 1 maps to drafts.get(0).
        intent.putExtra("draftTimeMs", drafts.get(position - 1).getTimeMs());
        setResult(RESULT_OK, intent);

        this.finish();
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        selectedPosition = position - 1;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(R.string.delete_draft_tip);
        dialogBuilder.setTitle(R.string.prompt);

        dialogBuilder.setPositiveButton(getResources().getString(R.string.button_ok), (dialog, which) -> {
            dialog.dismiss();
            DraftDao dao = new DraftDao(context);
            // The database row is deleted by its timestamp, then the same entry is removed from
            // the list so that both stay in step.
            dao.deleteByTime(drafts.get(selectedPosition).getTimeMs());
            drafts.remove(selectedPosition);
            adapter.notifyDataSetChanged();
        });
        dialogBuilder.setNegativeButton(getResources().getString(R.string.button_cancel), (dialog, which) -> {
            dialog.dismiss();
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        // Returning true consumes the long press, so onItemClick does not also fire and close the
        // screen.
        return true;
    }

    class LoadDraftsTask extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * Carries the processed list from the background thread to showResult.
         */
        List<DraftInfo> loaded;

        @Override
        protected Boolean doInBackground(Void... params) {
            return processDrafts(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showResult(result);
        }

        protected Boolean processDrafts(Void... params)
        {
            DraftDao dao = new DraftDao(context);
            // Reads at most 100 drafts.
            List<DraftInfo> drafts = dao.listByType(DraftDao.sequence, 100, true);
            int total = drafts.size();
            // The loop walks backwards so that drafts.remove(i) does not shift entries that have
            // not been visited yet.
            for(int i = total - 1; i >= 0; i--)
            {
                boolean modified = false;
                String images[] = {
                        drafts.get(i).getPhoto1Path(),
                        drafts.get(i).getPhoto2Path(),
                        drafts.get(i).getPhoto3Path(),
                        drafts.get(i).getPhoto4Path(),
                        drafts.get(i).getPhoto5Path(),
                        drafts.get(i).getPhoto6Path(),
                        drafts.get(i).getPhoto7Path(),
                        drafts.get(i).getPhoto8Path(),
                        drafts.get(i).getPhoto9Path()
                };
                List<String> valid_images = new ArrayList<>();
                StringBuilder types = new StringBuilder();
                for(int j = 0; j < 9; j++)
                {
                    // Paths are taken as filled from slot 1 onward. The first empty slot ends the
                    // scan, and any later slots are ignored.
                    if(TextUtils.isEmpty(images[j]))
                        break;

                    // if the image file is invalid, we try to repair the draft
                    if(!FileUtils.isNonEmptyFile(images[j])){
                        // A draft with even one unusable file is flagged and is later rewritten or
                        // deleted. Drafts whose files are all present are left unchanged in
                        // storage.
                        modified = true;
                    }else{
                        valid_images.add(images[j]);
                        // Types keeps the 1-based number of the new compacted position, not the
                        // original slot. For example, with images in slots 1–3, stored types
                        // "1,3" and slot 2's file missing, the images become [slot1, slot3] and
                        // types becomes "1,2".
                        if(drafts.get(i).getForwardPhotoIndex().indexOf(String.valueOf(j + 1)) >= 0){
                              if(types.length() > 0)
                                  types.append(",");
                              types.append(valid_images.size());
                        }
                    }
                }
                if(modified){
                    // A draft is dropped only when nothing is left: no usable image and empty
                    // text.
                    if(valid_images.size() == 0 && TextUtils.isEmpty(drafts.get(i).getContent())){
                        dao.deleteByTime(drafts.get(i).getTimeMs());
                        drafts.remove(i);
                    }else {
                        // Compacts the surviving paths into the leading slots and blanks the rest.
                        // For example, if slots 1–3 hold a, b and c and b is missing, the draft
                        // becomes a, c and two empty slots.
                        drafts.get(i).setPhoto1Path(valid_images.size() > 0 ? valid_images.get(0) : "");
                        drafts.get(i).setPhoto2Path(valid_images.size() > 1 ? valid_images.get(1) : "");
                        drafts.get(i).setPhoto3Path(valid_images.size() > 2 ? valid_images.get(2) : "");
                        drafts.get(i).setPhoto4Path(valid_images.size() > 3 ? valid_images.get(3) : "");
                        drafts.get(i).setPhoto5Path(valid_images.size() > 4 ? valid_images.get(4) : "");
                        drafts.get(i).setPhoto6Path(valid_images.size() > 5 ? valid_images.get(5) : "");
                        drafts.get(i).setPhoto7Path(valid_images.size() > 6 ? valid_images.get(6) : "");
                        drafts.get(i).setPhoto8Path(valid_images.size() > 7 ? valid_images.get(7) : "");
                        drafts.get(i).setPhoto9Path(valid_images.size() > 8 ? valid_images.get(8) : "");
                        drafts.get(i).setForwardPhotoIndex(types.toString());
                        dao.updateDraft(drafts.get(i).getTimeMs(),
                                drafts.get(i).getContent(),
                                drafts.get(i).getPhoto1Path(),
                                drafts.get(i).getPhoto2Path(),
                                drafts.get(i).getPhoto3Path(),
                                drafts.get(i).getPhoto4Path(),
                                drafts.get(i).getPhoto5Path(),
                                drafts.get(i).getPhoto6Path(),
                                drafts.get(i).getPhoto7Path(),
                                drafts.get(i).getPhoto8Path(),
                                drafts.get(i).getPhoto9Path(),
                                types.toString(),
                                false);
                    }
                }
            }
            loaded = drafts;
            // False means no drafts remain, which leads showResult to show the empty-state view.
            return drafts.size() > 0;
        }

        protected void showResult(Boolean result)
        {
            super.onPostExecute(result);
            // drafts is replaced here on the UI thread, and only after loading, so the adapter
            // never reads a list that is still being changed.
            drafts = loaded;
            // Hides the progress indicator that onCreate showed with showLoading.
            dismissProgress();
            if(result)
                adapter.notifyDataSetChanged();
            else {
                SKLoadingView loadingView = (SKLoadingView) findViewById(R.id.loading_view);
                loadingView.setVisibility(View.VISIBLE);
                loadingView.showError(R.mipmap.no_draft, R.string.error_emoji);
            }
        }
    }

    private class DraftListAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            // drafts stays null until LoadDraftsTask finishes, so the list starts out empty.
            if(drafts == null)
                return 0;
            return drafts.size();
        }

        @Override
        public Object getItem(int position) {
            return drafts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null)
            {
                // Each cell is built with screenWidth, and recycled cells are only given a new
                // draft through setDraftInfo.
                DraftCellView view = new DraftCellView(context, screenWidth);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
                convertView = view;
            }
            DraftCellView view = (DraftCellView)convertView;
            view.setDraftInfo(drafts.get(position));
            return convertView;
        }
    }
}
