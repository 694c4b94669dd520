/*
 * Stores ad records in the t_ad_resource table and reads them back through the shared
 * SmokingDbHelper instance, pairing each UploadConfig getter or setter with one fixed column.
 * saveAds writes a batch in one transaction, deleteAd removes one ad or every row, and the two
 * loaders read either the whole table or only the current ads of one type. The same column pairing
 * appears in saveAds and in both loaders, so a change to one has to be made in all three.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.sollelia.model.UploadConfig;

import util.AppUtils;

public class AdDao {
	
	SmokingDbHelper database;
	
	public AdDao(Context context) {
		database = SmokingDbHelper.getInstance(context);
	}
	
	/**
	 * Any negative adId leaves the where clause null, and SQLiteDatabase.delete then removes every
	 * row, so deleteAd(-1) empties the table.
	 */
	public void deleteAd(int adId) {
		SQLiteDatabase dbWrite = database.getWritableDatabase();
		String where = null;
		if (adId >= 0) {
			where = "ad_id=" + adId;
		}
		dbWrite.delete("t_ad_resource", where, null);
	}
	
	/**
	 * Returns true only for a non-empty list; null or empty input writes nothing and returns
	 * false. Every element must be an UploadConfig or the cast throws, and nothing is deleted
	 * first, so replacing the stored ads needs a prior deleteAd call.
	 */
	public boolean saveAds(List resources) {
		boolean save = false;
		if (resources != null && resources.size() != 0) {
			SQLiteDatabase dbWrite = database.getWritableDatabase();
			// If any step throws, endTransaction runs without setTransactionSuccessful, the whole
			// batch is rolled back and the exception leaves before save is set.
			dbWrite.beginTransaction();
			try {
			// Walks the list from last to first, so ads A, B, C are inserted as C, B, A.
			for (int i = resources.size() - 1; i >= 0; i--) {
				UploadConfig ad = (UploadConfig) resources.get(i);
				ContentValues values = new ContentValues();
				// 广告ID
				values.put("ad_id", ad.getPriority());
				// 广告类型
				values.put("ad_type", ad.getRetries());
				// 开始日时
				values.put("begin_date", ad.getOwner());
				// 结束日时
				values.put("end_date", ad.getUrl());
				// 图片地址
				values.put("image_url", ad.getToken());
				// 图片宽度
				values.put("image_width", ad.getTimeout());
				// 图片高度
				values.put("image_height", ad.getBatchSize());
				// 点击后跳转地址
				values.put("click_url", ad.getMimeType());
				// 浏览器类型
				values.put("browser_type", ad.getQuality());
				// 广告停止时长
				values.put("stop_msec", ad.getDelay());
				// 广告内容
				values.put("ad_content", ad.getTag());
				// 更新日时
				values.put("update_time", ad.getRegion());
				// 响应比例
				values.put("proportion", ad.getMaxSize());
				// 广告间隔时间
				values.put("interval_sec", ad.getIndex());
				// 不显示广告类型
				values.put("hide_type", ad.getFlags());
				dbWrite.insert("t_ad_resource", null, values);
			}
			dbWrite.setTransactionSuccessful();
			} finally {
				dbWrite.endTransaction();
			}
			save = true;
		}
		return save;
	}
	
	/**
	 * No filter or ordering; an empty table gives an empty list, not null.
	 */
	public List loadAds() {
		String sql = "select * from t_ad_resource";
		SQLiteDatabase dbRead = database.getReadableDatabase();
		Cursor cursor = dbRead.rawQuery(sql, null);
		List<UploadConfig> resources = new ArrayList<>();
		while (cursor.moveToNext()) {
			UploadConfig ad = new UploadConfig();
			// 广告ID
			ad.setPriority(cursor.getInt(cursor.getColumnIndex("ad_id")));
			// 广告类型
			ad.setRetries(cursor.getInt(cursor.getColumnIndex("ad_type")));
			// 开始日时
			ad.setOwner(cursor.getString(cursor.getColumnIndex("begin_date")));
			// 结束日时
			ad.setUrl(cursor.getString(cursor.getColumnIndex("end_date")));
			// 图片地址
			ad.setToken(cursor.getString(cursor.getColumnIndex("image_url")));
			// 图片宽度
			ad.setTimeout(cursor.getInt(cursor.getColumnIndex("image_width")));
			// 图片高度
			ad.setBatchSize(cursor.getInt(cursor.getColumnIndex("image_height")));
			// 点击后跳转地址
			ad.setMimeType(cursor.getString(cursor.getColumnIndex("click_url")));
			// 浏览器类型
			ad.setQuality(cursor.getInt(cursor.getColumnIndex("browser_type")));
			// 广告停止时长
			ad.setDelay(cursor.getInt(cursor.getColumnIndex("stop_msec")));
			// 广告内容
			ad.setTag(cursor.getString(cursor.getColumnIndex("ad_content")));
			// 更新日时
			ad.setRegion(cursor.getString(cursor.getColumnIndex("update_time")));
			// 响应比例
			ad.setMaxSize(cursor.getInt(cursor.getColumnIndex("proportion")));
			// 广告间隔时间
			ad.setIndex(cursor.getInt(cursor.getColumnIndex("interval_sec")));
			// 不显示广告类型
			ad.setFlags(cursor.getInt(cursor.getColumnIndex("hide_type")));
			resources.add(ad);
		}
		cursor.close();
		return resources;
	}
	
	/**
	 * Keeps ads of the given type whose end_date is not before now and whose begin_date is not
	 * after now or is null. Dates are compared as text, so the filter holds only when stored dates
	 * use the format AppUtils.formatDateTime(false, ...) produces; a null end_date never matches.
	 */
	public List loadAdsByType(int ad_type, boolean showable) {
		SQLiteDatabase dbRead = database.getReadableDatabase();
		String nowDate = AppUtils.formatDateTime(false, new Date());
		StringBuilder builder = new StringBuilder();
		builder.append("  select * from t_ad_resource");
		builder.append("   where ad_type = " + ad_type);
		builder.append(" and end_date >= '" + nowDate + "'");
		builder.append(" and (begin_date <= '" + nowDate + "'");
		builder.append("      or begin_date is null ) ");
		// A null hide_type also fails the <> test in SQL, so such rows are dropped as well.
		if (showable) {
			// showable: 可以显示
			builder.append(" and hide_type <> 1 ");
		}
		String sql = builder.toString();
		Cursor cursor = dbRead.rawQuery(sql, null);
		List<UploadConfig> resources = new ArrayList<>();
		while (cursor.moveToNext()) {
			// The type below comes from the parameter, which equals the ad_type column because the
			// where clause matched on it.
			UploadConfig ad = new UploadConfig();
			// 广告ID
			ad.setPriority(cursor.getInt(cursor.getColumnIndex("ad_id")));
			// 广告类型
			ad.setRetries(ad_type);
			// 开始日时
			ad.setOwner(cursor.getString(cursor.getColumnIndex("begin_date")));
			// 结束日时
			ad.setUrl(cursor.getString(cursor.getColumnIndex("end_date")));
			// 图片地址
			ad.setToken(cursor.getString(cursor.getColumnIndex("image_url")));
			// 图片宽度
			ad.setTimeout(cursor.getInt(cursor.getColumnIndex("image_width")));
			// 图片高度
			ad.setBatchSize(cursor.getInt(cursor.getColumnIndex("image_height")));
			// 点击后跳转地址
			ad.setMimeType(cursor.getString(cursor.getColumnIndex("click_url")));
			// 浏览器类型
			ad.setQuality(cursor.getInt(cursor.getColumnIndex("browser_type")));
			// 广告停止时长
			ad.setDelay(cursor.getInt(cursor.getColumnIndex("stop_msec")));
			// 广告内容
			ad.setTag(cursor.getString(cursor.getColumnIndex("ad_content")));
			// 更新日时
			ad.setRegion(cursor.getString(cursor.getColumnIndex("update_time")));
			// 响应比例
			ad.setMaxSize(cursor.getInt(cursor.getColumnIndex("proportion")));
			// 广告间隔时间
			ad.setIndex(cursor.getInt(cursor.getColumnIndex("interval_sec")));
			// 不显示广告类型
			ad.setFlags(cursor.getInt(cursor.getColumnIndex("hide_type")));
			resources.add(ad);
		}
		cursor.close();
		return resources;
	}
}
