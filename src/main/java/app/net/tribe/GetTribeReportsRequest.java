/*
 * Fetches a page of reports on tribe members. fetchTribeReports sends the tribe id, skip count and
 * page size to "get_tribe_user_report", and the parse hook fills totalResult and a list of Booking
 * objects that the two getters expose. These fields are only set while a response is parsed, so
 * the getters are meaningful only after a request has returned.
 */
package app.net.tribe;

import com.sollelia.model.Booking;

import api.ApiRequest;
import util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTribeReportsRequest extends ApiRequest {

    /**
     * Set only when result_code is 0, so after any other response it keeps its earlier value,
     * which starts at 0.
     */
    int totalResult;
    /**
     * Raw list of Booking that stays null, or still holds the previous page, unless result_code is
     * 0 and total_result is above 0.
     */
    List reports;


    @Override
    protected int parseResponse(JSONObject jsonObject) {
        try {
            int resultCode = jsonObject.getInt("result_code");
            if (resultCode == 0) {
                totalResult = jsonObject.getInt("total_result");
                if (totalResult > 0) {
                    JSONArray reportJsonArray = jsonObject.getJSONArray("res");
                    // A new list is built for each successful response; a JSONException partway
                    // through the loop leaves the partly filled list in place and 2002 is
                    // returned.
                    reports = new ArrayList();
                    for (int i = 0; i < reportJsonArray.length(); ++i) {
                        JSONObject reportJsonObject = reportJsonArray.getJSONObject(i);
                        Booking report = new Booking();

                        // Report keys are paired with Booking setters by fixed choice, not by
                        // name: report_id lands in capacity and user_id in roomNumber, so readers
                        // must use the same pairing.
                        report.setCapacity(reportJsonObject.getInt("report_id"));
                        report.setRoomNumber(reportJsonObject.getInt("user_id"));
                        report.setGuestName(reportJsonObject.getString("user_name"));


                        report.setContactEmail(reportJsonObject.getString("tribe_user_name"));
                        report.setNights(reportJsonObject.getInt("user_sex"));
                        report.setAdults(reportJsonObject.getInt("report_user_id"));

                        report.setCheckInDate(reportJsonObject.getString("report_user_name"));
                        report.setRoomType(reportJsonObject.getString("report_tribe_user_name"));
                        report.setChildren(reportJsonObject.getInt("report_user_sex"));
                        report.setExtraBeds(reportJsonObject.getInt("report_tribe_user_type"));
                        report.setNotes(reportJsonObject.getString("report_user_head_thumbnail_photo_url"));
                        report.setCancelReason(AppUtils.normalizeDate(reportJsonObject.getString("cre_date")));
                        // Any nonzero read_flg, for example 1, gives true; 0 gives false.
                        report.setPaid(reportJsonObject.getInt("read_flg") != 0);

                        report.setCode(reportJsonObject.getString("reason_desc"));
                        report.setTotalPrice(reportJsonObject.getInt("reason_type"));
                        report.setScore(reportJsonObject.getInt("report_qty"));

                        reports.add(report);
                    }
                }
            }
            return resultCode;
        } catch (JSONException e) {
            return 2002;
        }
    }


    public int fetchTribeReports(int tribeId, int skipSize, int size) {
        Map params = new HashMap();
        params.put("tribe_id", tribeId);
        params.put("skip_size", skipSize);
        params.put("size", size);
        return request("get_tribe_user_report", params, true);
    }


    public int getTotalResult() {
        return totalResult;
    }


    public List getReports() {
        return reports;
    }


}
