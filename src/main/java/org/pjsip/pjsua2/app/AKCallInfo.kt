/*
 * Holds one call's length, type, status, caller and callee, and turns them into JSON with the
 * shared Gson instance. The companion's string constants serve two roles: they are the allowed
 * type and status values, and they are the JSON key names.
 */
package org.pjsip.pjsua2.app

import ak.im.uitls.GsonUtil
import androidx.annotation.StringDef
import com.google.gson.annotations.SerializedName

/**
 * 通话信息
 */
class AKCallInfo{
    companion object {
         /**
          * Source-only lint marker that limits annotated strings to the three call type constants
          * below; STATUS does the same for the five status constants.
          */
         @Retention(AnnotationRetention.SOURCE)
         @StringDef(VIDEO_P2P, AUDIO_P2P, AUDIO_MCU)
         annotation class TYPE
         @Retention(AnnotationRetention.SOURCE)
         @StringDef(CALLING, CANCEL, TIMEOUT, ACCEPTED, REJECT)
         annotation class STATUS

        const val VIDEO_P2P = "video_p2p"
        const val AUDIO_P2P = "audio_p2p"
        const val AUDIO_MCU = "audio_mcu"

        const val CALLING = "calling"
        const val CANCEL = "cancel"
        const val TIMEOUT = "timeout"
        const val ACCEPTED = "accepted"
        const val REJECT = "reject"

        const val KEY_LENGTH = "length"
        const val KEY_STATUS = "status"
        const val KEY_CALL_TYPE = "call_type"
        const val KEY_CALLER = "caller"
        const val KEY_CALLEE = "callee"

        const val MCU_AUDIO_CREATE="mcu_audio_create"

        /**
         * Output field names come from the SerializedName keys, not from the Kotlin property
         * names.
         */
        @JvmStatic
        fun convertCallInfoToJson(info:AKCallInfo):String{
            return GsonUtil.akGson().toJson(info)
        }

    }

    @SerializedName(KEY_LENGTH)
    var length = 0L
    @TYPE
    @SerializedName(KEY_CALL_TYPE)
    var callType: String? = ""
    @STATUS
    @SerializedName(KEY_STATUS)
    var callStatus: String? = ""
    @SerializedName(KEY_CALLER)
    var caller: String? = ""
    @SerializedName(KEY_CALLEE)
    var callee: String? = ""

}
