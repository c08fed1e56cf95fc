/*
 * Queues attachment downloads for a list view and runs at most one transfer at a time. A click on
 * an item in the adapter built by inflateData (type 1) or inflateTransmissionData (other types)
 * opens an already downloaded file, hands it to docHandler for type 3, or passes the bean to
 * addADownloadTask. addADownloadTask stores the bean in taskMap under its url's hashCode.
 * checkWaitingTaskMayDownload then starts the newest waiting bean through downloadAttach, which
 * writes to a .tmp file and renames it on success. Success, failure and a rejected file name all
 * lead back to checkWaitingTaskMayDownload, so the queue drains one bean after another. One of the
 * inflate methods must run before any click or enqueue, since the adapter field starts null.
 */
package ak.im.presenter2;

import ak.im.adapter.RecyclerHolderView;
import ak.im.adapter.TransmissionListView;
import ak.im.doc.KVHandler;
import ak.im.module.TransmissionBean;
import ak.im.presenter.AttachmentPresenter;
import ak.im.ui.activity.IBaseActivity;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.AkeyChatUtils;

import android.util.SparseArray;
import android.view.View;

import app.handler.FileReceiveListener;
import app.net2.DownloadClient;
import app.res.StringIds;
import app.ui.adapter.AttachmentAdapter;

import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;

import im.ui.view.FileTransmissionAdapter;

import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import observer.ResultObserver;

/**
 * 附件下载 presenter
 * <p>
 *     下载任务以 url.hashCode 为 id，对应一个 bean
 * </p>
 *
 */
public class AttachDownloadPresenterImpl extends BasePresenter implements AttachmentPresenter {
    private String tag = "IAttachDownloadPresenterImpl";
    /**
     * Assigned only by inflateData or inflateTransmissionData, depending on type; updateProgress
     * and getPDFFilePath dereference it.
     */
    private TransmissionListView adapter;
    /**
     * Keyed by url.hashCode(), so clicking the same url again finds the existing bean instead of
     * adding a second one; a bean leaves the map only on a successful download.
     */
    private SparseArray<TransmissionBean> taskMap;
    private RecyclerHolderView container;
    private IBaseActivity activity;
    private KVHandler docHandler = null;
    /**
     * 1 selects FileTransmissionAdapter with handleItemClick; any other value selects
     * AttachmentAdapter with handleDocClick, and 3 also routes opened documents to docHandler.
     */
    private int type;

    public AttachDownloadPresenterImpl(RecyclerHolderView container, IBaseActivity iBaseActivity, int type){
        this.container = container;
        this.activity = iBaseActivity;
        this.type = type;
        init();
    }

    /**
     * 处理item点击事件
     */
    private void handleItemClick(View view) {
        TransmissionBean bean  = (TransmissionBean) view.getTag();
        // The view's tag holds the bean; a bean with an existing local file is opened, and
        // anything else is queued.
        if(FileUtil.checkPathValid(bean.localPath)){
            //打开文件
            openLocalFile(bean);
            return;
        }
        // 加入下载
        addADownloadTask(bean);
    }

    /**
     * 处理doc item点击事件
     */
    private void handleDocClick(View view){
        TransmissionBean bean  = (TransmissionBean) view.getTag();
        if(FileUtil.checkPathValid(bean.localPath)){
            // For type 3, docHandler must have been set through
            // configDocApprovalAndSignatureHandler before the first click on a downloaded
            // document.
            if(type == 3)
                docHandler.handleKV("do-signature", bean.localPath);
            else{
                openLocalFile(bean);
            }
        }else if(bean.url == null){
            Log.w(tag, "illegal url do not download it");
        }else {
            // 加入下载
            addADownloadTask(bean);
        }
    }

    /**
     * 打开本地文件
     * @param bean item
     */
    private void openLocalFile(TransmissionBean bean){
        AkeyChatUtils.openFile(activity.getActivity(), bean.localPath);
    }

    private void init(){
        taskMap = new SparseArray<>(5);
    }

