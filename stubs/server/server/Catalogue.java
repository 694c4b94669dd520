package server;

import static server.StubServer.*;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the operators of the service would have entered: regions, colours, membership plans, shop
 * items, knowledge lists, events and surveys. start() loads the small sample set below; tests add
 * more through StubServer.insert.
 */
final class Catalogue {

    private static final String BLOCK = " photo_url \"\" photo_width 0 photo_height 0 font_size 0 font_color 0 font_bold 0 text_align 0"
            + " html_text \"\" html_width 0 html_height 0 video_url \"\" video_poster_url \"\" video_width 0 video_height 0";
    private static final String PHOTO = " photo_url \"\" photo_width 0 photo_height 0";

    /** Per table: the id key, then the default of every key the client reads. */
    static final Map<String, String[]> TABLES = new HashMap<>();

    static {
        t("sys_address", "id", "parent_id 0 name \"\" child_qty 0");
        t("color", "color_id", "color_name \"\" color_rgb \"\"");
        t("member_plan", "member_id",
                "member_name \"\" member_desc \"\" price 0.0 price_text \"\" original_price_text \"\" tag_text \"\" days 0");
        t("sys_contact", "id", "title \"\" name \"\" tel \"\" mail \"\" weixin \"\" qq \"\"");
        t("shop_publicity", "id", "title \"\"" + PHOTO);
        t("shop_item", "item_id",
                "catalog_id 1 item_title \"\" item_desc \"\" item_status 1 item_icon_url \"\" item_poster_url \"\""
                + " item_poster_width 0 item_poster_height 0 price_std 0.0 price_max 0.0 price_desc \"\" wh_qty 0 resource_type 0"
                + " click_url \"\" list_date \"\" delist_date \"\" sort_key 0 month_sold \"\" reviews_qty 0 reviews_activity_id 0"
                + " max_qty_per_order 0 max_qty_per_user 0 buy_button_name_type 0 hidden_cart_button 0 item_poster2_url \"\""
                + " item_poster2_width 0 item_poster2_height 0 show_poster_type 0 ship_fee 0.0");
        t("news", "news_id", "news_title \"\" news_origin \"\" photo1_url \"\" photo1_width 0 photo1_height 0 photo2_url \"\" photo2_width 0"
                + " photo2_height 0 photo3_url \"\" photo3_width 0 photo3_height 0 read_num 0 reply_num 0 hot_num 0 mobile_url \"\" rt_group_id 0");
        t("method", "method_id",
                "method_from \"\" method_content \"\" total_rt_grade 0 rt_qty 0 hot_qty 0 rt_time \"\" sort_key 0");
        t("symptom", "symptom_id",
                "symptom_title \"\" symptom_content \"\" photo_url \"\" webpage_url \"\" attitude_qty 0 comment_qty 0 hot_qty 0");
        t("change", "change_id", "change_title \"\" webpage_url \"\" attitude_qty 0 comment_qty 0 hot_qty 0" + PHOTO);
        t("cyvedex", "cyvedex_id", "cyvedex_name \"\" attitude_qty 0 comment_qty 0 hot_qty 0" + PHOTO);
        t("product", "product_id", "product_name \"\" photo_url \"\" attitude_qty 0 comment_qty 0 hot_qty 0");
        t("wsr", "wsr_id", "wsr_type 0 wsr_title \"\" wsr_origin \"\" read_num 0 reply_num 0 hot_num 0 useful_num 0 useless_num 0 mobile_url \"\"");
        t("activity", "activity_id",
                "activity_name \"\" poster_url \"\" poster_width 0 poster_height 0 activity_status 1 sort_key 0"
                + " click_type 0 click_code \"\" mobile_url \"\" write_flg 1 group_id 0");
        t("survey", "survey_id", "survey_name \"\"");
        t("survey_question", "question_id",
                "survey_id 0 question_type 0 question_desc \"\" question_photo_url \"\" question_photo_width 0"
                + " question_photo_height 0 sort_key 0 result_qty 0 rt_group \"\"");
        t("survey_answer", "answer_id",
                "question_id 0 answer_key \"\" answer_desc \"\" answer_photo_url \"\" answer_photo_width 0"
                + " answer_photo_height 0 selected_qty 0");
        t("notice", "notice_id",
                "notice_content \"\" notice_photo_url \"\" notice_photo_width 0 notice_photo_height 0");
        t("ad", "ad_id", "ad_type 0 begin_date \"\" end_date \"\" ad_content \"\" image_url \"\" image_width 0 image_height 0 click_url \"\""
                + " browser_type 0 stop_msec 3000 update_time \"\" proportion 100 interval_sec 0 hide_type 0");
        t("forbid_key", "id", "forbid_key \"\" process_type 0 invalid_flg 0 update_timems 0");
        t("rt_group_status", "id", "group_id 0 group_status 0");
    }

    private Catalogue() {
    }

    private static void t(String table, String idKey, String defaults) {
        TABLES.put(table, new String[] {idKey, defaults});
    }

