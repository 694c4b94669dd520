/*
 * Sends an add_rt request with a post's fields and up to nine base64 photos, then reads the reply
 * into a PlayerProfile and a list of RtPhotoInfo. addRt builds the parameter map and returns the
 * code from ApiRequest.request. parseResponse keeps the tips, the new profile and the photo list
 * in fields, which getRtInfo, getRtPhotoTotal and getRtPhotos read afterwards. These fields change
 * only when a reply with result code 0 is parsed; otherwise they keep null, 0, or whatever an
 * earlier reply stored.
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

public class AddRtRequest extends ApiRequest {
    /**
     * Read only by AppUtils.getStatusLabel, when the parent's status label is built.
     */
    private Context context;
    private PlayerProfile rtInfo;
    private int rtPhotoTotal;
    private List rtPhotos;

    public AddRtRequest(Context context) {this.context = context;}

    @Override
    protected int parseResponse(JSONObject jsonObject) {
        try {
            // Both result_code and result_tips must be present. A missing key or a wrong type
            // throws JSONException, which this method turns into 2002.
            int result_code = jsonObject.getInt("result_code");
            String tips = jsonObject.getString("result_tips");
            setResultTips(tips);
            if (result_code == 0) {
                // Every key of new_rt is read with getInt or getString. One missing or mistyped
                // field makes the whole reply return 2002 and can leave rtInfo only partly filled.
                JSONObject rt = jsonObject.getJSONObject("new_rt");
                // Each JSON key goes into the PlayerProfile setter it is paired with here, so code
                // reading the profile must use the same pairing; for example, rt_content is read
                // back with getPhone.
                rtInfo = new PlayerProfile();
                rtInfo.setId(rt.getInt("rt_id"));
                //user info
                rtInfo.setAge(rt.getInt("user_id"));
                rtInfo.setName(rt.getString("user_name"));
                rtInfo.setScore(rt.getInt("user_sex"));
                rtInfo.setRank(rt.getInt("user_level"));
                rtInfo.setCoins(rt.getInt("rt_type"));
                // Time strings are trimmed before they go through AppUtils.normalizeDate.
                rtInfo.setEmail(AppUtils.normalizeDate(rt.getString("rt_time").trim()));
                //rt info
                rtInfo.setPhone(rt.getString("rt_content"));
                rtInfo.setExp(rt.getInt("topic_id"));
                rtInfo.setHp(rt.getInt("replay_num"));
                rtInfo.setNickname(AppUtils.normalizeDate(rt.getString("replay_time").trim()));
                rtInfo.setLevel(rt.getInt("group_id"));
                //parent
                rtInfo.setAttack(rt.getInt("parent_id"));
                rtInfo.setDefense(rt.getInt("parent_user_id"));
                rtInfo.setAddress(rt.getString("parent_user_name"));
                rtInfo.setSpeed(rt.getInt("parent_user_sex"));
                rtInfo.setCity(AppUtils.normalizeDate(rt.getString("parent_rt_time").trim()));
                rtInfo.setCountry(rt.getString("parent_rt_content"));
                rtInfo.setLives(rt.getInt("parent_rt_flg"));
                // Replaces the raw parent content with the label from AppUtils.getStatusLabel,
                // based on parent_rt_flg. setLives must run first because the flag is read back
                // through getLives.
                rtInfo.setCountry(AppUtils.getStatusLabel(context, rtInfo.getLives(), rtInfo.getCountry()));
                //photo
                rtInfo.setBio(rt.getString("head_photo_url"));
                rtInfo.setWebsite(rt.getString("head_thumbnail_photo_url"));
                rtInfo.setMana(rt.getInt("attitude_num"));
                rtInfo.setWins(rt.getInt("rt_photo_num"));
                rtInfo.setParentHeadPhotoUrl(rt.getString("parent_head_photo_url"));
                rtInfo.setBadge(rt.getString("parent_head_thumbnail_photo_url"));
                rtInfo.setLosses(rt.getInt("parent_rt_photo_num"));
                //user stat
                rtInfo.setGold(rt.getInt("user_type"));
                rtInfo.setPower(rt.getInt("parent_user_type"));
                rtInfo.setQuota(rt.getInt("parent_user_level"));
                rtInfo.setPoints(rt.getInt("cur_training_level"));
                // Only the value 1 marks a member; 0 or any other number gives false.
                rtInfo.setPremium(rt.getInt("member_user_flg") == 1);

                rtPhotoTotal = jsonObject.getInt("rt_photo_total");
                // rtPhotos is created only when rt_photo_total is above zero. The loop then
                // follows the array's length, not the total.
                if (rtPhotoTotal>0) {
                    rtPhotos = new ArrayList();
                    JSONArray photos= jsonObject.getJSONArray("rt_photos");
                    for (int i=0; i<photos.length(); i++) {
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

    public int addRt(String user_name, String device_token, int user_level, String user_smoke_data,
                 int rt_type, int topic_id, int parent_id, int to_user_id, String at_users,
                 int group_id, int activity_id, int tribe_id, String rt_content,
                 String photo1_base64, String photo2_base64, String photo3_base64, String photo4_base64,
                 String photo5_base64, String photo6_base64, String photo7_base64, String photo8_base64,
                 String photo9_base64, String forward_photo_index) {
        // A null photo or forward_photo_index is sent as an empty string, so every key is present.
        // rt_content goes through AppUtils.removeInvalidChars first.
        Map params = new HashMap();
        params.put("user_name",user_name);
        params.put("device_token", device_token);
        params.put("user_level", user_level);
        params.put("user_smoke_data", user_smoke_data);
        params.put("rt_type", rt_type);
        params.put("topic_id", topic_id);
        params.put("parent_id", parent_id);
        params.put("to_user_id", to_user_id);
        params.put("at_users", at_users);
        params.put("group_id", group_id);
        params.put("activity_id", activity_id);
        params.put("tribe_id", tribe_id);
        params.put("rt_content", AppUtils.removeInvalidChars(rt_content));
        params.put("photo1_base64",photo1_base64==null?"":photo1_base64);
        params.put("photo2_base64", photo2_base64==null?"":photo2_base64);
        params.put("photo3_base64", photo3_base64==null?"":photo3_base64);
        params.put("photo4_base64", photo4_base64==null?"":photo4_base64);
        params.put("photo5_base64", photo5_base64==null?"":photo5_base64);
        params.put("photo6_base64", photo6_base64==null?"":photo6_base64);
        params.put("photo7_base64", photo7_base64==null?"":photo7_base64);
        params.put("photo8_base64", photo8_base64==null?"":photo8_base64);
        params.put("photo9_base64", photo9_base64==null?"":photo9_base64);
        params.put("forward_photo_index",  forward_photo_index==null?"":forward_photo_index);
        // Returns whatever code request gives for the add_rt call.
        return request("add_rt", params, true);
    }

    public PlayerProfile getRtInfo() {return rtInfo;}

    public int getRtPhotoTotal() {return rtPhotoTotal;}

    public List getRtPhotos() {return rtPhotos;}
}
