/*
 * Controller contract for hold-to-record voice input. Touch events drive start, cancel and stop,
 * while amplitude and elapsed time are pushed back through callbacks. Paired getters and setters
 * hold the touch state, the record flag, the start and end timestamps and the recorded length.
 */
package ak.im.presenter

import ak.im.utils.SoundMeter
import android.view.MotionEvent

interface VoiceRecordController {
    fun handleAmplitudeChanged(amplitude: Double)
    fun destroy()
    fun startRecord()
    fun handleRecordTimeChanged(timeMillis: Int, maxTime: Int)

    /**
     * 判断是否要取消
     */
    fun checkIsCancel(event:MotionEvent):Boolean

    fun isTouchDown():Boolean
    fun assignStartRecordTime(l:Long)
    fun startRecordTime():Long
    fun setRecordFlag(flag:Int)
    fun recordFlag():Int
    fun keyDownOff():Boolean
    fun handleTooShort()
    fun getSoundMeter():SoundMeter
    fun handleRecordUpEvent(event:MotionEvent)
    fun setRecordTime(timeSec:Int)
    fun recordTime():Int
    fun handleRecordDownEvent(event:MotionEvent)
    fun prepareRecord(startRecordTime:Long)
    fun getAudioFileName():String
    fun endRecordTime():Long
    fun assignEndRecordTime(l:Long)
    fun getRecordTimeLen():Int
    /**
     * Returns a Boolean, in the style of Android touch handlers that report whether the event was
     * consumed.
     */
    fun handleTouchEvent(event: MotionEvent):Boolean
    fun stopRecord(flag:Boolean,isDelete:Boolean)
    fun isOverFlow():Boolean
    fun setTouchDown(touchDown:Boolean)
    fun setKeyDownOff(keyDownOff:Boolean)
    fun handleActivityOnResume()
    fun handleActivityOnPause()
}