    /** Stores a row of a catalogue table, every key the client reads defaulted, and returns it. */
    static JSONObject insert(String table, JSONObject row) throws JSONException {
        String[] t = TABLES.get(table);
        fill(row, obj(t[1]));
        for (String blocks : new String[] {"details", "contents"}) {
            JSONArray list = row.optJSONArray(blocks);
            String text = table.equals("news") ? "news_content" : table.equals("wsr") ? "wsr_content"
                    : table.equals("activity") ? "activity_desc" : "content";
            for (int k = 0; list != null && k < list.length(); k++) {
                fill(list.getJSONObject(k), obj(BLOCK + " detail_id " + (k + 1) + " " + text + " \"\""));
            }
        }
        if (table.matches("news|wsr|activity|cyvedex|product")) {
            if (!row.has("details")) row.put("details", new JSONArray());
        }
        if (table.equals("shop_item")) {
            for (String key : new String[] {"itemphotos", "itemspecs", "itemdetails"}) {
                if (!row.has(key)) row.put(key, new JSONArray());
            }
            JSONArray specs = row.getJSONArray("itemspecs");
            for (int k = 0; k < specs.length(); k++) {
                JSONObject s = specs.getJSONObject(k).put("row_no", k + 1);
                for (int n = 1; n <= 20; n++) fill(s, obj("type" + n + " \"\" type" + n + "_qty 0 type" + n
                        + "_price 0.0"));
                if (!s.has("spec_title")) s.put("spec_title", "");
            }
            JSONArray details = row.getJSONArray("itemdetails");
            for (int k = 0; k < details.length(); k++) fill(details.getJSONObject(k), obj("description \"\"" + BLOCK));
        }
        return add(table, t[0], row);
    }

    /** The sample catalogue: the region list, colours, plans, two shop items and a little reading. */
    static void load() {
        try {
            JSONObject all = new JSONObject(SAMPLE);
            for (java.util.Iterator<String> it = all.keys(); it.hasNext(); ) {
                String table = it.next();
                JSONArray rows = all.getJSONArray(table);
                for (int k = 0; k < rows.length(); k++) insert(table, rows.getJSONObject(k));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final String SAMPLE = "{"
            + "sys_address:[{name:'北京市',child_qty:1},{name:'广东省',child_qty:2},{parent_id:1,name:'北京市',child_qty:2},"
            + "{parent_id:2,name:'广州市',child_qty:2},{parent_id:2,name:'深圳市',child_qty:1},{parent_id:3,name:'东城区'},"
            + "{parent_id:3,name:'海淀区'},{parent_id:4,name:'天河区'},{parent_id:4,name:'越秀区'},{parent_id:5,name:'南山区'}],"
            + "color:[{color_name:'天蓝',color_rgb:'4A90E2'},{color_name:'草绿',color_rgb:'7ED321'},{color_name:'橙黄',"
            + "color_rgb:'F5A623'},"
            + "{color_name:'玫红',color_rgb:'D0021B'}],"
            + "member_plan:[{member_name:'月度会员',member_desc:'30天会员',price:12.0,days:30},"
            + "{member_name:'年度会员',member_desc:'365天会员',price:98.0,original_price_text:'¥144',tag_text:'推荐',days:365}],"
            + "sys_contact:[{title:'客服',name:'戒烟助手客服',tel:'',mail:'',weixin:'',qq:''}],"
            + "shop_item:[{item_title:'戒烟口香糖',item_desc:'薄荷味，每盒12片',price_std:29.9,price_max:39.9,wh_qty:50,sort_key:2,"
            + "month_sold:'12',max_qty_per_order:5,itemspecs:[{spec_title:'口味',type1:'薄荷',type1_qty:30,type2:'水果',type2_qty:20}],"
            + "itemdetails:[{description:'想吸烟时嚼一片。'}]},"
            + "{item_title:'握力球',item_desc:'手上有事做，少想烟',price_std:15.0,price_max:15.0,wh_qty:20,sort_key:1,"
            + "month_sold:'3'}],"
            + "news:[{news_title:'戒烟第一周会发生什么',news_origin:'戒烟助手',details:[{news_content:'第一周最难，渴求一般几分钟就会过去。'}]}],"
            + "method:[{method_from:'戒烟助手',method_content:'想吸烟时先喝一杯水，做十次深呼吸。',sort_key:1,"
            + "rt_time:'2026-01-01 08:00:00'}],"
            + "symptom:[{symptom_title:'烦躁',symptom_content:'戒烟头几天容易烦躁，多运动会好一些。'},"
            + "{symptom_title:'失眠',symptom_content:'睡前少喝咖啡和茶。'}],"
            + "change:[{change_title:'20分钟后',webpage_url:''},{change_title:'一年后'}],"
            + "cyvedex:[{cyvedex_name:'渴求图鉴',details:[{content:'渴求来临时，记录它的强度。'}]}],"
            + "product:[{product_name:'尼古丁贴片',details:[{content:'每天一片，逐周减量。'}]}],"
            + "wsr:[{wsr_type:1,wsr_title:'应对渴求',wsr_origin:'戒烟助手',contents:[{wsr_content:'转移注意力，离开吸烟的场景。'}]}],"
            + "survey:[{survey_name:'戒烟调查'}],"
            + "survey_question:[{survey_id:1,question_desc:'你吸烟多少年了？',sort_key:1}],"
            + "survey_answer:[{question_id:1,answer_key:'A',answer_desc:'不到5年'},{question_id:1,answer_key:'B',"
            + "answer_desc:'5到10年'},"
            + "{question_id:1,answer_key:'C',answer_desc:'10年以上'}]"
            + "}";
}
