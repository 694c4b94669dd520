/*
 * Requests a ranking of news for a group id and parses the items into ContactCards with the same
 * key-to-setter mapping as NewsListRequest. aDateDay is sent under get_size.
 */
package app.news;

import com.sollelia.model.ContactCard;

import api.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.AppUtils;

public class RtTopNewsRequest extends ApiRequest {
	List news;
	int total;

	public RtTopNewsRequest() {
		super();
	}

	@Override
	protected int parseResponse(JSONObject aData) {
		int result = 0;
		try {
			// result code
			result = aData.getInt("result_code");
			// Only result_code 0 with total_result above 0 replaces the list. Otherwise news keeps
			// null or the list from an earlier parse.
			if (result == 0) {
				total = aData.getInt("total_result");
				if (total > 0) {
					JSONArray jsonNews = aData.getJSONArray("news");
					news = new ArrayList();
					// The list length follows the array, which may differ from total_result.
					for (int i = 0; i < jsonNews.length(); i ++) {
						JSONObject n = jsonNews.getJSONObject(i);
						ContactCard c = new ContactCard();
						c.setExtension(n.getInt("news_id"));
						c.setFirstName(n.getString("news_title"));
						c.setLastName(n.getString("news_origin"));
						c.setEmailAddress(n.getString("photo1_url"));
						c.setZip(n.getInt("photo1_width"));
						c.setAge(n.getInt("photo1_height"));
						c.setCity(n.getString("photo2_url"));
						c.setBirthDay(n.getInt("photo2_width"));
						c.setRank(n.getInt("photo2_height"));
						c.setCompany(n.getString("photo3_url"));
						c.setScore(n.getInt("photo3_width"));
						c.setHeight(n.getInt("photo3_height"));
						c.setWidth(n.getInt("read_num"));
						c.setDepth(n.getInt("reply_num"));
						c.setCount(n.getInt("hot_num"));
						c.setStreet(AppUtils.normalizeDate(n.getString("cre_date")));
						c.setCountry(n.getString("mobile_url"));
						news.add(c);
					}
				}
			}
		} catch (JSONException e) {
			// Any missing or mistyped key yields 2002. A list built before the failure stays in
			// news, holding the items parsed so far.
			result = 2002;
		}
		return result;
	}
	
	public int fetchRtTopNews(int aRtType, int aDateDay) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("rt_group_id", aRtType);
		params.put("get_size", aDateDay);
		return request("get_news_rttop", params, true);
	}
	
	public int getTotal() {
		return total;
	}

	public List getNews() {
		return news;
	}
}
