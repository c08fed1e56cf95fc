/*
 * Edits how many days a group keeps its chat history and sends the new value to the server.
 * onCreate looks up the group by the simple name passed in the intent and finishes at once if the
 * name or group is missing. It then fills the day field and shows a tip depending on the group's
 * storage-day set type. The save button checks server mode, validates the number, and calls
 * updateGroupInfoToServerWithRx. The activity closes only when the server reply is exactly
 * "success".
 */
package ak.im.ui.activity

import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.GroupManager
import im.ui.view.CustomTextView
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.Log
import ak.im.utils.ResourceUtils
import android.os.Bundle
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import ak.im.event.ToastEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import ak.im.schedule.Schedulers
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.util.gone
import app.util.visible

/**
 * 控制群聊天记录存储天数
 */
class SetGroupStorageDayActivity : SwipeBackActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        iBaseActivity.requestFullScreenAndLayoutStable(true)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_set_storage_day)
        doNotRefreshTitle = true
        // Despite its key name, this extra holds the group's simple name, which is passed to
        // getGroupBySimpleName.
        val name = intent.getStringExtra("group_info_storage_day_type")
        if(name.isNullOrEmpty()){
            Log.d(TAG,"name is null ,finish")
            finish()
            return
        }
        val group = GroupManager.getInstance().getGroupBySimpleName(name)
        if(group == null){
            Log.d(TAG,"group is null ,finish:$name")
            finish()
            return
        }
        val dayTxt = findViewById<EditText>(ViewIds.day_text)
        // A negative stored day count is shown as an empty field.
        dayTxt.setText(group.groupMessageStoreDay.let {
            if(it >= 0){
                it.toString()
            }else ""
        })
        // The tip is shown only for set type 0.
        if(group.getStorageDaySetType() == 0){
            findViewById<CustomTextView>(ViewIds.tips_txt).visible()
        }else{
            findViewById<CustomTextView>(ViewIds.tips_txt).gone()
        }



        findViewById<ImageView>(ViewIds.back).setOnClickListener{
            finish()
        }
        findViewById<CustomTextView>(ViewIds.save_btn).setOnClickListener{
            val groupToChange = group
            // In off-server mode only the server-off dialog is shown, and nothing is sent.
            if (AppConfigManager.getInstance().isOffServerModel){
                AkeyChatUtils.showServerOffDialog(this)
            }else{
                iBaseActivity.showPGDialog(ResourceUtils.getString(this,StringIds.waiting))
                // These values pair by index with the property names below: index 0 gets the type
                // value and index 1 gets the day count.
                val properties_key: Array<String?> = arrayOfNulls(2)
                val properties =  arrayOf<String?>(
                    "group_info_storage_day_type",
                    "group_message_store_day"
                )
                val newValueStr = dayTxt.text.toString()
                val newValue  = newValueStr.toIntOrNull()
                // Numbers above Short.MAX_VALUE (32767) are rejected before any request is made.
                // For example, "40000" closes the progress dialog and shows the invalid-days
                // toast.
                if(newValue != null && newValue > Short.MAX_VALUE ){
                    iBaseActivity.dismissPGDialog()
                    EventBusUtils.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(this,StringIds.lng_group_message_storage_days_edit_invalid)))
                    return@setOnClickListener
                }
                // The type is always sent as "1". An empty field sends "-1", which the screen
                // shows as empty when it opens again.
                properties_key[0] = "1"
                properties_key[1] = if(newValueStr.isEmpty()) "-1" else newValueStr
                GroupManager.getInstance()
                    .updateGroupInfoToServerWithRx(groupToChange, properties, properties_key)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(bindAutoDispose())
                    .subscribe({ result ->
                        iBaseActivity.dismissPGDialog()
                        // Any reply other than "success", including null, counts as a failure and
                        // keeps the screen open so the user can retry.
                        if (null == result || "success" != result) {
                            EventBusUtils.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(this,StringIds.modify_failed)))
                        } else {
                            EventBusUtils.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(this,StringIds.modify_success)))
                            finish()
                        }
                    }, {
                            // A stream error also shows the failure toast and closes the progress
                            // dialog.
                            EventBusUtils.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(this,StringIds.modify_failed)))
                            iBaseActivity.dismissPGDialog()

                    })
            }
        }
    }

    companion object {
        private val TAG = "SetGroupStorageDayActivity"
    }
}
