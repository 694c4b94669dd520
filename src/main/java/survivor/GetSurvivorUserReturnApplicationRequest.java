/*
 * Lists up to size return applications for a survivor and turns each res element into a
 * MediaAsset. On code 0, total_result is kept for getTotalResult, and res is parsed only when that
 * total is positive. Otherwise applications keeps its previous value (null on a fresh instance).
 */
package survivor;

import com.sollelia.model.MediaAsset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;
import util.AppUtils;

public class GetSurvivorUserReturnApplicationRequest extends ApiRequest {
	
	int totalResult;
	List applications;
	
	@Override
	protected int parseResponse(JSONObject json) {
		int resultCode;
		try {
			resultCode = json.getInt("result_code");
			if (resultCode == 0) {
				totalResult = json.getInt("total_result");
				if (totalResult > 0) {
				    JSONArray jsonArray = json.getJSONArray("res");
				    JSONObject jsonObject;
				    MediaAsset application;
				    applications = new ArrayList();
				    // The loop runs over the array length. A missing key stops it with code 2002,
				    // and the applications already added stay in the list.
				    for (int i = 0; i < jsonArray.length(); i++) {
				        jsonObject = jsonArray.getJSONObject(i);
				        application = new MediaAsset();
				        // The mapping as coded: user_id goes to bitrate, user_name to mime type
				        // and user_sex to size, and the two photo URLs go to url and caption.
				        // reason_type goes to channels and reason_description to alt text.
				        application.setBitrate(jsonObject.getInt("user_id"));
				        application.setMimeType(jsonObject.getString("user_name"));
				        application.setSizeKb(jsonObject.getInt("user_sex"));
				        application.setUrl(jsonObject.getString("head_photo_url"));
				        application.setCaption(jsonObject.getString("head_thumbnail_photo_url"));
				        // Only application_date passes through AppUtils.normalizeDate before being
				        // stored. process_date below is stored via setContainer exactly as
				        // received.
				        application.setCodec(AppUtils.normalizeDate(jsonObject.getString("application_date")));
				        application.setChannels(jsonObject.getInt("reason_type"));
				        application.setAltText(jsonObject.getString("reason_description"));
				        application.setContainer(jsonObject.getString("process_date"));
				        // process_status goes to frame rate and refuse_reason to file name, both
				        // required in every element.
				        application.setFrameRate(jsonObject.getInt("process_status"));
				        application.setFileName(jsonObject.getString("refuse_reason"));
				        applications.add(application);
				    }
				}
			}
		}
		catch (JSONException e) {
			resultCode = 2002; // malformed response
		}

		return resultCode;
	}
	
	public int getSurvivorUserReturnApplication(int survivorId, int size) {
		Map params = new HashMap();
		params.put("survivor_id", survivorId);
		params.put("size", size);

		return request("get_survivor_user_return_application", params, true);
	}
	
	public int getTotalResult() {
		return totalResult;
	}
	
	public List getApplications() {
		return applications;
	}

}
