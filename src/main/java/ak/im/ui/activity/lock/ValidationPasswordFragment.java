/*
 * Password-confirmation screen shown as a fragment inside a lock activity. Typed text is trimmed,
 * passed through Md5Utils.MD5Encode and compared with the value stored in AppConfigManager, and a
 * match is reported to the host activity as RESULT_OK through a one-shot pending result. While its
 * view exists the fragment forces the host's can-back flag to true, then restores the earlier
 * value when the view is destroyed. Header colours follow AKeyManager.isSecurity(); they are
 * refreshed on resume and whenever the key-status broadcast arrives, with the receiver registered
 * in onResume and unregistered in onPause.
 */
package ak.im.ui.activity.lock;

import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.ui.activity.ActivitySupport;
import ak.im.ui.activity.BaseFragment;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import ak.im.doc.Md5Utils;

import ak.im.event.ToastEvent;

import app.res.AppConstants;
import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

public class ValidationPasswordFragment extends BaseFragment {
    private EditText passwordInput;
    private TextView confirmButton;
    private TextView backTitleView;
    private View headView;
    /**
     * Host's can-back value captured in onCreateView so that onDestroyView can put it back after
     * this fragment has overridden it.
     */
    private boolean canBackFlag;


    /**
     * Returns true only for non-blank input whose encoded form equals the stored password; the two
     * failure cases post different toasts over the event bus and leave the input untouched.
     */
    private boolean checkPassword() {
        String password = passwordInput.getText().toString().trim();
        if (password.isEmpty()){
            EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context,StringIds.pwd_error_hint_2)));
            return false;
        }
        String inputPwd = Md5Utils.MD5Encode(password);
        if (!inputPwd.equals(AppConfigManager.getInstance().getPassword())){
            EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(context,StringIds.pwd_error_hint_1)));
            return false;
        }
        return true;
    }

    /**
     * Both this cast and the one below assume the host activity implements ActivitySupport and
     * LockBackControl; any other host throws ClassCastException.
     */
    private ActivitySupport getActivitySupport(){
        return (ActivitySupport) getActivity();
    }

    private LockBackControl getLockActivity(){
        return (LockBackControl) getActivity();
    }

    private  void initViews(View mainView){
        // A clickable root consumes touches so they do not fall through to views of the activity
        // underneath the fragment.
        mainView.setClickable(true);
        headView=mainView.findViewById(ViewIds.main_head);
        backTitleView=mainView.findViewById(ViewIds.tv_title_back);
        backTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stop();
            }
        });
        confirmButton=mainView.findViewById(ViewIds.confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success only the result is sent; the fragment itself is not stopped here.
                if (checkPassword()){
                    Log.d("ValidationPasswordActivity","password ok!");
                    setResult(Activity.RESULT_OK);
                }
            }
        });
        passwordInput=mainView.findViewById(ViewIds.old_password_input_txt);
    }

    private boolean isActivityCanBack(){
        return getLockActivity().isCanBack();
    }


    /**
     * Recolours the header when the key-status action is broadcast, so the title matches the
     * current security state without reopening the screen.
     */
    private BroadcastReceiver updateReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if (AppConstants.auKeyStatusUpdateAction.equals(action)){
                refreshTitleColor();
            }
        }
    };



    /**
     * Picks the secure palette when AKeyManager.isSecurity() is true and the unsecure one
     * otherwise, for both the header background and the back button's selector.
     */
    private void refreshTitleColor() {
        if(AKeyManager.isSecurity()){
            headView.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            backTitleView.setBackgroundResource(DrawableRes2.sec_title_selector);
        }else{
            headView.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            backTitleView.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }
    }

    private void setActivityCanBack(boolean canBack){
        getLockActivity().setCanBack(canBack);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The previous value must be read before it is overwritten with true; otherwise
        // onDestroyView would restore the forced value.
        canBackFlag=isActivityCanBack();
        setActivityCanBack(true);
        super.onCreateView(inflater,container,savedInstanceState);
        View mainView=inflater.inflate(LayoutRes2.validation_password,null);
        initViews(mainView);
        // Resize mode shrinks the window when the soft keyboard opens instead of letting the
        // keyboard cover the input area.
        getActivity().getWindow().setSoftInputMode
                (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return mainView;
    }

    @Override
    public void onDestroyView() {
        // Puts back the host's original can-back flag and closes the soft keyboard before the view
        // goes away.
        setActivityCanBack(canBackFlag);
        getActivitySupport().getIBaseActivity().closeInput();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        Context activity=getActivity();
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay symmetric.
        if (activity!=null)activity.unregisterReceiver(updateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshTitleColor();
        IntentFilter filter=new IntentFilter();
        filter.addAction(AppConstants.auKeyStatusUpdateAction);
        FragmentActivity activity=getActivity();
        if (activity!=null)
            AkeyChatUtils.registerNewReceiver(activity,updateReceiver,filter);
    }



    /**
     * The host activity's onActivityResult receives request code 150 together with the given
     * result code. FLAG_IMMUTABLE exists only from API 23, hence the version check, and
     * FLAG_ONE_SHOT lets the intent fire once.
     */
    public void setResult(int resultCode) {
        PendingIntent pendingResult =
                getActivity().createPendingResult(150,new Intent(),
                        Build.VERSION.SDK_INT>=Build.VERSION_CODES.M?
                        PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_IMMUTABLE:
                        PendingIntent.FLAG_ONE_SHOT);
        try {
            pendingResult.send(resultCode);
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes this fragment by handing it to a LockFrameNavigator built on the current fragment
     * manager; the back title uses the same path.
     */
    public void stop() {
        LockFrameNavigator lockFrameNavigator = new LockFrameNavigator(getFragmentManager());
        lockFrameNavigator.stopFrame(this);
    }
}
