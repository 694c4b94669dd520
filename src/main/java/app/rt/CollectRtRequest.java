/*
 * Sends a collect or uncollect action for one post to the update_user_rt_collect endpoint and
 * reports only the server's result code. requestCollectRt builds the parameter map and returns
 * what the inherited request call returns, while the overridden parseResponse reads result_code
 * from the reply.
 */
package app.rt;

import api.ApiRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectRtRequest extends ApiRequest {
    @Override
    protected int parseResponse(JSONObject response) {
        int result_code = 2002;
        try {
            // getInt throws JSONException when the key is missing or not numeric, and the catch
            // turns that into 2002.
            result_code = response.getInt("result_code");
        } catch (JSONException e) {
            result_code = 2002;
        }
        return result_code;
    }

    // act_type is 0 when collecting, 1 otherwise; rt_id_s is a comma-separated id list
    public int requestCollectRt(int rt_id,List rt_ids,boolean collect) {
        Map requestParams = new HashMap();
        requestParams.put("rt_id", rt_id);
        requestParams.put("act_type", collect ? 0 : 1);
        // Elements must be Integer or the cast throws ClassCastException; for example [3, 7, 12]
        // joins to "3,7,12", while a null or empty list sends an empty string.
        if(rt_ids != null  &&  rt_ids.size() > 0) {
            String rt_id_s = ((Integer)rt_ids.get(0)).toString();
            for(int i =1;i<rt_ids.size();i++){
                rt_id_s = rt_id_s + "," + ((Integer)rt_ids.get(i)).toString();
            }
            requestParams.put("rt_id_s",rt_id_s);
        }else{
            requestParams.put("rt_id_s","");
        }

        return request("update_user_rt_collect", requestParams, true);
    }
}
