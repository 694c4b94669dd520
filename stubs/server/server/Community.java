/*
 * Fills the shared ACTIONS map with handlers for posts (rt rows), comments and replies, likes,
 * collections, news and other content lists, surveys and a feed, so register() has to run before
 * any of these actions can be dispatched. Each handler reads its request through Req, reads and
 * changes the in-memory tables through where, one, add and all, and answers with a JSONObject
 * built from ok() or err(). Deleting a post or comment only sets its deleted flag, and the list
 * filters skip such rows. Groups reuses rtPage for tribe posts and notify for mentions, and notify
 * writes the user_message rows that replies and mentions produce.
 */
package server;

import static server.StubServer.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Posts and replies, comments, attitudes and collections, news, knowledge lists, events and surveys. */
final class Community {

    private static final String RT = "rt_type 0 topic_id 0 parent_id 0 group_id 0 activity_id 0 tribe_id 0"
            + " replay_num 0 attitude_num 0 rt_photo_num 0 top_flg 0 essence_flg 0 private_flg 0 deleted 0";

    /** Content type (comments send 0-6, attitudes 30-50 and 10-21) to table, id key and counter. */
    private static final String[][] TYPES = {{"0", "news", "news_id", "hot_num"}, {"1", "wsr", "wsr_id", "useful_num"},
            {"2", "symptom", "symptom_id", "attitude_qty"}, {"3", "method", "method_id", "total_rt_grade"},
            {"4", "change", "change_id", "attitude_qty"}, {"5", "product", "product_id", "attitude_qty"},
            {"6", "cyvedex", "cyvedex_id", "attitude_qty"},
            {"30", "method", "method_id", "total_rt_grade"}, {"31", "symptom", "symptom_id", "attitude_qty"},
            {"32", "change", "change_id", "attitude_qty"}, {"33", "product", "product_id", "attitude_qty"},
            {"34", "cyvedex", "cyvedex_id", "attitude_qty"}, {"40", "wsr", "wsr_id", "useful_num"},
            {"50", "news", "news_id", "hot_num"},
            {"10", "rt", "rt_id", "attitude_num"}, {"11", "rt", "rt_id", "attitude_num"},
            {"20", "comment", "comment_id", "attitude_num"}, {"21", "comment_reply", "reply_id", "attitude_num"}};

    private Community() {
    }

    static String[] type(int t) {
        for (String[] x : TYPES) {
            if (x[0].equals(String.valueOf(t))) return x;
        }
        throw new Fail(3, "内容不存在");
    }

    /** An rt as the list calls return it: author, parent and counts. */
    static JSONObject rtOut(JSONObject rt) throws JSONException {
        JSONObject o = who(copy(rt), "user_", "", rt.optInt("user_id"));
        o.put("top_id", rt.optInt("top_flg"));
        JSONObject parent = one("rt", "rt_id", rt.optInt("parent_id"));
        JSONObject p = parent == null ? obj("rt_time \"\" rt_content \"\" rt_photo_num 0 user_id 0") : parent;
        who(o, "parent_user_", "parent_", p.optInt("user_id"));
        return o.put("parent_rt_time", p.optString("rt_time")).put("parent_rt_content", p.optString("rt_content"))
                .put("parent_rt_photo_num", p.optInt("rt_photo_num"))
                .put("parent_rt_flg", parent != null && parent.optInt("deleted") == 1 ? 1 : 0);
    }

    /** ok() with a page of rts, their photos in one flat list, and the count of all rts. */
    static JSONObject rtPage(Req r, List<JSONObject> rts) throws JSONException {
        List<JSONObject> shown = slice(r, rts);
        List<JSONObject> out = new ArrayList<>();
        List<JSONObject> photos = new ArrayList<>();
        for (JSONObject rt : shown) {
            out.add(rtOut(rt));
            photos.addAll(where("rt_photo", x -> x.optInt("rt_id") == rt.optInt("rt_id")));
        }
        return rows(ok().put("total_result", rts.size()).put("rts", new JSONArray(out)), "rt_photos", "rt_photo_total",
                photos);
    }

