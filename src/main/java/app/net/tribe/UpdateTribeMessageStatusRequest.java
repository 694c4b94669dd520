/*
 * Changes the status of tribe messages through update_tribe_message_status. The two public methods
 * differ only in the status code they pass to setMessageStatus: 3 for markMessageDeleted and 1 for
 * markMessagesRead. setMessageStatus joins the ids into one comma-separated parameter, and
 * parseResponse returns result_code or 2002.
 */
package app.net.tribe;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class UpdateTribeMessageStatusRequest extends ApiRequest {

	private int setMessageStatus(int tribeId, List<Long> messageIds, int status) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tribe_id", tribeId);
		params.put("message_status", status);

		StringBuilder idSequence = new StringBuilder();
		// messageIds must be non-empty, since the first element is read before the loop. For
		// example, [12, 15] is sent as "12,15".
		idSequence.append(messageIds.get(0));
		for (int i = 1; i < messageIds.size(); ++i) {
			idSequence.append("," + messageIds.get(i));
		}
		params.put("message_id", idSequence.toString());

		return request("update_tribe_message_status", params, true);
	}

	@Override
	protected int parseResponse(JSONObject payload) {
		int resultCode;
		try {
			resultCode = payload.getInt("result_code");
		} catch (JSONException e) {
			resultCode = 2002;
		}
		return resultCode;
	}

	public int markMessageDeleted(int tribeId, long messageId) {
		// Autoboxes the single id into a one-element List<Long>, so deletion reuses the same
		// joining path.
		List<Long> messageIds = Arrays.asList(messageId);
		return setMessageStatus(tribeId, messageIds, 3);
	}

	public int markMessagesRead(int tribeId, List<Long> messageIds) {
		return setMessageStatus(tribeId, messageIds, 1);
	}

}
