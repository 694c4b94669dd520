/*
 * Fetches one page of replies under a topic from get_reply_rt and turns the JSON reply into lists
 * that the getters expose. requestReplyRts records topic_id in a field before sending, and
 * parseResponse reads that field back to stamp every parsed reply, so the same instance must both
 * send the request and parse its reply. On success each element of rts becomes a PlayerProfile and
 * each element of rt_photos a RtPhotoInfo, with their totals kept alongside. Any JSON read failure
 * turns the result into 2002.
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

public class ReplyRtRequest extends ApiRequest {
    /**
     * Handed to AppUtils.getStatusLabel when the parent post's label is built.
     */
    Context context;

    public ReplyRtRequest(Context context) {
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

                // The rts array and the photo block are read only when total_result is above zero;
                // otherwise rts, rt_photos and rt_photo_total keep what they held before, null or
                // zero on a fresh instance.
                if (total_result > 0) {
                    JSONArray rts_json = response.getJSONArray("rts");

                    rts = new ArrayList();
                    // Each JSON key goes into the setter shown, not one named after it, so code
                    // reading these objects must use the matching getters, for example user_id
                    // through getAge.
                    for (int i = 0; i < rts_json.length(); i++) {
                        JSONObject rt_json = rts_json.getJSONObject(i);
                        PlayerProfile rt = new PlayerProfile();

                        // replies carry the topic id of the last request
                        rt.setExp(topic_id);
                        rt.setId(rt_json.getInt("rt_id"));
                        rt.setAge(rt_json.getInt("user_id"));
                        rt.setName(rt_json.getString("user_name").trim());
                        rt.setScore(rt_json.getInt("user_sex"));
                        rt.setBio(rt_json.getString("head_photo_url"));
                        rt.setWebsite(rt_json.getString("head_thumbnail_photo_url"));
                        rt.setRank(rt_json.getInt("user_level"));
                        rt.setEmail(AppUtils.normalizeDate(rt_json.getString("rt_time")));
                        rt.setPhone(rt_json.getString("rt_content"));
                        rt.setMana(rt_json.getInt("attitude_num"));
                        rt.setWins(rt_json.getInt("rt_photo_num"));
                        rt.setVip(rt_json.getInt("top_id"));
                        // top_id is kept as a number and also as a flag: any value above zero sets
                        // banned, zero or below clears it.
                        rt.setBanned(rt_json.getInt("top_id") > 0 ? true : false);
                        rt.setAttack(rt_json.getInt("parent_id"));
                        rt.setDefense(rt_json.getInt("parent_user_id"));
                        rt.setAddress(rt_json.getString("parent_user_name").trim());
                        rt.setSpeed(rt_json.getInt("parent_user_sex"));
                        rt.setParentHeadPhotoUrl(rt_json.getString("parent_head_photo_url"));
                        rt.setBadge(rt_json.getString("parent_head_thumbnail_photo_url"));
                        rt.setCity(AppUtils.normalizeDate(rt_json.getString("parent_rt_time").trim()));
                        rt.setCountry(rt_json.getString("parent_rt_content").trim());
                        rt.setLosses(rt_json.getInt("parent_rt_photo_num"));
                        // parent_rt_flg must be stored first because the next step reads it back
                        // through getLives, passes it with the trimmed parent content to
                        // getStatusLabel, and overwrites the content with the returned text.
                        rt.setLives(rt_json.getInt("parent_rt_flg"));
                        rt.setCountry(AppUtils.getStatusLabel(this.context, rt.getLives(), rt.getCountry()));
                        rt.setGold(rt_json.getInt("user_type"));
                        rt.setPower(rt_json.getInt("parent_user_type"));
                        rt.setQuota(rt_json.getInt("parent_user_level"));
                        rt.setPoints(rt_json.getInt("cur_training_level"));
                        // Only a flag of exactly 1 gives true; 0, 2 or any other value gives
                        // false.
                        rt.setPremium(rt_json.getInt("member_user_flg") == 1 ? true : false);
                        rts.add(rt);
                    }
                    // Read only after the whole rts array has parsed; the photo list is rebuilt
                    // only when this total is positive.
                    rt_photo_total = response.getInt("rt_photo_total");
                    if (rt_photo_total > 0) {
                        rt_photos = new ArrayList();
                        JSONArray rts_photo_json = response.getJSONArray("rt_photos");
                        for (int i = 0; i < rts_photo_json.length(); i++) {
                            JSONObject rt_photo_json = rts_photo_json.getJSONObject(i);
                            RtPhotoInfo rt_photo = new RtPhotoInfo();
                            // Photos carry the rt_id of their post, so they can be matched to
                            // entries in rts by id; row_no is stored unchanged.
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

    public int requestReplyRts(
        int topic_id, int skip_size, int size, int sort_id) {
        // Stored before the request goes out so that parseResponse can copy it into each reply.
        this.topic_id = topic_id;

        Map requestParams = new HashMap();
        requestParams.put("topic_id", topic_id);

        requestParams.put("skip_size", skip_size);
        requestParams.put("size", size);
        requestParams.put("sort", sort_id);

        return request("get_reply_rt", requestParams, true);
    }

    private int total_result;
    private List rts;

    int rt_photo_total;
    List rt_photos;

    private int topic_id;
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
