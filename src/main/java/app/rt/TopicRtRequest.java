/*
 * Loads topic posts, either one topic by id through get_topic_rt_byid or a filtered page through
 * get_topic_rt, and parses both replies with the same parseResponse. Each post becomes a
 * PlayerProfile in rts whose topic id is its own id, and photo records go to rt_photos. The two
 * request methods only build parameter maps for the inherited request call, and the getters return
 * what the latest successful parse stored. A JSON read failure at any point turns the result into
 * 2002.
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

public class TopicRtRequest extends ApiRequest {
    private Context context;

    public TopicRtRequest(Context context) {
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
                // Posts are read only when total_result is positive, but the photo block below
                // runs on every successful reply, so rt_photo_total is refreshed even when there
                // are no posts.
                if (total_result > 0) {
                    JSONArray rts_json = response.getJSONArray("rts");
                    rts = new ArrayList();
                    for (int i = 0; i < rts_json.length(); i++) {
                        JSONObject rt_json = rts_json.getJSONObject(i);
                        PlayerProfile rt = new PlayerProfile();
                        // Only the post's own fields are copied and no parent keys are read; each
                        // key goes into the setter shown, e.g. user_id through setAge.
                        rt.setId(rt_json.getInt("rt_id"));
                        rt.setAge(rt_json.getInt("user_id"));
                        rt.setName(rt_json.getString("user_name").trim());
                        rt.setScore(rt_json.getInt("user_sex"));
                        rt.setRank(rt_json.getInt("user_level"));
                        // Time strings are trimmed before AppUtils.normalizeDate; replay_time
                        // takes the same path.
                        rt.setEmail(AppUtils.normalizeDate(rt_json.getString("rt_time").trim()));
                        rt.setPhone(rt_json.getString("rt_content").trim());
                        // a topic post is its own topic
                        rt.setExp(rt.getId());
                        rt.setHp(rt_json.getInt("replay_num"));
                        rt.setNickname(AppUtils.normalizeDate(rt_json.getString("replay_time").trim()));
                        rt.setLevel(rt_json.getInt("group_id"));
                        rt.setBio(rt_json.getString("head_photo_url"));
                        rt.setWebsite(rt_json.getString("head_thumbnail_photo_url"));
                        rt.setMana(rt_json.getInt("attitude_num"));
                        rt.setWins(rt_json.getInt("rt_photo_num"));
                        rt.setGold(rt_json.getInt("user_type"));
                        // top_id is kept as a number only; no flag is derived from it here.
                        rt.setVip(rt_json.getInt("top_id"));
                        rt.setPoints(rt_json.getInt("cur_training_level"));
                        // Only exactly 1 sets premium.
                        rt.setPremium(rt_json.getInt("member_user_flg") == 1 ? true : false);
                        rts.add(rt);
                    }
                }
                // rt_photo_total is required on every successful reply; if it is absent the catch
                // returns 2002 even though rts was already filled.
                rt_photo_total = response.getInt("rt_photo_total");
                if (rt_photo_total > 0) {
                    rt_photos = new ArrayList();
                    JSONArray rts_photo_json = response.getJSONArray("rt_photos");
                    // rt_photos is replaced only when the total is positive; a zero total leaves
                    // the earlier list in place.
                    for (int i = 0; i < rts_photo_json.length(); i++) {
                        JSONObject rt_photo_json = rts_photo_json.getJSONObject(i);
                        RtPhotoInfo rt_photo = new RtPhotoInfo();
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
        } catch (JSONException e) {
            result_code = 2002;
        }
        return result_code;
    }

    /**
     * id is sent as topic_id and uid as rt_id; the reply goes through the same list parsing, so
     * the topic is read from rts when total_result is positive.
     */
    public int requestTopicRtById(int id, int uid) {

        Map requestParams = new HashMap();
        requestParams.put("topic_id", id);
        requestParams.put("rt_id", uid);

        return request("get_topic_rt_byid", requestParams, true);
    }

    /**
     * The string range bounds are put as given, null included, since HashMap accepts null values.
     */
    public int requestTopicRts(int start_rt_id, int end_rt_id, int rt_id,
                               int hot_flg,
                               int top_flg,
                               int group_id,
                               int private_flg,
                               int essence_flg,
                               int is_mine,
                               int user_level,
                               String start_user_smoke_data, String end_user_smoke_data,
                               String start_replay_time, String end_replay_time,
                               int page_number, int page_size, int sort) {

        Map requestParams = new HashMap();
        requestParams.put("start_rt_id", start_rt_id);
        requestParams.put("end_rt_id", end_rt_id);
        requestParams.put("user_id", rt_id);
        requestParams.put("hot_flg", hot_flg);
        requestParams.put("top_flg", top_flg);
        requestParams.put("group_id", group_id);
        requestParams.put("private_flg", private_flg);
        requestParams.put("essence_flg", essence_flg);
        requestParams.put("user_level", user_level);
        requestParams.put("start_user_smoke_data", start_user_smoke_data);
        requestParams.put("end_user_smoke_data", end_user_smoke_data);
        requestParams.put("start_replay_time", start_replay_time);
        requestParams.put("end_replay_time", end_replay_time);
        requestParams.put("page_number", page_number);
        requestParams.put("page_size", page_size);
        requestParams.put("sort", sort);

        // Returns whatever the inherited request call returns, passing true as the other requests
        // in this package do.
        return request("get_topic_rt", requestParams, true);
    }



    private int total_result;
    private List rts;

    private int rt_photo_total;
    private List rt_photos;

    /**
     * Getters return the stored fields directly; a successful parse with results assigns new
     * lists, so lists handed out earlier are not changed.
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
