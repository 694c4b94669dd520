/*
 * Queries get_rt for a filtered, paged list of posts and converts the reply into PlayerProfile
 * objects plus their photo records. requestRtList copies all eighteen arguments into the parameter
 * map under keys of the same names and sends them through the inherited request call.
 * parseResponse fills total_result, rts, rt_photo_total and rt_photos on success, and the four
 * getters hand these fields back; any JSON read failure yields 2002. Unlike the reply and topic
 * lists, each post takes its topic id from its own topic_id key.
 */
package app.rt;

import android.content.Context;

import api.ApiRequest;

import util.AppUtils;

import com.sollelia.model.RtPhotoInfo;
import com.sollelia.model.PlayerProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RtListRequest extends ApiRequest {
    /**
     * Used only to build the parent post's status label.
     */
    private Context context;

    public RtListRequest(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected int parseResponse(JSONObject response) {
        int result_code = 2002;
        try {
            result_code = response.getInt("result_code");
            if (result_code == 0) {
                total_result = response.getInt("total_result");
                // Posts and photos are parsed only when total_result is positive; with zero
                // matches the previous lists and rt_photo_total stay as they were.
                if (total_result > 0) {
                    JSONArray rts_json = response.getJSONArray("rts");

                    rts = new ArrayList();
                    for (int i = 0; i < rts_json.length(); i++) {
                        JSONObject rt_json = rts_json.getJSONObject(i);
                        PlayerProfile rt = new PlayerProfile();

                        // Keys land in the setters shown rather than ones named after them, e.g.
                        // user_id via setAge and rt_type via setCoins, so readers must use the
                        // same getters.
                        rt.setId(rt_json.getInt("rt_id"));
                        rt.setAge(rt_json.getInt("user_id"));
                        rt.setName(rt_json.getString("user_name").trim());
                        rt.setScore(rt_json.getInt("user_sex"));
                        rt.setRank(rt_json.getInt("user_level"));
                        rt.setCoins(rt_json.getInt("rt_type"));
                        // Time strings are trimmed before AppUtils.normalizeDate, and names and
                        // contents are trimmed too; URLs and numbers are stored as received.
                        rt.setEmail(AppUtils.normalizeDate(rt_json.getString("rt_time").trim()));
                        rt.setPhone(rt_json.getString("rt_content").trim());

                        // The topic id comes from the post's own topic_id key rather than from the
                        // request.
                        rt.setExp(rt_json.getInt("topic_id"));
                        rt.setHp(rt_json.getInt("replay_num"));
                        rt.setNickname(AppUtils.normalizeDate(rt_json.getString("replay_time").trim()));
                        rt.setLevel(rt_json.getInt("group_id"));

                        rt.setAttack(rt_json.getInt("parent_id"));
                        rt.setDefense(rt_json.getInt("parent_user_id"));
                        rt.setAddress(rt_json.getString("parent_user_name").trim());
                        rt.setSpeed(rt_json.getInt("parent_user_sex"));
                        rt.setCity(AppUtils.normalizeDate(rt_json.getString("parent_rt_time").trim()));
                        rt.setCountry(rt_json.getString("parent_rt_content").trim());
                        // The parent flag is stored first because the next line reads it back
                        // through getLives and replaces the trimmed parent content with the label
                        // getStatusLabel returns.
                        rt.setLives(rt_json.getInt("parent_rt_flg"));
                        rt.setCountry(AppUtils.getStatusLabel(this.context, rt.getLives(), rt.getCountry()));

                        rt.setBio(rt_json.getString("head_photo_url"));
                        rt.setWebsite(rt_json.getString("head_thumbnail_photo_url"));
                        rt.setMana(rt_json.getInt("attitude_num"));
                        rt.setWins(rt_json.getInt("rt_photo_num"));

                        rt.setParentHeadPhotoUrl(rt_json.getString("parent_head_photo_url"));
                        rt.setBadge(rt_json.getString("parent_head_thumbnail_photo_url"));
                        rt.setLosses(rt_json.getInt("parent_rt_photo_num"));

                        rt.setGold(rt_json.getInt("user_type"));
                        rt.setPower(rt_json.getInt("parent_user_type"));
                        rt.setQuota(rt_json.getInt("parent_user_level"));
                        rt.setPoints(rt_json.getInt("cur_training_level"));
                        // Only a member_user_flg of exactly 1 sets premium; any other value, such
                        // as 2, gives false.
                        rt.setPremium(rt_json.getInt("member_user_flg") == 1 ? true : false);

                        rts.add(rt);
                    }

                    // Photo data is read after every post has parsed, so a failure in the post
                    // loop skips it; a total of zero leaves rt_photos untouched.
                    rt_photo_total = response.getInt("rt_photo_total");
                    if (rt_photo_total > 0) {
                        rt_photos = new ArrayList();
                        JSONArray rts_photo_json = response.getJSONArray("rt_photos");
                        for (int i = 0; i < rts_photo_json.length(); i++) {
                            JSONObject rt_photo_json = rts_photo_json.getJSONObject(i);
                            RtPhotoInfo rt_photo = new RtPhotoInfo();
                            // One record per entry; rt_id ties each photo to a post in rts by id,
                            // and row_no is kept as sent.
                            rt_photo.setPhotoId(rt_photo_json.getInt("rt_id"));
                            rt_photo.setRowNo(rt_photo_json.getInt("row_no"));
                            rt_photo.setPhotoUrl(rt_photo_json.getString("photo_url"));
                            rt_photo.setThumbnailPhotoUrl(rt_photo_json.getString("thumbnail_photo_url"));
                            rt_photo.setPhotoWidth(rt_photo_json.getInt("photo_width"));
                            rt_photo.setPhotoHeight(rt_photo_json.getInt("photo_height"));
                            rt_photos.add(rt_photo);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            result_code = 2002;
        }

        return result_code;
    }

    public int requestRtList(int start_rt_id, int end_rt_id, int user_id,
                             int parent_user_id, int topic_rt_id, int parent_rt_id,
                             int hot_flg, int rt_type,
                             int private_flg, int user_level,
                             String start_user_smoke_data, String end_user_smoke_data,
                             String start_replay_time, String end_replay_time,
                             int page_number, int page_size, int sort, int group_id) {
        Map requestParams = new HashMap();
        requestParams.put("start_rt_id", start_rt_id);
        requestParams.put("end_rt_id", end_rt_id);
        requestParams.put("user_id", user_id);
        requestParams.put("parent_user_id", parent_user_id);
        requestParams.put("topic_rt_id", topic_rt_id);
        requestParams.put("parent_rt_id", parent_rt_id);
        requestParams.put("hot_flg", hot_flg);
        requestParams.put("rt_type", rt_type);
        requestParams.put("private_flg", private_flg);
        requestParams.put("user_level", user_level);
        // The four string bounds are put as given, null included, since HashMap accepts null
        // values.
        requestParams.put("start_user_smoke_data", start_user_smoke_data);
        requestParams.put("end_user_smoke_data", end_user_smoke_data);
        requestParams.put("start_replay_time", start_replay_time);
        requestParams.put("end_replay_time", end_replay_time);
        requestParams.put("page_number", page_number);
        requestParams.put("page_size", page_size);
        requestParams.put("sort", sort);
        requestParams.put("group_id", group_id);

        return request("get_rt", requestParams, true);
    }

    private int total_result;
    private List rts;

    private int rt_photo_total;
    private List rt_photos;

    /**
     * Each successful parse with results assigns fresh lists, so a list obtained through these
     * getters earlier is not changed by later replies.
     */
    public int getTotalResult() {
        return total_result;
    }

    public List getRts() {
        return rts;
    }

    public int getRtPhotoTotal() {
        return rt_photo_total;
    }

    public List getRtPhotos() {
        return rt_photos;
    }
}
