/*
 * Creates and migrates the on-device SQLite database "smoking". It holds cached posts and their
 * photos, user and friend lists, messages and notices, ads, a shopping cart and addresses, smoking
 * timelines and daily quantities, drafts and craving entries. Callers get one shared helper from
 * getInstance. The framework calls onCreate when the database file does not exist yet and
 * onUpgrade when the stored version is below 43, the first time the database is opened through the
 * helper. onCreate issues the current tables in one pass, while onUpgrade replays numbered steps
 * from the stored version upward, and its last step uses hasColumn to skip a column an earlier
 * step may already have made.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps no state of its own apart from the cached instance. Every schema statement runs through
 * execSQL on the database object the framework passes in, so nothing in this class opens or closes
 * the database itself.
 */
public class SmokingDbHelper extends SQLiteOpenHelper {
    /**
     * Cached helper returned by getInstance. It stays null until the first getInstance call, and
     * nothing in this class resets it, so the context given on that first call is the one the
     * helper is built with.
     */
    private static SmokingDbHelper m_dbHelper = null;

    /**
     * Builds the helper only on the first call; every later call returns the stored object
     * whatever context it passes, so callers that go through here share one helper and its
     * connection.
     */
    public static SmokingDbHelper getInstance(Context context) {
        if (m_dbHelper == null) {
            m_dbHelper = new SmokingDbHelper(context);
        }
        return m_dbHelper;
    }

    /**
     * Public, so code can also build its own helper outside getInstance; such a helper works on
     * the same "smoking" database file.
     */
    public SmokingDbHelper(Context context) {
        // Registers the file name "smoking", the default cursor factory (null) and schema version
        // 43. This number has to match the highest threshold in onUpgrade: with 43 here and the
        // last step guarded by oldVersion < 43, a database stored at 42 runs exactly that step and
        // is then stamped 43. The constructor opens nothing; onCreate or onUpgrade run only when
        // the database is first requested for reading or writing.
        super(context, "smoking", null, 43);
    }

