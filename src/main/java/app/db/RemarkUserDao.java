/*
 * Stores remark names per user id in table t_remark_user. saveAll bulk-loads CountLabel objects,
 * with getCount as the user id and getLabel as the name. saveUser keeps a single user in step with
 * a new name by calling findUserName and then inserting, updating or deleting through the private
 * helpers. Each helper opens its own writable database and runs outside any transaction.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.List;

public class RemarkUserDao {

	/**
	 * Set once in the constructor; every method opens its database through it.
	 */
	SmokingDbHelper helper;

	/**
	 *  ****************************************************************** 
	 * Constructor
	 *  ******************************************************************
	 */
	public RemarkUserDao(Context context) {
		helper = SmokingDbHelper.getInstance(context);
	}

	private void deleteUser(int userId) {
		// 打开数据库，写入模式
		SQLiteDatabase db = helper.getWritableDatabase();
		// Removes every row with this user id, including any duplicates.
		db.delete("t_remark_user", "remark_user_id=" + userId, null);
	}

	private void insertUser(int userId, String userName) {
		// 打开数据库，写入模式
		SQLiteDatabase db = helper.getWritableDatabase();

		// 填充字段
		ContentValues values = new ContentValues();
		values.put("remark_user_id", userId);
		values.put("remark_user_name", userName);

		// Inserts without checking for an existing row; saveUser calls this only after
		// findUserName found no name.
		db.insert("t_remark_user", null, values);

	}

	private void updateUser(int userId, String userName) {
		// 填充字段
		ContentValues values = new ContentValues();
		values.put("remark_user_name", userName);
		// 打开数据库，写入模式
		SQLiteDatabase db = helper.getWritableDatabase();
		String sqlWhere = "remark_user_id=" + userId;
		// Only remark_user_name changes, for every row with this user id.
		db.update("t_remark_user", values, sqlWhere, null);
	}

	/**
	 * ******************************************************************
	 * 全删除
	 * ****************************************************************** 
	 */
	public void clear() {
		// 打开数据库，写入模式
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("t_remark_user", null, null);
	}

	/**
	 * ******************************************************************
	 * 把备注用户存入数据库
	 * ******************************************************************
	 */
	public boolean saveAll(List listAll) {
		// Returns false only for null or empty input; an exception during the loop propagates out
		// instead of returning false.
		boolean isSuccess = false;
		if (listAll == null || listAll.size() == 0) {
			return isSuccess;
		}

		// 打开数据库，写入模式
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();

		try {
			// 取得每行的值
			for (int i = listAll.size() - 1; i >= 0; i--) {
				// 填充字段
				ContentValues values = new ContentValues();
				values.put("remark_user_id", ((com.sollelia.model.CountLabel) listAll.get(i)).getCount());
				values.put("remark_user_name", ((com.sollelia.model.CountLabel) listAll.get(i)).getLabel());

				// insert语句
				db.insert("t_remark_user", null, values);
			}
			isSuccess = true;
			// setTransactionSuccessful runs only after every insert; endTransaction in the finally
			// block otherwise discards the whole batch.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return isSuccess;
	}

	/**
	 * ******************************************************************
	 * query方式取出  查询该user的名称
	 * ******************************************************************
	 */
	public String findUserName(int userId) {
		// 打开数据库，读取模式
		SQLiteDatabase db = helper.getReadableDatabase();

		String sqlWhere = " where  remark_user_id = " + userId;
		String querySql = "select  remark_user_name  from  t_remark_user" + sqlWhere;

		String userName = null;
		Cursor cursorReturned = db.rawQuery(querySql.toString(), null);
		// Returns null when no row matches; if several rows match, the last one read wins.
		while (cursorReturned.moveToNext()) {
			userName = cursorReturned.getString(0);
		}
		// 关闭游标
		cursorReturned.close();

		return userName;
	}

	/**
	 * ******************************************************************
	 * 保存备注用户
	 * ******************************************************************
	 */
	public void saveUser(int userId, String userName) {
		// 搜索该用户ID的行存在否
		String saveUserName = findUserName(userId);
		// TextUtils.isEmpty treats null and "" alike, so a stored empty name counts as absent. The
		// outcomes are: nothing stored and a new name given, insert; nothing stored and no name,
		// no write; a name stored and none given, delete; both present and different, update.
		if (TextUtils.isEmpty(saveUserName)) {
			// 表中无数据
			if (!TextUtils.isEmpty(userName)) {
				// 参数有数据，插入数据库,否则(表中无数据，参数为空)不进行处理
				insertUser(userId, userName);
			}
		} else {
			if (TextUtils.isEmpty(userName)) {
				// 表中有数据，新数据没有数据,则删除表中数据
				deleteUser(userId);
			} else {
				// An identical name causes no write at all.
				if (!saveUserName.equals(userName)) {
					// 更新数据库中表
					updateUser(userId, userName);
				}
			}

		}
	}

}
