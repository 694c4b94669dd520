/*
 * Keeps notice records in table t_notice and reads them back as NoteEntry objects. saveAll writes
 * a whole list in one transaction, queryPage reads rows newest-first by notice_id with an optional
 * page window, and count2 returns the total row count so a caller can work out how many pages
 * exist. clear empties the table. saveAll and queryPage pair each NoteEntry property with the same
 * column, so a change to one must be mirrored in the other.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class NoticeDao {

	/**
	 * Set once in the constructor from SmokingDbHelper.getInstance; every method opens its
	 * readable or writable database through it.
	 */
	SmokingDbHelper helper;

	/**
	 * ****************************************************************** 
	 * Constructor
	 * ******************************************************************
	 */
	public NoticeDao(Context context) {
		helper = SmokingDbHelper.getInstance(context);
	}
	
	/**
	 * ******************************************************************
	 * 全删除
	 * ****************************************************************** 
	 */
	public void clear() {
		// 打开数据库，写入模式
		SQLiteDatabase db = helper.getWritableDatabase();
		// A null where clause deletes every row in the table.
		db.delete("t_notice", null, null);
	}
	
	/**
	 * ******************************************************************
	 * 把NoteEntry存入数据库
	 * ******************************************************************
	 */
	public boolean saveAll(List listAll) {

		// A null or empty list returns false without opening the database, so false means nothing
		// was written.
		if (listAll == null || listAll.size() == 0) {
			return false;
		}

		// 打开数据库，写入模式
		SQLiteDatabase db = helper.getWritableDatabase();
		// All inserts commit together; if a cast throws, the finally block ends the transaction
		// without setTransactionSuccessful having run, so none of the rows are kept.
		db.beginTransaction();
		try {

		// 取得每行的值
		for (int i = listAll.size() - 1; i >= 0; i--) {
			com.sollelia.model.NoteEntry obj = (com.sollelia.model.NoteEntry) listAll.get(i);

			// 填充字段
			ContentValues values = new ContentValues();
			// getOrdinal goes to notice_id and getAuthor to notice_content, and so on down;
			// queryPage reads each column back through the matching setter.
			values.put("notice_id", obj.getOrdinal()); // 通知ID
			values.put("notice_content", obj.getAuthor()); // 内容
			values.put("photo_url", obj.getText()); // 图片url
			values.put("photo_width", obj.getPriority()); // 宽
			values.put("photo_height", obj.getLength()); // 高
			values.put("cre_date", obj.getHeading()); // 创建日时

			// insert语句
			db.insert("t_notice", null, values);
		}
		db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return true;
	}

	/**
	 * ******************************************************************
	 * query方式取出 (分页)
	 * ******************************************************************
	 */
	public List queryPage(int pageSize, int firstRow) {
		StringBuilder querySql = new StringBuilder();
		querySql.append("select  * ");
		querySql.append("  from  t_notice");
		querySql.append(" order by  notice_id desc ");
		// A pageSize of zero or less returns every row; otherwise SQLite's "limit offset,count"
		// applies, so firstRow 20 and pageSize 10 give the 21st to 30th rows in descending
		// notice_id order.
		if (pageSize > 0) {
			querySql.append(" limit " + firstRow + "," + pageSize);
		}
		
		// 打开数据库，读取模式
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor cursorReturned = db.rawQuery(querySql.toString(), null);
		List noticeEntries = new ArrayList();
		while (cursorReturned.moveToNext()) {
			com.sollelia.model.NoteEntry noticeEntry = new com.sollelia.model.NoteEntry();
			// Columns are looked up by name, so the column order of select * does not matter.
			noticeEntry.setOrdinal(cursorReturned.getInt(cursorReturned.getColumnIndex("notice_id")));
			noticeEntry.setAuthor(cursorReturned.getString(cursorReturned.getColumnIndex("notice_content")));
			noticeEntry.setText(cursorReturned.getString(cursorReturned.getColumnIndex("photo_url")));
			noticeEntry.setPriority(cursorReturned.getInt(cursorReturned.getColumnIndex("photo_width")));
			noticeEntry.setLength(cursorReturned.getInt(cursorReturned.getColumnIndex("photo_height")));
			noticeEntry.setHeading(cursorReturned.getString(cursorReturned.getColumnIndex("cre_date")));

			noticeEntries.add(noticeEntry);
		}
		// 关闭游标
		cursorReturned.close();

		return noticeEntries;
	}

	/**
	 * ******************************************************************
	 * query方式取出 (查询总数)
	 * ******************************************************************
	 */
	public int count2() {
		StringBuilder querySql = new StringBuilder();
		querySql.append("select  count(*) ");
		querySql.append("  from  t_notice");

		// 打开数据库，读取模式
		SQLiteDatabase db = helper.getReadableDatabase();

		int returnedTotalCount = 0;
		Cursor cursorReturned = db.rawQuery(querySql.toString(), null);
		// count(*) yields exactly one row, so the loop reads that single value; the 0 set above
		// stays only if no row comes back.
		while (cursorReturned.moveToNext()) {
			returnedTotalCount = cursorReturned.getInt(0);
		}
		// 关闭游标
		cursorReturned.close();

		return returnedTotalCount;
	}
}
