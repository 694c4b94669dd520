/*
 * Requests get_jieyan_product_detail for one product_id and turns the "res" array into
 * ProductDetailItem objects, kept in array order for getResult. Each row carries text, photo, html
 * and video fields side by side, all copied onto setters with general-purpose names. getResult is
 * null until a reply with result_code 0 has been parsed.
 */
package request;

import com.sollelia.model.ProductDetailItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

/**
 * Loads the ordered content blocks of one quit-smoking product.
 */
public class ProductDetailLoader extends ApiRequest {

    List result;

    @Override
    protected int parseResponse(JSONObject json) {
        try {
            int resultCode = json.getInt("result_code");
            if (resultCode == 0) {
                // The list is built before res_count is checked, so a successful reply with no
                // rows gives an empty list rather than null.
                result = new ArrayList();
                // The res array is read only when res_count is positive, so with res_count 0 a
                // missing res key causes no error.
                if (json.getInt("res_count") > 0) {
                    JSONArray rows = json.getJSONArray("res");
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        ProductDetailItem item = new ProductDetailItem();
                        // Keys map to setters whose names do not match them: content goes to
                        // setName, photo_width to setCount, font_color to setScore and
                        // video_height to setMonth.
                        item.setName(row.getString("content"));
                        item.setLabel(row.getString("photo_url"));
                        item.setCount(row.getInt("photo_width"));
                        item.setSize(row.getInt("photo_height"));
                        item.setLevel(row.getInt("font_size"));
                        item.setScore(row.getInt("font_color"));
                        item.setLimit(row.getInt("font_bold"));
                        item.setQuota(row.getInt("text_align"));
                        item.setCode(row.getString("html_text"));
                        item.setTotal(row.getInt("html_width"));
                        item.setRating(row.getInt("html_height"));
                        item.setOwner(row.getString("video_url"));
                        item.setRegion(row.getString("video_poster_url"));
                        item.setYear(row.getInt("video_width"));
                        item.setMonth(row.getInt("video_height"));
                        result.add(item);
                    }
                }
            }
            return resultCode;
        } catch (JSONException e) {
            // A JSON error gives 2002 and can leave result partly filled with the rows parsed
            // before the error.
            return 2002;
        }
    }

    /**
     * Overloads the inherited request by building the single parameter and then calling the
     * three-argument form with the call name.
     */
    public int request(int productId) {
        Map<String, Object> params = new HashMap<>();
        params.put("product_id", productId);
        return request("get_jieyan_product_detail", params, true);
    }

    public List getResult() {
        return result;
    }
}
