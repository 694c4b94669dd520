/*
 * Stores shopping cart lines in t_shop_cart, one row per insertItem call, and reads them back as
 * ShopCartInfo objects ordered by the table's id column. insertItem returns the SQLite row id of
 * the new line, deleteById removes a line by id, and countItems gives the row total.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollelia.model.ShopCartInfo;

import java.util.ArrayList;
import java.util.List;

public class ShopCartDao {

	SmokingDbHelper helper;
	
	public ShopCartDao(Context context){
		helper=SmokingDbHelper.getInstance(context);
	}

	/**
	 * Returns nothing, so deleting an id that is not in the table passes silently.
	 */
	public void deleteById(int primaryId) {
		SQLiteDatabase database = helper.getWritableDatabase();
		database.delete("t_shop_cart","id="+primaryId, null);
	}

	/**
	 * Every call adds a new row, even if the same item and specs are already stored. The returned
	 * row id is -1 if the insert failed.
	 */
	public long insertItem(int locallyUniqueItemId, String itemTitle,
			String itemIconUrl, String spec1name,  int spec1index,
			String spec2name, int spec2index, float itemPrice, int orderQty) {
		SQLiteDatabase database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		values.put("itemid", locallyUniqueItemId);
		values.put("itemtitle", itemTitle);
		values.put("itemiconurl", itemIconUrl);
		values.put("spec1", spec1name);
		values.put("spec1index", spec1index);
		values.put("spec2", spec2name);
		values.put("spec2index", spec2index);
		values.put("itemprice", itemPrice);
		values.put("orderqty", orderQty);
		
		long rowid = database.insert("t_shop_cart", null, values);
		return rowid;
	}

	/**
	 * A limit of 0 or less returns every row. Example: limit 5 builds "select *   from t_shop_cart
	 * order by id asc  limit 5".
	 */
	public List listItems(int limit) {
		SQLiteDatabase database = helper.getReadableDatabase();
		
		StringBuilder builder = new StringBuilder();
		builder.append("select * ")
		.append("  from t_shop_cart")
		.append(" order by id asc " )
		;
		if (limit > 0) {
			builder.append(" limit " + limit);
		}
		
		Cursor cursor = database.rawQuery(builder.toString(),null);
		List list = new ArrayList();

		while (cursor.moveToNext()) {
			// Columns are copied into the ShopCartInfo setters in the fixed pairs below. A column
			// renamed in insertItem needs its getColumnIndex name changed here as well, or
			// getColumnIndex returns -1.
			ShopCartInfo info = new ShopCartInfo();
			info.setCartItemId(cursor.getInt(cursor.getColumnIndex("id")));
			info.setQuantity(cursor.getInt(cursor.getColumnIndex("itemid")));
			info.setTitle(cursor.getString(cursor.getColumnIndex("itemtitle")));
			info.setSkuCode(cursor.getString(cursor.getColumnIndex("itemiconurl")));
			
			info.setImageUrl(cursor.getString(cursor.getColumnIndex("spec1")));
			info.setChecked(cursor.getInt(cursor.getColumnIndex("spec1index")));
			info.setSpecText(cursor.getString(cursor.getColumnIndex("spec2")));
			info.setWarehouseId(cursor.getInt(cursor.getColumnIndex("spec2index")));
			
			info.setPrice(cursor.getFloat(cursor.getColumnIndex("itemprice")));
			info.setShopId(cursor.getInt(cursor.getColumnIndex("orderqty")));
			
			list.add(info);
		}

		cursor.close();

		return list;
	}

	/**
	 * count(*) returns a single row, so recordCount is 0 for an empty cart.
	 */
	public int countItems() {
		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor cursor = database.rawQuery("select count(*) from t_shop_cart", null);

		int recordCount = 0;

		while (cursor.moveToNext()) {
			recordCount = cursor.getInt(0);
		}

		cursor.close();

		return recordCount;
	}


}
