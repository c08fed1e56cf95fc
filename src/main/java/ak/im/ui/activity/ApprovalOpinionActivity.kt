/*
 * Collects an approval opinion for one workflow and sends an accept, reject or forward decision
 * through a presenter. On create, init reads the extras for the operator type, workflow id and the
 * list passed to user selection, then builds ApprovalOperatePresenter with this activity as its
 * view. Each button sets operate before posting. A forward is posted only after the user-selection
 * screen returns, when nextoperator has been set. The presenter is given this view and is
 * destroyed in onDestroy.
 */
package ak.im.ui.activity

import ak.im.adapter.ApprovalOperateView
import ak.im.presenter.ReasonInputHandler
import ak.im.presenter2.ApprovalOperatePresenter
import im.ui.view.ClearEditText
import im.ui.view.CustomTextView
import im.ui.view.LanButton
import ak.im.utils.AkeyChatUtils
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.util.visible
import com.jakewharton.rxbinding2.view.RxView
import java.util.concurrent.TimeUnit

class ApprovalOpinionActivity : SwipeBackActivity(), ApprovalOperateView {
	private var presenter: ReasonInputHandler? = null
	override lateinit var nextoperator: String
	private var workflowId: String = ""
	override lateinit var operate: String

	private var turnOverBlockList: ArrayList<String> = ArrayList()
	private var operatorType = ""

	/**
	 * Each button's clicks pass through throttleFirst of 500 ms, so further taps within half a
	 * second of one that was handled are dropped; the Disposables returned by subscribe are not
	 * kept, which is what the CheckResult suppression covers.
	 */
	@SuppressLint("CheckResult")
	private fun initView() {
		//转签
		RxView.clicks( findViewById<LanButton>(ViewIds.mBtnTurnOver))
				.throttleFirst((500).toLong(),TimeUnit.MILLISECONDS)
				.subscribe {
					// An over-long reason is rejected here, before leaving for user selection, so
					// the user can fix it on this screen.
					if ((presenter?.checkReasonOverflow() == true)) {
						iBaseActivity.showToast(StringIds.approval_reason_overflow_hint)
					} else {
						// The value "forward" stays in operate while the selection screen is open
						// and is what goes out when onActivityResult posts.
						operate = "forward"
						AkeyChatUtils.startSelectUserActivity(iBaseActivity, turnOverBlockList, true)
					}
				}

		//同意
		RxView.clicks( findViewById<LanButton>(ViewIds.btnAgree))
				.throttleFirst((500).toLong(), TimeUnit.MILLISECONDS)
				.subscribe {
					operate = "accept"
					presenter?.postOprator()
				}

		//拒绝
		RxView.clicks( findViewById<LanButton>(ViewIds.btnReject))
				.throttleFirst((500).toLong(), TimeUnit.MILLISECONDS)
				.subscribe {
					operate = "reject"
					presenter?.postOprator()
				}
	}

	private fun init() {
		setBackClickListener()
		initView()
		// Missing extras fall back to an empty string or an empty list, so later reads never see
		// null.
		operatorType=intent.getStringExtra("EXTRA_OPERATOR_TYPE")?:""
		workflowId = intent.getStringExtra("workflowidBundleKey")?:""
		turnOverBlockList = intent.getStringArrayListExtra("EXTRA_TURN_OVER_BLOCK")?: ArrayList()

		presenter = ApprovalOperatePresenter(this)

		// Any operator type other than "accept", including an empty one, gets the reject layout.
		if ("accept" == operatorType) {
			showAgreeLayout()
		} else {
			showRejectLayout()
		}
	}


	/**
	 * 设置返回按钮监听器
	 */
	private fun setBackClickListener() = findViewById<CustomTextView>(ViewIds.mainHeadBack).setOnClickListener { view -> onBackClick(view) }

	private fun onBackClick(view: View) = finish()

	override fun closePage() = finish()

	override fun finish() {
		super.finish()
		// Passing 0 and 0 removes the exit animation for every way this screen closes: back,
		// closePage and finish.
		overridePendingTransition(0, 0)
	}

	/**
	 * The reason is trimmed, so text made only of spaces comes back empty.
	 */
	override fun getReason(): String = findViewById<ClearEditText>(ViewIds.mETReason).text.toString().trim()

	override fun getWorkFlowId(): String = this.workflowId

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		when {
			RESULT_OK == requestCode -> return
			(AkeyChatUtils.REQUEST_SELECT_USERS == requestCode) and (data!=null) -> {
				val aimList = data?.getStringArrayListExtra("aim_user_list")
				this.nextoperator =
						if (null != aimList && 0 < aimList.size) {
							// Only the part before the first "@" of the first selected user is
							// kept, e.g. "alice@host" becomes "alice"; an entry with no "@" is
							// kept whole.
							aimList[0].split("@")[0]
						} else {
							""
						}
				// The forward is posted once the next operator is set, using operate as set by the
				// turn-over button.
				presenter?.postOprator()
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		requestWindowFeature(Window.FEATURE_NO_TITLE)
		super.onCreate(savedInstanceState)
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
		setContentView(LayoutRes2.activity_approval_opinion)
		init()

	}

	override fun onDestroy() {
		super.onDestroy()
		if (presenter != null) {
			presenter!!.destory()
		}
	}

	override fun showAgreeLayout() {
		findViewById<ClearEditText>(ViewIds.mETReason).visible()
		findViewById<ClearEditText>(ViewIds.mETReason).setHint(StringIds.agree_et_hint)
		findViewById<LanButton>(ViewIds.mBtnTurnOver).visible()
		findViewById<LanButton>(ViewIds.btnAgree).visible()
	}

	/**
	 * Only the hint and the reject button are changed, so the reason field's visibility stays as
	 * the layout defines it.
	 */
	override fun showRejectLayout() {
		findViewById<ClearEditText>(ViewIds.mETReason).setHint(StringIds.reject_et_hint)
		findViewById<LanButton>(ViewIds.btnReject).visible()
	}

	companion object {
		private val TAG = "ApprovalOpinionActivity"
	}
}
