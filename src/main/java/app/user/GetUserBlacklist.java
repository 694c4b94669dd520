/*
 * Fetches one page of the user blacklist by page number and size, and on result code 0 turns each
 * entry of the users array into a SyncTask held in a raw List. Entries carry fewer fields than in
 * GetAttentionUsers: no reject flag and no attention time.
 */
package app.user;

import api.ApiRequest;

import com.sollelia.model.SyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserBlacklist extends ApiRequest {

	int totalResult;
	private List users;

	@Override
	protected int parseResponse(JSONObject response) {
		try {
			int rc = response.getInt("result_code");
			if (rc == 0) {
				this.totalResult = response.getInt("total_result");

				// A zero total skips rebuilding, so getUsers still returns the previous list, or
				// null.
				if (this.totalResult > 0) {
					JSONArray _list = response.getJSONArray("users");
					this.users = new ArrayList();

					for (int _i = 0; _i < _list.length(); _i++) {
						JSONObject _item = _list.getJSONObject(_i);
						
						SyncTask item = new SyncTask();
						item.setRetryCount(_item.getInt("user_id"));
						// Names are trimmed of surrounding whitespace before storage; the other
						// string fields are kept as sent.
						item.setUrl(_item.getString("user_name").trim());
						item.setProgress(_item.getInt("user_sex"));
						item.setPriority(_item.getInt("cur_level"));
						item.setFilePath(_item.getString("head_thumbnail_photo_url"));
						item.setStatus(_item.getInt("user_type"));
						
						this.users.add(item);
					}
				}
			}
			return rc;
		} catch (JSONException ex) {
			return 2002;
		}
	}
	
	public int getUserBlacklist(int page, int pageSize) {
		Map<String, Object> _params = new HashMap<String, Object>();
		_params.put("page_number", page);
		_params.put("page_size", pageSize);
		return request("get_user_blacklist", _params, true);
	}
	
	public int getTotalResult() { return this.totalResult; }
	public List getUsers() { return this.users; }
	
}
