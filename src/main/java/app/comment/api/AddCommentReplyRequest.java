/*
 * Sends an add_comment_reply call with the reply text and user fields. parseResponse then returns
 * the server's result_code and stores result_tips, and on code 0 it keeps new_id for getNewId. A
 * JSON parse failure is reported as 2002.
 */
package app.comment.api;

import util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class AddCommentReplyRequest extends ApiRequest {
	/**
	 * Set only by a response with result_code 0, so it otherwise keeps its earlier value, which is
	 * 0 on a new instance.
	 */
	int newId;

	@Override
	protected int parseResponse(JSONObject jsonResult) {
		try {
			int code =  jsonResult.getInt("result_code");
			setResultTips(jsonResult.getString("result_tips"));
			if(code == 0) {
				newId = jsonResult.getInt("new_id");
			}
			return code;
		} catch (JSONException e) {
			return 2002;
		}
	}

	public int addCommentReply(String deviceToken, int commentId, int parentReplyId,
			String replyContent, int userLevel, long userSmokeData) {
		Map p = new HashMap();
		p.put("device_token", deviceToken);
		p.put("comment_id", commentId);
		p.put("parent_reply_id", parentReplyId);
		p.put("reply_content", AppUtils.removeInvalidChars(replyContent));
		p.put("user_level", userLevel);
		p.put("user_smoke_data", String.valueOf(userSmokeData));
		return request("add_comment_reply", p, true);
	}

	public int getNewId() {
		return newId;
	}
}
