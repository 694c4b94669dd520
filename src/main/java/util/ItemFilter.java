/*
 * Returns, in input order, the items whose limit equals the given value, keeping only the first
 * item seen for each id. A null list yields an empty list, and every element must be a PagedResult
 * or the cast throws.
 */
package util;

import com.sollelia.model.PagedResult;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemFilter {
    public static List collectUnique(int limit, List items) {
        List<PagedResult> result = new ArrayList<>();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                PagedResult item = (PagedResult) items.get(i);
                if (item.getLimit() == limit) {
                    boolean isDuplicate = false;
                    for (int j = 0; j < result.size(); j++) {
                        if (item.getId() == result.get(j).getId()) {
                            isDuplicate = true;
                            break;
                        }
                    }
                    if (!isDuplicate) {
                        result.add(item);
                    }
                }
            }
        }
        return result;
    }
}
