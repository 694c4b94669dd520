/*
 * Fetches contact entries from get_sys_contact_info and keeps them as KeyValueRecord items.
 * requestSysContactInfo sends no parameters; parseResponse fills totalResult and contacts, which
 * the getters then return.
 */
package app.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sollelia.model.KeyValueRecord;

import api.ApiRequest;

public class SysContactInfoRequest extends ApiRequest {

  List        contacts;
  int         totalResult;

  @Override
  protected int parseResponse(JSONObject result) {
    try {

      int resultCode = result.getInt("result_code");
      // A nonzero result_code returns at once, leaving totalResult and contacts from any earlier
      // parse untouched.
      if (resultCode != 0) {
        return resultCode;
      }

      totalResult = result.getInt("total_result");
      // contacts is created only when total_result is above zero, so it stays null after an empty
      // reply. title, name, tel, mail, weixin and qq fill key, value, category, type, detail and
      // extra.
      if (totalResult > 0) {
        JSONArray resultArray = result.getJSONArray("res");

        contacts = new ArrayList();
        for (int i = 0; i < resultArray.length(); ++i) {
          JSONObject json = resultArray.getJSONObject(i);

          KeyValueRecord item = new KeyValueRecord();

          item.setKey(json.getString("title"));
          item.setValue(json.getString("name"));
          item.setCategory(json.getString("tel"));
          item.setType(json.getString("mail"));
          item.setDetail(json.getString("weixin"));
          item.setExtra(json.getString("qq"));

          contacts.add(item);
        }
      }

      return resultCode;
    } catch (JSONException jsonError) {
    }
    return 2002;
  }

  public int requestSysContactInfo() {
    return request("get_sys_contact_info", null, true);
  }

  public int getTotalResult() {
    return totalResult;
  }

  public List getContacts() {
    return contacts;
  }
}
