/*
 * Fetches the answers for one survey question and turns each JSON entry into a TransferRecord,
 * which getAnswers then exposes. requestAnswers sends the question id. parseResponse stores
 * total_result and the list only when result_code is 0.
 */
package app.survey;

import api.ApiRequest;

import com.sollelia.model.TransferRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSurveyAnswersRequest extends ApiRequest {
	int totalResult;
	List answers;
	
	@Override
	protected int parseResponse(JSONObject dataObject) {
		try {
			int result = dataObject.getInt("result_code");
			if (result == 0) {
				totalResult = dataObject.getInt("total_result");
				
				// When total_result is 0 or less, answers keeps its previous value, which is null
				// if it was never filled.
				if (totalResult > 0) {
					JSONArray qs = dataObject.getJSONArray("res");
					answers = new ArrayList();
					for (int i = 0; i < qs.length(); i ++) {
						JSONObject ao = qs.getJSONObject(i);
						
						TransferRecord tr = new TransferRecord();
						tr.setVersion(ao.getInt("answer_id"));
						tr.setReference(ao.getString("answer_key"));
						tr.setStatus(ao.getString("answer_desc"));
						tr.setChannel(ao.getString("answer_photo_url"));
						tr.setAmount(ao.getInt("answer_photo_width"));
						tr.setFee(ao.getInt("answer_photo_height"));
						tr.setRetries(ao.getInt("selected_qty"));
						
						answers.add(tr);
					}
				}
			}

			return result;
		} catch (JSONException e) {
			// Any missing or mistyped field returns 2002, and answers may already be partly filled
			// by then.
			return 2002;
		}
	}

	public int requestAnswers(int questionId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("question_id", questionId);

		return request("get_survey_question_answer", params, true);
	}

	public List getAnswers() {
		return answers;
	}
	
}
