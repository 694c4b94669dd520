/*
 * Asks the get_alipay_orderinfo action for order info and keeps it for the caller. parseResponse
 * stores order_info only when result_code is 0, and getOrderInfo returns it afterwards. After a
 * failed or nonzero reply, orderInfo is null or keeps its earlier value.
 */
package app.api;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class AlipayOrderInfoRequest extends ApiRequest {

  String orderInfo;

  @Override
  protected int parseResponse(JSONObject result) {
    try {
      int resultCode = result.getInt("result_code");
      if (resultCode == 0) {
        orderInfo = result.getString("order_info");
      }

      return resultCode;
    } catch (JSONException jsonError) {
    }
    return 2002;
  }

  public int requestAlipayOrderInfo(
      String orderId,
      float totalFee,
      String itemTitle,
      String itemDesc) {

    Map parameters = new HashMap();
    parameters.put("order_id", orderId);
    // The fee is sent as a string, so 9.9f goes out as "9.9".
    parameters.put("total_fee", String.valueOf(totalFee));
    parameters.put("item_title", itemTitle);
    parameters.put("item_desc", itemDesc);
    return request("get_alipay_orderinfo", parameters, true);
  }

  public String getOrderInfo() {
    return orderInfo;
  }
}
