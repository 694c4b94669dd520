/*
 * Fetches the survey questions of one survey, starting at a given question id. Each JSON question
 * becomes a CatalogEntry, and its nested answers become TransferRecord chapters. parseResponse
 * sets totalResult and questions only when result_code is 0, and the getters return whatever the
 * last parse left.
 */
package app.survey;

import api.ApiRequest;

import com.sollelia.model.CatalogEntry;
import com.sollelia.model.TransferRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSurveyQuestionsRequest extends ApiRequest {
	int totalResult;
	List questions;
	
	@Override
	protected int parseResponse(JSONObject dataObject) {
		try {
			int result = dataObject.getInt("result_code");
			if (result == 0) {
				totalResult = dataObject.getInt("total_result");
				
				// A fresh list replaces questions only when total_result is positive; otherwise
				// the previous list, or null, stays.
				if (totalResult > 0) {
					JSONArray qs = dataObject.getJSONArray("res");
					questions = new ArrayList();
					// The loop follows the array's own length, which need not match total_result.
					for (int i = 0; i < qs.length(); i ++) {
						JSONObject deliveryObject = qs.getJSONObject(i);
						
						CatalogEntry book = new CatalogEntry();
						book.setOrdinal(deliveryObject.getInt("survey_id"));
						book.setYear(deliveryObject.getInt("question_id"));
						book.setVolume(deliveryObject.getInt("question_type"));
						book.setPublisher(deliveryObject.getString("question_desc"));
						book.setEdition(deliveryObject.getString("question_photo_url"));
						book.setPages(deliveryObject.getInt("question_photo_width"));
						book.setCopies(deliveryObject.getInt("question_photo_height"));
						book.setIndex(deliveryObject.getInt("sort_key"));
						book.setRevision(deliveryObject.getInt("result_qty"));
						book.setIsbn(deliveryObject.getString("rt_group"));
						
						// Every question must carry an answers array, even an empty one, or the
						// whole parse fails with 2002.
						JSONArray chs = deliveryObject.getJSONArray("answers");
						List chapters = new ArrayList();
						
						for (int j = 0; j < chs.length(); j ++) {
							JSONObject chapterObject = chs.getJSONObject(j);
							
							TransferRecord chapter = new TransferRecord();
							chapter.setVersion(chapterObject.getInt("answer_id"));
							chapter.setReference(chapterObject.getString("answer_key"));
							chapter.setStatus(chapterObject.getString("answer_desc"));
							chapter.setChannel(chapterObject.getString("answer_photo_url"));
							chapter.setAmount(chapterObject.getInt("answer_photo_width"));
							chapter.setFee(chapterObject.getInt("answer_photo_height"));
							chapter.setRetries(chapterObject.getInt("selected_qty"));
							chapters.add(chapter);
						}
						// Each entry holds its own answer list, whose fields are mapped the same
						// way as in the answers request.
						book.setChapters(chapters);
						questions.add(book);
					}
				}
			}

			return result;
		} catch (JSONException e) {
			// After a parse error, questions may still hold the entries added before the one that
			// failed.
			return 2002;
		}
	}

	public int requestQuestions(int startQuestionId, int surveyId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("question_id", startQuestionId);
		params.put("survey_id", surveyId);

		return request("get_survey_question", params, true);
	}

	public int getTotalResult() {
		return totalResult;
	}

	public List getQuestions() {
		return questions;
	}
}
