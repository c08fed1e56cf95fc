/*
 * Declares what a sign-up presenter offers: checks on the form fields, ID and organisation image
 * files, requests for an SMS verification code, and the apply call, plus a fluent builder for the
 * values sent with an account application. doAccountApply takes a filled AccountApplyBuilder and
 * returns an RxJava Observable of RestfulResult, and handleApplyResult accepts such a result. The
 * ID number check comes from IdNumberValidator and is declared again here.
 */
package ak.im.presenter;

import ak.im.module.RestfulResult;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public interface AccountApplyPresenter extends IdNumberValidator {
    void startCommit();

    io.reactivex.Observable<RestfulResult> doAccountApply(AccountApplyBuilder signUpBuilder);
    String verifySmsCodeValidity(String mSmsVerifyCode,String requestId);
    /**
     * Declared to throw Throwable, so every caller must catch or pass on any failure while getting
     * the id for the phone number.
     */
    String getRequestId(String phone) throws Throwable;

    File getIDFrontFile();
    File getIDBackFile();

    String getIDFrontFileName();
    String getIDBackFileName();
    File getOrgNameFile();

    String getOrgNameFileName();
    boolean checkName();
    boolean checkAccount();

    boolean checkPassword();

    boolean checkOrgName();


    boolean checkSmsVerifyCode();
    boolean checkGander();
    /**
     * Same signature as IdNumberValidator.checkIDNO, so declaring it again adds no duty for
     * implementers.
     */
    @Override
    short checkIDNO();
    File getCurrentSetImageFile();
    short getCurrentSetImageType();
    void setCurrentSetImageType(short type);
    void handleSelectCountry(String countryName, String countryDialCode, String countryShortName);
    /**
     * There are two overloads, which take the picked image either as a file path or as a content
     * Uri.
     */
    void handleSomethingAfterChooseImage(String filePath);
    void handleSomethingAfterChooseImage(Uri uri);
    void getSmsVerifyCode(String phoneNumber);
    void cancelCountDownTimer();
    void handleApplyResult(RestfulResult result);
    io.reactivex.Observable<String> getSmsVerifyCodeObservable(String phoneNumber);
    void destroy();

    /**
     * Mutable holder for application values. Each setter stores its argument as given and returns
     * the same instance, so calls chain, as in newBuilder().setNickname(n).setPassword(p).
     */
    class AccountApplyBuilder {
        private String reqId;
        private String nickname;
        private String password;
        private String gander;
        /**
         * remark, idNo and group start as empty strings, so their getters never return null unless
         * a setter stores null. reqId, nickname, password, gander and smsCode stay null until they
         * are set.
         */
        private String remark = "";
        private String smsCode;
        private String idNo = "";
        private String group = "";

        public static AccountApplyBuilder newBuilder() {
            return new AccountApplyBuilder();
        }

        /**
         * Private, so instances come only from newBuilder.
         */
        private AccountApplyBuilder() {

        }

        public AccountApplyBuilder setReqid(String reqid) {
            this.reqId = reqid;
            return this;
        }

        public AccountApplyBuilder setNickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public AccountApplyBuilder setGander(String gander) {
            this.gander = gander;
            return this;
        }

        public AccountApplyBuilder setPassword(String p) {
            this.password = p;
            return this;
        }

        /**
         * Unlike setGroup, this stores null or empty values as given and replaces the empty
         * default.
         */
        public AccountApplyBuilder setRemark(String remark) {
            this.remark = remark;
            return this;
        }

        public AccountApplyBuilder setSMSCode(String smsCode) {
            this.smsCode = smsCode;
            return this;
        }


        public AccountApplyBuilder setIDNO(String idNo) {
            this.idNo = idNo;
            return this;
        }


        /**
         * Sets the group; an empty value keeps the current one.
         *
         * @return AccountApplyBuilder
         */
        public AccountApplyBuilder setGroup(String g) {
            // TextUtils.isEmpty is true for both null and zero length, so setGroup(null) also
            // keeps the previous group. For example, setGroup("a").setGroup(null) leaves "a".
            if (!TextUtils.isEmpty(g))
                this.group = g;
            return this;
        }


        public String getIDNO() {
            return idNo;
        }

        public String getReqId() {
            return reqId;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPassword() {
            return password;
        }

        public String getRemark() {
            return remark;
        }

        public String getGander() {
            return gander;
        }


        public String getSMSCode() {
            return smsCode;
        }


        public String getGroup() {
            return group;
        }

        @Override
        public String toString() {
            // Only reqId, nickname, gander and password appear, the password under the label
            // passcode. remark, smsCode, idNo and group are left out, and null fields print as the
            // text null.
            return "SignUpBuilder{" +
                    "reqId='" + reqId + '\'' +
                    ", nickname='" + nickname + '\'' +
                    ", gander='" + gander + '\'' +
                    ", passcode='" + password + '\'' +
                    '}';
        }
    }
}