    /** The filters the rt list calls share; -1 or 0 leaves one out (group 0 is a group, -1 all). */
    static Predicate<JSONObject> rtFilter(Req r) {
        return x -> x.optInt("deleted") == 0
                && (r.i("start_rt_id") <= 0 || x.optInt("rt_id") > r.i("start_rt_id"))
                && (r.i("end_rt_id") <= 0 || x.optInt("rt_id") < r.i("end_rt_id"))
                && (r.i("group_id") < 0 || x.optInt("group_id") == r.i("group_id"))
                && (r.i("hot_flg") != 1 || x.optInt("attitude_num") + x.optInt("replay_num") >= 3)
                && (r.i("essence_flg") != 1 || x.optInt("essence_flg") == 1)
                && (r.s("start_replay_time").isEmpty()
                || x.optString("replay_time").compareTo(r.s("start_replay_time")) > 0)
                && (r.s("end_replay_time").isEmpty()
                || x.optString("replay_time").compareTo(r.s("end_replay_time")) < 0);
    }

    static List<JSONObject> rtSort(Req r, List<JSONObject> rts) {
        // top_flg 1 (a first page) puts the pinned rts first, the rest follow
        sorted(rts, r.i("sort") == 1 ? "replay_seq" : "rt_id", true);
        return r.i("top_flg") == 1 ? sorted(rts, "top_flg", true) : rts;
    }

    /** Sends a user message (the message centre's rows) to userId about an event by from. */
    static void notify(int userId, int from, int type, int contentType, long contentId, String content,
                       int reserveInt, String reserveText, int replyType, long replyId, String replyContent)
            throws JSONException {
        if (userId <= 0 || userId == from || user(userId) == null) return;
        JSONObject m = obj("message_type " + type + " message_content_type " + contentType
                + " message_content_id " + contentId
                + " reply_content_type " + replyType + " reply_content_id " + replyId
                + " message_reserve_int " + reserveInt
                + " message_photo_width 0 message_photo_height 0 reply_photo_width 0 reply_photo_height 0 to_id " + userId)
                .put("message_content", content).put("message_reserve_text", reserveText).put("reply_content",
                replyContent)
                .put("message_photo_url", "").put("message_meme_key", "").put("reply_photo_url", "")
                .put("message_date", now());
        add("user_message", "id", who(m, "message_user_", "message_", from));
    }

