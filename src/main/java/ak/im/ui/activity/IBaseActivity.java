/*
 * Declares the services a host activity offers to its screens and helpers: alert, tip, progress
 * and menu dialogs, popups, snack bars and toasts, status bar and full-screen window control,
 * permission requests, soft keyboard and input handling, IPC service binding, phone-call listening
 * and a secure mode. It holds no state of its own. Callers reach an implementation through
 * IBaseActivityHolder, as DownloadFragment does to show a delete confirmation and later call
 * dismissAlertDialog from the confirm listener. Several calls come as matching start and release
 * pairs, such as bindIPCService with unbindIPCService and registerSoftKeyboardListener with
 * unregisterSoftKeyboardListener.
 */
package ak.im.ui.activity;

import ak.im.module.User;
import ak.view.AKeyDialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;

import ak.im.doc.IIpcService;
import ak.im.doc.KVHandler;

import ak.im.listener2.IntResultCallback;
import ak.im.listener2.SimpleCallback;
import ak.im.listener2.SoftKeyboardListener;

import java.io.File;
import java.util.HashMap;

public interface IBaseActivity {
    long getVerTime(String parentOrgId);

    boolean ownFloatWindowPermission();
    void showFloatWindowLimitHint() ;
    void showNotificationLimitHint(String message);
    void gotoFloatingWindowSettings();
    void fixEMUIEditTextMemoryLeak();
    void unbindIPCService();
    String getString(int resourceId);
    boolean isStoped();
    boolean isDestroyed();
    Context getContext();
    int getColor(int colorResourceId);
    boolean isAllowSendNotification();
    View getPopupView();
    void initPopup(View contentView, PopupWindow popup);
    void dismissPopup();
    void initDecorView();
    void requestFullScreenFlag();
    void closeInput();
    void closeInput(View v);
    /**
     * unregisterSoftKeyboardListener takes no argument, so callers do not name which listener to
     * release.
     */
    void registerSoftKeyboardListener(SoftKeyboardListener listener);
    void unregisterSoftKeyboardListener();
    void destroy();
    void destroyBlue();
    /**
     * Takes any number of permission names and reports the outcome as an Observable of Boolean
     * rather than through a callback.
     */
    Observable<Boolean> requestPermission(String ... permissions);
    void setBackText(String text);
    void setRightText(String text);
    void setLeftTextDrawableLeft(TextView textView, int resourceId);
    void setRightText(String text, View.OnClickListener click);
    void setRightText(int strRes);
    void setBackText(int strRes);
    void registerSecurityChangedListener(final SimpleCallback callback);
    void setStatusBarColor(int colorId);
    void setStatusBarInPlainMode();
    void allowRefreshSystemStatusBar(boolean allow);
    void setStatusBarInSecurityMode();
    void refreshTitleAndStatusBar();
    void hideRightText();
    IIpcService getIPCService();
    RxPermissions getRxPermissions();
    void translucentStatusBar();
    boolean isDestroyOldVersion();
    Handler getMainHandler();
    void setStatusBarToTransparentByWindow();
    int getStatusBarHeight();
    void showBindingAlertDialog(String type);
    void requestFullScreen();
    void requestStatusStable();
    void requestLightStatusBar();
    void requestFullScreenAndLayoutStable(boolean en);
    int getScreenWidth();
    int getScreenHeight();
    Window getWindow();
    void translucentNavigatorBar();
    PopupWindow getPopupWindow();
    void cancelListenPhoneCall();
    /**
     * Takes an Android PhoneStateListener; cancelListenPhoneCall, its counterpart, takes no
     * argument.
     */
    void listenPhoneCall(PhoneStateListener phoneStateListener);
    long defaultClickEventResponseTime();
    View showMenuDialog(View clickView);
    View showMenuDialog(int styleResourceId);
    void dismissMenuDialog() ;

    void showSnackBar(String message);
    void showSnackBar(String message, String buttonTitle, View.OnClickListener listener) ;
    void showHintDialog(String str);
    /**
     * Takes the package, a KVHandler, a map of extra string settings and a description;
     * getIPCService and unbindIPCService are the related calls.
     */
    void bindIPCService(String pkg, KVHandler KVHandler, HashMap<String, String> extensionConfig, String description);
    void showTIPAlertDialog(String message,View.OnClickListener okClick);

    void showTIPAlertDialog(String title,String content,View.OnClickListener confirm);
    void showTIPAlertDialog(String title,String content,int backColor,View.OnClickListener confirm);
    void useAKTextScale(float radioTimes);

    void showTIPAlertDialog(String title,String content,int titleColor,int buttonTextColor,View.OnClickListener confirm);
    /**
     * This two-argument form returns nothing, so the caller cannot keep the dialog and closes it
     * with dismissAlertDialog instead. The overloads below return the AKeyDialog they show.
     */
    void showAlertDialog(String content, View.OnClickListener ok);
    void showTIPAlertDialogReverseColor(String title, String message, View.OnClickListener ok);

    AKeyDialog showAlertDialog(String content, View.OnClickListener confirm, View.OnClickListener cancel);
    AKeyDialog showAlertDialog(String title, String content, View.OnClickListener confirm);
    AKeyDialog showAlertDialog(String title, String content, String OKBtn, View.OnClickListener confirm, boolean dismissOnClick);
     AKeyDialog showAlertDialog(String title, String content, View.OnClickListener confirm, boolean dismissOnClick);
    AKeyDialog showAlertDialog(String title, String content, View.OnClickListener confirm,boolean needBack, DialogInterface.OnDismissListener listener);
    AKeyDialog showAlertDialog(String title,String content,String okBtnStr,String nalgativeBtn, int titleColor, int okColor, View.OnClickListener confirm, View.OnClickListener cancel);
    AKeyDialog showAlertDialog(String title, String content, String OKBtn, View.OnClickListener confirm, View.OnClickListener cancel);
    AKeyDialog showAlertDialog(String title, String content, String OKBtn, View.OnClickListener confirm, View.OnClickListener cancel, boolean dismissOnClick);

    int getUserAKeyImage(User user);
    AKeyDialog generateAlertDialot();
    void showFullWindowDialog(View view, int gravity);
    void showFullWindowDialog(View view);
    void dismissFullWindowDialog();
    void initBluetooth();
    void start();
    void stop();
    void create();
    /**
     * Progress dialog overloads take either text or a string resource id, some with cancelable
     * flags; dismissPGDialog is the matching close call.
     */
    void showPGDialog(String title,String msg);
    void showPGDialog(int msg);
    void showPGDialog(int msg,boolean cancelable);
    void showPGDialog(String msg);
    void showPGDialog(String title,String msg,boolean cancelable);

    void showPGDialog(String title,String msg,boolean cancelable,boolean outsideCancelable);

    void dismissPGDialog();
    boolean useSecModeUI();
    boolean checkMediaFile(File file);
    void forceCloseInput();

    /**
     * Both secure-mode calls report their outcome as an int through IntResultCallback.
     */
    void openSecMode(final IntResultCallback callback);
    void openOrCloseSecMode(final IntResultCallback callback);

    Activity getActivity();

    void showPasscodeInputView(int from);

    void dismissAlertDialog();
    Boolean getCurrentAudioMode();
    /**
     * Accepts a null message, as the Nullable annotation marks; the int overload takes a string
     * resource id.
     */
    void showToast(@Nullable String msg);
    void showToast(int resId);
}
