/*
 * View contract for composing and submitting a workflow. It sets up the view by type, tracks the
 * active UploadPresenter, converts picked Uris to paths through an RxJava Flowable, and validates
 * base fields before submit. It also manages user selection and PDF preview for attachments.
 */
package ak.im.presenter

import android.net.Uri
import ak.im.module.BaseField
import ak.im.module.BaseWorkflow
import ak.im.module.TransmissionBean
import app.ui.adapter.UserAvatarAdapter2

interface WorkflowView {
    /**
     * 处理形式
     * @param type 处理的类型
     */
    fun initializeViewByType(type:String)

    /**
     * 获得当前上传的presenter
     */
    fun currentUploadPresenter():UploadPresenter?
    fun updateCurrentUploadPresenter(presenter: UploadPresenter)
    /**
     * Conversion is asynchronous, so the path arrives as a Flowable emission rather than as a
     * return value.
     */
    fun transferUriToPath(uri: Uri): io.reactivex.Flowable<String>
    fun submitWorkflow(action: String)
    fun getCurrentWorkflow():BaseWorkflow
    fun checkBaseFieldsBeforeSubmit(needHint:Boolean):Boolean
    fun checkIsInputSmt():Boolean

    fun removeSignatureAreaForUser(userName: String)
    /**
     * 处理选择的用户
     */
    fun handleSelectedUsers(userIds: ArrayList<String>?)

    fun getUserFieldAdapterByBaseField(bf:BaseField): UserAvatarAdapter2?

    /**
     * 设置选择的用户的信息
     */
    fun prepareForSelectUsers(adapter: UserAvatarAdapter2, field: BaseField)

    /**
     * 判断是否是PDF文件
     */
    fun checkIsPDFFile(path: String):Boolean

    /**
     * 开始对pdf文件进行预览
     */
    fun startPreviewPDFWithAlmeTix(tb: TransmissionBean)

    fun handlePickedAreaData(json: String)
}
