/*
 * Screen where a group member composes and publishes a review: a trimmed subject, attachments
 * handled by an UploadPresenter, a visibility choice returned from VoteReviewShareToActivity, and
 * optional review indexes with min/max score ranges from ReviewIndexLayout. onCreate inflates the
 * layout and calls init, which binds views, resolves the group from the "aim_group" extra
 * (finishing if it is unknown) and only then creates the presenter. publishReview runs permission,
 * subject, upload and index checks, then calls GroupManager.createMucReview on the io scheduler
 * and handles the reply on the main thread. The contentEmpty flag, driven by subject text changes,
 * decides whether leaving asks for confirmation, and a receiver registered from onStart to onStop
 * repaints the title bar.
 */
package ak.im.ui.activity

import ak.event.SpeakException
import ak.im.adapter.RecyclerHolderView
import ak.im.module.AKStrException
import ak.im.module.Group
import ak.im.module.IQException
import ak.im.presenter.UploadPresenter
import ak.im.presenter2.AttachUploadPresenterImpl
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.GroupManager
import ak.im.sdk.manager.MessageManager
import im.ui.view.ReviewIndexLayout
import ak.im.utils.AkeyChatUtils
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.Log
import ak.view.AKeyDialog
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.res.AppConstants
import app.res.ColorRes2
import app.res.DrawableRes2
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import com.asim.protobuf.Akeychat
import java.util.concurrent.TimeUnit
import ak.im.schedule.Schedulers
import com.jakewharton.rxbinding2.widget.textChanges
import kotlin.math.max
import io.reactivex.android.schedulers.AndroidSchedulers
import observer.ResultObserver

/**
 * Implements RecyclerHolderView: the two overrides near the end expose the attachment list view
 * and install an adapter into it.
 */
class LaunchReviewActivity : SwipeBackActivity(), RecyclerHolderView {

    private var group: Group? = null
    private var titleBackView: TextView? = null
    private var launchReviewView: TextView? = null
    private lateinit var subjectEditText: EditText
    private var attachmentPickView: TextView? = null
    private var uploadRecyclerView: RecyclerView? = null
    private lateinit var reviewIndexLayout: ReviewIndexLayout
    private var mainHeadView: View? = null
    /**
     * Assigned only in init, after the group lookup succeeds; when the lookup fails the activity
     * finishes before this is set.
     */
    private lateinit var uploadPresenter: UploadPresenter
    private var shareToView: TextView? = null
    /**
     * Visibility choice: 2 maps to owners and administrators, 3 to everyone, and 1 (the default)
     * or any other value to the author alone. It goes to the picker and comes back through the
     * "share_to_k" extra under request code 32.
     */
    private var shareToKind = 1
    /**
     * Stays true while the subject has no non-whitespace text; attachments and review indexes do
     * not change it.
     */
    private var contentEmpty = true

    private fun showPublishingDialog() {
        iBaseActivity.showPGDialog(null, LocalizedStringUtil.getString(context, StringIds.review_publishing) )
    }

