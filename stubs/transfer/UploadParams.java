/*
 * Stand-in for the extra parameters of an upload in the old Qiniu upload SDK (not served): form
 * fields sent with the file (params) and HTTP headers (headers); either may stay null.
 */
package transfer;

import java.util.HashMap;

public class UploadParams {
    public HashMap<String, String> params;
    public HashMap<String, String> headers;
}
