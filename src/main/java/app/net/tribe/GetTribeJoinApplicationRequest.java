/*
 * Pages through a tribe's join applications from get_tribe_join_application. getJoinApplications
 * sends the tribe id and the skip/size window. parseResponse stores the reported total and turns
 * each element of res into a FileEntry, which getTotalCount and getApplications expose.
 */
package app.net.tribe;

import com.sollelia.model.FileEntry;

import util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class GetTribeJoinApplicationRequest extends ApiRequest {

	int totalCount;
	List<FileEntry> applications;

	@Override
	protected int parseResponse(JSONObject payload) {
		try {
			int resultCode = payload.getInt("result_code");
			if (resultCode == 0) {
				// The list is built only when total_result is positive. Otherwise applications
				// keeps its previous value, or null on the first call.
				totalCount = payload.getInt("total_result");
				if (totalCount > 0) {
					JSONArray items = payload.getJSONArray("res");
					applications = new ArrayList<FileEntry>();
					// The loop follows the length of res, not totalCount, so the list size can
					// differ from the total.
					for (int i = 0; i < items.length(); ++i) {
						JSONObject item = items.getJSONObject(i);
						FileEntry entry = new FileEntry();
						entry.setId(item.getInt("application_id"));
						entry.setCount(item.getInt("user_id"));
						entry.setName(item.getString("user_name"));
						entry.setSize(item.getInt("user_sex"));
						entry.setPath(item.getString("user_head_photo_url"));
						entry.setVersion(item.getInt("training_level"));
						entry.setChecksum(item.getString("join_reason"));
						entry.setFlags(item.getInt("application_status"));
						// cre_date passes through AppUtils.normalizeDate before being stored with
						// setMimeType.
						entry.setMimeType(AppUtils.normalizeDate(item.getString("cre_date")));
						applications.add(entry);
					}
				}
			}
			return resultCode;
		} catch (JSONException e) {
			return 2002;
		}
	}

	/**
	 * fromIndex is sent as skip_size and limit as size. For example, 20 and 10 ask for the slice
	 * after the first 20 entries, at most 10 long.
	 */
	public int getJoinApplications(int tribeId, int fromIndex, int limit) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tribe_id", tribeId);
		params.put("skip_size", fromIndex);
		params.put("size", limit);

		return request("get_tribe_join_application", params, true);
	}

	public int getTotalCount() {
		return totalCount;
	}

	public List<FileEntry> getApplications() {
		return applications;
	}

}
