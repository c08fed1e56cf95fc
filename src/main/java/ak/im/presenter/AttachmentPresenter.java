/*
 * Presenter contract for downloading message attachments as a queue of TransmissionBean tasks.
 * inflateData takes protobuf attachment info together with a fastjson array of encryption keys.
 * The task count, the highest-priority bean and checkWaitingTaskMayDownload let implementations
 * start waiting downloads, and the success and failure callbacks report each finished bean.
 */
package ak.im.presenter;

import ak.im.doc.KVHandler;
import ak.im.module.TransmissionBean;

import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.List;

public interface AttachmentPresenter {
    void inflateData(List<Akeychat.AttachmentInfo> attachmentInfos, JSONArray encryKeys);

    int getCurrentDownloadTaskCount();
    TransmissionBean getHighestPriorityBean();
    void checkWaitingTaskMayDownload();

    void addADownloadTask(TransmissionBean bean);

    void inflateTransmissionData(ArrayList<TransmissionBean> data);

    String getPDFFilePath();

    void handleSomethingAfterDownloadSuccess(TransmissionBean bean);

    void handleSomethingAfterDownloadFailed(TransmissionBean bean);

    void configDocApprovalAndSignatureHandler(KVHandler handle);
}
