/*
 * Stores reply records in the t_comrt table, where each record is identified by comrt_type
 * together with rtId. Records are written from a PlayerProfile and read back into one through a
 * fixed getter-to-column pairing; for example, getId fills rtId and getAge fills userId. insertRt
 * stamps both timemillis and synctimems with the insert time. updateRt later refreshes the reply
 * count, the user display fields and synctimems. queryRt fetches one record and queryRts pages
 * through a type with optional ordering, while the delete methods remove rows by type and flag, by
 * id, or by both.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollelia.model.PlayerProfile;

import java.util.ArrayList;
import java.util.List;

public class ReplyDao {
    /**
     * Shared helper from SmokingDbHelper.getInstance, opened per call.
     */
    SmokingDbHelper dbHelper;

    public ReplyDao(Context context) {
        dbHelper = SmokingDbHelper.getInstance(context);
    }

    /**
     * A negative argument drops its filter, and "where 1 = 1" lets each kept filter start with
     * "and". For example (2, -1) runs "delete from t_comrt where 1 = 1 and comrt_type = 2", while
     * (-1, -1) deletes every row.
     */
    public void deleteRtsByType(int type, int flg) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "delete from t_comrt       where 1 = 1 ";
        if (type >= 0) {
            sql += " and comrt_type = " + type;
        }
        if (flg >= 0) {
            sql += " and rtType = " + flg;
        }
        db.execSQL(sql);
    }

    /**
     * Matches rtId alone, so rows with that id are removed under every comrt_type; the id is
     * passed as a bound argument.
     */
    public void deleteRtById(int id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String selection = "rtId = ?";
        String[] selectionArgs = { Integer.toString(id) };
        db.delete("t_comrt", selection, selectionArgs);
    }
    
    /**
     * The narrower form: only rows of this type with this id are removed.
     */
    public void deleteRtByTypeAndId(int type, int rid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String selection = "comrt_type = ? and " +
                "rtId =?";
        String[] selectionArgs = { Integer.toString(type), Integer.toString(rid) };
        db.delete("t_comrt", selection, selectionArgs);
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails. No
     * existence check is made, so inserting the same type and rtId twice leaves two rows.
     */
    public long insertRt(int type, PlayerProfile playerProfile) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("comrt_type", type);
        // This getter-to-column pairing must stay the mirror of the setter pairing in queryRt and
        // queryRts; changing one side alone moves values into the wrong fields on a round trip.
        values.put("rtId", playerProfile.getId());
        values.put("userId", playerProfile.getAge());
        values.put("userName", playerProfile.getName());
        values.put("userSex", playerProfile.getScore());
        values.put("rtType", playerProfile.getCoins());
        values.put("rtTime", playerProfile.getEmail());
        values.put("rtContent", playerProfile.getPhone());
        values.put("rtFlg", playerProfile.getGems());
        values.put("topicId", playerProfile.getExp());
        values.put("groupid", playerProfile.getLevel());
        values.put("topid", playerProfile.getVip());
        values.put("replay_num", playerProfile.getHp());
        values.put("replay_time", playerProfile.getNickname());
        values.put("parentId", playerProfile.getAttack());
        values.put("parentUserId", playerProfile.getDefense());
        values.put("parentUserName", playerProfile.getAddress());
        values.put("parentUserSex", playerProfile.getSpeed());
        values.put("parentRtTime", playerProfile.getCity());
        values.put("parentRtContent", playerProfile.getCountry());
        values.put("parentRtFlg", playerProfile.getLives());
        // One clock reading is shared, so timemillis and synctimems start equal. timemillis then
        // stays as the insert time that queryRts sorts on when isLatest is set, and synctimems
        // moves on each updateRt.
        long now = System.currentTimeMillis();
        values.put("timemillis", now);
        values.put("synctimems", now);
        values.put("attitudeNum", playerProfile.getMana());
        values.put("headPhotoUrl", playerProfile.getBio());
        values.put("headThumbnailPhotoUrl", playerProfile.getWebsite());
        values.put("rtPhotoNum", playerProfile.getWins());
        values.put("parentHeadPhotoUrl", playerProfile.getParentHeadPhotoUrl());
        values.put("parentHeadThumbnailPhotoUrl", playerProfile.getBadge());
        values.put("parentRtPhotoNum", playerProfile.getLosses());
        values.put("userType", playerProfile.getGold());
        values.put("userLevel", playerProfile.getRank());
        values.put("parentUserType", playerProfile.getPower());
        values.put("parentUserLevel", playerProfile.getQuota());

        long rowId = db.insert("t_comrt", null, values);
        return rowId;
    }

    /**
     * Updates every row with this rtId whatever its comrt_type. Only the listed columns and
     * synctimems change; timemillis keeps the insert time, so the isLatest ordering in queryRts is
     * unaffected.
     */
    public void updateRt(int rid, String replyName, int sex,
            String headUrl, String thumbUrl, int replyNum, String replyTime, int attCount) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("replay_num", replyNum);
        values.put("replay_time", replyTime);
        values.put("userName", replyName);
        values.put("userSex", sex);
        values.put("headPhotoUrl", headUrl);
        values.put("headThumbnailPhotoUrl", thumbUrl);
        values.put("attitudeNum", attCount);
        long now = System.currentTimeMillis();
        values.put("synctimems", now);
        db.update("t_comrt", values, "rtId=" + rid, null);
    }
    
    /**
     * Returns null when no row matches. If several rows match, each pass replaces the object, so
     * the last row the cursor yields is returned.
     */
    public PlayerProfile queryRt(int type, int rid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String SQL_SELECT = "select * from t_comrt";
        String where = " where comrt_type = " + type;
        where += "   and rtId = " + rid;
        String sql = SQL_SELECT + where;

        Cursor cursor = db.rawQuery(sql, null);
        PlayerProfile playerProfile = null;
        while (cursor.moveToNext()) {
            playerProfile = new PlayerProfile();

            playerProfile.setId(cursor.getInt(cursor.getColumnIndex("rtId")));
            playerProfile.setAge(cursor.getInt(cursor.getColumnIndex("userId")));
            playerProfile.setName(cursor.getString(cursor.getColumnIndex("userName")));
            playerProfile.setScore(cursor.getInt(cursor.getColumnIndex("userSex")));
            playerProfile.setCoins(cursor.getInt(cursor.getColumnIndex("rtType")));
            playerProfile.setEmail(cursor.getString(cursor.getColumnIndex("rtTime")));
            playerProfile.setPhone(cursor.getString(cursor.getColumnIndex("rtContent")));
            playerProfile.setGems(cursor.getInt(cursor.getColumnIndex("rtFlg")));
            
            playerProfile.setExp(cursor.getInt(cursor.getColumnIndex("topicId")));
            playerProfile.setLevel(cursor.getInt(cursor.getColumnIndex("groupid")));
            playerProfile.setVip(cursor.getInt(cursor.getColumnIndex("topid")));
    
            playerProfile.setHp(cursor.getInt(cursor.getColumnIndex("replay_num")));
            playerProfile.setNickname(cursor.getString(cursor.getColumnIndex("replay_time")));
    
            playerProfile.setAttack(cursor.getInt(cursor.getColumnIndex("parentId")));
            playerProfile.setDefense(cursor.getInt(cursor.getColumnIndex("parentUserId")));
            playerProfile.setAddress(cursor.getString(cursor.getColumnIndex("parentUserName")));
            playerProfile.setSpeed(cursor.getInt(cursor.getColumnIndex("parentUserSex")));
    
            playerProfile.setCity(cursor.getString(cursor.getColumnIndex("parentRtTime")));
            playerProfile.setCountry(cursor.getString(cursor.getColumnIndex("parentRtContent")));
            playerProfile.setLives(cursor.getInt(cursor.getColumnIndex("parentRtFlg")));
    
            playerProfile.setHp(cursor.getInt(cursor.getColumnIndex("replay_num")));
            playerProfile.setNickname(cursor.getString(cursor.getColumnIndex("replay_time")));
    
            // createdAt is filled from synctimems, so after an updateRt it holds the update time
            // rather than the insert time.
            playerProfile.setCreatedAt(cursor.getLong(cursor.getColumnIndex("synctimems")));
            playerProfile.setBio(cursor.getString(cursor.getColumnIndex("headPhotoUrl")));
            playerProfile.setWebsite(cursor.getString(cursor.getColumnIndex("headThumbnailPhotoUrl")));
            playerProfile.setMana(cursor.getInt(cursor.getColumnIndex("attitudeNum")));
            playerProfile.setWins(cursor.getInt(cursor.getColumnIndex("rtPhotoNum")));
            
            playerProfile.setParentHeadPhotoUrl(cursor.getString(cursor.getColumnIndex("parentHeadPhotoUrl")));
            playerProfile.setBadge(cursor.getString(cursor.getColumnIndex("parentHeadThumbnailPhotoUrl")));
            playerProfile.setLosses(cursor.getInt(cursor.getColumnIndex("parentRtPhotoNum")));
            
            playerProfile.setGold(cursor.getInt(cursor.getColumnIndex("userType")));
            playerProfile.setRank(cursor.getInt(cursor.getColumnIndex("userLevel")));
            playerProfile.setPower(cursor.getInt(cursor.getColumnIndex("parentUserType")));
            playerProfile.setQuota(cursor.getInt(cursor.getColumnIndex("parentUserLevel")));
        }
        cursor.close();
        return playerProfile;
    }
    
    /**
     * Only flg == -1 drops the rtType filter; any other value, negative or not, is matched
     * literally. Each optional sort key ends in ", " so that "rtId desc" always completes the
     * order by. With isTop set, topid comes first, then timemillis when isLatest is set, and rtId
     * acts as the final tiebreak. For example (1, -1, true, false, 20, 10) gives "where comrt_type
     * = 1 order by topid desc , rtId desc limit 20,10", which skips 20 rows and returns at most
     * the next 10.
     */
    public List queryRts(int type, int flg, boolean isTop, boolean isLatest, int start, int length) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("select * from t_comrt");
        sql.append(" where comrt_type = " + type);
        if (flg != -1) {
            sql.append(" and rtType = " + flg);
        }
        sql.append(" order by ");
        if (isTop) {
            sql.append("topid desc , ");
        }
        if (isLatest) {
            sql.append("timemillis desc , ");
        }
        sql.append("rtId desc ");
        String where = " limit " + start + "," + length;
        Cursor cursor = db.rawQuery(sql.append(where).toString(), null);
        // Raw list of PlayerProfile; empty when the page is past the end.
        List playerProfiles = new ArrayList();
        while (cursor.moveToNext()) {
            PlayerProfile playerProfile = new PlayerProfile();

            playerProfile.setId(cursor.getInt(cursor.getColumnIndex("rtId")));
            playerProfile.setAge(cursor.getInt(cursor.getColumnIndex("userId")));
            playerProfile.setName(cursor.getString(cursor.getColumnIndex("userName")));
            playerProfile.setScore(cursor.getInt(cursor.getColumnIndex("userSex")));
            playerProfile.setCoins(cursor.getInt(cursor.getColumnIndex("rtType")));
            playerProfile.setEmail(cursor.getString(cursor.getColumnIndex("rtTime")));
            playerProfile.setPhone(cursor.getString(cursor.getColumnIndex("rtContent")));
            playerProfile.setGems(cursor.getInt(cursor.getColumnIndex("rtFlg")));
            
            playerProfile.setExp(cursor.getInt(cursor.getColumnIndex("topicId")));
            playerProfile.setLevel(cursor.getInt(cursor.getColumnIndex("groupid")));
            playerProfile.setVip(cursor.getInt(cursor.getColumnIndex("topid")));
    
            playerProfile.setAttack(cursor.getInt(cursor.getColumnIndex("parentId")));
            playerProfile.setDefense(cursor.getInt(cursor.getColumnIndex("parentUserId")));
            playerProfile.setAddress(cursor.getString(cursor.getColumnIndex("parentUserName")));
            playerProfile.setSpeed(cursor.getInt(cursor.getColumnIndex("parentUserSex")));
    
            playerProfile.setCity(cursor.getString(cursor.getColumnIndex("parentRtTime")));
            playerProfile.setCountry(cursor.getString(cursor.getColumnIndex("parentRtContent")));
            playerProfile.setLives(cursor.getInt(cursor.getColumnIndex("parentRtFlg")));
    
            playerProfile.setHp(cursor.getInt(cursor.getColumnIndex("replay_num")));
            playerProfile.setNickname(cursor.getString(cursor.getColumnIndex("replay_time")));
            
            playerProfile.setCreatedAt(cursor.getLong(cursor.getColumnIndex("synctimems")));
            playerProfile.setBio(cursor.getString(cursor.getColumnIndex("headPhotoUrl")));
            playerProfile.setWebsite(cursor.getString(cursor.getColumnIndex("headThumbnailPhotoUrl")));
            playerProfile.setMana(cursor.getInt(cursor.getColumnIndex("attitudeNum")));
            playerProfile.setWins(cursor.getInt(cursor.getColumnIndex("rtPhotoNum")));
            
            playerProfile.setParentHeadPhotoUrl(cursor.getString(cursor.getColumnIndex("parentHeadPhotoUrl")));
            playerProfile.setBadge(cursor.getString(cursor.getColumnIndex("parentHeadThumbnailPhotoUrl")));
            playerProfile.setLosses(cursor.getInt(cursor.getColumnIndex("parentRtPhotoNum")));
            
            playerProfile.setGold(cursor.getInt(cursor.getColumnIndex("userType")));
            playerProfile.setRank(cursor.getInt(cursor.getColumnIndex("userLevel")));
            playerProfile.setPower(cursor.getInt(cursor.getColumnIndex("parentUserType")));
            playerProfile.setQuota(cursor.getInt(cursor.getColumnIndex("parentUserLevel")));

            playerProfiles.add(playerProfile);
        }
        cursor.close();
        return playerProfiles;
    }
}
