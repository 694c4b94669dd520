/*
 * Registers handlers in ACTIONS for tribes (membership, roles, join applications, reports, chat
 * and posts), daily survivor groups, member group chats picked by training level, and one-to-one
 * friend messages. All state lives in the shared tables, and the permission checks go through
 * member, manage and inSurvivor, which throw Fail with code 5 when the caller has no row or too
 * low a rank. chat pages a message table by start_id and end_id, message stores the caller's
 * message, and mentions turns a comma-separated id list into notices through Community.notify.
 * Leaving a group or deleting a message sets an exited or deleted flag instead of dropping the
 * row, while dissolving a tribe sets its status to 3.
 */
package server;

import static server.StubServer.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONException;
import org.json.JSONObject;

/** Tribes, survivor groups, the member group chat and friend messages. */
final class Groups {

    private Groups() {
    }

    /** The caller's membership row in a tribe, or null. */
    static JSONObject member(int tribeId, int userId) {
        for (JSONObject m : all("tribe_user")) {
            if (m.optInt("tribe_id") == tribeId && m.optInt("user_id") == userId && m.optInt("exited") == 0) return m;
        }
        return null;
    }

    static JSONObject tribeOut(JSONObject t, int userId) throws JSONException {
        JSONObject m = member(t.optInt("tribe_id"), userId);
        JSONObject o = who(copy(t), "create_user_", "create_", t.optInt("create_user_id"));
        return o.put("tribe_user_type", m == null ? -1 : m.optInt("tribe_user_type"))
                .put("tribe_user_name", m == null ? "" : m.optString("tribe_user_name"))
                .put("tribe_user_forbid_flg", m == null ? 0 : m.optInt("tribe_forbid_flg"))
                .put("user_qty", where("tribe_user", x -> x.optInt("tribe_id") == t.optInt("tribe_id")
                && x.optInt("exited") == 0).size())
                .put("join_application_qty", where("tribe_application",
                x -> x.optInt("tribe_id") == t.optInt("tribe_id")
                        && x.optInt("application_status") == 0).size())
                .put("user_report_qty", where("tribe_report", x -> x.optInt("tribe_id") == t.optInt("tribe_id")
                && x.optInt("read_flg") == 0).size());
    }

    /** The tribe and the caller's membership, refusing 5 below the given member type. */
    static JSONObject manage(Req r, int minType) {
        JSONObject t = must("tribe", "tribe_id", r.i("tribe_id"), 3);
        JSONObject m = member(t.optInt("tribe_id"), r.uid());
        if (m == null || m.optInt("tribe_user_type") < minType) throw new Fail(5, "没有权限");
        return t;
    }

    static JSONObject join(int tribeId, int userId, int type) throws JSONException {
        JSONObject m = obj("tribe_id " + tribeId + " user_id " + userId + " tribe_user_type " + type
                + " tribe_forbid_flg 0 exited 0");
        return add("tribe_user", "id", m.put("tribe_user_name", user(userId).optString("user_name")));
    }

    /** Messages of a chat after start_id and before end_id (each -1 or 0 for none), newest first. */
    static List<JSONObject> chat(Req r, String table, Predicate<JSONObject> test) {
        long after = r.l("start_id");
        long before = r.l("end_id");
        List<JSONObject> rows = sorted(where(table, test.and(x -> x.optInt("deleted") == 0
                && (after <= 0 || x.optLong("message_id") > after)
                && (before <= 0 || x.optLong("message_id") < before))),
                "message_id", before > 0 || after <= 0);
        int size = r.i("size") > 0 ? r.i("size") : rows.size();
        List<JSONObject> out = new ArrayList<>(rows.subList(0, Math.min(size, rows.size())));
        return sorted(out, "message_id", true);
    }

    /** A chat message from the caller with its text, image and meme. */
    static JSONObject message(Req r, String table, JSONObject row) throws JSONException {
        JSONObject me = r.me();
        if (me.optInt("forbid_flg") == 1) throw new Fail(2, "你已被禁言");
        photo(take(row, r, "message_content meme_key"), "", r.s("photo_base64"));
        row.put("user_id", r.uid()).put("deleted", 0).put("cre_time", now());
        return add(table, "message_id", row);
    }

    static void mentions(String ids, int from, int kind, int target, String name, long messageId, String content)
            throws JSONException {
        for (String id : ids.split(",")) {
            if (id.trim().matches("\\d+")) {
                Community.notify(Integer.parseInt(id.trim()), from, 0, kind, messageId, content, target, name, 0, 0,
                        "");
            }
        }
    }

