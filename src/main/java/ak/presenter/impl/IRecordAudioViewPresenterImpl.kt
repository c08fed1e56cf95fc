/*
 * Runs press-and-hold voice recording for a chat screen. A touch inside the record button
 * schedules a two-stage delayed start, after which the sound meter records on an IO thread into a
 * temp file. Its result code decides whether an amplitude poll updates the level meter, the
 * countdown and the time limit. Lifting the finger cancels and deletes, rejects a too-short clip,
 * or calls stopRecord, which waits 300 ms, stops the meter and then sends the file. Shared flags
 * such as recordState, touchDownTime, stopping, sendAllowed, tooShort and cancelled tie the touch
 * handlers, the posted runnables and the Rx callbacks together.
 */
package ak.presenter.impl

import ak.application.AKApplication
import ak.im.sdk.manager.AppConfigManager
import ak.im.uitls.AKCAppConfiguration
import ak.im.utils.AkeyChatUtils
import ak.im.utils.FileUtil
import ak.im.utils.Log
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.RingtonePlayer
import ak.im.utils.SoundMeter
import ak.view.AKeyDialog
import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import ak.im.schedule.Schedulers
import org.pjsip.pjsua2.app.VoIpManager
import ak.im.presenter.VoiceRecordController
import app.res.DrawableRes2
import app.res.RawIds
import app.res.StringIds
import observer.ResultObserver
import ak.im.adapter.AudioRecordHost
import java.io.File
import java.util.Calendar
import java.util.concurrent.TimeUnit

class IRecordAudioViewPresenterImpl(mView: AudioRecordHost) : VoiceRecordController {
    /**
     * Wall-clock milliseconds. startTime is set only when recording really starts, and it is reset
     * to 0 after a send. Values below 1 are read as "not started".
     */
    private var startTime = 0L
    private var endTime = 0L
    /**
     * While true, the amplitude poll exits and touch moves do not redraw. handleTooShort sets it
     * and clears it 777 ms later.
     */
    private var tooShort = false
    private var cancelled = false
    private var overFlow = false
    private var nearTimeLimit = false
    private var touchDown = false
    /**
     * Generated per recording in startRecord and cleared to "" after a send attempt, so it is only
     * meaningful between those two points.
     */
    private lateinit var voiceName: String
    /**
     * Becomes false when the sound meter returns a non-zero start code, so stopRecord will not
     * send the file.
     */
    private var sendAllowed = true
    /**
     * Re-entrancy guard for stopRecord. It is reset by startRecord and by both buttons of the
     * resume dialog.
     */
    private var stopping = false
    private lateinit var stopObserver: ResultObserver<String>
    /**
     * Identifies the current press. Each LongTouchTask compares its own copy against this field,
     * so a task from an earlier press does nothing.
     */
    private var touchDownTime = 0L

    //Long touch task
    private var longTouchTask: LongTouchTask? = null
    /**
     * Whole seconds recorded when the activity paused, or -1 when nothing was in progress.
     */
    private var pausedRecordTime = -1
    private var keyDownFlag = false
    /**
     * Holds 1 while idle and 2 while a recording is running. The up handler and the start
     * callbacks only act in state 2.
     */
    private var recordState = 1
    /**
     * Posted runnables run on the looper of the thread that constructed the presenter.
     */
    private val handler = Handler()
    private var context: Context? = null
    private var audioManager: AudioManager? = null
    private var ringtonePlayer: RingtonePlayer? = null

    var mView: AudioRecordHost = mView
    override fun getSoundMeter(): SoundMeter = soundMeter

    /**
     * Sets cancelled when the event point lies strictly inside the record view's window rectangle.
     * Points on the edges count as outside.
     */
    override fun checkIsCancel(event: MotionEvent): Boolean {
        val location = IntArray(2)
        mView.getRecordAudioView().getRecordView().getLocationInWindow(location)
        cancelled = event.x > location[0] && event.x < location[0] + mView.getRecordAudioView().getRecordView().width &&
                event.y > location[1] && event.y < location[1] + mView.getRecordAudioView().getRecordView().height
        return cancelled
    }

