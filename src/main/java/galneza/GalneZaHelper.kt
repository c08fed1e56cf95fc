/*
 * Handles group review and vote messages that are destroyed remotely. checkoutMsg reports whether
 * a message is one of these two types. deleteVoteReview asks GroupManager to delete the matching
 * review or vote on the server for simpleName. sendGalneZaEvent posts an event carrying the review
 * or vote id for listeners. Server failures show a toast and are logged, and a successful deletion
 * triggers nothing further.
 */
package galneza

import ak.im.module.ChatMessage
import ak.im.sdk.manager.GroupManager
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.Log
import androidx.annotation.Nullable
import com.asim.protobuf.Akeychat
import ak.im.event.ReviewIdHolder
import ak.im.event.ToastEvent
import ak.im.event.VoteIdHolder
import app.res.StringIds
import io.reactivex.schedulers.Schedulers

class GalneZaHelper private constructor() {

    companion object {
        private fun deleteMucReview(simpleName: String, message: ChatMessage) {
            // A message without review info is skipped silently. Otherwise the delete request is
            // subscribed on the io scheduler.
            message.getmReviewInfo()?.let {
                GroupManager.getInstance().deleteMucReview(simpleName, it.mucReviewId)
                        .subscribeOn(Schedulers.io())
                        .subscribe({ this.onReviewDeleted(it) }, { this.onDeleteReviewError(it) })
            }
        }

        private fun onReviewDeleted(response: Akeychat.MucReviewDeleteResponse) {

        }

        /**
         * Every failure, whatever its cause, shows the same remote_destroy_failed toast before the
         * exception is logged.
         */
        private fun onDeleteReviewError(throwable: Throwable) {
            EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.remote_destroy_failed))
            AkeyChatUtils.logRXException(throwable)
        }

        private fun deleteMucVote(simpleName: String, message: ChatMessage) {
            // A message without vote info sends nothing and shows no error.
            message.getmVoteInfo()?.let {
                GroupManager.getInstance().deleteMucVote(simpleName, it.mucVoteId)
                        .subscribe({ this.onVoteDeleted(it) }, { this.onDeleteVoteError(it) })
            }
        }

        private fun onVoteDeleted(response: Akeychat.MucVoteDeleteResponse) {

        }

        private fun onDeleteVoteError(throwable: Throwable) {
            EventBusUtils.sendEvent(ToastEvent.newToastEvent(StringIds.remote_destroy_failed))
            AkeyChatUtils.logRXException(throwable)
        }

        private fun sendReviewDestroyEvent(message: ChatMessage) {
            val reviewInfo = message.getmReviewInfo()
            if (null != reviewInfo) {
                EventBusUtils.sendEvent(ReviewIdHolder(reviewInfo.mucReviewId))
            }
        }

        private fun sendVoteDestroyEvent(message: ChatMessage) {
            val voteInfo = message.getmVoteInfo()
            if (null != voteInfo) {
                EventBusUtils.sendEvent(VoteIdHolder(voteInfo.mucVoteId))
            }
        }

        @JvmStatic
        fun checkoutMsg(message: ChatMessage): Boolean {
            val msgType = message.type
            return when (msgType) {
                "muc_review", "muc_vote" -> true
                else -> false
            }
        }

        @JvmStatic
        fun deleteVoteReview(simpleName: String?, message: ChatMessage) {
            // A null or empty simpleName stops before any server call and only writes a log line.
            if (simpleName == null || simpleName.isEmpty()) {
                Log.i("GalneZaHelper", "simpleName is null or empty")
                return
            }
            val msgType = message.type
            when (msgType) {
                "muc_review" -> deleteMucReview(simpleName, message)
                "muc_vote" -> deleteMucVote(simpleName, message)
                else -> Log.i("GalneZaHelper", "remote destroy msgType =  $msgType")
            }
        }

        @JvmStatic
        fun newInstance(): GalneZaHelper = GalneZaHelper()

        @JvmStatic
        fun sendGalneZaEvent(@Nullable message: ChatMessage?) {
            // A null message is ignored. Types other than review or vote are only logged.
            if (null == message) return
            val msgType = message.type
            when (msgType) {
                "muc_review" -> sendReviewDestroyEvent(message)
                "muc_vote" -> sendVoteDestroyEvent(message)
                else -> Log.i("GalneZaHelper", "remote destroy msgType =  $msgType")
            }
        }
    }
}
