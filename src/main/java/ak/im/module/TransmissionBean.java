/*
 * Carries the progress, timing, storage keys, paths and URLs of one file transfer, with status
 * holding one of the integer codes below: 1 to 4 for upload stages and 5 to 9 for download stages.
 */
package ak.im.module;

import android.net.Uri;

public class TransmissionBean {

    public int progress;
    public long startTime;
    public String fileKey;
    public long fileSize;
    public String localPath;// 文件的本地地址
    public Uri localUri;// 文件的uri地址
    /**
     * Expected to hold one of WAITING_UPLOAD through WAITING_DOWNLOAD, though nothing here checks
     * the value.
     */
    public int status;// 文件当前的传送状态
    public String thumbKey;
    public String urlMd5;
    public String serverId;
    public String id;
    public String url;
    public String name;
    public String thumbnailPath;
    public String fid;
    public String thumbFid;

    //等待上传
    public static final int WAITING_UPLOAD = 1;
    //上传中
    public static final int UPLOADING = 2;
    //上传完成
    public static final int UPLOAD_COMPLETE = 3;
    //上传失败
    public static final int UPLOAD_FAILED = 4;

    //未下载
    public static final int UNDOWNLOAD = 5;
    //下载中
    public static final int DOWNLOADING = 6;
    //下载完成
    public static final int DOWNLOAD_COMPLETE = 7;
    //下载失败
    public static final int DOWNLOAD_FAILED = 8;

    //等待下载
    public static final int WAITING_DOWNLOAD = 9;
}
