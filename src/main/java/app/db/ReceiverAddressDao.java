/*
 * Keeps the local list of delivery addresses in table t_receiver_address. Each row has a local id,
 * which this code never writes itself but reads back after an insert, plus a separate receiver_id
 * that updateReceiverId can set later. insert returns the new row's id, and deleteById, update,
 * setDefault, updateReceiverId, findById and findReceiverId all address a row by that id. queryAll
 * lists rows with the default address first, and saveAll bulk-loads CustomerAccount objects as
 * non-default rows. saveAll, queryAll and findById use the same property-to-column pairing, so a
 * change to one must be mirrored in the other two.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ReceiverAddressDao {

	/**
	 * Set once in the constructor; each method opens its own readable or writable database through
	 * it.
	 */
	SmokingDbHelper helper;

	/**
	 * ****************************************************************** 
	 * Constructor
	 * ******************************************************************
	 */
	public ReceiverAddressDao(Context context) {
		helper = SmokingDbHelper.getInstance(context);
	}

	/**
	 * ******************************************************************
	 * 删除(id)
	 * ******************************************************************
	 */
	public void deleteById(int id) {
		// 打开数据库，写入模式
		SQLiteDatabase db = helper.getWritableDatabase();
		// Deletes only the row whose local id matches; an unknown id deletes nothing and raises no
		// error.
		db.delete("t_receiver_address", "id=" + id, null);
	}

	/**
	 * ******************************************************************
	 * 全删除
	 * ****************************************************************** 
	 */
	public void clear() {
		// 打开数据库，写入模式
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("t_receiver_address", null, null);
	}

	/**
	 * ******************************************************************
	 * 插入一条表记录
	 * ******************************************************************
	 */
	public int insert(int receiverId, String recevierName, String receiverPhone, int receiverStateId, String stateCd, int receiverCityId,
			String receiverCityCd, int receiverTownId, String receiverTownCd, String receiverZip, String receiverAddress, int defaultFlg) {
		// 打开数据库，写入模式
		SQLiteDatabase db = helper.getWritableDatabase();

		// 填充字段
		ContentValues values = new ContentValues();
		// The numeric state, city and town ids go to the *_id columns, while the text values
		// stateCd, receiverCityCd and receiverTownCd go to receiver_state, receiver_city and
		// receiver_town.
		values.put("receiver_id", receiverId);
		values.put("receiver_name", recevierName);
		values.put("receiver_phone", receiverPhone);
		values.put("receiver_state", stateCd);
		values.put("receiver_city", receiverCityCd);
		values.put("receiver_zip", receiverZip);
		values.put("receiver_address", receiverAddress);
		values.put("default_flg", defaultFlg);
		values.put("receiver_state_id", receiverStateId);
		values.put("receiver_city_id", receiverCityId);
		values.put("receiver_town_id", receiverTownId);
		values.put("receiver_town", receiverTownCd);

		// insert语句
		long ret = db.insert("t_receiver_address", null, values);
		// 有插入成功时，获取id返回
		int id = -1;
		// SQLiteDatabase.insert returns -1 on failure, so id stays -1 in that case; on success the
		// result is the value of max(id) read after the insert, not the value insert returned.
		if (ret >= 0) {
			String sql = "select max(id) from t_receiver_address";
			Cursor cursor = db.rawQuery(sql, null);
			// 获取id
			while (cursor.moveToNext()) {
				// max(id) yields one row, so this runs once.
				id = cursor.getInt(0);
			}
			// 关闭游标
			cursor.close();
		}

		return id;

	}

	/**
	 * ******************************************************************
	 * 把收货地址列表存入数据库
	 * ******************************************************************
	 */
	public boolean saveAll(List listAll) {

		// A null or empty list returns false without opening the database.
		if (listAll == null || listAll.size() == 0) {
			return false;
		}

		// 打开数据库，写入模式
		SQLiteDatabase db = helper.getWritableDatabase();
		// All rows commit together; an exception skips setTransactionSuccessful, so endTransaction
		// in the finally block discards every insert from this call.
		db.beginTransaction();
		try {

		// 取得每行的值
		for (int i = 0; i < listAll.size(); i++) {
			com.sollelia.model.CustomerAccount obj = (com.sollelia.model.CustomerAccount) listAll.get(i);

			// 填充字段
			ContentValues values = new ContentValues();
			// getTier goes to receiver_id, getFirstName to receiver_name, getLastName to
			// receiver_phone, getIban to receiver_state, getAddress to receiver_city, getEmail to
			// receiver_zip, getNotes to receiver_address, getCreditLimit to receiver_state_id,
			// getOpenedYear to receiver_city_id, getAge to receiver_town_id and getPhone to
			// receiver_town; queryAll and findById read them back through the matching setters.
			values.put("receiver_id", obj.getTier());
			values.put("receiver_name", obj.getFirstName());
			values.put("receiver_phone", obj.getLastName());
			values.put("receiver_state", obj.getIban());
			values.put("receiver_city", obj.getAddress());
			values.put("receiver_zip", obj.getEmail());
			values.put("receiver_address", obj.getNotes());
			// Every bulk-loaded row starts as non-default; setDefault has to be called afterwards
			// to mark one.
			values.put("default_flg", 0);
			values.put("receiver_state_id", obj.getCreditLimit());
			values.put("receiver_city_id", obj.getOpenedYear());
			values.put("receiver_town_id", obj.getAge());
			values.put("receiver_town", obj.getPhone());

			// insert语句
			db.insert("t_receiver_address", null, values);
		}
		db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return true;
	}

	/**
	 * ******************************************************************
	 * query方式取出 (all行)
	 * ******************************************************************
	 */
	public List queryAll(int pageSize) {
		StringBuilder querySql = new StringBuilder();
		querySql.append("select * ");
		querySql.append("  from t_receiver_address");
		// default_flg 1 sorts before 0, so the default address comes first and the rest follow in
		// ascending id; with pageSize 1 the result is just the default address if one is set.
		querySql.append(" order by default_flg desc ");
		querySql.append("       ,id asc ");
		// A pageSize of zero or less means no limit clause, so every row is returned.
		if (pageSize > 0) {
			querySql.append(" limit " + pageSize);
		}

		// 打开数据库，读取模式
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor cursorReturned = db.rawQuery(querySql.toString(), null);
		List customerAccounts = new ArrayList();
		while (cursorReturned.moveToNext()) {
			com.sollelia.model.CustomerAccount customerAccount = new com.sollelia.model.CustomerAccount();
			// The local id goes into AccountNumber; that is the value callers pass back to
			// findById, update, setDefault and deleteById.
			customerAccount.setAccountNumber(cursorReturned.getInt(cursorReturned.getColumnIndex("id"))); // 行ID
			customerAccount.setTier(cursorReturned.getInt(cursorReturned.getColumnIndex("receiver_id"))); // 地址接口分配的ID
			customerAccount.setFirstName(cursorReturned.getString(cursorReturned.getColumnIndex("receiver_name"))); // 收货人
			customerAccount.setLastName(cursorReturned.getString(cursorReturned.getColumnIndex("receiver_phone"))); // 收货的联系电话
			customerAccount.setIban(cursorReturned.getString(cursorReturned.getColumnIndex("receiver_state"))); // 省份，直辖市
			customerAccount.setAddress(cursorReturned.getString(cursorReturned.getColumnIndex("receiver_city"))); // 城市｜即收货城市
			customerAccount.setEmail(cursorReturned.getString(cursorReturned.getColumnIndex("receiver_zip"))); // 邮编
			customerAccount.setNotes(cursorReturned.getString(cursorReturned.getColumnIndex("receiver_address"))); // 具体收货地址
			// default_flg is exposed through LoyaltyLevel, which holds 1 for the default address
			// and 0 otherwise.
			customerAccount.setLoyaltyLevel(cursorReturned.getInt(cursorReturned.getColumnIndex("default_flg"))); // 是否默认地址，0否，1是
			customerAccount.setCreditLimit(cursorReturned.getInt(cursorReturned.getColumnIndex("receiver_state_id"))); // 省份id
			customerAccount.setOpenedYear(cursorReturned.getInt(cursorReturned.getColumnIndex("receiver_city_id"))); // 市id
			customerAccount.setAge(cursorReturned.getInt(cursorReturned.getColumnIndex("receiver_town_id"))); // 县id
			customerAccount.setPhone(cursorReturned.getString(cursorReturned.getColumnIndex("receiver_town"))); // 县

			customerAccounts.add(customerAccount);
		}
		// 关闭游标
		cursorReturned.close();

		return customerAccounts;
	}

	/**
	 * ******************************************************************
	 * query方式取出 (id单行)
	 * ******************************************************************
	 */
	public com.sollelia.model.CustomerAccount findById(int id) {
		// 打开数据库，读取模式
		SQLiteDatabase db = helper.getReadableDatabase();

		String sqlWhere = " where id = " + id;
		String querySql = "select *   from t_receiver_address" + sqlWhere;

		Cursor cursorReturned = db.rawQuery(querySql.toString(), null);
		com.sollelia.model.CustomerAccount customerAccount = null;
		// Returns null when no row has this id; each matching row builds a fresh object, so if
		// several matched, the last one read would be returned.
		while (cursorReturned.moveToNext()) {
			customerAccount = new com.sollelia.model.CustomerAccount();
			customerAccount.setAccountNumber(cursorReturned.getInt(cursorReturned.getColumnIndex("id"))); // 行ID
			customerAccount.setTier(cursorReturned.getInt(cursorReturned.getColumnIndex("receiver_id"))); // 地址接口分配的ID
			customerAccount.setFirstName(cursorReturned.getString(cursorReturned.getColumnIndex("receiver_name"))); // 收货人
			customerAccount.setLastName(cursorReturned.getString(cursorReturned.getColumnIndex("receiver_phone"))); // 收货的联系电话
			customerAccount.setIban(cursorReturned.getString(cursorReturned.getColumnIndex("receiver_state"))); // 省份，直辖市
			customerAccount.setAddress(cursorReturned.getString(cursorReturned.getColumnIndex("receiver_city"))); // 城市｜即收货城市
			customerAccount.setEmail(cursorReturned.getString(cursorReturned.getColumnIndex("receiver_zip"))); // 邮编
			customerAccount.setNotes(cursorReturned.getString(cursorReturned.getColumnIndex("receiver_address"))); // 具体收货地址
			customerAccount.setLoyaltyLevel(cursorReturned.getInt(cursorReturned.getColumnIndex("default_flg"))); // 是否默认地址，0否，1是
			customerAccount.setCreditLimit(cursorReturned.getInt(cursorReturned.getColumnIndex("receiver_state_id"))); // 省份id
			customerAccount.setOpenedYear(cursorReturned.getInt(cursorReturned.getColumnIndex("receiver_city_id"))); // 市id
			customerAccount.setAge(cursorReturned.getInt(cursorReturned.getColumnIndex("receiver_town_id"))); // 县id
			customerAccount.setPhone(cursorReturned.getString(cursorReturned.getColumnIndex("receiver_town"))); // 县

		}
		// 关闭游标
		cursorReturned.close();

		return customerAccount;
	}

	/**
	 * ******************************************************************
	 * query方式取出 (id, 取已取数据的接口ID)
	 * ******************************************************************
	 */
	public int findReceiverId(int id) {
		// 打开数据库，读取模式
		SQLiteDatabase db = helper.getReadableDatabase();

		// Returns 0 when no row matches, which cannot be told apart from a row whose stored
		// receiver_id is 0.
		int receiverId = 0;
		String sqlWhere = " where id = " + id;
		String querySql = "select receiver_id  from t_receiver_address" + sqlWhere;
		Cursor cursorReturned = db.rawQuery(querySql.toString(), null);
		while (cursorReturned.moveToNext()) {
			receiverId = cursorReturned.getInt(0);
		}
		// 关闭游标
		cursorReturned.close();

		return receiverId;
	}

	/**
	 * ******************************************************************
	 * 更新数据表
	 * ******************************************************************
	 */
	public void update(int id, int receiverId, String recevierName, String receiverPhone, int receiverStateId, String stateCd, int receiverCityId,
			String receiverCityCd, int receiverTownId, String receiverTownCd, String receiverZip, String receiverAddress, int defaultFlg) {
		// 打开数据库，写入模式
		SQLiteDatabase db = helper.getWritableDatabase();

		// 填充字段
		ContentValues updValues = new ContentValues();
		// Every column except id is overwritten, so callers must pass all current values, not only
		// the changed ones.
		updValues.put("receiver_id", receiverId);
		updValues.put("receiver_name", recevierName);
		updValues.put("receiver_phone", receiverPhone);
		updValues.put("receiver_state", stateCd);
		updValues.put("receiver_city", receiverCityCd);
		updValues.put("receiver_zip", receiverZip);
		updValues.put("receiver_address", receiverAddress);
		updValues.put("default_flg", defaultFlg);
		updValues.put("receiver_state_id", receiverStateId);
		updValues.put("receiver_city_id", receiverCityId);
		updValues.put("receiver_town_id", receiverTownId);
		updValues.put("receiver_town", receiverTownCd);

		// update语句
		db.update("t_receiver_address", updValues, "id=" + id, null);
	}

	/**
	 * ******************************************************************
	 * 设置成默认地址（并将之前存在的默认地址置成否）
	 * ******************************************************************
	 */
	public void setDefault(int id) {
		// 打开数据库，写入模式
		SQLiteDatabase db = helper.getWritableDatabase();

		// 将之前存在默认地址置成否
		String sql = "update t_receiver_address" + "   set default_flg = 0";
		// First clears the flag on every current default so that afterwards at most one row is
		// marked; running the two statements in the other order would unmark the row just chosen.
		sql += " where default_flg = 1";
		db.execSQL(sql);

		// 将选择的地址设成默认
		String strId = String.valueOf(id);
		// The two statements run without a transaction; if the id does not exist, the first still
		// runs and no row stays default.
		sql = " update t_receiver_address" + "   set default_flg = 1";
		sql += " where id = " + strId;
		db.execSQL(sql);
	}

	/**
	 * ******************************************************************
	 * 更新数据表(接口返回的receiverId)
	 * ******************************************************************
	 */
	public void updateReceiverId(int id, int receiverId) {
		// 打开数据库，写入模式
		SQLiteDatabase db = helper.getWritableDatabase();

		// 填充字段
		ContentValues updValues = new ContentValues();
		// Changes only receiver_id and leaves every other column of the row as it was.
		updValues.put("receiver_id", receiverId);

		// update语句
		db.update("t_receiver_address", updValues, "id=" + id, null);
	}

}
