/*
 * Extracts the text of an XMPP stanza error's text element from a raw error string. If that text
 * is a JSON object with both return_code and description, the description is replaced with a
 * locally resolved message. The method returns null when neither spelling of the text tag is
 * found; otherwise it returns the rewritten JSON or the extracted text unchanged.
 */
package app.smack;

import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class ErrorTextParser {

    public static String textTagSingleQuote = "<text xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'>";
    public static String textTagDoubleQuote = "<text xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\">";
    public static String parseErrorText(String error) throws Exception{
        int startIndex = error.indexOf(textTagSingleQuote);
        if(startIndex == -1)
            startIndex = error.indexOf(textTagDoubleQuote);
        if(startIndex == -1)
            return null;
        // The two tag spellings differ only in their quote characters, so the single-quote length
        // works for either match. For "<text xmlns='…'>{…}</text>", the substring starts exactly
        // at the opening brace.
        error = error.substring(startIndex+textTagSingleQuote.length());
        // The text runs up to the next tag, so everything from the closing text tag onward is
        // dropped.
        int endIndex = error.indexOf("<");
        error = error.substring(0,endIndex);
        // Only &quot; is unescaped; other entities stay as written.
        error = error.replaceAll("&quot;","\"");
        Log.i("ErrorTextParser","message:"+error);
        try{
            JSONObject json = JSON.parseObject(error);
            if(json.containsKey("return_code") && json.containsKey("description")){
                Integer errorCode = json.getInteger("return_code");
                // Fastjson returns null here when the params key is missing; the value is passed
                // on for the local message lookup.
                String params = json.getString("params");
                String errorDesc = AkeyChatUtils.getLocalErrorByReturnCode(errorCode,params);
                // An empty local message keeps the server's description. Text that is not JSON, or
                // lacks either key, reaches the final return unchanged.
                if(!TextUtils.isEmpty(errorDesc)){
                    json.put("description",errorDesc);
                    Log.i("ErrorTextParser","jsonObject:"+json.toJSONString());
                    return json.toJSONString();
                }
            }
        }catch (Exception e2){
            e2.printStackTrace();
        }
        return error;
    }
}
