/*
 * Lets the user pick a color for the survivor from a server list shown in a grid, with a label
 * tinted in the chosen color. LoadColorsTask fetches the list and makes sure an entry with
 * priority 0 exists at index 0. It finds the index matching the survivor's current color id and
 * stores it as both selectedIndex and originalIndex, and onPostExecute then attaches ColorAdapter
 * and tints the label. Checking a cell sets selectedIndex from the cell's tag and redraws the
 * grid. The action button sends an update on a background thread only when the selection changed,
 * and closes the screen straight away.
 */
package com.sollelia.activitys.survivor;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import util.AppUtils;

import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.survivor.view.SelectColorCellView;
import com.sollelia.model.Choice;

import app.api.ColorListRequest;
import survivorcolor.SurvivorColorUpdateApi;

import java.util.List;

public class SurvivorSelectColorActivity extends baseActivityWithTitlebar {

    List colors;
    /**
     * The selection at load time; saving compares against it to skip an unchanged color.
     */
    int originalIndex;
    int selectedIndex;

    ColorAdapter colorAdapter;
    GridView colorGrid;
    TextView colorLabel;

    class ColorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return colors.size();
        }

        @Override
        public Object getItem(int position) {
            // The item is its position, matching getItemId.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The listener is attached only when a cell is created; recycled cells keep it.
            if (convertView == null) {
                convertView = new SelectColorCellView(context);
                ((SelectColorCellView)convertView).setOnCheckedChangeListener(onColorChecked);
            }
            // The tag is reset on every bind so a recycled cell reports its current position to
            // onColorChecked.
            convertView.setTag(position);
            ((SelectColorCellView)convertView).setChecked(position == selectedIndex);
            Choice color = (Choice)colors.get(position);
            // Priority 0 marks the default entry, drawn with a fixed resource color; other entries
            // use their hint as an RGB string. The inserted default has no hint set.
            if (color.getPriority() == 0) {
                ((SelectColorCellView)convertView).setColor(ContextCompat.getColor(context, 2131099737));
            } else {
                ((SelectColorCellView)convertView).setColorRGB(color.getHint());
            }
            return convertView;
        }
    }

    private SelectColorCellView.OnColorCheckedListener onColorChecked = new SelectColorCellView.OnColorCheckedListener() {
        @Override
        public void onCheckedChanged(SelectColorCellView view, boolean checked) {
            // The tag holds the Integer position set in getView; notifyDataSetChanged reruns
            // getView so only the new selectedIndex shows checked.
            selectedIndex = (int)view.getTag();
            updateLabelColor();
            colorAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Uses the same priority-0 rule as getView, parsing the hint with AppUtils.parseColor for
     * other entries.
     */
    private void updateLabelColor() {
        if (((Choice)colors.get(selectedIndex)).getPriority() == 0) {
            colorLabel.setTextColor(ContextCompat.getColor(context, 2131099737));
        } else {
            colorLabel.setTextColor(AppUtils.parseColor(((Choice)colors.get(selectedIndex)).getHint()));
        }
    }

    private class LoadColorsTask extends AsyncTask<Void, Object, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            ColorListRequest request = new ColorListRequest();
            int code = request.fetchColors();
            // Needs code 0 and at least one result; otherwise colors stays unset and the task
            // reports failure.
            if (code == 0 && request.getTotalResult() > 0) {
                boolean hasDefault = false;
                for (Object item: request.getColors()) {
                    if (((Choice)item).getPriority() == 0) {
                        hasDefault = true;
                        break;
                    }
                }
                // Insert a default entry with id 0 when the list has none
                if (!hasDefault) {
                    Choice color = new Choice();
                    color.setPriority(0);
                    color.setLabel(context.getString(2131887278));
                    request.getColors().add(0, color);
                }
                // Falls back to index 0, the default entry. Example: priorities [0, 3, 5] with
                // survivor color id 5 give index 2; with id 7 and no match, it stays 0.
                selectedIndex = 0;
                for (int i = 0; i < request.getColors().size(); i++) {
                    if (request.getSurvivorColorId() == ((Choice)request.getColors().get(i)).getPriority()) {
                        selectedIndex = i;
                        break;
                    }
                }
                originalIndex = selectedIndex;
                colors = request.getColors();
                result = true;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dismissProgress();
            if (aBoolean) {
                colorAdapter = new ColorAdapter();
                colorGrid.setAdapter(colorAdapter);
                colorGrid.setVisibility(View.VISIBLE);
                // Runs only after colors is assigned, since it reads colors.get(selectedIndex).
                updateLabelColor();
            } else {
                Toast.makeText(getApplicationContext(), 2131886940, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492951);

        toolbar.setTitle(getString(2131887280));

        actionButton.setText(2131886854);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread() {
                    @Override
                    public void run() {
                        // If loading failed, both indexes are still their default 0, so no request
                        // is made and colors is never read.
                        if (selectedIndex != originalIndex) {
                            SurvivorColorUpdateApi requestApi = new SurvivorColorUpdateApi();
                            requestApi.updateSurvivorColor(((Choice)colors.get(selectedIndex)).getPriority());
                        }
                    }
                }.start();
                // finish() runs right away, without waiting for the update thread.
                finish();
            }
        });

        colorLabel = (TextView)findViewById(2131297510);

        colorGrid = (GridView)findViewById(2131296869);
        // The grid stays hidden until LoadColorsTask succeeds and makes it visible; after a
        // failure it remains hidden.
        colorGrid.setVisibility(View.INVISIBLE);

        showLoading();
        new LoadColorsTask().execute();
    }

}
