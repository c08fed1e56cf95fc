/*
 * Holds the upgrade offer with plain getters and setters. The string fields start as "" and
 * updateTime as "0", so a bean the server leaves partly empty reads as empty text rather than
 * null. Only the getter of packageUrl guards against null.
 */
package ak.im.module;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * The upgrade the server offers this app: whether there is one (upgrade 0 none, 1 offered, 2
 * required), the version it brings, where the package lies and what it says about it.
 */
public class UpdateBean {
    /**
     * 0 until it is set, which is the same as no upgrade; nothing here checks that it stays within
     * 0 to 2.
     */
    private int upgrade;
    /** The server's id of the upgrade rule that offered it, sent back with the update report. */
    private long upgradeStrategyId;
    private String productType = "";
    private String targetVersion = "";
    /** The running version when the upgrade was offered (set here, not by the server). */
    private String lastVersion = "";
    /** True when the upgrade was asked for without an enterprise (set here). */
    private boolean globalRole;
    private String md5 = "";
    private List<String> packageUrl = new ArrayList<>();
    /**
     * Kept as text, exactly as sent, not as a number.
     */
    private String packageSize = "";
    private String releaseTitle = "";
    private String releaseNotes = "";
    /** Seconds since the epoch. */
    private String updateTime = "0";

    public int getUpgrade() { return upgrade; }
    public void setUpgrade(int upgrade) { this.upgrade = upgrade; }
    public long getUpgradeStrategyId() { return upgradeStrategyId; }
    public void setUpgradeStrategyId(long upgradeStrategyId) { this.upgradeStrategyId = upgradeStrategyId; }
    public String getProductType() { return productType; }
    public void setProductType(String productType) { this.productType = productType; }
    public String getTargetVersion() { return targetVersion; }
    public void setTargetVersion(String targetVersion) { this.targetVersion = targetVersion; }
    public String getLastVersion() { return lastVersion; }
    public void setLastVersion(String lastVersion) { this.lastVersion = lastVersion; }
    public boolean isGlobalRole() { return globalRole; }
    public void setGlobalRole(boolean globalRole) { this.globalRole = globalRole; }
    public String getMd5() { return md5; }
    public void setMd5(String md5) { this.md5 = md5; }
    /**
     * After setPackageUrl(null) this returns a new empty list on each call, so anything added to
     * that result is not kept; a non-null list is returned itself.
     */
    public List<String> getPackageUrl() { return packageUrl == null ? new ArrayList<>() : packageUrl; }
    public void setPackageUrl(List<String> packageUrl) { this.packageUrl = packageUrl; }
    public String getPackageSize() { return packageSize; }
    public void setPackageSize(String packageSize) { this.packageSize = packageSize; }
    public String getReleaseTitle() { return releaseTitle; }
    public void setReleaseTitle(String releaseTitle) { this.releaseTitle = releaseTitle; }
    public String getReleaseNotes() { return releaseNotes; }
    public void setReleaseNotes(String releaseNotes) { this.releaseNotes = releaseNotes; }
    public String getUpdateTime() { return updateTime; }
    public void setUpdateTime(String updateTime) { this.updateTime = updateTime; }

    @NonNull
    @Override
    public String toString() {
        // Leaves out packageSize, the release texts, updateTime and the strategy id. packageUrl
        // prints as the raw field, so a null list shows as null here.
        return "UpdateBean{upgrade=" + upgrade + ", productType='" + productType + "', targetVersion='" + targetVersion
                + "', lastVersion='" + lastVersion + "', globalRole=" + globalRole + ", md5='" + md5 + "', packageUrl="
                + packageUrl + "}";
    }
}
