/*
 * Sends an add_in_survivor call carrying a training level. When the reply's code is 0 or 5, it
 * builds one InvoiceLine from the reply's top-level fields, and getSurvivor returns it. On any
 * other code the survivor field is not assigned, so it keeps whatever it held before (null on a
 * fresh instance).
 */
package survivor;

import com.sollelia.model.InvoiceLine;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class AddInSurvivorRequest extends ApiRequest {
	
	InvoiceLine survivor;
	
	@Override
	protected int parseResponse(JSONObject json) {
		int resultCode;
		try {
			resultCode = json.getInt("result_code");
			// codes 0 and 5 both carry the survivor data
			if ((resultCode == 0) || (resultCode == 5)) {
				// If a later key such as user_status is missing, the JSONException turns the code
				// into 2002. By then this object is already assigned, so getSurvivor returns a
				// partly filled survivor.
				survivor = new InvoiceLine();
				survivor.setLineNumber(json.getInt("survivor_id"));
				survivor.setDescription(json.getString("survivor_date"));
				survivor.setQuantity(json.getInt("total_qty"));
				// As the code stands, survivor_day_number is stored through setUnitPrice and
				// cur_qty through setDiscount. The two status codes go through setTaxAmount and
				// setLineTotal, so readers must use those getters to get these values back.
				survivor.setUnitPrice(json.getInt("survivor_day_number"));
				survivor.setDiscount(json.getInt("cur_qty"));
				survivor.setTaxAmount(json.getInt("survivor_status"));
				survivor.setLineTotal(json.getInt("user_status"));	
			}
		}
		catch (JSONException e) {
			resultCode = 2002; // malformed response
		}

		return resultCode;
	}
	
	public int addInSurvivor(int trainingLevel) {
		Map params = new HashMap();
		params.put("training_level", trainingLevel);

		return request("add_in_survivor", params, true);
	}
	
	public InvoiceLine getSurvivor() {
		return survivor;
	}

}
