/*
 * Fetches upload tokens from the server by sending an IQ over the shared XMPP connection and
 * blocking until the matching reply arrives. The two qiniu paths build their IQ from the
 * configured server's bucket name and XMPP domain, while the seaweedfs path sends only the
 * session's details. Every public method catches failures: a connection that is not usable, a
 * timeout, an error reply or a reply of another IQ class all end in null, so callers must read
 * null as no token.
 */
package ak.im.sdk.manager;

import ak.im.module.Server;
import ak.im.utils.Log;

import app.smack.GetUploadTokenIQ;
import app.smack.JidPair;
import app.smack.SeaweedfsUploadTokenIq;
import app.smack.UploadTokenIQ;

import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.Stanza;
import org.jxmpp.jid.impl.JidCreate;

/**
 * Asks the server for upload tokens over XMPP: qiniu tokens for a chat's files or free ones (logs,
 * favourite images), and seaweedfs chunk-upload tokens. Each call waits for the answer and gives
 * null when there is none.
 */
public class TokenManager {
    private static final String TAG = "TokenManager";
    /** How long a qiniu token stays valid, in seconds. */
    private static final long TOKEN_DURATION = 3600;
    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private static final TokenManager singleton = new TokenManager();

    private TokenManager() {
    }

    public static TokenManager getSingleton() {
        return singleton;
    }

    /** A qiniu token to send a file of {@code size} bytes to {@code receiver} in the given chat. */
    public String getUploadToken(String receiver, Akeychat.ChatType chatType, long size, int attType) {
        try {
            UploadTokenIQ iq = new UploadTokenIQ(TOKEN_DURATION, bucket(), receiver, chatType, size, serverPair(), attType);
            Stanza answer = XMPPConnectionManager.getInstance().sendIQDirectly(iq);
            // sendIQDirectly throws on a timeout or an error reply, so reaching here means a reply
            // came. The class check covers a reply parsed as some other IQ type, which falls
            // through to null.
            if (answer instanceof UploadTokenIQ) {
                Akeychat.GetUploadToketResponse response = ((UploadTokenIQ) answer).getmResponse();
                return response == null ? null : response.getToken();
            }
        } catch (Exception e) {
            Log.w(TAG, "get upload token failed:" + e.getMessage());
        }
        return null;
    }

    /** A free qiniu token (no receiver) for a record of the given type. */
    public String getFreeQiNiuUploadToken(Akeychat.RecordType type, long size) {
        return getFreeToken(type, size, false);
    }

    /** A free qiniu token for log records; {@code isHead} asks for one for a head image. */
    public String getUploadTokenByFree(boolean isHead) {
        // Always asks for a LogRecord token with size 0; only isHead changes between calls.
        return getFreeToken(Akeychat.RecordType.LogRecord, 0, isHead);
    }

    private String getFreeToken(Akeychat.RecordType type, long size, boolean isHead) {
        try {
            GetUploadTokenIQ iq = new GetUploadTokenIQ(TOKEN_DURATION, bucket(), type, size, serverPair(), isHead);
            Stanza answer = XMPPConnectionManager.getInstance().sendIQDirectly(iq);
            if (answer instanceof GetUploadTokenIQ) {
                Akeychat.GetUploadToketResponse response = ((GetUploadTokenIQ) answer).getmResponse();
                return response == null ? null : response.getToken();
            }
        } catch (Exception e) {
            Log.w(TAG, "get free upload token failed:" + e.getMessage());
        }
        return null;
    }

    /** A seaweedfs chunk-upload token for the session's file of {@code size} bytes. */
    public Akeychat.GetSeaweedfsUploadTokenResponse getSeaweedUploadTokenFromServer(String sessionId, long size,
                                                                                   Akeychat.ChatType chatType, int attType) {
        try {
            Stanza answer = XMPPConnectionManager.getInstance()
                    .sendIQDirectly(new SeaweedfsUploadTokenIq(sessionId, size, chatType, attType));
            if (answer instanceof SeaweedfsUploadTokenIq) {
                // The whole response is handed back rather than just a token, and a null response
                // passes through unchanged.
                return ((SeaweedfsUploadTokenIq) answer).getmResponse();
            }
        } catch (Exception e) {
            Log.w(TAG, "get seaweedfs upload token failed:" + e.getMessage());
        }
        return null;
    }

    private String bucket() {
        Server server = AppConfigManager.getInstance().getServer();
        String bucket = server == null ? null : server.getQiniuFileBucketName();
        // A missing server and an empty bucket name both give the empty string, so the IQ
        // constructors never get a null bucket.
        return TextUtils.isEmpty(bucket) ? "" : bucket;
    }

    private JidPair serverPair() throws Exception {
        Server server = AppConfigManager.getInstance().getServer();
        // A null server is not checked here, unlike in bucket(). The dereference throws, and every
        // caller builds its IQ inside a try, so the token request ends as a logged null. The pair
        // carries no local part, only the server's domain.
        return new JidPair(null, JidCreate.domainBareFrom(server.getXmppDomain()));
    }
}
