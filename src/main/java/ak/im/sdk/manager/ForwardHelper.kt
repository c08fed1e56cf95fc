/*
 * Decides whether a forward or share needs a confirmation dialog, builds that dialog's text, and
 * builds a shortened joined name for a list of users. The purpose string drives it: forwardConfirm
 * asks shouldShowForward, and on a match builds text with getConfirmTip and shows a dialog whose
 * confirm button runs the caller's action. A purpose that matches nothing runs the action at once.
 * The class holds no state of its own; the two purpose lists are fixed, and the top-level
 * functions at the end only delegate to the companion.
 */
package ak.im.sdk.manager

import ak.im.module.ChatMessage
import ak.im.ui.activity.IBaseActivity
import ak.im.ui.activity.UserListActivity
import ak.im.utils.AkeyChatUtils
import ak.im.utils.Log
import ak.im.utils.ResourceUtils
import app.res.AppContextHolder
import app.res.StringIds
import android.app.Activity
import android.view.View
import androidx.annotation.NonNull
import androidx.annotation.Nullable

class ForwardHelper {

    companion object {

        /**
         * Purposes that get the "forward" wording, matched by exact string equality; they are
         * compared as given and never decoded.
         */
        private val transmitPurposes = listOf(
                "dHJhbnNtaXQtbmV3LW1zZw==",
                "dHJhbnNtaXRfbXNncw==",
                "dHJhbnNtaXQtYQ=="
        )
        /**
         * Purposes that get the "share" wording; AkeyChatUtils.isOutsideSend widens this group in
         * both shouldShowForward and getConfirmTip.
         */
        private val shareActions = listOf(
                "outside_send",
                "com.cipherchat.bonchat.ak_share_action"
        )

        /**
         * The caller's action runs before the dialog is dismissed, so the dialog is still up while
         * the action executes; the view argument is unused.
         */
        private fun confirmClick(forwardOrDoOtherThings: () -> Unit, iBaseActivity: IBaseActivity, v: View) {
            forwardOrDoOtherThings.invoke()
            iBaseActivity.dismissAlertDialog()
        }

        private fun cancelClick(iBaseActivity: IBaseActivity, v: View) {
            iBaseActivity.dismissAlertDialog()
        }

        /**
         * Must accept the same purposes that getConfirmTip can word; otherwise the dialog would
         * open with empty text.
         */
        private fun shouldShowForward(purpose:String?):Boolean{
            if(transmitPurposes.contains(purpose) || shareActions.contains(purpose)){
               return true
            }else if(AkeyChatUtils.isOutsideSend(purpose)){
                return true
            }else{
                Log.i("ForwardHelper","not in list, so no need show forward confirm purpose is $purpose")
                return false
            }
        }

        @JvmStatic
        fun forwardConfirm(@NonNull iBaseActivity: IBaseActivity, @NonNull nickName: String, @Nullable purpose: String?, @Nullable message: ChatMessage?, forwardOrDoOtherThings: () -> Unit){
            // The action is deferred to the confirm button; the cancel button only dismisses the
            // dialog, so the action never runs on cancel.
            if (shouldShowForward(purpose)) {
                val confirmStr = getConfirmTip(iBaseActivity.activity, purpose, message, nickName)
                iBaseActivity.showAlertDialog(confirmStr, { v -> confirmClick(forwardOrDoOtherThings,iBaseActivity,v) }, { v -> cancelClick(iBaseActivity,v) })
                Log.i("ForwardHelper", "show forward confirm  purpose is $purpose")
            } else {
                // No dialog: the action runs synchronously on the calling thread before this
                // returns.
                forwardOrDoOtherThings.invoke()
                Log.i("ForwardHelper", "not need show forward confirm, purpose is $purpose")
            }
        }

        @JvmStatic
        @NonNull
        fun getBroadcastName(users: List<String>): String {
            // Contacts not found by getUserIncontacters add no name but still get a separator, so
            // two names can sit around an empty slot. An empty list returns "".
            val userListSize = users.size
            var tempName = ""
            for ((index, userName) in users.withIndex()) {
                val user = UserManager.getInstance().getUserIncontacters(userName)
                user?.let { tempName += it.nickName }
                // The separator goes only between entries (index + 1 < size), never after the last
                // one.
                if (index + 1 < userListSize) tempName += ResourceUtils.getString(AppContextHolder.getResource(), StringIds.splitflag)
            }
            // Names longer than 15 characters are cut to 12 and end with "..."
            val finalNickName = if (tempName.length > 15) {
                tempName.substring(0, 12) + "..."
            } else tempName

            return finalNickName
        }

        @JvmStatic
        fun getConfirmTip(activity: Activity, purpose: String?, chatMessage: ChatMessage?, nickName: String, isOnlyRead: Boolean=false): String {
            var tip = ""
            chatMessage?.let {
                // -1 marks "no tip registered", whether the provider returns null or -1.
                val tipId = GlobalValueProvider.getForwardTip(it.uniqueId) ?: -1
                if (tipId != -1) {
                    tip = ResourceUtils.getString(
                            activity,
                            tipId,
                            nickName
                    )
                }
            }
            // Returns the bare nickName and discards any message tip found above.
            if(isOnlyRead){
                return nickName
            }
            if (tip.isEmpty()) {
                tip = if (transmitPurposes.contains(purpose)) {
                    // Only when the name already contains "、" is the current user's nickname put
                    // in front. It is shortened by the same rule as getBroadcastName: "Me" + "、" +
                    // a 14-character name gives 17 characters, which becomes the first 12 plus
                    // "...".
                    if (activity is UserListActivity && nickName.contains("、")) {
                        var finalNickName = UserManager.getInstance().userMe.nickName.plus("、").plus(nickName)
                        finalNickName = if (finalNickName.length > 15) {
                            finalNickName.substring(0, 12) + "..."
                        } else finalNickName
                        ResourceUtils.getString(
                                activity,
                                StringIds.new_transform_6,
                                finalNickName
                        )
                    } else {
                        ResourceUtils.getString(
                                activity,
                                StringIds.dialog_forward_message,
                                nickName
                        )
                    }
                } else if (shareActions.contains(purpose) || AkeyChatUtils.isOutsideSend(purpose)) {
                    if (activity is UserListActivity) {
                        ResourceUtils.getString(
                                activity,
                                StringIds.new_transform_6,
                                nickName
                        )
                    } else {
                        ResourceUtils.getString(
                                activity,
                                StringIds.dialog_share_content,
                                nickName
                        )
                    }
                } else {
                    // The else branch keeps tip as "", so callers get an empty string for an
                    // unknown purpose.
                    Log.e("ForwardHelper", "purpose not find, purpose is $purpose")
                    tip
                }
            }
            return tip

        }
    }
}

/** Java callers reach the helpers through the file class ForwardHelperKt. */
fun forwardConfirm(iBaseActivity: IBaseActivity, nickName: String, purpose: String?, message: ChatMessage?, forwardOrDoOtherThings: () -> Unit) =
        ForwardHelper.forwardConfirm(iBaseActivity, nickName, purpose, message, forwardOrDoOtherThings)

fun getBroadcastName(users: List<String>): String = ForwardHelper.getBroadcastName(users)

/**
 * Generates Java overloads, so Java callers can leave out isOnlyRead and get false.
 */
@JvmOverloads
fun getConfirmTip(activity: Activity, purpose: String?, chatMessage: ChatMessage?, nickName: String, isOnlyRead: Boolean = false): String =
        ForwardHelper.getConfirmTip(activity, purpose, chatMessage, nickName, isOnlyRead)
