/*
 * Receives the result of an image check started by an ImageTokenObserver and reports it through
 * that observer's activity and callback. Codes 501 and 502 show a toast. Any other code, and any
 * error, passes the fallback string to the callback. Every result that reaches onNext is also
 * logged with a CheckImageLogMap.
 */
package ak.im.ui.activity;

import ak.im.module.CheckImgResult;
import ak.im.uitls.AKCCheckPoint;

import app.res.StringIds;

import observer.ResultObserver;

class CheckImageObserver extends ResultObserver<CheckImgResult> {
    final ImageTokenObserver tokenObserver;
    CheckImageObserver(ImageTokenObserver ob){
        super();
        this.tokenObserver = ob;
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        tokenObserver.callback.invoke(tokenObserver.fallback);
    }

    @Override
    public void onNext(CheckImgResult checkImgResult) {
        // codes 501 and 502 mean the image did not pass the check
        if(checkImgResult.getCode()==501 ||
                checkImgResult.getCode() == 502){
            tokenObserver.activity.getIBaseActivity().showToast(StringIds.check_failed_hint);
        }else {
            tokenObserver.callback.invoke(tokenObserver.fallback);
        }
        AKCCheckPoint.aliyunLog(new CheckImageLogMap(this, checkImgResult),
                AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_IMG_RECOGNITION.getValue());
    }
}
