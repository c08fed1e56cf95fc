/*
 * Sends group sign-in requests over the current XMPP connection and turns the replies into app
 * objects: a ranked list, one user's record, a sign-in result, or a reset outcome string. Most
 * requests go through baseIQRequest, which sends an IQ and waits for the reply carrying the same
 * stanza id; callers then check the reply's class and fall back to null. Reset is driven from a
 * confirmation dialog: the request runs on a new thread and its result is shown as a toast on the
 * UI thread.
 */
package ak.im.sdk.manager;

import ak.im.module.UserSignInfo;
import ak.im.ui.activity.BaseActivity;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import ak.view.AKeyDialog;

import android.text.TextUtils;
import android.view.View;

import app.res.StringIds;
import app.smack.ErrorTextParser;
import app.smack.MucSignInIq;
import app.smack.MucSignInRecordIQ;
import app.smack.MucSignRankIQ;
import app.smack.MucSignResetIQ;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.XMPPError;

/**
 * 签到相关的管理类
 */

public class SignManager {
    /**
     * Marker results of resetSignInfoToServer; onResetConfirmed compares by reference, so only
     * these exact objects count as success or failure and any other returned string is treated as
     * a server message.
     */
    public static String SUCCESS = "success";
    public static String FAILED = "failed";
    public static int ERROR_CODE = 20500;


    static class SignManagerHolder {
        static final SignManager INSTANCE = new SignManager();
    }

    public static SignManager getInstance() {
        return SignManagerHolder.INSTANCE;
    }

