/*
 * Fetches activities with the get_activity call and turns the JSON reply into PagedResult objects,
 * each holding a list of SKActivityDetailInfo entries. fetchActivities sends the request and the
 * base request class passes the reply to parseResponse. getTotalCount and getActivities then read
 * the fields that parseResponse filled.
 */
package app.request;

import com.sollelia.model.SKActivityDetailInfo;
import com.sollelia.model.PagedResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class GetActivityRequest extends ApiRequest {
	int totalCount;
	/**
	 * Holds PagedResult entries; it is assigned only when total_result is above 0, so on a fresh
	 * object with no results it stays null.
	 */
	List activities;
	@Override
	protected int parseResponse(JSONObject jsonResult) {
		try {
			this.totalCount = jsonResult.getInt("total_result");
			// The res array is read only for a positive count; a count of 0 leaves every other key
			// unread.
			if( this.totalCount > 0 ){
				this.activities = new ArrayList();
				JSONArray jsonActivities = jsonResult.getJSONArray("res");
				for( int i = 0 ; i < jsonActivities.length(); i++ ){
					JSONObject jsonActivity = jsonActivities.getJSONObject(i);
					// Each JSON key goes into the setter on the same line whatever the setter's
					// name, for example poster_width goes to setPage.
					PagedResult activity = new PagedResult();
					activity.setId(jsonActivity.getInt("activity_id"));
					activity.setTitle(jsonActivity.getString("activity_name"));
					activity.setSubtitle(jsonActivity.getString("poster_url"));
					activity.setPage(jsonActivity.getInt("poster_width"));
					activity.setPageSize(jsonActivity.getInt("poster_height"));
					activity.setTotal(jsonActivity.getInt("activity_status"));
					activity.setOffset(jsonActivity.getInt("sort_key"));
					activity.setSortOrder(jsonActivity.getInt("click_type"));
					activity.setQuery(jsonActivity.getString("click_code"));
					activity.setFilter(jsonActivity.getString("mobile_url"));
					int rtFlag = jsonActivity.getInt("write_flg");
					// Only a write_flg of exactly 1 calls setHasMore; any other value leaves it
					// untouched.
					if( rtFlag == 1 ){
						activity.setHasMore(true);
					}

					JSONArray jsonItems = jsonActivity.getJSONArray("details");
					ArrayList items = new ArrayList<SKActivityDetailInfo>();
					for( int j = 0; j < jsonItems.length(); j++ ){
						JSONObject jsonItem = jsonItems.getJSONObject(j);
						SKActivityDetailInfo item = new SKActivityDetailInfo();
						item.setActivityId(jsonItem.getInt("detail_id"));
						item.setName(jsonItem.getString("activity_desc"));
						item.setDescription(jsonItem.getString("photo_url"));
						item.setStatus(jsonItem.getInt("photo_width"));
						item.setType(jsonItem.getInt("photo_height"));
						item.setStartTime(jsonItem.getInt("font_size"));
						item.setEndTime(jsonItem.getInt("font_color"));
						item.setJoinCount(jsonItem.getInt("font_bold"));
						item.setMaxCount(jsonItem.getInt("text_align"));
						item.setCoverUrl(jsonItem.getString("html_text"));
						item.setSortNo(jsonItem.getInt("html_width"));
						item.setIsOpen(jsonItem.getInt("html_height"));
						item.setStartDate(jsonItem.getString("video_url"));
						item.setEndDate(jsonItem.getString("video_poster_url"));
						item.setLevel(jsonItem.getInt("video_width"));
						item.setRank(jsonItem.getInt("video_height"));
						items.add(item);
					}
					activity.setItems(items);
					this.activities.add(activity);
				}
			}
			// A missing key or wrong type throws and returns 2002, and activities keeps whatever
			// entries were added before the failure.
			return 0;
		} catch (JSONException e) {
			return 2002;
		}	
	}
	
	public int getTotalCount(){
		return this.totalCount;
	}
	public List getActivities(){
		return this.activities;
	}
	
	/**
	 * The second and third arguments are sent as start_sort_key and end_sort_key, eventId as
	 * activity_id and maxCount as size.
	 */
	public int fetchActivities(int eventId,int startDate,int startTime, int maxCount){
		 Map params = new HashMap();
		 params.put("activity_id", eventId);
		 params.put("start_sort_key", startDate);
		 params.put("end_sort_key", startTime);
		 params.put("size", maxCount);
		return request("get_activity", params, true);
	}
}
