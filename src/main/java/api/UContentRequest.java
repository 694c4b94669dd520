/*
 * Posts a user id and training data to get_user_content with the session token and reads two
 * arrays from a successful reply. Rows of res become WeatherReading items and rows of photos
 * become ExtendedRankedItem details. A photo belongs to the item with the same uc_id, which the
 * item keeps in windSpeed and the photo in bonus; the two lists are not linked here.
 */
package api;

import com.sollelia.model.ExtendedRankedItem;
import com.sollelia.model.WeatherReading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches content recommended to the user (posts, comments and the like of other users), with
 * the photos of each item in details, matched to it by uc_id. The fields are laid out as
 * UserContentStore keeps them.
 */
public class UContentRequest extends ApiRequest {

    /**
     * Both lists are replaced on each reply with result_code 0 and left as they were otherwise;
     * they stay null until the first such reply.
     */
    List items;
    List details;

    @Override
    protected int parseResponse(JSONObject json) {
        try {
            int resultCode = json.getInt("result_code");
            if (resultCode == 0) {
                JSONArray rows = json.getJSONArray("res");
                items = new ArrayList();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    WeatherReading uc = new WeatherReading();
                    // Every one of the twenty fields must be present with the right type, so one
                    // missing field in any row turns the whole reply into 2002.
                    uc.setWindSpeed(row.getInt("uc_id"));
                    uc.setWindDirection(row.getInt("content_type"));
                    uc.setDewPoint(row.getInt("content_id"));
                    uc.setVisibility(row.getInt("user_id"));
                    uc.setCloudCover(row.getString("user_name"));
                    uc.setPrecipitation(row.getInt("user_sex"));
                    uc.setUvIndex(row.getInt("user_type"));
                    uc.setStation(row.getString("head_photo_url"));
                    uc.setPressure(row.getInt("user_training_level"));
                    uc.setTimestamp(row.getLong("user_training_data"));
                    uc.setSummary(row.getString("content_cre_date"));
                    uc.setIcon(row.getString("content_brif"));
                    uc.setMaxTemperature(row.getInt("photo_num"));
                    uc.setMinTemperature(row.getInt("attitude_qty"));
                    uc.setHumidity(row.getInt("comment_qty"));
                    uc.setFeelsLike(row.getInt("reserve_int"));
                    uc.setConditionCode(row.getString("reserve_text"));
                    uc.setGustSpeed(row.getInt("parent_content_type"));
                    uc.setRainChance(row.getInt("parent_content_id"));
                    uc.setDescription(row.getString("parent_content_brif"));
                    items.add(uc);
                }
                // The photos array is required too; without it the call returns 2002 even though
                // items already holds every content row.
                rows = json.getJSONArray("photos");
                details = new ArrayList();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    ExtendedRankedItem photo = new ExtendedRankedItem();
                    photo.setBonus(row.getInt("uc_id"));
                    // row_no goes to rank, and the full-size and thumbnail URLs go to title and
                    // code.
                    photo.setRank(row.getInt("row_no"));
                    photo.setTitle(row.getString("photo_url"));
                    photo.setCode(row.getString("thumbnail_photo_url"));
                    photo.setWeight(row.getInt("photo_width"));
                    photo.setLevel(row.getInt("photo_height"));
                    details.add(photo);
                }
            }
            return resultCode;
        } catch (JSONException e) {
            return 2002;
        }
    }

    /**
     * Both values go into the body as given, along with access_token.
     */
    public int fetch(int userId, long trainingData) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("training_data", trainingData);
        return request("get_user_content", params, true);
    }

    /**
     * The counts read 0 before any successful reply, while the list getters return null then.
     */
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public List getItems() {
        return items;
    }

    public int getDetailCount() {
        return details == null ? 0 : details.size();
    }

    public List getDetails() {
        return details;
    }
}
