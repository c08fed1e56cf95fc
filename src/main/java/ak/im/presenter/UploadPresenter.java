/*
 * Presenter contract for uploading attachments as TransmissionBean tasks shown through a
 * RecyclerView adapter. Limits on concurrent uploads and on file size are stored as settable
 * values. The task count, the highest-priority bean and checkWaitingTaskAndMayStartUpload let
 * implementations start waiting uploads, and the success callback also receives an attachmentId
 * string. Finished work is exposed as uploaded beans, failed beans and a list of protobuf
 * AttachmentInfo.
 */
package ak.im.presenter;

import ak.im.module.TransmissionBean;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;

import ak.im.adapter.TransmissionListView;

import java.util.List;

public interface UploadPresenter {
    void uploadAttachment(@NonNull TransmissionBean bean);

    int getMaxUploadCount();

    void setMaxUploadCount(int maxUploadCount);

    int getCurrentUploadingTaskCount();
    TransmissionBean getHighestPriorityBean();

    void checkWaitingTaskAndMayStartUpload();
    void handleSomethingAfterUploadFailed(@NonNull TransmissionBean bean);

    void handleSomethingAfterUploadSuccess(@NonNull TransmissionBean bean,@NonNull String attachmentId);

    void init();

    RecyclerView.Adapter getTransmissionAdapter();

    List<TransmissionBean> getUploadedTransmissionBean();

    TransmissionListView getIAdapter();

    List<TransmissionBean> getUploadFailedAttachs();
    List<Akeychat.AttachmentInfo> getUploadedAttachs();

    void removeBean(TransmissionBean bean);

    void updateBean(TransmissionBean bean);

    long getMaxUploadFileSize();

    void setMaxUploadFileSize(long mMaxUploadFileSize);
    boolean isAllowAddAttach();

    boolean isUploading();

    void startPickFile(String sessionType);

    void addOneUploadFileTask(Uri uri);

    void destroy();
}
