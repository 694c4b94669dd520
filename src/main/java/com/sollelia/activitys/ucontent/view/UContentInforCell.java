/*
 * Renders one WeatherReading as a list cell. It inflates a layout into itself and keeps references
 * to its title, text, image and info views, which bindInfo fills. bindInfo hides the text and
 * image views when their data is empty and sizes the image view from the first list entry. It then
 * picks the title and builds the info line from the getWindDirection value. Title, info text and
 * both visibilities are set on every call, so a reused cell keeps nothing from the previous item.
 */
package com.sollelia.activitys.ucontent.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.AppUtils;
import util.TextTagUtils;

import com.sollelia.R;
import com.sollelia.model.ExtendedRankedItem;
import com.sollelia.model.IntPair;
import com.sollelia.model.RankedItem;
import com.sollelia.model.WeatherReading;
import com.sollelia.view.imageview.SKImageView;

import java.util.List;

public class UContentInforCell extends LinearLayout {
    TextView titleView;
    TextView contentView;
    SKImageView imageView;
    TextView infoView;
    Context context;
    /**
     * Widest the image may be laid out: the screen width less 22dp, e.g. 1080px at a density of 3
     * gives 1080 - 66 = 1014px.
     */
    int maxImageWidth;

    public UContentInforCell(Context context, int screenWidth) {
        super(context);
        this.context = context;
        LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ucontentinfocell_view, this);
        titleView=findViewById(R.id.title);
        contentView=findViewById(R.id.content);
        imageView=findViewById(R.id.imageview);
        infoView=findViewById(R.id.wordnum);
        maxImageWidth=screenWidth- AppUtils.dpToPx(context,22);
    }


    /**
     * The image list may be null or empty; only its first entry is ever shown.
     */
    public void bindInfo(WeatherReading item,List<ExtendedRankedItem> imageList){
        if(TextUtils.isEmpty(item.getIcon())){
            contentView.setVisibility(GONE);
        }else{
            contentView.setVisibility(VISIBLE);
            contentView.setText(TextTagUtils.toSpannableText(context,item.getIcon()));
        }
        if(imageList==null || imageList.size()==0){
            imageView.setVisibility(GONE);
        }else{
            imageView.setVisibility(VISIBLE);
            RankedItem image=imageList.get(0);
            // computeImageSize takes the image's getWeight and getLevel with 60dp and
            // maxImageWidth, and the pair it returns becomes the view's width and height; getTitle
            // supplies the URL loaded into the view.
            IntPair imageSize=AppUtils.computeImageSize(image.getWeight(),image.getLevel(), AppUtils.dpToPx(context,60),maxImageWidth);
            // The cast needs the image view's parent in the inflated layout to be a LinearLayout,
            // or it throws ClassCastException.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageView.getLayoutParams();
            params.width=imageSize.getFirst();
            params.height=imageSize.getSecond();
            imageView.setLayoutParams(params);
            imageView.setImageUrl(image.getTitle());
        }
        // Every case that adds a field puts two spaces in front of it, so the info text starts
        // with those spaces; the default case with humidity and minimum temperature both 0 leaves
        // it empty.
        StringBuilder sb=new StringBuilder();
        switch(item.getWindDirection()){
            // Case 30 shows humidity with its unit even when it is 0 or negative, unlike the later
            // cases, which only add humidity above 0.
            case 30:
                titleView.setText(context.getString(R.string.weather_rain));
                sb.append("  ");
                sb.append(item.getHumidity());
                sb.append(context.getString(R.string.weather_humidity_unit_rh_percent));
                break;
            // Cases 31, 32 and 40 differ only in title and unit resource: minimum temperature
            // always, humidity only when above 0; e.g. case 31 with -3 and humidity 0 gives two
            // spaces, -3 and the Celsius unit.
            case 31:
                titleView.setText(context.getString(R.string.weather_snow));
                sb.append("  ");
                sb.append(item.getMinTemperature());
                sb.append(context.getString(R.string.weather_temperatur_unit_deg_c));
                if(item.getHumidity()>0){
                    sb.append("  ");
                    sb.append(context.getString(R.string.weather_humidity));
                    sb.append(item.getHumidity());
                }
                break;
            case 32:
                titleView.setText(context.getString(R.string.weather_hail));
                sb.append("  ");
                sb.append(item.getMinTemperature());
                sb.append(context.getString(R.string.weather_temperatur_unit_deg_c));
                if(item.getHumidity()>0){
                    sb.append("  ");
                    sb.append(context.getString(R.string.weather_humidity));
                    sb.append(item.getHumidity());
                }
                break;
            case 40:
                titleView.setText(context.getString(R.string.weather_windChill));
                sb.append("  ");
                sb.append(item.getMinTemperature());
                // Case 40 takes the Fahrenheit unit resource where cases 31 and 32 take Celsius.
                sb.append(context.getString(R.string.weather_temperature_unit_deg_f));
                if(item.getHumidity()>0){
                    sb.append("  ");
                    sb.append(context.getString(R.string.weather_humidity));
                    sb.append(item.getHumidity());
                }
                break;
            case 50:
                titleView.setText(context.getString(R.string.weather_thunder));
                if(item.getHumidity()>0){
                    sb.append("  ");
                    sb.append(context.getString(R.string.weather_humidity));
                    sb.append(item.getHumidity());
                }
                // Case 50 always ends with the visibility label and getConditionCode, after the
                // optional humidity.
                sb.append("  ");
                sb.append(context.getString(R.string.weather_thunder_visibility_range));
                sb.append(item.getConditionCode());
                break;
            // Any value not listed gets the tornado title and only the positive humidity and
            // minimum temperature, the latter under the wind label.
            default:
                titleView.setText(context.getString(R.string.weather_tornado));
                if(item.getHumidity()>0){
                    sb.append("  ");
                    sb.append(context.getString(R.string.weather_humidity));
                    sb.append(item.getHumidity());
                }
                if(item.getMinTemperature()>0){
                    sb.append("  ");
                    sb.append(context.getString(R.string.weather_rti_wind));
                    sb.append(item.getMinTemperature());
                }
                break;
        }
         infoView.setText(sb.toString());
    }
}