    @SuppressLint("CheckResult", "ClickableViewAccessibility")
    private fun init() {
        titleBackView = findViewById(ViewIds.tv_title_back)
        launchReviewView = findViewById(ViewIds.tv_launch_review)
        subjectEditText = findViewById(ViewIds.et_review_subject)
        attachmentPickView = findViewById(ViewIds.tv_attachment_pick)
        shareToView = findViewById(ViewIds.tv_share_to)
        shareToView?.setOnClickListener {
            val shareToIntent = Intent(this@LaunchReviewActivity, VoteReviewShareToActivity::class.java)
            shareToIntent.putExtra("share_to_k", shareToKind)
            shareToIntent.putExtra("op", "review")
            // The picked value comes back in onActivityResult under request code 32.
            startActivityForResult(shareToIntent, 32)
        }
        attachmentPickView?.setOnClickListener {
            // When the presenter reports that no more attachments may be added, the click does
            // nothing.
            if (uploadPresenter.isAllowAddAttach)
                uploadPresenter.startPickFile(null)
        }

        // Once the subject grows past five lines, keep the touch inside the field so it can scroll
        subjectEditText.setOnTouchListener { v, event ->
            if (subjectEditText.lineCount > 5)
                // DOWN and MOVE ask the parent not to intercept, so the scroll view does not take
                // the drag from the field; a secondary pointer lifting gives interception back.
                when (event.action) {
                    MotionEvent.ACTION_POINTER_UP -> v.parent.requestDisallowInterceptTouchEvent(false)

                    MotionEvent.ACTION_MOVE -> v.parent.requestDisallowInterceptTouchEvent(true)

                    MotionEvent.ACTION_DOWN -> v.parent.requestDisallowInterceptTouchEvent(true)
                }

            // Returning false leaves the event to the EditText, so cursor placement and its own
            // scrolling still work.
            false
        }
        subjectEditText.let {
            // textChanges emits the current text on subscribe, so contentEmpty is computed right
            // away and then recomputed on every edit; a zero-millisecond throttleFirst lets each
            // change through.
            it.textChanges().throttleFirst(0, TimeUnit.MILLISECONDS).observeOn(
                AndroidSchedulers.mainThread()).subscribe { s ->
                    contentEmpty = TextUtils.isEmpty(s.toString().trim())
            }


        }

        mainHeadView = findViewById(ViewIds.main_head)
        uploadRecyclerView = findViewById(ViewIds.rv_upload_attach)
        reviewIndexLayout = findViewById(ViewIds.rl_index)
        titleBackView?.setOnClickListener {
            if (contentEmpty) {
                finish()
            } else {
                showAbandonDialog()
            }
        }
        launchReviewView?.setOnClickListener {
            publishReview()
        }
        // The extra holds a group name that is converted to a simple name before the lookup.
        group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(intent.getStringExtra("aim_group")))
        if (group == null) {
            Log.w(TAG, "group is null finish activity")
            finish()
            return
        }
        uploadPresenter = AttachUploadPresenterImpl(this@LaunchReviewActivity,
            iBaseActivity,group?.simpleName, 1)
        // Shows the label for the default kind 1 before any picker result arrives.
        updateShareToLabel(shareToKind)

        val sv = findViewById<ScrollView>(ViewIds.sv)

