/*
 * Models a JSON response made of a numeric code, a message and a data object. Gson maps the fields
 * by name, except resultRes and codeRes, which use the SerializedName keys result_res and
 * code_res. Data holds a string array match, a string list result, a list of string lists
 * resultRes and an integer list codeRes. All are plain values, set and read through accessors with
 * no checks. Any field that is absent from the JSON stays null, or 0 for code.
 */
package ak.im.module;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CheckImgResult {
    private int code;
    private String message;
    private Data data;
    public int getCode() {
        return code;
    }
    public void setCode(int code) {
        this.code = code;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public Data getData() {
        return data;
    }
    public void setData(Data data) {
        this.data = data;
    }

    public static class Data{
        private String[] match;
        private List<String> result;

        @SerializedName("result_res")
        private List<List<String>> resultRes;
        @SerializedName("code_res")
        private List<Integer> codeRes;
        public String[] getMatch() {
            return match;
        }
        public void setMatch(String[] match) {
            this.match = match;
        }
        public List<String> getResult() {
            return result;
        }
        public void setResult(List<String> result) {
            this.result = result;
        }
        public List<List<String>> getResultRes() {
            return resultRes;
        }
        public void setResultRes(List<List<String>> resultRes) {
            this.resultRes = resultRes;
        }
        public List<Integer> getCodeRes() {
            return codeRes;
        }
        public void setCodeRes(List<Integer> codeRes) {
            this.codeRes = codeRes;
        }
    }

}
