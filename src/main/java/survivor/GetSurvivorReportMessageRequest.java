/*
 * Fetches up to size reported messages for a survivor, together with its censor state:
 * censor_app_status, a reject reason and a forbid flag. On code 0, the three state keys are read
 * before res_count. A reply missing any of them becomes 2002, and nothing after the missing key is
 * read. reports is rebuilt only when res_count is positive; otherwise it keeps its previous value.
 */
package survivor;

import com.sollelia.model.ArticleDraft;
import com.sollelia.model.AuthToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;
import util.AppUtils;

public class GetSurvivorReportMessageRequest extends ApiRequest {
	
	int resCount;
	List reports;
	int censorAppStatus;
	boolean forbidFlg;
	String rejectReason;
	
	@Override
	protected int parseResponse(JSONObject json) {
		int resultCode;
		try {
			resultCode = json.getInt("result_code");
			if (resultCode == 0) {
				censorAppStatus = json.getInt("censor_app_status");
				// The key is read as spelled, reject_reson. Because getString is used, the key
				// must be present even when there is no reason.
				rejectReason = json.getString("reject_reson");
				// A forbid_flg of 1 gives true; 0 or any other integer gives false.
				forbidFlg = json.getInt("forbid_flg") == 1;
				resCount = json.getInt("res_count");
				if (resCount > 0) {
				    JSONArray jsonArray = json.getJSONArray("res");
				    JSONObject jsonObject;
				    ArticleDraft report;
				    reports = new ArrayList();
					AuthToken dateInfo;
				    for (int i = 0; i < jsonArray.length(); i++) {
				        jsonObject = jsonArray.getJSONObject(i);
				        report = new ArticleDraft();
						// The trimmed report_date goes through AppUtils.buildDateInfo, with the
						// token stored via setBody and the expiry value via setPublishedAt. Only
						// the content and photo fields below are set on each report.
						dateInfo = AppUtils.buildDateInfo(jsonObject.getString("report_date").trim());
						report.setBody(dateInfo.getToken());
						report.setPublishedAt(dateInfo.getExpiresAt());
				        report.setAuthor(jsonObject.getString("message_content"));
				        report.setCategory(jsonObject.getString("message_photo_url"));
				        report.setTag(jsonObject.getString("message_thumbnail_photo_url"));
				        report.setWordCount(jsonObject.getInt("message_photo_width"));
				        report.setReadingTime(jsonObject.getInt("message_photo_height"));
				        // The loop is bounded by the array length, not res_count. A res_count of 5
				        // with 3 elements gives 3 reports.
				        reports.add(report);
				    }
				}
			}
		}
		catch (JSONException e) {
			resultCode = 2002; // malformed response
		}

		return resultCode;
	}
	
	public int getSurvivorReportMessage(int survivorId, int size) {
		Map params = new HashMap();
		params.put("survivor_id", survivorId);
		params.put("size", size);

		return request("get_survivor_report_message", params, true);
	}
	
	public String getRejectReason() {
		return rejectReason;
	}

	public int getCensorAppStatus() {
		return censorAppStatus;
	}

	public int getResCount() {
		return resCount;
	}
	
	public List getReports() {
		return reports;
	}

	public boolean isForbidFlg() {
		return forbidFlg;
	}
}
