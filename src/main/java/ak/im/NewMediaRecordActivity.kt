/*
 * Runs a camera screen that previews through Camera2 into a TextureView, records an MP4 with
 * MediaRecorder, plays the clip back in a second TextureView, and returns the video and thumbnail
 * paths as the activity result. Once the preview texture is available, selectBackCamera and
 * openCamera run; onOpened builds mPreviewCaptureRequest and a session, and onConfigured starts
 * the repeating request. Recording replaces that session with one that also targets the recorder
 * surface, and stopping tears down the session, recorder and camera before building the playback
 * view and calling preparePlayer. Much state is shared across callbacks: mPreviewCaptureRequest
 * and mCameraCaptureSession, the torch flag, the recording counter, and the playback flags that
 * decide when the seek timer must be restarted.
 */
package ak.im

import im.ui.view.CustomTextView
import ak.im.utils.AutoSizeUtils2
import ak.im.utils.BitmapHelper
import ak.im.utils.DateUtils
import ak.im.utils.FileUtil
import ak.im.utils.LocalizedStringUtil
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.jakewharton.rxbinding2.view.RxView
import ak.im.doc.DensityUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import ak.im.schedule.Schedulers
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import app.res.ColorRes2
import app.res.DrawableIds
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.util.gone
import app.util.visible
import java.io.File
import java.io.IOException
import java.util.Arrays
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

class NewMediaRecordActivity : AppCompatActivity() {
    /**
     * Camera ids compared against mCurrentSelectCamera; switchCamera alternates between exactly
     * these two strings, while selectBackCamera may store any id from the device list.
     */
    companion object {
        val frontId = "0"
        val backId = "1"
    }

    /**
     * Computed once per activity instance, so every recording in this screen goes to the same
     * file; prepareRecorder deletes it before each new take, and the thumbnail shares the same
     * base name.
     */
    val constPath = FileUtil.getGlobalCachePath() + DateUtils.getRightTime()
    val path = "$constPath.mp4"
    val thumbPath = "$constPath.jpg"
    /**
     * Buffer size for the preview surface; onOpened replaces it with getMatchingSize on every
     * camera open, and createRecordSession reuses whatever it holds then.
     */
    var cameraSize = Size(640, 480)
    var mCurrentSelectCamera = backId//默认后置相机
    /**
     * Replaced by preparePlayer each time a playback surface becomes available, so references to
     * an older player go stale.
     */
    var mediaPlayer = MediaPlayer()
    var currentRecordTime = "00:00"

    /**
     * Set by resetTimer from the final second count and shown as the end time of playback.
     */
    var videoTime = "00:00"

    /**
     * Low-resolution snapshot of the preview taken when recording starts; shown as a still in
     * preview state and written as the thumbnail on send.
     */
    var bitmap: Bitmap? = null
    var cameraManager: CameraManager? = null
    var mCameraDevice: CameraDevice? = null
    var mCameraDeviceStateCallback: CameraDevice.StateCallback? = null
    /**
     * Rebuilt by onOpened and createRecordSession; toggleFlash mutates it and onConfigured builds
     * from it, so a flash mode set here carries into the next configured session.
     */
    var mPreviewCaptureRequest: CaptureRequest.Builder? = null//当前预览回话请求
    var mSessionStateCallback: CameraCaptureSession.StateCallback? = null
    var mCameraCaptureSession: CameraCaptureSession? = null
    var mSessionCaptureCallback: CameraCaptureSession.CaptureCallback? = null
    /**
     * Stays null in this class, so Camera2 delivers device and session callbacks on the calling
     * thread's looper.
     */
    var mChildHandler: Handler? = null
    var mMediaRecorder: MediaRecorder? = null
    /**
     * True while the torch is on; reset to false on camera switch and when entering preview state,
     * since the torch setting does not survive those.
     */
    var toOpenFlashLight = false

