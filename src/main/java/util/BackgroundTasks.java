/*
 * Runs network uploads on new threads so that callers return at once. Each call starts its own
 * unpooled Thread, and no result is passed back to the caller.
 */
package util;

import android.content.Context;

import app.api.UpdateAttitudeRequest;
import app.db.AttitudeStore;
import shop.ShopActionRequest;
import stats.EventUploader;

public abstract class BackgroundTasks {

    /**
     * PromotionHelper calls this with category 0 when it picks a promotion and with category 1
     * when it acts on one.
     */
    public static void sendInBackground(final String token, final int priority, final int category) {
        final Thread runThread = new Thread() {
            @Override
            public void run() {
                EventUploader eventService = new EventUploader();
                eventService.uploadEvent(priority, token, category);
            }
        };
        runThread.start();
    }

    /**
     * Sends a shop action with its count, quantity, price and creation time off the calling
     * thread.
     */
    public static void uploadInBackground(final int count, final int quantity, final int price, final long createTime) {
        final Thread runThread = new Thread() {
            @Override
            public void run() {
                ShopActionRequest actionService = new ShopActionRequest();
                actionService.addShopAction(count, quantity, price, createTime);
            }
        };
        runThread.start();
    }

    public static void syncInBackground(final Context context, final int userSn, final int articleSn,
                                        final int actionName, final boolean isUse) {
        final Thread runThread = new Thread() {
            @Override
            public void run() {
                UpdateAttitudeRequest attitudeService = new UpdateAttitudeRequest();
                // Only a result of 0 writes the like state to AttitudeStore. Any other result
                // leaves the local copy unchanged.
                int kx = attitudeService.updateAttitude(userSn, articleSn,
                        actionName, isUse, 0.0F);
                if (kx == 0) {
                    AttitudeStore attitudeTable = new AttitudeStore(context);
                    attitudeTable.setLike(articleSn, userSn, isUse, true);
                }
            }
        };
        runThread.start();
    }

}
