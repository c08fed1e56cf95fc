/*
 * Implements the "ASIM-E" SASL mechanism for Smack by handling server challenges in
 * evaluateChallenge. parseServerResponse reads each challenge for a result code, an errorinfo JSON
 * block and a result value. A code of 0 is either a final JSON payload with a username, whose
 * account data is stored in AppConfigManager, or a challenge answered with the SaslClientWrapper
 * output plus many comma-separated key=value login fields. A clear-cache marker and every failure
 * code become an AKLoginException. The static context and LoginParams set by initContext are
 * shared by every instance newInstance makes, so initContext must run before the response-building
 * branch dereferences them.
 */
package app.smack;

import javax.security.sasl.SaslException;
import ak.application.AKApplication;
import ak.im.module.AKCDiscoverInstance;
import ak.im.module.OpenReportData;
import ak.im.module.Server;
import ak.im.module.ServerNetInfo;
import ak.im.sdk.manager.AKCDiscoverManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.uitls.AKCCheckPoint;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import event.LoginErrorEvent;
import app.res.AppConstants;
import app.res.AppContextHolder;
import app.res.StringIds;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.callback.CallbackHandler;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.sasl.SASLMechanism;

public class AKSASLMechanism extends SASLMechanism implements AsimSaslCallbackHandler {

   private enum State {
      /**
       * Initial state
       */
      INITIAL,

      /**
       * A response has been sent to the server, that anticipates a further challenge from the
       * server.
       */
      RESPONSE_SENT,

      /**
       * A response has been sent to the server, that does not anticipate a further challenge
       * from the server.
       */
      VALID_SERVER_RESPONSE,
   }



   /**
    * Moves to VALID_SERVER_RESPONSE after any challenge that parsed to code 0.
    */
   private State state = State.INITIAL;
   /**
    * Code from the latest parseServerResponse call: 0 continue or success, 925 clear cache, -1
    * unparseable, anything else the errorinfo errorcode.
    */
   int resultCode;
   /**
    * Value of the last "result" or "reslut" field, used by the failure mapping when errorinfo has
    * no errorcode; it is not cleared when a later challenge lacks that field.
    */
   String result;
   String response;
   /**
    * Static, so every instance reads whatever the last initContext call supplied; it is null until
    * then.
    */
   private static LoginParams loginParams;
   byte[] challenge;

   private static boolean verifyServerResponse = true;

   public static void setVerifyServerResponse(boolean isVerified) {
      AKSASLMechanism.verifyServerResponse = isVerified;
   }

   private static Context context;

   public static void initContext(Context context, LoginParams loginParams) {
      AKSASLMechanism.context = context;
      AKSASLMechanism.loginParams = loginParams;
   }

   /**
    * Created lazily in getSaslResponse and reused across challenges until it is dropped when a
    * last server address is pending.
    */
   SaslClientWrapper saslClient;

   /**
    * Builds the client on first use from authenticationId, protocol "xmpp", the service name,
    * empty properties and this object as callback handler, so handle() supplies its name and
    * password. A SaslException is printed and returned as null.
    */
   byte[] getSaslResponse(byte[] initialResponse) {
      if (saslClient == null) {
         Map<String, String> props = new HashMap<>();
         saslClient = SaslClientFactory.getClient(authenticationId, "xmpp", serviceName.toString(), props, this);
      }

      try {
         return saslClient.evaluateChallenge(initialResponse);
      } catch (SaslException e) {
         e.printStackTrace();
         return null;
      }
   }

   @Override
   public String getName() {
      return "ASIM-E";
   }

   @Override
   protected void authenticateInternal(CallbackHandler cbh) throws SmackException {
      // Authentication is driven only through evaluateChallenge, so the callback-handler entry
      // point is refused.
      throw new UnsupportedOperationException("CallbackHandler not (yet) supported");
   }

   @Override
   public boolean authzidSupported() {
      return true;
   }

   @Override
   protected byte[] getAuthenticationText() throws SmackException {
      // No initial response text is provided; every byte this mechanism sends comes from
      // evaluateChallenge.
      return null;
   }

   @Override
   public int getPriority() {
      return 37;
   }

   @Override
   public void checkIfSuccessfulOrThrow() throws SmackException {
   }

