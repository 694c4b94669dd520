/*
 * Sends update_user_smokeinfo with a quantity, price and content, and returns the result_code, or
 * 2002 if it is unreadable.
 */
package app.user;

import api.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSmokeInfo extends ApiRequest {
	
	@Override
	protected int parseResponse(JSONObject response) {
		try{
			return response.getInt("result_code");
		}catch(JSONException ex){
			return 2002;
		}
	}
	
	public int updateSmokeInfo(int sk_qty,float sk_price,float sk_tarcontent){
		Map<String,Object> _params = new HashMap<String, Object>();			
		_params.put("sk_qty", sk_qty);
		// Floats go out as text via String.valueOf, so 12.5f is sent as "12.5", while the quantity
		// stays an integer.
		_params.put("sk_price", String.valueOf(sk_price));
		_params.put("sk_tarcontent", String.valueOf(sk_tarcontent));
		return request("update_user_smokeinfo",_params,true);	
	}
	
}
