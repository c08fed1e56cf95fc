/*
 * Reports a chat message to the server's customer-service address as a control stanza. Its JSON
 * body names the group, sender, message id, time, type, burn flag and content. Text and card
 * messages send their content directly, and plain-security attachments send a download URL built
 * from their stored key. Other messages first fetch an upload token, upload the local file, and
 * report the URL of the uploaded copy. Failed uploads are retried on the same instance through
 * retryCount, and the outcome is shown as a toast through the callback built in the constructor.
 */
package app.handler;

import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.DateUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;

import android.content.Context;
import android.net.Uri;

import ak.im.event.ToastEvent;

import app.res.StringIds;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.BareJid;

import transfer.FileTransferHelper;
import transfer.UploadParams;
import upload.UploadListener;

public class ReportMessageHandler implements ExecutableTask {

    private final ChatMessage message;
    private final Group group;
    private final Context context;
    /**
     * Posts a localized toast on the default EventBus; set once in the constructor and used by
     * both the direct send and the upload path.
     */
    private ReportCallback callback;
    XMPPConnection connection;

    /**
     * Recipient of every report: the domain JID customerservice.<xmpp domain>; for example, domain
     * example.org gives customerservice.example.org.
     */
    BareJid serverJid;
    /**
     * Filled by fetchUploadToken and passed to putFile, so execute fetches it before any
     * uploadFile call.
     */
    private String uploadToken = null;
    /**
     * Counts failed uploads across recursive retries for this instance, and is reset to 0 once the
     * failure is reported.
     */
    protected int retryCount = 0;

    public ReportMessageHandler(Context context, ChatMessage message, Group group) {
        this.message = message;
        this.group = group;
        this.context = context;

        String customservicedomain = "customerservice." + AppConfigManager.getInstance().getServer().getXmppDomain();
        // The connection read here is the one sendReportMessage sends on, even when the report
        // goes out after a later upload.
        connection = XMPPConnectionManager.Companion.getInstance().getConnection();
        serverJid = UserManager.getDomainJid(customservicedomain);

        callback = new ReportCallback() {
            @Override
            public void onFail() {
                Log.d("SendReportMessageHandler", "Handler SendReportMessageHandler execute over : fail" );
                EventBus.getDefault().post(new ToastEvent(LocalizedStringUtil.getString(context, StringIds.report_message_fail)));
            }

            @Override
            public void onSuccess() {
                Log.d("SendReportMessageHandler", "Handler SendReportMessageHandler execute over : success" );
                EventBus.getDefault().post(new ToastEvent(LocalizedStringUtil.getString(context, StringIds.report_message_success)));
            }
        };
    }

    public interface ReportCallback {
        void onFail();

        void onSuccess();
    }