    override fun destroy() {
        if (::stopObserver.isInitialized) {
            stopObserver.dispose()
        }
        ringtonePlayer?.release()
    }

    /**
     * Event types that can trigger ringtone- or vibration-playback. The name of the events is
     * mapped to resourcefiles, which should be used to play ringtones.
     */
    enum class RecordEvent(val recordEventName: String) {
        START_EVENT("start_record"), STOP_EVENT("stop_record")
    }

    /**
     * 设置当前的录音时间，单位为秒
     * @param sec Int
     */
    override fun setRecordTime(sec: Int) {
        // Overwrites the same field that handleActivityOnPause fills and handleActivityOnResume
        // checks against -1.
        pausedRecordTime = sec
    }

    override fun assignEndRecordTime(end: Long) {
        endTime = end
    }

    override fun assignStartRecordTime(start: Long) {
        startTime = start
    }

    override fun endRecordTime() = endTime

    /**
     * Integer division truncates to whole seconds. For example, start 1000 and end 2999 give 1,
     * while end 1999 gives 0 and counts as too short.
     */
    override fun getRecordTimeLen(): Int {
        Log.i("xyztime", "end is $endTime ,start is $startTime,${((endTime - startTime) / 1000).toInt()}")
        return ((endTime - startTime) / 1000).toInt()
    }

    override fun getAudioFileName(): String = voiceName

    override fun handleActivityOnPause() {
        // Freezes the end time only if the meter reports a started recording. The length is kept
        // so that onResume can offer to send it.
        pausedRecordTime = if (getSoundMeter().isRecordStarting) {
            assignEndRecordTime(Calendar.getInstance().timeInMillis)
            getRecordTimeLen()
        } else -1
        mView.getRecordAudioView().hideRecordPopView()
    }

    override fun handleActivityOnResume() {
        // Only asks when a recording was interrupted by the pause.
        if (pausedRecordTime != -1) {
            val context = mView.getRecordAudioView().iBaseActivity().context
            val dialog = AKeyDialog(context)
            dialog
                .setTip(StringIds.whether_to_send_record)
                .setNegativeButton(LocalizedStringUtil.getString(context, StringIds.cancel), View.OnClickListener {
                    // Clears the guard first, otherwise stopRecord would return immediately if an
                    // earlier stop had left it set.
                    stopping = false
                    stopRecord(false, false)
                    dialog.dismiss()
                })
                .setPositiveButton(LocalizedStringUtil.getString(context, StringIds.send), View.OnClickListener {
                    stopping = false
                    stopRecord(true, false)
                    dialog.dismiss()
                })
                .setOnDismissListener {
                    // Dismissal by any route clears the pending state, so the dialog is not shown
                    // again on the next resume.
                    pausedRecordTime = -1
                }.show()
        }
    }

    /**
     * 处理振幅变化
     * @param amplitude Double
     */
    override fun handleAmplitudeChanged(amplitude: Double) {
        Log.w(TAG, "check amplitude:$amplitude")
        //根据振幅更新音量等级显示
        val level = amplitude.toInt()
        // Truncates the amplitude and clamps anything outside 0..6 to 6. For example, 7.8 becomes
        // 7 and shows as 6, and -1.2 becomes -1 and also shows as 6.
        mView.getRecordAudioView().levelChanged(if ((level >= 0 && level < 7)) level else 6)
    }

    /**
     * 处理录音按钮的touch down 事件
     * @param event MotionEvent
     *
     */
    override fun handleRecordDownEvent(event: MotionEvent) {
        val location = IntArray(2)
        mView.getRecordAudioView().recordImage().getLocationInWindow(location)
        // Accepts touches whose window position is past the left and top edges and up to and
        // including the right and bottom edges of the record image. Other touches are ignored.
        if (event.y > location[1] && event.y <= location[1] + mView.getRecordAudioView().recordImage().height && event.x > location[0] && event.x <= location[0] + mView.getRecordAudioView().recordImage().width) {
            setKeyDownOff(true)
            setTouchDown(true)
            // Uses the press time as the identity that LongTouchTask checks later.
            prepareRecord(Calendar.getInstance().timeInMillis)
        }
    }

