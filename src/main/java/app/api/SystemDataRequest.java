/*
 * Fetches five sets of system data in one call to get_all_new_system_data: ads, activities, survey
 * questions, forbidden keys and group statuses. requestAllNewSystemData sends the user's profile
 * numbers plus the last forbidden-key update time. parseResponse reads the sets in that fixed
 * order, and each set has a total getter and a list getter. A list is created only when its total
 * is above zero, so its getter returns null otherwise. A missing key in one set stops parsing
 * there: the sets read before it stay filled and the method returns 2002.
 */
package app.api;

import com.sollelia.model.Alert;
import com.sollelia.model.CatalogEntry;
import com.sollelia.model.IntRange;
import com.sollelia.model.PagedResult;
import com.sollelia.model.UploadConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class SystemDataRequest extends ApiRequest {

  int  adTotal;
  List ads;
  int  activityTotal;
  List activities;
  int  surveyQuestionTotal;
  List surveyQuestions;
  int  forbidKeyTotal;
  List forbidKeys;
  int  rtGroupStatusTotal;
  List rtGroupStatuses;

  @Override
  protected int parseResponse(JSONObject result) {
    try {
      int resultCode = result.getInt("result_code");
      // Nothing is parsed unless result_code is 0; other codes are returned unchanged.
      if (resultCode == 0) {

        adTotal = result.getInt("ad_total");
        // Here and in each section below, the total only gates reading the array. The number of
        // items follows the array's length.
        if (adTotal > 0) {
          JSONArray resultArray = result.getJSONArray("ads");

          ads = new ArrayList();
          for (int i = 0; i < resultArray.length(); ++i) {
            JSONObject json = resultArray.getJSONObject(i);

            UploadConfig item = new UploadConfig();
            item.setPriority(json.getInt("ad_id"));
            item.setRetries(json.getInt("ad_type"));
            // Both dates are trimmed of surrounding whitespace before they are stored.
            item.setOwner(json.getString("begin_date").trim());
            item.setUrl(json.getString("end_date").trim());
            item.setTag(json.getString("ad_content"));
            item.setToken(json.getString("image_url"));
            item.setTimeout(json.getInt("image_width"));
            item.setBatchSize(json.getInt("image_height"));
            item.setMimeType(json.getString("click_url"));
            item.setQuality(json.getInt("browser_type"));
            item.setDelay(json.getInt("stop_msec"));
            item.setRegion(json.getString("update_time"));
            item.setMaxSize(json.getInt("proportion"));
            item.setIndex(json.getInt("interval_sec"));
            item.setFlags(json.getInt("hide_type"));

            ads.add(item);
          }
        }

        activityTotal = result.getInt("activity_total");
        if (activityTotal > 0) {
          JSONArray resultArray = result.getJSONArray("activities");

          activities = new ArrayList();
          for (int i = 0; i < resultArray.length(); ++i) {
            JSONObject json = resultArray.getJSONObject(i);

            PagedResult item = new PagedResult();
            item.setId(json.getInt("activity_id"));
            item.setTitle(json.getString("activity_name"));
            item.setSubtitle(json.getString("poster_url"));
            item.setPage(json.getInt("poster_width"));
            item.setPageSize(json.getInt("poster_height"));
            item.setLimit(json.getInt("group_id"));
            item.setSortOrder(json.getInt("click_type"));
            item.setQuery(json.getString("click_code"));
            item.setFilter(json.getString("mobile_url"));
            // hasMore is set to true only when write_flg is 1. For any other value the setter is
            // not called, and whatever PagedResult holds by default stays.
            if (json.getInt("write_flg") == 1)
              item.setHasMore(true);
            // Every activity gets a total of 1, whatever the reply holds.
            item.setTotal(1);

            activities.add(item);
          }
        }

        surveyQuestionTotal = result.getInt("survey_question_total");
        if (surveyQuestionTotal > 0) {
          JSONArray resultArray = result.getJSONArray("survey_questions");

          surveyQuestions = new ArrayList();
          for (int i = 0; i < resultArray.length(); ++i) {
            JSONObject json = resultArray.getJSONObject(i);

            CatalogEntry item = new CatalogEntry();
            item.setOrdinal(json.getInt("survey_id"));
            item.setIdentifier(json.getString("survey_name"));
            item.setYear(json.getInt("question_id"));
            item.setVolume(json.getInt("question_type"));
            item.setPublisher(json.getString("question_desc"));
            item.setEdition(json.getString("question_photo_url"));
            item.setPages(json.getInt("question_photo_width"));
            item.setCopies(json.getInt("question_photo_height"));
            item.setIndex(json.getInt("sort_key"));
            item.setRevision(json.getInt("result_qty"));
            item.setIsbn(json.getString("rt_group"));

            surveyQuestions.add(item);
          }
        }

        forbidKeyTotal = result.getInt("forbidkey_total");
        if (forbidKeyTotal > 0) {
          JSONArray resultArray = result.getJSONArray("forbidkeys");

          forbidKeys = new ArrayList();
          for (int i = 0; i < resultArray.length(); ++i) {
            JSONObject json = resultArray.getJSONObject(i);

            Alert item = new Alert();
            item.setPriority(json.getInt("id"));
            item.setText(json.getString("forbid_key"));
            item.setRepeatCount(json.getInt("process_type"));
            // dismissed is true when invalid_flg is 0, so a reply value of 1 gives false.
            item.setDismissed(json.getInt("invalid_flg") == 0);
            item.setExpiresAt(json.getLong("update_timems"));

            forbidKeys.add(item);
          }
        }

        rtGroupStatusTotal = result.getInt("rt_group_status_total");
        if (rtGroupStatusTotal > 0) {
          JSONArray resultArray = result.getJSONArray("rt_group_statuses");

          rtGroupStatuses = new ArrayList();
          for (int i = 0; i < resultArray.length(); ++i) {
            JSONObject json = resultArray.getJSONObject(i);

            IntRange item = new IntRange();
            // Each group status entry is stored with group_id as min and group_status as max.
            item.setMin(json.getInt("group_id"));
            item.setMax(json.getInt("group_status"));

            rtGroupStatuses.add(item);
          }
        }

      }

      return resultCode;
    } catch (JSONException jsonError) {
    }
    return 2002;
  }

  public int requestAllNewSystemData(int sex,
      int age,
      int skYear,
      int skQty,
      float skPrice,
      float skTarContent,
      int trainingLevel,
      long smokingData,
      long keyUpdateTimems) {
    Map parameters = new HashMap();
    // os_type is fixed at 0, and the two float fields go out as strings, e.g. 20.0f as "20.0".
    // These profile parameters match the ones NewMessageRequest.requestAllNewMessage sends.
    parameters.put("os_type", 0);
    parameters.put("sex", sex);
    parameters.put("age", age);
    parameters.put("sk_year", skYear);
    parameters.put("sk_qty", skQty);
    parameters.put("sk_price", String.valueOf(skPrice));
    parameters.put("sk_tarcontent", String.valueOf(skTarContent));
    parameters.put("training_level", trainingLevel);
    parameters.put("smoking_data", smokingData);
    // Each parsed forbidden key carries its own update_timems in its expiry field.
    parameters.put("forbid_key_update_timems", keyUpdateTimems);
    return request("get_all_new_system_data", parameters, true);
  }

  public int getActivityTotal() {
    return activityTotal;
  }

  /**
   * Null until a reply with activity_total above zero has been parsed.
   */
  public List getActivities() {
    return activities;
  }

  public int getAdTotal() {
    return adTotal;
  }

  public List getAds() {
    return ads;
  }

  public int getForbidKeyTotal() {
    return forbidKeyTotal;
  }

  /**
   * Null until a reply with forbidkey_total above zero has been parsed.
   */
  public List getForbidKeys() {
    return forbidKeys;
  }

  public int getSurveyQuestionTotal() {
    return surveyQuestionTotal;
  }

  public List getSurveyQuestions() {
    return surveyQuestions;
  }

  public int getRtGroupStatusTotal() {
    return rtGroupStatusTotal;
  }

  public List getRtGroupStatuses() {
    return rtGroupStatuses;
  }
}