        reviewIndexLayout.addCallback = object: ReviewIndexLayout.AddCallback {
            override fun callback() {
                // Scrolls to the larger of the two bottoms so a newly added index row comes into
                // view; for example, with sv.bottom 1200 and reviewIndexLayout.bottom 1800 it
                // scrolls to y 1800.
                sv.smoothScrollTo(0, max(sv.bottom, reviewIndexLayout.bottom))
            }

        }




    }

    private fun hideProgressDialog() {
        iBaseActivity.dismissPGDialog()
    }


    private fun getTrimmedSubject():String {
        return subjectEditText.text.toString().trim()
    }

    /**
     * Runs the checks in order and stops at the first failure, which shows a hint dialog or toast;
     * only when every check passes does it show the progress dialog and send the create request.
     */
    private fun publishReview() {
        // Members who are neither owner nor manager are blocked when the group does not allow
        // members to vote.
        if (!group!!.isOwnerOrManager(AppConfigManager.getInstance().username) && !group!!.allowMembersVote) {
            iBaseActivity.showHintDialog(LocalizedStringUtil.getString(context, StringIds.review_not_allow_tips))
            return
        }
        // In owner-only speaking mode, ordinary members get the ban hint if they are banned, and
        // the mode hint otherwise.
        if (!group!!.isOwnerOrManager(AppConfigManager.getInstance().username) && group!!.isOnlyOwnerVoice) {
            if (group!!.isMemberBanSpeak(AppConfigManager.getInstance().username)) {
                iBaseActivity.showHintDialog(LocalizedStringUtil.getString(context,StringIds.you_had_ban) )
            } else {
                iBaseActivity.showHintDialog(LocalizedStringUtil.getString(context,StringIds.group_banned_select_mode) )
            }
            return
        }
        // This check also covers owners and managers, whom the checks above skip.
        if (group!!.isMemberBanSpeak(AppConfigManager.getInstance().username)) {
            iBaseActivity.showHintDialog(LocalizedStringUtil.getString(context,StringIds.you_had_ban) )
            return
        }
        val trimmedSubject = getTrimmedSubject()
        if (TextUtils.isEmpty(trimmedSubject)) {
            iBaseActivity.showToast(LocalizedStringUtil.getString(context, StringIds.vote_sub_empty_hint))
            return
        }
        // The trimmed length must be between 2 and 1000; a one-letter subject "a" shows the size
        // hint formatted with 1.
        if (trimmedSubject.length < 2 || trimmedSubject.length > 1000) {
            iBaseActivity.showToast(
                String.format(LocalizedStringUtil.getString(context,StringIds.vote_sub_size_limit_hint),
                    trimmedSubject.length)
            )
            return
        }


        if (AppConfigManager.getInstance().checkSensitive(trimmedSubject)) {
            iBaseActivity.showToast(LocalizedStringUtil.getString(context,StringIds.lng_sensitive_topic_fobid_send_info) )
            return
        }

        // Publishing waits until no upload is running, so uploadedAttachs below holds only
        // finished uploads.
        if (uploadPresenter.isUploading) {
            iBaseActivity.showToast(LocalizedStringUtil.getString(context, StringIds.attachment_is_uploading_pls_wait))
            return
        }

        val visibleTo: Akeychat.VisiblePersonnel
        // Same mapping as updateShareToLabel, so the label shown matches the visibility that is
        // sent.
        when(shareToKind) {
            2-> {
                visibleTo = Akeychat.VisiblePersonnel.MUCOWNER_AND_ADMINISTRATOR
            }

            3-> {
                visibleTo = Akeychat.VisiblePersonnel.ALL
            }


            else -> {visibleTo = Akeychat.VisiblePersonnel.ONESELF}

        }

        // Indexes are optional: an empty list skips all index validation and is sent as is.
        val voteIndexList = reviewIndexLayout.getCurrentReviewIndex()
        if (voteIndexList.isNotEmpty()) {
            // One entry is checked with checkReviewIndexDataIsValid, several with
            // checkReviewIndexDataList; a result of 1 or 2 stops with the matching toast, and any
            // other value continues to the per-entry checks.
            val voteIndexRes = if(1 == voteIndexList.size) {
                val voteIndex = voteIndexList.first()
                reviewIndexLayout.checkReviewIndexDataIsValid(voteIndex, true)
            } else {
                reviewIndexLayout.checkReviewIndexDataList(voteIndexList)
            }

            if (1 == voteIndexRes) {
                iBaseActivity.showToast(StringIds.pls_input_index)
                return
            } else if (2 == voteIndexRes) {
                iBaseActivity.showToast(StringIds.pls_input_review_range)
                return
            }
            // Index names must be unique; the first repeated name stops publishing.
            val  set = HashSet<String>()
            voteIndexList.forEach {
                if (set.contains(it.index)) {
                    iBaseActivity.showToast(StringIds.repeated_review_index)
                    return
                }
                set.add(it.index)
                val min = it.min
                val max = it.max
                if (TextUtils.isEmpty(min) || TextUtils.isEmpty(max)) {
                    iBaseActivity.showToast(LocalizedStringUtil.getString(context,StringIds.review_index_score_limit_hint) )
                    return
                }
                // Each bound must be either all digits or exactly one letter: "10" and "B" pass,
                // while "AB" and "1a" fail.
                val minHasChar = min.matches(Regex("[0-9]+")) || min.matches(Regex("[a-zA-Z]"))
                val maxHasChar = max.matches(Regex("[0-9]+")) || max.matches(Regex("[a-zA-Z]"))
                if (!minHasChar || !maxHasChar) {
                    iBaseActivity.showToast(LocalizedStringUtil.getString(context,StringIds.review_index_score_limit_hint) )
                    return
                }
                // Equal bounds are rejected before the type-specific checks run.
                if (min == max) {
                    iBaseActivity.showToast(LocalizedStringUtil.getString(context,StringIds.review_index_score_limit_hint) )
                    return
                }
                // Given the check above, a bound that matches here is a single letter.
                val minChar = min.matches(Regex("[a-z,A-Z]+"))
                val maxChar = max.matches(Regex("[a-z,A-Z]+"))
                if (minChar && maxChar) {
                    if (min.length > 1) {
                        iBaseActivity.showToast(LocalizedStringUtil.getString(context,StringIds.review_index_score_limit_hint) )
                        return
                    } else if (max.length > 1) {
                        iBaseActivity.showToast(LocalizedStringUtil.getString(context,StringIds.review_index_score_limit_hint) )
                        return
                    } else {
                        // Two letter bounds must share case: "a" to "e" passes, "a" to "E" fails.
                        if (min.matches(Regex("[a-z]")) && max.matches(Regex("[A-Z]"))) {
                            iBaseActivity.showToast(LocalizedStringUtil.getString(context,StringIds.review_index_score_limit_hint) )
                            return
                        } else if (min.matches(Regex("[A-Z]")) && max.matches(Regex("[a-z]"))) {
                            iBaseActivity.showToast(LocalizedStringUtil.getString(context,StringIds.review_index_score_limit_hint) )
                            return
                        }
                    }
                } else if (!minChar && !maxChar){
                    // Numeric bounds must each be at most 100 with min strictly below max: 0 to
                    // 100 passes, 50 to 20 and 10 to 101 fail.
                    if (min.toLong() > 100) {
                        iBaseActivity.showToast(LocalizedStringUtil.getString(context,StringIds.review_index_score_limit_hint) )
                        return
                    } else if (max.toLong() > 100) {
                        iBaseActivity.showToast(LocalizedStringUtil.getString(context,StringIds.review_index_score_limit_hint) )
                        return
                    } else if (min.toLong() >= max.toLong()) {
                        iBaseActivity.showToast(LocalizedStringUtil.getString(context,StringIds.review_index_score_limit_hint) )
                        return
                    }
                } else { ///一个是字符 一个是数字
                    iBaseActivity.showToast(LocalizedStringUtil.getString(context,StringIds.review_index_score_limit_hint) )
                    return
                }
            }
        }

        // The dialog stays up until onNext or onError hides it.
        showPublishingDialog()

        GroupManager.getInstance()
            .createMucReview(group?.simpleName, trimmedSubject, uploadPresenter.uploadedAttachs, visibleTo, voteIndexList)
            .map {
                // A limit return code skips attachment bookkeeping; onNext then shows the ban hint
                // instead of treating the reply as a success.
                if (AppConstants.isErrorCodeLimit(it.result.returnCode)) {
                    return@map it
                }

                // When attachments were uploaded, their transmission records are stored under the
                // new review id. This map runs before observeOn, so it stays off the main thread.
                val transmissionBeans = uploadPresenter.uploadedTransmissionBean
                if (transmissionBeans == null || transmissionBeans.size == 0) {
                    return@map it
                }
                MessageManager.addVoteOrReviewAttachPathList(it.mucReviewId.toString(), transmissionBeans)
                return@map it
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ResultObserver<Akeychat.MucReviewCreateResponse>() {
                override fun onNext(t: Akeychat.MucReviewCreateResponse) {
                    if (AppConstants.isErrorCodeLimit(t.result.returnCode)) {
                        iBaseActivity.closeInput()
                        iBaseActivity.showHintDialog(LocalizedStringUtil.getString(context,StringIds.you_had_ban) )
                        hideProgressDialog()
                    } else {
                        iBaseActivity.showToast(LocalizedStringUtil.getString(context,StringIds.review_publish_success))
                        hideProgressDialog()
                        Log.i(
                            TAG,
                            "create muc review success,id:${t.mucReviewId}"
                        )
                        // Closes the editor and opens the created review, passing its id and the
                        // group's simple name.
                        finish()
                        val reviewInfoIntent = Intent(this@LaunchReviewActivity, ReviewInfoActivity::class.java)
                        reviewInfoIntent.putExtra("review_id", t.mucReviewId)
                        reviewInfoIntent.putExtra("aim_group", group?.simpleName)
                        startActivity(reviewInfoIntent)
                    }
                }

                // Hides the progress dialog, then picks the message by exception type; any
                // unmatched type shows the generic publish-failed toast.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideProgressDialog()
                    Log.i(TAG, "create muc vote excp")
                    when (e) {
                        is IQException -> {
                            AkeyChatUtils.handleIQException(e)
                        }

                        is AKStrException -> {
                            iBaseActivity.showToast(e.des)
                        }
                        is SpeakException -> {
                            var text:String
                            // With speak frequency 0 the text is built from the exception's time
                            // and its first two characters are dropped; otherwise the argument is
                            // "10" for frequency 1 and "5" for any other value.
                            if (null != group && group!!.speakFrenquency == 0) {
                                text = LocalizedStringUtil.getString(context,StringIds.tips_group_speak_limite,e.time.toString())
                                text = text.substring(2)
                            } else {
                                text = LocalizedStringUtil.getString(context, StringIds.tips_group_speak_limite, if (null != group && group!!.speakFrenquency == 1) "10" else "5")
                            }
                            iBaseActivity.showToast(text)
                        }
                        else -> {
                            iBaseActivity.showToast(LocalizedStringUtil.getString(context,StringIds.review_publish_failed))
                        }
                    }
                }

            })
    }


    /**
     * Sets the visibility label from the same kind values that publishReview maps to
     * VisiblePersonnel.
     */
    private fun updateShareToLabel(newShareToKind:Int) {
        when(newShareToKind) {
            2-> {
                shareToView?.text = LocalizedStringUtil.getString(context, StringIds.group_manager)
            }

            3-> {
                shareToView?.text = LocalizedStringUtil.getString(context, StringIds.all_public)
            }


            else -> {
                shareToView?.text = LocalizedStringUtil.getString(context, StringIds.only_myself )
            }

        }
    }

    /**
     * Picks the secure or non-secure title colors and selectors from the group's isSecurity flag;
     * with no group nothing changes. It is called on every resume and from the broadcast receiver.
     */
    private fun updateTitleTheme() {
        if (null != group && group!!.isSecurity) {
            if (null != mainHeadView) {
                mainHeadView!!.setBackgroundColor(
                    resources.getColor(ColorRes2.sec_title_unpress)
                )
            }
            if (null != titleBackView)
                titleBackView?.setBackgroundResource(DrawableRes2.sec_title_selector)
            if (null != launchReviewView)
                launchReviewView?.setBackgroundResource(DrawableRes2.sec_title_selector)
        } else if (null != group) {
            if (null != mainHeadView) {
                mainHeadView!!.setBackgroundColor(
                    resources.getColor(ColorRes2.unsec_title_unpress)
                )
            }
            if (null != titleBackView)
                titleBackView?.setBackgroundResource(DrawableRes2.unsec_title_selector)
            if (null != launchReviewView)
                launchReviewView?.setBackgroundResource(DrawableRes2.unsec_title_selector)
        }
    }

    /**
     * Cancel only closes the dialog; confirm closes it and finishes the activity, dropping the
     * typed content.
     */
    private fun showAbandonDialog() {
        val dialog = AKeyDialog(this)
        dialog.setViewWidth(330).setTip(StringIds.whether_to_abandon_the_review)
            .setNegativeButton(StringIds.cancel) {
                dialog.dismiss()
            }
            .setPositiveButton(StringIds.confirm) {
                dialog.dismiss()
                finish()
            }
            .show()
    }

    /**
     * Same rule as the title back button: leave at once when the subject is blank, otherwise ask
     * first.
     */
    override fun onBackPressed() {
        if (contentEmpty) {
            super.onBackPressed()
        } else {
            showAbandonDialog()
        }
    }

    /**
     * Sets a vertical LinearLayoutManager on every call before installing the given adapter.
     */
    override fun inflateRecyclerView(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>) {
        if (null != uploadRecyclerView) {
            uploadRecyclerView?.layoutManager = LinearLayoutManager(this)
        }
        uploadRecyclerView?.adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored for both the visibility picker and the file picker.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when(requestCode) {
            32-> {
                // Falls back to kind 1 when the extra is missing.
                shareToKind = data!!.getIntExtra("share_to_k", 1)
                updateShareToLabel(shareToKind)
            }
            AkeyChatUtils.REQUEST_PICK_FILE -> {
                // File sending is checked when the pick returns, so a picked file is dropped if
                // sending is disabled.
                if (!AppConfigManager.getInstance().isSupportFileSend) {
                    Log.w(TAG, "forbidden send file")
                    iBaseActivity.showToast(StringIds.forbidden_send_file)
                    return
                }
                if (data != null) {
                    val fileUri = data.data
                    Log.i(TAG, "send file from local: $data")
                    // Hands the picked URI to the presenter, which owns the upload and its list
                    // entry.
                    uploadPresenter.addOneUploadFileTask(fileUri)
                }
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature has to be requested before content is set, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_lauch_review)
        // init runs after setContentView so every findViewById call finds its view.
        init()
    }

    override fun onResume() {
        super.onResume()
        // Repainting on every resume picks up security changes that happened while the screen was
        // hidden.
        updateTitleTheme()
    }

    override fun onStart() {
        super.onStart()
        val theme = IntentFilter()
        theme.addAction(AppConstants.auKeyStatusUpdateAction)
        // Listens for auKeyStatusUpdateAction while started; onStop unregisters the same receiver,
        // keeping registration paired with the visible lifecycle.
        AkeyChatUtils.registerNewReceiver(this, securityReceiver, theme)

    }

    override fun onStop() {
        // Unregistered before super.onStop to match the registration made after super.onStart.
        unregisterReceiver(securityReceiver)
        super.onStop()
    }

    /**
     * Created with the activity, so it already exists when onStart registers it.
     */
    private val securityReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateTitleTheme()
        }

    }

    /**
     * Returns null until init binds the view.
     */
    override fun recyclerView(): RecyclerView? {
        return uploadRecyclerView
    }

    companion object {
        private const val TAG = "LaunchReviewActivity"
    }
}
