/*
 * Loads one item with get_wsr by id and type and, on result_code 0, fills a ListingPage from the
 * reply's top-level fields plus one SettingsBundle per element of contents. fetchWsr sends the
 * request and getWsr returns the page that parseResponse built. A nonzero code leaves the page
 * from any earlier successful call untouched.
 */
package app.network.requests;

import com.sollelia.model.ListingPage;
import com.sollelia.model.SettingsBundle;

import api.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWsrRequest extends ApiRequest
{
    ListingPage listingPage;

    @Override
    protected int parseResponse(JSONObject response)
    {
        try
        {
            int resultCode = response.getInt("result_code");
            if (resultCode == 0)
            {
                // A new page object is created before any field is read, so a JSONException
                // partway through leaves getWsr returning a partly filled page while the call
                // reports 2002.
                listingPage = new ListingPage();
                // Each top-level field goes to the setter on its line: wsr_id, wsr_type,
                // wsr_title, wsr_origin, read_num, reply_num, hot_num, useful_num, useless_num and
                // mobile_url.
                listingPage.setCursor(response.getInt("wsr_id"));
                listingPage.setRowCount(response.getInt("wsr_type"));
                listingPage.setHeading(response.getString("wsr_title"));
                listingPage.setCaption(response.getString("wsr_origin"));
                listingPage.setFirstRow(response.getInt("read_num"));
                listingPage.setLastRow(response.getInt("reply_num"));
                listingPage.setPageSize(response.getInt("hot_num"));
                listingPage.setPageTotal(response.getInt("useful_num"));
                listingPage.setPageNumber(response.getInt("useless_num"));
                listingPage.setSortOrder(response.getString("mobile_url"));
                // Items is always set, even as an empty list, so a successful page never has null
                // items from this code.
                List items = new ArrayList();
                // The contents array is read only when content_num is above zero, and then over
                // the array's own length rather than content_num.
                if (response.getInt("content_num") > 0)
                {
                    JSONArray result = response.getJSONArray("contents");
                    for (int i = 0; i < result.length(); ++i)
                    {
                        JSONObject element = result.getJSONObject(i);
                        SettingsBundle si = new SettingsBundle();
                        // Text and photo_url are strings; the photo size and font fields fill the
                        // int setters in the order shown.
                        si.setTitle(element.getString("wsr_content"));
                        si.setDescription(element.getString("photo_url"));
                        si.setPriority(element.getInt("photo_width"));
                        si.setRank(element.getInt("photo_height"));
                        si.setWidth(element.getInt("font_size"));
                        si.setHeight(element.getInt("font_color"));
                        si.setDepth(element.getInt("font_bold"));
                        si.setWeight(element.getInt("text_align"));
                        items.add(si);
                    }
                }
                listingPage.setItems(items);
            }
            return resultCode;
        }
        catch (JSONException e) 
        {
            return 2002;
        }
    }

    public int fetchWsr(int wsrId, int wsrType) 
    {
        Map map = new HashMap();
        // Both ids go in as boxed Integers.
        map.put("wsr_id", wsrId);
        map.put("wsr_type", wsrType);
        return request("get_wsr", map, true);
    }

    public ListingPage getWsr()
    {
        return listingPage;
    }
}
