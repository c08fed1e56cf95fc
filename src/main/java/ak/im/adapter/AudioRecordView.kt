/*
 * Screen side of audio recording: redraws by state, recording image index and level, shows elapsed
 * minutes and seconds, and shows or hides a record popup.
 */
package ak.im.adapter

import ak.im.ui.activity.IBaseActivity
import im.ui.view.FaceRelativeLayout

import android.view.View
import android.widget.ImageView

interface AudioRecordView {
    fun refreshView(state: Int)
    fun refreshRecordingImage(index: Int)
    fun levelChanged(level: Int)
    fun setTime(min: Int, second: Int)
    fun iBaseActivity(): IBaseActivity
    fun displayRecordPopView()
    fun hideRecordPopView()
    fun getRecordView(): View
    fun faceLayout(): FaceRelativeLayout
    fun recordImage(): ImageView
    fun init(mView: View)
}
