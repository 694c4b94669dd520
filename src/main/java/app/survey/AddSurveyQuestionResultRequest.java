/*
 * Sends one survey answer to the add_survey_question_result endpoint and returns the server's
 * result_code.
 */
package app.survey;

import api.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSurveyQuestionResultRequest extends ApiRequest {

	@Override
	protected int parseResponse(JSONObject dataObject) {
		try {
			int result = dataObject.getInt("result_code");
			return result;
		} catch (JSONException e) {
			// 2002 is returned when result_code is missing or is not an int.
			return 2002;
		}
	}

	/**
	 * Each argument is put into the map under the server's field name, and the code that request
	 * returns is passed back unchanged.
	 */
	public int addQuestionResult(int tlv, long smokeData, int question, String answerId, String answerContent) {
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("training_level", tlv);
		params.put("smoke_data", smokeData);
		params.put("question_id", question);
		params.put("answer_id", answerId);
		params.put("answer_content", answerContent);

		return request("add_survey_question_result", params, true);
	}
}
