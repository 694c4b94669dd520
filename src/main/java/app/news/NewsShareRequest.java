/*
 * Reports one share of a news item. updateNewsShare sends the item's id with plus_num fixed at 1,
 * and the response's result_code is returned, or 2002 if it cannot be read.
 */
package app.news;

import api.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsShareRequest extends ApiRequest {

	public NewsShareRequest() {
		super();
	}

	@Override
	protected int parseResponse(JSONObject aData) {
		int result = 0;
		try {
			// result code
			result = aData.getInt("result_code");
		} catch (JSONException e) {
			result = 2002;
		}
		return result;
	}

	public int updateNewsShare(int newsId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("news_id", newsId);
		params.put("plus_num", 1);
		return request("update_news_share", params, true);
	}
}
