/*
 * Plain holder that bundles profile-related model objects (settings, stats, level, wallet, badge
 * and user info) with a getter and setter for each field and no logic or checks. The fields are
 * package-private, so classes in the profile package can also set them directly.
 */
package profile;

import com.sollelia.model.CatalogEntry;
import com.sollelia.model.ContactCard;
import com.sollelia.model.PagedResult;
import com.sollelia.model.PlayerProfile;
import com.sollelia.model.UploadConfig;

public class ProfileData {
    PagedResult settings;
    UploadConfig stats;
    /**
     * Defaults to 0 until setLevel is called, while the object fields default to null.
     */
    int level;
    ContactCard wallet;
    CatalogEntry badge;
    PlayerProfile userInfo;

    public PagedResult getSettings() {
        return settings;
    }

    public UploadConfig getStats() {
        return stats;
    }

    public int getLevel() {
        return level;
    }

    public ContactCard getWallet() {
        return wallet;
    }

    public CatalogEntry getBadge() {
        return badge;
    }

    public PlayerProfile getUserInfo() {
        return userInfo;
    }

    public void setSettings(PagedResult settings) {
        this.settings = settings;
    }

    public void setStats(UploadConfig stats) {
        this.stats = stats;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setWallet(ContactCard wallet) {
        this.wallet = wallet;
    }

    public void setBadge(CatalogEntry badge) {
        this.badge = badge;
    }

    public void setUserInfo(PlayerProfile userInfo) {
        this.userInfo = userInfo;
    }
}
