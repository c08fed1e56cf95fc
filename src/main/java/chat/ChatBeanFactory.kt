/*
 * Builds preset ChatHisBean session records for two fixed conversations. Each record is stamped
 * with the current time in milliseconds as a string, marked as received and never burning, and
 * starts with no unread messages. The factory keeps no state, and every call to a builder returns
 * a fresh bean.
 */
package chat

import ak.im.module.ChatHisBean
import androidx.annotation.CheckResult
import androidx.annotation.NonNull

class ChatBeanFactory private constructor() {

    companion object {

        @JvmStatic
        @CheckResult
        fun newAKAssistantChatBean(@NonNull akAssistant: String): ChatHisBean {
            val timestamp = System.currentTimeMillis().toString()
            val mySatelliteBean = ChatHisBean()
            mySatelliteBean.apply {
                chatType = "single"
                this.timestamp = timestamp
                destroy = "never_burn"
                // Sender and peer are both the given account name, so the session appears as
                // incoming from that account.
                from = akAssistant
                with = akAssistant
                dir = "recv_message"
                unreadCount = 0
            }
            return mySatelliteBean
        }

        @JvmStatic
        fun newInstance(): ChatBeanFactory = ChatBeanFactory()

        @JvmStatic
        @CheckResult
        fun newMySatelliteChatBean(): ChatHisBean {
            val timestamp = System.currentTimeMillis().toString()
            val mySatelliteBean = ChatHisBean()
            mySatelliteBean.apply {
                // A dedicated chat type keeps this session apart from the ordinary single chats
                // built above.
                chatType = "session_type_my_satellite"
                content = ""
                this.timestamp = timestamp
                destroy = "never_burn"
                from = "my_satellite"
                with = "my_satellite"
                dir = "recv_message"
                unreadCount = 0
            }
            return mySatelliteBean
        }
    }
}