    /**
     * Returns the reply IQ, or null when the connection is missing or not authenticated, sending
     * throws, or waiting fails; the collector is created before sending so a fast reply cannot be
     * missed.
     */
    public Object baseIQRequest(IQ iq) {
        StanzaCollector collector = null;
        IQ response = null;
        XMPPConnection connection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        if (connection != null && connection.isAuthenticated()) {
            collector = connection.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
            try {
                connection.sendStanza(iq);
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("SignManager", "encounter excp(fail) when reset group sign .");
                return null;
            }
            try {
                // Waits up to Smack's default reply timeout; nextResult gives null on timeout, and
                // that null is returned as is.
                response = (IQ) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
                collector.cancel();
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        } else {
            Log.w("SignManager", "connection is null or not authenticated sign failed");
            return null;
        }
    }

    public List<UserSignInfo> getGroupSignInfoFromServer(String groupId, Akeychat.RankingType rankingType) {
        MucSignRankIQ mucSignRankIQ = new MucSignRankIQ(groupId, rankingType);
        Object rankRes = baseIQRequest(mucSignRankIQ);
        // An error reply or any other IQ class is not a MucSignRankIQ and is handled like no
        // reply.
        MucSignRankIQ rankIQReturable = rankRes instanceof MucSignRankIQ ? (MucSignRankIQ) rankRes : null;
        if (rankIQReturable == null) {
            return null;
        } else {
            Akeychat.MucSignInRankingResult result = rankIQReturable.getmResult();
            result.getResult();
            List<UserSignInfo> signInfoList;
            // An empty ranking yields null, not an empty list, so callers get null both for no
            // reply and for no entries.
            if (result.getUserRankingListCount() == 0) {
                return null;
            }

            List<Akeychat.UserMucSignInInfo> userSignInfoList = result.getUserRankingListList();

            signInfoList = new ArrayList<>();
            // Rank is list position plus one: three entries get ranks 1, 2 and 3, so the server's
            // order decides the ranking.
            int tempPosition = 0;
            while (tempPosition < userSignInfoList.size()) {
                signInfoList.add(new UserSignInfo(userSignInfoList.get(tempPosition), tempPosition + 1));
                tempPosition++;
            }
            return signInfoList;
        }
    }

    public Akeychat.MucSignInRecordResponse getSingleSignDataFromServer(String groupName, String username) {
        MucSignInRecordIQ mucSignInRecordIQ = new MucSignInRecordIQ(groupName, username);
        Object recordRes = baseIQRequest(mucSignInRecordIQ);
        // Null when there is no reply or it is not a record IQ; otherwise the parsed record
        // response.
        MucSignInRecordIQ mucSignInRecordIQRes = recordRes instanceof MucSignInRecordIQ ? (MucSignInRecordIQ) recordRes : null;
        if (mucSignInRecordIQRes == null) return null;
        else return mucSignInRecordIQRes.getMResponse();
    }

    public void handleResetSignData(final BaseActivity activity, String dialogContent, final String groupId) {
        final AKeyDialog dialog = new AKeyDialog(activity);
        dialog.setTip(dialogContent);
        // Confirm triggers the network reset; cancel or touching outside only closes the dialog.
        dialog.setPositiveButton(LocalizedStringUtil.getString(activity, StringIds.confirm), v -> onResetConfirmed(groupId, activity, dialog, v))
                .setNegativeButton(LocalizedStringUtil.getString(activity, StringIds.cancel), v -> dismissDialog(dialog, v))
                .setCanceledOnTouchOutside(true)
                .show();
    }

    private void onResetConfirmed(String groupId, BaseActivity activity, AKeyDialog dialog, View v) {
        // The request blocks for up to the reply timeout, so it runs on its own thread and only
        // the UI update is posted back to the activity.
        new Thread(() -> {
            String result = resetSignInfoToServer(groupId);
            activity.runOnUiThread(() -> {
                String errorDes = result;
                // On success the toast uses the localized success text and resetGroupSignData runs
                // on the UI thread.
                if (errorDes == SUCCESS) {
                    errorDes = LocalizedStringUtil.getString(activity, StringIds.reset_sign_success);
                    resetGroupSignData();
                } else if (errorDes == FAILED) {
                    errorDes = LocalizedStringUtil.getString(activity, StringIds.reset_sign_failed);
                }
                activity.getIBaseActivity().showToast(errorDes);
                dialog.dismiss();
            });
        }).start();
    }

    private static void dismissDialog(AKeyDialog dialog, View v) {
        dialog.dismiss();
    }

    public void resetGroupSignData() {

    }

    /**
     * 重置指定 群组的签到数据
     *
     * @param groupId 指定的群组id
     */
    public String resetSignInfoToServer(String groupId) {
        // Returns SUCCESS, FAILED, or a server-provided description; unlike baseIQRequest it
        // rejects only a null connection and does not check authentication.
        StanzaCollector collector = null;
        MucSignResetIQ resetSignIQ = new MucSignResetIQ(groupId);
        XMPPConnection connection = XMPPConnectionManager.ConnectionState.getInstance().getConnection();
        if (connection == null) {
            Log.w("SignManager", "connection is null reset sign failed");
            return FAILED;
        }
        // Listening on the request's stanza id before sending keeps the reply from being lost.
        collector = connection.createStanzaCollector(new StanzaIdFilter(resetSignIQ.getStanzaId()));
        IQ response = null;
        try {
            connection.sendStanza(resetSignIQ);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("SignManager", "encounter excp(fail) when reset group sign .");
            return FAILED;
        }
        MucSignResetIQ resetSignResponse;
        try {
            response = (IQ) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            // A reply of another IQ class, such as a plain error IQ, makes this cast throw
            // ClassCastException and enters the error branch; a timeout gives null, which casts
            // without error.
            resetSignResponse = (MucSignResetIQ) response;
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("SignManager", "encounter excp(fail) when parse reset sign info result");
            XMPPError error = null;
            if (response != null) error = response.getError();
            // Only a cast failure with an error element is parsed: the error text is read as JSON
            // and its description returned, non-JSON text is returned raw, and every other case
            // ends in FAILED.
            if (e instanceof ClassCastException) {
                if (error != null) {
                    String errorChildString = null;
                    try {
                        errorChildString = ErrorTextParser.parseErrorText(response.getChildElementXML().toString());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(errorChildString)) {
                        try {
                            JSONObject jsonObject = JSON.parseObject(errorChildString);
                            if (jsonObject != null)
                                return jsonObject.getString("description");
                        } catch (Exception ee) {
                            ee.printStackTrace();
                            return errorChildString;
                        }
                    }

                } else {
                    Log.w("SignManager", "unknown error happened-reset-sign");
                }
            }
            return FAILED;
        }
        if (resetSignResponse == null) {
            // no reply within the timeout
            return FAILED;
        }
        // A return code of 0 means the reset was applied; any other code returns the server's
        // description, which the dialog shows as the toast.
        Akeychat.OpBaseResult underResGroup = resetSignResponse.getmUpdateResult().getResult();
        int code = underResGroup.getReturnCode();
        if (code == 0) {
            return SUCCESS;
        } else {
            return underResGroup.getDescription();
        }
    }

    /**
     * Sends a sign-in for the room, flagged as automatic or manual, and returns the server
     * response, or null when no matching reply arrives.
     */
    public Akeychat.MucSignInResponse signIn(String roomName, boolean isAutoSignIn) {
        MucSignInIq mucSignInIq = new MucSignInIq(roomName, isAutoSignIn);
        Object signRes = baseIQRequest(mucSignInIq);
        MucSignInIq iqRes = signRes instanceof MucSignInIq ? (MucSignInIq) signRes : null;
        if (iqRes == null) return null;
        else return iqRes.getMResponse();
    }
}
