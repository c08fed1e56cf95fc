/*
 * Runs a small upload queue for attachments. Each picked file becomes a TransmissionBean with
 * status WAITING_UPLOAD in the list handed to AttachmentAdapter. checkWaitingTaskAndMayStartUpload
 * starts the earliest waiting files until maxUploadCount of them are UPLOADING. uploadAttachment
 * asks the server's cloud storage (seaweedfs, aliyun or aws) for an upload target and sends the
 * file. The success or failure handler then sets the final status and calls the scheduler again,
 * so the queue moves on each time an upload finishes. Uploaded files collect in uploadedAttachs,
 * which removeBean keeps in step with the list.
 */
package ak.im.presenter2;

import ak.im.adapter.RecyclerHolderView;
import ak.im.adapter.TransmissionListView;
import ak.im.module.Server;
import ak.im.module.TransmissionBean;
import ak.im.module.UploadFileResult;
import ak.im.presenter.UploadPresenter;
import ak.im.schedule.Schedulers;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.ui.activity.IBaseActivity;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;

import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.res.StringIds;
import app.ui.adapter.AttachmentAdapter;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import observer.ResultObserver;

/**
 * Uploads the files picked for a group vote or review (or another record kind) to the server's
 * cloud storage, showing them in the host's list. Picked files wait in the list and are uploaded
 * in the order they were added, at most maxUploadCount at a time; each uploaded file becomes an
 * AttachmentInfo (its storage key and name) for the submission.
 */
public class AttachUploadPresenterImpl extends BasePresenter implements UploadPresenter {
    private static final String TAG = "AttachUploadPresenterImpl";
    /** How many files one vote or review may carry. */
    private static final int MAX_ATTACH_COUNT = 9;

    private final RecyclerHolderView container;
    private final IBaseActivity activity;
    private final String sessionName;
    /** The cloud-storage record kind (Akeychat.RecordType's number) the files are stored under. */
    private final int type;
    private AttachmentAdapter adapter;
    /**
     * Handed to the adapter in init; every status scan below reads this list, so it must hold what
     * the adapter shows.
     */
    private final ArrayList<TransmissionBean> beans = new ArrayList<>();
    /**
     * Filled in the order uploads finish, not in list order; getUploadedAttachs hands out this
     * list itself.
     */
    private final List<Akeychat.AttachmentInfo> uploadedAttachs = new ArrayList<>();
    /**
     * One upload at a time until setMaxUploadCount changes it; a value of 0 or less would start
     * none.
     */
    private int maxUploadCount = 1;
    /**
     * No size limit until setMaxUploadFileSize is called, and the limit is checked only when a
     * file is added.
     */
    private long maxUploadFileSize = Long.MAX_VALUE;
    /**
     * Once set, the scheduler starts no new upload; uploads already running still finish and call
     * back.
     */
    private boolean destroyed;

    public AttachUploadPresenterImpl(RecyclerHolderView container, IBaseActivity iBaseActivity, String sessionName, int type) {
        this.container = container;
        this.activity = iBaseActivity;
        this.sessionName = sessionName;
        this.type = type;
        // init runs from the constructor, so the adapter and its list exist before any other call.
        init();
    }

    @Override
    public void init() {
        adapter = new AttachmentAdapter(activity.getContext(), beans);
        adapter.setMUploadPresenter(this);
        // The add button opens the picker only while fewer than 9 files are listed; otherwise
        // isAllowAddAttach shows a toast.
        adapter.addAddFileClickListener(v -> {
            if (isAllowAddAttach()) startPickFile(sessionName);
        });
        adapter.addRemoveClickListener(v -> removeBean((TransmissionBean) v.getTag()));
        adapter.addFileClickListener(this::onFileClick);
        container.inflateRecyclerView(adapter);
    }