    /**
     * 处理当前时间变化事件
     * @param remain Int 当前还剩余的可以录取时间，单位为秒
     * @param curr Int,当前已经录制的秒数，可以用于当前录音时间长度的显示
     */
    override fun handleRecordTimeChanged(remain: Int, curr: Int) {
        mView.getRecordAudioView().setTime(remain, curr)
    }

    /**
     * 处理抬起手指的几种状态
     * <br></>
     * 1.取消录音并删除文件
     * <br></>
     * 2.正常停止录音并开始发送语音消息
     * <br></>
     * @param event MotionEvent
     *
     */
    override fun handleRecordUpEvent(event: MotionEvent) {
        Log.w(TAG, "handle up event")
        // The touch flags are cleared first so that any pending LongTouchTask, or its delayed
        // inner block, sees the finger is up and never starts recording.
        setTouchDown(false)
        setKeyDownOff(false)
        cancelLongTouchTask()
        // Only an active recording (state 2) needs stopping. An early release simply hides the pop
        // view.
        if (recordFlag() == 2) {
            if (!overFlow)
                playEventFeedback(RecordEvent.STOP_EVENT)
            AkeyChatUtils.muteAudioFocus(mView.getRecordAudioView().iBaseActivity().context, false)
            mView.getRecordAudioView().recordImage().setImageResource(DrawableRes2.ic_recording_unpress)
            if (checkIsCancel(event)) {
                setKeyDownOff(false)
                stopRecord(false, false)
                setRecordFlag(1)
                // Deletes the clip from the user audio directory if a file with this name exists
                // there.
                val dire = FileUtil.getUserAudioPath()!!
                val file = File(dire + getAudioFileName())
                if (file.exists()) {
                    Log.d(TAG, "cancel send voice message manually.")
                    file.delete()
                }
                cancelled = false
            } else {
                // The meter had not begun recording yet, so there is nothing to stop or send. Only
                // the state is reset.
                if (getSoundMeter().stopBeforeStating()) {
                    Log.d(TAG, "stop before recordStarting")
                    setKeyDownOff(false)
                    setRecordFlag(1)
                } else {
                    assignEndRecordTime(Calendar.getInstance().timeInMillis)
                    setRecordFlag(1)
                    setKeyDownOff(false)
                    // At least one whole second is required. For example, 1.9 s truncates to 1 and
                    // is sent.
                    if (getRecordTimeLen() >= 1) {
                        //停止录音
                        cancelLongTouchTask()
                        mView.getRecordAudioView().hideRecordPopView()
                        stopRecord(true, false)
                    } else {
                        handleTooShort()
                        stopRecord(false, false)
                        // Returns early so the pop view stays up showing the too-short state,
                        // which handleTooShort hides after 777 ms.
                        return
                    }
                }
            }
        }
        mView.getRecordAudioView().hideRecordPopView()
    }

    override fun handleTooShort() {
        tooShort = true
        // View state 3 shows the too-short notice.
        mView.getRecordAudioView().refreshView(3)
        cancelLongTouchTask()
        //消除TOO SHORT窗口
        mView.getRecordAudioView().recordImage().postDelayed({
            mView.getRecordAudioView().hideRecordPopView()
            tooShort = false
        }, 777)
    }

    /**
     * 处理左右滑动的事件
     * @param event MotionEvent
     * @return Boolean
     */
    override fun handleTouchEvent(event: MotionEvent): Boolean {
        // Ignores moves until the delayed start has set startTime. Always consumes the event.
        if (startTime < 1) {
            Log.w(TAG, "not really start do not continue")
            return true
        }
        if (checkIsCancel(event)) {
            cancelled = true
            // View state 2 is the release-to-cancel look. Otherwise state 4 means near the time
            // limit and state 1 is normal recording.
            mView.getRecordAudioView().refreshView(2)
        } else {
            cancelled = false
            if (tooShort) {
                return true
            }
            mView.getRecordAudioView().refreshView(if (nearTimeLimit) 4 else 1)
        }
        return true
    }