    static void register() {
        Map<String, Handler> a = ACTIONS;
        a.put("add_rt", r -> {
            JSONObject me = r.me();
            if (me.optInt("forbid_flg") == 1) return err(2, "你已被禁言");
            if (r.s("rt_content").length() > 300) return err(10, "内容超过300字");
            JSONObject rt = take(obj(RT), r, "rt_type topic_id parent_id group_id activity_id tribe_id rt_content");
            rt.put("user_id", r.uid()).put("rt_time", now()).put("replay_time", now()).put("replay_seq", next("seq"));
            add("rt", "rt_id", rt);
            JSONObject parent = one("rt", "rt_id", rt.optInt("parent_id"));
            if (rt.optInt("topic_id") <= 0 || parent == null
                    && rt.optInt("parent_id") > 0) rt.put("topic_id", rt.optInt("rt_id")).put("parent_id", 0);
            int n = 0;
            for (int k = 1; k <= 9; k++) {
                if (r.s("photo" + k + "_base64").isEmpty()) continue;
                add("rt_photo", "id", photo(obj("rt_id " + rt.optInt("rt_id") + " row_no " + ++n), "", r.s("photo" + k
                        + "_base64")));
            }
            rt.put("rt_photo_num", n);
            JSONObject topic = one("rt", "rt_id", rt.optInt("topic_id"));
            if (topic != rt && topic != null) {
                topic.put("replay_num", topic.optInt("replay_num") + 1).put("replay_time", now()).put("replay_seq",
                        next("seq"));
                JSONObject to = parent != null ? parent : topic;
                notify(to.optInt("user_id"), r.uid(), 1, 0, rt.optInt("rt_id"), r.s("rt_content"), 0, "",
                        to == topic ? 10 : 11, to.optInt("rt_id"), to.optString("rt_content"));
            }
            for (String id : r.s("at_users").split(",")) {
                if (id.trim().matches("\\d+")) {
                    notify(Integer.parseInt(id.trim()), r.uid(), 0, topic == rt ? 10 : 11, rt.optInt("rt_id"),
                            r.s("rt_content"), 0, "", 0, 0, "");
                }
            }
            JSONObject o = rtOut(rt);
            return rows(err(0, "发布成功").put("new_rt", o), "rt_photos", "rt_photo_total",
                    where("rt_photo", x -> x.optInt("rt_id") == rt.optInt("rt_id")));
        });
        a.put("delete_user_rt", r -> {
            JSONObject rt = must("rt", "rt_id", r.i("rt_id"), 3);
            if (rt.optInt("user_id") != r.uid()) return err(5, "只能删除自己的内容");
            rt.put("deleted", 1);
            return ok();
        });
        a.put("update_user_rt_top", r -> {
            JSONObject rt = must("rt", "rt_id", r.i("rt_id"), 3);
            if (rt.optInt("user_id") != r.uid()) return err(5, "只能置顶自己的内容");
            rt.put("top_flg", r.i("top_flg"));
            return ok();
        });
        a.put("get_rt", r -> rtPage(r, rtSort(r, where("rt", rtFilter(r).and(x ->
                (r.i("user_id") <= 0 || x.optInt("user_id") == r.i("user_id"))
                && (r.i("rt_type") < 0 || x.optInt("rt_type") == r.i("rt_type"))
                && (r.i("topic_rt_id") <= 0 || x.optInt("topic_id") == r.i("topic_rt_id"))
                && (r.i("parent_rt_id") <= 0 || x.optInt("parent_id") == r.i("parent_rt_id"))
                && (r.i("parent_user_id") <= 0 || parentUser(x) == r.i("parent_user_id")))))));
        a.put("get_rt_count", r -> ok().put("count", where("rt", x -> x.optInt("deleted") == 0
                && (r.i("user_id") <= 0 || x.optInt("user_id") == r.i("user_id"))
                && (r.i("rt_type") < 0 || x.optInt("rt_type") == r.i("rt_type"))
                && (r.i("parent_user_id") <= 0 || parentUser(x) == r.i("parent_user_id"))
                && (r.i("hot_flg") != 1 || x.optInt("attitude_num") + x.optInt("replay_num") >= 3)).size()));
        a.put("get_topic_rt", r -> rtPage(r, rtSort(r, where("rt",
                rtFilter(r).and(x -> x.optInt("topic_id") == x.optInt("rt_id")
                && x.optInt("tribe_id") == 0 && (r.i("user_id") <= 0 || x.optInt("user_id") == r.i("user_id")))))));
        a.put("get_topic_rt_byid", r -> {
            JSONObject rt = one("rt", "rt_id", r.i("topic_id") > 0 ? r.i("topic_id") : r.i("rt_id"));
            if (rt != null) rt = one("rt", "rt_id", rt.optInt("topic_id"));
            List<JSONObject> list = new ArrayList<>();
            if (rt != null && rt.optInt("deleted") == 0) list.add(rt);
            return rtPage(r, list);
        });
        a.put("get_reply_rt", r -> rtPage(r, sorted(where("rt", x -> x.optInt("deleted") == 0
                && x.optInt("topic_id") == r.i("topic_id")
                && x.optInt("rt_id") != r.i("topic_id")), "rt_id", r.i("sort") != 1)));
        a.put("get_activity_rt", r -> rtPage(r, rtSort(r, where("rt",
                rtFilter(r).and(x -> x.optInt("activity_id") == r.i("activity_id")
                && x.optInt("topic_id") == x.optInt("rt_id"))))));
        a.put("update_user_rt_collect", r -> {
            List<Integer> ids = new ArrayList<>();
            if (r.i("rt_id") > 0) ids.add(r.i("rt_id"));
            for (String id : r.s("rt_id_s").split(",")) {
                if (id.trim().matches("\\d+")) ids.add(Integer.parseInt(id.trim()));
            }
            for (int id : ids) {
                all("collect").removeIf(x -> x.optInt("user_id") == r.uid() && x.optInt("rt_id") == id);
                if (r.i("act_type") == 0) add("collect", "id", obj("user_id " + r.uid() + " rt_id " + id));
            }
            return ok();
        });
        a.put("get_user_collect_rtid", r -> {
            JSONArray ids = new JSONArray();
            for (JSONObject x : sorted(where("collect", x -> x.optInt("user_id") == r.uid()), "id", true)) ids
                    .put(x.optInt("rt_id"));
            return ok().put("res_count", ids.length()).put("res", ids);
        });
        a.put("get_user_collect_rt", r -> {
            List<JSONObject> rts = new ArrayList<>();
            for (JSONObject x : sorted(where("collect", x -> x.optInt("user_id") == r.uid()), "id", true)) {
                JSONObject rt = one("rt", "rt_id", x.optInt("rt_id"));
                if (rt != null && rt.optInt("deleted") == 0) rts.add(rt);
            }
            return rtPage(r, rts);
        });
        a.put("update_attitude", r -> {
            String[] t = type(r.i("content_type"));
            JSONObject target = must(t[1], t[2], r.i("content_id"), 3);
            String key = r.uid() + "/" + t[1] + "/" + r.i("content_id");
            all("attitude").removeIf(x -> x.optString("key").equals(key));
            if (r.i("attitude_like") == 1) add("attitude", "id", obj("key " + key));
            int n = where("attitude", x -> x.optString("key").endsWith("/" + t[1] + "/" + r.i("content_id"))).size();
            target.put(t[3], n);
            if (t[3].equals("attitude_qty")) target.put("hot_qty", n + target.optInt("comment_qty"));
            return ok();
        });
        registerComments(a);
        registerContent(a);
    }

