/*
 * Holds one firmware release's metadata: md5, version, download url and creation time. parseJson
 * returns null for null input and otherwise requires all four keys, throwing JSONException if any
 * is missing or has the wrong type. The JSON key firmware_url is stored as url, and create_date is
 * read as a long.
 */
package firmware;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfo {
    private long createDate;
    private String version;
    private String md5;
    private String url;

    public static UpdateInfo parseJson(String jsonStr) throws JSONException {
        if (jsonStr == null) {
            return null;
        }

        UpdateInfo info = new UpdateInfo();
        JSONObject jsonObject = new JSONObject(jsonStr);
        info.setMd5(jsonObject.getString("md5"));
        info.setVersion(jsonObject.getString("version"));
        info.setUrl(jsonObject.getString("firmware_url"));
        info.setCreate_date(jsonObject.getLong("create_date"));
        return info;
    }

    public long getCreate_date() {
        return createDate;
    }

    public String getMd5() {
        return md5;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public void setCreate_date(long createDate) {
        this.createDate = createDate;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "UpdateInfo [md5=" + md5 + ", version=" + version + ", url=" + url + ", create_date=" + createDate
                + "]";
    }
}
