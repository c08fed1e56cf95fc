/*
 * Download screen callbacks: add an entry, refresh its state, and report per-URL progress, speed
 * and time left.
 */
package ak.im.adapter;

import ak.im.module.WebFileDownloadModel;

/**
 * 封装下载页面界面操作的接口
 */
public interface DownloadView {
    public void addDownloadBean(WebFileDownloadModel bean);
    public void refreshDownloadState(WebFileDownloadModel bean);
    public void refreshDownloadProgress(String url, int percentage, long speedRate, long secondsRemaining);
}
