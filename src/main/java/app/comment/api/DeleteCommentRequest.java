/*
 * Sends a delete_comment call and returns the server's result_code, or 2002 when the response
 * lacks an integer result_code.
 */
package app.comment.api;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class DeleteCommentRequest extends ApiRequest {
	@Override
	protected int parseResponse(JSONObject jsonResult) {
		try {
			return jsonResult.getInt("result_code");
		} catch (JSONException e) {
			return 2002;
		}
	}

	public int deleteComment(int commentId, int commentReplyId) {
		Map p = new HashMap();
		p.put("comment_id", commentId);
		// The commentReplyId argument is sent under the key comment_type.
		p.put("comment_type", commentReplyId);
		return request("delete_comment", p, true);
	}
}
