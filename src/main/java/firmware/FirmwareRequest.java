/*
 * Queries the app server's firmware upgrade endpoint with an HTTP GET. The request is itself the
 * HttpGet: exec() sets its own URI from the configured app server host plus a query string built
 * from the params map, executes it and parses a 200 body into a RequestResult. device_type and
 * serial_number start at "Bluetooth" and "all", and the setters add or overwrite keys before exec
 * is called.
 */
package firmware;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;

import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FirmwareRequest extends HttpGet {
    private Map<String, String> params = new HashMap<String, String>();

    public FirmwareRequest() {
        params.put("device_type", "Bluetooth");
        params.put("serial_number", "all");
    }

    /**
     * Builds "?k1=v1&k2=v2" with URL-encoded values and then removes the trailing '&', so
     * {device_type=Bluetooth} yields "?device_type=Bluetooth". An empty map loses the '?' instead,
     * giving "". HashMap iteration sets the parameter order.
     */
    public static StringBuffer getRequestParameter(Map<String, String> params, String encode) {
        StringBuffer urlParameter = new StringBuffer("?");

        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlParameter.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), encode))
                        .append("&");
            }
            urlParameter.deleteCharAt(urlParameter.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlParameter;
    }

    public RequestResult exec() {
        RequestResult result = null;
        HttpClient httpClient = new DefaultHttpClient();
        // The query string uses UTF-8 encoding.
        StringBuffer url = getRequestParameter(params, "UTF-8");
        try {
            String host = AppConfigManager.getInstance().getServer().getAppSrvHost();
            // Returns null when no host is configured. A non-200 status, a network failure or a
            // parse failure also leaves the result null.
            if(host==null||host.isEmpty())
                return null;
            setURI(new URI(String.format("http://%s/app/firmware/upgrade",host) + url.toString()));
            HttpResponse r = httpClient.execute(this);
            if (r.getStatusLine().getStatusCode() == 200) {
                String req = EntityUtils.toString(r.getEntity(), "UTF-8");
                Log.i("UpdateRequest", "req is " + req);
                result = RequestResult.parseJson(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getCurrent_version() {
        return params.get("current_version");
    }

    public String getDevice_type() {
        return params.get("device_type");
    }

    public String getModule() {
        return params.get("module");
    }

    public String getSerial_number() {
        return params.get("serial_number");
    }

    public void setCurrent_version(String current_version) {
        params.put("current_version", current_version);
    }

    public void setDevice_type(String device_type) {
        params.put("device_type", device_type);
    }

    public void setModule(String module) {
        params.put("module", module);
    }

    public void setSerial_number(String serial_number) {
        params.put("serial_number", serial_number);
    }

}
