/*
 * Builds the ordered row list for a message screen as ProfileData items, each tagged with a level.
 * Header rows come first: level 2 for each paged result, 3 for the catalog entry and 4 for the
 * contact card. Next, updated profiles are merged into the profile list and added as level 0 rows,
 * followed by an optional level 1 promotion and then the extra rows. filterForbiddenItems
 * separately trims an updated-profile list against wildcard patterns from a string-array resource.
 */
package app.message;

import android.content.Context;

import util.IdCache;
import util.PromotionHelper;

import com.sollelia.model.CatalogEntry;
import com.sollelia.model.ContactCard;
import com.sollelia.model.PagedResult;
import com.sollelia.model.PlayerProfile;
import com.sollelia.model.UploadConfig;

import profile.ProfileData;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public abstract class MessageListBuilder {

  public static List buildItems(
      Context context,
      List extraItems,
      List profiles,
      List updatedProfiles,
      List pagedResults,
      CatalogEntry catalogEntry,
      ContactCard contactCard,
      boolean onLast,
      boolean shouldInsertAd) {
    List items = new ArrayList();

    // A null profile list is replaced by an empty one. A non-null list passed in is changed in
    // place by the merge below.
    if (profiles == null)
      profiles = new ArrayList();

    if (pagedResults != null) {
      for (int i = 0; i < pagedResults.size(); ++i) {
        ProfileData x = new ProfileData();
        x.setLevel(2);
        x.setSettings((PagedResult) pagedResults.get(i));
        items.add(x);
      }
    }

    if (catalogEntry != null) {
      ProfileData x = new ProfileData();
      x.setLevel(3);
      x.setBadge(catalogEntry);
      items.add(x);
    }

    if (contactCard != null) {
      ProfileData x = new ProfileData();
      x.setLevel(4);
      x.setWallet(contactCard);
      items.add(x);
    }

    if (updatedProfiles != null) {
      // Walking backwards and inserting each at index 0 keeps the updated order: [A, B] ends up as
      // A, B at the front. A matching old entry, found by id, gives its hp and nickname to the
      // updated one and is then removed.
      for (int i = updatedProfiles.size() - 1; i >= 0; --i) {
        PlayerProfile m1 = (PlayerProfile) updatedProfiles.get(i);
        for (int j = profiles.size() - 1; j >= 0; --j) {
          PlayerProfile m2 = (PlayerProfile) profiles.get(j);
          if (m2.getId() == m1.getId()) {
            m1.setHp(m2.getHp());
            m1.setNickname(m2.getNickname());
            profiles.remove(j);
            break;
          }
        }

        profiles.add(0, m1);
      }

    }

    int headerCount = items.size();
    for (int i = 0; i < profiles.size(); ++i) {
      ProfileData y = new ProfileData();

      // Profiles whose getAge value is in IdCache get no row.
      if (!IdCache.containsId(context,
          ((PlayerProfile) profiles.get(i)).getAge())) {
        y.setLevel(0);
        y.setUserInfo((PlayerProfile) profiles.get(i));
        items.add(y);
      }
    }

    // The insert index is the header row count plus 6. With 3 header rows and 20 shown
    // profiles, the promotion lands at index 9.
    if (shouldInsertAd && profiles.size() > 15 && items.size() > 15) {
      UploadConfig uc = PromotionHelper.pickEveryThird(context);
      if (uc != null) {
        ProfileData ad = new ProfileData();
        ad.setLevel(1);
        ad.setStats(uc);
        // place the promotion entry among the profile rows
        items.add(Math.min(headerCount + 6, items.size()), ad);
      }
    }

    // With onLast the extras go after everything. Otherwise each one is inserted at index i, so
    // [e0, e1] become the first two rows in that order, ahead of the headers.
    if (extraItems != null) {
      for (int i = 0; i < extraItems.size(); ++i) {
        if (onLast)
          items.add((ProfileData) extraItems.get(i));
        else
          items.add(i, (ProfileData) extraItems.get(i));
      }
    }

    return items;
  }

  public static List buildItems(
      Context context,
      List extraItems,
      List profiles,
      List updatedProfiles,
      List pagedResults,
      CatalogEntry catalogEntry,
      boolean onLast,
      boolean shouldInsertAd) {
    return buildItems(context, extraItems, profiles, updatedProfiles,
        pagedResults, catalogEntry, null, onLast, shouldInsertAd);
  }

  private static boolean matchesWildcard(String str, String pat) {
    // An asterisk becomes any run of characters, even none, and a question mark exactly one.
    // matches() requires the whole string to fit, so "ab*" matches "abc" but not "xabc".
    pat = pat.replace("*", "[\\w\\W]*");
    pat = pat.replace("?", "[\\w\\W]{1}");

    Pattern startsWithPattern = Pattern.compile(pat);
    return startsWithPattern.matcher(str).matches();
  }

  public static boolean filterForbiddenItems(
      Context context,
      int userSeqNo,
      List updatedProfiles,
      int pageSize) {
    // Every path returns true. The list is trimmed in place and never below pageSize + 1 entries,
    // so 12 profiles with pageSize 10 lose at most 2.
    if (updatedProfiles == null
        || updatedProfiles.size() <= pageSize)
      return true;

    String[] filters = context.getResources()
        .getStringArray(2130903077);
    // Going from the end keeps the remaining indices valid after remove(k).
    for (int k = updatedProfiles.size() - 1; k >= 0; --k) {
      PlayerProfile profile = (PlayerProfile) updatedProfiles.get(k);
      if (updatedProfiles.size() <= pageSize)
        return true;

      // A profile is tested against the patterns only if its getAge value differs from userSeqNo,
      // its hp is below 2, its wins equal 1 and its phone string is 17 to 100 characters long.
      if (profile.getAge() == userSeqNo)
        continue;
      if (profile.getHp() >= 2)
        continue;
      if (profile.getWins() != 1)
        continue;
      if (profile.getPhone().length() < 17
          || profile.getPhone().length() > 100)
        continue;

      boolean remove = false;
      for (String filter : filters) {
        if (matchesWildcard(profile.getPhone(), filter)) {
          remove = true;
          break;
        }
      }
      if (remove) {
        updatedProfiles.remove(k);
        continue;
      }
    }
    return true;
  }
}
