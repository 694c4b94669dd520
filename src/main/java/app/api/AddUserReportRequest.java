/*
 * Sends a user report to the add_user_report server action and reads back only its result code.
 * addUserReport puts every report field in a map and passes it to the inherited request call,
 * whose value it returns; parseResponse turns the JSON reply into an int.
 */
package app.api;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class AddUserReportRequest extends ApiRequest {

  @Override
  protected int parseResponse(JSONObject result) {
    // If the reply has no int result_code, getInt throws JSONException, which is caught so the
    // method falls through to 2002.
    try {
      int resultCode = result.getInt("result_code");
      return resultCode;
    } catch (JSONException jsonError) {
    }
    return 2002;
  }

  public int addUserReport(String deviceToken, int reportType,
      int reportUserId,
      long reportMessageId,
      String reportContent,
      String reportPhotoUrl,
      int reasonType,
      String reasonDesc) {

    Map parameters = new HashMap();
    parameters.put("device_token", deviceToken);
    parameters.put("report_type", reportType);
    parameters.put("report_user_id", reportUserId);
    parameters.put("report_message_id", reportMessageId);
    parameters.put("report_content", reportContent);
    parameters.put("report_photo_url", reportPhotoUrl);
    parameters.put("reason_type", reasonType);
    parameters.put("reason_desc", reasonDesc);
    return request("add_user_report", parameters, true);
  }
}
