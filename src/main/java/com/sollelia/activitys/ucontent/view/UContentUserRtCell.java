/*
 * Renders one WeatherReading as a user-style list cell with avatar and name, a time or tier label,
 * optional rich text, an image grid, an optional tappable status block and a stats line. bindUser
 * stores the item in currentItem and fills every part, hiding the parts whose data is empty. The
 * time logic sets a flag that decides whether the relative time is repeated in the stats line. The
 * status block's click handler reads currentItem, so bindUser must run before a tap can report
 * values. Taps go to the listener set with setOnCellClickListener.
 */
package com.sollelia.activitys.ucontent.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.AppUtils;
import util.TextTagUtils;
import util.TierUtils;

import com.sollelia.R;
import com.sollelia.model.WeatherReading;
import com.sollelia.view.SKUserNameTextView;
import com.sollelia.view.imagegrid.SKImageGridView;
import com.sollelia.view.imageview.SKHeadPhotoRoundedView;

import java.util.List;

public class UContentUserRtCell extends LinearLayout {
    SKHeadPhotoRoundedView avatarView;
    SKUserNameTextView nameView;
    TextView timeView;
    TextView subtitleView;
    SKImageGridView imageGrid;
    TextView statsView;
    TextView descriptionView;
    TextView statusView;
    Context context;

    public UContentUserRtCell(Context context, int screenWidth) {
        super(context);
        this.context = context;
        LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ucontentusercell_view, this);
        avatarView=findViewById(R.id.useravatar);
        nameView=findViewById(R.id.username);
        timeView=findViewById(R.id.time);
        subtitleView=findViewById(R.id.content);
        imageGrid =findViewById(R.id.imagegrid);
        statsView=findViewById(R.id.wordnum);
        descriptionView=findViewById(R.id.description);
        statusView=findViewById(R.id.featurelink);
        // The grid spans the screen width less 30dp, e.g. 1080 - 90 = 990px at a density of 3.
        imageGrid.setGridWidth(screenWidth-AppUtils.dpToPx(context,30));
        imageGrid.setShowThumbnail(true);
        imageGrid.setShowThumbnailSizeWhenSingle(true);
        // The handler passes the bound item's getGustSpeed and getRainChance as category and
        // subMenu; bindUser only makes this block visible when both are above 0.
        findViewById(R.id.statuslayout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing.
                if(UContentUserRtCell.this.cellClickListener!=null){
                    UContentUserRtCell.this.cellClickListener.onCellClick(currentItem.getGustSpeed(),currentItem.getRainChance());
                }
            }
        });
    }

    /**
     * Last bound item, read by the status block's click handler; null until bindUser runs.
     */
    WeatherReading currentItem;
    public void bindUser(WeatherReading item,List<String> imageList) {
        currentItem=item;
        avatarView.bindUser(item.getVisibility(),item.getCloudCover(),item.getPrecipitation(),item.getStation());
        nameView.setUser(item.getVisibility(),item.getCloudCover(),item.getPrecipitation(),false);
        // whether the time is also shown in the stats line
        boolean timeAdded=false;
        // The branches are tried in order, so a non-zero getUvIndex wins over any tier check.
        if(item.getUvIndex()!=0){
            timeView.setText(AppUtils.getLevelLabel(context,item.getUvIndex()));
            timeAdded=true;
        }
        else if(TierUtils.isCoreTier(item.getPressure())){
            // getTimestamp in whole days plus one, e.g. 172800 / 86400 + 1 = 3; results outside
            // 1..4999 fall back to the tier's duration text and leave timeAdded false.
            int dayNum=(int)(item.getTimestamp()/(3600*24))+1;
            if(dayNum>0 && dayNum<5000){
                timeView.setText(String.format(context.getString(R.string.weather_tier_day_string),dayNum));
                timeAdded=true;
            }else {
                timeView.setText(String.format(context.getString(R.string.weather_rti_duration),TierUtils.getTierName(context,item.getPressure())));
            }
        }else if(!TierUtils.isBasicTier(item.getPressure())){
            timeView.setText(AppUtils.formatTimeAgo(context,item.getSummary()));
        }else{
            // Basic tier: timestamps from 1 to 40 show the limit text with that number; 0,
            // negative values or values above 40 show the no-limit text.
            if(item.getTimestamp()>0 && item.getTimestamp()<=40){
                timeView.setText(String.format(context.getString(R.string.weather_rti_limit),item.getTimestamp()));
            }else{
                timeView.setText(R.string.weather_rti_no_limit);
            }
            timeAdded=true;
        }

        if(TextUtils.isEmpty(item.getIcon())){
            subtitleView.setVisibility(GONE);
        }else{
            subtitleView.setVisibility(VISIBLE);
            subtitleView.setText(TextTagUtils.toSpannableText(context,item.getIcon()));
        }

        if(imageList==null || imageList.size()==0){
            imageGrid.setVisibility(GONE);
        }else{
            imageGrid.setVisibility(VISIBLE);
            imageGrid.setMediaList(imageList);
        }

        // The status block needs both values positive; otherwise it is hidden and the description
        // and label are left as they were.
        if(item.getRainChance()>0 && item.getGustSpeed()>0) {
            findViewById(R.id.statuslayout).setVisibility(VISIBLE);
            descriptionView.setText(TextTagUtils.toSpannableText(context, item.getDescription()));
            // Only gust speed picks the label; any unlisted value falls to the tornado label.
            switch (item.getGustSpeed()) {
                case 10:
                    statusView.setText(R.string.weather_rti_type_one_label);
                    break;
                case 20:
                    statusView.setText(R.string.weather_rti_type_two_label);
                    break;
                case 30:
                    statusView.setText(R.string.weather_rain);
                    break;
                case 31:
                    statusView.setText(R.string.weather_snow);
                    break;
                case 32:
                    statusView.setText(R.string.weather_hail);
                    break;
                case 40:
                    statusView.setText(R.string.weather_windChill);
                    break;
                case 50:
                    statusView.setText(R.string.weather_thunder);
                    break;
                default:
                    statusView.setText(R.string.weather_tornado);
                    break;
            }
        }else{
            findViewById(R.id.statuslayout).setVisibility(GONE);
        }
        // Parts are joined with two spaces only between non-empty parts; e.g. timeAdded false,
        // humidity 12 and minimum temperature 0 give the humidity prefix and 12 with no leading
        // spaces.
        StringBuilder sb=new StringBuilder();
        if(timeAdded){
            sb.append(AppUtils.formatTimeAgo(context,item.getSummary()));
        }
        if(item.getHumidity()>0){
            if(sb.length()>0){
                sb.append("  ");
            }
            sb.append(context.getString(R.string.weather_humidity));//前缀
            sb.append(item.getHumidity());
        }
        if(item.getMinTemperature()>0){
            if(sb.length()>0){
                sb.append("  ");
            }
            sb.append(context.getString(R.string.weather_rti_wind));//前缀
            sb.append(item.getMinTemperature());
        }
        // An empty stats line hides the view instead of leaving a blank row.
        if(sb.length()>0){
            statsView.setText(sb.toString());
            statsView.setVisibility(VISIBLE);
        }else{
            statsView.setVisibility(GONE);
        }
    }

    private OnCellClickListener cellClickListener;
    /**
     * category and subMenu receive the bound item's gust speed and rain chance.
     */
    public  interface  OnCellClickListener{
        public void onCellClick(int category,int subMenu);
    }
    public void setOnCellClickListener(OnCellClickListener listener){
        cellClickListener=listener;
    }

}
