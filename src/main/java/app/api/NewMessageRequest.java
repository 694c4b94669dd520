/*
 * Fetches three kinds of pending items in one server call and turns each JSON array into model
 * objects. requestAllNewMessage sends the user's profile numbers and a notice id to
 * get_all_new_message. parseResponse then fills the message, friend message and notice lists, and
 * the getters return them afterwards. Each list is created only when its total in the reply is
 * above zero, so a getter returns null while nothing of that kind has been parsed.
 */
package app.api;

import android.content.Context;

import com.sollelia.model.AuthToken;
import com.sollelia.model.Message2;
import com.sollelia.model.NoteEntry;
import com.sollelia.model.TrainingLog;

import util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiRequest;

public class NewMessageRequest extends ApiRequest {

  int  messageCount;
  List messages;
  int  friendMessageTotal;
  List friendMessages;
  int  noticeTotal;
  int  serverMaxNoticeId;
  List notices;
  Context context;

  public NewMessageRequest(Context context) {
    this.context = context;
  }
  
  @Override
  protected int parseResponse(JSONObject result) {
    try {
      int resultCode = result.getInt("result_code");
      // Lists are parsed only for result_code 0. Any other code is returned with every field left
      // as it was.
      if (resultCode == 0) {

        messageCount = result.getInt("message_count");
        // The count only decides whether the array is read. The loop runs over the array's own
        // length, so a count of 3 with 5 array entries still yields 5 items.
        if (messageCount > 0) {
          JSONArray resultArray = result.getJSONArray("messages");

          messages = new ArrayList();
          for (int i = 0; i < resultArray.length(); ++i) {
            JSONObject json = resultArray.getJSONObject(i);

            Message2 item = new Message2();
            item.setTypeCode(json.getInt("message_type"));
            // The date string goes through AppUtils.normalizeDate before it is stored.
            item.setBody(AppUtils.normalizeDate(json.getString("message_date")));
            item.setSequenceNo(json.getInt("message_user_id"));
            item.setSenderName(json.getString("message_user_name"));
            item.setViewCount(json.getInt("message_user_sex"));
            item.setAvatarUrl(json.getString("message_head_photo_url"));
            item.setLikeCount(json.getInt("message_content_type"));
            item.setCreatedAt(json.getLong("message_content_id"));
            item.setTitle(json.getString("message_content"));
            item.setAuthor(json.getString("message_photo_url"));
            item.setSortWeight(json.getInt("message_photo_width"));
            item.setStatus(json.getInt("message_photo_height"));
            item.setSummary(json.getString("message_meme_key"));
            item.setCommentCount(json.getInt("message_reserve_int"));
            item.setLink(json.getString("message_reserve_text"));
            item.setFlags(json.getInt("reply_content_type"));
            item.setUpdatedAt(json.getLong("reply_content_id"));
            item.setCategory(json.getString("reply_content"));
            item.setExtra(json.getString("reply_photo_url"));
            item.setLevel(json.getInt("reply_photo_width"));
            item.setRank(json.getInt("reply_photo_height"));

            messages.add(item);
          }
        }

        friendMessageTotal = result.getInt("friend_message_total");
        if (friendMessageTotal > 0) {
          JSONArray resultArray = result.getJSONArray("friend_messages");

          friendMessages = new ArrayList();
          for (int i = 0; i < resultArray.length(); ++i) {
            JSONObject json = resultArray.getJSONObject(i);

            TrainingLog item = new TrainingLog();
            // Sets is fixed at 0 for every friend message; each other field is copied straight
            // from the reply.
            item.setSets(0);
            item.setReps(json.getInt("user_id"));
            item.setExerciseName(json.getString("user_name"));
            item.setWeightKg(json.getInt("user_sex"));
            item.setNotes(json.getString("user_head_photo_url"));
            item.setComment(json.getString("user_head_thumbnail_photo_url"));
            item.setRating(json.getInt("message_id"));
            item.setCategory(json.getString("message_content")); // category is used for content
            item.setLocation(json.getString("photo_url"));
            item.setImageUrl(json.getString("thumbnail_photo_url"));
            item.setHeartRateAvg(json.getInt("photo_width"));
            item.setDurationMinutes(json.getInt("photo_height"));
            item.setSummary(json.getString("meme_key"));

            // cre_time is trimmed and turned by AppUtils.buildDateInfo into an AuthToken. Its
            // token becomes the title and its expiry becomes the start time.
            AuthToken t = AppUtils.buildDateInfo(json.getString("cre_time").trim());
            item.setTitle(t.getToken());
            item.setStartedAt(t.getExpiresAt());

            friendMessages.add(item);
          }
        }

        noticeTotal = result.getInt("notice_total");
        // The server's highest notice id is read even when there are no notices, so the reply must
        // carry it or the whole parse returns 2002.
        serverMaxNoticeId = result.getInt("server_max_notice_id");
        if (noticeTotal > 0) {
          JSONArray resultArray = result.getJSONArray("notices");

          notices = new ArrayList();
          for (int i = 0; i < resultArray.length(); ++i) {
            JSONObject json = resultArray.getJSONObject(i);

            NoteEntry item = new NoteEntry();
            item.setOrdinal(json.getInt("notice_id"));
            item.setAuthor(json.getString("notice_content"));
            item.setText(json.getString("notice_photo_url"));
            item.setPriority(json.getInt("notice_photo_width"));
            item.setLength(json.getInt("notice_photo_height"));

            // cre_date is trimmed before it is normalized.
            item.setHeading(AppUtils.normalizeDate(json.getString("cre_date").trim()));

            notices.add(item);
          }
        }

      }

      return resultCode;
    } catch (JSONException jsonError) {
    }
    // A missing key or wrong type anywhere above ends here with 2002. Counts and lists set before
    // the failure stay set.
    return 2002;
  }

  public int requestAllNewMessage(
      int sex,
      int age,
      int skYear,
      int skQty,
      float skPrice,
      float skTarContent,
      int trainingLevel,
      long smokingData,
      int maxNoticeId) {
    Map parameters = new HashMap();
    // os_type is always sent as 0.
    parameters.put("os_type", 0);
    parameters.put("sex", sex);
    parameters.put("age", age);
    parameters.put("sk_year", skYear);
    parameters.put("sk_qty", skQty);
    // Float values go out as strings, so 7.5f becomes "7.5".
    parameters.put("sk_price", String.valueOf(skPrice));
    parameters.put("sk_tarcontent", String.valueOf(skTarContent));
    parameters.put("training_level", trainingLevel);
    parameters.put("smoking_data", smokingData);
    parameters.put("last_server_max_notice_id", maxNoticeId);
    return request("get_all_new_message", parameters, true);
  }

  public int getFriendMessageTotal() {
    return friendMessageTotal;
  }

  public List getFriendMessages() {
    return friendMessages;
  }

  public int getNoticeTotal() {
    return noticeTotal;
  }

  public List getNotices() {
    return notices;
  }

  public int getServerMaxNoticeId() {
    return serverMaxNoticeId;
  }

  public int getMessageCount() {
    return messageCount;
  }

  public List getMessages() {
    return messages;
  }
}
