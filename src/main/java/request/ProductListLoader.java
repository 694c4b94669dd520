/*
 * Requests one page of get_jieyan_product and turns each row of "res" into a JieyanProduct for
 * getResult. getResult stays null until a reply with result_code 0 arrives, and each such reply
 * replaces it with a new list.
 */
package request;

import com.sollelia.model.JieyanProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

/**
 * Loads one page of quit-smoking products: offset goes out as skip_size and size as size.
 */
public class ProductListLoader extends ApiRequest {

    List result;

    @Override
    protected int parseResponse(JSONObject json) {
        try {
            int resultCode = json.getInt("result_code");
            if (resultCode == 0) {
                // A new list is made on each success, so a second page's rows replace the first
                // page's rather than being added to them; callers that page through results must
                // merge the pages themselves.
                result = new ArrayList();
                if (json.getInt("res_count") > 0) {
                    JSONArray rows = json.getJSONArray("res");
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        JieyanProduct product = new JieyanProduct();
                        // product_id goes to setQuantity, the name to setSku, photo_url to
                        // setDescription, and the attitude, comment and hot counts to setPrice,
                        // setDiscount and setTax.
                        product.setQuantity(row.getInt("product_id"));
                        product.setSku(row.getString("product_name"));
                        product.setDescription(row.getString("photo_url"));
                        product.setPrice(row.getInt("attitude_qty"));
                        product.setDiscount(row.getInt("comment_qty"));
                        product.setTax(row.getInt("hot_qty"));
                        result.add(product);
                    }
                }
            }
            return resultCode;
        } catch (JSONException e) {
            return 2002;
        }
    }

    /**
     * For example, offset 20 with size 10 asks for up to ten rows after the first 20.
     */
    public int request(int offset, int size) {
        Map<String, Object> params = new HashMap<>();
        params.put("skip_size", offset);
        params.put("size", size);
        return request("get_jieyan_product", params, true);
    }

    public List getResult() {
        return result;
    }
}
