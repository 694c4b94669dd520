package server;

import static server.StubServer.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Users and sign-in, profiles and relations, and the user's own training records. */
final class Accounts {

    private static final String USER = "user_name \"\" user_sex 0 age 0 birth_date \"\" sk_year 0 sk_qty 0"
            + " sk_price 0.0 sk_tarcontent 0.0 view_times 0 cur_level 0 failtimes 0 country_id 0"
            + " country_name \"\" province_id 0 province_name \"\" city_id 0 city_name \"\" town_id 0"
            + " town_name \"\" head_photo_url \"\" head_thumbnail_photo_url \"\" user_description \"\""
            + " view_user_backimage_url \"\" stranger_message_rejectflg 0 at_allfriends_rejectflg 0"
            + " user_type 0 member_flg 0 member_expiry_date \"\" survivor_id 0 survivor_date \"\""
            + " survivor_user_status 0 user_cd \"\" password \"\" weibo_uid \"\" weibo_username \"\""
            + " tencent_openid \"\" tencent_username \"\" weixin_openid \"\" weixin_username \"\""
            + " access_token \"\" expires_in 2592000 forbid_flg 0 last_online_time \"\" training_level 0"
            + " training_data 0 last_smoking_datetime \"\" survivor_color_id 1";

    private Accounts() {
    }

    static JSONObject blankUser() {
        try {
            return obj(USER);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user as others see it: no password or token, with the post count. */
    static JSONObject pub(JSONObject u) throws JSONException {
        JSONObject o = copy(u, "rt_qty", where("rt", x -> x.optInt("user_id") == u.optInt("user_id")
                && x.optInt("topic_id") == x.optInt("rt_id")).size());
        o.remove("password");
        o.remove("access_token");
        return o;
    }

    /** A reply carrying the whole profile and a fresh access token. */
    static JSONObject session(int code, JSONObject u) throws JSONException {
        u.put("access_token", "t" + next("token") + "x" + u.optInt("user_id") + "x" + System.nanoTime());
        JSONObject o = copy(pub(u), "result_code", code, "result_tips", "");
        return o.put("access_token", u.optString("access_token"));
    }

    /** Whether a relation row of kind between from and to exists (attention, blacklist). */
    static JSONObject rel(String kind, int from, int to) {
        for (JSONObject x : all(kind)) {
            if (x.optInt("from_id") == from && x.optInt("to_id") == to) return x;
        }
        return null;
    }

    static List<JSONObject> people(List<JSONObject> relations, boolean to, String timeKey) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject x : relations) {
            int id = x.optInt(to ? "to_id" : "from_id");
            JSONObject u = user(id);
            if (u == null) continue;
            out.add(copy(pub(u), timeKey, x.optString("cre_date"), "at_allfriends_rejectflg", x.optInt("reject_flg")));
        }
        return out;
    }

