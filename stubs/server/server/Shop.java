/*
 * Registers the handlers for receiver addresses, the shop catalogue and its orders, membership
 * plans, payment order strings and the system and message lists into the shared ACTIONS map, and
 * reads and writes the in-memory tables through StubServer's helpers. Stored rows are live JSON
 * objects, so handlers change them in place: placing a shop order lowers each item's wh_qty, and
 * closing an unpaid one adds it back. Shop and member orders draw ids from the single "order"
 * sequence. A trade number is resolved by DES-decrypting it with the caller's user id. A payment
 * counts only when a payment_notice row exists.
 */
package server;

import static server.StubServer.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Receiver addresses, the shop and its orders, membership, payments and the system lists. */
final class Shop {

    private static final String ADDRESS = "receiver_name receiver_phone receiver_state_id receiver_state receiver_city_id"
            + " receiver_city receiver_town_id receiver_town receiver_zip receiver_address";

    private Shop() {
    }

    /** Orders of both kinds share one id sequence, so a trade number names exactly one order. */
    static JSONObject order(String table, JSONObject row) throws JSONException {
        row.put("order_id", (long) next("order")).put("cre_date", now());
        all(table).add(row);
        return row;
    }

    /** The caller's order that a trade number (order id DES-encrypted with the user id) names. */
    static JSONObject trade(Req r, String tradeNo) {
        String id = decryptDes(tradeNo, String.valueOf(r.uid()));
        for (String table : new String[] {"member_order", "shop_order"}) {
            JSONObject o = id == null ? null : one(table, "order_id", id);
            if (o != null && o.optInt("user_id") == r.uid()) return o;
        }
        throw new Fail(3, "订单不存在");
    }

    /**
     * Whether the payment provider has confirmed the order. Its notices would be kept in
     * payment_notice; no provider reaches this machine, so none arrives and nothing gets paid.
     */
    static boolean paid(JSONObject order) {
        return one("payment_notice", "order_id", order.optLong("order_id")) != null;
    }

    static JSONObject orderOut(JSONObject o) throws JSONException {
        List<JSONObject> ships = where("shop_ship", x -> x.optLong("order_id") == o.optLong("order_id"));
        return copy(o).put("ships", new JSONArray(ships));
    }