   @Override
   protected byte[] evaluateChallenge(byte[] challenge) throws SmackException {
      if (challenge.length == 0) {
         throw new SmackException("Initial challenge has zero length");
      }

      this.challenge = challenge;
      String reqid;
      try {
         reqid = new String(challenge, "UTF-8");
      } catch (UnsupportedEncodingException e) {
         // UTF-8 not supported? Yeah, right ...
         throw new AssertionError(e);
      }
      Log.d("AKSASLMechanism", "received msg is reqid, length " + reqid.length());
      // Besides returning the code, this sets errorInfo and result, which the failure branch below
      // reads.
      resultCode = parseServerResponse(reqid);

      Log.i("AKSASLMechanism", "whatTodo:" + resultCode + "  " + AppConfigManager.getInstance().currentServerId);


      if (resultCode == 0) { // Authentication has succeeded.
         // A "username" in the text marks the server's final success payload; any other code-0
         // text is a challenge that needs a built response.
         if (reqid.contains("username")) {
            try {
               JSONObject obj = JSON.parseObject(reqid);
               String username = obj.getString("username");

               if (obj.containsKey("register")) {
                  if (obj.containsKey("phone")) {
                     AppConfigManager.getInstance().mainDevLoginInfo = "";
                     AppConfigManager.getInstance().setCountryCode("86");
                     AppConfigManager.getInstance().setPhone(obj.getString("phone"));
                  }
                  if (obj.containsKey("reqid")) {
                     AppConfigManager.getInstance().setTemp_token(obj.getString("reqid"));
                     Log.debug("reqid", "set:" + AppConfigManager.getInstance().getTemp_token());
                  }
                  // Registration case: the phone and the temp token from "reqid" are saved first,
                  // then the exchange ends with code 1005 and the whole server text as
                  // description.
                  throw new AKLoginException(1005, reqid);
               }
               if (obj.containsKey("phone")) {
                  AppConfigManager.getInstance().mainDevLoginInfo = "";
                  String phone = obj.getString("phone");
                  AppConfigManager.getInstance().setCountryDate("86", LocalizedStringUtil.getString(AppContextHolder.getResource(), StringIds.china_name), "CN");
                  AppConfigManager.getInstance().setLoginKey(phone);
                  AppConfigManager.getInstance().savePhone(phone);
               }

               AppConfigManager.getInstance().setUsername(username);
               AppConfigManager.getInstance().setAccessToken(obj.getString("access_token"));
               AppConfigManager.getInstance().saveLoginKeyAndCategory();
               String authToken = obj.getString("auth_token");
               // An empty auth_token means a code-based login, so only a non-empty token is stored
               // as password and MD5 password, with the token flag set.
               if (TextUtils.isEmpty(authToken)) {
                  Log.i("AKSASLMechanism", "current login by code ,auth token is null");
               } else {
                  AppConfigManager.getInstance().setToken(true);
                  AppConfigManager.getInstance().setPassword(authToken);
                  AppConfigManager.getInstance().putMD5Password(authToken);
               }
            } catch (Exception e) {
               // Only the registration exception escapes; any other parse or storage error is
               // dropped and the success path continues.
               if (e	instanceof AKLoginException) throw e;
            }

         } else {
            // A pending last server address forces a fresh SASL client for the current server;
            // clearing the marker makes this happen once.
            if (!TextUtils.isEmpty(AppConstants.lastServerAddress)) {
               saslClient = null;
               AppConstants.lastServerAddress = null;
               Log.i("AKSASLMechanism", "clear sc ");
            }

            // Cleared here and set to true again only when an auth_token is appended further down.
            AppConfigManager.getInstance().setToken(false);
            byte[] obj = getSaslResponse(challenge);
            response = new String(obj);
            Log.i("AKSASLMechanism", "xyz " + response);
            int version = LoginCheck.getCheckLabel_(context, response);

            // The response is the SASL client output followed by comma-separated key=value pairs,
            // e.g. "...,asim-response=3,resource=R,app_plt=Android,...". Values are concatenated
            // as-is, so null LoginParams fields appear as "null".
            response += ",asim-response=" + version + "," +
                    "resource=" + loginParams.getResource() + "," +
                    "app_plt=Android," +
                    "version_code=" + loginParams.getVersion() + "," +
                    "language=" + AkeyChatUtils.getLan(true) + "," +
                    "area=" + loginParams.getArea() + "," +
                    "login_type=" + loginParams.getLoginType() + "," +
                    "access_token=" + loginParams.getAccessToken() + "," +
                    "verify_code=" + loginParams.getVerifyCode() + "," +
                    "product_type=bonchat," +
                    "app_device_name=" + Build.BRAND + "," +
                    "app_multi_lang=v1";

            boolean token_log = false;
            boolean phone_log = false;
            boolean user_pwd = false;
            String code = "";

            String username = AppConfigManager.getInstance().getLoginKey();
            // Login categories 1 and 3 send the login key as a phone number; every other category
            // sends it as an akeyid.
            if (AppConfigManager.getInstance().getLoginCategory() == 1 || AppConfigManager.getInstance().getLoginCategory() == 3) {
               response += ",phonenumber=" + username;
            } else {
               response += ",akeyid=" + username;
            }

            response += ",platform_version= " + "Android " + android.os.Build.VERSION.RELEASE;
            if (loginParams.isSupportLDAP()) {
               response += ",alias=" + loginParams.getPwdAfterPublicKeyEncrypted();
            }

            Log.i("AKSASLMechanism", "isManualLogin:" + loginParams.manualLogin);
            // 密码重置兼容补充
            if (AppConfigManager.getInstance().getGetLoginCodeTimes() < 0) {
               // 本轮接口检查一次是否设置密码
               code = ",send_code=check";
            } else if (AppConfigManager.getInstance().getGetLoginCodeTimes() > 1) {
               // A login-code counter above 1 asks for a reset, 0 or 1 asks for a send, and a
               // negative value asks for a check. The chosen field is appended only for categories
               // 3 (not one-key) and 4 on a manual login.
               code = ",send_code=reset";
            } else {
               code = ",send_code=send";
            }

            // Chooses auth_type and the flags that decide which extras follow. Category 1 is
            // phone_pwd with phone fields, 2 is user_pwd, 3 is phone_code or phone_autoauth, and 4
            // is user_code with a token. Any other category adds no auth_type.
            switch (AppConfigManager.getInstance().getLoginCategory()) {
               case 1:
                  response += ",auth_type=phone_pwd";
                  phone_log = true;
                  break;
               case 2:
                  response += ",auth_type=user_pwd";
                  user_pwd = true;
                  break;
               case 3: {
                  token_log = true;
                  phone_log = true;
                  {
                     if (AppConfigManager.getInstance().isOneKeyLogin()) {
                        response += ",auth_type=phone_autoauth";
                        token_log = false;
                        phone_log = false;
                        // One-key login sends currentServerId as the autoauth token only when
                        // serverMessage matches the marker; otherwise the phone and token flags
                        // are set again as for plain phone login.
                        if ("one_key_login_name".equals(AppConfigManager.getInstance().serverMessage)) {
                           response += ",phone_autoauth_token=" + AppConfigManager.getInstance().currentServerId;
                        } else {
                           token_log = true;
                           phone_log = true;
                        }
                     } else {
                        response += ",auth_type=phone_code";
                        if (loginParams.manualLogin) response += code;
                     }
                  }
                  break;
               }
               case 4: {
                  response += ",auth_type=user_code";
                  token_log = true;
                  if (loginParams.manualLogin) response += code;
                  break;
               }
            }

            // cc, ccc and nn are sent only when phone fields are requested and a phone is stored.
            if (phone_log) {
               String phone = AppConfigManager.getInstance().getPhone();
               if (!TextUtils.isEmpty(phone)) {
                  response += ",cc=" + AppConfigManager.getInstance().getCountryRegion();
                  response += ",ccc=" + AppConfigManager.getInstance().getCountryCode();
                  response += ",nn=" + AppConfigManager.getInstance().getPurePhone(phone);
               }
            }

            // The stored password goes out as auth_token only on automatic logins for categories 3
            // and 4.
            if (token_log && !loginParams.manualLogin) {
               AppConfigManager.getInstance().setToken(true);
               response += ",auth_token=" + AppConfigManager.getInstance().getPassword();
            }
            // Parsed as manual || (type non-empty && type not "default"). So a non-manual login
            // with type "" or "default" is reported as an auto login, with a reconnect scene if
            // the app had logged in or a login was chosen.
            if (loginParams.manualLogin || (!"".equals(loginParams.getLoginType())) && !"default".equals(loginParams.getLoginType())) {
               response += ",loginScene=" + "login";
            } else {
               response += ",auto_login=1";
               if (AKApplication.isAppHadLogin() || AppConfigManager.getInstance().isChosenLogin()) {
                  response += ",loginScene=" + "reconnect";
               } else {
                  response += ",loginScene=" + "no_need_login_again";
               }
            }

            //向服务器提示可以进行账号恢复操作
            response += ",account_restore_support=1";
            //提交账号恢复请求
            if (AppConfigManager.getInstance().needAccountRestore) {
               response += ",account_restore=restore";
               // The restore request is one-shot: the flag is reset as soon as it is sent.
               AppConfigManager.getInstance().needAccountRestore = false;
            }




            String login_id = AKCCheckPoint.isChecking("CHECKPOINT_LOGIN");
            if (!TextUtils.isEmpty(login_id)) {
               response += ",login_id=" + login_id;
            }
            AKCDiscoverInstance ia = AKCDiscoverInstance.Companion.queryDiscoverInstanceBy(AKCDiscoverManager.Companion.getInstance().getLastServerSearchKey());
            // Picks the server net entry at the best-access index of the discovery instance for
            // the last search key, and reports its node, location and device IP.
            ServerNetInfo sn = ia.getServer_net_info().get(ia.getBestAccessServerNetInfo());
            response += ",AccessNode=" + sn.getNode_id();
            response += ",AccessNodeType=" + sn.getNode_type();
            response += ",IDParseNode=" + ia.getNodeId();
            response += ",X-AK-Loc=" + ia.getLocation();
            response += ",X-AK-Geo=" + ia.getGeo();
            String deviceIp = ia.getDeviceIp();
            response += ",client_ip=" + deviceIp;

            String ip = AppConfigManager.getInstance().getCurrentDeviceIp();

            // ip_changed is sent only after a prior login. Storing the new IP stops the flag from
            // repeating on the next attempt with the same address.
            if (!ip.equals(deviceIp) && AKApplication.isAppHadLogin()) {
               AppConfigManager.getInstance().setCurrentDeviceIp(deviceIp);
               response += ",ip_changed=true";
            }

            OpenReportData ord = AppConfigManager.getInstance().getOpenReportData();
            Server server = AppConfigManager.getInstance().getServer();
            String enterpriseId = "";
            if (server != null) enterpriseId = server.getEnterpriseId();
            boolean ord_isNotNull = ord != null;
            boolean server_id_equal = false;
            boolean ord_phone_equal = false;
            if (ord_isNotNull) {
               String phone = ord.getPhone();
               String serverId = ord.getServerId();
               String ordAkeyid = AkeyChatUtils.getWholePhone(ord.getCcc(), phone);
               // A server match needs a non-null OpenReportData whose server id equals the
               // enterprise id, ignoring case; with no Server the id is "", which matches only an
               // empty server id.
               server_id_equal = enterpriseId.equalsIgnoreCase(serverId);
               // The phone match compares the full number built from ccc and phone with the login
               // key, and is computed only when the server matches.
               if (server_id_equal) ord_phone_equal = ordAkeyid.equals(username);
            }

            if (AppConfigManager.getInstance().supportFeedback() && (AppConfigManager.getInstance().isFeedbackModel() ||
                    (!loginParams.manualLogin && AppConfigManager.getInstance().isLoginByFeedBack()))) {
               // server_id_equal can only be true when ord is non-null, so ord is read here only
               // in that case. Example: checkTimes 1, server match, user_pwd gives "report"; a
               // server mismatch gives "feedback".
               if (server_id_equal && (ord.getCheckTimes() < 2) && (ord_phone_equal || user_pwd)) {
                  Log.i("AKSASLMechanism", "openReportData:" + ord.getCheckTimes());
                  response += ",login_support=report";
               } else {
                  response += ",login_support=feedback";
               }
               AppConfigManager.getInstance().setLoginByFeedBack(true, false);
            } else {
               AppConfigManager.getInstance().setLoginByFeedBack(false, false);
            }

            // With checkTimes 1, report_center is claimed only on a server match with user_pwd or
            // a phone match; otherwise the stored report data is cleared. Below 1, report_center
            // is claimed without any server check.
            if (ord_isNotNull && ord.getCheckTimes() < 2) {
               boolean needQuery = false;
               if (ord.getCheckTimes() == 1) {

                  if (server_id_equal) {
                     if (user_pwd) {
                        response += ",origin_system=report_center";
                        response += ",report_center_phonenumber=" + AkeyChatUtils.getWholePhone(ord.getCcc(), ord.getPhone());
                     } else if (ord_phone_equal) {
                        response += ",origin_system=report_center";
                     } else {
                        needQuery = true;
                     }
                  } else {
                     needQuery = true;
                  }
                  if (needQuery) {
                     AppConfigManager.getInstance().setOpenReportData(null, true);
                  }

               } else {
                  Log.i("AKSASLMechanism", "openReportData:" + ord.getCheckTimes());
                  response += ",origin_system=report_center";
                  if (user_pwd) {
                     response += ",report_center_phonenumber=" + AkeyChatUtils.getWholePhone(ord.getCcc(), ord.getPhone());
                  }
               }


            }
            Log.i("AKSASLMechanism", "strResponse built,is support ldap:" + loginParams.isSupportLDAP());
         }
         state = State.VALID_SERVER_RESPONSE;
      } else if (925 == resultCode) {

         throw new AKLoginException(925, "");
      } else {//Authentication failed.
         String des = errorInfo.getString("description");
         int errorCode;
         int origErrorCode = 0;
         // Older server format with no errorcode: the result string alone maps to 403, 401, 900,
         // 901, 902, or 905 for anything else.
         if (!errorInfo.containsKey("errorcode")) {
            Log.i("AKSASLMechanism", "OLD BRANCH");
            if ("failed-accountlocked".equals(result)) {
               errorCode = 403;
            } else if ("failed-notauth".equals(result)) {
               if (errorInfo.containsKey("errorcode")) {
                  origErrorCode = errorInfo.getInteger("errorcode");
                  if (origErrorCode == 5) {
                     errorCode = origErrorCode;
                  } else {
                     errorCode = 401;
                  }
               } else {
                  errorCode = 401;
               }
            } else if ("failed-app-illegal".equals(result)) {
               errorCode = 900;
            } else if ("failed-conflict".equals(result)) {
               errorCode = 901;
            } else if ("failed-serverexpires".equals(result)) {
               if (errorInfo.containsKey("errorcode")) {
                  origErrorCode = errorInfo.getInteger("errorcode");
                  if (origErrorCode == 12) {
                     errorCode = origErrorCode;
                  } else {
                     errorCode = 902;
                  }
               } else {
                  errorCode = 902;
               }
            } else {
               errorCode = 905;
            }
         } else {
            Log.i("AKSASLMechanism", "NEW BRANCH");
            Integer ia = errorInfo.getInteger("errorcode");
            String params = errorInfo.getString("params");
            if(ia != null){
               // A localized message for the code and params replaces the server description when
               // one exists.
               String m = AkeyChatUtils.getLocalErrorByReturnCode(ia, params);
               if (!TextUtils.isEmpty(m)) {
                  des = m;
               }
            }
            origErrorCode = ia;
            // Codes 64 to 67 turn on feedback support for the current server and record the code.
            if (origErrorCode >= 64 && origErrorCode <= 67) {
               AppConfigManager.getInstance().getServer().setSupport_feedback(true);
               AppConfigManager.getInstance().setCurrentFeedbackCode(origErrorCode);
            }
            errorCode = ia;
            // Lock-type codes (4, 35 to 37, 64, 65) are all reported as 4 with the lock times and
            // remark, keeping the real code as origErrorCode. Example: server code 36 gives
            // errorCode 4 and origErrorCode 36.
            if (4 == ia ||
                    (ia >= 35 && ia <= 37) ||
                    ia <= 65 && ia >= 64) {
               Long lockstarttime = 0L;
               Long lockendtime = 0L;
               String remark = "";
               if (errorInfo.containsKey("lockstarttime"))
                  lockstarttime = errorInfo.getLong("lockstarttime");
               if (errorInfo.containsKey("lockendtime"))
                  lockendtime = errorInfo.getLong("lockendtime");
               if (errorInfo.containsKey("remark"))
                  remark = errorInfo.getString("remark");
               AKLoginException e = new AKLoginException(4, des
                       , lockstarttime, lockendtime, remark);
               e.setOrigErrorCode(origErrorCode);
               throw e;
            }else if (31 == ia ||
                    32 == ia ||
                    ia == 66 ||
                    303000116 == ia) {
              // 66 is reported as 32. The other codes in this group keep their value and carry the
              // server remark.
              int code = ia == 66 ? 32 : errorCode;
               AKLoginException e = new AKLoginException(code, des
                       , errorInfo.getString("remark"));
               e.setOrigErrorCode(origErrorCode);
               throw e;
            }
            else if (ia == 1) {
               // Remaining codes: 1→902, 2→900, 3→901, 9 and 89→401; everything else, including
               // 12, keeps its value.
               errorCode = 902;
            } else if (ia == 2) {
               errorCode = 900;
            } else if (ia == 3) {
               errorCode = 901;
            } else if (ia == 89 || ia == 9) {
               errorCode = 401;
            } else if (ia == 12) {
               errorCode = 12;
            } else {
               errorCode = ia;
            }

         }
         // 67 reaches this point unchanged and is reported as 19. If the app had logged in, code
         // 19 clears that flag and posts a LoginErrorEvent with the description, or "" when it is
         // null.
         if (errorCode == 67) errorCode = 19;
         if (errorCode == 19&& AKApplication.isAppHadLogin()) {
            AKApplication.setAppHadLogin(false);
            EventBusUtils.sendEvent(new LoginErrorEvent( des == null ? "" : des));
         }
         // Main-device login info is kept only for codes that need the main device or mark a
         // deactivated account that can be recovered.
         if (!LoginErrorInfo.isLoginNeedMainDev(errorCode)&& !LoginErrorInfo.isDeactivateAccountWithRecovery(errorCode)) {
            AppConfigManager.getInstance().mainDevLoginInfo = "";
         }

         Log.i("AKSASLMechanism", "ErrorCode:" +errorCode + ",DES:" + des);
         AKLoginException e = new AKLoginException(errorCode, des != null ? des : "");
         e.setOrigErrorCode(origErrorCode);
         throw e;

      }
      try {
         // Sends the built response as UTF-8. On the username success path, nothing new is built,
         // so this is whatever value the field already holds.
         return response.getBytes("utf-8");
      } catch (UnsupportedEncodingException e) {
         e.printStackTrace();
         return null;
      }
   }
   JSONObject errorInfo;