    /**
     * 添加下载任务
     */
    @Override
    public void addADownloadTask(TransmissionBean bean) {
        // First click on a url: stamp startTime with System.nanoTime so getHighestPriorityBean
        // ranks it newest, set status 9 and show it before storing.
        if(taskMap.get(bean.url.hashCode()) == null){
            bean.startTime = System.nanoTime();
            bean.status = 9;
            adapter.updateProgress(bean);
            taskMap.put(bean.url.hashCode(), bean);
        }else{
            // A known bean is opened if it has status 7 and its file exists; a status-8 bean gets
            // a fresh startTime and status 9 so it re-enters the queue. Both queued cases then
            // fall through to checkWaitingTaskMayDownload.
            if(bean.status == 7 && FileUtil.checkPathValid(bean.localPath)){
                openLocalFile(bean);
                return;
            }else if(bean.status == 8){
                bean.startTime = System.nanoTime();
                bean.status = 9;
                adapter.updateProgress(bean);
            }
            Log.w(tag, "your task is in waiting task");
        }
        checkWaitingTaskMayDownload();
    }

    /**
     * 检测是否应该有下个任务进行下载
     */
    @Override
    public void checkWaitingTaskMayDownload() {
        // Only one bean with status 6 may run; for example, a second click while one file streams
        // just leaves the new bean waiting in taskMap.
        if(getCurrentDownloadTaskCount() >= 1){
            Log.w(tag, "download task is much enough ");
            return;
        }
       TransmissionBean tmp = getHighestPriorityBean();
        if(tmp != null)
            downloadAttach(tmp);
    }

    @Override
    public void configDocApprovalAndSignatureHandler(KVHandler docHandler) {
        this.docHandler = docHandler;
    }

    /**
     * 根据item 信息下载附件, 并更新item的状态
     */
    public void downloadAttach(final TransmissionBean transmission) {
        // Repeats the one-transfer limit for direct callers and tells the user a download is
        // already running.
        if(getCurrentDownloadTaskCount() >= 1){
            activity.showToast(StringIds.attach_downloading_hint);
            return;
        }
        File cacheFolder = new File(FileUtil.getGlobalCachePath());
        // With a cache path "/c/", urlMd5 "ab" and name "f.pdf", the transfer writes
        // "/c/ab/f.pdf.tmp" and renames it to "/c/ab/f.pdf" only after onNext.
        File dest = new File(FileUtil.getGlobalCachePath() + transmission.urlMd5 + File.separator + transmission.name + ".tmp");
        File target = new File(FileUtil.getGlobalCachePath() + transmission.urlMd5 + File.separator + transmission.name);
        if (!isInsideFolder(cacheFolder, dest) || !isInsideFolder(cacheFolder, target)) {
            Log.w(tag, "illegal attachment name do not download it");
            // Marking the bean 8 before calling checkWaitingTaskMayDownload makes
            // getHighestPriorityBean skip it, so the same bad name is not picked again in a loop.
            handleSomethingAfterDownloadFailed(transmission);
            checkWaitingTaskMayDownload();
            return;
        }
        // Set before the transfer starts so getCurrentDownloadTaskCount already counts this bean
        // and blocks other starts.
        transmission.status = 6;
        FileReceiveListener listener = new FileReceiveListener() {

            private void refreshItem(TransmissionBean tmp){
                adapter.updateProgress(tmp);
            }

            @Override
            public boolean onRecvProgress(long current, long total, String message) {
                // For example, 512 of 2048 bytes gives (0.25 × 100) = 25. An unchanged percentage
                // skips the UI refresh, and the refresh is posted through the main-looper handler
                // from BasePresenter.
                int newProgress = (int) ((current * 1.0F / total) * 100);
                if (transmission.progress == newProgress) return true;
                transmission.progress = newProgress;
                handler.post(() -> refreshItem(transmission));
                return current >= total;
            }

            @Override
            public void onRecvResult(boolean success, String message, String fileUrl) {
            }

            @Override
            public void receiveFileName(String name) {
            }
        };
        Reference<FileReceiveListener> reference = new WeakReference<>(listener);
        DownloadClient downloadClient = new DownloadClient(transmission.url, reference.get());
        downloadClient.startDownloadFile(dest, new ResultObserver() {
            @Override
            public void onError(Throwable e) {
                if(e!= null) e.printStackTrace();
                Log.w(tag, "download failed");
                handleSomethingAfterDownloadFailed(transmission);
                downloadClient.removeCurrentProcessInterceptor();
                checkWaitingTaskMayDownload();
            }

            @Override
            public void onNext(Object o) {
                // Status stays 6 here; it is removing the bean from taskMap in
                // handleSomethingAfterDownloadSuccess that stops it being counted as running.
                transmission.progress = 100;
                adapter.updateProgress(transmission);
                dest.renameTo(target);
                handleSomethingAfterDownloadSuccess(transmission);
                downloadClient.removeCurrentProcessInterceptor();
            }
        });
    }

    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String path = file.getCanonicalPath();
            // Canonical paths resolve ".." and symlinks, so a name containing "../" resolves
            // outside the cache folder and fails. Appending the separator stops "/c/cache2/x" from
            // matching base "/c/cache". An IOException counts as outside.
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public int getCurrentDownloadTaskCount() {
        int count = 0;
        for(int index = 0, len = taskMap.size(); index < len; index++){
            // Counts beans with status 6, which only downloadAttach sets; an empty map gives 0.
            if(taskMap.get(taskMap.keyAt(index)).status == 6){
                count++;
            }
        }
        return count;
    }