    static void register() {
        Map<String, Handler> a = ACTIONS;
        a.put("add_user_receive_address", r -> {
            JSONObject x = add("address", "receiver_id", take(obj("user_id " + r.uid()), r, ADDRESS));
            return ok().put("new_id", x.optInt("receiver_id"));
        });
        a.put("update_user_receive_address", r -> {
            JSONObject x = must("address", "receiver_id", r.i("receiver_id"), 3);
            if (x.optInt("user_id") != r.uid()) return err(5, "没有权限");
            take(x, r, ADDRESS);
            return ok();
        });
        a.put("delete_user_receive_address", r -> {
            JSONObject x = must("address", "receiver_id", r.i("receiver_id"), 3);
            if (x.optInt("user_id") != r.uid()) return err(5, "没有权限");
            all("address").remove(x);
            return ok();
        });
        a.put("get_user_receive_address", r -> page(r, "res", where("address", x -> x.optInt("user_id") == r.uid())));
        a.put("get_shop_item", r -> page(r, "items", sorted(where("shop_item", x -> (r.i("catalog_id") <= 0
                || x.optInt("catalog_id") == r.i("catalog_id"))
                && (r.i("start_sortkey") < 0 || x.optInt("sort_key") > r.i("start_sortkey"))
                && (r.i("end_sortkey") < 0 || x.optInt("sort_key") < r.i("end_sortkey"))), "sort_key", true)));
        a.put("get_shop_item_detail", r -> {
            JSONObject item = must("shop_item", "item_id", r.i("item_id"), 3);
            int mine = 0;
            for (JSONObject o : where("shop_order", x -> r.me != null && x.optInt("user_id") == r.uid()
                    && x.optInt("order_status") != 9)) {
                for (int k = 0; k < o.getJSONArray("items").length(); k++) {
                    JSONObject line = o.getJSONArray("items").getJSONObject(k);
                    if (line.optInt("item_id") == item.optInt("item_id")) mine += line.optInt("order_qty");
                }
            }
            return fill(ok(), item).put("user_order_qty", mine);
        });
        a.put("add_shop_order", r -> {
            // 9 would tell the client the order is placed: a caller without a session gets 1
            if (r.me == null) return err(1, "请先登录");
            // the cart orders all its lines at once: item_id, spec1_index, spec2_index and order_qty are comma lists
            String[] ids = r.s("item_id").split(",");
            JSONArray lines = new JSONArray();
            double total = 0;
            double ship = 0;
            for (int n = 0; n < ids.length; n++) {
                JSONObject item = must("shop_item", "item_id", ids[n].trim(), 3);
                int qty = part(r, "order_qty", n);
                if (qty <= 0 || item.optInt("max_qty_per_order") > 0
                        && qty > item.optInt("max_qty_per_order")) return err(4, "购买数量不符合要求");
                if (qty > item.optInt("wh_qty")) return err(5, "库存不足");
                double price = item.optDouble("price_std");
                String[] spec = {"", ""};
                JSONArray specs = item.optJSONArray("itemspecs");
                for (int k = 0; specs != null && k < specs.length() && k < 2; k++) {
                    int index = part(r, "spec" + (k + 1) + "_index", n);
                    JSONObject s = specs.getJSONObject(k);
                    if (index <= 0 || s.optString("type" + index).isEmpty()) continue;
                    spec[k] = s.optString("type" + index);
                    if (s.optDouble("type" + index + "_price") > 0) price = s.optDouble("type" + index + "_price");
            }
            JSONObject line = obj("order_qty " + qty).put("item_id", item.optInt("item_id")).put("item_title",
                    item.optString("item_title"))
                    .put("item_icon_url", item.optString("item_icon_url")).put("item_spec1", spec[0]).put("item_spec2",
                    spec[1]).put("item_price", price);
            lines.put(line);
            total += price * qty;
            ship = Math.max(ship, item.optDouble("ship_fee", 0));
            }
            for (int n = 0; n < lines.length(); n++) {
                JSONObject item = one("shop_item", "item_id", lines.getJSONObject(n).optInt("item_id"));
                item.put("wh_qty", item.optInt("wh_qty") - lines.getJSONObject(n).optInt("order_qty"));
            }
            JSONObject o = take(obj("order_status 0 refund_status 0 ship_status 0 ship_fee " + ship), r, ADDRESS + " buyer_comment");
            o.put("user_id", r.uid()).put("total_fee", total + ship).put("items", lines)
                    .put("payment_date", "").put("ship_company", "").put("ship_no", "").put("ship_date", "")
                    .put("ship_result_url", "");
            order("shop_order", o);
            return ok().put("order_id", o.optLong("order_id")).put("total_fee", o.optDouble("total_fee"))
                    .put("ship_fee", o.optDouble("ship_fee"));
        });
        a.put("get_shop_order", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject o : sorted(where("shop_order", x -> x.optInt("user_id") == r.uid()
                    && (r.l("start_order_id") <= 0 || x.optLong("order_id") > r.l("start_order_id"))
                    && (r.l("end_order_id") <= 0 || x.optLong("order_id") < r.l("end_order_id"))
                    && (r.s("order_status").isEmpty() || listed(r.s("order_status"), x.optInt("order_status")))
                    && (r.s("except_order_status").isEmpty()
                    || !listed(r.s("except_order_status"), x.optInt("order_status")))), "order_id", true)) {
                out.add(orderOut(o));
            }
            return page(r, "orders", out);
        });
        a.put("update_shop_order_close", r -> {
            JSONObject o = shopOrder(r);
            if (o.optInt("order_status") != 0) return err(4, "订单不能关闭");
            o.put("order_status", 9);
            for (int k = 0; k < o.getJSONArray("items").length(); k++) {
                JSONObject line = o.getJSONArray("items").getJSONObject(k);
                JSONObject item = one("shop_item", "item_id", line.optInt("item_id"));
                if (item != null) item.put("wh_qty", item.optInt("wh_qty") + line.optInt("order_qty"));
            }
            return ok();
        });
        a.put("update_shop_order_pay", r -> {
            JSONObject o = trade(r, r.s("order_id"));
            if (o.optInt("order_status") != 0) return err(4, "订单状态不能支付");
            if (!paid(o)) return err(7, "没有收到支付结果");
            o.put("order_status", 1).put("payment_date", now()).put("payment_type", r.i("payment_type"));
            return ok();
        });
        a.put("update_shop_order_refund", r -> {
            JSONObject o = shopOrder(r);
            if (o.optInt("order_status") != 1 && o.optInt("order_status") != 2) return err(4, "订单没有支付，不能退款");
            o.put("refund_status", 1).put("refund_reason_type", r.i("reason_type"));
            return ok();
        });
        a.put("add_shop_purchase_intention", r -> {
            must("shop_item", "item_id", r.i("item_id"), 3);
            add("purchase_intention", "id", take(obj("user_id " + r.uid()), r, "item_id contact"));
            return ok();
        });
        a.put("add_shop_action", r -> {
            add("shop_action", "id", take(obj("user_id " + (r.me == null ? 0 : r.uid())), r,
                    "act_type click_from_type item_id order_id"));
            return ok();
        });
        registerPayment(a);
        registerSystem(a);
    }

    /** The n-th number of a comma list parameter, -1 when there is none. */
    private static int part(Req r, String key, int n) {
        String[] v = r.s(key).split(",");
        return n < v.length && v[n].trim().matches("-?\\d+") ? Integer.parseInt(v[n].trim()) : -1;
    }

    /** Whether a comma list of statuses ("1,3,2,8,0") holds the status. */
    private static boolean listed(String list, int status) {
        return ("," + list.replace(" ", "") + ",").contains("," + status + ",");
    }

    private static JSONObject shopOrder(Req r) {
        JSONObject o = one("shop_order", "order_id", r.s("order_id"));
        if (o == null) o = trade(r, r.s("order_id"));
        if (o.optInt("user_id") != r.uid()) throw new Fail(5, "没有权限");
        return o;
    }

    private static void registerPayment(Map<String, Handler> a) {
        a.put("get_member_list", r -> {
            JSONObject me = r.me();
            return rows(ok().put("member_flg", me.optInt("member_flg")).put("member_expiry_date",
                    me.optString("member_expiry_date")),
                    "members", null, sorted(all("member_plan"), "member_id", false));
        });
        a.put("add_member_order", r -> {
            JSONObject plan = must("member_plan", "member_id", r.i("member_id"), 3);
            int qty = Math.max(1, r.i("qty"));
            JSONObject o = order("member_order", obj("order_status 0 user_id " + r.uid()
                    + " member_id " + plan.optInt("member_id") + " qty " + qty)
                    .put("total_fee", plan.optDouble("price") * qty));
            return ok().put("order_id", o.optLong("order_id")).put("total_fee", o.optDouble("total_fee"));
        });
        a.put("confirm_member_payment", r -> {
            JSONObject o = trade(r, r.s("trade_no"));
            if (!paid(o)) return err(7, "没有收到支付结果");
            JSONObject plan = one("member_plan", "member_id", o.optInt("member_id"));
            o.put("order_status", 1);
            r.me().put("member_flg", 1).put("member_expiry_date", format(System.currentTimeMillis()
                    + 86400000L * plan.optInt("days") * o.optInt("qty"), "yyyy-MM-dd HH:mm:ss"));
            return ok();
        });
        a.put("get_alipay_orderinfo", r -> {
            JSONObject o = trade(r, r.s("order_id"));
            if (o.optInt("order_status") != 0) return err(4, "订单已处理");
            if (Math.abs(o.optDouble("total_fee") - r.d("total_fee")) > 0.005) return err(5, "金额不符");
            // Unlike the signed order string that the Alipay SDK expects from a merchant server,
            // this one is built locally from the order id, fee and the caller's title and
            // description, with no app id or signature.
            return ok().put("order_info", "out_trade_no=" + o.optLong("order_id")
                    + "&total_amount=" + o.optDouble("total_fee")
                    + "&subject=" + r.s("item_title") + "&body=" + r.s("item_desc"));
        });
        a.put("get_wxpay_prepayinfo", r -> {
            JSONObject o = trade(r, r.s("order_id"));
            if (o.optInt("order_status") != 0) return err(4, "订单已处理");
            if (Math.abs(o.optDouble("total_fee") - r.d("total_fee")) > 0.005) return err(5, "金额不符");
            JSONObject p = add("prepay", "id", obj("order_id " + o.optLong("order_id")));
            // The partner id and prepay id are made up here from the prepay row's id and the order
            // id, unlike WeChat Pay, where the prepay id is issued by WeChat's own order API.
            return ok().put("wx_partnerid", "stub" + p.optInt("id")).put("wx_prepayid",
                    "prepay" + o.optLong("order_id") + "x" + p.optInt("id"))
                    .put("wx_apikey", "Sign=WXPay");
        });
    }

    private static void registerSystem(Map<String, Handler> a) {
        a.put("get_sys_address", r -> page(r, "res", sorted(where("sys_address",
                x -> x.optInt("parent_id") == Math.max(0, r.i("parent_id"))), "id", false)));
        a.put("get_sys_contact_info", r -> page(r, "res", all("sys_contact")));
        a.put("get_sys_shop_publicity", r -> page(r, "res", all("shop_publicity")));
        a.put("get_all_new_system_data", r -> {
            JSONObject o = ok();
            rows(o, "ads", "ad_total", all("ad"));
            rows(o, "activities", "activity_total", sorted(all("activity"), "sort_key", true));
            List<JSONObject> questions = new ArrayList<>();
            for (JSONObject q : where("survey_question", x -> x.optInt("sort_key") >= 0)) {
                JSONObject s = one("survey", "survey_id", q.optInt("survey_id"));
                questions.add(copy(q, "survey_name", s == null ? "" : s.optString("survey_name")));
            }
            rows(o, "survey_questions", "survey_question_total", questions);
            rows(o, "forbidkeys", "forbidkey_total", where("forbid_key",
                    x -> x.optLong("update_timems") > r.l("forbid_key_update_timems")));
            return rows(o, "rt_group_statuses", "rt_group_status_total", all("rt_group_status"));
        });
        a.put("get_new_usermessage", r -> rows(ok(), "messages", "message_count", userMessages(r)));
        a.put("get_all_new_message", r -> {
            JSONObject o = rows(ok(), "messages", "message_count", userMessages(r));
            List<JSONObject> friends = new ArrayList<>();
            for (JSONObject m : where("friend_message", x -> x.optInt("to_user_id") == r.uid()
                    && x.optInt("read_flg") == 0 && x.optInt("deleted") == 0)) {
                friends.add(Groups.friendOut(m));
                m.put("read_flg", 1);
            }
            rows(o, "friend_messages", "friend_message_total", friends);
            List<JSONObject> notices = where("notice", x -> x.optInt("notice_id") > r.i("last_server_max_notice_id"));
            int max = Math.max(0, r.i("last_server_max_notice_id"));
            for (JSONObject n : notices) max = Math.max(max, n.optInt("notice_id"));
            return rows(o.put("server_max_notice_id", max), "notices", "notice_total", notices);
        });
    }

    /** The caller's user messages not fetched before; each is handed out once. */
    private static List<JSONObject> userMessages(Req r) {
        List<JSONObject> out = where("user_message", x -> x.optInt("to_id") == r.uid() && x.optInt("delivered") == 0);
        for (JSONObject m : out) {
            try {
                m.put("delivered", 1);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }
}
