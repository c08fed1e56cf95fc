/*
 * Holds a JSON reply that Gson fills in. Each public field is mapped by its serialized name, so
 * the JSON keys must match these names.
 */
package app.smack;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class ApiResult {
    @SerializedName("return_code")
    public int returnCode;
    @SerializedName("description")
    public String description;
    @SerializedName("members")
    public ArrayList<String> members;
}
