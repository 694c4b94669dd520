package survivorcolor;

import java.util.HashMap;
import java.util.Map;

import api.ApiRequest;

/**
 * Sets the colour the user shows with in the survivor group. Only result_code is read.
 */
public class SurvivorColorUpdateApi extends ApiRequest {

    public int updateSurvivorColor(int colorId) {
        Map<String, Object> params = new HashMap<>();
        params.put("color_id", colorId);
        return request("update_survivor_color", params, true);
    }
}
