/*
 * Loads comments either by id (get_comment_byid) or by head type and id with a hot flag and paging
 * (get_comment); both calls fill the same comments list through parseResponse. Each element of the
 * comments array becomes a Vehicle whose setters hold the comment fields, such as comment_id in
 * setModelYear and comment_content in setVin. Times are passed through AppUtils.normalizeDate.
 */
package app.comment.api;

import util.AppUtils;

import com.sollelia.model.Vehicle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class GetCommentsRequest extends ApiRequest {
    List comments;
    int totalCount;

    @Override
    protected int parseResponse(JSONObject jsonResult) {
        try {
            totalCount = jsonResult.getInt("total_result");
            // When total_result is 0 or below the array is skipped and comments keeps whatever the
            // previous call left, which is null on a new instance.
            if(totalCount > 0) {
                JSONArray jsonArray = jsonResult.getJSONArray("comments");
                comments = new ArrayList();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    Vehicle v = new Vehicle();
                    v.setModelYear(json.getInt("comment_id"));
                    v.setSeats(json.getInt("user_id"));
                    v.setMake(json.getString("user_name"));
                    v.setDoors(json.getInt("user_sex"));
                    v.setEngineCode(json.getString("head_photo_url"));
                    v.setTransmission(json.getString("head_thumbnail_photo_url"));
                    v.setPrice(json.getInt("cur_training_level"));
                    v.setSold(json.getInt("member_user_flg") == 1 ?  true : false);
                    v.setColor(AppUtils.normalizeDate(json.getString("comment_time")));
                    v.setVin(json.getString("comment_content"));

                    // score arrives as a string and is converted by AppUtils.parseClampedFloat,
                    // with the largest finite float, its negative and 0.0F as the further
                    // arguments.
                    float score = AppUtils.parseClampedFloat(json.getString("score"), Float.MAX_VALUE, -Float.MAX_VALUE, 0.0F);
                    v.setWeight(score);

                    v.setMileage(json.getInt("hot_flg"));
                    v.setWheelCount(json.getInt("attitude_num"));
                    v.setHorsepower(json.getInt("reply_num"));
                    v.setOwner(AppUtils.normalizeDate(json.getString("reply_time")));
                    comments.add(v);
                }
            }
            // Returns 0 once every element parses, without reading a result_code; any missing or
            // mistyped field yields 2002.
            return 0;
        } catch (JSONException e) {
            return 2002;
        }
    }

    public int getCommentById(int commentId, int refCommentId) {
        Map p = new HashMap();
        p.put("comment_id", commentId);
        p.put("comment_reply_id", refCommentId);
        return request("get_comment_byid", p, true);
    }

    public int fetchComments(int type, int refCommentId, boolean hotFlag,
                             int skipSize, int getSize) {
        Map p = new HashMap();
        p.put("head_type", type);
        // The refCommentId argument is sent as head_id and comment_id is fixed at 0; hotFlag true
        // goes as hot_flg 1, false as 0.
        p.put("head_id", refCommentId);
        p.put("hot_flg", hotFlag ? 1 : 0);
        p.put("skip_size", skipSize);
        p.put("get_size", getSize);
        p.put("comment_id", 0);
        return request("get_comment", p, true);
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List getComments() {
        return comments;
    }
}
