/*
 * Picks promotions from the locally stored ad list, opens the screen a promotion points to, and
 * keeps that list in step with the server's list. Each pick method returns null when RecordHelper
 * counts at most one record. Otherwise it calls chooseRandomPromotion, which draws candidates
 * weighted by getMaxSize, and reports the pick with an event of category 0; executeAction reports
 * the follow-up with category 1. pickEveryThird shares the static pickCount across calls, and
 * pickWithCooldown keeps its next allowed time in the application settings quota.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.db.AdDao;

import com.sollelia.Declare;
import com.sollelia.activitys.MyChrome;
import com.sollelia.activitys.main.shop.ShopActivity;
import com.sollelia.activitys.member.MemberActivity;
import com.sollelia.activitys.rt.ActivityRtPage;
import com.sollelia.activitys.rt.ViewRtActivity;
import com.sollelia.model.UploadConfig;

import java.util.Calendar;
import java.util.Random;

public abstract class PromotionHelper {

    /**
     * The counter starts at 1, so the first pickEveryThird call moves it to 2 and returns null.
     * The second call reaches 3, picks and resets the counter to 0, and every third call after
     * that picks again.
     */
    private static int pickCount = 1;

    public static void executeAction(Context context, int knowledgeAdsId, UploadConfig upgrade, boolean forceShowToast) {
        // With no usable target the method returns before sending any event. forceShowToast then
        // opens the shop instead. Quality 6 needs no mime-type string because it only opens
        // MemberActivity.
        if (upgrade == null || upgrade.getQuality() == 0 || (upgrade.getQuality() != 6 && TextUtils.isEmpty(upgrade.getMimeType()))) {
            if (forceShowToast) {
                Intent intent = new Intent();
                intent.setClass(context, ShopActivity.class);
                context.startActivity(intent);
            }
            return;
        }

        // Quality 1 opens the mime-type string as a URL in MyChrome. Quality 2 hands it to the
        // system VIEW action. Qualities 3 to 5 read it as an id.
        switch (upgrade.getQuality()) {
            case 1: {
                Intent intent = new Intent();
                intent.putExtra("url", upgrade.getMimeType());
                intent.setClass(context, MyChrome.class);
                context.startActivity(intent);
                break;
            }
            case 2: {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(upgrade.getMimeType());
                intent.setData(content_url);
                context.startActivity(intent);
                break;
            }
            case 3: {
                int itemId = AppUtils.parseClampedInt(upgrade.getMimeType(), Integer.MAX_VALUE, 0, 0);
                // Only an id above 0 opens the item. Otherwise nothing opens, but the event below
                // is still sent.
                if (itemId > 0) {
                    int heroId = upgrade.getRetries();
                    // Retries 0, 1 and 2 become 3, 2 and 4, and any other value becomes 9. The
                    // result is passed as the second id to openShopItem.
                    switch (heroId) {
                        case 0:
                            heroId = 3;
                            break;
                        case 1:
                            heroId = 2;
                            break;
                        case 2:
                            heroId = 4;
                            break;
                        default:
                            heroId = 9;
                            break;
                    }
                    ReminderLauncher.openShopItem(context, itemId, heroId);
                }
                break;
            }
            case 4: {
                int topicId = AppUtils.parseClampedInt(upgrade.getMimeType(), Integer.MAX_VALUE, 0, 0);
                if (topicId > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("topicid", topicId);
                    intent.setClass(context, ViewRtActivity.class);
                    context.startActivity(intent);
                }
                break;
            }
            case 5: {
                int rtId = AppUtils.parseClampedInt(upgrade.getMimeType(), Integer.MAX_VALUE, 0, 0);
                if (rtId > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("activityid", rtId);
                    intent.setClass(context, ActivityRtPage.class);
                    context.startActivity(intent);
                }
                break;
            }
            case 6: {
                Intent intent = new Intent();
                intent.setClass(context, MemberActivity.class);
                context.startActivity(intent);
                break;
            }
        }

        // This is reached for every target past the early return, including qualities above 6 that
        // match no case.
        BackgroundTasks.sendInBackground(Declare.accessToken, upgrade.getPriority(), 1);
    }

    public static UploadConfig pickPromotion(Context context, int knowledgeAdsId) {
        if (RecordHelper.countRecords(context) <= 1) return null;
        Declare ctx = (Declare) context.getApplicationContext();
        UploadConfig result = chooseRandomPromotion(context, knowledgeAdsId, ctx.getMeasurement().getValid());
        if (result != null) {
            BackgroundTasks.sendInBackground(Declare.accessToken, result.getPriority(), 0);
        }
        return result;
    }

    /**
     * online comes from the application's measurement validity flag and goes straight to the AdDao
     * query.
     */
    private static UploadConfig chooseRandomPromotion(Context context, int adType, boolean online) {
        AdDao promotionStore = new AdDao(context);
        java.util.List<UploadConfig> candidates = promotionStore.loadAdsByType(adType, online);
        if (candidates.size() <= 0) return null;

        int roll = 0;
        // The copies are added to the list AdDao returned. For example, with two candidates whose
        // getMaxSize is 3 and 1, the first gets copies for ka 2 and 3 and the second gets none.
        // That gives four entries, so the first is drawn with a chance of three in four. A single
        // candidate is returned without a draw.
        if (candidates.size() > 1) {
            // Weight each candidate by adding extra copies of it, at most 50 per candidate
            for (int i = candidates.size() - 1; i >= 0; i--) {
                UploadConfig u = candidates.get(i);
                int ka = 2;
                while (ka <= u.getMaxSize()) {
                    candidates.add(u);
                    if (ka > 50) break;
                    ka++;
                }
            }
            Random random = new Random();
            roll = random.nextInt(candidates.size());
        }
        return candidates.get(roll);
    }

    public static UploadConfig pickEveryThird(Context context) {
        if (RecordHelper.countRecords(context) <= 1) return null;
        pickCount++;
        if (pickCount >= 3) {
            pickCount = 0;
        }
        else {
            return null;
        }

        Declare ctx = (Declare) context.getApplicationContext();
        UploadConfig result = chooseRandomPromotion(context, 1, ctx.getMeasurement().getValid());
        if (result != null) {
            BackgroundTasks.sendInBackground(Declare.accessToken, result.getPriority(), 0);
        }
        return result;
    }

    public static UploadConfig pickWithCooldown(Context context) {
        if (RecordHelper.countRecords(context) <= 1) return null;

        Declare ctx = (Declare) context.getApplicationContext();
        // A pick is refused only while the quota lies between now and 12 hours ahead. A quota in
        // the past or more than 12 hours away lets a pick through.
        long intervalRemaining = ctx.getSettings().getQuota() - Calendar.getInstance().getTimeInMillis();
        if (intervalRemaining > 0 && intervalRemaining <= 12 * 60 * 60 * 1000) {
            return null;
        }

        UploadConfig result = chooseRandomPromotion(context, 0, ctx.getMeasurement().getValid());
        if (result != null) {
            // getIndex is read as seconds: an index of 600 sets the next allowed pick 600000 ms,
            // or ten minutes, from now. An index of 0 or less falls back to five minutes.
            if (result.getIndex() > 0) {
                ctx.getSettings().setQuota(Calendar.getInstance().getTimeInMillis() + result.getIndex() * 1000);
            }
            else {
                long fiveMinutesLater = Calendar.getInstance().getTimeInMillis() + 5 * 60 * 1000;
                ctx.getSettings().setQuota(fiveMinutesLater);
            }
            BackgroundTasks.sendInBackground(Declare.accessToken, result.getPriority(), 0);
            // The cooldown and the event are recorded even for a pick with an empty token, and
            // such a pick is returned as null.
            if (TextUtils.isEmpty(result.getToken())) {
                return null;
            }
        }
        return result;
    }

    /**
     * serverAds is changed in place. A null or empty server list passes -1 to deleteAd instead of
     * comparing rows.
     */
    public static void syncSelection(Context context, java.util.List<UploadConfig> serverAds) {
        AdDao promotionStore = new AdDao(context);
        if (serverAds == null || serverAds.size() == 0) {
            promotionStore.deleteAd(-1);
            return;
        }

        java.util.List<UploadConfig> local = promotionStore.loadAds();
        for (int i = 0; i < local.size(); i++) {
            UploadConfig uc = local.get(i);
            boolean isMatch = false;
            for (int j = 0; j < serverAds.size(); j++) {
                UploadConfig su = serverAds.get(j);
                // Only the first server ad with the same priority is checked. A matching region
                // keeps the local row and drops that ad from serverAds, so only ads that are new
                // or have a changed region are saved below. A changed region deletes the local
                // row, and the server copy is then saved in its place.
                if (uc.getPriority() == su.getPriority()) {
                    if (uc.getRegion().equals(su.getRegion())) {
                        isMatch = true;
                        serverAds.remove(j);
                    }
                    break;
                }
            }
            if (!isMatch) {
                promotionStore.deleteAd(uc.getPriority());
            }
        }

        if (serverAds.size() > 0) {
            promotionStore.saveAds(serverAds);
        }
    }

}
