/*
 * Loads the rts of a tribe topic from get_tribe_topicrt as PlayerProfile objects, plus any
 * attached photos. getTopicRts sends the tribe, topic and paging window. parseResponse maps each
 * rts element, relabels the content with AppUtils.getStatusLabel using the constructor's Context,
 * then reads the photos separately. getRtCount, getRts, getRtPhotoTotal and getRtPhotos return the
 * stored results.
 */
package app.net.tribe;

import android.content.Context;

import com.sollelia.model.PlayerProfile;
import com.sollelia.model.RtPhotoInfo;

import util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class GetTribeTopicRtRequest extends ApiRequest {

	private int totalRtCount;
	private List<PlayerProfile> rts;
	Context context;

	int rtPhotoTotal;
	List<RtPhotoInfo> rtPhotos;

	public GetTribeTopicRtRequest(Context context) {
		this.context = context;
	}

	@Override
	protected int parseResponse(JSONObject payload) {
		try {
			int resultCode = payload.getInt("result_code");
			if (resultCode == 0) {
				totalRtCount = payload.getInt("total_result");
				// rts is rebuilt only for a positive total_result; otherwise it keeps its previous
				// value or null.
				if (totalRtCount > 0) {
					JSONArray entryItems = payload.getJSONArray("rts");
					rts = new ArrayList<PlayerProfile>();
					for (int i = 0; i < entryItems.length(); ++i) {
						JSONObject item = entryItems.getJSONObject(i);
						PlayerProfile p = new PlayerProfile();
						p.setId(item.getInt("rt_id"));
						p.setAge(item.getInt("user_id"));
						p.setName(item.getString("user_name").trim());
						p.setScore(item.getInt("user_sex"));
						p.setRank(item.getInt("user_level"));
						p.setEmail(AppUtils.normalizeDate(item.getString("rt_time").trim()));
						p.setPhone(item.getString("rt_content").trim());
						// exp is set to the rt's own id, read back from the line above.
						p.setExp(p.getId());
						p.setHp(item.getInt("replay_num"));
						p.setNickname(AppUtils.normalizeDate(item.getString("replay_time").trim()));
						p.setLevel(item.getInt("group_id"));
						// This overwrites the trimmed rt_content stored a few lines earlier with
						// the label AppUtils.getStatusLabel derives from it and getGems.
						p.setPhone(AppUtils.getStatusLabel(context, p.getGems(), p.getPhone()));
						p.setBio(item.getString("head_photo_url"));
						p.setWebsite(item.getString("head_thumbnail_photo_url"));
						p.setMana(item.getInt("attitude_num"));
						p.setWins(item.getInt("rt_photo_num"));
						// Any non-zero top_flg marks the entry as banned.
						p.setBanned(item.getInt("top_flg") != 0);
						p.setStars(item.getInt("tribe_id"));
						p.setGold(item.getInt("user_type"));
						rts.add(p);
					}
				}
				// Unlike the reply request, photos are read whenever result_code is 0, even when
				// there are no rts. This means rt_photo_total must be present on every successful
				// response, or the parse returns 2002.
				rtPhotoTotal = payload.getInt("rt_photo_total");
				if (rtPhotoTotal > 0) {
					rtPhotos = new ArrayList<RtPhotoInfo>();
					JSONArray entryItems = payload.getJSONArray("rt_photos");
					for (int i = 0 ; i < entryItems.length() ; ++i) {
						JSONObject item = entryItems.getJSONObject(i);
						RtPhotoInfo photo = new RtPhotoInfo();
						photo.setPhotoId(item.getInt("rt_id"));
						photo.setRowNo(item.getInt("row_no"));
						photo.setPhotoUrl(item.getString("photo_url"));
						photo.setThumbnailPhotoUrl(item.getString("thumbnail_photo_url"));
						photo.setPhotoWidth(item.getInt("photo_width"));
						photo.setPhotoHeight(item.getInt("photo_height"));
						rtPhotos.add(photo);
					}
				}
			}
			return resultCode;
		} catch (JSONException e) {
			return 2002;
		}
	}

	public int getTopicRts(int tribeId, int topicId, int skipSize, int size) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tribe_id", tribeId);
		// The topic id is sent under the key rt_id.
		params.put("rt_id", topicId);
		params.put("skip_size", skipSize);
		params.put("size", size);

		return request("get_tribe_topicrt", params, true);
	}

	public int getRtCount() {
		return totalRtCount;
	}

	public List<PlayerProfile> getRts() {
		return rts;
	}

	public int getRtPhotoTotal() {
		return rtPhotoTotal;
	}

	public List<RtPhotoInfo> getRtPhotos() {
		return rtPhotos;
	}
}
