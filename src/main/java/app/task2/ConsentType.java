package app.task2;

/**
 * Two consent categories, each holding the lowercase string key that identifies it.
 */
public enum ConsentType {
    AD_STORAGE("ad_storage"),
    ANALYTICS_STORAGE("analytics_storage");

    public static final ConsentType[] values = {AD_STORAGE, ANALYTICS_STORAGE};
    public final String value;

    ConsentType(String str) {
        this.value = str;
    }
}
