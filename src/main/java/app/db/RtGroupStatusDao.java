/*
 * Keeps table t_rt_group_status as a set of (group_id, group_status) pairs that mirrors a list
 * supplied by the caller. Each pair is carried as an IntRange whose min holds the group id and
 * whose max holds the status. saveAll snapshots the stored pairs through queryStatus(-1, -1),
 * deletes pairs missing from the input, then inserts input pairs missing from the snapshot, all in
 * one transaction. An empty input clears the table. The private helpers take the caller's database
 * handle so that they run inside that transaction.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class RtGroupStatusDao {

	SmokingDbHelper helper;

	/**
	 * ******************************************************************
	 * Constructor
	 * ******************************************************************
	 */
	public RtGroupStatusDao(Context context) {
		helper = SmokingDbHelper.getInstance(context);
	}

	/**
	 * Removes every row holding this exact pair, duplicates included.
	 */
	private void deleteStatus(SQLiteDatabase db, int groupId, int status) {
		String sqlWhere = "group_id=" + groupId + " and group_status=" + status;
		db.delete("t_rt_group_status", sqlWhere, null);
	}

	private void clearStatus(SQLiteDatabase db) {
		db.delete("t_rt_group_status", null, null);
	}

	private void insertStatus(SQLiteDatabase db, int groupId, int status) {

		// 填充字段
		ContentValues values = new ContentValues();
		values.put("group_id", groupId);
		values.put("group_status", status);

		db.insert("t_rt_group_status", null, values);
	}

	/**
	 * Uses the handle passed in, so inside a transaction it also sees rows written earlier in that
	 * transaction.
	 */
	private boolean existsIn(SQLiteDatabase db, int groupId, int status) {
		boolean isExists = false;

		String querySql = "select count(*) from t_rt_group_status where group_id=" + groupId;
		querySql += " and group_status=" + status;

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
	 * 行存在确认
	 * ******************************************************************
	 */
	public boolean exists(int groupId, int status) {

		// 打开数据库，读取模式
		SQLiteDatabase db = helper.getReadableDatabase();

		boolean isExists = existsIn(db, groupId, status);
		return isExists;
	}

	/**
	 * ******************************************************************
	 * query方式取出（参数为负时不作为条件）
	 * ******************************************************************
	 */
	public List queryStatus(int groupId, int status) {
		// The "1=1" lets each optional filter be appended with " and " whether or not the other
		// one is present.
		StringBuilder querySql = new StringBuilder("select * from t_rt_group_status where 1=1 ");
		// A negative argument drops that filter, so queryStatus(-1, 2) returns every group with
		// status 2 and queryStatus(-1, -1) returns the whole table.
		if (groupId >= 0) {
			querySql.append(" and group_id = " + groupId);
		}
		if (status >= 0) {
			querySql.append(" and group_status = " + status);
		}

		// 打开数据库，读取模式
		SQLiteDatabase db = helper.getReadableDatabase();

		int count = 0;
		List list = new ArrayList();
		Cursor cursorReturned = db.rawQuery(querySql.toString(), null);
		while (cursorReturned.moveToNext()) {
			com.sollelia.model.IntRange obj = new com.sollelia.model.IntRange();
			// 组ID
			count = cursorReturned.getColumnIndex("group_id");
			obj.setMin(cursorReturned.getInt(count));

			// 状态
			count = cursorReturned.getColumnIndex("group_status");
			obj.setMax(cursorReturned.getInt(count));

			list.add(obj);
		}
		// 关闭游标
		cursorReturned.close();

		return list;
	}

	/**
	 * ******************************************************************
	 * 把组状态存入数据库（与表中数据同步）
	 * ******************************************************************
	 */
	public boolean saveAll(List listAll) {
		// Stays true on every path; failures surface as exceptions, not as false.
		boolean isSuccess = true;
		// 取得数据库中的所有行
		List listTmpStatus = queryStatus(-1, -1);
		// With nothing stored and nothing supplied there is nothing to sync, so the writable
		// database is never opened.
		if (listTmpStatus.size() == 0 && (listAll == null || listAll.size() == 0)) {
			return isSuccess;
		}

		// 打开数据库，写入模式
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
		// 传入数据存在时
		if (listAll != null && listAll.size() != 0) {
			boolean needsChange = false;

			// 原有数据中不在传入数据里的行删除
			if (listTmpStatus.size() > 0) {
				// Each stored pair is compared against the input; reaching the last input element
				// without a match means it must go. For example, stored {(1,0),(2,1)} and input
				// {(1,0),(3,1)} delete (2,1) and set needsChange.
				for (int i = 0; i < listTmpStatus.size(); i++) {
					com.sollelia.model.IntRange tmpObj = (com.sollelia.model.IntRange) listTmpStatus.get(i);
					for (int j = 0; j < listAll.size(); j++) {
						com.sollelia.model.IntRange obj = (com.sollelia.model.IntRange) listAll.get(j);
						if (tmpObj.getMin() == obj.getMin() && tmpObj.getMax() == obj.getMax()) {
							break;
						} else if (j == listAll.size() - 1) {

							// 需要删除
							deleteStatus(db, tmpObj.getMin(), tmpObj.getMax());
							needsChange = true;
						}
					}
				}
			}

			// 有删除或原有数据和新的数据件数不一样时需要新增
			if (needsChange || listTmpStatus.size() != listAll.size()) {
				for (int i = 0; i < listAll.size(); i++) {
					com.sollelia.model.IntRange obj = (com.sollelia.model.IntRange) listAll.get(i);

					// 查询该组状态是否存在原有数据中
					boolean isSame = false;
					// Compares against the snapshot taken before any deletions, so pairs already
					// stored are not inserted again. Continuing the example, (3,1) is absent and
					// gets inserted, leaving {(1,0),(3,1)}.
					for (int j = 0; j < listTmpStatus.size(); j++) {
						com.sollelia.model.IntRange tmpObj = (com.sollelia.model.IntRange) listTmpStatus.get(j);
						if (tmpObj.getMin() == obj.getMin() && tmpObj.getMax() == obj.getMax()) {
							isSame = true;
							break;
						}
					}

					// 原有数据中不存在时
					if (!isSame) {

						// 需要插入
						insertStatus(db, obj.getMin(), obj.getMax());
					}
				}
			}
		} else {

			// 清空表中所有数据
			clearStatus(db);
		}

		db.setTransactionSuccessful();
		} finally {
			// If an exception skipped setTransactionSuccessful, this rolls back every delete and
			// insert from this call.
			db.endTransaction();
		}

		return isSuccess;
	}

}