    @Override
    public TransmissionBean getHighestPriorityBean() {
        TransmissionBean tmp = null;
        for(int index = 0, len = taskMap.size(); index < len; index ++){
            TransmissionBean atmp = taskMap.get(taskMap.keyAt(index));
            // The largest startTime wins, so the most recently queued or retried bean goes first.
            // Failed beans (status 8) are skipped until clicked again. An empty taskMap gives
            // null, and on a tie the smaller key is kept.
            if(atmp.status == 8)
                continue;
            if(tmp == null || tmp.startTime < atmp.startTime)
                tmp = atmp;
        }
        return tmp;
    }

    @Override
    public String getPDFFilePath() {
        // Returns the first list item's local path, or "" when the list is empty; an inflate
        // method must have set adapter first.
        List<TransmissionBean> data = adapter.getList();
        if(data.isEmpty())
            return "";
        return data.get(0).localPath;
    }

    @Override
    public void handleSomethingAfterDownloadFailed(TransmissionBean bean) {
        // The bean stays in taskMap with status 8, so a later click reaches the retry branch of
        // addADownloadTask.
        bean.status = 8;
        adapter.updateProgress(bean);
    }

    @Override
    public void handleSomethingAfterDownloadSuccess(TransmissionBean bean) {
        // Removes the finished bean so it no longer counts as running, then starts the next
        // waiting bean, if any.
        taskMap.remove(bean.url.hashCode());
        checkWaitingTaskMayDownload();
    }

    /**
     * 填充数据
     */
    @Override
    public void inflateData(List<Akeychat.AttachmentInfo> result, JSONArray another) {
        // Only type 1 builds its adapter here; for other types this call does nothing and
        // inflateTransmissionData sets the adapter.
        if(type == 1){
            FileTransmissionAdapter dtAdapter = new FileTransmissionAdapter(activity.getContext());
            container.inflateRecyclerView(dtAdapter);
            adapter = dtAdapter;
            dtAdapter.initData(result, another);
            dtAdapter.setDownloadClick(view -> handleItemClick(view));
        }

    }

    @Override
    public void inflateTransmissionData(ArrayList<TransmissionBean> datas) {
        // Type 1 is skipped because inflateData builds its adapter; type 3 additionally shows item
        // details.
        if(type != 1){
            AttachmentAdapter adapter1 = new AttachmentAdapter(activity.getContext(), datas);
            adapter1.setUpload(false);
            if(type == 3){
                adapter1.setNeedShowDetails(true);
            }
            adapter = adapter1;
            container.inflateRecyclerView(adapter1);
            adapter1.setDownloadClick(view -> handleDocClick(view));
        }
    }


}