   /**
    * Returns -1 for null text or when the comma split yields no fields (e.g. the text ","). It
    * returns 925 for JSON with clearcache true, otherwise errorinfo's errorcode, or 0 when there
    * is no errorinfo or no errorcode.
    */
   private int parseServerResponse(String response) {

      if (response == null) return -1;

      String resultData;
      String str;
      try {
         JSONObject obj = JSON.parseObject(response);
         if (obj.containsKey("clearcache")) {
            boolean clearcache = obj.getBooleanValue("clearcache");
            if (clearcache)
               return 925;
         }

      } catch (Exception e) {

      }


      if (response.contains("errorinfo=")) {
         str = "errorinfo=";
         int s_start = response.indexOf(str, 0);
         // Skips one extra character after "errorinfo=" and drops the last character of the text,
         // so the value must be wrapped in one delimiter each side and be the last field. Example:
         // errorinfo="{...}" yields {...}.
         s_start += str.length() + 1;
         int s_end = response.length() - 1;
         errorInfo = JSON.parseObject(response.substring(s_start, s_end));
      } else {
         errorInfo = null;
      }

      // The added comma only matters for text without any comma; split drops trailing empty
      // strings, so the field list is unchanged.
      if (!response.contains(",")) {
         response += ",";
      }
      String[] dat = response.split(",");
      if (dat.length > 0) {
         int whatTodo = errorInfo != null ? errorInfo.getIntValue("errorcode") : 0;
         for (int i = 0; i < dat.length; i++) {
            resultData = dat[i];
            String[] vls = resultData.split("=");
            // Both the "reslut" and "result" spellings are accepted as the result key.
            if (vls.length > 0 && ("reslut".equals(vls[0]) || "result".equals(vls[0]))) {
               String value = vls[1];
               // remove double quotation marks
               if (value.startsWith("\"") && value.endsWith("\"")) {
                  value = value.replaceAll("\"", "");
                  Log.i("AKSASLMechanism", "value :" + value);
               }
               result = value;
            }
         }
         return whatTodo;
      } else {
         return -1;
      }
   }


