/*
 * Fetches one news item by id and parses the response into a header ContactCard and a list of
 * UserProfile detail blocks. The header uses the same key-to-setter mapping as NewsListRequest and
 * RtTopNewsRequest. Each detail object maps its content, photo, font, html and video keys onto
 * UserProfile setters. A result_code of 0 without a news object is reported as RESULT_PARSE_ERROR.
 */
package app.news;

import com.sollelia.model.ContactCard;
import com.sollelia.model.UserProfile;

import api.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.AppUtils;

public class NewsDetailRequest extends ApiRequest {
	ContactCard news;
	List details;
	int total;

	public NewsDetailRequest() {
		super();
	}

	/**
	 * The header is read before result_code; a response without a "news" object leaves the header
	 * null and returns the server's own error code, or 2002 for a success.
	 */
	@Override
	protected int parseResponse(JSONObject aData) {
		int result = 0;
		try {
			JSONObject n = aData.optJSONObject("news");
			if (n != null) {
				news = new ContactCard();
				// news is assigned before its keys are read. A missing or mistyped key here leaves
				// a partly filled card visible through getNews(), while parseResponse returns
				// 2002.
				news.setExtension(n.getInt("news_id"));
				news.setFirstName(n.getString("news_title"));
				news.setLastName(n.getString("news_origin"));
				news.setEmailAddress(n.getString("photo1_url"));
				news.setZip(n.getInt("photo1_width"));
				news.setAge(n.getInt("photo1_height"));
				news.setCity(n.getString("photo2_url"));
				news.setBirthDay(n.getInt("photo2_width"));
				news.setRank(n.getInt("photo2_height"));
				news.setCompany(n.getString("photo3_url"));
				news.setScore(n.getInt("photo3_width"));
				news.setHeight(n.getInt("photo3_height"));
				news.setWidth(n.getInt("read_num"));
				news.setDepth(n.getInt("reply_num"));
				news.setCount(n.getInt("hot_num"));
				news.setStreet(AppUtils.normalizeDate(n.getString("cre_date")));
				news.setCountry(n.getString("mobile_url"));
			}
			else
				news = null;
			
			// result code
			result = aData.getInt("result_code");
			// A nonzero server code is returned as is, even when a header was parsed; only a
			// success requires the header.
			if (result == 0 && news == null)
				return RESULT_PARSE_ERROR;
			if (result == 0) {
				total = aData.getInt("total_result");
				// Details are read only on success with total_result above 0. Otherwise details is
				// not reassigned and keeps null or an earlier parse's list. Its size follows the
				// array, not total_result.
				if (total > 0) {
					JSONArray jsonDetails = aData.getJSONArray("details");
					details = new ArrayList();
					for (int i = 0; i < jsonDetails.length(); i ++) {
						JSONObject detail = jsonDetails.getJSONObject(i);
						UserProfile u = new UserProfile();
						u.setUsername(detail.getString("news_content"));
						u.setDisplayName(detail.getString("photo_url"));
						u.setBirthYear(detail.getInt("photo_width"));
						u.setLoginCount(detail.getInt("photo_height"));
						u.setRank(detail.getInt("font_size"));
						u.setScore(detail.getInt("font_color"));
						u.setLevel(detail.getInt("font_bold"));
						u.setCredits(detail.getInt("text_align"));
						u.setBio(detail.getString("html_text"));
						u.setSessionTimeout(detail.getInt("html_width"));
						u.setKarma(detail.getInt("html_height"));
						u.setAvatarUrl(detail.getString("video_url"));
						u.setLocale(detail.getString("video_poster_url"));
						u.setJoinYear(detail.getInt("video_width"));
						u.setAge(detail.getInt("video_height"));
						details.add(u);
					}
				}
			}
		} catch (JSONException e) {
			// Any JSON error, including a missing result_code, yields 2002.
			result = 2002;
		}
		return result;
	}

	public int fetchNewsDetail(int newsId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("news_id", newsId);
		return request("get_news_detail", params, true);
	}

	public List getDetails() {
		return details;
	}

	public ContactCard getNews() {
		return news;
	}
}
