/*
 * Fetches a page of attention users, with type fixed to 0 or 1 by the two public methods that
 * share one private request builder. On result code 0 the response's users array is mapped item by
 * item into SyncTask objects kept in a raw List, so callers must cast each element. The total and
 * the list are read through the getters after the call.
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

public class GetAttentionUsers extends ApiRequest {

	int totalResult;
	private List users;

	@Override
	protected int parseResponse(JSONObject response) {
		try {
			int rc = response.getInt("result_code");
			if (rc == 0) {
				this.totalResult = response.getInt("total_result");

				// With total_result 0 the list is not rebuilt, so getUsers keeps any list from an
				// earlier call, or null on a fresh object.
				if (this.totalResult > 0) {
					JSONArray _list = response.getJSONArray("users");
					this.users = new ArrayList();

					// The loop follows the array's own length, not total_result, so the list size
					// need not match getTotalResult; a JSONException partway leaves the items
					// added so far in the list.
					for (int _i = 0; _i < _list.length(); _i++) {
						JSONObject _item = _list.getJSONObject(_i);
						
						SyncTask item = new SyncTask();
						item.setRetryCount(_item.getInt("user_id"));
						item.setUrl(_item.getString("user_name").trim());
						item.setProgress(_item.getInt("user_sex"));
						item.setPriority(_item.getInt("cur_level"));
						item.setFilePath(_item.getString("head_thumbnail_photo_url"));
						item.setLastErrorCode(_item.getInt("at_allfriends_rejectflg"));
						item.setMessage(_item.getString("attention_time"));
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
	
	private int requestAttentionUsers(int skipSize, int getSize, int type){
		Map<String,Object> _params = new HashMap<String, Object>();
		_params.put("skip_size", skipSize);
		_params.put("get_size", getSize);
		_params.put("type", type);
		return request("get_attention_user1",_params,true); 
	}
	
	public int getAttentionUsersByType0(int skipSize, int getSize){
		return requestAttentionUsers(skipSize,getSize,0);
	}
	
	public int getAttentionUsersByType1(int skipSize, int getSize){
		return requestAttentionUsers(skipSize,getSize,1);
	}
	
	public int getTotalResult() { return this.totalResult; }
	public List getUsers() { return this.users; }
	
}