    /**
     * Runs only when no database file exists yet, inside a transaction the framework opens, so if
     * any statement throws the whole creation rolls back and no version is stored. A fresh install
     * never passes through onUpgrade, so every table and column that current code reads has to be
     * created here directly; a column added only by an upgrade step would be missing on new
     * installs.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Post cache in which each row also carries, in the parent columns, the post it forwards,
        // so a forward can be shown from one row. The table has no primary key or unique
        // constraint, so inserting the same rtId twice keeps two rows; replacing a post means
        // deleting its old row first.
        db.execSQL("Create table t_comrt("
                        + "comrt_type integer "//类型
                        + ",rtId integer "//用户发帖Id
                        + ",userId integer "//发帖人ID
                        + ",userName text "//发帖人名称
                        + ",userSex integer "//发帖用户性别
                        + ",viewTimes integer "//观看人数
                        + ",rtType integer "//转发类型
                        + ",privateFlg integer "//私信标记
                        + ",rtTime integer "//发帖时间
                        + ",rtContent text "//发帖内容
                        + ",rtFlg integer "//发帖标志位
                        + ",topicId integer "//话题ID
                        + ",groupid integer "//分组ID
                        + ",topid integer "//置顶标识
                        + ",parentId integer "//转发源ID
                        + ",parentUserId integer "//转发源发帖人ID
                        + ",parentUserName text "//转发源发帖人名称
                        + ",parentUserSex integer "//转发源发帖人性别
                        + ",parentViewTimes integer "//转发源观看人数
                        + ",parentRtTime integer "//转发源发帖时间
                        + ",parentRtContent text "//转发源发帖内容
                        + ",parentRtFlg integer   "//转发源发帖FLG
                        + ",replay_num integer "//回复数量
                        + ",replay_time text "//最新回复时间
                        + ",timemillis integer "
                        + ",synctimems integer "
                        + ",headPhotoUrl text "//头像URL
                        + ",headThumbnailPhotoUrl text "//头像缩略图URL
                        + ",attitudeNum integer  default 0"
                        + ",rtPhotoNum integer  default 0"//相片数量
                        + ",parentHeadPhotoUrl text "//头像URL
                        + ",parentHeadThumbnailPhotoUrl text "//头像缩略图URL
                        + ",parentRtPhotoNum integer  default 0"//相片数量
                        + ",userType integer  default 0"
                        + ",userLevel integer  default 0"
                        + ",parentUserType integer  default 0"
                        + ",parentUserLevel integer  default 0"
                        + ");");

        // _id is an autoincrement key, so ids of deleted alarms are not handed out again.
        // alarmtime is stored as text, so ordering by it sorts as strings, and the four
        // alarmreserve columns have no defaults and read null until written.
        db.execSQL("Create table t_alarmclock("
                        + "_id integer primary key autoincrement"
                        + ",alarmtype integer "//闹钟类型
                        + ",alarmused integer "//有效性
                        + ",alarmmessage text "//闹钟提醒内容
                        + ",alarmtime text "//闹钟时间
                        + ",alarmreserve1 integer "
                        + ",alarmreserve2 integer "
                        + ",alarmreserve3 text "
                        + ",alarmreserve4 text "
                        + " );");

        // Has no key, so several rating rows can share one methodid.
        db.execSQL("Create table t_methodrt("
                        + "methodid integer "//方法
                        + ",rtgrade integer "//点评级别
                        + ",rtcontent text "//点评信息内容
                        + " );");

        // A single-column list with no key: a symptom counts as stored when its id has a row, and
        // nothing stops the same id from being stored twice.
        db.execSQL("Create table t_symptom("
                        + "symptom_id integer "//状态
                        + " );");

        // messageid is the primary key, so a plain insert of an id that is already present fails
        // with a constraint error instead of updating the row. Photo width, photo height and
        // servermessageid fall back to 0 when an insert omits them, while memekey has no default
        // and reads null.
        db.execSQL("Create table t_friend_message("
                        + "messageid integer "
                        + " primary key"
                        + ",messagetype integer "//消息类型
                        + ",userid integer "//用户ID
                        + ",username text "//用户称谓
                        + ",usersex integer "//用户性别
                        + ",headphotourl text "//用户头像
                        + ",messagecontent text "//消息内容
                        + ",createtime text "//生成时间
                        + ",createtimems integer "//生成毫秒
                        + ",readflg integer "//阅读标志
                        + ",headthumbnailphotourl text "//用户头像缩略图
                        + ",messagephotourl text "//消息相片URL
                        + ",messagethumbnailphotourl text "//消息相片缩略图
                        + ",messagephotowidth integer  default 0"//消息相片宽度
                        + ",messagephotoheight integer  default 0"//消息相片高度
                        + ", servermessageid integer  default 0"//服务器消息id
                        + ",memekey text"
                        + " );");

        // ad_id is the key, one row per ad. begin_date and end_date are text, so any comparison
        // made on them in SQL is a string comparison. proportion falls back to 1 and the image
        // sizes to 0 when an insert leaves them out.
        db.execSQL("Create table t_ad_resource("
                        + "ad_id integer "
                        + " primary key"
                        + ",ad_type integer "//广告类型
                        + ",begin_date text "//有效开始期
                        + ",end_date text "//有效截止期
                        + ",image_url text "//广告标志URL
                        + ",image_width integer default 0"//广告标志宽度
                        + ",image_height integer default 0"//广告标志高度
                        + ",click_url text "//点击跳转的URL
                        + ",browser_type integer "//浏览器类型
                        + ",stop_msec integer "//显示毫秒
                        + ",ad_content text" //广告内容
                        + ", update_time text" //广告更新时间
                        + ", proportion integer default 1" //广告比例
                        + ", interval_sec integer " //多图切换时间间隔,秒
                        + ",hide_type integer" //页面自动隐藏类型
                        + " );");

        // One row per photo of a post, identified by rtId and rowNo. There is no key or foreign
        // key, so the schema lets two rows share the same pair, and removing a post row does not
        // remove its photo rows.
        db.execSQL("Create table t_rt_photo("
                        + "rtId integer "//帖文ID
                        + ",rowNo integer "//相片序号
                        + ",photoUrl text "//相片URL
                        + ",thumbnailPhotoUrl text "//相片缩略图URL
                        + ",photoWidth integer "//相片宽
                        + ",photoHeight integer"//相片高
                        + " );");

        // id autoincrements locally, while receiver_id is a separate column that stays 0 when not
        // written. default_flg falls back to 0, and the schema itself does not prevent several
        // rows from carrying a nonzero flag at the same time.
        db.execSQL("Create table t_receiver_address("
                        + "id integer primary key autoincrement"
                        + ",receiver_id integer default 0 "
                        + ",receiver_name text "//收件人
                        + ",receiver_phone text "//收件手机
                        + ",receiver_state text "//收件省份
                        + ",receiver_city text "//收件市
                        + ",receiver_zip text "//收件邮编
                        + ",receiver_address text "//收件地址
                        + ",default_flg integer  default 0"//默认地址
                        + ", receiver_state_id integer  default 0"
                        + ", receiver_city_id integer  default 0"
                        + ", receiver_town_id integer  default 0"
                        + ", receiver_town text"
                        + " );");

        // One row per cart line under a local autoincrement id. Nothing is unique on itemid, so
        // the same item with the same specs can occupy two rows. itemprice is a real, so prices
        // are floating-point values and sums over them can carry rounding error.
        db.execSQL("Create table t_shop_cart("
                        + "id integer primary key autoincrement"
                        + ",itemid integer "//物品ID
                        + ",itemtitle text "//物品名称
                        + ",itemiconurl text "//物品图标URl
                        + ",spec1 text "//物品规格1
                        + ",spec1index integer "//规格1索引
                        + ",spec2 text "//物品规格2
                        + ",spec2index integer "//规格2索引
                        + ",itemprice real "//物品价格
                        + ", orderqty integer "//订货数量
                        + " );");

        // questionid is the key, so each survey question keeps a single answer row; answerid is
        // stored as text rather than as an integer.
        db.execSQL("Create table t_survey_result("
                        + "questionid integer"
                        + " primary key"
                        + ",answerid text "//选择序号
                        + ",answercontent text"//回答内容
                        + " );");

        // userid is the key, so each user has one row; synctimems and usertype read 0 when an
        // insert omits them.
        db.execSQL("Create table t_userlist("
                        + "userid integer primary key"
                        + ",username text "//用户名
                        + ",usersex integer "//用户性别
                        + ",userlevel integer "//戒烟级别
                        + ",headphotofilename text "//用户头像文件名
                        + ",headphotourl text "//用户头像URL
                        + ",synctimems integer  default 0"//同步时间
                        + ",usertype integer default 0 "//用户类型
                        + " );");

        // Holds nothing but unique user ids, so being on the list means having a row here;
        // t_blacklist below has the same shape.
        db.execSQL("Create table t_friendlist("//好友列表
                        + "userid integer primary key"
                        + " );");

        db.execSQL("Create table t_blacklist("//黑色名单列表
                        + "userid integer primary key"
                        + " );");

        // No key, so the same attitude_id and attitude_type pair can be recorded more than once.
        // attitude_type falls back to 0 and attitude_like to 1, and attitude_score is text rather
        // than a number.
        db.execSQL("Create table t_attitude("
                        + "attitude_id integer "//态度对象ID
                        + ",attitude_type integer  default 0" //态度对象类别
                        + ",attitude_like integer  default 1" //态度对象是否是正向
                        + ",attitude_score text  "//打星分值
                        + ",create_ms integer"//点赞毫秒
                        + " );");

        // id is the key; processtype reads 0 for a row that does not set it.
        db.execSQL("Create table t_forbidkeys("
                        + "id integer "
                        + " primary key"
                        + ",value text "//内容
                        + ",processtype integer  default 0"//处理类型
                        + ");");

        // id is the key, so collecting the same id a second time with a plain insert fails instead
        // of adding a row.
        db.execSQL("Create table t_collect_tribe("
                        + "id integer "
                        + " primary key"
                        + ",name text "//部族名称
                        + ",type integer "//收藏类型
                        + ",collect_timems integer"//收藏的时间
                        + " );");

        // notice_id is the key. The whole notice body sits in one text value, so its inner fields
        // cannot be filtered as columns in SQL.
        db.execSQL("Create table t_notice("//系统消息
                        + "notice_id integer "
                        + " primary key"
                        + ",notice_content text "//系统消息内容json
                        + ",photo_url text "//相片URL
                        + ",photo_width integer "
                        + ",photo_height integer"
                        + ", cre_date text"
                        + " );");

        // id is the key. last_online_timems and credatetimems fall back to 0, so a row inserted
        // without them reads 0 rather than null.
        db.execSQL("Create table t_my_tribe("//我部族
                        + "id integer "
                        + " primary key"
                        + ",name text "//部族名称
                        + ",iconurl text "//图标URL
                        + ",tribe_status integer "//部族状态
                        + ",user_type integer"//用户性质
                        + ", last_online_timems integer   default 0"//最后在线时间
                        + ",credatetimems integer   default 0"//创建部族时间
                        + ");");

        // No key, so one group_id can have more than one status row.
        db.execSQL("Create table t_rt_group_status("
                        + "group_id integer"
                        + " ,group_status integer"//帖子分组的置顶状态
                        + " );");

        // No key, so one user id can end up with several remark name rows.
        db.execSQL("Create table t_remark_user("
                        + "remark_user_id integer"
                        + " ,remark_user_name text"//用户备注名称
                        + " );");

        // The comma that separates update_time from cre_timems sits at the end of the update_time
        // fragment, which is why the next fragment starts without a comma of its own.
        db.execSQL("Create table t_statistics_jieyan("
                        + "jieyan_date text"//统计日期
                        + " ,statistics_date text"
                        + " ,total_qty integer"//参加戒烟信息的总人数
                        + " ,stop_qty integer"//当前坚持戒烟的人数
                        + " ,fail_qty integer"//戒烟失败的人数
                        + " ,update_time text,"//统计值更新时间
                        + " cre_timems integer"
                        + " );");

        // Each row copies the author's details next to the content, so a content list can be read
        // from this table alone. There is no key, so uc_id values are not forced to be unique; the
        // comma after parent_content_brif text again closes its fragment, so cre_timems starts
        // without one.
        db.execSQL("Create table t_uscontent("
                        + "uc_id integer"
                        + " ,content_type integer"//内容类别
                        + " ,content_id integer"//内容ID
                        + " ,user_id integer"//发帖人
                        + " ,user_name text"
                        + " ,user_sex integer"
                        + " ,user_type integer"//用户类型
                        + " ,head_photo_url text"
                        + " ,user_training_level integer"//戒烟级别
                        + " ,user_traiing_data integer"//注册天数
                        + " ,content_cre_date text"//内容创建时间
                        + " ,content_brif text"//内容简介
                        + " ,photo_num integer"//相片数量
                        + " ,photo_url text"//图片URL
                        + " ,thumbnail_photo_url text"//缩略图URL
                        + " ,photo_width integer default 0"//width
                        + ",photo_height integer default 0"//height
                        + ",attitude_qty integer"//点赞数
                        + " ,comment_qty integer"//评论数
                        + " ,reserve_int integer"//个人中心使用
                        + " ,reserve_text text"//个人中心使用
                        + " ,parent_content_type integer"//父内容类型
                        + " ,parent_content_id integer"//父内容ID
                        + " ,parent_content_brif text,"//父内容简介
                        + " cre_timems integer"
                        + " );");

        // message columns describe the user and item behind a notification, and reply columns the
        // content that was replied to or liked, each with its own photo size pair.
        // message_meme_key is part of this create, and the version 38 upgrade step creates the
        // same column, which is why the version 43 step checks for it.
        db.execSQL("Create table t_usermessage("
                        + "cre_timems integer"
                        + " , message_type integer" //消息类别
                        + " ,message_date text"//消息时间
                        + " ,message_user_id integer"//发帖人id
                        + " ,message_user_name text"//发帖人称谓
                        + " ,message_user_sex integer"//发帖人性别
                        + " ,message_head_photo_url text"//发帖人头像
                        + " ,message_content_type integer"//内容类别
                        + " ,message_content_id integer"//内容ID
                        + " ,message_content text"//内容简介
                        + " ,message_photo_url text"//图片URL
                        + " ,message_photo_width integer"//width
                        + " ,message_photo_height integer"//height
                        + " ,message_meme_key text"//meme key
                        + " ,message_reserve_int integer"
                        + " ,message_reserve_text text"
                        + " ,reply_content_type integer"//被回复点赞内容类别
                        + " ,reply_content_id integer"//被回复点赞内容ID
                        + " ,reply_content text"//被回复点赞内容简介
                        + " ,reply_photo_url text"//被回复点赞内容图片URL
                        + " ,reply_photo_width integer"//width
                        + " ,reply_photo_height integer"//height
                        + " );");

        // Stores for a message group the last message id and when it was updated; with no key, one
        // group can collect several rows.
        db.execSQL("Create table t_mgroup_lastmessage("
                        + "update_timems integer"
                        + " , mgroup_id integer" //消息组
                        + " ,message_id integer" //消息ID
                        + " );");

        // A single-column list of collected content ids with no key, so the same id can appear
        // twice.
        db.execSQL("Create table t_collect("
                        + "contentid integer"
                        + " );");
        // One builder is reused for every remaining statement. setLength(0) after each execSQL
        // empties it; without that the next CREATE would be appended to the previous text and
        // execSQL would reject the combined statement.
        StringBuilder timelineSql = new StringBuilder();
        timelineSql.append("create table ");
        timelineSql.append("t_timeline1");
        timelineSql.append("(");
        timelineSql.append("timeline_time_ms");
        // An integer primary key in SQLite becomes the rowid, so each timeline_time_ms value can
        // occur once, and a second insert with the same millisecond value fails.
        timelineSql.append(" integer primary key,");
        timelineSql.append("timeline_time_str");
        timelineSql.append(" text ,");
        timelineSql.append("timeline_type");
        timelineSql.append(" integer default 0,");
        timelineSql.append("cd_second");
        timelineSql.append(" integer default 0 ,");
        timelineSql.append("training_level");
        timelineSql.append(" integer default 0 ,");
        timelineSql.append("training_level_days");
        timelineSql.append(" integer default 0 ,");
        timelineSql.append("signed_jieyan_days");
        timelineSql.append(" integer default 0 ,");
        timelineSql.append("point_jieyan_days");
        timelineSql.append(" integer default 0 ,");
        timelineSql.append("last_smoking_datetime");
        timelineSql.append(" text,");
        timelineSql.append("plan_type");
        timelineSql.append(" integer default 0 ,");
        timelineSql.append("plan_start_num");
        timelineSql.append(" integer default 0 ,");
        timelineSql.append("plan_period_days");
        timelineSql.append(" integer default 0 ,");
        timelineSql.append("plan_period_change_num");
        timelineSql.append(" integer default 0 ");
        timelineSql.append(")");
        // execSQL runs exactly one statement, so each table is executed as soon as its text is
        // complete and before the builder is cleared.
        db.execSQL(timelineSql.toString());
        timelineSql.setLength(0);

        // Same columns as t_timeline1 plus post_status and delete_flg, but here timeline_time_ms
        // is an ordinary column defaulting to 0, so several pending rows can share one time value.
        timelineSql.append("create table ");
        timelineSql.append("t_timeline1_post");
        timelineSql.append("(");
        timelineSql.append("post_status");
        timelineSql.append(" integer default 0, ");
        timelineSql.append("delete_flg");
        timelineSql.append(" integer default 0, ");
        timelineSql.append("timeline_time_ms");
        timelineSql.append(" integer default 0, ");
        timelineSql.append("timeline_time_str");
        timelineSql.append(" text ,");
        timelineSql.append("timeline_type");
        timelineSql.append(" integer default 0,");
        timelineSql.append("cd_second");
        timelineSql.append(" integer default 0 ,");
        timelineSql.append("training_level");
        timelineSql.append(" integer default 0 ,");
        timelineSql.append("training_level_days");
        timelineSql.append(" integer default 0 ,");
        timelineSql.append("signed_jieyan_days");
        timelineSql.append(" integer default 0 ,");
        timelineSql.append("point_jieyan_days");
        timelineSql.append(" integer default 0 ,");
        timelineSql.append("last_smoking_datetime");
        timelineSql.append(" text,");
        timelineSql.append("plan_type");
        timelineSql.append(" integer default 0 ,");
        timelineSql.append("plan_start_num");
        timelineSql.append(" integer default 0 ,");
        timelineSql.append("plan_period_days");
        timelineSql.append(" integer default 0 ,");
        timelineSql.append("plan_period_change_num");
        timelineSql.append(" integer default 0 ");
        timelineSql.append(")");
        db.execSQL(timelineSql.toString());
        timelineSql.setLength(0);
        // No key; plan_date and time are text, with dayseconds as an integer next to them that
        // reads 0 when omitted.
        timelineSql.append("create table ");
        timelineSql.append("t_smokeplantime");
        timelineSql.append("(");
        timelineSql.append("plan_date");
        timelineSql.append(" text ,");
        timelineSql.append("time");
        timelineSql.append(" text ,");
        timelineSql.append("dayseconds");
        timelineSql.append(" integer default 0 ");
        timelineSql.append(")");
        db.execSQL(timelineSql.toString());
        timelineSql.setLength(0);
        // smoke_date is a text primary key, so each date string has one row; the same day written
        // in two different formats would count as two different rows.
        timelineSql.append("create table ");
        timelineSql.append("t_smokeqty");
        timelineSql.append("(");
        timelineSql.append("smoke_date");
        timelineSql.append(" text primary key,");
        timelineSql.append("smoke_qty");
        timelineSql.append(" integer default 0, ");
        timelineSql.append("manual_update_timems");
        timelineSql.append(" integer default 0, ");
        timelineSql.append("update_timems");
        timelineSql.append(" integer default 0 ");
        timelineSql.append(")");
        db.execSQL(timelineSql.toString());
        timelineSql.setLength(0);

        //草稿
        timelineSql.append("create table ");
        // timems is the integer primary key, so two drafts saved in the same millisecond collide.
        // Photo paths sit in nine fixed columns, so a draft can point to at most nine files;
        // forward_photo_index is text.
        timelineSql.append("t_send_draft");
        timelineSql.append("(");
        timelineSql.append("timems");
        timelineSql.append(" integer primary key,");
        timelineSql.append("draft_type");
        timelineSql.append(" integer default 0, ");
        timelineSql.append("content");
        timelineSql.append(" text, ");
        timelineSql.append("photo1_filepath");
        timelineSql.append(" text, ");
        timelineSql.append("photo2_filepath");
        timelineSql.append(" text, ");
        timelineSql.append("photo3_filepath");
        timelineSql.append(" text, ");
        timelineSql.append("photo4_filepath");
        timelineSql.append(" text, ");
        timelineSql.append("photo5_filepath");
        timelineSql.append(" text, ");
        timelineSql.append("photo6_filepath");
        timelineSql.append(" text, ");
        timelineSql.append("photo7_filepath");
        timelineSql.append(" text, ");
        timelineSql.append("photo8_filepath");
        timelineSql.append(" text, ");
        timelineSql.append("photo9_filepath");
        timelineSql.append(" text, ");
        timelineSql.append("forward_photo_index");
        timelineSql.append(" text ");
        timelineSql.append(")");
        db.execSQL(timelineSql.toString());
        timelineSql.setLength(0);

        // row_no falls back to 1, so a photo inserted without a number is stored as the first one;
        // with no key, uc_id and row_no pairs are not unique.
        timelineSql.append("create table ");
        timelineSql.append("t_uscontent_photo");
        timelineSql.append("(");
        timelineSql.append("uc_id");
        timelineSql.append(" integer ,");
        timelineSql.append("row_no");
        timelineSql.append(" integer default 1, ");
        timelineSql.append("photo_url");
        timelineSql.append(" text, ");
        timelineSql.append("thumbnail_photo_url");
        timelineSql.append(" text, ");
        timelineSql.append("photo_width");
        timelineSql.append(" integer, ");
        timelineSql.append("photo_height");
        timelineSql.append(" integer ");
        timelineSql.append(")");
        db.execSQL(timelineSql.toString());
        timelineSql.setLength(0);


        // sync_flg reads 0 for a craving inserted without it; there is no key, so two entries can
        // share the same craving_timems.
        timelineSql.append("create table ");
        timelineSql.append("t_craving");
        timelineSql.append("(");
        timelineSql.append("craving_timems");
        timelineSql.append(" integer ,");
        timelineSql.append("countdown_seconds");
        timelineSql.append(" integer , ");
        timelineSql.append("intensity_type");
        timelineSql.append(" integer, ");
        timelineSql.append("craving_desc");
        timelineSql.append(" text, ");
        timelineSql.append("sync_flg");
        timelineSql.append(" integer default 0");
        timelineSql.append(")");
        db.execSQL(timelineSql.toString());
        timelineSql.setLength(0);
    }

    /**
     * Called by the framework when the stored version is below 43, inside one transaction: if any
     * statement throws, every step rolls back, the stored version stays the same, and the next
     * open starts again from the same oldVersion. Only oldVersion is read, and the steps are
     * checked in rising order, so a database replays each step newer than itself. Example:
     * oldVersion 37 skips every step up to the version 37 one and runs the six steps for 38
     * through 43. The gaps between thresholds mean a database at 21 or at 22 both start with the
     * version 23 step.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // t_attention is created only here and by no statement in onCreate, so it exists only in a
        // database that passed through this step; the steps for versions 20 and 21 later add
        // columns to it.
        if (oldVersion < 3) {
            db.execSQL("Create table t_attention("
                            + "_id integer primary key autoincrement"
                            + ",userid integer "
                            + ",username text"
                            + " );");
        }
        if (oldVersion < 5) {
            // Starts t_comrt with its early column set, and the steps for versions 9, 14, 19, 20,
            // 21 and 32 append the rest. ALTER TABLE ADD places each new column last, so column
            // positions in an upgraded t_comrt differ from those onCreate produces, and only
            // lookup by column name gives the same result on both.
            db.execSQL("Create table t_comrt("
                            + "comrt_type integer "//类型
                            + ",rtId integer "//用户发帖Id
                            + ",userId integer "//发帖人ID
                            + ",userName text "//发帖人名称
                            + ",viewTimes integer "//观看人数
                            + ",rtType integer "//转发类型
                            + ",rtTime integer "//发帖时间
                            + ",rtContent text "//发帖内容
                            + ",rtFlg integer "//发帖标志位
                            + ",topicId integer "//话题ID
                            + ",parentId integer "//转发源ID
                            + ",parentUserId integer "//转发源发帖人ID
                            + ",parentUserName text "//转发源发帖人名称
                            + ",parentViewTimes integer "//转发源观看人数
                            + ",parentRtTime integer "//转发源发帖时间
                            + ",parentRtContent text "//转发源发帖内容
                            + ",parentRtFlg integer"//转发源发帖FLG
                            + ");");
        }
        // CREATE TABLE here has no IF NOT EXISTS and throws if the table already exists, so it
        // must run only for databases that predate it, which the oldVersion < 7 guard ensures.
        if (oldVersion < 7) {
            db.execSQL("Create table t_alarmclock("
                            + "_id integer primary key autoincrement"
                            + ",alarmtype integer "//闹钟类型
                            + ",alarmused integer "//有效性
                            + ",alarmmessage text "//闹钟提醒内容
                            + ",alarmtime text "//闹钟时间
                            + ",alarmreserve1 integer "
                            + ",alarmreserve2 integer "
                            + ",alarmreserve3 text "
                            + ",alarmreserve4 text "
                            + " );");
        }
        // The three ALTERs depend on t_comrt already existing; a missing table makes them throw
        // and rolls back the whole upgrade.
        if (oldVersion < 9) {
            db.execSQL("Alter table t_comrt add privateFlg integer");
            db.execSQL("Alter table t_comrt add userSex integer");
            db.execSQL("Alter table t_comrt add parentUserSex integer");
            db.execSQL("Create table t_methodrt("
                            + "methodid integer "//方法
                            + ",rtgrade integer "//点评级别
                            + ",rtcontent text "//点评信息内容
                            + " );");
        }
        if (oldVersion < 14) {
            db.execSQL("Alter table t_comrt add replay_num integer");
            db.execSQL("Alter table t_comrt add replay_time text");
            // t_timeline and t_timeline_post (next step) appear only in onUpgrade, while onCreate
            // builds t_timeline1 and t_timeline1_post, so these two tables exist only in databases
            // upgraded through versions 14 and 15.
            db.execSQL("Create table t_timeline("
                            + "timeline_time_ms integer "//信息时间序列值
                            + ",timeline_time_str text " //信息时间序列值
                            + ",post_status integer "//提交信息状态
                            + ",delete_flg integer "//删除标识
                            + ",timeline_type integer "//信息时间类别
                            + ",user_level integer "//戒烟级别
                            + ",cd_second integer "//CD时间
                            + ",rt_id integer "//时间关联帖文Id
                            + ",plan_type integer "
                            + ",level_insist_daynum integer "//戒烟坚持天数
                            + ",cur_plan_qty integer "//计划量
                            + ",cur_rest_qty integer "//推荐量
                            + ",pre_date text "
                            + ",pre_smoking_qty integer " //前N天抽烟量
                            + ",pre_save_qty integer "  //前N天节约数
                            + ",pre_save_money real " //前N天节约钱
                            + ",pre_save_tarcontent real "  //前N天节约焦油
                            + ",last_smoking_time text" //最新抽烟时间
                            + " );");
        }
        if (oldVersion < 15) {
            db.execSQL("Create table t_timeline_post("
                            + "timeline_time_ms integer "//信息时间序列值
                            + ",timeline_time_str text " //信息时间序列值
                            + ",post_status integer "//提交信息状态
                            + ",delete_flg integer "//删除标识
                            + ",timeline_type integer "//信息时间类别
                            + ",user_level integer "//戒烟级别
                            + ",cd_second integer "//CD时间
                            + ",rt_id integer "//时间关联帖文Id
                            + ",plan_type integer "
                            + ",level_insist_daynum integer "//戒烟坚持天数
                            + ",cur_plan_qty integer "//计划量
                            + ",cur_rest_qty integer "//推荐量
                            + ",pre_date text "
                            + ",pre_smoking_qty integer " //前N天抽烟量
                            + ",pre_save_qty integer "  //前N天节约数
                            + ",pre_save_money real " //前N天节约钱
                            + ",pre_save_tarcontent real "  //前N天节约焦油
                            + ",last_smoking_time text" //最新抽烟时间
                            + " );");
        }
        if (oldVersion < 16) {
            // When a column with a default is added, SQLite reports that default for rows already
            // stored, so existing timeline rows read -1 here rather than null.
            db.execSQL("Alter table t_timeline add success_nosmoking_daynumber integer default -1");
            db.execSQL("Alter table t_timeline_post add success_nosmoking_daynumber integer default -1");
            db.execSQL("Create table t_symptom("
                            + "symptom_id integer "//状态
                            + " );");
        }
        if (oldVersion < 18) {
            // Each of these columns is added to both t_timeline and t_timeline_post, so the two
            // tables keep the same column set.
            db.execSQL("Alter table t_timeline add plan_level_day integer default 0"); //level切换启动日期
            db.execSQL("Alter table t_timeline add level_change_qty integer default 0"); //level切换前数量
            db.execSQL("Alter table t_timeline_post add plan_level_day integer default 0"); //level切换启动日期
            db.execSQL("Alter table t_timeline_post add level_change_qty integer default 0"); //level切换前数量
        }
        if (oldVersion < 19) {
            db.execSQL("Alter table t_comrt add groupid integer");
            db.execSQL("Alter table t_comrt add topid integer");
            db.execSQL("Alter table t_comrt add timemillis integer ");
        }
        if (oldVersion < 20) {
            // These ALTERs require t_attention from the version 3 step. attentiontype reads 0 for
            // rows already stored, and the other new columns read null.
            db.execSQL("Alter table t_comrt add synctimems integer ");
            db.execSQL("Alter table t_attention add usersex integer ");
            db.execSQL("Alter table t_attention add userlevel integer ");
            db.execSQL("Alter table t_attention add headphotofilename text ");
            db.execSQL("Alter table t_attention add headphotourl text ");
            db.execSQL("Alter table t_attention add synctimems integer ");
            db.execSQL("Alter table t_attention add attentiontype integer default 0 ");
            // Creates t_friend_message with its first column set; the steps for versions 21, 23
            // and 43 add the photo columns, servermessageid and memekey.
            db.execSQL("Create table t_friend_message("
                            + "messageid integer "
                            + " primary key"
                            + ",messagetype integer "//消息类型
                            + ",userid integer "//用户ID
                            + ",username text "//用户称谓
                            + ",usersex integer "//用户性别
                            + ",headphotourl text "//用户头像
                            + ",messagecontent text "//消息内容
                            + ",createtime text "//生成时间
                            + ",createtimems integer "//生成毫秒
                            + ",readflg integer"//阅读标志
                            + " );");
            // Creates t_ad_resource in its early form; the steps for versions 21, 23, 27, 29 and
            // 36 add the remaining columns.
            db.execSQL("Create table t_ad_resource("
                            + "ad_id integer "
                            + " primary key"
                            + ",ad_type integer "//广告类型
                            + ",end_date text "//有效截止期
                            + ",image_url text "//广告标志URL
                            + ",click_url text "//点击跳转的URL
                            + ",browser_type integer "//浏览器类型
                            + ",stop_msec integer"//显示毫秒
                            + " );");
        }
        if (oldVersion < 21) {
            // Stored rows read 0 in each column added with default 0 and null in each added text
            // column.
            db.execSQL("Alter table t_comrt add headPhotoUrl text ");
            db.execSQL("Alter table t_comrt add headThumbnailPhotoUrl text ");
            db.execSQL("Alter table t_comrt add attitudeNum integer  default 0 ");
            db.execSQL("Alter table t_comrt add rtPhotoNum integer  default 0 ");
            db.execSQL("Alter table t_comrt add parentHeadPhotoUrl text ");
            db.execSQL("Alter table t_comrt add parentHeadThumbnailPhotoUrl text ");
            db.execSQL("Alter table t_comrt add parentRtPhotoNum integer  default 0 ");
            db.execSQL("Alter table t_friend_message add headthumbnailphotourl text ");
            db.execSQL("Alter table t_friend_message add messagephotourl text ");
            db.execSQL("Alter table t_friend_message add messagethumbnailphotourl text ");
            db.execSQL("Alter table t_friend_message add messagephotowidth integer  default 0 ");
            db.execSQL("Alter table t_friend_message add messagephotoheight integer  default 0 ");
            db.execSQL("Alter table t_ad_resource add ad_content text ");
            db.execSQL("Alter table t_ad_resource add image_width integer  default 0  ");
            db.execSQL("Alter table t_ad_resource add image_height integer  default 0  ");
            db.execSQL("Alter table t_attention add usertype integer  default 0  ");
            // Besides the photo table, this step also creates the address and cart tables; a later
            // step for version 25 extends the address table.
            db.execSQL("Create table t_rt_photo("
                            + "rtId integer "//帖文ID
                            + ",rowNo integer "//相片序号
                            + ",photoUrl text "//相片URL
                            + ",thumbnailPhotoUrl text "//相片缩略图URL
                            + ",photoWidth integer "//相片宽
                            + ",photoHeight integer"//相片高
                            + " );");
            db.execSQL("Create table t_receiver_address("
                            + "id integer primary key autoincrement"
                            + ",receiver_id integer default 0 "
                            + ",receiver_name text "//收件人
                            + ",receiver_phone text "//收件手机
                            + ",receiver_state text "//收件省份
                            + ",receiver_city text "//收件市
                            + ",receiver_zip text "//收件邮编
                            + ",receiver_address text "//收件地址
                            + ",default_flg integer  default 0"//默认地址
                            + " );");
            db.execSQL("Create table t_shop_cart("
                            + "id integer primary key autoincrement"
                            + ",itemid integer "//物品ID
                            + ",itemtitle text "//物品名称
                            + ",itemiconurl text "//物品图标URl
                            + ",spec1 text "//物品规格1
                            + ",spec1index integer "//规格1索引
                            + ",spec2 text "//物品规格2
                            + ",spec2index integer "//规格2索引
                            + ",itemprice real "//物品价格
                            + ", orderqty integer "//订货数量
                            + " );");
        }
        if (oldVersion < 23) {
            // The ad table gains update_time in the same step; both ALTERs need their tables from
            // the version 20 step.
            db.execSQL("Alter table t_friend_message add servermessageid integer ");
            db.execSQL("Alter table t_ad_resource add update_time text ");
            db.execSQL("Create table t_survey_result("
                            + "questionid integer"
                            + " primary key"
                            + ",answerid text "//选择序号
                            + ",answercontent text"//回答内容
                            + " );");
        }
        if (oldVersion < 25) {
            // Stored addresses read 0 in both new id columns; the town pair follows in the version
            // 30 step.
            db.execSQL("Alter table t_receiver_address add receiver_state_id integer default 0");
            db.execSQL("Alter table t_receiver_address add receiver_city_id integer default 0");
        }
        if (oldVersion < 26) {
            // Creates the three user list tables together; no later step alters them.
            db.execSQL("Create table t_userlist("
                            + "userid integer primary key"
                            + ",username text "//用户名
                            + ",usersex integer "//用户性别
                            + ",userlevel integer "//戒烟级别
                            + ",headphotofilename text "//用户头像文件名
                            + ",headphotourl text "//用户头像URL
                            + ",synctimems integer  default 0"//同步时间
                            + ",usertype integer default 0 "//用户类型
                            + " );");
            db.execSQL("Create table t_friendlist("//好友列表
                            + "userid integer primary key"
                            + " );");
            db.execSQL("Create table t_blacklist("//黑色名单列表
                            + "userid integer primary key"
                            + " );");
        }
        if (oldVersion < 27) {
            // Ads already cached read proportion 1, the same value onCreate uses as default.
            db.execSQL("Alter table t_ad_resource add proportion integer default 1 ");
        }
        if (oldVersion < 28) {//点赞
            // This early form has no attitude_like or attitude_score; both arrive in the version
            // 37 step.
            db.execSQL("Create table t_attitude("
                            + "attitude_id integer "//态度对象ID
                            + ",attitude_type integer  default 0" //态度对象类别
                            + ",create_ms integer"//点赞毫秒
                            + " );");
        }
        if (oldVersion < 29) {
            db.execSQL("Alter table t_ad_resource add begin_date text ");
        }
        // Mixes two new tables with two address columns; a throw on any of these statements also
        // rolls back every earlier step of the same upgrade.
        if (oldVersion < 30) {
            db.execSQL("Create table t_forbidkeys("
                            + "id integer "
                            + " primary key"
                            + ",value text "//内容
                            + ",processtype integer  default 0"//处理类型
                            + ");");
            db.execSQL("Create table t_collect_tribe("
                            + "id integer "
                            + " primary key"
                            + ",name text "//部族名称
                            + ",type integer "//收藏类型
                            + ",collect_timems integer"//收藏的时间
                            + " );");
            db.execSQL("Alter table t_receiver_address add receiver_town_id integer default 0");
            db.execSQL("Alter table t_receiver_address add receiver_town text");
        }
        if (oldVersion < 31) {
            db.execSQL("Create table t_notice("//系统消息
                            + "notice_id integer "
                            + " primary key"
                            + ",notice_content text "//系统消息内容json
                            + ",photo_url text "//相片URL
                            + ",photo_width integer "
                            + ",photo_height integer"
                            + ", cre_date text"
                            + " );");
        }
        if (oldVersion < 32) {
            // credatetimems is not part of this create; the version 33 step appends it.
            db.execSQL("Create table t_my_tribe("//我部族
                            + "id integer "
                            + " primary key"
                            + ",name text "//部族名称
                            + ",iconurl text "//图标URL
                            + ",tribe_status integer "//部族状态
                            + ",user_type integer"//用户性质
                            + ", last_online_timems integer  default 0"//最后在线时间
                            + ");");
            // The four user type and level columns read 0 for every post already cached.
            db.execSQL("Alter table t_comrt add userType integer default 0 ");
            db.execSQL("Alter table t_comrt add userLevel integer default 0 ");
            db.execSQL("Alter table t_comrt add parentUserType integer default 0 ");
            db.execSQL("Alter table t_comrt add parentUserLevel integer default 0 ");
        }
        if (oldVersion < 33) {
            db.execSQL("Alter table t_my_tribe add credatetimems integer default 0 ");
        }
        if (oldVersion < 34) {
            db.execSQL("Create table t_rt_group_status("
                            + "group_id integer"
                            + " ,group_status integer"//帖子分组的置顶状态
                            + " );");
        }
        if (oldVersion < 35) {
            db.execSQL("Create table t_remark_user("
                            + "remark_user_id integer"
                            + " ,remark_user_name text"//用户备注名称
                            + " );");
        }
        if (oldVersion < 36) { //弹出广告消失类型 ，消失间隔
            // Both columns read 0 for ads already stored.
            db.execSQL("Alter table t_ad_resource add interval_sec integer default 0 ");
            db.execSQL("Alter table t_ad_resource add hide_type integer default 0 ");
        }
        if (oldVersion < 37) {
            // attitude_like reads 1 for every attitude row already stored, matching the default in
            // onCreate.
            db.execSQL("Alter table t_attitude add attitude_like integer default 1 ");
            db.execSQL("Alter table t_attitude add attitude_score text ");
            db.execSQL("Create table t_statistics_jieyan("
                            + "jieyan_date text"//统计日期
                            + " ,statistics_date text"
                            + " ,total_qty integer"//参加戒烟信息的总人数
                            + " ,stop_qty integer"//当前坚持戒烟的人数
                            + " ,fail_qty integer"//戒烟失败的人数
                            + " ,update_time text,"//统计值更新时间
                            + " cre_timems integer"
                            + " );");
            // photo_num is not part of this create; the version 41 step appends it with default 0.
            db.execSQL("Create table t_uscontent("//用户
                            + "uc_id integer"
                            + " ,content_type integer"//内容类别
                            + " ,content_id integer"//内容ID
                            + " ,user_id integer"//发帖人
                            + " ,user_name text"
                            + " ,user_sex integer"
                            + " ,user_type integer"//用户类型
                            + " ,head_photo_url text"
                            + " ,user_training_level integer"//戒烟级别
                            + " ,user_traiing_data integer"//注册天数
                            + " ,content_cre_date text"//内容创建时间
                            + " ,content_brif text"//内容简介
                            + " ,photo_url text"//图片URL
                            + " ,thumbnail_photo_url text"//缩略图URL
                            + " ,photo_width integer"//width
                            + " ,photo_height integer"//height
                            + " ,attitude_qty integer"//点赞数
                            + " ,comment_qty integer"//评论数
                            + " ,reserve_int integer"//个人中心使用
                            + " ,reserve_text text"//个人中心使用
                            + " ,parent_content_type integer"//父内容类型
                            + " ,parent_content_id integer"//父内容ID
                            + " ,parent_content_brif text,"//父内容简介
                            + " cre_timems integer"
                            + " );");
        }
        if (oldVersion < 38) {
            // This create already contains message_meme_key, so a database that ran this step has
            // the column before the version 43 step would add it.
            db.execSQL("Create table t_usermessage("// 用户通知（个人消息）
                            + "cre_timems integer"
                            + " , message_type integer" // 消息类别
                            + " ,message_date text"// 消息时间
                            + " ,message_user_id integer"//发帖人id
                            + " ,message_user_name text"//发帖人称谓
                            + " ,message_user_sex integer"//发帖人性别
                            + " ,message_head_photo_url text"//发帖人头像
                            + " ,message_content_type integer"//内容类别
                            + " ,message_content_id integer"//内容ID
                            + " ,message_content text"//内容简介
                            + " ,message_photo_url text"//图片URL
                            + " ,message_photo_width integer"//width
                            + " ,message_photo_height integer"//height
                            + " ,message_meme_key text"
                            + " ,message_reserve_int integer"
                            + " ,message_reserve_text text"
                            + " ,reply_content_type integer"//被回复点赞内容类别
                            + " ,reply_content_id integer"//被回复点赞内容ID
                            + " ,reply_content text"//被回复点赞内容简介
                            + " ,reply_photo_url text"//被回复点赞内容图片URL
                            + " ,reply_photo_width integer"//width
                            + " ,reply_photo_height integer"//height
                            + " );");
        }
        if (oldVersion < 39) {
            db.execSQL("Create table t_mgroup_lastmessage("
                            + "update_timems integer"
                            + " , mgroup_id integer" //消息组
                            + " ,message_id integer" //消息ID
                            + " );");
        }
        if (oldVersion < 40) {

            // Creates the same t_collect, t_timeline1, t_timeline1_post, t_smokeplantime and
            // t_smokeqty definitions as onCreate, with a builder that is emptied between
            // statements.
            StringBuilder timelineSql = new StringBuilder();
            timelineSql.append("Create table ");
            timelineSql.append("t_collect");
            timelineSql.append("(");
            timelineSql.append("contentid");
            timelineSql.append(" integer");
            timelineSql.append(" );");
            db.execSQL(timelineSql.toString());
            timelineSql.setLength(0);

            timelineSql.append("create table ");
            timelineSql.append("t_timeline1");
            timelineSql.append("(");
            timelineSql.append("timeline_time_ms");
            timelineSql.append(" integer primary key,");
            timelineSql.append("timeline_time_str");
            timelineSql.append(" text ,");
            timelineSql.append("timeline_type");
            timelineSql.append(" integer default 0,");
            timelineSql.append("cd_second");
            timelineSql.append(" integer default 0 ,");
            timelineSql.append("training_level");
            timelineSql.append(" integer default 0 ,");
            timelineSql.append("training_level_days");
            timelineSql.append(" integer default 0 ,");
            timelineSql.append("signed_jieyan_days");
            timelineSql.append(" integer default 0 ,");
            timelineSql.append("point_jieyan_days");
            timelineSql.append(" integer default 0 ,");
            timelineSql.append("last_smoking_datetime");
            timelineSql.append(" text,");
            timelineSql.append("plan_type");
            timelineSql.append(" integer default 0 ,");
            timelineSql.append("plan_start_num");
            timelineSql.append(" integer default 0 ,");
            timelineSql.append("plan_period_days");
            timelineSql.append(" integer default 0 ,");
            timelineSql.append("plan_period_change_num");
            timelineSql.append(" integer default 0 ");
            timelineSql.append(")");
            db.execSQL(timelineSql.toString());
            timelineSql.setLength(0);

            timelineSql.append("create table ");
            timelineSql.append("t_timeline1_post");
            timelineSql.append("(");
            timelineSql.append("post_status");
            timelineSql.append(" integer default 0 ,");
            timelineSql.append("delete_flg");
            timelineSql.append(" integer default 0, ");
            timelineSql.append("timeline_time_ms");
            timelineSql.append(" integer default 0, ");
            timelineSql.append("timeline_time_str");
            timelineSql.append(" text ,");
            timelineSql.append("timeline_type");
            timelineSql.append(" integer default 0,");
            timelineSql.append("cd_second");
            timelineSql.append(" integer default 0 ,");
            timelineSql.append("training_level");
            timelineSql.append(" integer default 0 ,");
            timelineSql.append("training_level_days");
            timelineSql.append(" integer default 0 ,");
            timelineSql.append("signed_jieyan_days");
            timelineSql.append(" integer default 0 ,");
            timelineSql.append("point_jieyan_days");
            timelineSql.append(" integer default 0 ,");
            timelineSql.append("last_smoking_datetime");
            timelineSql.append(" text,");
            timelineSql.append("plan_type");
            timelineSql.append(" integer default 0 ,");
            timelineSql.append("plan_start_num");
            timelineSql.append(" integer default 0 ,");
            timelineSql.append("plan_period_days");
            timelineSql.append(" integer default 0 ,");
            timelineSql.append("plan_period_change_num");
            timelineSql.append(" integer default 0 ");
            timelineSql.append(")");
            db.execSQL(timelineSql.toString());
            timelineSql.setLength(0);

            timelineSql.append("create table ");
            timelineSql.append("t_smokeplantime");
            timelineSql.append("(");
            timelineSql.append("plan_date");
            timelineSql.append(" text ,");
            timelineSql.append("time");
            timelineSql.append(" text ,");
            timelineSql.append("dayseconds");
            timelineSql.append(" integer default 0 ");
            timelineSql.append(")");
            db.execSQL(timelineSql.toString());
            timelineSql.setLength(0);

            timelineSql.append("create table ");
            timelineSql.append("t_smokeqty");
            timelineSql.append("(");
            timelineSql.append("smoke_date");
            timelineSql.append(" text primary key,");
            timelineSql.append("smoke_qty");
            timelineSql.append(" integer default 0, ");
            timelineSql.append("manual_update_timems");
            timelineSql.append(" integer default 0, ");
            timelineSql.append("update_timems");
            timelineSql.append(" integer default 0 ");
            timelineSql.append(")");
            db.execSQL(timelineSql.toString());
            timelineSql.setLength(0);
        }

        if (oldVersion < 41) {
            // Adds the draft and content photo tables, then appends photo_num to t_uscontent,
            // which must already exist from the version 37 step for the ALTER to succeed.
            StringBuilder timelineSql = new StringBuilder();
            //草稿
            timelineSql.append("create table ");
            timelineSql.append("t_send_draft");
            timelineSql.append("(");
            timelineSql.append("timems");
            timelineSql.append(" integer primary key,");
            timelineSql.append("draft_type");
            timelineSql.append(" integer default 0, ");
            timelineSql.append("content");
            timelineSql.append(" text, ");
            timelineSql.append("photo1_filepath");
            timelineSql.append(" text, ");
            timelineSql.append("photo2_filepath");
            timelineSql.append(" text, ");
            timelineSql.append("photo3_filepath");
            timelineSql.append(" text, ");
            timelineSql.append("photo4_filepath");
            timelineSql.append(" text, ");
            timelineSql.append("photo5_filepath");
            timelineSql.append(" text, ");
            timelineSql.append("photo6_filepath");
            timelineSql.append(" text, ");
            timelineSql.append("photo7_filepath");
            timelineSql.append(" text, ");
            timelineSql.append("photo8_filepath");
            timelineSql.append(" text, ");
            timelineSql.append("photo9_filepath");
            timelineSql.append(" text, ");
            timelineSql.append("forward_photo_index");
            timelineSql.append(" text ");
            timelineSql.append(")");
            db.execSQL(timelineSql.toString());
            timelineSql.setLength(0);

            timelineSql.append("create table ");
            timelineSql.append("t_uscontent_photo");
            timelineSql.append("(");
            timelineSql.append("uc_id");
            timelineSql.append(" integer ,");
            timelineSql.append("row_no");
            timelineSql.append(" integer default 1, ");
            timelineSql.append("photo_url");
            timelineSql.append(" text, ");
            timelineSql.append("thumbnail_photo_url");
            timelineSql.append(" text, ");
            timelineSql.append("photo_width");
            timelineSql.append(" integer, ");
            timelineSql.append("photo_height");
            timelineSql.append(" integer ");
            timelineSql.append(")");
            db.execSQL(timelineSql.toString());
            timelineSql.setLength(0);

            // The ALTER reuses the builder after its last reset; no reset follows, since the
            // builder is dropped at the end of the step.
            timelineSql.append("Alter table ");
            timelineSql.append("t_uscontent");
            timelineSql.append(" add ");
            timelineSql.append("photo_num");
            timelineSql.append(" integer default 0 ");
            // Every stored t_uscontent row reads photo_num 0 after this.
            db.execSQL(timelineSql.toString());
        }
        
        if (oldVersion < 42) {

            // Creates the craving table with the same definition that onCreate uses.
            StringBuilder timelineSql = new StringBuilder();

            timelineSql.append("create table ");
            timelineSql.append("t_craving");
            timelineSql.append("(");
            timelineSql.append("craving_timems");
            timelineSql.append(" integer ,");
            timelineSql.append("countdown_seconds");
            timelineSql.append(" integer , ");
            timelineSql.append("intensity_type");
            timelineSql.append(" integer, ");
            timelineSql.append("craving_desc");
            timelineSql.append(" text, ");
            timelineSql.append("sync_flg");
            timelineSql.append(" integer default 0");
            timelineSql.append(")");
            db.execSQL(timelineSql.toString());
            timelineSql.setLength(0);
        }
        if (oldVersion<43){
            // memekey is added to t_friend_message without a check, because no earlier step
            // creates that column there. message_meme_key is already part of the version 38 create
            // of t_usermessage, so adding it again would throw a duplicate column error and roll
            // back the entire upgrade.
            StringBuilder timelineSql = new StringBuilder();
            timelineSql.append("Alter table ");
            timelineSql.append("t_friend_message");
            timelineSql.append(" add ");
            timelineSql.append("memekey");
            timelineSql.append(" text ");
            db.execSQL(timelineSql.toString());
            timelineSql.setLength(0);
            timelineSql.append("Alter table ");
            timelineSql.append("t_usermessage");
            timelineSql.append(" add ");
            timelineSql.append("message_meme_key");
            timelineSql.append(" text ");
            // Example: a database at version 37 runs the version 38 step, so t_usermessage already
            // has message_meme_key, hasColumn returns true and the ALTER is skipped; when the
            // column is absent, the ALTER runs and adds it.
            if (!hasColumn(db, "t_usermessage", "message_meme_key")) {
                db.execSQL(timelineSql.toString());
            }

        }
    }

    /**
     * Returns true when the given table already has a column with the given name.
     */
    private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            // The index of the name column is looked up once, before the loop, and reused for
            // every row.
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                // Compared ignoring case because SQLite treats column names case-insensitively, so
                // a column stored as Message_Meme_Key still matches message_meme_key.
                if (column.equalsIgnoreCase(cursor.getString(nameIndex))) {
                    // Returning from inside try still runs the finally block, so the cursor is
                    // closed on this path too.
                    return true;
                }
            }
            return false;
        } finally {
            cursor.close();
        }
    }
}
