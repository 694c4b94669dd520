/*
 * Opens a shop item, a link, the in-app browser or the member screen from a product id or a banner
 * record, then reports the id and the caller's sourceType through
 * BackgroundTasks.uploadInBackground.
 */
package util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sollelia.activitys.MyChrome;
import com.sollelia.activitys.member.MemberActivity;
import com.sollelia.activitys.shop.ShopItemActivity;
import com.sollelia.model.WorkoutPlan;

public abstract class ReminderLauncher {
    public static void openShopItem(Context context, int pid, int sourceType) {
        // An id of 0 or below returns at once, with no screen opened and nothing uploaded.
        if (pid <= 0) return;
        Intent intent = new Intent();
        intent.putExtra("itemid", pid);
        intent.setClass(context, ShopItemActivity.class);
        context.startActivity(intent);
        BackgroundTasks.uploadInBackground(0, sourceType, pid, 0);
    }

    public static void openBannerTarget(Context context, WorkoutPlan banner, int sourceType) {
        // A null banner, or one whose repetitions value is 9, does nothing and is not reported.
        if (banner == null || banner.getRepetitions() == 9) {
            return;
        }
        if (banner.getRepetitions() == 1 && !TextUtils.isEmpty(banner.getName())) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(banner.getName()));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // If no app can view the URI, the method returns before the upload, so only
                // launched targets are reported.
                return;
            }
        } else if (banner.getRepetitions() == 2 && !TextUtils.isEmpty(banner.getName())) {
            Intent intent = new Intent();
            intent.putExtra("url", banner.getName());
            intent.setClass(context, MyChrome.class);
            context.startActivity(intent);
        } else if (banner.getRepetitions() == 4) {
            Intent intent = new Intent();
            intent.setClass(context, MemberActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("itemid", banner.getPlanId());
            intent.setClass(context, ShopItemActivity.class);
            context.startActivity(intent);
        }
        BackgroundTasks.uploadInBackground(0, sourceType, banner.getPlanId(), 0);
    }
}