    /**
     * Uploads one local file with the stored token. On success, it reports the download URL of
     * either the thumbnail key or the main key, depending on isThumb.
     */
    private void uploadFile(final Uri fileUri, final boolean isThumb, final String uniqueId) {
        String key = DateUtils.getCurDateStr();
        File file = new File(fileUri.getPath());
        String strUserName = StringUtils2.getUserNameByJid(UserManager.getInstance().getUserMe().getJID());
        long curTimeStamp = DateUtils.getCurDateLong();
        // The upload key joins user name, timestamp and file name with underscores; for example,
        // u, 1000 and a.jpg give u_1000_a.jpg.
        String fileKey = strUserName + "_" + curTimeStamp + "_" + file.getName();
        UploadParams params = new UploadParams();
        params.headers = new HashMap<String, String>();
        // A fresh connection read, used only to abandon the upload when the link is down.
        XMPPConnection xmppConnection = XMPPConnectionManager.Companion.getInstance().getConnection();

        Log.d("SendReportMessageHandler", "upload file = " + fileUri.toString() + ", " + file.getName() + ", " +file.getParent() + ", " + fileUri.getPath());
        FileTransferHelper.putFile(context, uploadToken, fileKey, fileUri, params, new UploadListener() {
            // Guards one upload attempt so success and failure are each handled at most once; each
            // retry builds a new listener with its own flag.
            private final AtomicBoolean finished = new AtomicBoolean(false);

            @Override
            public void onProcess(long current, long total) {
                if (finished.get()) {
                    return;
                }
                // A missing, disconnected or unauthenticated connection turns progress into a
                // failure, which goes through the retry logic below.
                if (xmppConnection == null || (!xmppConnection.isConnected() || !xmppConnection.isAuthenticated())) {
                    onFailure(null);
                    return;
                }
                Log.d("SendReportMessageHandler", "upload inprogress");
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (!finished.compareAndSet(false, true)) {
                    return;
                }
                Attachment mAttachment = Attachment.loads(response);
                // If the response yields no attachment, url stays empty and the report is still
                // sent with empty content.
                String url = "";
                if (mAttachment != null) {
                    try {
                        // URLEncoder writes spaces as '+', so they are turned into %20: a key "a
                        // b.jpg" becomes "a%20b.jpg". A literal plus was already encoded as %2B
                        // and is untouched.
                        url = FileUtil.getDownloadUrlByKey(URLEncoder.encode(isThumb? mAttachment.getThumbKey():mAttachment.getKey(), "UTF-8").replaceAll("\\+","%20"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                sendReportMessage(url);
            }

            @Override
            public void onFailure(Exception e) {
                if (!finished.compareAndSet(false, true)) {
                    return;
                }
                Log.d("SendReportMessageHandler", "we send file message failure,unique id is:" + uniqueId + ","+"isthumb" + isThumb);
                // retry the upload up to three times, then report the failure
                if (retryCount < 3) {
                    // With retryCount starting at 0, failures one to three each start a new
                    // upload. The fourth failure calls onFail and resets the count, so a later
                    // report starts fresh.
                    retryCount++;
                    uploadFile(fileUri, isThumb, uniqueId);
                } else {
                    callback.onFail();
                    retryCount = 0;
                }
            }
        });
    }

    private void fetchUploadToken() throws JSONException {
        uploadToken = ak.im.sdk.manager.TokenManager.getSingleton().getUploadToken(null, null, 0, -1);
        // The token is masked in the log; only its absence shows, as null.
        Log.d("SendReportMessageHandler", "uptoke:" + (uploadToken == null ? "null" : "***"));
    }

    private void sendReportMessage(String url) {
        long chatidandtimestamp = DateUtils.getCurDateLong();
        try {
            // Looks up the sender by the part of the from address before '@'; for example, u1@host
            // gives u1.
            User user =  UserManager.getInstance().getUserInfoByName(message.getFrom().split("@")[0], true, true);
            Log.d("SendReportMessageHandler", "user :" + user.toString());
            // A chat stanza to serverJid, marked as a control message of kind report. Its
            // properties carry the timestamp, its formatted date and the conversation partner.
            Message xmppmsg = new org.jivesoftware.smack.packet.Message(serverJid, Message.Type.chat);
            MessageManager.addProperty(xmppmsg, "message.prop.type", "message.prop.type.ctrl");
            MessageManager.addProperty(xmppmsg, "message.prop.timestamp", chatidandtimestamp + "");
            MessageManager.addProperty(xmppmsg, "message.prop.time", DateUtils.getDate(chatidandtimestamp));
            MessageManager.addProperty(xmppmsg, "message.prop.with", message.getWith());
            MessageManager.addProperty(xmppmsg, "message.prop.ctrl.msgtype", "report");


            JSONObject jo = new JSONObject();
            // A message without a group is reported with an empty group name.
            if (group == null) {
                jo.put("group", "");
            } else {
                jo.put("group", group.getName());
            }
            jo.put("user", user.getName());
            jo.put("unique_id", message.getUniqueId());
            jo.put("timestamp", message.getTimestamp());
            jo.put("type", message.getType());
            // burn is the string true for any destroy setting other than never_burn, including
            // null.
            jo.put("burn", !("never_burn".equals(message.getDestroy())) + "");
            jo.put("content", url);
            Log.d("SendReportMessageHandler", "object.toString() :" + jo.toString());
            xmppmsg.setBody(jo.toString());
            // The stanza gets its own control id, separate from the reported message's unique_id
            // in the body.
            String ctrlid = StringUtils2.genCtrlMessageUniqueId();
            MessageManager.addProperty(xmppmsg, "message.prop.id", ctrlid);
            connection.sendStanza(xmppmsg);
            // Success means sendStanza returned. Any exception while looking up the user, building
            // the body or sending is reported through onFail instead.
            callback.onSuccess();
        } catch (Exception e) {
            callback.onFail();
            e.printStackTrace();

        }
    }

    /**
     * Chooses one of three paths by message type and security; only the upload path needs a token
     * and ends in the upload listener's callbacks.
     */
    @Override
    public void execute() {
        Log.d("SendReportMessageHandler", "Handler SendReportMessageHandler execute");
        if (message.getType().equals("text")
                || message.getType().equals("card")
                || "plain".equals(message.getSecurity())) {
            // Text and card are reported by their content whatever their security setting.
            if (message.getType().equals("text") || message.getType().equals("card")) {
                Log.d("SendReportMessageHandler", "report text" );
                sendReportMessage(message.getContent());
                return;
            }
            // Plain attachments reuse the stored attachment key: it is encoded the same way as in
            // uploadFile and turned into a download URL, with no upload.
            String key = "";
            try {
                key = URLEncoder.encode(message.getAttachment().getKey(), "UTF-8").replaceAll("\\+","%20");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            sendReportMessage(FileUtil.getDownloadUrlByKey(key));

        } else {
            try {
                Log.d("SendReportMessageHandler", "report encr message type :" + message.getType() );
                fetchUploadToken();
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("SendReportMessageHandler", "initToken error");
                // Without a token, no upload is tried and no callback fires.
                return;
            }

            if (message.getType().equals("video")
                    || message.getType().equals("image")) {
                // Images and videos prefer the source file. The thumbnail is uploaded only when no
                // source URI is set, and then the report uses the thumbnail key. With neither URI
                // set, nothing is sent.
                if (message.getAttachment().getSrcUri() != null && !message.getAttachment().getSrcUri().isEmpty()) {
                    Log.d("SendReportMessageHandler", "type :" + message.getType() + " srcuri:" + message.getAttachment().getSrcUri() );
                    uploadFile(Uri.parse(message.getAttachment().getSrcUri()), false, message.getUniqueId());
                } else if (message.getAttachment().getThumbUri() != null && !message.getAttachment().getThumbUri().isEmpty()) {
                    Log.d("SendReportMessageHandler", "type :" + message.getType() + " thumburi:" + message.getAttachment().getThumbUri() );
                    uploadFile(Uri.parse(message.getAttachment().getThumbUri()), true, message.getUniqueId());
                }
            } else if (message.getType().equals("audio")) {
                // Audio and file always upload the source URI. Other types reaching this branch
                // send no report and fire no callback.
                Log.d("SendReportMessageHandler", "type :" + message.getType() + " srcuri:" + message.getAttachment().getSrcUri() );
                uploadFile(Uri.parse(message.getAttachment().getSrcUri()), false, message.getUniqueId());
            } else if (message.getType().equals("file")) {
                Log.d("SendReportMessageHandler", "type :" + message.getType() + " srcuri:" + message.getAttachment().getSrcUri());
                uploadFile(Uri.parse(message.getAttachment().getSrcUri()), false, message.getUniqueId());
            }
        }

    }
}
