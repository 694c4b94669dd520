/*
 * Requests a page of news with fetchNews and parses each returned item into a ContactCard. News
 * fields are stored in its setters as mapped below, e.g. news_title into firstName and read_num
 * into width. getTotal and getNews expose the parsed count and list.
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

public class NewsListRequest extends ApiRequest {
	List news;
	int total;

	public NewsListRequest() {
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

	public int fetchNews(int aIndex, int aLimit, int aSortType) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("jump_size", aIndex);
		params.put("get_size", aLimit);
		params.put("sort_type", aSortType);
		return request("get_news", params, true);
	}
	
	public int getTotal() {
		return total;
	}

	public List getNews() {
		return news;
	}
}