    @SuppressLint("MissingPermission", "CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_new_media_record)
        cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
        initMediaRecorder()
        findViewById<TextureView>(ViewIds.texture).run {
            // Passing false makes the listener open the camera, not the player, once the surface
            // is ready.
            surfaceTextureListener = createSurfaceListener(false)
        }
        initDeviceStateCallback()
        initSessionStateCallback()
        initSessionCaptureCallback()
        /**
         * 开始录制按钮
         */
        findViewById<LinearLayout>(ViewIds.record_switch).run {
            // throttleFirst lets only the first click in each one-second window start a recording,
            // so a double tap cannot start two.
            RxView.clicks(this).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe { onRecordSwitchClick(this@NewMediaRecordActivity, it) }
        }

        /**
         * 停止拍摄
         */
        findViewById<ImageView>(ViewIds.recordStop).setOnClickListener {
            onRecordStopClick(this@NewMediaRecordActivity, it)
        }

        /**
         * 闪光灯按钮
         */
        findViewById<FrameLayout>(ViewIds.flash_switch).setOnClickListener {
            onFlashClick(this@NewMediaRecordActivity, it)
        }

        /**
         * 切换镜头
         */
        findViewById<LinearLayout>(ViewIds.change_switch).setOnClickListener {
            onChangeCameraClick(this@NewMediaRecordActivity, it)
        }

        /**
         * 退出拍摄功能
         */
        findViewById<LinearLayout>(ViewIds.cancel_switch).setOnClickListener {
            onCancelClick(this@NewMediaRecordActivity, it)
        }

        /**
         * 播放视频按钮
         */
        findViewById<LinearLayout>(ViewIds.play_switch).setOnClickListener {
            onPlayClick(this@NewMediaRecordActivity, it)
        }

        /**
         * 退出播放功能
         */
        findViewById<LinearLayout>(ViewIds.cancel_switch_play).setOnClickListener {
            onCancelPlayClick(this@NewMediaRecordActivity, it)
        }

        /**
         * 开启seekbar监听
         */
        findViewById<SeekBar>(ViewIds.progress).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Seeking is ignored until the player's prepared listener has run.
                if (videoPrepare) {
                    mediaPlayer.pause()
                    // Progress is a percentage; for example progress 50 on an 8000 ms clip gives
                    // 0.5 × 8000 = 4000 ms.
                    currentSeek = (seekBar.progress.toDouble() / 100 * mediaPlayer.duration).toInt()
                    mediaPlayer.seekTo(currentSeek)
                    mediaPlayer.start()
                    // At 100 the seek lands on the end and completion fires at once, so the button
                    // is left showing play.
                    if (seekBar.progress < 100) {
                        findViewById<ImageView>(ViewIds.play_img).setImageResource(DrawableIds.video_stop)
                        findViewById<CustomTextView>(ViewIds.play_txt).setText(getText(StringIds.stop))
                    }
                    // Each of these flags means timerSeek was cancelled, so the timer is restarted
                    // only then, avoiding a second task on a running timer.
                    if (isPausePlay) {
                        startProgressTimer()
                        isPausePlay = !isPausePlay
                    }
                    if (isPlayComplete) {
                        startProgressTimer()
                        isPlayComplete = !isPlayComplete
                    }
                }
            }

        })
        /**
         * 发送视频
         */
        findViewById<LinearLayout>(ViewIds.send_switch).setOnClickListener {
            onSendClick(this@NewMediaRecordActivity, it)
        }
    }


    /**
     * A fresh recorder; stopRecording releases it and sets the field to null, so
     * createRecordSession calls this again before the next take.
     */
    private fun initMediaRecorder() {
        mMediaRecorder = MediaRecorder()

    }

    private fun initSessionCaptureCallback() {
        mSessionCaptureCallback = CaptureCallbackAdapter()
    }

    /**
     * Every override only forwards to super; an instance is passed with the repeating request in
     * onConfigured.
     */
    private class CaptureCallbackAdapter : CameraCaptureSession.CaptureCallback() {
        override fun onCaptureCompleted(session: CameraCaptureSession, request: CaptureRequest, result: TotalCaptureResult) {
            super.onCaptureCompleted(session, request, result)
        }

        override fun onCaptureFailed(session: CameraCaptureSession, request: CaptureRequest, failure: CaptureFailure) {
            super.onCaptureFailed(session, request, failure)
        }

        override fun onCaptureProgressed(session: CameraCaptureSession, request: CaptureRequest, partialResult: CaptureResult) {
            super.onCaptureProgressed(session, request, partialResult)
        }

        override fun onCaptureStarted(session: CameraCaptureSession, request: CaptureRequest, timestamp: Long, frameNumber: Long) {
            super.onCaptureStarted(session, request, timestamp, frameNumber)
        }
    }

    private fun initSessionStateCallback() {
        mSessionStateCallback = object : CameraCaptureSession.StateCallback() {
            override fun onConfigureFailed(session: CameraCaptureSession) {
            }

            // Serves both the preview session and the recording session, submitting whatever
            // mPreviewCaptureRequest holds at the moment the session is configured.
            override fun onConfigured(session: CameraCaptureSession) {
                mCameraCaptureSession = session
                try {
                    mCameraCaptureSession?.setRepeatingRequest(mPreviewCaptureRequest!!.build(), mSessionCaptureCallback, mChildHandler)
                } catch (e: CameraAccessException) {
                    e.printStackTrace()
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                }
            }

        }
    }

    /**
     * 创建 TextureView 的监听，toPlay 为 true 时播放录制的视频，否则打开后置摄像头预览
     */
    private fun createSurfaceListener(toPlay: Boolean): TextureView.SurfaceTextureListener {
        return SurfaceListener(toPlay, this)
    }

    /**
     * Only onSurfaceTextureAvailable acts; toPlay picks between starting playback and opening the
     * back camera.
     */
    private class SurfaceListener(private val toPlay: Boolean, private val activity: NewMediaRecordActivity) : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        }

        /**
         * Returning false leaves releasing the SurfaceTexture to the app under the TextureView
         * contract.
         */
        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
            return false
        }

        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
            if (toPlay) {
                activity.preparePlayer(surface)
            } else {
                activity.selectBackCamera()
                activity.openCamera()
            }

        }
    }

    /**
     * 点击录制按钮
     */
    private fun onRecordSwitchClick(activity: NewMediaRecordActivity, it: Any?) {
        // Status 1 is what onPause checks to stop a recording in progress.
        activity.currentStatus = 1
        activity.showRecordingState()
        activity.startRecording()
        // The snapshot is a tenth of the screen size, e.g. 108×192 on a 1080×1920 screen.
        activity.bitmap = activity.findViewById<TextureView>(ViewIds.texture).getBitmap(AutoSizeUtils2.getScreenWidth(activity) / 10, AutoSizeUtils2.getScreenHeight(activity) / 10)
    }

    private fun onRecordStopClick(activity: NewMediaRecordActivity, it: View) {
        // timerCount counts whole recorded seconds; clips shorter than two seconds are refused and
        // recording continues.
        if (activity.timerCount < 2) {
            Toast.makeText(activity, LocalizedStringUtil.getString(activity, StringIds.shoot_time_error), Toast.LENGTH_SHORT).show()
            return
        }
        // stopRecording runs before showPreviewState because resetTimer inside it sets videoTime,
        // which showPreviewState displays as the end time.
        activity.currentStatus = 2
        activity.stopRecording()
        activity.showPreviewState()
        if (activity.playView != null) {
            activity.playView = null
        }
        // A new TextureView is built for each playback; onCancelPlayClick removes the old one from
        // the layout.
        activity.playView = TextureView(activity)
        // The view keeps a 3:4 width-to-height ratio, e.g. a 1080 px wide screen gives a 1440 px
        // tall view.
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (AutoSizeUtils2.getScreenWidth(activity) * (4.0 / 3.0)).toInt())
        params.topMargin = DensityUtils.dipToPx(activity, 24f)
        activity.playView?.layoutParams = params
        activity.playView?.setOnClickListener { onBottomBarToggle(activity, it) }
        activity.findViewById<LinearLayout>(ViewIds.content).addView(activity.playView)
        // The listener fires once the added view gets its surface, which then calls preparePlayer
        // on it.
        activity.playView?.surfaceTextureListener = activity.createSurfaceListener(true)
    }

    private fun onBottomBarToggle(activity: NewMediaRecordActivity, it: View) {
        // Tapping the playback view shows or hides the playback control bar.
        activity.findViewById<RelativeLayout>(ViewIds.back_bottom_play).visibility = if (activity.findViewById<RelativeLayout>(ViewIds.back_bottom_play).visibility == View.GONE) View.VISIBLE else View.GONE
    }

    /**
     * 开关闪光灯
     */
    private fun onFlashClick(activity: NewMediaRecordActivity, it: View) {
        // The current flag is passed as off, so a lit torch is turned off and an unlit one turned
        // on; the icon then reflects the flag toggleFlash left.
        activity.toggleFlash(toOpenFlashLight)
        findViewById<ImageView>(ViewIds.flashIcon).setImageResource(if (toOpenFlashLight) DrawableIds.flash else DrawableIds.no_flash)
    }

    /**
     * 点击切换摄像头
     */
    private fun onChangeCameraClick(activity: NewMediaRecordActivity, it: View) {
        activity.switchCamera()
    }

    /**
     * 退出拍摄模式
     */
    private fun onCancelClick(activity: NewMediaRecordActivity, it: View) {
        // Leaving discards the recorded file so no clip stays in the cache.
        if (FileUtil.isFileExist(activity.path)) {
            FileUtil.deleteFile(activity.path)
        }
        activity.finish()
    }

    /**
     * isPausePlay and isPlayComplete record that timerSeek was cancelled; videoPrepare gates play
     * and seek until the player is prepared; currentSeek is a position in milliseconds used by the
     * prepared listener and the seek bar.
     */
    var isPausePlay = false
    var playView: TextureView? = null
    var currentSeek = 0
    var videoPrepare = false
    var currentStatus = 0//0:空闲 1:录制中 2:播放视频
    var isPlayComplete = false

    /**
     * 播放视频
     */
    private fun onPlayClick(activity: NewMediaRecordActivity, it: View) {
        // Does nothing until preparePlayer's prepared listener has run.
        if (!activity.videoPrepare) return
        if (activity.mediaPlayer.isPlaying) {
            findViewById<ImageView>(ViewIds.play_img).setImageResource(DrawableIds.video_play)
            findViewById<CustomTextView>(ViewIds.play_txt).setText(getText(StringIds.play))
            activity.mediaPlayer.pause()
            isPausePlay = true
            // A cancelled java.util.Timer cannot schedule again, so it is replaced for
            // startProgressTimer to use later.
            activity.timerSeek.cancel()
            activity.timerSeek = Timer()

        } else {
            findViewById<ImageView>(ViewIds.play_img).setImageResource(DrawableIds.video_stop)
            findViewById<CustomTextView>(ViewIds.play_txt).setText(getText(StringIds.stop))
            activity.mediaPlayer.start()
            activity.startProgressTimer()
        }
    }

    /**
     * 退出预览视频状态
     */
    private fun onCancelPlayClick(activity: NewMediaRecordActivity, it: View) {
        // Removes the playback view from the layout before the camera preview is restored.
        if (playView != null) {
            activity.findViewById<LinearLayout>(ViewIds.content).removeView(playView)
        }
        // The file at path is kept, so a later send or playback still finds it.
        activity.mediaPlayer.stop()
        activity.resetPlayerUi()
        activity.selectBackCamera()
        activity.openCamera()
        isPausePlay = false
        isPlayComplete = false

    }

    /**
     * 点击发送
     */
    private fun onSendClick(activity: NewMediaRecordActivity, it: View) {
        activity.saveAndSendVideo()
    }

    /**
     * 打开摄像头
     */
    @SuppressLint("MissingPermission")
    private fun openCamera() {
        try {
            // The device callback must already be set by initDeviceStateCallback; access errors
            // are only logged.
            cameraManager?.openCamera(mCurrentSelectCamera, mCameraDeviceStateCallback!!, mChildHandler)
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
    }

    private fun preparePlayer(texture: SurfaceTexture) {
        try {
            // The old player is reset and a new one created, so each surface gets its own player.
            mediaPlayer.reset()
            mediaPlayer = MediaPlayer()
            mediaPlayer.setDataSource(this, Uri.parse(path))
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mediaPlayer.setSurface(Surface(texture))
            // After seeking to currentSeek, start followed by pause leaves the player paused at
            // that position; setting videoPrepare then enables the play and seek controls.
            mediaPlayer.setOnPreparedListener {
                Log.i("lwxxxx", "t")
                gone(findViewById(ViewIds.img))
                it.seekTo(currentSeek)
                it.start()
                it.pause()
                videoPrepare = true
            }
            // prepareAsync returns at once; the listeners above run when preparation or playback
            // finishes.
            mediaPlayer.setOnCompletionListener { onPlayCompletion(this, it) }
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            videoPrepare = false
            e.printStackTrace()
        }
    }

    private fun onPlayCompletion(activity: NewMediaRecordActivity, it: MediaPlayer) {
        // Rewinds to 0 and replaces the cancelled timer, so the next play starts from the
        // beginning with a usable timer.
        currentSeek = 0
        activity.timerSeek.cancel()
        activity.timerSeek = Timer()
        activity.mediaPlayer.seekTo(currentSeek)
        findViewById<SeekBar>(ViewIds.progress).progress = 100
        findViewById<ImageView>(ViewIds.play_img).setImageResource(DrawableIds.video_play)
        findViewById<CustomTextView>(ViewIds.play_txt).setText(getText(StringIds.play))
        isPlayComplete = true
        // The start label is set to the full length so the bar reads as finished.
        findViewById<CustomTextView>(ViewIds.startTime).text=findViewById<CustomTextView>(ViewIds.endTime).text
    }

    private fun selectBackCamera() {
        try {
            val cameraIdList = cameraManager?.cameraIdList
            // Returns on the first back-facing lens; if none is found, mCurrentSelectCamera keeps
            // its previous id.
            for (cameraId in cameraIdList!!) {
                val cameraCharacteristics = cameraManager?.getCameraCharacteristics(cameraId)
                val value = cameraCharacteristics?.get(CameraCharacteristics.LENS_FACING)
                if (value == CameraCharacteristics.LENS_FACING_BACK) {
                    mCurrentSelectCamera = cameraId
                    return
                }
            }
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * 保存视频并发送
     */

    private fun saveAndSendVideo() {
        // Writing the thumbnail runs off the main thread; the result is set and the activity
        // finished back on the UI thread.
        doAsync {
            Log.i("lwxx", "size is ${File(path).length()}")
            // With no snapshot no thumbnail file is written, but its path is still put in the
            // result.
            bitmap?.let {
                BitmapHelper.saveImage(it, thumbPath)
            }
            uiThread {
                val intent = Intent()
                intent.putExtra("video_path_key", path)
                intent.putExtra("video_thumb_key", thumbPath)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

    }

    /**
     * Shared by startProgressTimer and the pause, completion and seek handlers; whenever it is
     * cancelled it is replaced with a new Timer.
     */
    var timerSeek: Timer = Timer()
    private fun startProgressTimer() {
        val progressTask = object : TimerTask() {
            override fun run() {
                // Example: position 3000 ms of 12000 ms gives 0.25, so progress 25 and a start
                // label of 00:03.
                val currentPosition = mediaPlayer.currentPosition.toDouble()
                val total = mediaPlayer.duration.toDouble()
                val currentDuration = currentPosition / total// 控件显示的进度
                Log.i("lwxpro", "$currentDuration***${(100 * currentDuration).toInt()}***${mediaPlayer.currentPosition}***${mediaPlayer.duration.toDouble()}")
                runOnUiThread {
                    findViewById<CustomTextView>(ViewIds.startTime).text = formatTime(Math.floor(mediaPlayer.currentPosition.toDouble() / 1000).toInt(), false)
                    findViewById<SeekBar>(ViewIds.progress).progress = (currentDuration * 100).toInt()

                }

            }

        }
        // Runs immediately and then every 500 ms until the timer is cancelled.
        timerSeek.schedule(progressTask, 0, 500)
    }

    /**
     * timerCount holds seconds recorded so far; timer is the subscription that advances it.
     */
    var timerCount = 0
    var timer: Disposable? = null

    /**
     * 开始录制
     */
    private fun startRecording() {
        videoTime = "00:00"
        // createRecordSession prepares the recorder, which must happen before start.
        createRecordSession()
        mMediaRecorder?.start()
        startTimer()

    }

    private fun startTimer() {
        // The count is bumped on an io thread and the label updated on the main thread; each tick
        // also sleeps one second before incrementing.
        timer = Observable.interval(0, 1, TimeUnit.SECONDS).observeOn(Schedulers.io()).map {
            Thread.sleep(1000)
            timerCount++
            timerCount

        }.observeOn(AndroidSchedulers.mainThread()).subscribe {
            // Past 120 seconds the count is pulled back to 120, the label shows 02:00, and the
            // stop button is clicked programmatically to end the take.
            if (it > 120) {
                timerCount--
                findViewById<CustomTextView>(ViewIds.record_time).text = formatTime(timerCount, false)
                findViewById<ImageView>(ViewIds.recordStop).performClick()
                timer?.dispose()

            } else {
                findViewById<CustomTextView>(ViewIds.record_time).text = formatTime(it, true)

            }
        }
    }

    /**
     * 停止录制
     */
    private fun stopRecording() {
        try {
            // The repeating request is stopped and the session closed before the recorder is
            // stopped, so no more frames go to its surface.
            mCameraCaptureSession?.stopRepeating()
            mCameraCaptureSession?.close()
            mCameraCaptureSession = null
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
        // After release the recorder cannot be reused, hence the field is nulled for
        // createRecordSession to rebuild.
        mMediaRecorder?.stop()
        mMediaRecorder?.reset()
        mMediaRecorder?.release()
        mMediaRecorder = null
        resetTimer()
        closeCamera()
    }

    private fun resetTimer() {
        timer?.dispose()
        // videoTime is taken from timerCount before the count is cleared.
        videoTime = formatTime(timerCount, false)
        findViewById<CustomTextView>(ViewIds.record_time).text = "00:00"
        timerCount = 0
    }

    /**
     * 切换摄像头
     */
    private fun switchCamera() {
        mCameraDevice?.close()
        // Any id other than backId, including one chosen by selectBackCamera, switches to backId
        // here only if it equals frontId; otherwise it goes to frontId.
        val isBackCamera = mCurrentSelectCamera == backId
        mCurrentSelectCamera = if (isBackCamera) frontId else backId
        openCamera()
        toOpenFlashLight = false
        findViewById<ImageView>(ViewIds.flashIcon).setImageResource(if (toOpenFlashLight) DrawableIds.flash else DrawableIds.no_flash)
    }

    /**
     * 开关闪光灯，off 为 true 时关闭
     */
    private fun toggleFlash(off: Boolean) {
        // Flash support is checked on the currently selected camera; without it a toast is shown
        // and nothing changes.
        val cameraCharacteristics = cameraManager?.getCameraCharacteristics(mCurrentSelectCamera)
        val flashIsAvailable = cameraCharacteristics?.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)
        if (flashIsAvailable != true) {
            Toast.makeText(this, LocalizedStringUtil.getString(this, StringIds.flash_light_error), Toast.LENGTH_SHORT).show()
            return
        }
        try {
            if (off) {
                mPreviewCaptureRequest?.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF)
            } else {
                mPreviewCaptureRequest?.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH)
            }
            mPreviewCaptureRequest?.let {
                mCameraCaptureSession?.setRepeatingRequest(it.build(), null, null)
            }
            // The flag changes only after the request was sent, so a failure leaves it at its old
            // value.
            toOpenFlashLight = !off
        } catch (e: Exception) {
            // On failure the icon is redrawn from the unchanged flag.
            findViewById<ImageView>(ViewIds.flashIcon).setImageResource(if (toOpenFlashLight) DrawableIds.flash else DrawableIds.no_flash)

            e.printStackTrace()
            Toast.makeText(this, LocalizedStringUtil.getString(this, StringIds.flash_light_error), Toast.LENGTH_SHORT).show()
        }
    }

    private fun showPreviewState() {
        gone(findViewById(ViewIds.recordStop))
        // Hides recording controls and shows the playback bar with the captured still in place of
        // the live texture.
        gone(findViewById<LinearLayout>(ViewIds.top_background))
        gone(findViewById<CustomTextView>(ViewIds.record_time))
        gone(findViewById<RelativeLayout>(ViewIds.back_bottom))
        gone(findViewById<ImageView>(ViewIds.flashIcon))
        findViewById<ImageView>(ViewIds.play_img).setImageResource(DrawableIds.video_play)
        findViewById<CustomTextView>(ViewIds.play_txt).setText(getText(StringIds.play))
        visible(findViewById<RelativeLayout>(ViewIds.back_bottom_play))
        visible(findViewById<ImageView>(ViewIds.img))
        // The live texture is hidden only when a snapshot exists to stand in for it.
        if (bitmap != null) {
            findViewById<ImageView>(ViewIds.img).setImageBitmap(bitmap)
            findViewById<TextureView>(ViewIds.texture).visibility = View.GONE
        }
        findViewById<CustomTextView>(ViewIds.endTime).text = videoTime
        toOpenFlashLight = false
        findViewById<ImageView>(ViewIds.flashIcon).setImageResource(if (toOpenFlashLight) DrawableIds.flash else DrawableIds.no_flash)


    }

    private fun showRecordingState() {
        gone(findViewById(ViewIds.back_bottom))
        gone(findViewById(ViewIds.flashIcon))

        visible(findViewById(ViewIds.recordStop))
        // The red background marks the timer as recording; resetPlayerUi sets it transparent
        // again.
        findViewById<CustomTextView>(ViewIds.record_time).setBackgroundColor(resources.getColor(ColorRes2.red))

    }

    private fun resetPlayerUi() {
        // Reverses showPreviewState and clears the playback position display so the camera
        // controls are back.
        findViewById<CustomTextView>(ViewIds.startTime).text = "00:00"
        findViewById<SeekBar>(ViewIds.progress).progress = 0
        gone(findViewById(ViewIds.back_bottom_play))
        gone(findViewById(ViewIds.img))
        visible(findViewById<LinearLayout>(ViewIds.top_background))
        visible(findViewById<ImageView>(ViewIds.flashIcon))
        visible(findViewById<RelativeLayout>(ViewIds.back_bottom))
        visible(findViewById<TextureView>(ViewIds.texture))
        visible(findViewById<CustomTextView>(ViewIds.record_time))
        findViewById<CustomTextView>(ViewIds.record_time).setBackgroundColor(resources.getColor(ColorRes2.transparent))

    }

    /**
     * 初始化摄像头监听
     */
    private fun initDeviceStateCallback() {
        mCameraDeviceStateCallback = object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) {
                try {
                    mCameraDevice = camera
                    // Replaces cameraSize with the chosen size; getMatchingSize falls back to
                    // 640×480 rather than returning null.
                    if (getMatchingSize() != null) {
                        cameraSize = getMatchingSize()
                    }
                    val surfaceTexture = findViewById<TextureView>(ViewIds.texture).surfaceTexture
                    // The preview buffer takes cameraSize so the camera's output matches the
                    // chosen stream size.
                    surfaceTexture?.setDefaultBufferSize(cameraSize.width, cameraSize.height)
                    val surface = Surface(surfaceTexture)
                    mPreviewCaptureRequest = mCameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
                    mPreviewCaptureRequest?.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                    mPreviewCaptureRequest?.addTarget(surface)
                    // The session callback's onConfigured starts the preview once this session is
                    // ready.
                    mCameraDevice?.createCaptureSession(Arrays.asList(surface), mSessionStateCallback!!, mChildHandler)

                } catch (e: CameraAccessException) {
                    e.printStackTrace()
                }
            }

            override fun onDisconnected(camera: CameraDevice) {
            }

            override fun onError(camera: CameraDevice, error: Int) {
            }
        }
    }

    /**
     * 关闭摄像头
     */
    private fun closeCamera() {
        mCameraDevice?.close()
    }

    /**
     * 创建视频录制会话
     */
    private fun createRecordSession() {
        try {
            // Any previous session is closed before a new one is made, since the device runs one
            // session at a time.
            mCameraCaptureSession?.stopRepeating()
            mCameraCaptureSession?.close()
            mCameraCaptureSession = null
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }

        // Rebuilt here because stopRecording nulls the recorder after a take.
        if (mMediaRecorder == null) {
            initMediaRecorder()
        }
        // The recorder must be prepared before its surface is read on the next lines.
        prepareRecorder()
        val surfaceTexture = findViewById<TextureView>(ViewIds.texture).surfaceTexture
        surfaceTexture?.setDefaultBufferSize(cameraSize.width, cameraSize.height)
        val surface = Surface(surfaceTexture)
        val recorderSurface = mMediaRecorder!!.surface
        try {
            mPreviewCaptureRequest = mCameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
            mPreviewCaptureRequest?.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
            mPreviewCaptureRequest?.addTarget(surface)
            mPreviewCaptureRequest?.addTarget(recorderSurface)
            mCameraDevice?.createCaptureSession(listOf(surface, recorderSurface), mSessionStateCallback!!, mChildHandler)
            // If the torch was on, toggleFlash(false) sets torch mode on the new builder, which
            // onConfigured then submits with the new session.
            if (toOpenFlashLight) toggleFlash(!toOpenFlashLight)
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
    }


    /**
     * 准备录制视频
     */
    private fun prepareRecorder() {
        // The same path is reused per instance, so an older take is deleted first.
        val file = File(path)
        if (file.exists()) file.delete()
        mMediaRecorder!!.run {
            setAudioSource(MediaRecorder.AudioSource.DEFAULT)
            setVideoSource(MediaRecorder.VideoSource.SURFACE)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            // 2 × 1024 × 1024 = 2097152 bits per second.
            setVideoEncodingBitRate(2 * 1024 * 1024)
            setVideoFrameRate(20)
            setVideoSize(640, 480)
            // 121000 ms, one second beyond the 120-second cutoff startTimer enforces.
            setMaxDuration(121 * 1000)//限制录制时长2分钟
            // Rotation hint in degrees written into the file, chosen by whether the selected id
            // equals backId.
            setOrientationHint(if (mCurrentSelectCamera == backId) 270 else 90)
            setPreviewDisplay(Surface(findViewById<TextureView>(ViewIds.texture).surfaceTexture))
            setOutputFile(file.absolutePath)
            try {
                prepare()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 从支持的视频像素中找到近似于屏幕的像素大小
     */
    private fun getMatchingSize(): Size {
        var result: Size? = null
        try {
            val cameraCharacteristics = cameraManager?.getCameraCharacteristics(frontId)
            // Candidate sizes come from the JPEG output sizes of the camera with id frontId,
            // whichever camera is open.
            val sizes = cameraCharacteristics?.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)?.getOutputSizes(ImageFormat.JPEG)
            val display = resources.displayMetrics
            val windowWidth = display.widthPixels
            val windowHeight = display.heightPixels
            Log.e("NewMediaRecordActivity", "getMatchingSize2: 屏幕密度宽度=$windowWidth")
            Log.e("NewMediaRecordActivity", "getMatchingSize2: 屏幕密度高度=$windowHeight")
            // Example with a 1080×1920 screen: 4000×3000 gives distance 840, not under 1080,
            // skipped; 1920×1080 gives 0, picked; 1280×960 gives 120, within 200 of 0, so widths
            // are compared and 1280 is farther from 1920, so 1920×1080 stays.
            var temp = windowWidth
            sizes!!.forEach {
                Log.i("NewMediaRecordActivity", "current itemSize w=${it.width}h=${it.height}")
                val tempLongth = Math.abs(windowWidth - it.height)
                if (Math.abs(temp - tempLongth) > 200) {
                    if (temp > tempLongth) {
                        temp = tempLongth
                        result = it
                    }
                } else {
                    if (result == null || Math.abs(windowHeight - it.width) < Math.abs(windowHeight - result!!.width)) {
                        temp = tempLongth
                        result = it
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A missing map, an exception, or no size passing the tests all end in the 640×480
        // default.
        if (result == null) {
            Log.e("NewMediaRecordActivity", "something wrong ,camera choosed failed ,use default")
            result = Size(640, 480)
        }
        Log.e("NewMediaRecordActivity", "getMatchingSize2: 选择的分辨率宽度=${result!!.width}")
        Log.e("NewMediaRecordActivity", "getMatchingSize2: 选择的分辨率高度=${result!!.height}")
        return result!!
    }

    /**
     * 把秒数格式化为时长文字，need 为 true 时最后十秒显示剩余时间
     */
    private fun formatTime(time: Int, need: Boolean): String {
        // Examples: 7 gives 00:07, 65 gives 01:05, 75 gives 01:15, 125 with need false gives
        // 02:05; 130 and above give 00:00.
        return if (time in 0..9) {
            "00:0$time"
        } else if (10 <= time && time < 60) {
            "00:$time"
        } else if (60 <= time && time < 70) {
            "01:0${time - 60}"
        } else if (70 <= time && time < 120) {
            if (need && time >= 110) {
                // From 110 seconds, with need set, the localized remaining-seconds text is used,
                // cut at the first full-width comma; 112 seconds passes 8.
                val split = LocalizedStringUtil.getString(this, StringIds.time_remain_x_second, 120 - time).split("，")
                split[0]
            } else {
                "01:${time - 60}"
            }
        } else if (120 <= time && time < 130) {
            // During recording the label is blank in this range.
            if (need) {
                ""
            } else {
                "02:0${time - 120}"
            }
        } else {
            "00:00"
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The session is closed before the camera device it belongs to.
        mCameraCaptureSession?.run {
            close()
            mCameraCaptureSession = null
        }//关闭相机会话
        closeCamera()//关闭相机
        bitmap = null
        cameraManager = null
        mCameraDeviceStateCallback = null
    }

    override fun onPause() {
        super.onPause()
        // Clicking the play button while playing pauses playback and cancels the seek timer.
        if (mediaPlayer.isPlaying) {
            findViewById<LinearLayout>(ViewIds.play_switch).performClick()

        }
        // A recording in progress is stopped through the stop button, which also refuses takes
        // under two seconds.
        if (mMediaRecorder != null && currentStatus == 1) {
            findViewById<ImageView>(ViewIds.recordStop).performClick()
        }
    }

    override fun onRestart() {
        super.onRestart()
    }
}
