/*
 * Checks camera and microphone permissions before starting a peer-to-peer VoIP call. makeCall
 * starts the call activity at once when every needed permission is already held; otherwise it
 * requests the missing ones through the host activity's Observable, and the private handlers
 * receive the results. Voice calls need only the microphone. Video calls (type 2) chain a camera
 * request into a microphone request with flatMap. A denial is written as false into the MMKV
 * store, keyed by the permission string.
 */
package ak.im.utils;

import ak.application.AKApplication;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.ui.activity.IBaseActivity;

import android.Manifest;
import android.annotation.SuppressLint;

import io.reactivex.ObservableSource;

import app.res.StringIds;

import org.pjsip.pjsua2.app.VoIpManager;

public class CallPermissionHelper {

    private IBaseActivity hostActivity;
    private User callee;
    /**
     * Passed unchanged to startCallActivity; the value 2 selects the video path in makeCall.
     */
    int callType;

    public CallPermissionHelper(IBaseActivity activity,User callee,int callType){
        hostActivity = activity;
        this.callee = callee;
        this.callType = callType;
    }

    /**
     * Handles the microphone result on the video path when the camera was already granted; on a
     * grant it starts the call from the current username to the callee's name.
     */
    private void onAudioPermissionResult(Boolean permited) throws Exception {
        if(permited) {
                 String username = AppConfigManager.getInstance().getUsername();
                 VoIpManager.getInstance().startCallActivity(username, callee.getName(), "voip_p2p_call",callType);

        }else{
            // The denial is stored under the RECORD_AUDIO permission string as key.
            AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.RECORD_AUDIO,false);
        }
    }

    // Camera result of a video call: remember a denial, then go on to ask for the microphone
    private ObservableSource<Boolean> onCameraPermissionResult(Boolean permited) throws Exception {
        if(!permited){
            AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.CAMERA,false);
        }
        // Because this request is flattened into the chain, the microphone result, not the camera
        // result, reaches onVideoCallPermissionResult and decides whether the call starts.
        return hostActivity.requestPermission(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * The Boolean received here comes from the microphone request returned by
     * onCameraPermissionResult.
     */
    private void onVideoCallPermissionResult(Boolean permited) throws Exception {
        if(permited){
            String username = AppConfigManager.getInstance().getUsername();
            VoIpManager.getInstance().startCallActivity(username,callee.getName(),"voip_p2p_call",callType);
        }else{
            AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.RECORD_AUDIO,false);
        }
    }

    private void onAudioCallPermissionResult(Boolean permited) throws Exception {
        if(permited){
            String username = AppConfigManager.getInstance().getUsername();
            VoIpManager.getInstance().startCallActivity(username,callee.getName(),"voip_p2p_call",callType);
        }else{
            AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.RECORD_AUDIO,false);
        }
    }

    @SuppressLint("CheckResult")
    public void makeCall(){
        // call type 2 is a video call and needs the camera as well
        if (2 == callType) {
            // The returned boolean is kept and later decides whether the camera request is made
            // when the camera is not yet granted.
            boolean permission = AkeyChatUtils.handlePermissionDenied(hostActivity,
                    ResourceUtils.getString(hostActivity.getContext(), StringIds.boxtalk_request_camera, AKApplication.getAppName()),
                    Manifest.permission.CAMERA, true);
            // With both permissions already held, the call starts without any prompt.
            if (AkeyChatUtils.judgeThePermission(Manifest.permission.CAMERA)) {
              if(AkeyChatUtils.judgeThePermission(Manifest.permission.RECORD_AUDIO)){
                  String username = AppConfigManager.getInstance().getUsername();
                  VoIpManager.getInstance().startCallActivity(username,callee.getName(),"voip_p2p_call",callType);
              }else{
                  boolean xx = AkeyChatUtils.handlePermissionDenied(hostActivity,
                          ResourceUtils.getString(hostActivity.getContext(), StringIds.boxtalk_request_audio, AKApplication.getAppName()),
                          Manifest.permission.RECORD_AUDIO, true);
                  if(xx){
                      // The subscription is not stored, which is why CheckResult is suppressed on
                      // makeCall.
                      this.hostActivity.requestPermission(Manifest.permission.RECORD_AUDIO).subscribe(this::onAudioPermissionResult);
                  }
              }
            } else {
                if (permission) {
                    // The camera request comes first; the microphone request is issued only after
                    // its result arrives.
                    this.hostActivity.requestPermission(Manifest.permission.CAMERA)
                            .flatMap(this::onCameraPermissionResult)
                            .subscribe(this::onVideoCallPermissionResult);
                }
            }
        } else {
            // Voice path: only the microphone matters, and this boolean gates the request below.
            boolean permission = AkeyChatUtils.handlePermissionDenied(hostActivity,
                    ResourceUtils.getString(hostActivity.getContext(), StringIds.boxtalk_request_audio, AKApplication.getAppName()),
                    Manifest.permission.RECORD_AUDIO, true);
            if(AkeyChatUtils.judgeThePermission(Manifest.permission.RECORD_AUDIO)){
                String username = AppConfigManager.getInstance().getUsername();
                VoIpManager.getInstance().startCallActivity(username,callee.getName(),"voip_p2p_call",callType);
            }else{
                if(permission) {
                    // The grant or denial is handled in onAudioCallPermissionResult.
                    this.hostActivity.requestPermission(Manifest.permission.RECORD_AUDIO).subscribe(this::onAudioCallPermissionResult);
                }
            }
        }
    }

}
