/*
 * Fetches replies for an activity with the get_activity_rt call and parses two independent
 * sections of the reply: the rts array into PlayerProfile objects and the rt_photos array into
 * RtPhotoInfo objects. fetchActivityRts sends the request, parseResponse fills the counts and
 * lists, and the four getters read them afterwards. Each list is created only when its count is
 * positive, so on a fresh object it otherwise stays null.
 */
package app.request;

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

public class GetActivityRtRequest extends ApiRequest{
	Context context;
	private int totalCount;
	private List rts;
	int rtPhotoTotal;
	List rtPhotos;

	public GetActivityRtRequest(Context context){
		this.context = context;

	}

	@Override
	protected int parseResponse(JSONObject jsonResult) {
		try {
            this.totalCount = jsonResult.getInt("total_result");            
            // A JSONException in this section ends parsing, so the photo section below is never
            // read and 2002 is returned.
            if( this.totalCount > 0 ){
            	 JSONArray jsonRts = jsonResult.getJSONArray("rts");
            	 this.rts = new ArrayList();
            	 for( int i = 0; i < jsonRts.length(); i++ ){
            		 JSONObject jsonRt = jsonRts.getJSONObject(i);  
            		 PlayerProfile rt = new PlayerProfile();
            		 rt.setId(jsonRt.getInt("rt_id"));
            		 rt.setAge(jsonRt.getInt("user_id"));
            		 rt.setName(jsonRt.getString("user_name").trim());
            		 rt.setScore(jsonRt.getInt("user_sex"));
            		 rt.setRank(jsonRt.getInt("user_level"));
            		 // rt_time and replay_time are trimmed and passed through
            		 // AppUtils.normalizeDate before they are stored.
            		 rt.setEmail(AppUtils.normalizeDate(jsonRt.getString("rt_time").trim()));
            		 rt.setPhone(jsonRt.getString("rt_content").trim());
            		 // Copies the rt_id already set above rather than reading another key.
            		 rt.setExp(rt.getId());
            		 rt.setHp(jsonRt.getInt("replay_num"));
            		 rt.setNickname(AppUtils.normalizeDate(jsonRt.getString("replay_time").trim()));
            		 rt.setLevel(jsonRt.getInt("group_id"));
            		 rt.setBio(jsonRt.getString("head_photo_url"));
            		 rt.setWebsite(jsonRt.getString("head_thumbnail_photo_url"));
            		 

            		 rt.setMana(jsonRt.getInt("attitude_num"));
            		 rt.setWins(jsonRt.getInt("rt_photo_num")); //as rtphoto num
            		 // Any nonzero top_flg counts as true, whereas member_user_flg below must be
            		 // exactly 1.
            		 rt.setBanned( jsonRt.getInt("top_flg") != 0 );
            		 rt.setGold(jsonRt.getInt("user_type"));
            		 rt.setPoints(jsonRt.getInt("cur_training_level"));

					 rt.setPremium( jsonRt.getInt("member_user_flg") == 1);
            		 this.rts.add(rt);
            	 }
            }

			// rt_photo_total is required even when total_result was 0; if it is missing, the whole
			// parse returns 2002.
			this.rtPhotoTotal = jsonResult.getInt("rt_photo_total");
			if( this.rtPhotoTotal > 0 ){
				this.rtPhotos = new ArrayList();
				JSONArray jsonRts = jsonResult.getJSONArray("rt_photos");
				for( int i = 0; i < jsonRts.length(); i++ ) {
					JSONObject jsonRt = jsonRts.getJSONObject(i);
					RtPhotoInfo rtPhoto = new RtPhotoInfo();
					rtPhoto.setPhotoId(jsonRt.getInt("rt_id"));
					rtPhoto.setRowNo(jsonRt.getInt("row_no"));
					rtPhoto.setPhotoUrl(jsonRt.getString("photo_url"));
					rtPhoto.setThumbnailPhotoUrl(jsonRt.getString("thumbnail_photo_url"));
					rtPhoto.setPhotoWidth(jsonRt.getInt("photo_width"));
					rtPhoto.setPhotoHeight(jsonRt.getInt("photo_height"));
					this.rtPhotos.add(rtPhoto);
				}
			}
            
            return 0;
        } catch (JSONException e) {
            return 2002;
        }	
	}
	
	public int getTotalCount(){
		return this.totalCount;
	}
	
	public List getRts(){
		return this.rts;
	}

	public int getRtPhotoTotal(){
		return this.rtPhotoTotal;
	}

	public List getRtPhotos(){
		return this.rtPhotos;
	}

	/**
	 * Both id bounds, both reply-time strings, the top flag, size and sort are sent as given, with
	 * actId as activity_id.
	 */
	public int fetchActivityRts(int actId,int startRtId, int endRtId, String startReplayTime, String endReplayTime,int topFlg, int size, int sort ){
		Map params = new HashMap();
		params.put("activity_id", actId);
		params.put("start_rt_id", startRtId);
		params.put("end_rt_id", endRtId);
		params.put("start_reply_time", startReplayTime);
		params.put("end_reply_time", endReplayTime);
		params.put("top_flg", topFlg);
		params.put("size", size);
		params.put("sort", sort);
		return request("get_activity_rt",params,true);
	}
}
