/*
 * Identity verification form; restating IdentityInfoView's two methods lets one implementation
 * serve both types. It exposes the form fields, drives the SMS-code control (text update, enable,
 * disable), shows commit progress and success or failure, and shows the ID front, ID back and
 * organization images as Bitmaps.
 */
package ak.im.adapter;

import android.graphics.Bitmap;

public interface IdentityVerifyView extends IdentityInfoView {
    String getCountryCode();

    String getName();
    String getGender();
    String getOrgName();
    String getRemark();
    @Override
    String getIDNO();
    String getSmsVerifyCode();
    String getPassword();
    String getPhoneNumber();

    @Override
    void showToastView(String msg);
    void updateGetSmsCodeText(int unit);
    void disableSMSCodeView();
    void enableSMSCodeView();
    void finishActivity();
    void setCountryTxt(String name);
    void refreshViewAfterSuccess();
    void refreshViewAfterFailed();
    void showCommitDialog();
    void dismissCommitDialog();
    void intentToQueryActivity(String IDNO,String name);
    void setIDFrontImage(Bitmap imgFront);
    void setIDBackImage(Bitmap imgBack);
    void setOrgCertifyImage(Bitmap imgCertify);
}