   @Override
   public void handle(ExtensionMarker[] callbacks) throws IOException, UnsupportedCallbackException {
      // Supplies callbacks for the SASL client created with this handler: the name is
      // authenticationId, the realm is the service name, and realm choices are ignored. Any other
      // callback type stops the loop with UnsupportedCallbackException.
      for (int i = 0; i < callbacks.length; i++) {
         ExtensionMarker callback = callbacks[i];
         if (callback instanceof NameCallback) {
            ((NameCallback) callback).setName(authenticationId);
         } else if (callback instanceof PasswordCallback) {
            PasswordCallback passwordCallback = (PasswordCallback) callback;
            String password = this.password;
            // fall back to the configured password
            if (TextUtils.isEmpty(password)) {
               password = connectionConfiguration.getPassword();
            }
            passwordCallback.setPassword(password.toCharArray());
         } else if (callback instanceof RealmCallback) {
            ((RealmCallback) callback).setText(serviceName.toString());
         } else if (!(callback instanceof RealmChoiceCallback)) {
            throw new UnsupportedCallbackException(callbacks[i]);
         }
      }
   }


   @Override
   public AKSASLMechanism newInstance() {
      return new AKSASLMechanism();
   }


   /**
    * Built by chaining setters from newBuilder; the fields are package-visible, and the mechanism
    * reads manualLogin directly.
    */
   public static class LoginParams {

