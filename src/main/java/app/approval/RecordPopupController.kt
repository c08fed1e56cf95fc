/*
 * Drives the audio-recording popup of a chat screen through the AudioRecordView interface. The
 * constructor finds the popup view in the activity, and init looks up its child views and the
 * activity's voice button, so every lateinit field is set before any other method runs. Callers
 * store the elapsed and remaining seconds with setTime and then call refreshView with a status
 * from 1 to 4. The status switches the popup between its elapsed-time, cancel, too-short and
 * countdown layouts.
 */
package app.approval

import ak.im.ui.activity.IBaseActivity
import im.ui.view.FaceRelativeLayout
import im.ui.view.RecordingAudioAnimView
import ak.im.utils.ResourceUtils
import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.res.DrawableRes2
import app.res.StringIds
import app.res.ViewIds
import ak.im.adapter.AudioRecordView
import app.util.gone
import app.util.visible

class RecordPopupController(var iBaseActivity: IBaseActivity) : AudioRecordView{
    private lateinit var timeTextView:TextView
    private lateinit var statusView: ImageView
    private lateinit var recordButton: ImageView
    private lateinit var animView: RecordingAudioAnimView
    private lateinit var hintTextView: TextView
    private var recordSeconds:Int = 0
    private lateinit var backLayout: View
    /**
     * Shown by status 4 as the argument of the remaining-time string; stays 5 until setTime is
     * first called.
     */
    private var remainSeconds:Int = 5
    private var recordView: View
    init {
        // recordView must be assigned here because it is not lateinit; init assigns it again along
        // with the other views.
        val recordView = iBaseActivity.activity.findViewById<View>(ViewIds.rcChat_popup)
        this.recordView = recordView
        init(recordView)
    }

    override fun displayRecordPopView() {
        recordView.visible()
    }

    override fun faceLayout(): FaceRelativeLayout {
        // Looked up in the activity on each call rather than kept in a field.
        return iBaseActivity.activity.findViewById<FaceRelativeLayout>(ViewIds.chat_input_layout)
    }

    override fun getRecordView(): View {
        return recordView
    }

    override fun hideRecordPopView() {
        recordView.gone()
    }

    override fun iBaseActivity(): IBaseActivity {
        return iBaseActivity
    }

    override fun init(recordView: View) {
        // The voice button belongs to the activity layout, not to the popup.
        this.recordButton = iBaseActivity.activity.findViewById<ImageView>(ViewIds.chat_voice_btn)
        this.recordView = recordView
        timeTextView = recordView.findViewById<TextView>(ViewIds.tv_time)
        statusView = recordView.findViewById<ImageView>(ViewIds.iv_status)
        animView = recordView.findViewById<RecordingAudioAnimView>(ViewIds.anim_view)
        hintTextView = recordView.findViewById<TextView>(ViewIds.tv_hint)
        backLayout = recordView.findViewById<View>(ViewIds.back_layout)
    }

    override fun levelChanged(level: Int) {
        // Forwards the recording level to the animation view.
        animView.changeLevel(level)
    }

    override fun recordImage(): ImageView {
        return recordButton
    }

    override fun refreshRecordingImage(resId: Int) {
        this.recordButton.setImageResource(resId)
    }

    @SuppressLint("SetTextI18n")
    override fun refreshView(status: Int) {
        // backLayout is re-enabled on every refresh and disabled only by status 2; a status
        // outside 1 to 4 changes nothing else.
        backLayout.isEnabled = true
        when(status) {
            // recording: show the elapsed time
            1 -> {
                recordView.isEnabled = true
                // Formats recordSeconds as minutes and seconds: 7 gives 00:07, 42 gives 00:42, and
                // 75 gives 01:15.
                if (recordSeconds < 60) {
                    if (recordSeconds < 10) {
                        timeTextView.text = "00:0${recordSeconds}"
                    } else {
                        timeTextView.text = "00:${recordSeconds}"
                    }
                } else {
                    val showSeconds = recordSeconds % 60
                    if (showSeconds < 10) {
                        timeTextView.text = "0${(recordSeconds / 60)}:0$showSeconds"
                    } else {
                        timeTextView.text = "0${(recordSeconds / 60)}:$showSeconds"
                    }
                }
                timeTextView.visible()
                animView.visible()
                statusView.gone()
                hintTextView.text = ResourceUtils.getString(hintTextView.context,StringIds.cancel_send_by_swiping_up)
            }
            // releasing the finger cancels the recording
            2 -> {
                // Disables both the popup and backLayout and swaps the animation for the cancel
                // icon.
                recordView.isEnabled = false
                animView.gone()
                timeTextView.gone()
                statusView.setImageResource(DrawableRes2.ic_record_cancel)
                statusView.visible()
                hintTextView.text = ResourceUtils.getString(hintTextView.context,StringIds.cancel_send_by_loosening_finger)
                backLayout.isEnabled = false
            }

            // recording too short
            3 -> {
                // Hides the time and the animation and shows the too-short icon in their place.
                recordView.isEnabled = true
                timeTextView.gone()
                statusView.setImageResource(DrawableRes2.ic_too_short)
                animView.gone()
                statusView.visible()
                hintTextView.text = ResourceUtils.getString(hintTextView.context,StringIds.speaking_too_short)
            }
            // countdown of the remaining seconds
            4 -> {
                // Shows remainSeconds instead of the elapsed time but keeps the level animation
                // visible.
                timeTextView.text = ResourceUtils.getString(timeTextView.context,StringIds.time_remain_x_second,remainSeconds)
                timeTextView.visible()
                recordView.isEnabled = true
                animView.visible()
                statusView.gone()
            }

        }
    }

    /**
     * Only stores the values; nothing on screen changes until refreshView is called.
     */
    override fun setTime(remainSec: Int, recordSec: Int) {
        this.remainSeconds = remainSec
        this.recordSeconds = recordSec
    }

    companion object {

    }
}
