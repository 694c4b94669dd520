/*
 * Fetches publicity entries from get_sys_shop_publicity and stores them as ConnectionConfig items
 * for getItems. Unlike the other requests in this package, it reads the items before it checks
 * result_code.
 */
package app.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sollelia.model.ConnectionConfig;

import api.ApiRequest;

public class SysShopPublicityRequest extends ApiRequest {

  List        items;
  int         totalResult;

  @Override
  protected int parseResponse(JSONObject result) {
    try {

      // total_result is optional and counts as 0 when absent; in that case items is not created.
      totalResult = result.has("total_result") ? result.getInt("total_result") : 0;
      if (totalResult > 0) {
        JSONArray resultArray = result.getJSONArray("res");

        items = new ArrayList();
        for (int i = 0; i < resultArray.length(); ++i) {
          JSONObject json = resultArray.getJSONObject(i);

          ConnectionConfig item = new ConnectionConfig();
          item.setHost(json.getString("title"));
          item.setPath(json.getString("photo_url"));
          item.setPort(json.getInt("photo_width"));
          item.setTimeout(json.getInt("photo_height"));

          items.add(item);
        }
      }

      // result_code is read last. A reply that lacks it still leaves items filled, but the method
      // returns 2002.
      int resultCode = result.getInt("result_code");
      return resultCode;
    } catch (JSONException jsonError) {
    }
    return 2002;
  }

  public int requestShopPublicity() {
    return request("get_sys_shop_publicity", null, true);
  }

  public int getTotalResult() {
    return totalResult;
  }

  public List getItems() {
    return items;
  }
}
