/*
 * Stores and reads send drafts in t_send_draft, each row holding a type, text content, up to nine
 * photo file paths and a forward photo index. A draft is keyed by its timems column, which is set
 * from the clock when it is inserted. Later calls find, update or delete that draft by passing the
 * same millisecond value back. Each instance gets its database from SmokingDbHelper.getInstance,
 * and each method asks that helper for a database per call. Reads rebuild DraftInfo objects column
 * by column, and deletes and updates report success when at least one row was affected.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollelia.model.DraftInfo;

import java.util.ArrayList;
import java.util.List;

public class DraftDao {
	
	public static int sequence =0;

	/**
	 * Set once in the constructor and used by every method to open a readable or writable database
	 * for that call only.
	 */
	SmokingDbHelper helper;
	
	public DraftDao(Context context){
		helper=SmokingDbHelper.getInstance(context);
	}
	
	/**
	 * Removes the draft whose timems equals the given value; returns false when nothing matched,
	 * for example a timestamp that was already deleted.
	 */
	public boolean deleteByTime(long timeMs){
		SQLiteDatabase database = helper.getWritableDatabase();
		int rowCount = database.delete("t_send_draft", "timems="+timeMs, null);
		return rowCount>0;
	}
	
	/**
	 * Deletes every draft of the given type in one statement; true if one or more rows were
	 * removed.
	 */
	public boolean deleteByType(int draftType){
		SQLiteDatabase database = helper.getWritableDatabase();
		int rowCount = database.delete("t_send_draft", "draft_type="+draftType, null);
		return rowCount>0;
	}
	
	/**
	 * count(*) always yields exactly one row, so the loop runs once; draftCount stays 0 only when
	 * no draft of that type exists.
	 */
	public boolean existsByType(int draftType){
		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor cursor = database.rawQuery("select count(*) from t_send_draft where draft_type = "+draftType, null);
		
		int draftCount=0;
		while(cursor.moveToNext()){
			draftCount=cursor.getInt(0);
		}
		
		cursor.close();
		return draftCount>0;
	}
	
	/**
	 * The new row's key is the current time in milliseconds, and it is not returned to the caller,
	 * so it has to be read back later, for example through listByType. Any photo path may be null
	 * and is stored as NULL.
	 */
	public boolean insertDraft(int draftType,
			String content,
			String photo1Path,String photo2Path,String photo3Path,
			String photo4Path,String photo5Path,String photo6Path,
			String photo7Path,String photo8Path,String photo9Path,
			String photoIndex){
		SQLiteDatabase database = helper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("timems", System.currentTimeMillis());
		values.put("draft_type", draftType);
		values.put("content", content);
		values.put("photo1_filepath", photo1Path);
		values.put("photo2_filepath", photo2Path);
		values.put("photo3_filepath", photo3Path);
		values.put("photo4_filepath", photo4Path);
		values.put("photo5_filepath", photo5Path);
		values.put("photo6_filepath", photo6Path);
		values.put("photo7_filepath", photo7Path);
		values.put("photo8_filepath", photo8Path);
		values.put("photo9_filepath", photo9Path);
		values.put("forward_photo_index", photoIndex);
		
		long rowId = database.insert("t_send_draft", null, values);
		// insert returns -1 on failure and a row id otherwise, hence the test against -1.
		return rowId > -1;
	}
	
	/**
	 * Overwrites the content, all nine photo paths and the index of the draft keyed by timeMs;
	 * draft_type is never changed here.
	 */
	public boolean updateDraft(long timeMs,
			String content,
			String photo1Path,String photo2Path,String photo3Path,
			String photo4Path,String photo5Path,String photo6Path,
			String photo7Path,String photo8Path,String photo9Path,
			String photoIndex,
			boolean ifUpdateTime){
		SQLiteDatabase database = helper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		// When ifUpdateTime is true the key itself moves to now, so the old timeMs no longer finds
		// this draft and the caller must look it up again; when false the key stays as it was.
		if(ifUpdateTime){
			values.put("timems", System.currentTimeMillis());
		}
		values.put("content", content);
		values.put("photo1_filepath", photo1Path);
		values.put("photo2_filepath", photo2Path);
		values.put("photo3_filepath", photo3Path);
		values.put("photo4_filepath", photo4Path);
		values.put("photo5_filepath", photo5Path);
		values.put("photo6_filepath", photo6Path);
		values.put("photo7_filepath", photo7Path);
		values.put("photo8_filepath", photo8Path);
		values.put("photo9_filepath", photo9Path);
		values.put("forward_photo_index", photoIndex);
		
		// Rows are matched on the old timeMs passed in, not on any new timems in values; returns
		// false if no draft had that key.
		int rowCount = database.update("t_send_draft",
				values ,
				"timems="+timeMs, null);
		return rowCount>0;
	}

	/**
	 * Returns null when no row matches. If several rows shared the timestamp, the loop overwrites
	 * draft each time, so the last row read wins.
	 */
	public DraftInfo findByTime(long timeMs) {
		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor cursor = database.rawQuery("select * from t_send_draft where timems = "+timeMs, null);
		
		DraftInfo draft = null;
		while(cursor.moveToNext()){
			draft = new DraftInfo();
			
			draft.setTimeMs(cursor.getLong(cursor.getColumnIndex("timems")));
			draft.setContent(cursor.getString(cursor.getColumnIndex("content")));
			
			draft.setPhoto1Path(cursor.getString(cursor.getColumnIndex("photo1_filepath")));
			draft.setPhoto2Path(cursor.getString(cursor.getColumnIndex("photo2_filepath")));
			draft.setPhoto3Path(cursor.getString(cursor.getColumnIndex("photo3_filepath")));
			
			draft.setPhoto4Path(cursor.getString(cursor.getColumnIndex("photo4_filepath")));
			draft.setPhoto5Path(cursor.getString(cursor.getColumnIndex("photo5_filepath")));
			draft.setPhoto6Path(cursor.getString(cursor.getColumnIndex("photo6_filepath")));
			
			draft.setPhoto7Path(cursor.getString(cursor.getColumnIndex("photo7_filepath")));
			draft.setPhoto8Path(cursor.getString(cursor.getColumnIndex("photo8_filepath")));
			draft.setPhoto9Path(cursor.getString(cursor.getColumnIndex("photo9_filepath")));
			
			draft.setForwardPhotoIndex(cursor.getString(cursor.getColumnIndex("forward_photo_index")));
		}
		
		cursor.close();
		return draft;
	}

	/**
	 * Returns a raw List of DraftInfo. A limit of 0 or less means no limit, and desc puts the
	 * newest first. Example: listByType(1, 3, true) builds "select * from t_send_draft where
	 * draft_type = 1 order by timems desc  limit 3".
	 */
	public List listByType(int draftType, int limit , boolean desc) {
		SQLiteDatabase database = helper.getReadableDatabase();
		
		StringBuilder builder = new StringBuilder();
		builder.append("select * from ")
		.append("t_send_draft")
		.append(" where ")
		.append("draft_type").append(" = ").append(draftType)
		;
		
		if (desc) {
			builder.append(" order by ").append("timems").append(" desc ");
		} else {
			builder.append(" order by ").append("timems").append(" asc ");
		}

		if (limit > 0) {
			builder.append(" limit ").append(limit);
		}
		
		Cursor cursor = database.rawQuery(builder.toString(), null);
		List list=new ArrayList();
		
		// Uses the same column-to-setter mapping as findByTime; no match yields an empty list,
		// never null.
		while(cursor.moveToNext()){
			DraftInfo draft = new DraftInfo();
			
			draft.setTimeMs(cursor.getLong(cursor.getColumnIndex("timems")));
			draft.setContent(cursor.getString(cursor.getColumnIndex("content")));
			
			draft.setPhoto1Path(cursor.getString(cursor.getColumnIndex("photo1_filepath")));
			draft.setPhoto2Path(cursor.getString(cursor.getColumnIndex("photo2_filepath")));
			draft.setPhoto3Path(cursor.getString(cursor.getColumnIndex("photo3_filepath")));
			
			draft.setPhoto4Path(cursor.getString(cursor.getColumnIndex("photo4_filepath")));
			draft.setPhoto5Path(cursor.getString(cursor.getColumnIndex("photo5_filepath")));
			draft.setPhoto6Path(cursor.getString(cursor.getColumnIndex("photo6_filepath")));
			
			draft.setPhoto7Path(cursor.getString(cursor.getColumnIndex("photo7_filepath")));
			draft.setPhoto8Path(cursor.getString(cursor.getColumnIndex("photo8_filepath")));
			draft.setPhoto9Path(cursor.getString(cursor.getColumnIndex("photo9_filepath")));
			
			draft.setForwardPhotoIndex(cursor.getString(cursor.getColumnIndex("forward_photo_index")));
			
			list.add(draft);
		}
		
		cursor.close();
		
		return list;
	}
	
}