    static int parentUser(JSONObject rt) {
        JSONObject p = one("rt", "rt_id", rt.optInt("parent_id"));
        return p == null ? 0 : p.optInt("user_id");
    }

    private static JSONObject commentOut(JSONObject c) throws JSONException {
        JSONObject o = who(copy(c), "user_", "", c.optInt("user_id"));
        JSONObject last = null;
        for (JSONObject x : where("comment_reply", x -> x.optInt("comment_id") == c.optInt("comment_id")
                && x.optInt("deleted") == 0)) last = x;
        return o.put("reply_time", last == null ? "" : last.optString("reply_time"));
    }

    private static void registerComments(Map<String, Handler> a) {
        a.put("add_comment", r -> {
            if (r.me().optInt("forbid_flg") == 1) return err(2, "你已被禁言");
            String[] t = type(r.i("head_type"));
            JSONObject head = must(t[1], t[2], r.i("head_id"), 3);
            JSONObject c = take(obj("hot_flg 0 attitude_num 0 reply_num 0 deleted 0"), r,
                    "head_type head_id comment_content score");
            add("comment", "comment_id", c.put("user_id", r.uid()).put("comment_time", now()));
            head.put("comment_qty", head.optInt("comment_qty") + 1).put("reply_num", head.optInt("reply_num") + 1)
                    .put("rt_qty", head.optInt("rt_qty") + 1).put("hot_qty", head.optInt("hot_qty") + 1);
            if (t[1].equals("method")) head.put("total_rt_grade", head.optInt("total_rt_grade") + (int) r.d("score"));
            return err(0, "评论成功").put("new_id", c.optInt("comment_id"));
        });
        a.put("add_comment_reply", r -> {
            if (r.me().optInt("forbid_flg") == 1) return err(2, "你已被禁言");
            JSONObject c = must("comment", "comment_id", r.i("comment_id"), 3);
            JSONObject x = take(obj("attitude_num 0 deleted 0 parent_reply_id 0"), r,
                    "comment_id parent_reply_id reply_content");
            add("comment_reply", "reply_id", x.put("user_id", r.uid()).put("reply_time", now()));
            c.put("reply_num", c.optInt("reply_num") + 1);
            JSONObject parent = one("comment_reply", "reply_id", x.optInt("parent_reply_id"));
            JSONObject to = parent != null ? parent : c;
            notify(to.optInt("user_id"), r.uid(), 1, 0, x.optInt("reply_id"), r.s("reply_content"), 0, "",
                    parent != null ? 21 : 20, parent != null ? parent.optInt("reply_id") : c.optInt("comment_id"),
                    to.optString(parent != null ? "reply_content" : "comment_content"));
            return err(0, "回复成功").put("new_id", x.optInt("reply_id"));
        });
        a.put("delete_comment", r -> {
            boolean reply = r.i("comment_type") == 1;
            JSONObject c = must(reply ? "comment_reply" : "comment", reply ? "reply_id" : "comment_id",
                    r.i("comment_id"), 3);
            if (c.optInt("user_id") != r.uid()) return err(5, "只能删除自己的评论");
            c.put("deleted", 1);
            return ok();
        });
        a.put("get_comment", r -> {
            List<JSONObject> out = new ArrayList<>();
            List<JSONObject> list = sorted(where("comment", x -> x.optInt("deleted") == 0
                    && x.optInt("head_type") == r.i("head_type")
                    && x.optInt("head_id") == r.i("head_id")), r.i("hot_flg") == 1 ? "reply_num" : "comment_id", true);
            for (JSONObject c : list) out.add(commentOut(c));
            return page(r, "comments", out);
        });
        a.put("get_comment_byid", r -> {
            int id = r.i("comment_id");
            JSONObject reply = one("comment_reply", "reply_id", r.i("comment_reply_id"));
            if (id <= 0 && reply != null) id = reply.optInt("comment_id");
            List<JSONObject> out = new ArrayList<>();
            JSONObject c = one("comment", "comment_id", id);
            if (c != null && c.optInt("deleted") == 0) out.add(commentOut(c));
            return page(r, "comments", out);
        });
        a.put("get_comment_reply", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject x : sorted(where("comment_reply", x -> x.optInt("deleted") == 0
                    && x.optInt("comment_id") == r.i("comment_id")), "reply_id", false)) {
                JSONObject p = one("comment_reply", "reply_id", x.optInt("parent_reply_id"));
                JSONObject o = who(who(copy(x), "user_", "", x.optInt("user_id")), "parent_user_", "parent_",
                        p == null ? 0 : p.optInt("user_id"));
                out.add(o.put("parent_reply_time", p == null ? "" : p.optString("reply_time"))
                        .put("parent_reply_content", p == null ? "" : p.optString("reply_content")));
            }
            return page(r, "res", out);
        });
    }

    private static List<JSONObject> byId(String table, String key, int id, String sortKey) {
        return sorted(where(table, x -> id <= 0 || x.optInt(key) == id), sortKey, true);
    }

    private static void registerContent(Map<String, Handler> a) {
        a.put("get_news", r -> page(r, "news", sorted(all("news"), r.i("sort_type") == 1 ? "hot_num" : "news_id",
                true)));
        a.put("get_news_rttop", r -> page(r, "news", sorted(where("news",
                x -> x.optInt("rt_group_id") == r.i("rt_group_id")), "hot_num", true)));
        a.put("get_news_detail", r -> {
            JSONObject n = must("news", "news_id", r.i("news_id"), 3);
            n.put("read_num", n.optInt("read_num") + 1);
            JSONArray details = n.optJSONArray("details");
            return ok().put("news", n).put("total_result", details == null ? 0 : details.length())
                    .put("details", details == null ? new JSONArray() : details);
        });
        a.put("update_news_share", r -> {
            JSONObject n = must("news", "news_id", r.i("news_id"), 3);
            n.put("hot_num", n.optInt("hot_num") + Math.max(1, r.i("plus_num")));
            return ok();
        });
        a.put("get_method", r -> page(r, "methods", sorted(where("method", x -> (r.i("method_id") <= 0
                || x.optInt("method_id") == r.i("method_id"))
                && (r.i("max_sort_key") < 0 || x.optInt("sort_key") < r.i("max_sort_key"))), "sort_key", true)));
        a.put("get_symptom", r -> page(r, "symptoms", sorted(where("symptom", x ->
                (r.i("start_id") < 0 || x.optInt("symptom_id") > r.i("start_id"))
                        && (r.i("end_id") < 0 || x.optInt("symptom_id") < r.i("end_id"))
                && (r.i("start_attitude_qty") < 0 || x.optInt("attitude_qty") > r.i("start_attitude_qty"))
                && (r.i("end_attitude_qty") < 0 || x.optInt("attitude_qty") < r.i("end_attitude_qty"))),
                r.i("sort") == 1 ? "attitude_qty" : "symptom_id", r.i("sort") == 1)));
        a.put("get_change", r -> page(r, "changes", byId("change", "change_id", r.i("change_id"), "change_id")));
        a.put("get_cyvedex", r -> rows(ok(), "res", "res_count", slice(r, byId("cyvedex", "cyvedex_id", 0,
                "hot_qty"))));
        a.put("get_cyvedex_detail", r -> {
            JSONArray blocks = must("cyvedex", "cyvedex_id", r.i("cyvedex_id"), 3).optJSONArray("details");
            return ok().put("res_count", blocks.length()).put("res", blocks);
        });
        a.put("get_wsr", r -> {
            JSONObject w = one("wsr", "wsr_id", r.i("wsr_id"));
            if (w == null) w = one("wsr", "wsr_type", r.i("wsr_type"));
            if (w == null) return err(3, "内容不存在");
            w.put("read_num", w.optInt("read_num") + 1);
            JSONArray c = w.optJSONArray("contents");
            return fill(ok(), w).put("content_num", c == null ? 0 : c.length()).put("contents",
                    c == null ? new JSONArray() : c);
        });
        a.put("get_activity", r -> page(r, "res", sorted(where("activity", x -> (r.i("activity_id") <= 0
                || x.optInt("activity_id") == r.i("activity_id"))
                && (r.i("start_sort_key") < 0 || x.optInt("sort_key") > r.i("start_sort_key"))
                && (r.i("end_sort_key") < 0 || x.optInt("sort_key") < r.i("end_sort_key"))), "sort_key", true)));
        a.put("add_ad_action", r -> {
            add("ad_action", "id", take(obj("user_id " + (r.me == null ? 0 : r.uid())), r, "ad_id act_type"));
            return ok();
        });
        a.put("add_activity_action", r -> {
            add("activity_action", "id", take(obj("user_id " + r.uid()), r, "activity_id act_type"));
            return ok();
        });
        a.put("get_survey_question", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject q : sorted(where("survey_question", x -> (r.i("question_id") <= 0
                    || x.optInt("question_id") == r.i("question_id"))
                    && (r.i("survey_id") <= 0 || x.optInt("survey_id") == r.i("survey_id"))), "sort_key", false)) {
                out.add(copy(q).put("answers", new JSONArray(answers(q.optInt("question_id")))));
            }
            return page(r, "res", out);
        });
        a.put("get_survey_question_answer", r -> page(r, "res", answers(r.i("question_id"))));
        a.put("add_survey_question_result", r -> {
            JSONObject q = must("survey_question", "question_id", r.i("question_id"), 3);
            JSONObject ans = must("survey_answer", "answer_id", r.i("answer_id"), 3);
            if (one("survey_result", "key", r.uid() + "/" + r.i("question_id")) != null) return err(4, "已经回答过了");
            add("survey_result", "id", take(obj("key " + r.uid() + "/" + r.i("question_id")), r,
                    "answer_id answer_content"));
            ans.put("selected_qty", ans.optInt("selected_qty") + 1);
            q.put("result_qty", q.optInt("result_qty") + 1);
            return ok();
        });
        a.put("get_user_content", r -> {
            // posts of other users the caller has not been shown yet, newest first
            List<JSONObject> items = new ArrayList<>();
            List<JSONObject> photos = new ArrayList<>();
            for (JSONObject rt : sorted(where("rt", x -> x.optInt("deleted") == 0 && x.optInt("user_id") != r.uid()
                    && x.optInt("topic_id") == x.optInt("rt_id")
                    && one("shown", "key", r.uid() + "/" + x.optInt("rt_id")) == null), "rt_id", true)) {
                if (items.size() == 25) break;
                add("shown", "id", obj("key " + r.uid() + "/" + rt.optInt("rt_id")));
                int uc = next("uc");
                JSONObject u = user(rt.optInt("user_id"));
                items.add(obj("uc_id " + uc
                        + " content_type 10 reserve_int 0 parent_content_type 0 parent_content_id 0")
                        .put("content_id", rt.optInt("rt_id")).put("user_id", rt.optInt("user_id"))
                        .put("user_name", u.optString("user_name")).put("user_sex", u.optInt("user_sex"))
                        .put("user_type", u.optInt("user_type"))
                        .put("head_photo_url", u.optString("head_thumbnail_photo_url")).put("user_training_level",
                        u.optInt("training_level"))
                        .put("user_training_data", u.optLong("training_data")).put("content_cre_date",
                        rt.optString("rt_time"))
                        .put("content_brif", rt.optString("rt_content")).put("photo_num", rt.optInt("rt_photo_num"))
                        .put("attitude_qty", rt.optInt("attitude_num")).put("comment_qty", rt.optInt("replay_num"))
                        .put("reserve_text", "").put("parent_content_brif", ""));
                for (JSONObject p : where("rt_photo", x -> x.optInt("rt_id") == rt.optInt("rt_id"))) photos.add(copy(p,
                        "uc_id", uc));
            }
            return rows(rows(ok(), "res", null, items), "photos", null, photos);
        });
        a.put("update_user_content_stat", r -> {
            for (String kind : new String[] {"show", "click"}) {
                for (String id : r.s(kind + "_uc_ids").split(",")) {
                    if (id.trim().matches("\\d+")) add("uc_stat", "id", obj("uc_id " + id.trim()
                            + " user_id " + r.uid()).put("kind", kind));
                }
            }
            return ok();
        });
        a.put("get_jieyan_product", r -> rows(ok(), "res", "res_count", slice(r, byId("product", "product_id", 0,
                "hot_qty"))));
        a.put("get_jieyan_product_detail", r -> {
            JSONArray blocks = must("product", "product_id", r.i("product_id"), 3).optJSONArray("details");
            return ok().put("res_count", blocks.length()).put("res", blocks);
        });
    }

    private static List<JSONObject> answers(int questionId) {
        return sorted(where("survey_answer", x -> x.optInt("question_id") == questionId), "answer_id", false);
    }
}