    override fun isOverFlow() = overFlow

    override fun isTouchDown() = touchDown

    override fun setTouchDown(touchDown: Boolean) {
        this.touchDown = touchDown
    }

    override fun keyDownOff() = keyDownFlag

    override fun setKeyDownOff(keyDownOff: Boolean) {
        keyDownFlag = keyDownOff
    }

    override fun prepareRecord(touchDownTime: Long) {
        this.touchDownTime = touchDownTime
        longTouchTask = LongTouchTask(touchDownTime)
        // First stage of the start delay. The task only fires if the finger is still down 200 ms
        // after touch down.
        handler.postDelayed(longTouchTask!!, 200)
    }

    override fun recordFlag() = recordState

    override fun setRecordFlag(flag: Int) {
        recordState = flag
    }

    override fun recordTime() = pausedRecordTime

    /**
     * Two-stage start: 200 ms after touch down it checks the press, plays the start feedback, then
     * waits another 600 ms and checks again before setting startTime and state 2. A release at any
     * point in between aborts the start.
     */
    inner class LongTouchTask(thisTouchDownTime: Long) : Runnable {
        private val touchTime = thisTouchDownTime
        override fun run() {
            if (isTouchDown() && touchDownTime == touchTime) { //长按的且touchDownTime都相同，表示同通事件
                Log.d(TAG, "long touch. start recording")
                try {
                    // Refuses to record during an active VoIP call. If the lookup throws, the
                    // exception is printed and recording goes ahead.
                    if (VoIpManager.getInstance().getmCurrentCall() != null) {
                        mView.getRecordAudioView().iBaseActivity().showToast(StringIds.isusing_mediarecode)
                        return
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                playEventFeedback(RecordEvent.START_EVENT)
                // The second check is repeated because the finger may lift during the 600 ms
                // feedback window. cancelLongTouchTask does not remove this inner block.
                handler.postDelayed({
                    if (isTouchDown() && touchDownTime == touchTime) {
                        assignStartRecordTime(Calendar.getInstance().timeInMillis)
                        setRecordFlag(2)
                        mView.getRecordAudioView().displayRecordPopView()
                        startRecord()
                    }
                }, 600)
            } else {
                Log.i(TAG, "short touch. do nothing.")
            }
        }
    }

    private fun cancelLongTouchTask() {
        // Removes only the outer runnable still waiting in the handler, and only for the most
        // recent press.
        longTouchTask?.let { handler.removeCallbacks(it) }
    }

    @SuppressLint("CheckResult")
    override fun startRecord() {
        // Both flags are reset for each new recording, so a failed earlier start or a finished
        // stop does not carry over.
        stopping = false
        sendAllowed = true
        mView.getRecordAudioView().faceLayout().hideVoiceHint()
        val lackOfPermission = AkeyChatUtils.handlePermissionDenied(mView.getRecordAudioView().iBaseActivity(), LocalizedStringUtil.getString(mView.getRecordAudioView().iBaseActivity(), StringIds.boxtalk_request_audio, AKApplication.getAppName()), "android.permission.RECORD_AUDIO", true)
        // With permission granted, the meter is started at once. Otherwise, if lackOfPermission is
        // true, the permission is requested and the same start is repeated only when it is
        // granted.
        if (AkeyChatUtils.judgeThePermission("android.permission.RECORD_AUDIO")) {
            voiceName = FileUtil.genCaptureAudioName()
            // Captured locally so the IO thread uses this recording's name even if voiceName is
            // cleared later.
            val name = voiceName
            Observable.just("start-record")
                    .map {
                        try {
                            // Vibrates once for 300 ms. Any failure here, including a null
                            // context, is caught so the meter still starts.
                            val vibrator = context!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                            val builder = AudioAttributes.Builder()
                            builder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            builder.setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            val audioAttributes = builder.build()
                            vibrator.vibrate(longArrayOf(0, 300, 0, 0), -1, audioAttributes)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        val dirs = FileUtil.getTempUserAudioPath()!!
                        FileUtil.createDir(File(dirs))
                        // The sound meter's Int start result is passed to onNext on the main
                        // thread.
                        getSoundMeter().start(dirs + name)
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : ResultObserver<Int>() {
                        override fun onNext(t: Int) {
                            // Acts only if the meter started and the user is still in state 2. If
                            // the finger lifted while the meter was starting, the recording is
                            // stopped instead.
                            if (soundMeter.isRecordStarting && recordState == 2) {
                                when (t) {
                                    // Code 0 is success and starts the amplitude poll. Codes 1 and
                                    // 4 and any other code each show their own toast and block
                                    // sending.
                                    0 -> {
                                        mView.getRecordAudioView().recordImage().setImageResource(DrawableRes2.ic_recording_pressed)
                                        mView.getRecordAudioView().displayRecordPopView()
                                        //开始检测振幅
                                        handler.postDelayed(amplitudePollTask, POLL_DELAY)
                                    }
                                    1 -> {
                                        sendAllowed = false
                                        mView.getRecordAudioView().iBaseActivity().showToast(StringIds.permission_denied_in_media_record)
                                    }
                                    4 -> {
                                        sendAllowed = false
                                        mView.getRecordAudioView().iBaseActivity().showToast(StringIds.media_record_busy)
                                    }
                                    else -> {
                                        sendAllowed = false
                                        mView.getRecordAudioView().iBaseActivity().showToast(StringIds.media_record_err_unknow)
                                        Log.d(TAG, "media recorder encounter other exception,result:$t")
                                    }
                                }
                            } else {
                                soundMeter.stop()
                            }
                        }
                    })
        } else if (lackOfPermission) {
            // Same start path as above, without the vibration. A denial is stored as false under
            // the permission name in mmkv.
            mView.getRecordAudioView().iBaseActivity().rxPermissions
                    .request(Manifest.permission.RECORD_AUDIO)
                    .subscribe { b ->
                        if (b) {
                            voiceName = FileUtil.genCaptureAudioName()
                            val name = voiceName
                            Observable.just("start-record")
                                    .map {
                                        val dirs = FileUtil.getTempUserAudioPath()!!
                                        FileUtil.createDir(File(dirs))
                                        getSoundMeter().start(dirs + name)
                                    }
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : ResultObserver<Int>() {
                                        override fun onNext(t: Int) {
                                            if (soundMeter.isRecordStarting && recordState == 2) {
                                                when (t) {
                                                    0 -> {
                                                        mView.getRecordAudioView().recordImage().setImageResource(DrawableRes2.ic_recording_pressed)
                                                        mView.getRecordAudioView().displayRecordPopView()
                                                        //开始检测振幅
                                                        handler.postDelayed(amplitudePollTask, POLL_DELAY)
                                                    }
                                                    1 -> {
                                                        sendAllowed = false
                                                        mView.getRecordAudioView().iBaseActivity().showToast(StringIds.permission_denied_in_media_record)
                                                    }
                                                    4 -> {
                                                        sendAllowed = false
                                                        mView.getRecordAudioView().iBaseActivity().showToast(StringIds.media_record_busy)
                                                    }
                                                    else -> {
                                                        sendAllowed = false
                                                        mView.getRecordAudioView().iBaseActivity().showToast(StringIds.media_record_err_unknow)
                                                        Log.d(TAG, "media recorder encounter other exception,result:$t")
                                                    }
                                                }
                                            } else {
                                                soundMeter.stop()
                                            }
                                        }
                                    })
                        } else {
                            AppConfigManager.getInstance().mmkv.putBoolean(Manifest.permission.RECORD_AUDIO, false)
                        }
                    }

        }
    }

    /**
     * 定时检测振幅，用于当音量变化时，动态调整波形图案
     */
    private val amplitudePollTask = object : Runnable {
        override fun run() {
            if (tooShort) return
            if (getSoundMeter().isRecordStarting) {
                val amplitude = getSoundMeter().amplitude
                handleAmplitudeChanged(amplitude)
                val long = Calendar.getInstance().timeInMillis
                val timePass = (long - startTime) / 1000
                // For example, with a 60 s limit and 50 s elapsed, remain is 10, so nearTimeLimit
                // is true. At 60 s elapsed, remain is 0 and the clip is stopped and sent
                // automatically.
                val remain = maxRecordDuration() - timePass
                Log.i(TAG, "remain len:$remain,current time:$long")
                nearTimeLimit = remain < 11
                if (remain < 1) {
                    overFlow = true
                    assignEndRecordTime(long)
                    // Lets the parent intercept touches again once the limit ends the recording.
                    mView.getRecordAudioView().faceLayout().requestDisallowInterceptTouchEvent(false)
                    mView.getRecordAudioView().recordImage().setImageResource(DrawableRes2.ic_recording_unpress)
                    playEventFeedback(RecordEvent.STOP_EVENT)
                    stopRecord(true, false)
                }
                if (cancelled) mView.getRecordAudioView().refreshView(2) else {
                    mView.getRecordAudioView().setTime(remain.toInt(), timePass.toInt())
                    mView.getRecordAudioView().refreshView(if (nearTimeLimit) 4 else 1)
                }
                // Reschedules itself even after an overflow stop. The next run exits once the
                // meter is no longer recording.
                handler.postDelayed(this, POLL_DELAY)
            } else {
                Log.d(TAG, "Recoding is stopped, stop mPollTask")
            }
        }
    }

    private fun maxRecordDuration() = AKCAppConfiguration.audioMaxDuration()

    /**
     * 根据指定的声音邮件（可以是震动也可以是铃声）反馈给录音开始和录音结束事件
     * @param event RecordEvent
     */
    private fun playEventFeedback(event: RecordEvent) {
        // Normal ringer mode plays the matching sound for both events. Vibrate mode only vibrates
        // on start. Silent mode, or a null audioManager, gives no feedback.
        if (event == RecordEvent.START_EVENT && audioManager?.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            playCustomRingtone(RecordEvent.START_EVENT)
        } else if (event == RecordEvent.START_EVENT && audioManager?.ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            vibrateShort()
        } else if (event == RecordEvent.START_EVENT && audioManager?.ringerMode == AudioManager.RINGER_MODE_SILENT) {
            Log.d(TAG, "record start and the device is in silent")
        } else if (event == RecordEvent.STOP_EVENT && audioManager?.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            playCustomRingtone(RecordEvent.STOP_EVENT)
        } else if (event == RecordEvent.STOP_EVENT && audioManager?.ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            // 震动模式下结束录音不做反馈
        } else if (event == RecordEvent.STOP_EVENT && audioManager?.ringerMode == AudioManager.RINGER_MODE_SILENT) {
            Log.d(TAG, "record end and the device is in silent")
        }
    }

    /**
     * 播放定制RingTone
     * @param event RecordEvent
     */
    private fun playCustomRingtone(event: RecordEvent) {
        try {
            if (this.ringtonePlayer != null) {
                // The event name is the key the init block used to load the raw sound, so the two
                // must stay in sync.
                this.ringtonePlayer!!.play(event.recordEventName, false)
            }
        } catch (e: Exception) {
            Log.w(TAG, "Error while trying to play custom-ringtone!")
        }

    }

    /**
     * 停顿一段时间后在发送最后的语音消息
     */
    override fun stopRecord(send: Boolean, countToNow: Boolean) {
        // Stops a second caller while a stop is already pending. The flag stays set until
        // startRecord or the resume dialog clears it.
        if (stopping) {
            Log.w(TAG, "is handled")
            return
        }
        stopping = true
        overFlow = false
        mView.getRecordAudioView().faceLayout().displayVoiceHint()
        // Replaces the previous observer, so destroy disposes only the latest stop.
        stopObserver = object : ResultObserver<String>() {
            override fun onNext(t: String) {
                // Stops the amplitude poll on the main thread after the meter has been stopped.
                handler.removeCallbacks(amplitudePollTask)
                if (send) {
                    var audioFilename = ""
                    try {
                        // Looks in the temp directory, which is where startRecord wrote the file.
                        audioFilename = StringBuilder(FileUtil.getTempUserAudioPath()!!).append(voiceName).toString()
                        if (FileUtil.isFileExist(audioFilename)) {
                            Log.d(TAG, "we start send voice message after record audio end,filename:$audioFilename,exists")
                            //取消长按任务
                            cancelLongTouchTask()
                            //停止波形图，关闭弹出框
                            mView.getRecordAudioView().hideRecordPopView()
                            val audioTimeLen = getRecordTimeLen()
                            if (audioTimeLen < 1) {
                                //录音不足1秒，不发送
                                handleTooShort()
                            } else {
                                if (sendAllowed) {
                                    // With countToNow, the length is the time since startTime, for
                                    // example 10000 to 15500 ms gives 5 s. Otherwise the stored
                                    // whole-second length is used.
                                    mView.getAudioSend().sendAudioMessage(audioFilename, if (countToNow) (Calendar.getInstance().timeInMillis - startRecordTime()).toInt() / 1000 else audioTimeLen)
                                    //重置状态
                                    startTime = 0L
                                    endTime = 0L
                                    mView.getRecordAudioView().setTime(0, 0)
                                } else Log.w(TAG, "for other excp we can't send audio message")
                            }
                        } else {
                            Log.i(TAG, "we start send voice message after record audio end,filename:$audioFilename,doesn't exist.")
                            mView.getRecordAudioView().iBaseActivity().showToast(StringIds.media_record_no_right)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // Always cleared after a send attempt, even when the send fails or throws.
                        voiceName = ""
                    }
                }
            }
        }
        // Stopping waits 300 ms on the IO scheduler before the meter is stopped. The result is
        // then handled on the main thread.
        Observable.timer(300, TimeUnit.MILLISECONDS, Schedulers.io()).map {
            getSoundMeter().stop()
            "stop-over"
        }.observeOn(AndroidSchedulers.mainThread()).subscribe(stopObserver)
    }

    override fun startRecordTime() = startTime

    /**
     * 获取震动器并短暂震动
     */
    private fun vibrateShort() {
        var vibrator: Vibrator? = null
        val ctx = this.context
        val obj = ctx?.getSystemService(Context.VIBRATOR_SERVICE)
        if (obj is Vibrator) {
            vibrator = obj
        }
        // On API 26 and above, vibrates once for 60 ms at amplitude 30. Older versions vibrate for
        // 100 ms. Nothing happens if no vibrator service is found.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator?.vibrate(
                    VibrationEffect.createOneShot(
                            60, 30));
        } else {
            vibrator?.vibrate(100)
        }
    }

    init {
        // Both the context and the audio manager come from the host activity. A failed cast leaves
        // audioManager null, which disables ringer-based feedback.
        context = this.mView.getRecordAudioView().iBaseActivity().context
        audioManager = this.context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        // Loads the start and stop sounds under the same names that RecordEvent supplies to
        // playCustomRingtone.
        this.ringtonePlayer = RingtonePlayer(2, 3).setRingtoneType(4).load(context, RecordEvent.START_EVENT.recordEventName, RawIds.audio_start_record).load(context, RecordEvent.STOP_EVENT.recordEventName, RawIds.audio_stop_record)
    }

    /**
     * A single meter instance is shared by every recording this presenter makes. Its
     * isRecordStarting flag gates both the poll and the start callbacks.
     */
    private val soundMeter = SoundMeter()

    companion object {
        private const val TAG = "IRecordAudioViewPresenterImpl"

        /**
         * 音量波形检查延迟
         */
        private const val POLL_DELAY = 80L
    }

}
