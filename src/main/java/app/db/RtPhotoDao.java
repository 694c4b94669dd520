/*
 * Stores photo records in table t_rt_photo, where each record is identified by the pair rtId and
 * rowNo. saveAll inserts only pairs not already present, checking inside the same transaction it
 * writes in. findByRtId returns every photo for one rtId, and clear empties the table. The photoId
 * of RtPhotoInfo is the value stored in rtId.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollelia.model.RtPhotoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库表t_rt_photo操作类
 */
public class RtPhotoDao {

	/**
	 * Set once in the constructor; each public method opens its database through it.
	 */
	SmokingDbHelper helper;

	/**
	 * ******************************************************************
	 * Constructor
	 * ******************************************************************
	 */
	public RtPhotoDao(Context context) {
		helper = SmokingDbHelper.getInstance(context);
	}

	/**
	 * Takes the caller's handle so it sees rows inserted earlier in the same transaction. For
	 * example, two list entries with rtId 5 and rowNo 1 yield one row, and because saveAll walks
	 * backward the later list entry is the one kept.
	 */
	private boolean existsPhoto(int photoId, int rowNo, SQLiteDatabase db) {
		boolean isExists = false;

		String querySql = "select count(*) from t_rt_photo where rtId = " + photoId;
		querySql += "   and rowNo = " + rowNo;

		Cursor cursorReturned = db.rawQuery(querySql, null);
		while (cursorReturned.moveToNext()) {
			int count = cursorReturned.getInt(0);
			if (count > 0) {
				isExists = true;
			}
		}
		// 关闭游标
		cursorReturned.close();

		return isExists;
	}

	/**
	 * ******************************************************************
	 * 全删除
	 * ****************************************************************** 
	 */
	public void clear() {
		// 打开数据库，写入模式
		SQLiteDatabase db = helper.getWritableDatabase();
		// A null where clause deletes every row.
		db.delete("t_rt_photo", null, null);
	}

	/**
	 * ******************************************************************
	 * 把RtPhotoInfo存入数据库
	 * ******************************************************************
	 */
	public boolean saveAll(List listAll) {

		// A null or empty list returns false without opening the database.
		if (listAll == null || listAll.size() == 0) {
			return false;
		}

		// 打开数据库，写入模式
		SQLiteDatabase db = helper.getWritableDatabase();
		// All inserts commit together; an exception skips setTransactionSuccessful, and
		// endTransaction then discards them.
		db.beginTransaction();
		try {

		// 取得每行的值
		for (int i = listAll.size() - 1; i >= 0; i--) {
			RtPhotoInfo obj = (RtPhotoInfo) listAll.get(i);

			// 文件已存在时不再新增
			if (obj != null && !existsPhoto(obj.getPhotoId(), obj.getRowNo(), db)) {

				// 填充字段
				ContentValues values = new ContentValues();
				values.put("rtId", obj.getPhotoId());
				values.put("rowNo", obj.getRowNo());
				values.put("photoUrl", obj.getPhotoUrl()); // 图片url
				values.put("thumbnailPhotoUrl", obj.getThumbnailPhotoUrl());
				values.put("photoWidth", obj.getPhotoWidth()); // 图片宽度
				values.put("photoHeight", obj.getPhotoHeight()); // 图片高度

				// insert语句
				db.insert("t_rt_photo", null, values);
			}
		}
		db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return true;
	}

	/**
	 * ******************************************************************
	 * query方式取出
	 * ******************************************************************
	 */
	public List findByRtId(int photoId) {
		// 打开数据库，读取模式
		SQLiteDatabase db = helper.getReadableDatabase();

		// There is no order by clause, so rows come back in whatever order SQLite returns them.
		String querySql = "select * from t_rt_photo where rtId = " + photoId;

		Cursor cursorReturned = db.rawQuery(querySql.toString(), null);

		List list = new ArrayList();
		int count = 0;
		while (cursorReturned.moveToNext()) {
			RtPhotoInfo obj = new RtPhotoInfo();

			// ID
			obj.setPhotoId(photoId);

			// row no
			count = cursorReturned.getColumnIndex("rowNo");
			obj.setRowNo(cursorReturned.getInt(count));

			count = cursorReturned.getColumnIndex("photoUrl");
			obj.setPhotoUrl(cursorReturned.getString(count));

			count = cursorReturned.getColumnIndex("thumbnailPhotoUrl");
			obj.setThumbnailPhotoUrl(cursorReturned.getString(count));

			count = cursorReturned.getColumnIndex("photoWidth");
			obj.setPhotoWidth(cursorReturned.getInt(count));

			count = cursorReturned.getColumnIndex("photoHeight");
			obj.setPhotoHeight(cursorReturned.getInt(count));

			list.add(obj);
		}
		// 关闭游标
		cursorReturned.close();

		return list;
	}

}
