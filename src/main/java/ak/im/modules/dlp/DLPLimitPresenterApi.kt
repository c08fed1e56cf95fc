/*
 * Presenter contract: load and save an access-user name list, launch a user picker, handle its
 * result and expose a selection cap.
 */
package ak.im.modules.dlp

import ak.im.ui.activity.IBaseActivity
import android.content.Intent

interface DLPLimitPresenterApi {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    fun prepareData()
    fun saveData(needSavedNameList: List<String>)
    fun startSelectUser(activity: IBaseActivity,forbiddenNameList: ArrayList<String>)
    val maxCount: Int
}
