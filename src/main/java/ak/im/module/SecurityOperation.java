package ak.im.module;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;
import app.smack.AkeyIQ;

import com.alibaba.fastjson.JSON;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;
import org.xmlpull.v1.XmlPullParser;

/**
 * 安全操作的IQ
 */
public class SecurityOperation extends AkeyIQ {
    /**
     * The constant ELEMENT.
     */
    public static final String ELEMENT = "securityoperation";
    /**
     * The constant NAMESPACE.
     */
    public static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/securityoperation";
    private static final String TAG = "SecurityOperationRequest";
    private static final String SECCODE = "seccode";
    private static final String REGCODE = "regcode";
    private static final String REQID = "reqid";
    private static final String OPERATIONTYPE = "operationtype";
    /**
     * The constant OPERATION_TYPE_1.
     */
    public static final String OPERATION_TYPE_1 = "bluetooth_shield_security_operation";
    boolean isSend;
    private String seccode;
    private String regcode;
    private String reqId = "";
    private String operationType;
    private boolean isSuccess = false;

    /**
     * Instantiates a new Security operation.
     *
     * @param operationType the operation type
     */
    public SecurityOperation(String operationType) {
        // Builds a get request that carries only operationType. The domain goes to setTo as a
        // plain String, without the JidCreate check the set constructor uses.
        super(ELEMENT, NAMESPACE);
        this.operationType = operationType;
        setType(IQ.Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        isSend = true;
    }

    /**
     * Instantiates a new Security operation.
     *
     * @param seccode  the seccode
     * @param regcode  the regcode
     * @param reqId    the req id
     */
    public SecurityOperation(String seccode, String regcode, String reqId) {
        // Builds a set request that carries seccode, regcode and reqId. If the domain fails
        // stringprep the exception is only printed, and no recipient is set.
        super(ELEMENT, NAMESPACE);
        this.seccode = seccode;
        this.regcode = regcode;
        this.reqId = reqId;
        isSuccess = false;
        setType(IQ.Type.set);
        isSend = true;
        try {
            setTo(JidCreate.domainBareFrom(AppConfigManager.getInstance().getServer().getXmppDomain()));
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
    }

    /**
     * Instantiates a new Security operation.
     */
    public SecurityOperation() {
        // Used by Provider for received packets. isSend stays false, so serializing writes only
        // isSuccess.
        super(ELEMENT, NAMESPACE);
    }

    /**
     * Check reqid boolean.
     *
     * @param reqid the reqid
     * @return the boolean
     */
    public static boolean checkReqid(String reqid) {
        // True only for a non-null id that contains '-'. For example "a-1" gives true, while "a1"
        // and "" give false.
        if (reqid == null) return false;
        if (reqid.contains("-")) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Parse results json.
     *
     * @param json the json
     */
    private void parseResultsJson(String json) {
        Log.i(TAG, "parseResultsJson :" + json);
        // A missing "reqid" key sets reqId to null, not "". Text that is not a JSON object throws
        // here, and parseResults2 catches it.
        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(json);
        reqId = jsonObject.getString("reqid");
        Log.i(TAG, "parseResultsJson end " + reqId);
    }

    /**
     * Gets child element xml 1.
     *
     * @param buf the buf
     * @return the child element xml 1
     */
    public IQ.IQChildElementXmlStringBuilder getChildElementXML1(IQ.IQChildElementXmlStringBuilder buf) {
        // org.json drops a key whose value is put as null, so an unset seccode or regcode is left
        // out of the payload. reqId defaults to "" and so is always present.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(SECCODE, this.seccode);
            jsonObject.put(REGCODE, this.regcode);
            jsonObject.put(REQID, this.reqId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON text becomes the body of a <req> element. toString never returns null here, so
        // the element is always written.
        buf.optElement("req", jsonObject.toString());
        return buf;
    }

    /**
     * Gets child element xml 2.
     *
     * @param buf the buf
     * @return the child element xml 2
     */
    public IQ.IQChildElementXmlStringBuilder getChildElementXML2(IQ.IQChildElementXmlStringBuilder buf) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(OPERATIONTYPE, this.operationType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        buf.optElement("req", jsonObject.toString());
        return buf;
    }

    /**
     * Gets IQ child element builder.
     *
     * @param buf the buf
     * @return the IQ child element builder
     */
    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder buf) {
        // Closes the child's start tag before any content is appended.
        buf.append(">");
        // Only the two request constructors set isSend. A set type sends the code payload, and
        // every other type sends the operationtype payload. A received object serializes as bare
        // "true" or "false".
        if (this.isSend == true) {
            if (this.getType() == IQ.Type.set) {
                return getChildElementXML1(buf);
            } else {
                return getChildElementXML2(buf);
            }
        } else {
            buf.append("" + this.isSuccess);
        }
        return buf;
    }

    /**
     * Gets req id.
     *
     * @return the req id
     */
    public String getReqId() {
        return reqId;
    }

    /**
     * Is success boolean.
     *
     * @return the boolean
     */
    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * Parse results.
     *
     * @param parser the parser
     * @throws Exception the exception
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        // Text containing '{' is read as JSON for reqId, and any other text is checked for
        // "success". Exceptions are swallowed, so a bad payload leaves the fields at their
        // defaults.
        try {
            String tag = parser.getText();
            if (tag.contains("{")) {
                parseResults2(tag);
            } else {
                parseResults1(tag);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parse results 1.
     *
     * @param tag the tag
     */
    protected void parseResults1(String tag) {
        try {
            // This is a substring match. isSuccess is only ever set to true here and is never
            // reset.
            if (tag.contains("success")) {
                this.isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parse results 2.
     *
     * @param jsonTag the json tag
     * @throws Exception the exception
     */
    public void parseResults2(String jsonTag) throws Exception {
        try {
            parseResultsJson(jsonTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The IQ Provider class for SecurityOperation Bean
     */
    public static class Provider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            // Every TEXT event goes through parseResults, including whitespace between tags. A
            // later JSON text therefore overwrites an earlier reqId. Reading stops at the first
            // securityoperation end tag, and initialDepth is not consulted.
            SecurityOperation calccard = new SecurityOperation();
            Log.i(TAG, "parset :" + parser.toString());
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    calccard.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equals("securityoperation")) {
                    done = true;
                }
            }
            return calccard;
        }
    }

    /**
     * The type Error.
     */
    public static class Error {
        /**
         * The constant RETURN_CODE.
         */
        public final static String RETURN_CODE = "return_code";
        /**
         * The constant ERRORMSG.
         */
        public final static String ERRORMSG = "errormsg";//错误信息
        /**
         * The constant DESCRIPTION.
         */
        public final static String DESCRIPTION = "description";
        private int return_code;
        private String errormsg = "";
        private String description = "";

        /**
         * Parse json error.
         *
         * @param json the json
         * @return the error
         */
        public static Error parseJson(String json) {
            // For null or empty input this returns defaults: code 0 and empty strings. Missing
            // keys give null strings and code 0. Input that is not JSON throws from fastjson,
            // which is not caught here.
            Error error = new Error();
            if (json == null || json.isEmpty()) {
                return error;
            }
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(json);
            error.description = jsonObject.getString(DESCRIPTION);
            error.errormsg = jsonObject.getString(ERRORMSG);
            error.return_code = jsonObject.getIntValue(RETURN_CODE);
            return error;
        }

        /**
         * Gets description.
         *
         * @return the description
         */
        public String getDescription() {
            return description;
        }

        /**
         * Gets errormsg.
         *
         * @return the errormsg
         */
        public String getErrormsg() {
            return errormsg;
        }

        /**
         * Gets return code.
         *
         * @return the return code
         */
        public int getReturn_code() {
            return return_code;
        }

        /**
         * Sets description.
         *
         * @param description the description
         */
        public void setDescription(String description) {
            this.description = description;
        }

        /**
         * Sets errormsg.
         *
         * @param errormsg the errormsg
         */
        public void setErrormsg(String errormsg) {
            this.errormsg = errormsg;
        }

        /**
         * Sets return code.
         *
         * @param return_code the return code
         */
        public void setReturn_code(int return_code) {
            this.return_code = return_code;
        }
    }

}
