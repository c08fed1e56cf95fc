/*
 * Workflow form screen contract: builds input views per BaseField, maps a field to its ViewGroup,
 * reads its value or selected users, and shows field errors such as too-short input or a start
 * time after the end time, plus adding a submit view, confirming finish and opening a workflow's
 * details.
 */
package ak.im.adapter

import ak.im.module.BaseField
import ak.im.module.BaseWorkflow
import ak.im.presenter.UploadPresenter
import ak.im.ui.activity.IBaseActivity

import android.view.ViewGroup
import android.widget.TextView

import java.util.ArrayList

interface WorkflowFormView{
    fun hideHint(vg: ViewGroup?)
    fun getIBaseActivity(): IBaseActivity
    fun inflateTitle(title:String)
    fun hintError(baseField: BaseField)
    fun hintInputTooShort(vg:ViewGroup?, typeName:String, limitCount:Int)
    /**
     * Both selectViewValue forms return a nullable String, so a field may yield null; the second
     * also takes a nullable ViewGroup.
     */
    fun selectViewValue(baseField: BaseField):String?
    fun selectViewValue(vg:ViewGroup?, baseField: BaseField):String?
    fun queryViewByBaseField(baseField: BaseField): ViewGroup?
    fun querySelectedUser(baseField: BaseField):ArrayList<String>?
    fun addViewByType(baseWorkflow: BaseWorkflow, baseField: BaseField)
    /**
     * The ViewGroup and the result are both nullable, so callers must cope with no presenter.
     */
    fun queryUploadPresenter(vg:ViewGroup?): UploadPresenter?
    fun startPickDateTime(tv: TextView)
    fun hintStartTimeBiggerThanEndTime(vg:ViewGroup?, startTimeField: BaseField, finishTimeField: BaseField)
    fun addSubmitView()
    fun generateViewByBaseField(baseWorkflow: BaseWorkflow, baseField: BaseField)
    fun reallyWantToFinish()
    fun toDetailsActivity(workflow_id: String)
}
