/*
 * Handles the token stage of an image check. A return code of 0 starts the check of the file on an
 * io thread, and a CheckImageObserver receives its result on the main thread and reports back
 * through this object's fields. A nonzero code, an exception while starting the check, or an error
 * passes the fallback string to the callback.
 */
package ak.im.ui.activity;

import ak.im.module.ImageTokenResult;
import ak.im.uitls.AKCCheckPoint;
import ak.im.utils.AkeyChatUtils;

import java.io.File;

import ak.im.schedule.Schedulers;

import observer.ResultObserver;

import kotlin.jvm.functions.Function1;

import io.reactivex.android.schedulers.AndroidSchedulers;

class ImageTokenObserver extends ResultObserver<ImageTokenResult> {
    final GroupInfoActivity activity;
    final File file;
    final Function1 callback;
    final String fallback;

    ImageTokenObserver(GroupInfoActivity activity, File file, Function1 callback, String fallback) {
        super();
        this.activity = activity;
        this.file = file;
        this.callback = callback;
        this.fallback = fallback;
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        callback.invoke(fallback);
    }

    @Override
    public void onNext(ImageTokenResult imageTokenResult) {
        if (imageTokenResult.getReturn_code() == 0) {
            try{
                AkeyChatUtils.checkImage(imageTokenResult, file, file.getName()+".jpg")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CheckImageObserver(this));
            }catch (Exception e){
                callback.invoke(fallback);
            }
        } else {
            callback.invoke(fallback);
        }

        // Logging runs after the branch, so every token result is logged, failed ones included.
        AKCCheckPoint.aliyunLog(
                new TokenLogMap(this, imageTokenResult), AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_IMG_RECOGNITION.getValue());
    }
}