    static void register() {
        Map<String, Handler> a = ACTIONS;
        registerTribes(a);
        registerSurvivors(a);
        a.put("get_mgroup_message", r -> {
            JSONObject g = mgroup(r);
            List<JSONObject> rows;
            if (r.i("history_flg") == 1) {
                rows = sorted(where("mgroup_message", x -> x.optInt("mgroup_id") == g.optInt("mgroup_id")
                        && x.optInt("deleted") == 0
                        && (r.l("end_id") <= 0 || x.optLong("message_id") < r.l("end_id"))), "message_id", true);
                rows = rows.subList(0, Math.min(rows.size(), Math.max(1, r.i("size"))));
            } else {
                rows = after(g.optInt("mgroup_id"), r.l("start_id"), r.i("size"));
            }
            return mgroupRows(ok().put("mgroup_id", g.optInt("mgroup_id")).put("mgroup_name",
                    g.optString("mgroup_name")), rows);
        });
        a.put("add_mgroup_message", r -> {
            JSONObject g = mgroup(r);
            if (r.me().optInt("member_flg") != 1) return err(5, "会员才能在群里发言");
            JSONObject m = message(r, "mgroup_message", take(obj("mgroup_id " + g.optInt("mgroup_id")), r,
                    "reply_message_id reply_user_id"));
            mentions(r.s("at_user_ids"), r.uid(), 62, g.optInt("mgroup_id"), g.optString("mgroup_name"),
                    m.optLong("message_id"), r.s("message_content"));
            return mgroupRows(err(0, "发送成功"), after(g.optInt("mgroup_id"), r.l("last_message_id"), r.i("size")));
        });
        a.put("delete_mgroup_message", r -> {
            JSONObject m = must("mgroup_message", "message_id", r.l("message_id"), 3);
            if (m.optInt("user_id") != r.uid()) return err(5, "只能删除自己的消息");
            m.put("deleted", 1);
            return ok();
        });
        a.put("add_mgroup_online_user", r -> {
            must("mgroup", "mgroup_id", r.i("mgroup_id"), 1002);
            r.me().put("online_mgroup_id", r.i("mgroup_id"));
            return ok();
        });
        a.put("delete_mgroup_online_user", r -> {
            r.me().put("online_mgroup_id", 0);
            return ok();
        });
        registerFriendMessages(a);
    }

    /** The member group named by mgroup_id, or the one for the caller's training level. */
    private static JSONObject mgroup(Req r) throws JSONException {
        JSONObject me = r.me();
        if (r.i("mgroup_id") > 0) return must("mgroup", "mgroup_id", r.i("mgroup_id"), 1002);
        if (me.optInt("member_flg") != 1) throw new Fail(5, "会员专属群聊");
        int level = Math.max(0, r.i("training_level"));
        JSONObject g = one("mgroup", "training_level", level);
        if (g == null) g = add("mgroup", "mgroup_id", obj("training_level " + level).put("mgroup_name",
                "戒烟会员群 " + (level + 1)));
        return g;
    }

    private static List<JSONObject> after(int groupId, long start, int size) {
        List<JSONObject> rows = sorted(where("mgroup_message", x -> x.optInt("mgroup_id") == groupId
                && x.optInt("deleted") == 0
                && x.optLong("message_id") > start), "message_id", false);
        return rows.subList(0, Math.min(rows.size(), Math.max(1, size)));
    }

