/*
 * Keeps a set of integer ids in three places: an in-memory ArrayList loaded on first use and kept
 * in ascending order, a local blacklist table reached through BlacklistDao, and a remote list
 * changed through AddUserBlacklist and DeleteUserBlacklist requests. saveAndUpload, removeById and
 * clearAll update the in-memory list and the local table. When asked, they also start a background
 * thread for the matching remote request, and they return true without waiting for it. Lookups use
 * binarySearch on the cached list, so its ascending order must be kept by every change.
 * syncWithServer compares the remote list with the local table, matching items on getRetryCount(),
 * and sends remote adds and deletes for the differences.
 */
package util;

import android.content.Context;

import com.sollelia.model.SyncTask;

import app.db.BlacklistDao;
import app.db.UserListStore;
import app.user.AddUserBlacklist;
import app.user.DeleteUserBlacklist;
import app.user.GetUserBlacklist;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only static members, so the cached list below is one instance shared by every caller in the
 * process.
 */
public abstract class IdCache
{
    /**
     * Null until loadIds first runs, then the cached copy of the table's ids; binarySearch and
     * insertSorted treat it as ascending, and the methods here change it in place rather than
     * reloading it.
     */
    private static ArrayList<Integer> sortedIds;

    /**
     * Adds id wherever it is missing. The cache, the blacklist table and the user list store are
     * each checked first, so a repeated call writes no duplicates. sz, what, status, uri and
     * format are used only when a new user row is written. When upload is true, the remote add
     * runs even if id was already present everywhere, and its outcome is not reported.
     */
    public static boolean saveAndUpload(final Context context, final int id, String sz, int what, int status, String uri,  int format, boolean upload)
    {
        // containsId triggers the lazy load; skipping this check would let insertSorted add a
        // second copy of id.
        if(!containsId(context, id))
        {
            insertSorted(context, id);
        }

        BlacklistDao blacklistDao = new BlacklistDao(context);

        if(blacklistDao.countBlacklist(id) == 0)
        {
            blacklistDao.addToBlacklist(id);
        }

        UserListStore userListStore = new UserListStore(context);

        if(!userListStore.hasUser(id))
        {
            userListStore.insertUser(id, sz, what, status, "", uri, System.currentTimeMillis(), format);
        }

        // upload
        if(upload)
        {
            // A new thread per call with no handle kept, so the caller gets no result from the
            // request.
            final Thread thread = new Thread()
            {
                @Override
                public void run()
                {
                    AddUserBlacklist addRequest = new AddUserBlacklist();
                    addRequest.addUserBlacklist(id);
                }
            };

            thread.start();
        }

        return true;
    }

