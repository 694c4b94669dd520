/*
 * Fetches a page of collected posts from get_user_collect_rt, selected by skip_size and get_size.
 * Each entry is parsed into a PlayerProfile, and all photos go into one shared list of
 * RtPhotoInfo. parseResponse fills totalResult, rts, rtPhotoTotal and rtPhotos only when
 * result_code is 0, and the getters return those fields afterwards. A missing or mistyped key
 * anywhere turns the whole reply into 2002.
 */
package app.rt;

import android.content.Context;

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

import api.ApiRequest;

public class GetUserCollectRtRequest  extends ApiRequest {
    private Context context;

    /**
     * Comes from total_result. rts is rebuilt only when it is above zero, so getRts returns null
     * for an empty first page, or the previous page's list if an earlier reply set one.
     */
    private int totalResult;
    private List rts;
    private int rtPhotoTotal;
    private List rtPhotos;

    public GetUserCollectRtRequest(Context context) {this.context = context;}

    @Override
    protected int parseResponse(JSONObject jsonObject) {
        try {
            int result_code = jsonObject.getInt("result_code");
            if (result_code == 0) {
                totalResult = jsonObject.getInt("total_result");
                if (totalResult > 0) {
                    JSONArray rts = jsonObject.getJSONArray("rts");
                    this.rts = new ArrayList<>();
                    for (int i=0; i< rts.length();i++) {
                        JSONObject rt = rts.getJSONObject(i);
                        PlayerProfile info = new PlayerProfile();
                        // Keys found in both this reply and the add_rt reply use the same
                        // PlayerProfile setters as AddRtRequest. rt_type, the parent fields and
                        // the parent user stats are not set here.
                        info.setId(rt.getInt("rt_id"));
                        info.setAge(rt.getInt("user_id"));
                        // User name and content are trimmed. Time strings are trimmed and then
                        // passed through AppUtils.normalizeDate.
                        info.setName(rt.getString("user_name").trim());
                        info.setScore(rt.getInt("user_sex"));
                        info.setRank(rt.getInt("user_level"));
                        info.setEmail(AppUtils.normalizeDate(rt.getString("rt_time").trim()));
                        info.setPhone(rt.getString("rt_content").trim());
                        info.setExp(info.getId()); //topic id taken from the rt id
                        info.setHp(rt.getInt("replay_num"));
                        info.setNickname(AppUtils.normalizeDate(rt.getString("replay_time").trim()));
                        info.setLevel(rt.getInt("group_id"));
                        //photo
                        info.setBio(rt.getString("head_photo_url"));
                        info.setWebsite(rt.getString("head_thumbnail_photo_url"));
                        info.setMana(rt.getInt("attitude_num"));
                        info.setWins(rt.getInt("rt_photo_num"));
                        //user stat
                        info.setGold(rt.getInt("user_type"));
                        info.setPoints(rt.getInt("cur_training_level"));
                        // Only the value 1 counts as a member.
                        info.setPremium(rt.getInt("member_user_flg") == 1);
                        this.rts.add(info);
                    }
                }
                // rt_photo_total is read even when total_result is 0. All photos on the page come
                // in one flat rt_photos array, and each one stores its post's rt_id as its photo
                // id. The loop runs over the array's length.
                rtPhotoTotal = jsonObject.getInt("rt_photo_total");
                if (rtPhotoTotal > 0) {
                    rtPhotos = new ArrayList();
                    JSONArray photos = jsonObject.getJSONArray("rt_photos");
                    for (int i = 0; i < photos.length(); i++) {
                        JSONObject photo = photos.getJSONObject(i);
                        RtPhotoInfo rtPhotoInfo = new RtPhotoInfo();
                        rtPhotoInfo.setPhotoId(photo.getInt("rt_id"));
                        rtPhotoInfo.setRowNo(photo.getInt("row_no"));
                        rtPhotoInfo.setPhotoUrl(photo.getString("photo_url"));
                        rtPhotoInfo.setThumbnailPhotoUrl(photo.getString("thumbnail_photo_url"));
                        rtPhotoInfo.setPhotoWidth(photo.getInt("photo_width"));
                        rtPhotoInfo.setPhotoHeight(photo.getInt("photo_height"));
                        rtPhotos.add(rtPhotoInfo);
                    }
                }
            }
            return result_code;
        } catch (JSONException e) {
            return 2002;
        }
    }


    /**
     * skip_size and get_size are passed through unchanged, and the code from request is returned.
     */
    public int getUserCollectRt(int skip_size, int get_size) {
        Map params = new HashMap();
        params.put("skip_size", skip_size);
        params.put("get_size", get_size);
        return request("get_user_collect_rt",params,true);
    }

    public int getTotalResult() {return totalResult;}

    public List getRts() {return rts;}

    public int getRtPhotoTotal() {return rtPhotoTotal;}

    public List getRtPhotos() {return rtPhotos;}
}
