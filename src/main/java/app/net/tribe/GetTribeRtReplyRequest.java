/*
 * Loads replies to a tribe topic from get_tribe_rt_reply as PlayerProfile objects, plus any reply
 * photos as RtPhotoInfo. getReplies records the topic id and sends the paging and sort parameters.
 * parseResponse stamps that topic id on every reply, maps each rts element, and runs two content
 * fields through AppUtils.getStatusLabel, which needs the Context given to the constructor. The
 * getters expose the total, the replies and the photos.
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

public class GetTribeRtReplyRequest extends ApiRequest {

	/**
	 * Written by getReplies and read by parseResponse, so it reflects the latest getReplies call.
	 */
	private int topicId;
	private int totalCount;
	private List<PlayerProfile> rts;
	Context context;

	int rtPhotoTotal;
	List<RtPhotoInfo> rtPhotos;

	/**
	 * The context is kept only to pass to AppUtils.getStatusLabel while parsing.
	 */
	public GetTribeRtReplyRequest(Context context) {
		this.context = context;
	}

	@Override
	protected int parseResponse(JSONObject payload) {
		try {
			int resultCode = payload.getInt("result_code");
			if (resultCode == 0) {
				totalCount = payload.getInt("total_result");
				// Replies and photos are parsed only inside this branch. With total_result 0,
				// neither rts nor rtPhotos is replaced and both keep earlier values, or null.
				if (totalCount > 0) {
					JSONArray entryItems = payload.getJSONArray("rts");
					rts = new ArrayList<PlayerProfile>();
					for (int i = 0; i < entryItems.length(); ++i) {
						JSONObject item = entryItems.getJSONObject(i);
						PlayerProfile p = new PlayerProfile();
						// The reply itself carries no topic id, so the stored field supplies it.
						p.setExp(topicId);
						p.setId(item.getInt("rt_id"));
						p.setAge(item.getInt("user_id"));
						p.setName(item.getString("user_name").trim());
						p.setScore(item.getInt("user_sex"));
						p.setBio(item.getString("head_photo_url"));
						p.setWebsite(item.getString("head_thumbnail_photo_url"));
						p.setRank(item.getInt("user_level"));
						p.setEmail(AppUtils.normalizeDate(item.getString("rt_time")));
						p.setPhone(item.getString("rt_content"));
						p.setMana(item.getInt("attitude_num"));
						p.setWins(item.getInt("rt_photo_num"));
						p.setAttack(item.getInt("parent_id"));
						p.setDefense(item.getInt("parent_user_id"));
						p.setAddress(item.getString("parent_user_name").trim());
						p.setSpeed(item.getInt("parent_user_sex"));
						p.setParentPhotoUrl(item.getString("parent_head_photo_url"));
						p.setBadge(item.getString("parent_head_thumbnail_photo_url"));
						p.setCity(AppUtils.normalizeDate(item.getString("parent_rt_time").trim()));
						p.setCountry(item.getString("parent_rt_content").trim());
						p.setLosses(item.getInt("parent_rt_photo_num"));
						p.setLives(item.getInt("parent_rt_flg"));
						// These two calls must follow setPhone, setCountry and setLives, because
						// they read those values back. The reply text is relabelled with getGems,
						// and the parent text with the parent_rt_flg value from getLives.
						p.setPhone(AppUtils.getStatusLabel(context, p.getGems(), p.getPhone()));
						p.setCountry(AppUtils.getStatusLabel(context, p.getLives(), p.getCountry()));
						p.setGold(item.getInt("user_type"));
						p.setPower(item.getInt("parent_user_type"));
						p.setQuota(item.getInt("parent_user_level"));
						p.setVip(item.getInt("top_id"));
						// top_id feeds two fields: its raw value through setVip, and whether it is
						// positive through setBanned. For example, 5 gives 5 and true, and 0 gives
						// 0 and false.
						p.setBanned(item.getInt("top_id") > 0);
						rts.add(p);
					}
					// rt_photo_total is required whenever replies exist. If it is missing, the
					// whole parse returns 2002 even though rts was already filled.
					rtPhotoTotal = payload.getInt("rt_photo_total");
					if (rtPhotoTotal > 0) {
						rtPhotos = new ArrayList<RtPhotoInfo>();
						JSONArray photoItems = payload.getJSONArray("rt_photos");
						for (int i = 0 ; i < photoItems.length() ; ++i) {
							JSONObject item = photoItems.getJSONObject(i);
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
			}
			return resultCode;
		} catch (JSONException e) {
			return 2002;
		}
	}

	/**
	 * topicId is stored before the request, so parseResponse can copy it onto each reply it
	 * builds.
	 */
	public int getReplies(int tribeId, int topicId,
			                  int skipSize,
			                  int size, int sortType) {
		this.topicId = topicId;

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("topic_id", topicId);
		params.put("tribe_id", tribeId);
		params.put("skip_size", skipSize);
		params.put("size", size);
		params.put("sort_type", sortType);

		return request("get_tribe_rt_reply", params, true);
	}

	public int getTotalCount() {
		return totalCount;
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
