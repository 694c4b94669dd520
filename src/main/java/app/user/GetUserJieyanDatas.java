/*
 * Requests get_user_jieyan_datas with a past date string and, on result code 0, turns each entry
 * of the res array into a Checkpoint holding its date text, status and seconds, collected in a raw
 * List for getRecords.
 */
package app.user;

import api.ApiRequest;

import com.sollelia.model.Checkpoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserJieyanDatas extends ApiRequest {

	int resCount;
	private List records;
	
	@Override
	protected int parseResponse(JSONObject response) {
		try {
			int rc = response.getInt("result_code");
			if (rc == 0) {
				this.resCount = response.getInt("res_count");

				// When res_count is 0 the records list is not replaced, so getRecords returns the
				// earlier list or null.
				if (this.resCount > 0) {
					JSONArray _list = response.getJSONArray("res");
					this.records = new ArrayList();

					for (int _i = 0; _i < _list.length(); _i++) {
						JSONObject _item = _list.getJSONObject(_i);
						
						Checkpoint item = new Checkpoint();
						item.setName(_item.getString("last_smoking_date").trim()); // 戒烟时间
						item.setCount(_item.getInt("jieyan_status")); // 戒烟状态
						// Read with getLong, so second counts beyond the int range are kept whole.
						item.setTimestamp(_item.getLong("jieyan_seconds")); // 戒烟秒数
						this.records.add(item);
					}
				}
			}
			return rc;
		} catch (JSONException ex) {
			return 2002;
		}
	}
	
	/**
	 * 获取用户戒烟数据
	 */
	public int getUserJieyanDatas(String pastJieyanDate) {
		Map<String, Object> _params = new HashMap<String, Object>();
		_params.put("past_jieyan_date", pastJieyanDate);
		return request("get_user_jieyan_datas", _params, true);
	}
	
	public int getResCount() { return this.resCount; }
	public List getRecords() { return this.records; }
	
}
