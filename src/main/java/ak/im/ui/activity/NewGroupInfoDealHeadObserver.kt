/*
 * Handles the result of an image-token request for a new group's head image: a zero return code
 * sends the file to an image check on the io scheduler, with the outcome handled on the main
 * thread. A token error, a nonzero code, a thrown exception or a check error all pass the path to
 * the callback. The token result is logged with t=0 and the check result with t=1, both under the
 * image-recognition topic.
 */
package ak.im.ui.activity

import ak.im.module.CheckImgResult
import ak.im.module.ImageTokenResult
import ak.im.uitls.AKCCheckPoint
import ak.im.uitls.AKCCheckPoint.AKCSLSLogTopic
import ak.im.utils.AkeyChatUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import ak.im.schedule.Schedulers
import observer.ResultObserver
import app.res.StringIds
import java.io.File

class NewGroupInfoDealHeadObserver(
    private val file: File,
    private val callback: (result:String)->Unit,
    private val path: String,
    private val activity: NewGroupInfoActivity
) : ResultObserver<ImageTokenResult>() {
    override fun onError(e: Throwable) {
        super.onError(e)
        callback.invoke(path)
    }

    override fun onNext(imageTokenResult: ImageTokenResult) {
        if(imageTokenResult.return_code == 0){
            try{
                // The check receives the file's name with .jpg appended, so head.png becomes
                // head.png.jpg.
                AkeyChatUtils.checkImage(imageTokenResult,file,file.name+".jpg")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : ResultObserver<CheckImgResult>(){
                        override fun onNext(checkImgResult: CheckImgResult) {
                            // 501/502: the image failed the check, so only show a hint
                            when(checkImgResult.code){
                                501,502 -> activity.iBaseActivity.showToast(StringIds.check_failed_hint)
                                else -> callback.invoke(path)
                            }
                            AKCCheckPoint.aliyunLog(object:HashMap<String,String>(){
                                init {
                                    put("t","1")
                                    put("res","" + checkImgResult.code)
                                }
                            },AKCSLSLogTopic.AKCSLSLogTopic_IMG_RECOGNITION.value)
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            callback.invoke(path)
                        }
                    })
            }catch(e: Exception){
                callback.invoke(path)
            }
        }else{
            callback.invoke(path)
        }
        // Runs synchronously after either branch, so this t=0 entry is written before the t=1
        // entry from the later check.
        AKCCheckPoint.aliyunLog(object:HashMap<String,String>(){
            init {
                put("t","0")
                put("res","" + imageTokenResult.return_code)
            }
        },AKCSLSLogTopic.AKCSLSLogTopic_IMG_RECOGNITION.value)
    }
}
