/*
 * Keeps a list of collected tribes in the t_collect_tribe table, keyed by id, through the shared
 * SmokingDbHelper instance. saveTribe calls existsTribe first and then updates or inserts, so
 * callers need not know whether the id is already stored. Either way collect_timems is set to the
 * current time. loadTribes reads the tribes back, most recently saved first, as GridCell items.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollelia.model.GridCell;

import java.util.ArrayList;
import java.util.List;

public class CollectTribeStore {

    SmokingDbHelper dbHelper;

    public CollectTribeStore(Context context){
        dbHelper = SmokingDbHelper.getInstance(context);
    }

    /**
     * A new row gets type 1. updateTribe never writes type, so a re-saved tribe keeps the type it
     * was first inserted with.
     */
    private long insertTribe(int id,String name){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("type", 1);
        values.put("collect_timems", System.currentTimeMillis());
        long newRowId = db.insert(
                "t_collect_tribe",
                null,
                values);
        return newRowId;
    }

    /**
     * Refreshing collect_timems moves a re-saved tribe to the front of loadTribes. Returns the
     * number of rows changed, which is 0 when no row has this id.
     */
    private long updateTribe(int id,String name){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("collect_timems", System.currentTimeMillis());
        long newRowId = db.update("t_collect_tribe",
                values,
                "id=" +  id ,
                null);
        return newRowId;
    }

    public void saveTribe(int id,String name){
        if(existsTribe(id)){
            updateTribe(id,name);
        }else {
            insertTribe(id,name);
        }
    }

    public void deleteTribe(int id)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String selection = "id =  " + id;
        db.delete("t_collect_tribe", selection, null);
    }

    /**
     * count(*) always yields exactly one row, so the loop runs once. rtn is 0 only when no row has
     * this id.
     */
    public boolean existsTribe(int id){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String whereClause = " where id = " + id;
        String sql = "select count(*) "
                + "  from t_collect_tribe"
                + whereClause;
        Cursor cursor = db.rawQuery(sql,null);
        int rtn = 0;
        while (cursor.moveToNext()) {
            rtn = cursor.getInt(0);
        }
        cursor.close();
        return rtn > 0;
    }

    /**
     * The columns map id to setRow, name to setLabel and type to setColumn. A take of 0 or less
     * adds no limit and returns every tribe; take 5 returns the five most recently saved.
     */
    public List<GridCell> loadTribes(int take) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();


        StringBuilder sql = new StringBuilder();
        sql.append("select id,name");

        sql.append("   ,");
        sql.append("type");

        sql.append("  from ").append( "t_collect_tribe" )
                .append(" order by " ).append( "collect_timems").append(" desc ");

        if(take > 0){
            sql.append(" limit " + take);
        }

        Cursor cursor = db.rawQuery(sql.toString(),null);
        List<GridCell> rtn = new ArrayList<>();
        while (cursor.moveToNext()){
            GridCell item = new GridCell();
            item.setRow(cursor.getInt(0));
            item.setLabel(cursor.getString(1));
            item.setColumn(cursor.getInt(2));
            rtn.add(item);
        }
        cursor.close();
        return rtn;
    }
}
