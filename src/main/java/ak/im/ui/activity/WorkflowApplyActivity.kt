/*
 * Runs the form for applying to a workflow: onCreate loads the layout, and init creates a
 * WorkflowPresenter, which the WorkflowFormView methods implemented here let add field rows to
 * `layout`, show validation hints and read entered values back. Each field row is a base item
 * tagged with its BaseField, and lookups scan the children of `layout` for that tag. A picker
 * started from a row remembers that row in pickerContainer, so a later activity result or
 * ChooseDepartmentEvent writes the chosen value into it. Date and time come from a full-window
 * dialog of three WheelViews whose lists updateDayWheel keeps in step and confirmDateTime reads.
 */
package ak.im.ui.activity

import app.ui.adapter.UserAvatarAdapter2
import ak.im.presenter2.AttachUploadPresenterImpl

import ak.comm.IPCTaskManager
import ak.im.module.AttachField
import ak.im.module.BaseField
import ak.im.module.BaseWorkflow
import ak.im.module.DatePickItem
import ak.im.module.DateTimeField
import ak.im.module.DayPickItem
import ak.im.module.DepartmentField
import ak.im.module.HourPick
import ak.im.module.InputField
import ak.im.module.SelectField
import ak.im.module.TextAreaField
import ak.im.module.TransmissionBean
import ak.im.module.User
import ak.im.module.UserField
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.OrganizationManager
import ak.im.sdk.manager.AppLockHolder
import ak.im.sdk.manager.UserManager
import ak.im.sdk.manager.WorkflowManager
import ak.im.utils.AkeyChatUtils
import ak.im.utils.DateUtils
import ak.im.utils.EventBusUtils
import ak.im.utils.LocalizedStringUtil
import ak.im.utils.Log
import ak.im.doc.DensityUtils
import ak.im.doc.KVHandler
import ak.im.event.ChooseDepartmentEvent
import ak.im.adapter.TransmissionListView
import ak.im.adapter.WorkflowFormView
import ak.im.presenter.UploadPresenter
import ak.im.presenter.WorkflowView
import ak.im.presenter2.WorkflowPresenter
import ak.im.schedule.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import app.res.AppConstants
import app.res.ColorRes2
import app.res.DimenRes
import app.res.LayoutRes2
import app.res.StringIds
import app.res.ViewIds
import app.util.gone
import app.util.visible

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.contrarywind.view.WheelView

import java.util.ArrayList
import java.util.Calendar