      String pwdAfterPublicKeyEncrypted;
      boolean supportLDAP;
      boolean manualLogin;
      /**
       * Defaults to "", which with manualLogin false makes the response report an automatic login.
       */
      String loginType = "";
      String resource;
      String version;
      String area;
      String verifyCode;
      String accessToken;


      private LoginParams() {
      }

      public static LoginParams newBuilder() {
         return new LoginParams();
      }

      public String getResource() {
         return resource;
      }

      public String getVersion() {
         return version;
      }

      public String getArea() {
         return area;
      }

      public String getVerifyCode() {
         return verifyCode;
      }

      public String getAccessToken() {
         return accessToken;
      }

      public LoginParams setResource(String resource) {
         this.resource = resource;
         return this;
      }

      public LoginParams setIsManualLogin(boolean manualLogin) {
         this.manualLogin = manualLogin;
         return this;
      }

      public String getLoginType() {
         return loginType;
      }

      public LoginParams setLoginType(String loginType) {
         this.loginType = loginType;
         return this;
      }

      public String getPwdAfterPublicKeyEncrypted() {
         return pwdAfterPublicKeyEncrypted;
      }

      public LoginParams setPwdAfterPublicKeyEncrypted(String pwdAfterPublicKeyEncrypted) {
         this.pwdAfterPublicKeyEncrypted = pwdAfterPublicKeyEncrypted;
         return this;
      }

      public boolean isSupportLDAP() {
         return supportLDAP;
      }

      public LoginParams supportLDAP(boolean supporLDAP) {
         this.supportLDAP = supporLDAP;
         return this;
      }

      public LoginParams setVersion(String version) {
         this.version = version;
         return this;
      }

      public LoginParams setArea(String area) {
         this.area = area;
         return this;
      }

      public LoginParams setVerifyCode(String verifyCode) {
         this.verifyCode = verifyCode;
         return this;
      }

      public LoginParams setAccessToken(String accessToken) {
         this.accessToken = accessToken;
         return this;
      }
   }
}
