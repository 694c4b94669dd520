/*
 * Fetches the current user's survivor with no parameters. On code 0 it stores one InvoiceLine read
 * from the reply's top-level fields.
 */
package survivor;

import com.sollelia.model.InvoiceLine;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class GetSurvivorByUserRequest extends ApiRequest {
	
	InvoiceLine survivor;
	
	@Override
	protected int parseResponse(JSONObject json) {
		int resultCode;
		try {
			resultCode = json.getInt("result_code");
			if (resultCode == 0) {
				survivor = new InvoiceLine();
				survivor.setLineNumber(json.getInt("survivor_id"));
				// A survivor_id of 0 or less skips the rest, so getSurvivor returns an object with
				// only the line number set, and the other keys need not be present. With an id of
				// 12, all six remaining keys are required, or the code becomes 2002.
				if (survivor.getLineNumber() > 0) {
				    survivor.setDescription(json.getString("survivor_date"));
				    survivor.setQuantity(json.getInt("total_qty"));
				    survivor.setUnitPrice(json.getInt("survivor_day_number"));
				    survivor.setDiscount(json.getInt("cur_qty"));
				    survivor.setTaxAmount(json.getInt("survivor_status"));
				    survivor.setLineTotal(json.getInt("user_status"));
				}
			}
		}
		catch (JSONException e) {
			resultCode = 2002; // malformed response
		}

		return resultCode;
	}
	
	public int getSurvivorByUser() {
		// The map is null because this endpoint is sent no parameters.
		return request("get_survivor_by_user", null, true);
	}
	
	public InvoiceLine getSurvivor() {
		return survivor;
	}

}
