/*
 * A pjsua2 Account subclass whose overrides forward stack callbacks to the static
 * VoIpManager.observer, each skipped while the observer is null. An incoming call becomes a
 * SipCall marked as callee, with its security mode and caller URI taken from the raw INVITE text
 * through parseHeader. cfg keeps the AccountConfig so VoIpManager can build URIs from its id.
 */
package org.pjsip.pjsua2.app;

import ak.im.utils.Log;

import android.text.TextUtils;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnRegStateParam;

/**
 * The app's SIP account (the p2p one and the MCU one): it registers with its config and hands the
 * stack's registration results, incoming calls and instant messages to VoIpManager.observer.
 * An incoming call takes the caller's security mode from the INVITE's X-Sec-Mode header.
 */
public class SipAccount extends Account {
    private static final String TAG = "VOIP-SipAccount";
    public static final String SEC_MODE_HEADER = "X-Sec-Mode";
    public AccountConfig cfg;

    public SipAccount(AccountConfig config) {
        super();
        cfg = config;
    }

    /**
     * The value of the X-Sec-Mode header in a whole SIP message, or "" when it has none.
     */
    public static String parseSecMode(String wholeMsg) {
        return parseHeader(wholeMsg, SEC_MODE_HEADER);
    }

    /**
     * The value of the first header called name in a whole SIP message, or "".
     */
    static String parseHeader(String wholeMsg, String name) {
        // Null or empty text gives "" without scanning.
        if (TextUtils.isEmpty(wholeMsg)) {
            return "";
        }
        // Splits on LF or CRLF and returns the first matching line, so a header repeated later is
        // ignored. The name compare ignores case and surrounding spaces: "x-sec-mode:  abc "
        // yields "abc".
        for (String line : wholeMsg.split("\r?\n")) {
            int colon = line.indexOf(':');
            // colon > 0 skips lines with no colon and lines starting with one; only the text
            // before the first colon is the name, so values may hold colons themselves.
            if (colon > 0 && name.equalsIgnoreCase(line.substring(0, colon).trim())) {
                return line.substring(colon + 1).trim();
            }
        }
        return "";
    }

    @Override
    public void onRegState(OnRegStateParam prm) {
        Log.i(TAG, "reg state:" + prm.getCode() + "," + prm.getReason() + "," + prm.getExpiration());
        if (VoIpManager.observer != null) {
            VoIpManager.observer.notifyRegState(prm.getCode(), prm.getReason(), prm.getExpiration());
        }
    }

    @Override
    public void onIncomingCall(OnIncomingCallParam prm) {
        SipCall call = new SipCall(this, prm.getCallId());
        call.setCallee(true);
        if (prm.getRdata() != null) {
            String msg = prm.getRdata().getWholeMsg();
            call.setCallerSecMode(parseSecMode(msg));
            // From: "name" <sip:1001@host>;tag=...
            String from = parseHeader(msg, "From");
            // Worked example for the header above: from is "\"name\" <sip:1001@host>;tag=...";
            // start points at "sip:", end at the '>' after it, so the caller is "sip:1001@host".
            // Without angle brackets, "sip:1001@host;tag=x" is cut at the first ';' to the same
            // result. No "sip:" leaves the caller unset.
            int start = from.indexOf("sip:");
            if (start >= 0) {
                int end = from.indexOf('>', start);
                call.setCaller(end > start ? from.substring(start, end) : from.substring(start).split(";")[0]);
            }
        }
        // The call is handed on even when the INVITE had no rdata, in which case caller and
        // security mode stay unset.
        if (VoIpManager.observer != null) {
            VoIpManager.observer.notifyIncomingCall(call);
        }
    }

    @Override
    public void onInstantMessage(OnInstantMessageParam prm) {
        if (VoIpManager.observer != null) {
            VoIpManager.observer.notifyInstantMessage(prm);
        }
    }
}
