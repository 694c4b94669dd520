/*
 * Pages through get_user_remark_user by page number and size, and on result code 0 builds a raw
 * List of CountLabel items, each storing remark_user_id through setCount and the trimmed
 * remark_user_name through setLabel.
 */
package app.user;

import api.ApiRequest;

import com.sollelia.model.CountLabel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserRemarkUsers extends ApiRequest {

	int totalResult;
	private List users;
	
	@Override
	protected int parseResponse(JSONObject response) {
		try {
			int rc = response.getInt("result_code");
			if (rc == 0) {
				this.totalResult = response.getInt("total_result");

				// The list is built only for a positive total, and its size follows the users
				// array length; a zero total leaves the previous list, or null, in place.
				if (this.totalResult > 0) {
					JSONArray _list = response.getJSONArray("users");
					this.users = new ArrayList();

					for (int _i = 0; _i < _list.length(); _i++) {
						JSONObject _item = _list.getJSONObject(_i);
						
						CountLabel item = new CountLabel();
						item.setCount(_item.getInt("remark_user_id"));
						item.setLabel(_item.getString("remark_user_name").trim());
						this.users.add(item);
					}
				}
			}
			return rc;
		} catch (JSONException ex) {
			return 2002;
		}
	}
	
	public int getUserRemarkUsers(int page, int pageSize) {
		Map<String, Object> _params = new HashMap<String, Object>();
		_params.put("page_number", page);
		_params.put("page_size", pageSize);
		return request("get_user_remark_user", _params, true);
	}
	
	public int getTotalResult() { return this.totalResult; }
	public List getUsers() { return this.users; }
	
}