    /** A failed file is tried again when tapped. */
    private void onFileClick(View v) {
        TransmissionBean bean = (TransmissionBean) v.getTag();
        // Only a failed file reacts to a tap. Requeueing it with a new startTime puts it behind
        // the files already waiting, since the queue goes by startTime.
        if (bean != null && bean.status == TransmissionBean.UPLOAD_FAILED) {
            bean.status = TransmissionBean.WAITING_UPLOAD;
            bean.progress = 0;
            bean.startTime = System.nanoTime();
            updateBean(bean);
            checkWaitingTaskAndMayStartUpload();
        }
    }

    @Override
    public void startPickFile(String sessionType) {
        AkeyChatUtils.handleFileSendAction(activity, sessionType);
    }

    @Override
    public void addOneUploadFileTask(Uri uri) {
        if (uri == null) return;
        // A uri with no local path, or a path whose file no longer exists, is dropped with only a
        // log line.
        String path = FileUtil.getPath(activity.getContext(), uri);
        if (path == null || !new File(path).exists()) {
            Log.w(TAG, "no file for uri:" + uri);
            return;
        }
        // A path the adapter already lists is dropped, so the same file is not queued twice.
        if (adapter.isAttachInList(path)) {
            Log.w(TAG, "file is in list already:" + path);
            return;
        }
        File file = new File(path);
        // Only files strictly larger than the limit are refused; a file of exactly
        // maxUploadFileSize bytes is accepted.
        if (file.length() > maxUploadFileSize) {
            activity.showToast(String.format(LocalizedStringUtil.getString(activity.getContext(),
                    StringIds.file_size_over_limit_upload_attach_xx), FileUtil.longSizeToStr(maxUploadFileSize)));
            return;
        }
        TransmissionBean bean = new TransmissionBean();
        bean.id = UUID.randomUUID().toString();
        bean.localPath = path;
        bean.localUri = uri;
        bean.name = file.getName();
        bean.fileSize = file.length();
        bean.status = TransmissionBean.WAITING_UPLOAD;
        // startTime orders the queue. System.nanoTime values compare only within one run of the
        // process, which is all the queue needs.
        bean.startTime = System.nanoTime();
        adapter.addOneItem(bean);
        checkWaitingTaskAndMayStartUpload();
    }

    @Override
    public void checkWaitingTaskAndMayStartUpload() {
        if (destroyed) return;
        // Each pass moves the chosen file out of WAITING_UPLOAD, to UPLOADING or UPLOAD_FAILED, so
        // the loop ends. For example, with a limit of 2, one file running and three waiting, only
        // the earliest waiting file starts.
        while (getCurrentUploadingTaskCount() < maxUploadCount) {
            TransmissionBean next = getHighestPriorityBean();
            if (next == null) return;
            uploadAttachment(next);
        }
    }

    /** The waiting file added first. */
    @Override
    public TransmissionBean getHighestPriorityBean() {
        TransmissionBean first = null;
        for (TransmissionBean b : beans) {
            // The strict less-than keeps the first listed of two files with equal startTimes.
            if (b.status == TransmissionBean.WAITING_UPLOAD && (first == null || b.startTime < first.startTime)) first = b;
        }
        return first;
    }

    @Override
    public int getCurrentUploadingTaskCount() {
        int count = 0;
        for (TransmissionBean b : beans) if (b.status == TransmissionBean.UPLOADING) count++;
        return count;
    }

