/*
 * Writes survey answers to t_survey_result, one row per insertSurveyResult call, and counts the
 * rows stored for a question id.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SurveyResultDao {
	
	SmokingDbHelper helper;

	public SurveyResultDao(Context context){
		helper=SmokingDbHelper.getInstance(context);
	}

	/**
	 * Returns the new row id, or -1 if the insert failed; answering the same question again adds
	 * another row rather than replacing the first.
	 */
	public long insertSurveyResult(int questionId, String answerId,
			String answerContent) {
		SQLiteDatabase database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		values.put("questionid",questionId);
		values.put("answerid", answerId);
		values.put("answercontent", answerContent);
		
		long rowid = database.insert("t_survey_result", null, values);
		return rowid;
	}

	/**
	 * count(*) yields a single row, so the result is 0 when the question has no stored answers.
	 */
	public int countSurveyResults(int questionId) {
		SQLiteDatabase database = helper.getReadableDatabase();
		
		StringBuilder builder = new StringBuilder();
		builder.append("select  count(*) ")
		.append("  from  t_survey_result")
		.append(" where questionid = ").append(questionId)
		;
		
		Cursor cursor = database.rawQuery(builder.toString(),null);
		int recordCount = 0;

		while (cursor.moveToNext()) {
			recordCount = cursor.getInt(0);
		}

		cursor.close();

		return recordCount;
	}


}