    private static JSONObject mgroupRows(JSONObject reply, List<JSONObject> rows) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : rows) {
            JSONObject o = who(copy(m), "user_", "user_", m.optInt("user_id"));
            JSONObject u = user(m.optInt("user_id"));
            o.put("training_seconds", u == null ? 0 : u.optLong("training_data"));
            JSONObject q = one("mgroup_message", "message_id", m.optLong("reply_message_id"));
            if (q == null) q = obj("user_id 0 message_content \"\" photo_url \"\" thumbnail_photo_url \"\" photo_width 0 photo_height 0");
            who(o, "reply_user_", "reply_user_", m.optInt("reply_user_id"));
            out.add(o.put("reply_content", q.optString("message_content")).put("reply_photo_url",
                    q.optString("photo_url"))
                    .put("reply_thumbnail_photo_url", q.optString("thumbnail_photo_url"))
                    .put("reply_photo_width", q.optInt("photo_width")).put("reply_photo_height",
                    q.optInt("photo_height")));
        }
        return rows(reply, "res", "result", out);
    }

    private static void registerTribes(Map<String, Handler> a) {
        a.put("add_new_tribe_application", r -> {
            if (r.s("tribe_name").trim().isEmpty()) return err(3, "请填写群名称");
            if (one("tribe", "tribe_name", r.s("tribe_name")) != null) return err(4, "群名称已存在");
            JSONObject t = obj("tribe_status 1 join_type 0 join_price 0.0 exit_type 0 open_announce \"\" create_user_id " + r.uid());
            take(t, r, "tribe_name tribe_description").put("join_type", r.i("user_join_type")).put("exit_type",
                    r.i("user_exit_type"))
                    .put("join_price", r.d("user_join_price")).put("join_password", r.s("user_join_password"));
            t.put("tribe_icon_url", photo(new JSONObject(), "", r.s("tribe_icon_base64")).getString("photo_url"));
            add("tribe", "tribe_id", t);
            join(t.optInt("tribe_id"), r.uid(), 2);
            return ok();
        });
        a.put("add_update_tribe_application", r -> {
            JSONObject t = manage(r, 2);
            take(t, r, "tribe_name tribe_description");
            if (!r.s("tribe_icon_base64").isEmpty()) t.put("tribe_icon_url", photo(new JSONObject(), "",
                    r.s("tribe_icon_base64")).getString("photo_url"));
            return ok();
        });
        a.put("update_tribe_setting", r -> {
            manage(r, 2).put("join_type", r.i("user_join_type")).put("exit_type", r.i("user_exit_type"))
                    .put("join_price", r.d("user_join_price")).put("join_password", r.s("user_join_password"));
            return ok();
        });
        a.put("update_tribe_open_announce", r -> {
            manage(r, 1).put("open_announce", r.s("open_announce"));
            return err(0, "公告已更新");
        });
        a.put("update_tribe_dissolve", r -> {
            manage(r, 2).put("tribe_status", 3);
            return ok();
        });
        a.put("get_tribes", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject t : sorted(where("tribe", x -> x.optInt("tribe_status") != 3
                    && x.optString("tribe_name").contains(r.s("tribe_name"))
                    && (r.i("paid_flg") < 0
                    || (x.optDouble("join_price") > 0) == (r.i("paid_flg") == 1))), "tribe_id", true)) {
                out.add(tribeOut(t, r.uid()));
            }
            return page(r, "res", out);
        });
        a.put("get_tribe_detail", r -> fill(ok(), tribeOut(must("tribe", "tribe_id", r.i("tribe_id"), 3), r.uid())));
        a.put("join_tribe", r -> {
            JSONObject t = must("tribe", "tribe_id", r.i("tribe_id"), 3);
            if (t.optInt("tribe_status") != 1) return err(3, "群已解散");
            if (member(t.optInt("tribe_id"), r.uid()) != null) return err(4, "已经是群成员");
            int type = t.optInt("join_type");
            String pw = t.optString("join_password");
            if (type == 1 && !r.s("join_key").equals(pw)
                    && !r.s("join_key").equals(md5(pw))) return err(6, "密码错误");
            if (type == 2) {
                add("tribe_application", "application_id", obj("tribe_id " + t.optInt("tribe_id")
                        + " user_id " + r.uid()
                        + " application_status 0").put("join_reason", r.s("join_key")));
                return err(4, "已提交申请");
            }
            join(t.optInt("tribe_id"), r.uid(), 0);
            return ok();
        });
        a.put("exit_tribe", r -> {
            JSONObject m = member(r.i("tribe_id"), r.uid());
            if (m == null) return err(3, "不是群成员");
            if (m.optInt("tribe_user_type") == 2) return err(5, "群主不能退出");
            if (one("tribe", "tribe_id", r.i("tribe_id")).optInt("exit_type") == 2) return err(5, "本群不允许退出");
            m.put("exited", 1);
            return ok();
        });
        a.put("get_tribe_user", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : where("tribe_user", x -> x.optInt("tribe_id") == r.i("tribe_id")
                    && x.optInt("exited") == 0
                    && (r.i("user_id") <= 0 || x.optInt("user_id") == r.i("user_id"))
                    && x.optString("tribe_user_name").contains(r.s("user_name")))) {
                JSONObject o = who(copy(m), "user_", "", m.optInt("user_id"));
                out.add(o.put("last_online_date", user(m.optInt("user_id")).optString("last_online_time")));
            }
            return page(r, "res", sorted(out, "tribe_user_type", true));
        });
        a.put("update_tribe_user_type", r -> {
            manage(r, 2);
            JSONObject m = member(r.i("tribe_id"), r.i("update_user_id"));
            if (m == null || m.optInt("tribe_user_type") == 2) return err(3, "成员不存在");
            m.put("tribe_user_type", r.i("user_type") == 1 ? 1 : 0);
            return ok();
        });
        a.put("update_tribe_user_forbid", r -> {
            manage(r, 1);
            JSONObject m = member(r.i("tribe_id"), r.i("update_user_id"));
            if (m == null) return err(3, "成员不存在");
            m.put("tribe_forbid_flg", r.i("forbid_flg")).put("forbid_days", r.i("forbid_days"));
            return ok();
        });
        a.put("update_tribe_user_exit", r -> {
            manage(r, 1);
            JSONObject m = member(r.i("tribe_id"), r.i("exit_user_id"));
            if (m == null || m.optInt("tribe_user_type") == 2) return err(3, "成员不存在");
            m.put("exited", 1);
            return ok();
        });
        a.put("update_tribe_user_name", r -> {
            JSONObject m = member(r.i("tribe_id"), r.uid());
            if (m == null) return err(3, "不是群成员");
            m.put("tribe_user_name", r.s("tribe_user_name"));
            return err(0, "群昵称已更新");
        });
        a.put("get_tribe_join_application", r -> {
            manage(r, 1);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject x : sorted(where("tribe_application", x -> x.optInt("tribe_id") == r.i("tribe_id")),
                    "application_id", true)) {
                JSONObject o = who(copy(x), "user_", "user_", x.optInt("user_id"));
                out.add(o.put("training_level", user(x.optInt("user_id")).optInt("training_level")));
            }
            return page(r, "res", out);
        });
        a.put("process_tribe_join_application", r -> {
            manage(r, 1);
            JSONObject x = must("tribe_application", "application_id", r.i("application_id"), 3);
            if (x.optInt("application_status") != 0) return err(4, "申请已处理");
            x.put("application_status", r.i("application_status"));
            if (r.i("application_status") == 1 && member(x.optInt("tribe_id"), x.optInt("user_id")) == null) {
                join(x.optInt("tribe_id"), x.optInt("user_id"), 0);
            }
            return ok();
        });
        a.put("add_tribe_user_report", r -> {
            if (member(r.i("tribe_id"), r.uid()) == null) return err(5, "不是群成员");
            add("tribe_report", "report_id", take(obj("read_flg 0 user_id " + r.uid()), r,
                    "tribe_id report_user_id reason_type reason_desc"));
            return ok();
        });
        a.put("get_tribe_user_report", r -> {
            manage(r, 1);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject x : sorted(where("tribe_report", x -> x.optInt("tribe_id") == r.i("tribe_id")),
                    "report_id", true)) {
                JSONObject o = who(who(copy(x), "user_", "", x.optInt("user_id")), "report_user_", "report_user_",
                        x.optInt("report_user_id"));
                JSONObject reporter = member(r.i("tribe_id"), x.optInt("user_id"));
                JSONObject reported = member(r.i("tribe_id"), x.optInt("report_user_id"));
                out.add(o.put("tribe_user_name", reporter == null ? "" : reporter.optString("tribe_user_name"))
                        .put("report_tribe_user_name", reported == null ? "" : reported.optString("tribe_user_name"))
                        .put("report_tribe_user_type", reported == null ? -1 : reported.optInt("tribe_user_type"))
                        .put("report_qty", where("tribe_report", y -> y.optInt("tribe_id") == r.i("tribe_id")
                                && y.optInt("report_user_id") == x.optInt("report_user_id")).size()));
            }
            return page(r, "res", out);
        });
        a.put("update_tribe_user_report_read", r -> {
            manage(r, 1);
            for (String id : r.s("report_id").split(",")) must("tribe_report", "report_id", id.trim(), 3).put("read_flg", 1);
            return ok();
        });
        a.put("add_tribe_online_user", r -> {
            if (member(r.i("tribe_id"), r.uid()) == null) return err(5, "不是群成员");
            r.me().put("online_tribe_id", r.i("tribe_id"));
            return ok();
        });
        a.put("delete_tribe_online_user", r -> {
            r.me().put("online_tribe_id", 0);
            return ok();
        });
        a.put("add_tribe_message", r -> {
            JSONObject t = must("tribe", "tribe_id", r.i("tribe_id"), 3);
            JSONObject m = member(t.optInt("tribe_id"), r.uid());
            if (m == null) return err(5, "不是群成员");
            if (m.optInt("tribe_forbid_flg") == 1) return err(2, "你已被禁言");
            JSONObject x = message(r, "tribe_message", obj("message_status 0 tribe_id " + t.optInt("tribe_id")));
            mentions(r.s("to_user_id"), r.uid(), 61, t.optInt("tribe_id"), t.optString("tribe_name"),
                    x.optLong("message_id"), r.s("message_content"));
            Req since = new Req(obj("start_id " + r.l("last_message_id")), r.me);
            return tribeRows(err(0, "发送成功"), t, chat(since, "tribe_message",
                    y -> y.optInt("tribe_id") == t.optInt("tribe_id")));
        });
        a.put("get_tribe_message", r -> {
            JSONObject t = must("tribe", "tribe_id", r.i("tribe_id"), 3);
            return tribeRows(ok(), t, chat(r, "tribe_message", y -> y.optInt("tribe_id") == t.optInt("tribe_id")));
        });
        a.put("update_tribe_message_status", r -> {
            for (String id : r.s("message_id").split(",")) {
                JSONObject m = must("tribe_message", "message_id", Long.parseLong(id.trim()), 3);
                // 3: the sender takes back an own message; 1: a manager removes messages.
                if (r.i("message_status") != 3 || m.optInt("user_id") != r.uid()) manage(r, 1);
                m.put("message_status", r.i("message_status")).put("deleted", r.i("message_status") == 1 || r.i("message_status") == 3 ? 1 : 0);
            }
            return ok();
        });
        a.put("get_tribe_topicrt", r -> Community.rtPage(r, sorted(where("rt", x -> x.optInt("deleted") == 0
                && x.optInt("tribe_id") == r.i("tribe_id") && x.optInt("topic_id") == x.optInt("rt_id")
                && (r.i("rt_id") <= 0 || x.optInt("rt_id") == r.i("rt_id"))), "top_flg", true)));
        a.put("get_tribe_rt_reply", r -> Community.rtPage(r, sorted(where("rt", x -> x.optInt("deleted") == 0
                && x.optInt("topic_id") == r.i("topic_id")
                && x.optInt("rt_id") != r.i("topic_id")), "rt_id", r.i("sort_type") != 1)));
        a.put("update_tribe_rt_top", r -> {
            manage(r, 1);
            must("rt", "rt_id", r.i("rt_id"), 3).put("top_flg", r.i("top_flg"));
            return ok();
        });
        a.put("delete_tribe_rt_by_manager", r -> {
            manage(r, 1);
            must("rt", "rt_id", r.i("rt_id"), 3).put("deleted", 1);
            return ok();
        });
    }

    private static JSONObject tribeRows(JSONObject reply, JSONObject t, List<JSONObject> rows) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : rows) {
            JSONObject tu = member(t.optInt("tribe_id"), m.optInt("user_id"));
            out.add(who(copy(m), "user_", "user_", m.optInt("user_id")).put("tribe_name", t.optString("tribe_name"))
                    .put("cre_date", m.optString("cre_date")).put("tribe_user_type",
                    tu == null ? -1 : tu.optInt("tribe_user_type"))
                    .put("tribe_user_name", tu == null ? "" : tu.optString("tribe_user_name")));
        }
        return rows(reply, "res", "result", out);
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- survivor groups: everyone who starts quitting on one day ----

    static JSONObject survivorOut(JSONObject s, int userId) throws JSONException {
        JSONObject su = survivorUser(s.optInt("survivor_id"), userId);
        long start = java.time.LocalDate.parse(s.optString("survivor_date")).toEpochDay();
        return copy(s, "survivor_day_number",
                java.time.LocalDate.now(java.time.ZoneId.of("Asia/Shanghai")).toEpochDay() - start + 1,
                "total_qty", where("survivor_user", x -> x.optInt("survivor_id") == s.optInt("survivor_id")).size(),
                "cur_qty", where("survivor_user", x -> x.optInt("survivor_id") == s.optInt("survivor_id")
                        && x.optInt("user_status") == 0).size(),
                "user_status", su == null ? -1 : su.optInt("user_status"), "user_fail_reason",
                        su == null ? "" : su.optString("fail_reason"));
    }

    static JSONObject survivorUser(int survivorId, int userId) {
        for (JSONObject x : all("survivor_user")) {
            if (x.optInt("survivor_id") == survivorId && x.optInt("user_id") == userId) return x;
        }
        return null;
    }

    /** The caller's row in the survivor group named by survivor_id; refuses 5 outside it. */
    static JSONObject inSurvivor(Req r) {
        JSONObject su = survivorUser(r.i("survivor_id"), r.uid());
        if (su == null) throw new Fail(5, "不是本组成员");
        return su;
    }

    private static void registerSurvivors(Map<String, Handler> a) {
        a.put("add_in_survivor", r -> {
            JSONObject me = r.me();
            String today = format(System.currentTimeMillis(), "yyyy-MM-dd");
            JSONObject current = survivorUser(me.optInt("survivor_id"), r.uid());
            if (current != null && current.optInt("user_status") == 0) {
                return err(4, "已经在幸存者小组中");
            }
            JSONObject s = one("survivor", "survivor_date", today);
            if (s == null) s = add("survivor", "survivor_id", obj("survivor_status 0").put("survivor_date", today));
            add("survivor_user", "id", obj("survivor_id " + s.optInt("survivor_id") + " user_id " + r.uid()
                    + " user_status 0 forbid_flg 0 training_level " + Math.max(0, r.i("training_level"))));
            me.put("survivor_id", s.optInt("survivor_id")).put("survivor_date", today).put("survivor_user_status", 0);
            return fill(ok(), survivorOut(s, r.uid()));
        });
        a.put("get_survivor_by_user", r -> {
            JSONObject s = one("survivor", "survivor_id", r.me().optInt("survivor_id"));
            if (s == null) return err(3, "还没有加入幸存者小组");
            return fill(ok(), survivorOut(s, r.uid()));
        });
        a.put("exit_survivor", r -> {
            JSONObject su = inSurvivor(r);
            su.put("user_status", 1).put("fail_reason", "主动退出");
            r.me().put("survivor_user_status", 1);
            return ok();
        });
        a.put("get_survivor", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject s : sorted(where("survivor", x -> (r.i("start_id") <= 0
                    || x.optInt("survivor_id") > r.i("start_id"))
                    && (r.i("end_id") <= 0 || x.optInt("survivor_id") < r.i("end_id"))
                    && (r.i("survivor_status") < 0 || x.optInt("survivor_status") == r.i("survivor_status"))
                    && (r.i("survivor_user_id") <= 0
                    || survivorUser(x.optInt("survivor_id"), r.i("survivor_user_id")) != null)), "survivor_id", true)) {
                out.add(survivorOut(s, r.uid()));
            }
            return page(r, "res", out).put("user_survivor_id", r.me().optInt("survivor_id"));
        });
        a.put("get_survivor_by_date", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject s : where("survivor", x -> x.optString("survivor_date").compareTo(r.s("start_date")) >= 0
                    && (r.s("end_date").isEmpty() || x.optString("survivor_date").compareTo(r.s("end_date")) <= 0)
                    && (r.i("survivor_user_id") <= 0
                    || survivorUser(x.optInt("survivor_id"), r.i("survivor_user_id")) != null))) {
                out.add(survivorOut(s, r.uid()));
            }
            return page(r, "res", out);
        });
        a.put("get_survivor_history", r -> {
            JSONObject s = survivorOut(must("survivor", "survivor_id", r.i("survivor_id"), 3), r.uid());
            String key = s.optInt("survivor_id") + "/" + s.optInt("survivor_day_number");
            JSONObject h = one("survivor_history", "key", key);
            if (h == null) h = add("survivor_history", "id", obj("key " + key
                    + " survivor_id " + s.optInt("survivor_id")));
            h.put("survivor_day_number", s.optInt("survivor_day_number")).put("cur_qty", s.optInt("cur_qty"))
                    .put("fail_qty", s.optInt("total_qty") - s.optInt("cur_qty"));
            return page(r, "res", sorted(where("survivor_history", x -> x.optInt("survivor_id") == r.i("survivor_id")
                    && (r.i("start_day_number") <= 0 || x.optInt("survivor_day_number") >= r.i("start_day_number"))
                    && (r.i("end_day_number") <= 0
                    || x.optInt("survivor_day_number") <= r.i("end_day_number"))), "survivor_day_number", true));
        });
        a.put("get_survivor_user", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject x : where("survivor_user", x -> x.optInt("survivor_id") == r.i("survivor_id")
                    && (r.i("survivor_user_status") < 0 || x.optInt("user_status") == r.i("survivor_user_status"))
                    && (r.i("training_level") < 0 || x.optInt("training_level") == r.i("training_level")))) {
                JSONObject u = user(x.optInt("user_id"));
                if ((r.i("user_sex") < 0 || u.optInt("user_sex") == r.i("user_sex"))
                        && (r.i("user_type") < 0 || u.optInt("user_type") == r.i("user_type"))
                        && (r.i("group_id") < 0 || u.optInt("group_id", 0) == r.i("group_id"))) {
                    out.add(who(new JSONObject(), "user_", "", x.optInt("user_id")));
                }
            }
            return page(r, "users", out);
        });
        a.put("add_survivor_online_user", r -> {
            inSurvivor(r);
            r.me().put("online_survivor_id", r.i("survivor_id"));
            return ok();
        });
        a.put("delete_survivor_online_user", r -> {
            r.me().put("online_survivor_id", 0);
            return ok();
        });
        a.put("add_survivor_message", r -> {
            JSONObject su = inSurvivor(r);
            if (su.optInt("forbid_flg") == 1) return err(2, "你已被禁言");
            JSONObject s = must("survivor", "survivor_id", r.i("survivor_id"), 3);
            JSONObject x = message(r, "survivor_message", obj("message_type 0 survivor_id " + s.optInt("survivor_id")));
            mentions(r.s("to_user_id"), r.uid(), 60, s.optInt("survivor_id"), s.optString("survivor_date"),
                    x.optLong("message_id"), r.s("message_content"));
            Req since = new Req(obj("start_id " + r.l("last_message_id")), r.me);
            return survivorRows(err(0, "发送成功"), s, chat(since, "survivor_message",
                    y -> y.optInt("survivor_id") == s.optInt("survivor_id")));
        });
        a.put("get_survivor_message", r -> {
            JSONObject s = must("survivor", "survivor_id", r.i("survivor_id"), 3);
            return survivorRows(ok(), s, chat(r, "survivor_message",
                    y -> y.optInt("survivor_id") == s.optInt("survivor_id")));
        });
        a.put("delete_survivor_message", r -> {
            JSONObject m = must("survivor_message", "message_id", r.l("message_id"), 3);
            if (m.optInt("user_id") != r.uid()) return err(5, "只能删除自己的消息");
            m.put("deleted", 1);
            return ok();
        });
        a.put("get_color", r -> rows(ok().put("survivor_color_id", r.me().optInt("survivor_color_id")), "res",
                "total_result", all("color")));
        a.put("update_survivor_color", r -> {
            must("color", "color_id", r.i("color_id"), 3);
            r.me().put("survivor_color_id", r.i("color_id"));
            return ok();
        });
        a.put("get_survivor_report", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject su : where("survivor_user", x -> x.optInt("survivor_id") == r.i("survivor_id"))) {
                int n = reports(r.i("survivor_id"), su.optInt("user_id")).size();
                if (n > 0) out.add(who(new JSONObject(), "user_", "", su.optInt("user_id")).put("report_user_type", 0)
                        .put("report_qty", n));
            }
            return page(r, "res", sorted(out, "report_qty", true));
        });
        a.put("get_survivor_report_message", r -> {
            JSONObject su = inSurvivor(r);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject rep : reports(r.i("survivor_id"), r.uid())) {
                JSONObject m = one("survivor_message", "message_id", rep.optLong("report_message_id"));
                if (m == null) continue;
                out.add(new JSONObject().put("report_date", rep.optString("cre_date")).put("message_content",
                        m.optString("message_content"))
                        .put("message_photo_url", m.optString("photo_url")).put("message_thumbnail_photo_url",
                        m.optString("thumbnail_photo_url"))
                        .put("message_photo_width", m.optInt("photo_width")).put("message_photo_height",
                        m.optInt("photo_height")));
            }
            List<JSONObject> shown = out.subList(0, Math.min(out.size(), r.i("size") > 0 ? r.i("size") : out.size()));
            return rows(ok().put("censor_app_status", su.optInt("censor_app_status")).put("reject_reson",
                    su.optString("reject_reason"))
                    .put("forbid_flg", su.optInt("forbid_flg")), "res", "res_count", shown);
        });
        a.put("add_survivor_forbid_censor_app", r -> {
            JSONObject su = inSurvivor(r);
            if (su.optInt("forbid_flg") != 1) return err(4, "没有被禁言");
            su.put("censor_app_status", 0);
            return ok();
        });
        a.put("get_survivor_forbid", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject su : where("survivor_user", x -> x.optInt("survivor_id") == r.i("survivor_id")
                    && x.optInt("forbid_flg") == 1)) {
                out.add(who(new JSONObject(), "user_", "", su.optInt("user_id")).put("forbid_days",
                        su.optInt("forbid_days"))
                        .put("forbid_time", su.optString("forbid_time")));
            }
            return page(r, "res", out);
        });
        a.put("add_survivor_user_return_application", r -> {
            JSONObject su = inSurvivor(r);
            if (su.optInt("user_status") == 0) return err(4, "仍在小组中");
            add("survivor_return", "id", take(obj("survivor_id " + r.i("survivor_id") + " user_id " + r.uid()
                    + " process_status 0"), r,
                    "reason_type reason_description").put("application_date", now()).put("process_date", "")
                            .put("refuse_reason", ""));
            return ok();
        });
        a.put("cancel_survivor_user_return_application", r -> {
            all("survivor_return").removeIf(x -> x.optInt("survivor_id") == r.i("survivor_id")
                    && x.optInt("user_id") == r.uid()
                    && x.optInt("process_status") == 0);
            return ok();
        });
        a.put("get_survivor_user_return_application", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject x : sorted(where("survivor_return", x -> x.optInt("survivor_id") == r.i("survivor_id")
                    && x.optInt("user_id") == r.uid()), "id", true)) {
                out.add(who(copy(x), "user_", "", r.uid()));
            }
            return page(r, "res", out);
        });
    }

    /** Three different users reporting someone's messages in a survivor group forbid them a day. */
    static void reported(JSONObject report) throws JSONException {
        JSONObject m = one("survivor_message", "message_id", report.optLong("report_message_id"));
        if (m == null) return;
        java.util.Set<Integer> by = new java.util.HashSet<>();
        for (JSONObject x : reports(m.optInt("survivor_id"), m.optInt("user_id"))) by.add(x.optInt("user_id"));
        JSONObject su = survivorUser(m.optInt("survivor_id"), m.optInt("user_id"));
        if (by.size() >= 3 && su != null && su.optInt("forbid_flg") == 0) {
            su.put("forbid_flg", 1).put("forbid_days", 1).put("forbid_time", now()).put("censor_app_status", -1);
        }
    }

    /** add_user_report rows against a user's messages in one survivor group. */
    static List<JSONObject> reports(int survivorId, int userId) {
        return where("user_report", x -> x.optInt("report_user_id") == userId && one("survivor_message", "message_id",
                x.optLong("report_message_id")) != null
                        && one("survivor_message", "message_id",
                        x.optLong("report_message_id")).optInt("survivor_id") == survivorId);
    }

    private static JSONObject survivorRows(JSONObject reply, JSONObject s, List<JSONObject> rows) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : rows) {
            JSONObject u = user(m.optInt("user_id"));
            JSONObject color = one("color", "color_id", u == null ? 0 : u.optInt("survivor_color_id"));
            out.add(who(copy(m), "user_", "user_", m.optInt("user_id")).put("survivor_date",
                    s.optString("survivor_date"))
                    .put("color_rgb", color == null ? "" : color.optString("color_rgb")));
        }
        return rows(reply, "res", "result", out);
    }

    private static void registerFriendMessages(Map<String, Handler> a) {
        a.put("add_friend_message", r -> {
            JSONObject to = must("user", "user_id", r.i("to_user_id"), 3);
            if (Accounts.rel("blacklist", to.optInt("user_id"), r.uid()) != null) return err(4, "对方拒绝接收你的消息");
            boolean friend = Accounts.rel("attention", to.optInt("user_id"), r.uid()) != null;
            if (!friend && to.optInt("stranger_message_rejectflg") == 1) return err(5, "对方不接收陌生人消息");
            JSONObject m = message(r, "friend_message", obj("read_flg 0 to_user_id " + to.optInt("user_id")));
            return err(0, "").put("new_message", friendOut(m)).put("auto_reply", "");
        });
        a.put("delete_friend_message", r -> {
            JSONObject m = must("friend_message", "message_id", r.l("message_id"), 3);
            if (m.optInt("user_id") != r.uid() && m.optInt("to_user_id") != r.uid()) return err(5, "没有权限");
            m.put("deleted", 1);
            return ok();
        });
        a.put("get_friend_message", r -> {
            int me = r.uid();
            List<JSONObject> rows = chat(r, "friend_message", x -> (x.optInt("user_id") == me
                    || x.optInt("to_user_id") == me)
                    && (r.i("user_id") <= 0 || x.optInt("user_id") == r.i("user_id"))
                    && (r.i("to_user_id") <= 0 || x.optInt("to_user_id") == r.i("to_user_id"))
                    && (r.i("read_flg") < 0 || x.optInt("read_flg") == r.i("read_flg")));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : rows) {
                out.add(friendOut(m));
                if (m.optInt("to_user_id") == me) m.put("read_flg", 1);
            }
            return rows(ok(), "res", "total_result", out);
        });
    }

    static JSONObject friendOut(JSONObject m) throws JSONException {
        return who(who(copy(m), "user_", "user_", m.optInt("user_id")), "to_user_", "to_user_", m.optInt("to_user_id"));
    }
}
