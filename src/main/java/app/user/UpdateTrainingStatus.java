/*
 * Sends update_user_trainingstatus with a training level, a long value and a date-time string,
 * returning the server's result_code or 2002 when it is unreadable.
 */
package app.user;

import api.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTrainingStatus extends ApiRequest {
	
	@Override
	protected int parseResponse(JSONObject response) {
		try{
			return response.getInt("result_code");
		}catch(JSONException ex){
			return 2002;
		}
	}
	
	public int updateTrainingStatus(int training_level,long training_data,String lastSmokingDatetime){
		Map<String,Object> _params = new HashMap<String, Object>();			
		_params.put("training_level", training_level);
		// The long is converted to its decimal text, so 86400L goes out as "86400".
		_params.put("training_data", String.valueOf(training_data));
		_params.put("last_smoking_datetime", lastSmokingDatetime);
		return request("update_user_trainingstatus",_params,true);	
	}
	
}