    static void register() {
        Map<String, Handler> a = ACTIONS;
        a.put("add_user", r -> {
            JSONObject u = take(blankUser(), r, "user_name device_token");
            add("user", "user_id", u);
            return session(0, u);
        });
        a.put("login_smoke_user", r -> {
            JSONObject u = one("user", "user_cd", r.s("user_cd"));
            if (u == null || u.optString("user_cd").isEmpty()
                    || !r.s("user_cd").equals(decryptDes(r.s("verification_code"), desKey))
                    || !u.optString("password").equals(r.s("password"))) {
                return err(3, "账号或密码错误");
            }
            if (u.optInt("forbid_flg") == 1) return err(1, "账号已被锁定");
            return session(0, u);
        });
        a.put("login_common_user", r -> {
            String field = new String[] {"", "weibo_uid", "tencent_openid", "weixin_openid"}[Math.max(0, Math.min(3,
                    r.i("login_type")))];
            if (field.isEmpty() || !r.s("user_cd").equals(decryptDes(r.s("verification_code"), desKey))) {
                return err(3, "登录失败");
            }
            JSONObject u = one("user", field, r.s("user_cd"));
            if (u != null) return session(1, u);
            u = user(r.i("user_id"));
            if (u == null) u = add("user", "user_id", take(blankUser(), r, "user_name"));
            u.put(field, r.s("user_cd")).put(field.replaceAll("_(uid|openid)", "_username"), r.s("nick_name"));
            return session(0, u);
        });
        a.put("process_user_online", r -> {
            JSONObject u = user(r.i("user_id"));
            if (u == null || !String.valueOf(r.i("user_id")).equals(decryptDes(r.s("verification_code"), encryptKey))) {
                return err(3, "用户不存在");
            }
            JSONObject o = session(0, u);
            long last = 0;
            for (JSONObject t : where("timeline", x -> x.optInt("user_id") == u.optInt("user_id"))) {
                last = Math.max(last, t.optLong("timeline_time_ms"));
            }
            return o.put("newsign_shop_key", all("shop_item").size()).put("newsign_activity_key",
                    all("activity").size())
                    .put("newsign_news_key", all("news").size()).put("max_timeline_time_ms", last);
        });
        a.put("update_user_registerinfo", r -> {
            JSONObject me = r.me();
            String[] fields = {"user_cd", "weibo_uid", "tencent_openid", "weixin_openid"};
            int type = Math.max(0, Math.min(3, r.i("login_type")));
            JSONObject other = one("user", fields[type], r.s("user_cd"));
            if (!r.s("user_cd").isEmpty() && other != null && other != me) return err(4, "账号已被使用");
            me.put(fields[type], r.s("user_cd"));
            if (type == 0) me.put("password", r.s("password"));
            else me.put(fields[type].replaceAll("_(uid|openid)", "_username"), r.s("password"));
            return ok();
        });
        a.put("get_user_info", r -> {
            JSONObject u = user(r.i("user_id") > 0 ? r.i("user_id") : r.uid());
            if (u == null) return err(3, "用户不存在");
            return fill(ok(), pub(u));
        });
        a.put("get_users", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject u : where("user", x -> r.i("user_id") <= 0
                    || x.optInt("user_id") == r.i("user_id"))) out.add(pub(u));
            return page(r, "users", out);
        });
        a.put("get_users_by_username", r -> {
            List<JSONObject> out = new ArrayList<>();
            // most recently online first; the next page starts below end_last_online_time, the
            // last online time of the page before
            String end = r.s("end_last_online_time");
            for (JSONObject u : where("user", x -> !r.s("user_name").isEmpty()
                    && x.optString("user_name").contains(r.s("user_name"))
                    && (end.isEmpty() || x.optString("last_online_time").compareTo(end) < 0))) {
                out.add(pub(u));
            }
            out.sort((x, y) -> y.optString("last_online_time").compareTo(x.optString("last_online_time")));
            return page(r, "users", out);
        });
        a.put("update_user_baseinfo", r -> {
            JSONObject me = take(r.me(), r, "age birth_date sk_year country_id province_id city_id town_id");
            me.put("user_name", r.s("new_user_name")).put("user_sex", r.i("sex"));
            for (String k : new String[] {"country", "province", "city", "town"}) {
                JSONObject place = one("sys_address", "id", me.optInt(k + "_id"));
                me.put(k + "_name", place == null ? "" : place.optString("name"));
            }
            return err(0, "资料已保存");
        });
        a.put("update_user_smokeinfo", r -> {
            take(r.me(), r, "sk_qty sk_price sk_tarcontent");
            return ok();
        });
        a.put("update_user_headphoto1", r -> {
            JSONObject p = photo(new JSONObject(), "", r.s("head_photo_base64"));
            r.me().put("head_photo_url", p.getString("photo_url")).put("head_thumbnail_photo_url",
                    p.getString("thumbnail_photo_url"));
            return err(0, "头像已更新");
        });
        a.put("update_user_background1", r -> {
            JSONObject me = r.me().put("user_description", r.s("description"));
            if (r.i("photo_unchanged") != 1) me.put("view_user_backimage_url", photo(new JSONObject(), "",
                    r.s("photo_base64")).getString("photo_url"));
            return err(0, "已保存");
        });
        a.put("update_user_privacy", r -> {
            take(r.me(), r, "stranger_message_rejectflg at_allfriends_rejectflg");
            return ok();
        });
        a.put("update_user_notify", r -> {
            take(r.me(), r, "message_friend_flg message_stranger_flg rt_reply rt_at_user rt_at_allfriends");
            return ok();
        });
        a.put("close_user_notify", r -> {
            add("closed_notify", "id", obj("from_id " + r.uid() + " to_id " + r.i("close_user_id")));
            return ok();
        });
        a.put("update_user_trainingstatus", r -> {
            JSONObject me = r.me();
            if (!r.s("last_smoking_datetime").equals(me.optString("last_smoking_datetime"))
                    || where("jieyan", x -> x.optInt("user_id") == r.uid()).isEmpty()) {
                add("jieyan", "id", obj("user_id " + r.uid()).put("last_smoking_date", r.s("last_smoking_datetime")));
            }
            take(me, r, "training_level training_data last_smoking_datetime");
            JSONObject j = sorted(where("jieyan", x -> x.optInt("user_id") == r.uid()), "id", true).get(0);
            j.put("jieyan_status", r.i("training_level")).put("jieyan_seconds", r.l("training_data"));
            return ok();
        });
        a.put("get_user_jieyan_datas", r -> {
            List<JSONObject> rows = where("jieyan", x -> x.optInt("user_id") == r.uid()
                    && x.optString("last_smoking_date").compareTo(r.s("past_jieyan_date")) >= 0);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject x : rows) out.add(fill(copy(x), obj("jieyan_status 0 jieyan_seconds 0")));
            return rows(ok(), "res", "res_count", out);
        });
        a.put("add_unregister_application", r -> {
            if (!where("unregister", x -> x.optInt("user_id") == r.uid()).isEmpty()) return err(2, "已提交过注销申请");
            add("unregister", "id", obj("user_id " + r.uid()));
            return ok();
        });
        a.put("add_user_viewtimes", r -> {
            JSONObject u = must("user", "user_id", r.i("view_user_id"), 3);
            u.put("view_times", u.optInt("view_times") + 1);
            return ok();
        });
        for (String kind : new String[] {"attention", "blacklist"}) {
            String key = kind + "_user_id";
            a.put("add_user_" + kind, r -> {
                must("user", "user_id", r.i(key), 3);
                if (r.i(key) == r.uid()) return err(5, "不能对自己操作");
                if (rel(kind, r.uid(), r.i(key)) == null) add(kind, "id", obj("from_id " + r.uid()
                        + " to_id " + r.i(key) + " reject_flg 0"));
                return ok();
            });
        }
        a.put("delete_user_attention1", r -> {
            // attention_type 0 stops following the user, 1 removes the user from my fans
            boolean mine = r.i("attention_type") != 1;
            all("attention").remove(rel("attention", mine ? r.uid() : r.i("attention_user_id"),
                    mine ? r.i("attention_user_id") : r.uid()));
            return ok();
        });
        a.put("delete_user_blacklist", r -> {
            all("blacklist").remove(rel("blacklist", r.uid(), r.i("blacklist_user_id")));
            return ok();
        });
        a.put("get_attention_user1", r -> {
            boolean fans = r.i("type") == 1;
            List<JSONObject> rels = sorted(where("attention", x -> x.optInt(fans ? "to_id" : "from_id") == r.uid()),
                    "id", true);
            return page(r, "users", people(rels, !fans, "attention_time"));
        });
        a.put("get_attention_user_count", r -> {
            boolean fans = r.i("type") == 1;
            return ok().put("count", where("attention", x -> x.optInt(fans ? "to_id" : "from_id") == r.uid()).size());
        });
        a.put("update_user_attention_allfriends_rejectflg", r -> {
            JSONObject x = rel("attention", r.i("attention_me_user_id"), r.uid());
            if (x == null) return err(3, "对方没有关注你");
            x.put("reject_flg", r.i("reject_flg"));
            return ok();
        });
        a.put("get_user_blacklist", r -> page(r, "users",
                people(sorted(where("blacklist", x -> x.optInt("from_id") == r.uid()), "id", true), true, "cre_date")));
        a.put("update_user_remark_user", r -> {
            JSONObject x = one("remark", "key", r.uid() + "/" + r.i("remark_user_id"));
            if (x == null) x = add("remark", "id", obj("key " + r.uid() + "/" + r.i("remark_user_id")));
            x.put("remark_user_id", r.i("remark_user_id")).put("remark_user_name", r.s("remark_user_name"))
                    .put("owner", r.uid());
            return ok();
        });
        a.put("get_user_remark_user", r -> page(r, "users", where("remark", x -> x.optInt("owner") == r.uid()
                && !x.optString("remark_user_name").isEmpty())));
        a.put("add_user_report", r -> {
            JSONObject x = add("user_report", "report_id", take(obj("user_id " + r.uid()), r,
                    "report_type report_user_id report_message_id report_content report_photo_url reason_type reason_desc"));
            Groups.reported(x);
            return ok();
        });
        registerRecords(a);
    }

    /** The user's own records: cravings, failures, smoking counts and the timeline. */
    private static void registerRecords(Map<String, Handler> a) {
        a.put("add_user_craving", r -> {
            all("craving").remove(craving(r));
            add("craving", "id", take(obj("user_id " + r.uid()), r, "intensity_type craving_desc")
                    .put("craving_timems", r.l("craving_timems")).put("countdown_second", r.l("countdown_second")));
            return ok();
        });
        a.put("delete_user_craving", r -> {
            all("craving").remove(craving(r));
            return ok();
        });
        a.put("get_user_craving", r -> {
            long max = r.l("max_craving_timems");
            List<JSONObject> rows = sorted(where("craving", x -> x.optInt("user_id") == r.uid()
                    && (max <= 0 || x.optLong("craving_timems") < max)), "craving_timems", true);
            return rows(ok(), "res", "res_count", slice(r, rows));
        });
        a.put("get_stat_craving_average", r -> {
            // average cravings per user on each day counted from the user's first craving
            Map<Integer, int[]> days = new TreeMap<>();
            Map<Integer, Long> first = new TreeMap<>();
            for (JSONObject x : all("craving")) first.merge(x.optInt("user_id"), x.optLong("craving_timems"),
                    Math::min);
            for (JSONObject x : all("craving")) {
                int day = (int) ((x.optLong("craving_timems") - first.get(x.optInt("user_id"))) / 86400000L) + 1;
                days.computeIfAbsent(day, d -> new int[1])[0]++;
            }
            List<JSONObject> out = new ArrayList<>();
            for (Map.Entry<Integer, int[]> e : days.entrySet()) {
                out.add(obj("day_number " + e.getKey()
                        + " craving_qty " + Math.round((float) e.getValue()[0] / first.size())));
            }
            return rows(ok(), "res", "res_count", out);
        });
        a.put("get_stat_level_headcount", r -> {
            Map<Integer, Integer> levels = new TreeMap<>();
            for (JSONObject u : all("user")) levels.merge(u.optInt("training_level"), 1, Integer::sum);
            List<JSONObject> out = new ArrayList<>();
            for (Map.Entry<Integer, Integer> e : levels.entrySet()) out.add(obj("training_level " + e.getKey()
                    + " headcount " + e.getValue()));
            return rows(ok(), "res", "res_count", out);
        });
        a.put("add_fail_reason", r -> {
            JSONObject me = r.me();
            me.put("failtimes", me.optInt("failtimes") + 1);
            JSONObject su = Groups.survivorUser(me.optInt("survivor_id"), r.uid());
            if (su != null && su.optInt("user_status") == 0) {
                su.put("user_status", 1).put("fail_reason", r.s("reasons"));
                me.put("survivor_user_status", 1);
            }
            add("fail_reason", "id", take(obj("user_id " + r.uid()), r, "training_type countdown_sec reasons")
                    .put("count_date", format(System.currentTimeMillis(), "yyyy-MM-dd")));
            return ok();
        });
        a.put("get_fail_reason_count", r -> {
            Map<String, JSONObject> groups = new TreeMap<>();
            for (JSONObject x : all("fail_reason")) {
                String date = x.optString("count_date");
                if (date.compareTo(r.s("start_date")) < 0 || (!r.s("end_date").isEmpty()
                        && date.compareTo(r.s("end_date")) > 0)) continue;
                JSONObject g = groups.get(date + "/" + x.optInt("training_type"));
                if (g == null) {
                    g = obj("people_qty 0 reason0 0 reason1 0 reason2 0 reason3 0 reason4 0 reason5 0 reason6 0 reason7 0 reason8 0 reason9 0")
                            .put("count_date", date).put("training_type", x.optInt("training_type"));
                    groups.put(date + "/" + x.optInt("training_type"), g);
                }
                g.put("people_qty", g.optInt("people_qty") + 1);
                for (String reason : x.optString("reasons").split(",")) {
                    if (reason.trim().matches("[0-9]")) g.put("reason" + reason.trim(),
                            g.optInt("reason" + reason.trim()) + 1);
                }
            }
            return page(r, "counts", new ArrayList<>(groups.values()));
        });
        a.put("update_kongyan_smoking", r -> {
            String[] dates = r.s("smoking_date").split(",");
            String[] qty = r.s("smoking_qty").split(",");
            String[] times = r.s("manual_update_time_ms").split(",");
            for (int k = 0; k < dates.length && k < qty.length && k < times.length; k++) {
                String date = dates[k];
                all("smoking").removeIf(x -> x.optInt("user_id") == r.uid()
                        && x.optString("smoking_date").equals(date));
                add("smoking", "id", obj("user_id " + r.uid() + " smoking_qty " + qty[k].trim()
                        + " manual_update_time_ms " + times[k].trim())
                        .put("smoking_date", date));
            }
            return ok();
        });
        a.put("get_kongyan_smoking", r -> {
            List<JSONObject> rows = sorted(where("smoking", x -> x.optInt("user_id") == r.uid()
                    && x.optString("smoking_date").compareTo(r.s("start_date")) >= 0
                    && (r.s("end_date").isEmpty()
                    || x.optString("smoking_date").compareTo(r.s("end_date")) <= 0)), "manual_update_time_ms", true);
            return rows(ok(), "res", "res_count", slice(r, rows));
        });
        String fields = "timeline_type countdown_second training_level training_level_days signed_jieyan_days"
                + " point_jieyan_days last_smoking_datetime kongyan_plan_type plan_start_num plan_period_days plan_period_change_num";
        a.put("update_timeline_data", r -> {
            String[] types = r.s("update_type").split(",");
            String[] times = r.s("timeline_time_ms").split(",");
            for (int k = 0; k < types.length && k < times.length; k++) {
                long time = Long.parseLong(times[k].trim());
                all("timeline").removeIf(x -> x.optInt("user_id") == r.uid() && x.optLong("timeline_time_ms") == time);
                if (types[k].trim().equals("3")) continue; // 3: deleted (delete_flg); 1 new, 2 sent again
                JSONObject row = obj("user_id " + r.uid() + " timeline_time_ms " + time);
                for (String f : fields.split(" ")) {
                    String[] v = r.s(f).split(",", -1);
                    String value = k < v.length ? v[k].trim() : "";
                    row.put(f, f.equals("last_smoking_datetime") ? value : value.isEmpty() ? 0 : Long.parseLong(value));
                }
                add("timeline", "id", row);
            }
            return ok();
        });
        a.put("get_timeline_data", r -> {
            List<JSONObject> rows = sorted(where("timeline", x -> x.optInt("user_id") == r.uid()
                    && x.optLong("timeline_time_ms") >= r.l("start_time_ms")
                    && (r.l("end_time_ms") <= 0
                    || x.optLong("timeline_time_ms") <= r.l("end_time_ms"))), "timeline_time_ms", true);
            return rows(ok(), "res", "res_count", slice(r, rows));
        });
        a.put("get_jieyan_statistics", r -> {
            // everyone whose quit started on that date: how many, failed since, stopped since
            String date = r.s("jieyan_date");
            List<JSONObject> starters = where("user", u -> u.optString("last_smoking_datetime").startsWith(date)
                    && !date.isEmpty());
            int failed = 0;
            int stopped = 0;
            for (JSONObject u : starters) {
                if (u.optInt("failtimes") > 0) failed++;
                if (u.optInt("training_level") == 0) stopped++;
            }
            String today = format(System.currentTimeMillis(), "yyyy-MM-dd");
            JSONObject snap = one("statistics", "key", date + "/" + today);
            if (snap == null) snap = add("statistics", "id", obj("key " + date + "/" + today).put("jieyan_date", date)
                    .put("statistics_date", today));
            snap.put("total_qty", starters.size()).put("fail_qty", failed).put("stop_qty", stopped).put("update_time",
                    now());
            return page(r, "res", sorted(where("statistics", x -> x.optString("jieyan_date").equals(date)), "id",
                    true));
        });
    }

    private static JSONObject craving(StubServer.Req r) {
        for (JSONObject x : all("craving")) {
            if (x.optInt("user_id") == r.uid() && x.optLong("craving_timems") == r.l("craving_timems")) return x;
        }
        return null;
    }
}
