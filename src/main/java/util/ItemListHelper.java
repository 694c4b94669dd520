/*
 * Keeps the application-wide list of catalog entries, which lives on the Declare application
 * object and is shared by every method here. refreshList replaces that list with only the entries
 * that have no stored survey result for their year value. deleteEntry stores a survey result and
 * removes the first entry whose year equals the given id. findByTag searches the entries'
 * comma-separated isbn values for a number.
 */
package util;

import android.content.Context;
import android.text.TextUtils;

import com.sollelia.Declare;
import com.sollelia.model.CatalogEntry;

import app.db.SurveyResultDao;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemListHelper {
    public static void deleteEntry(Context context, int id, String comment, String isbn) {
        // The survey result is written first, whether or not a matching entry is later found in
        // the list.
        new SurveyResultDao(context).insertSurveyResult(id, comment, isbn);
        Declare app = ((Declare) context.getApplicationContext());
        int i = 0;
        // The list is read again on each pass and checked for null. Because of the return, only
        // the first entry whose year matches is removed. The index moves only when nothing is
        // removed.
        while (app.getCatalogEntries() != null && i < app.getCatalogEntries().size()) {
            if (app.getCatalogEntries().get(i).getYear() == id) {
                app.getCatalogEntries().remove(i);
                return;
            } else {
                i++;
            }
        }
    }

    public static CatalogEntry findByTag(Context context, int tagId) {
        CatalogEntry found;
        CatalogEntry item;
        Declare app = (Declare) context.getApplicationContext();
        if (app.getCatalogEntries() != null) {
            for (int i = 0; i < app.getCatalogEntries().size(); i++) {
                item = app.getCatalogEntries().get(i);
                if (!TextUtils.isEmpty(item.getIsbn())) {
                    for (String str : item.getIsbn().split(",")) {
                        // Each comma-separated piece is parsed on its own, so an isbn of "12,7"
                        // matches a tagId of 7 through its second piece.
                        if (AppUtils.parseClampedInt(str, Integer.MAX_VALUE, -1, -1) == tagId) {
                            return item;
                        }
                    }
                }
            }
        }
        // Reached when the list is null or no piece of any entry matches.
        found = null;
        return found;
    }

    public static void refreshList(Context context, List list) {
        Declare app = (Declare) context.getApplicationContext();
        if (list == null || list.size() == 0) {
            // A null or empty input clears the shared list to null, not to an empty list, which is
            // why the other methods check for null before using it.
            app.setCatalogEntries(null);
            return;
        }
        List filtered = new ArrayList();
        SurveyResultDao resultDao = new SurveyResultDao(context);
        for (int i = 0; i < list.size(); i++) {
            // Issues one count query per entry, so the cost grows with the size of the list.
            if (resultDao.countSurveyResults(((CatalogEntry) list.get(i)).getYear()) == 0) {
                filtered.add((CatalogEntry) list.get(i));
            }
        }
        app.setCatalogEntries(filtered);
    }
}