    /**
     * Returns the index of target in sortedIds within left inclusive to right exclusive, or -1.
     * Ranges of two or more elements are halved recursively, and ranges of one or zero go to the
     * loop below. With [3, 7, 9, 12] and target 12: index 2 holds 9 < 12, so the search moves to
     * [3, 4), where the loop returns 3.
     */
    private static int binarySearch(int target, int left, int right)
    {
        // when the gap is big, do binary search
        if(left + 1 < right)
        {
            int medium = (left + right) / 2;

            if(sortedIds.get(medium) == target)
            {
                return medium;
            }
            else if(sortedIds.get(medium) < target)
            {
                return binarySearch(target, medium + 1, right);
            }
            else
            {
                // right stays exclusive, so passing medium drops the middle element that was
                // already checked.
                return binarySearch(target, left, medium);
            }
        }
        else // when the gap is small, do linear search
        {
            for(int i = left; i < right; i++)
            {
                if(sortedIds.get(i) == target)
                {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Empties the local table and the cache. When upload is true it starts one remote delete with
     * argument 0 rather than one per id.
     */
    public static boolean clearAll(Context context, boolean upload, int id, String removeblacklist, String method)
    {
        BlacklistDao blacklistDao = new BlacklistDao(context);
        blacklistDao.clearBlacklist();

        // The table is cleared first, so if the cache was not loaded yet, loadIds fills it from
        // the just-emptied table; an already loaded list is cleared in place.
        ArrayList<Integer> ids = loadIds(context);

        if(ids.size() > 0)
        {
            sortedIds.clear();
        }

        // upload
        if(upload)
        {
            final Thread thread = new Thread()
            {
                @Override
                public void run()
                {
                    DeleteUserBlacklist deleteRequest = new DeleteUserBlacklist();
                    deleteRequest.deleteUserBlacklist(0);
                }
            };

            thread.start();
        }

        return true;
    }

    /**
     * Removes id from the table, then from the cache if present, and optionally starts a remote
     * delete for id; it returns true whether or not id was found.
     */
    public static boolean removeById(Context context, final int id, boolean upload)
    {
        BlacklistDao blacklistDao = new BlacklistDao(context);
        blacklistDao.removeFromBlacklist(id);

        if(loadIds(context).size() > 0)
        {
            int index = binarySearch(id, 0, sortedIds.size());

            if(index >= 0)
            {
                // index is a primitive int, so ArrayList.remove(int) removes by position and the
                // remaining ids stay in order.
                sortedIds.remove(index);
            }
        }

        // upload
        if(upload)
        {
            final Thread thread = new Thread()
            {
                @Override
                public void run()
                {
                    DeleteUserBlacklist deleteRequest = new DeleteUserBlacklist();
                    deleteRequest.deleteUserBlacklist(id);
                }
            };

            thread.start();
        }

        return true;
    }

    /**
     * Reads the table only on the first call; later calls return the same list, so table changes
     * made elsewhere are not seen here.
     */
    private static ArrayList<Integer> loadIds(Context context)
    {
        if(sortedIds == null)
        {
            sortedIds = new BlacklistDao(context).blacklistIds();
        }

        return sortedIds;
    }

    /**
     * Inserts id so an ascending list stays ascending. It scans from the end for the last element
     * smaller than id and inserts right after it, or at the front when none is smaller. For [3, 7,
     * 9] and 8: i = 2 fails, i = 1 succeeds, and 8 goes in at index 2. An equal id goes before the
     * existing one, which is why saveAndUpload checks containsId first.
     */
    private static boolean insertSorted(Context context, int id)
    {
        boolean bInserted = false;

        if(loadIds(context).size() == 0)
        {
            sortedIds.add(id);
            bInserted = true;
        }
        else
        {
            for(int i = sortedIds.size() - 1; i >= 0; i--)
            {
                if(id > sortedIds.get(i))
                {
                    sortedIds.add(i + 1, id);
                    bInserted = true;
                    break;
                }
                else
                {
                    if(i == 0)
                    {
                        sortedIds.add(0, id);
                        bInserted = true;
                        break;
                    }
                }
            }
        }

        return bInserted;
    }

    public static boolean containsId(Context context, int id)
    {
        if(loadIds(context).size() == 0)
        {
            return false;
        }

        int index = binarySearch(id, 0, sortedIds.size());

        return index >= 0;
    }

    /**
     * Starts one background thread that fetches the remote list with getUserBlacklist(1, 300) and
     * continues only when that returns 0. It reads the local rows with queryBlacklistUsers(0, 300)
     * and then sends requests to bring the remote list in line with those rows. Each match test
     * scans the other list, so the work grows with the product of the two sizes. The cache is not
     * touched.
     */
    public static void syncWithServer(final Context context)
    {
        final Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                GetUserBlacklist getRequest = new GetUserBlacklist();

                int result = getRequest.getUserBlacklist(1, 300);

                if(result == 0)
                {
                    BlacklistDao blacklistDao = new BlacklistDao(context);

                    List<SyncTask> posts = blacklistDao.queryBlacklistUsers(0, 300);

                    // Remote items with no local item of equal getRetryCount() are deleted
                    // remotely; with no remote results this pass is skipped.
                    if(getRequest.getTotalResult() > 0)
                    {
                        DeleteUserBlacklist deleteUserBlacklist = new DeleteUserBlacklist();

                        for(SyncTask eachItem : (List<SyncTask>) getRequest.getUsers())
                        {
                            boolean exist = false;

                            for(SyncTask singlePostId : posts)
                            {
                                if(singlePostId.getRetryCount() == eachItem.getRetryCount())
                                {
                                    exist = true;
                                    break;
                                }
                            }

                            if(!exist)
                            {
                                deleteUserBlacklist.deleteUserBlacklist(eachItem.getRetryCount());
                            }
                        }
                    }

                    // Local items with no match in the fetched remote list are added remotely;
                    // when the remote list is empty, every local item is added.
                    AddUserBlacklist addUserBlacklist = new AddUserBlacklist();

                    for(SyncTask singlePostId : posts)
                    {
                        boolean bFound = false;

                        if(getRequest.getTotalResult() > 0)
                        {
                            for(SyncTask eachItem : (List<SyncTask>) getRequest.getUsers())
                            {
                                if(singlePostId.getRetryCount() == eachItem.getRetryCount())
                                {
                                    bFound = true;
                                    break;
                                }
                            }
                        }

                        if(!bFound)
                        {
                            addUserBlacklist.addUserBlacklist(singlePostId.getRetryCount());
                        }
                    }

                    // Uses the remote list from the single fetch above; no new request is made
                    // before this comparison.
                    if(getRequest.getTotalResult() > 0)
                    {
                        DeleteUserBlacklist deleteUserBlacklist = new DeleteUserBlacklist();

                        for(SyncTask existingMessage : (List<SyncTask>) getRequest.getUsers())
                        {
                            boolean bFound = false;

                            for(SyncTask singlePostId : posts)
                            {
                                if(singlePostId.getRetryCount() == existingMessage.getRetryCount())
                                {
                                    bFound = true;
                                    break;
                                }
                            }

                            if(!bFound)
                            {
                                deleteUserBlacklist.deleteUserBlacklist(existingMessage.getRetryCount());
                            }
                        }
                    }
                }
            }
        };

        thread.start();
    }
}
