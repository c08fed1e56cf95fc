/*
 * Tracks one web file download: its url, byte counts, progress, status and read flag. Only
 * localPath is saved, written by toJsonString to a JSON string under the key local and read back
 * by loadModel.
 */
package ak.im.module;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class WebFileDownloadModel {
    public String key;
    public String url;//下载url
    public long startTime;//开始时间
    public int progress;//下载进度
    public long totalBytes;//文件总大小
    public long currentBytes;//当前已下载的字节数
    public String name;//文件名
    public String localPath;//文件本地存储地址
    public String mimeType;//文件mime类型
    public int downloadStatus;
    public int readStatus;

    public static final int DL_STATUS_UNREAD=0;

    public static final int DL_STATUS_READ=1;
    public static final int DOWNLOADING = 0;

    //下载完成
    public static final int DOWNLOAD_COMPLETE = 1;
    //下载失败
    public static final int DOWNLOAD_FAILED = 2;

    private static final String DB_LOCAL_PATH_KEY="local";

    public WebFileDownloadModel(){}

    /**
     * Returns null for a null or empty str. Otherwise it fills model, or a new one when model is
     * null, and sets localPath only if the key local is present; {"local":"/a/b"} sets localPath
     * to /a/b and leaves every other field as it was.
     */
    public static WebFileDownloadModel loadModel(WebFileDownloadModel model,String str){
        if(TextUtils.isEmpty(str))
            return null;
        if(model==null)
            model=new WebFileDownloadModel();
        JSONObject json= JSON.parseObject(str);
        if(json.containsKey(DB_LOCAL_PATH_KEY))
            model.localPath=json.getString(DB_LOCAL_PATH_KEY);
        return model;
    }
    public String toJsonString(){
        JSONObject json=new JSONObject();
        json.put(DB_LOCAL_PATH_KEY,this.localPath);
        return json.toJSONString();
    }
}