    @Override
    public void uploadAttachment(@NonNull TransmissionBean bean) {
        // With no server the file fails at once, and the failure handler runs the scheduler again
        // for the next waiting file.
        Server server = AppConfigManager.getInstance().getServer();
        if (server == null) {
            Log.w(TAG, "empty server so return");
            handleSomethingAfterUploadFailed(bean);
            return;
        }
        // Marked UPLOADING before the asynchronous work starts, so the scheduler's loop counts it
        // at once.
        bean.status = TransmissionBean.UPLOADING;
        updateBean(bean);
        final File file = new File(bean.localPath);
        final long fileSize = file.length();
        // type must be a RecordType number; forNumber gives null for an unknown number, and that
        // null is passed on as it is.
        final Akeychat.RecordType recordType = Akeychat.RecordType.forNumber(type);
        // The file's own name is the storage key for aliyun and aws; seaweedfs replaces it with
        // the fid it is given.
        final String fileKey = file.getName();
        final String cfsType = server.getCloudFS();
        Observable<UploadFileResult> upload;
        // The storage kind comes from the server config; any other value fails the file without
        // sending a request.
        if ("seaweedfs".equals(cfsType)) {
            upload = FileUtil.getFreeSeaWeedUploadResource(recordType, fileSize).flatMap(resp -> {
                // fileKey is set inside the chain before the file is sent, so the success handler
                // can read it from the bean.
                bean.fileKey = resp.getFid();
                return FileUtil.uploadFileToSeaweedSF(resp, file, null, AppConfigManager.getInstance().getAccessToken());
            });
        } else if ("aliyun".equals(cfsType)) {
            upload = FileUtil.getAliyunFsUploadResource(fileKey, 3600000L, "PUT", recordType,
                    AppConfigManager.getInstance().getUsername(), Akeychat.ChatType.GroupChat, fileSize).flatMap(resp -> {
                bean.fileKey = fileKey;
                return FileUtil.uploadFileToAliyunfs(resp.getUploadUrl(), fileKey, file, null);
            });
        } else if ("aws".equals(cfsType)) {
            // The aws branch differs from the aliyun one only in the resource call; both send the
            // file with the same uploadFileToAliyunfs call to the URL they get back.
            upload = FileUtil.getS3UploadResource(fileKey, 3600000L, "PUT", recordType,
                    AppConfigManager.getInstance().getUsername(), Akeychat.ChatType.GroupChat, fileSize).flatMap(resp -> {
                bean.fileKey = fileKey;
                return FileUtil.uploadFileToAliyunfs(resp.getUploadUrl(), fileKey, file, null);
            });
        } else {
            Log.w(TAG, "unknown cloudfs type:" + cfsType);
            handleSomethingAfterUploadFailed(bean);
            return;
        }
        // The work runs on the io scheduler and both callbacks come back on the main thread, so
        // the handlers change statuses and the adapter there.
        upload.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<UploadFileResult>() {
                    @Override
                    public void onNext(UploadFileResult result) {
                        // Runs for each emitted result; the key comes from the bean, not from the
                        // result.
                        handleSomethingAfterUploadSuccess(bean, bean.fileKey);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.w(TAG, "upload file:" + file.getName() + " failed");
                        AkeyChatUtils.logException(e);
                        handleSomethingAfterUploadFailed(bean);
                    }
                });
    }

    @Override
    public void handleSomethingAfterUploadFailed(@NonNull TransmissionBean bean) {
        // A failed file stays listed and is not retried by itself; a tap on it requeues it.
        bean.status = TransmissionBean.UPLOAD_FAILED;
        updateBean(bean);
        checkWaitingTaskAndMayStartUpload();
    }

    @Override
    public void handleSomethingAfterUploadSuccess(@NonNull TransmissionBean bean, @NonNull String attachmentId) {
        // A file removed while it was uploading is not recorded, so it stays out of the
        // submission. The scheduler still runs, because that upload's slot is now free.
        if (!beans.contains(bean)) {
            checkWaitingTaskAndMayStartUpload();
            return;
        }
        bean.status = TransmissionBean.UPLOAD_COMPLETE;
        bean.progress = 100;
        // attachmentId is the storage key: the fid for seaweedfs, the file name for the other
        // kinds.
        uploadedAttachs.add(Akeychat.AttachmentInfo.newBuilder()
                .setAttachmentUrl(attachmentId).setAttachmentName(bean.name).build());
        updateBean(bean);
        checkWaitingTaskAndMayStartUpload();
    }

    @Override
    public RecyclerView.Adapter getTransmissionAdapter() {
        return adapter;
    }

    @Override
    public TransmissionListView getIAdapter() {
        return adapter;
    }

    @Override
    public List<TransmissionBean> getUploadedTransmissionBean() {
        List<TransmissionBean> done = new ArrayList<>();
        for (TransmissionBean b : beans) if (b.status == TransmissionBean.UPLOAD_COMPLETE) done.add(b);
        return done;
    }

    @Override
    public List<TransmissionBean> getUploadFailedAttachs() {
        List<TransmissionBean> failed = new ArrayList<>();
        for (TransmissionBean b : beans) if (b.status == TransmissionBean.UPLOAD_FAILED) failed.add(b);
        return failed;
    }

    @Override
    public List<Akeychat.AttachmentInfo> getUploadedAttachs() {
        // The live list, not a copy, so the caller sees later uploads and removals.
        return uploadedAttachs;
    }

    /** Takes the file off the list; an uploaded one is no longer part of the submission. */
    @Override
    public void removeBean(TransmissionBean bean) {
        if (bean == null) return;
        // Only an uploaded file has an entry, and it is matched by key and name together.
        // Searching from the end and stopping at the first match removes just one entry, even when
        // two entries share the same key and name.
        for (int i = uploadedAttachs.size() - 1; i >= 0; i--) {
            Akeychat.AttachmentInfo info = uploadedAttachs.get(i);
            if (bean.status == TransmissionBean.UPLOAD_COMPLETE && info.getAttachmentUrl().equals(bean.fileKey)
                    && info.getAttachmentName().equals(bean.name)) {
                uploadedAttachs.remove(i);
                break;
            }
        }
        // Removing a file does not start the next one here; the scheduler runs again when the next
        // upload finishes or a file is added.
        adapter.removeOneItem(bean);
    }

    @Override
    public void updateBean(TransmissionBean bean) {
        // Off the main thread, the adapter update is posted through handler, so the adapter is
        // always changed on the main thread.
        if (isRunMainThread()) adapter.updateProgress(bean);
        else handler.post(() -> adapter.updateProgress(bean));
    }

    @Override
    public int getMaxUploadCount() {
        return maxUploadCount;
    }

    @Override
    public void setMaxUploadCount(int maxUploadCount) {
        this.maxUploadCount = maxUploadCount;
        // Raising the limit starts more waiting files at once; lowering it stops no running
        // upload.
        checkWaitingTaskAndMayStartUpload();
    }

    @Override
    public long getMaxUploadFileSize() {
        return maxUploadFileSize;
    }

    @Override
    public void setMaxUploadFileSize(long mMaxUploadFileSize) {
        // Applies only to files added from now on; files already listed are not checked again.
        this.maxUploadFileSize = mMaxUploadFileSize;
    }

    @Override
    public boolean isAllowAddAttach() {
        // Counts every listed file, failed and uploaded ones too, so the limit is 9 entries; e.g.
        // 9 listed files with 2 of them failed still block adding until one is removed.
        if (beans.size() >= MAX_ATTACH_COUNT) {
            activity.showToast(String.format(LocalizedStringUtil.getString(activity.getContext(),
                    StringIds.attachment_count_overflow_x), MAX_ATTACH_COUNT));
            return false;
        }
        return true;
    }

    @Override
    public boolean isUploading() {
        for (TransmissionBean b : beans) {
            // Failed files don't count, so a list that holds only failed and uploaded files reads
            // as not uploading.
            if (b.status == TransmissionBean.WAITING_UPLOAD || b.status == TransmissionBean.UPLOADING) return true;
        }
        return false;
    }

    @Override
    public void destroy() {
        // Only stops new uploads from starting; running uploads are not cancelled, and their
        // callbacks still update the adapter.
        destroyed = true;
    }
}