import kotlin.math.abs

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WorkflowApplyActivity : SwipeBackActivity(), WorkflowFormView {
	private var titleView: TextView? = null
	private lateinit var layout: LinearLayout
	private lateinit var scrollView: NestedScrollView
	private lateinit var presenter: WorkflowView
	/**
	 * Coordinates and time of the last ACTION_DOWN on the scroll view, compared on ACTION_UP to
	 * tell a tap from a scroll.
	 */
	private var touchDownX: Float = 0f
	private var touchDownY: Float = 0f
	var startTime: Long = 0
	/**
	 * Row whose select or department picker was opened last; the request-15 branch of
	 * onActivityResult and onEventMainThread write into its tv_2. It stays null until such a row
	 * is clicked.
	 */
	private var pickerContainer: ViewGroup? = null

	/**
	 * Registered with IPCTaskManager in init and removed in onDestroy; any key other than
	 * "submit_signature_area" is ignored.
	 */
	private val kvHandler=object :KVHandler{
		override fun handleKV(k: String, v: String) {
			if("submit_signature_area"==k) {
				presenter.handlePickedAreaData(v)
			}
		}
	}
	/**
	 * Id of the select or department field last clicked, set together with pickerContainer.
	 */
	private var pendingFieldId:String=""

	/**
	 * Called from onCreate after setContentView, so each findViewById here resolves against
	 * activity_workflow_apply; the EventBus and KV registrations made here are undone in
	 * onDestroy.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private fun init() {
		EventBusUtils.register(this)
		titleView = findViewById<TextView>(ViewIds.tv_title_back)
		layout = findViewById<LinearLayout>(ViewIds.ll)
		findViewById<View>(ViewIds.ll_2)?.setOnClickListener { hideAllHints() }
		scrollView = findViewById<NestedScrollView>(ViewIds.sv).also {
			it.setOnTouchListener { _, event ->
				if (event.action == MotionEvent.ACTION_DOWN) {
					startTime = System.currentTimeMillis()
					touchDownX = event.x
					touchDownY = event.y
				} else if (event.action == MotionEvent.ACTION_UP) {
					// A tap is an ACTION_UP under 200 ms after ACTION_DOWN that moved less than 30
					// px on each axis: a 150 ms touch moving 10 px hides the hints, a 40 px drag
					// does not.
					val intervalTime = System.currentTimeMillis() - startTime
					val moveX = abs(event.x - touchDownX)
					val moveY = abs(event.y - touchDownY)
					if (intervalTime < 200 && moveX < 30 && moveY < 30) {
						hideAllHints()
					}
				}
				// Returning false leaves the event unconsumed, so the NestedScrollView still
				// scrolls.
				return@setOnTouchListener false
			}
		}
		titleView?.setOnClickListener { handleBackPress() }
		// Assigned before the views are made: the submit view reads it.
		presenter = WorkflowPresenter(this)
		presenter.also {
			// A missing "purpose" extra is passed on as an empty string.
			it.initializeViewByType(intent.getStringExtra("purpose") ?: "")
		}
		IPCTaskManager.getInstance().configKVHandler(kvHandler)
	}


	/**
	 * Hides tv_hint in each direct child of layout; children that are not ViewGroups or have no
	 * tv_hint are skipped through the safe calls.
	 */
	private fun hideAllHints() {
		for (i in 0 until layout.childCount) {
			(layout.getChildAt(i) as? ViewGroup)?.findViewById<View>(ViewIds.tv_hint)?.gone()
		}
	}

	/**
	 * Does nothing when the group or its tv_hint is absent. The scroll is posted so it runs after
	 * layout, when group.bottom and the hint height hold measured values.
	 */
	private fun showHintText(group: ViewGroup?, hint: String) {
		if (null == group) return
		val tvHint = group.findViewById<TextView>(ViewIds.tv_hint) ?: return
		tvHint.setText(hint)
		tvHint.visible()
		//scroll view to current group
		tvHint.post {
			// Needs tv_hint's parent to be a LinearLayout, or this cast throws. The target is
			// group bottom minus hint height and top margin: with bottom 900, height 40 and margin
			// 10, the view scrolls to y 850.
			val lazyParams = tvHint.layoutParams
			lazyParams as LinearLayout.LayoutParams
			this.scrollView.run { scrollTo(0, group.bottom - tvHint.height - lazyParams.topMargin) }
		}
	}

	/**
	 * Focus is enabled only after 200 ms; the touch listener then hides hints and returns false,
	 * so the EditText still receives the touch.
	 */
	private fun setupTextInput(field: BaseField, text: EditText) {
		text.postDelayed({
			text.isFocusable = true
			text.isFocusableInTouchMode = true
			text.setOnTouchListener { _, _ ->
				hideAllHints()
				false
			}
		}, 200)
		// Only a TextAreaField with maxLen of 0 or more gets a real limit, and a maxLen of 0 gives
		// LengthFilter(0), which admits no text; InputField rows get Int.MAX_VALUE here and are
		// trimmed by InputLengthWatcher instead.
		val maxLen = if (field is TextAreaField && field.maxLen >= 0) field.maxLen else Int.MAX_VALUE
		text.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLen))
		// The generic prompt stays unless the InputField or TextAreaField carries a non-null hint.
		text.hint = LocalizedStringUtil.getString(text.context, StringIds.please_input)
		if (field is InputField) {
			field.hint?.let { text.hint = it }
		} else if (field is TextAreaField) {
			field.hint?.let { text.hint = it }
		}
	}

	/**
	 * Builds the label as "name:"; for an AttachField the name is followed by a string built from
	 * its maxCount.
	 */
	private fun bindFieldLabel(field: BaseField, view: TextView) {
		val name = if (field is AttachField) {
			field.name + LocalizedStringUtil.getString(view.context, StringIds.attach_upload_xx, field.maxCount) //showed count
		} else {
			field.name
		}
		// A required field named "Title" shows "*Title:" with only the asterisk, span 0 to 1,
		// colored; up to API 23 the colour is read through the getColor overload without a theme.
		val text = if (field.isRequired) {
			val tmp = SpannableString("*${name}:")
			tmp.setSpan(
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
						ForegroundColorSpan(view.context.resources.getColor(ColorRes2.required_filed_color))
					else
						ForegroundColorSpan(view.context.resources.getColor(ColorRes2.required_filed_color, theme)),
					0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
			)
			tmp
		} else {
			"${name}:"
		}
		view.text = text
		// Required labels get the workflow_left_txt_ml2 left margin when their params are Linear
		// or Relative LayoutParams; other parameter types keep their margins.
		if (field.isRequired) {
			val lp = view.layoutParams
			if (lp is LinearLayout.LayoutParams) {
				(view.layoutParams as LinearLayout.LayoutParams).leftMargin = view.resources.getDimensionPixelSize(DimenRes.workflow_left_txt_ml2)
			} else if (lp is RelativeLayout.LayoutParams) {
				(view.layoutParams as RelativeLayout.LayoutParams).leftMargin = view.resources.getDimensionPixelSize(DimenRes.workflow_left_txt_ml2)
			}
		}

	}

	/**
	 * Rows are appended to the end of layout, so they appear in the order fields are generated.
	 */
	private fun addFieldView(baseField: BaseField, layoutResId: Int): ViewGroup {
		val root = LayoutInflater.from(context).inflate(LayoutRes2.workflow_base_item, layout, false) as ViewGroup
		// The type-specific layout goes in at index 0, before the children the base item already
		// has.
		LayoutInflater.from(root.context).inflate(layoutResId, root, false).also {
			root.addView(it, 0)
		}
		// queryViewByBaseField finds rows by this tag.
		root.setTag(baseField)
		root.setOnClickListener { hideAllHints() }
		layout.addView(root)
		return root
	}

	/**
	 * Shared by the title click and onBackPressed: when the presenter reports entered content,
	 * finishing waits for the user to confirm the dialog.
	 */
	private fun handleBackPress() {
		if (presenter.checkIsInputSmt()) {
			iBaseActivity.showAlertDialog(LocalizedStringUtil.getString(context, StringIds.clear_content_after_exit)) {
				finish()
			}
		} else finish()
	}

	/**
	 * isSpecial2 is read once when the view is built, while is61Suo is checked again on each
	 * click.
	 */
	override fun addSubmitView() {
		val view = LayoutInflater.from(context).inflate(LayoutRes2.workflow_submit_item, layout, false)
		val isSpecial2 = presenter.getCurrentWorkflow().isDocApprovalAndSignature()//almeTix application
		val tvBtn = view.findViewById<TextView>(ViewIds.tv)
		// Mode sent: "sequence" for is61Suo workflows, else "parallel" for
		// doc-approval-and-signature ones and "serial" for the rest.
		tvBtn.setOnClickListener {
			if(presenter.getCurrentWorkflow().is61Suo())
				presenter.submitWorkflow("sequence")
			else
				presenter.submitWorkflow(if (isSpecial2) "parallel" else "serial")
		}
		// With one button, tv gets a 23 dp end margin and tv2 is hidden; with two, tv is
		// relabelled and tv2 submits "sequence".
		if (!isSpecial2) {
			(tvBtn.layoutParams as LinearLayout.LayoutParams).marginEnd = DensityUtils.dipToPx(this, 23f)
		} else {
			tvBtn.text = LocalizedStringUtil.getString(tvBtn.context, StringIds.approval_parallel)
		}
		val sequenceBtn = view.findViewById<TextView>(ViewIds.tv2)
		if(isSpecial2)sequenceBtn.setOnClickListener { presenter.submitWorkflow("sequence") }else sequenceBtn.gone()
		//submitter
		layout.addView(view)
	}

	override fun addViewByType(baseWorkflow: BaseWorkflow, baseField: BaseField) {
		generateViewByBaseField(baseWorkflow, baseField)
	}

	/**
	 * Chooses the row by baseField.type; a type not listed here adds no row.
	 */
	override fun generateViewByBaseField(baseWorkflow: BaseWorkflow, baseField: BaseField) {
		when (baseField.type) {
			"input" -> {
				// Besides setupTextInput, the EditText gets InputLengthWatcher, which trims
				// InputField text longer than maxLen.
				addFieldView(baseField, LayoutRes2.input_view_item).also {
					bindFieldLabel(baseField, it.findViewById<TextView>(ViewIds.tv_1))
					(it.findViewById<EditText>(ViewIds.tv_2)).also { ett ->
						ett.addTextChangedListener(InputLengthWatcher(baseField, it))
					}
					setupTextInput(baseField, it.findViewById(ViewIds.tv_2))
				}
			}

			"textarea" -> {
				addFieldView(baseField, LayoutRes2.textarea_view_item).also {
					bindFieldLabel(baseField, it.findViewById(ViewIds.tv_1))
					setupTextInput(baseField, (it.findViewById(ViewIds.tv_2)))
				}
			}

			"attachment" -> {
				addFieldView(baseField, LayoutRes2.attach_view_item).also {
					// The limit passed to AttachUploadPresenterImpl is 3 for isDocApprovalAndSignature
					// workflows and 2 otherwise.
					val maxUpload = if (baseWorkflow.isDocApprovalAndSignature()) 3 else 2
					bindFieldLabel(baseField, it.findViewById(ViewIds.tv_1))
					(it.findViewById<RecyclerView>(ViewIds.rv)).also { recyclerView ->
						AttachUploadPresenterImpl(RecyclerViewProvider(recyclerView), iBaseActivity, null, maxUpload).also {
							// Registering this presenter as current before picking lets the
							// REQUEST_PICK_FILE result in onActivityResult reach this row; the
							// picker is limited to the PDF MIME type.
							it.iAdapter.addAddFileClickListener { view ->
								hideAllHints()
								presenter.updateCurrentUploadPresenter(it)
								it.startPickFile("application/pdf")
							}
							// The clicked item's tag must be a TransmissionBean;
							// doc-approval-and-signature workflows preview it through the
							// presenter, others open its local path.
							it.iAdapter.addFileClickListener { view ->
								if (presenter.getCurrentWorkflow().isDocApprovalAndSignature()) {
									//king grid app
									presenter.startPreviewPDFWithAlmeTix(view.tag as TransmissionBean)
								} else {
									AkeyChatUtils.openFile(this@WorkflowApplyActivity, (view.tag as TransmissionBean).localPath)
								}
							}
							// This cast assumes that every "attachment" field is an AttachField.
							it.setMaxUploadCount((baseField as AttachField).maxCount)
							it.setMaxUploadFileSize(baseField.maxSize)
						}
						val layoutManager = LinearLayoutManager(this)
						layoutManager.isSmoothScrollbarEnabled = true
						layoutManager.isAutoMeasureEnabled = true
						recyclerView.setHasFixedSize(true)
						// Nested scrolling is off so the list moves with the outer
						// NestedScrollView instead of scrolling on its own.
						recyclerView.isNestedScrollingEnabled = false
						recyclerView.layoutManager = layoutManager
						recyclerView.setOnTouchListener { v, event ->
							hideAllHints()
							false
						}
					}
				}
			}

			"select" -> {
				// Clicking the row remembers it in pickerContainer, and the request-15 branch of
				// onActivityResult later writes the returned value into its tv_2; workflow and
				// field ids must be non-null.
				addFieldView(baseField, LayoutRes2.select_view_item).also {
					it.setOnClickListener { view ->
						hideAllHints()
						pendingFieldId=baseField.id!!
						pickerContainer = view as ViewGroup
						AkeyChatUtils.startWorkflowSelectActivity(baseWorkflow.id!!, baseField.id!!, this@WorkflowApplyActivity)
					}
					it.setTag(baseField)
					bindFieldLabel(baseField, it.findViewById<TextView>(ViewIds.tv_1))
					it.findViewById<TextView>(ViewIds.tv_2)
				}
			}

			"user" -> {
				addFieldView(baseField, LayoutRes2.user_view_item).also {
					val user = baseField as UserField
					bindFieldLabel(baseField, it.findViewById(ViewIds.tv_1))
					it.findViewById<RecyclerView>(ViewIds.rv).apply {
						this.setOnTouchListener { v, event ->
							hideAllHints()
							false
						}
						// Capacity is maxCount for a multiple field with maxCount above 0,
						// Int.MAX_VALUE for a multiple field with maxCount 0 or less, and 1 for a
						// single field; a multiple field with maxCount 3 allows 3.
						val adp = UserAvatarAdapter2(this@WorkflowApplyActivity, arrayListOf(), if (user.isMultiple) if (user.maxCount > 0) user.maxCount else Int.MAX_VALUE else 1, showDeleteBtn = true).also { u ->
							u.setDeleteClick {
								// The delete view's tag must be a User. Removing one from
								// "approvers" also drops that user's signature area, and in
								// is61Suo workflows one deletion clears every user.
								hideAllHints()
								val toBeDeletedUser = it.tag as User
								u.deleteItemByPosition(toBeDeletedUser)
								if ("approvers" == baseField.id) {
									val name = toBeDeletedUser.name
									presenter.removeSignatureAreaForUser(name)
								}
								//61 suo
								if (baseWorkflow.is61Suo()) u.deleteAllUser()
							}
							u.setAddClick {
								hideAllHints()
								// prepareForSelectUsers runs before either picker starts; the
								// REQUEST_SELECT_USERS result is later passed to
								// presenter.handleSelectedUsers.
								presenter.prepareForSelectUsers(u, baseField)
								// For is61Suo workflows the "approver" and "approvers" fields use
								// the dedicated picker with no preselection; other fields pass the
								// current names and are single-select when the field is not
								// multiple.
								if (baseWorkflow.is61Suo() && ("approver" == baseField.id || "approvers" == baseField.id)) {
									AkeyChatUtils.start61SuoSelectUserActivity(iBaseActivity, arrayListOf(), baseField.maxCount, true, AppLockHolder.instance.level61Suo, AppConfigManager.getInstance().username)
								} else {
									AkeyChatUtils.startSelectUserActivity(iBaseActivity, u.currentUserNameList, !baseField.isMultiple, baseField.maxCount, baseField.name)
								}
							}
							u.setCheckInfo {
								hideAllHints()
								if (it.tag is User) AkeyChatUtils.startUserInfoActivity(this@WorkflowApplyActivity, (it.tag as User).jid)
							}
						}
						this.adapter = adp
						// Avatars are laid out five per row.
						this.layoutManager = GridLayoutManager(this@WorkflowApplyActivity, 5)
					}
				}
			}

			"department" -> {
				// Department rows reuse the select layout; the chosen department arrives as a
				// ChooseDepartmentEvent, which onEventMainThread writes into pickerContainer.
				addFieldView(baseField, LayoutRes2.select_view_item).also {
					it.setOnClickListener { view ->
						hideAllHints()
						pendingFieldId=baseField.id!!
						pickerContainer = view as ViewGroup
						AkeyChatUtils.startChooseDepartmentActivity(iBaseActivity)
					}
					it.setTag(baseField)
					bindFieldLabel(baseField, it.findViewById<TextView>(ViewIds.tv_1))
					it.findViewById<TextView>(ViewIds.tv_2).also { tv ->
						UserManager.getInstance().userMe.let { me ->
							OrganizationManager.getInstance().getOrganizationById(me?.getmDepartment()?.toString()).also {org ->
								if(null!=org){
									// Prefilled with the current user's organization when one is
									// found, with the organization as tag, as after a pick;
									// without a match tv_2 keeps its layout text.
									tv.text=org.mDepartment
									tv.tag=org
								}
							}
						}
					}
				}
			}

			"datetime" -> {
				// "starttime" builds one row holding both start and end pickers, so "endtime" adds
				// nothing; queryViewByBaseField and selectViewValue(vg, field) map "endtime" onto
				// that row.
				when (baseField.id) {
					"starttime" -> {
						addFieldView(baseField, LayoutRes2.start_end_date_view_item).also {
							it.findViewById<RelativeLayout>(ViewIds.rl_start).also { rl ->
								bindFieldLabel(baseField, rl.findViewById(ViewIds.tv_1))
								rl.setTag(baseField)
								rl.findViewById<TextView>(ViewIds.tv_2).setOnClickListener { view ->
									startPickDateTime(view as TextView)
								}
							}
							it.findViewById<RelativeLayout>(ViewIds.rl_end).also { rl ->
								rl.setTag(baseField)
								// The end label comes from the workflow's "endtime" field in
								// WorkflowManager; the !! requires that field to exist whenever
								// "starttime" does.
								bindFieldLabel(WorkflowManager.getInstance().getBaseFieldByWorkflowIdAndFieldId(baseWorkflow.id!!, "endtime")!!, rl.findViewById(ViewIds.tv_3))

								rl.findViewById<TextView>(ViewIds.tv_4).setOnClickListener { view ->
									startPickDateTime(view as TextView)
								}
							}
						}
					}

					"endtime" -> {

					}

					else -> { //others
						// Any other datetime field gets a single select-style row whose tv_2 opens
						// the picker.
						addFieldView(baseField, LayoutRes2.select_view_item).also { v ->
							v.findViewById<TextView>(ViewIds.tv_1).apply {
								bindFieldLabel(baseField, this)
							}
							(v.findViewById<TextView>(ViewIds.tv_2)).apply {
								this.setOnClickListener {
									startPickDateTime(this)
								}
							}

						}
					}
				}
			}
		}
	}

	override fun hideHint(group: ViewGroup?) {
		(group?.findViewById<TextView>(ViewIds.tv_hint)).gone()
	}

	/**
	 * Nothing is shown when the field has no row, since showHintText returns on null.
	 */
	override fun hintError(baseField: BaseField) {
		queryViewByBaseField(baseField).also {
			// Select, department and datetime fields ask to choose, user and attachment fields ask
			// to add, and anything else says it must not be empty.
			val msgApprover = if (baseField is SelectField || baseField is DepartmentField || baseField is DateTimeField) {
				LocalizedStringUtil.getString(context, StringIds.please_choose_xx, baseField.name)
			} else if (baseField is UserField || baseField is AttachField) {
				LocalizedStringUtil.getString(context, StringIds.please_add_xx, baseField.name)
			} else {
				LocalizedStringUtil.getString(context, StringIds.xx_should_not_be_empty, baseField.name)
			}
			showHintText(it, msgApprover)
		}
	}

	override fun hintInputTooShort(group: ViewGroup?, name: String, count: Int) {
		val msg = LocalizedStringUtil.getString(context, StringIds.x_must_bigger_than_x2, name, count)
		showHintText(group, msg)
	}

	override fun hintStartTimeBiggerThanEndTime(group: ViewGroup?, startTimeField: BaseField, endTimeField: BaseField) {
		// The end field's name is formatted first and the start field's second.
		val msg = LocalizedStringUtil.getString(context, StringIds.x_must_bigger_than_x, endTimeField.name, startTimeField.name)
		showHintText(group, msg)
	}

	override fun inflateTitle(title: String) {
		titleView?.text = title
	}


	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Cancelled or failed results are dropped for every request code.
		if (resultCode != Activity.RESULT_OK) return
		when (requestCode) {
			AkeyChatUtils.REQUEST_PICK_FILE -> {//select file from local
				data?.let {
					val uri = it.data
					Log.i("WorkflowApplyActivity", "upload file from local: $it")
					uri?.let { u ->
						presenter.transferUriToPath(u)
								.subscribeOn(Schedulers.io())
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe({
									// Runs on the main thread after the path is resolved on an io
									// thread; doc-approval-and-signature workflows turn down
									// non-PDF files with a toast, and resolve errors are only
									// logged.
									if (presenter.getCurrentWorkflow().isDocApprovalAndSignature() && (!presenter.checkIsPDFFile(it))) {
										iBaseActivity.showToast(StringIds.must_be_pdf)
										return@subscribe
									}
									// The original uri, not the resolved path, is queued on the
									// upload presenter stored by the add-file click; nothing is
									// queued when none is stored.
									presenter.currentUploadPresenter()?.addOneUploadFileTask(uri)
								}, { e ->
									Log.w("WorkflowApplyActivity", "resolve file path failed: ${e.message}")
								})
					}
				}
			}

			15 -> {//selected option value
				// Requires data and a non-null pickerContainer: the !! and the cast to TextView
				// throw otherwise.
				val selectedDepartment=data!!.getStringExtra(AppConstants.selectedValueKey)
				(pickerContainer?.findViewById<TextView>(ViewIds.tv_2) as TextView).also {
					it.text=selectedDepartment
					it.isSelected=false
				}
			}

			AkeyChatUtils.REQUEST_SELECT_USERS-> {//aim user request
				// The list is null when data is null and is passed on as it is.
				val selectedUserName = data?.getStringArrayListExtra("aim_user_list")
				presenter.handleSelectedUsers(selectedUserName)
			}

			else -> {

			}
		}
	}

	override fun onBackPressed() {
		handleBackPress()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		// requestWindowFeature has to run before content is added, so it precedes setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE)
		super.onCreate(savedInstanceState)
		setContentView(LayoutRes2.activity_workflow_apply)
		init()
	}

	override fun onDestroy() {
		EventBusUtils.unregister(this)
		IPCTaskManager.getInstance().removeKVHandler(kvHandler)
		super.onDestroy()
	}

	/**
	 * ThreadMode.MAIN delivers on the main thread, which the TextView update needs;
	 * pickerContainer must be set, or it!! throws.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onEventMainThread(event: ChooseDepartmentEvent) {
		pickerContainer?.findViewById<TextView>(ViewIds.tv_2).also {
			it!!.text = event.org.mDepartment
			it.tag = event.org
		}
	}

	/**
	 * Receives touches no child consumed; hints are hidden after the default handling, whose
	 * result is returned unchanged.
	 */
	override fun onTouchEvent(event: MotionEvent?): Boolean {
		val dispatch = super.onTouchEvent(event)
		hideAllHints()
		return dispatch
	}

	/**
	 * Returns null when the field has no row or its rv adapter is not a UserAvatarAdapter2.
	 */
	override fun querySelectedUser(baseField: BaseField): ArrayList<String>? {
		var list: ArrayList<String>? = null
		queryViewByBaseField(baseField)?.run {
			findViewById<RecyclerView>(ViewIds.rv)?.run {
				if (this.adapter is UserAvatarAdapter2) {
					// run is inline, so this return leaves querySelectedUser itself.
					return (this.adapter as UserAvatarAdapter2).currentUserNameList
				}
			}
		}
		return list
	}

	/**
	 * Same lookup as querySelectedUser, but for an rv whose adapter implements
	 * TransmissionListView; null otherwise.
	 */
	override fun queryUploadPresenter(vg: ViewGroup?): UploadPresenter? {
		var up: UploadPresenter? = null
		vg?.run {
			findViewById<RecyclerView>(ViewIds.rv)?.run {
				if (this.adapter is TransmissionListView) {
					return (this.adapter as TransmissionListView).returnUploadPresenter()
				}
			}
		}
		return up
	}

	/**
	 * Linear scan returning the first child, in layout order, that matches.
	 */
	override fun queryViewByBaseField(baseField: BaseField): ViewGroup? {
		for (i in 0 until layout.childCount) {
			val child = layout.getChildAt(i)
			// A child matches when its tag is a BaseField with the same id, or when "endtime" is
			// asked for and the child is the "starttime" row; two null ids also match.
			if (null != child.getTag() && (child.getTag() is BaseField) && ((child.getTag() is BaseField) && ((child.getTag() as BaseField).id == baseField.id || ("endtime" == baseField.id && (child.getTag() as BaseField).id == "starttime"))))
				return child as ViewGroup
		}
		return null
	}

	/**
	 * Finishes without the confirmation that handleBackPress may show.
	 */
	override fun reallyWantToFinish() {
		super.finish()
	}

	/**
	 * Reads tv_2 of the field's row, null when the row or tv_2 is missing; unlike the overload
	 * taking a ViewGroup, it never reads tv_4.
	 */
	override fun selectViewValue(baseField: BaseField): String? {
		var timeString: String? = null
		queryViewByBaseField(baseField).also { group ->
			group?.findViewById<TextView>(ViewIds.tv_2)?.let {
				timeString = it.text?.toString()
			}
		}
		return timeString
	}


	/**
	 * Each call rebuilds every list and adapter, so nothing from an earlier pick carries over into
	 * the new dialog.
	 */
	override fun startPickDateTime(tv: TextView) {
		hideAllHints()
		iBaseActivity.closeInput()
		val itemView = layoutInflater.inflate(LayoutRes2.date_pick_view, null)
		itemView.setOnClickListener {
			iBaseActivity.dismissFullWindowDialog()
		}
		iBaseActivity.showFullWindowDialog(itemView)
		val root = layout
		val v = itemView as ViewGroup
		val yearMonthDayHour = DateUtils.getYearMonthDayHour(System.currentTimeMillis())
		val dateList = arrayListOf<DatePickItem>()
		// Three years of months, 36 items: indices 0–11 are the year before yearMonthDayHour[0],
		// 12–23 that year, 24–35 the year after.
		for (d in (yearMonthDayHour[0] - 1)..(yearMonthDayHour[0] + 1)) {
			for (month in 0..11) {
				dateList.add(DatePickItem().also { i ->
					i.year = d
					i.month = month
					i.context = this@WorkflowApplyActivity
				})
			}
		}
		val dateAdapter = DatePickWheelAdapter(dateList)
		val dayList = arrayListOf<DayPickItem>()
		// Days 1 to yearMonthDayHour[4], each stamped with the year and month taken from
		// yearMonthDayHour.
		for (day in 1..yearMonthDayHour[4]) {
			dayList.add(DayPickItem().also { i ->
				i.currentYear = yearMonthDayHour[0]
				i.currentMonth = yearMonthDayHour[1]
				i.day = day
				i.context = this@WorkflowApplyActivity
			})
		}
		val dayAdapter = DayPickWheelAdapter(dayList)
		// 48 half-hour slots; index = hour × 2 + minute / 30, so index 19 is 9:30.
		val hourAndMinutes = arrayListOf<HourPick>().also {
			for (h in 0..23) {
				for (c in 0..1) {
					HourPick().also { hp ->
						hp.hour = h
						hp.minute = c * 30
					}.also { hp ->
						it.add(hp)
					}
				}
			}
		}
		val hourAdapter = HourPickWheelAdapter(hourAndMinutes)
		val dateTime = v.findViewById<WheelView>(ViewIds.w1).also {
			it.adapter = dateAdapter
			it.setTextColorCenter(Color.parseColor("#ff3c98ff"))
			it.setTextSize(15f)
			// 12 + yearMonthDayHour[1] lands in the 12–23 block of year yearMonthDayHour[0] when
			// that value is 0 to 11.
			it.setCurrentItem(12 + yearMonthDayHour[1])
			it.lineSpacingMultiplier = 2.4f
			it.setItemsVisible(5)
			// Each date change resizes the shared day list through updateDayWheel.
			it.setOnItemSelectedListener { index -> updateDayWheel(it, dateList, dayList, v, dayAdapter, this, index) }
		}
		v.findViewById<WheelView>(ViewIds.w2).also {
			it.setTextColorCenter(Color.parseColor("#ff3c98ff"))
			it.setTextSize(15f)
			it.adapter = dayAdapter
			// Days start at 1 while indexes start at 0, hence the - 1.
			it.setCurrentItem(yearMonthDayHour[2] - 1)
			it.setItemsVisible(5)
			it.lineSpacingMultiplier = 2.4f
		}
		v.findViewById<WheelView>(ViewIds.w3).also {
			it.setTextColorCenter(Color.parseColor("#ff3c98ff"))
			it.setTextSize(15f)
			it.setItemsVisible(5)
			it.lineSpacingMultiplier = 2.4f
			it.adapter = hourAdapter
			it.setCurrentItem(yearMonthDayHour[3])
		}
		v.findViewById<View>(ViewIds.empty_area)!!.setOnClickListener {
			iBaseActivity.dismissFullWindowDialog()
		}
		v.findViewById<View>(ViewIds.tv_cancel)!!.setOnClickListener {
			iBaseActivity.dismissFullWindowDialog()
		}
		// Confirm writes the pick into tv through confirmDateTime; the dialog root, empty_area and
		// tv_cancel only dismiss.
		v.findViewById<View>(ViewIds.tv_ensure)!!.setOnClickListener { view ->
			confirmDateTime(this, dateList, dateTime, dayList, v.findViewById(ViewIds.w2), hourAndMinutes, v.findViewById(ViewIds.w3), tv, view)
		}
		val rl = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).also {
			it.gravity = Gravity.BOTTOM
		}
		// Focus is requested so the key listener receives key events; BACK on key down removes v
		// from layout and is consumed.
		v.isFocusable = true
		v.isFocusableInTouchMode = true
		v.requestFocus()
		v.layoutParams = rl
		v.setOnKeyListener { view, keyCode, keyEvent ->
			if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.action == KeyEvent.ACTION_DOWN) {
				root.removeView(v)
				return@setOnKeyListener true
			} else {
				return@setOnKeyListener false
			}
		}
	}


	override fun toDetailsActivity(workFlowID: String) {
		Intent().also {
			it.setClass(this@WorkflowApplyActivity, ApprovalDetailsActivity::class.java)
			it.putExtra("workflowidBundleKey", workFlowID)
			it.putExtra("EXTRA_APPROVAL_TYPE", "created")
			startActivity(it)
		}
	}

	/**
	 * For "endtime" the value comes from tv_4 of the combined start/end row, for any other field
	 * from tv_2; a null group yields null.
	 */
	override fun selectViewValue(vg: ViewGroup?, baseField: BaseField): String? {
		var timeString: String? = null
		if("endtime"!=baseField.id){
			vg?.let {
				it.findViewById<TextView>(ViewIds.tv_2)?.run {
					timeString = this.text?.toString()
				}
			}
		}else{
			vg?.let{
				it.findViewById<TextView>(ViewIds.tv_4)?.run {
					timeString=this.text?.toString()
				}
			}
		}
		return timeString
	}


	companion object{
		/** WheelSelectListener (Java) calls it as updateDayWheelStatic. */
		@JvmStatic @JvmName("updateDayWheelStatic")
		internal fun updateDayWheel(view: WheelView, dateList: ArrayList<DatePickItem>, days: ArrayList<DayPickItem>,picView: ViewGroup, dayAdapter: DayPickWheelAdapter, activity: WorkflowApplyActivity, newCurrentItem: Int) {
			// maxDay is Calendar's actual maximum DATE after set(year, month + 1, day) from the
			// selected DatePickItem; every existing day item first takes the year and month of
			// dateList at the wheel's current index.
			val datePick = view.adapter.getItem(newCurrentItem) as DatePickItem
			val calendar=Calendar.getInstance()
			calendar.set(datePick.year,datePick.month+1,datePick.day)
			val maxDay = calendar.getActualMaximum(Calendar.DATE)
			Log.w("WorkflowApplyActivity", "current date:${datePick.year}-${datePick.month + 1},maxDay:${maxDay}")
			val currentDate = dateList[view.getCurrentItem()]
			days.forEach {
				it.currentYear = currentDate.year
				it.currentMonth = currentDate.month
			}
			if (days.size != maxDay)
				(days.size - maxDay).let {diff->
					if(diff>0){
						// Shrinking reads currentItem before the trailing diff entries go; from 31
						// to 30 days, index 30 is clamped to 29, and the adapter is set again so
						// the wheel sees the new count.
						val currentItem = picView.findViewById<WheelView>(ViewIds.w2).currentItem
						repeat(diff) {
							days.removeAt(days.size - 1)
						}
						picView.findViewById<WheelView>(ViewIds.w2).also {
							it.adapter=dayAdapter
							it.setCurrentItem(if(currentItem>=dayAdapter.itemsCount)dayAdapter.itemsCount-1 else currentItem)
						}
					}else if(diff<0){
						(diff until 0).forEach {dx->
							days.add(DayPickItem().also { i ->
								i.day=days[days.size-1].day+1
								i.currentYear = currentDate.year
								i.currentMonth = currentDate.month
								i.context=activity
							})
						}
						// Growing appends -diff days numbered on from the last one, so 28 to 31
						// adds 29, 30 and 31, which needs days to be non-empty; the selection is
						// kept, clamped to the new last index.
						picView.findViewById<WheelView>(ViewIds.w2).also {
							val currentItem = it.currentItem
							it.adapter=dayAdapter
							it.setCurrentItem(if(currentItem>=dayAdapter.itemsCount)dayAdapter.itemsCount-1 else currentItem)
						}
					}
				}
		}

		/**
		 * Closes the dialog and reads each wheel's current index into its list; tv shows the
		 * result in the pick_display_format pattern and its tag holds the epoch time in ms.
		 */
		private fun confirmDateTime(activity: WorkflowApplyActivity,dateList: ArrayList<DatePickItem>,dateWheel: WheelView,days:ArrayList<DayPickItem>,dayWheel:WheelView,hoursAndMinutes: ArrayList<HourPick>,hourWheel: WheelView,tv: TextView,ensureButton:View){
			activity.iBaseActivity.dismissFullWindowDialog()
			val datePick=dateList[dateWheel.currentItem]
			val day=days[dayWheel.currentItem]
			val hourPick=hoursAndMinutes[hourWheel.currentItem]
			val calendar=Calendar.getInstance()
			// The DatePickItem month goes to Calendar unchanged and seconds are 0, but
			// milliseconds are left over from getInstance().
			calendar.set(datePick.year,datePick.month,day.day,hourPick.hour,hourPick.minute,0)

			tv.text=DateUtils.date2Str(calendar.time, LocalizedStringUtil.getString(ensureButton.context, StringIds.pick_display_format))
			// Integer division drops those milliseconds: 1234567 becomes 1234000.
			tv.tag=calendar.time.time/1000*1000
		}
	}

}
