/*
 * Copies six string fields of a JSON object that describes a promoted app into public fields.
 */
package config;

import org.json.JSONObject;

/**
 * One promoted app as the profile server describes it; absent fields stay null.
 */
public class ProfileInfo {

    public String packageName;
    public String title;
    public String summary;
    public String iconUrl;
    public String bannerUrl;
    public String logoUrl;

    public ProfileInfo(JSONObject json) {
        // Each key is read on its own, so a partial object still yields an instance holding the
        // keys it has.
        packageName = json.optString("packageName", null);
        title = json.optString("title", null);
        summary = json.optString("summary", null);
        iconUrl = json.optString("iconUrl", null);
        bannerUrl = json.optString("bannerUrl", null);
        logoUrl = json.optString("logoUrl", null);
    }
}
