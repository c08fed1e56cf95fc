/*
 * Wraps a handwriting signature view inside a layout supplied by TalraRelView and forwards close,
 * clear and save taps to a SignatureListener. get() must run first: on its first call it creates
 * the TalraRelView and inflates area_annot_layout, and on every call it makes the talraRel view
 * visible and wires the buttons on the returned layout. On save, the listener receives the
 * handwrite view and the current isShowEdit flag. Close and a successful save reset that flag to
 * false, but only when a listener is set. dismiss() closes the full-window dialog through iBase
 * and then saves pen data.
 */
package app.talrarel

import ak.im.ui.activity.IBaseActivity
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import app.res.LayoutRes2
import app.res.ViewIds
import app.util.visible
import com.almetix.iapppdf.ui.viewer.PDFHandWriteView

class SignaturePanel(private val iBase: IBaseActivity,private val copy_right:String,private var isShowEdit:Boolean) {
    private val context: Context = iBase.context
    private val activity: Activity = iBase.activity
    private var handwriteView: PDFHandWriteView? = null
    private lateinit var talraRelUtil: TalraRelView
    private var signatureListener: SignatureListener? = null
    /**
     * Called on every get(), so click listeners are replaced rather than added, and initLayout
     * runs again with the looked-up handwrite view; a null view leaves handwriteView null.
     */
    private fun bindViews(view: View?) {
        handwriteView = view?.findViewById(ViewIds.handwrite_kgview)
        handwriteView?.setCopyRight(activity,copy_right)
        view?.findViewById<ImageView>(ViewIds.closePanel)?.setOnClickListener(this::onCloseClicked)
        view?.findViewById<ImageView>(ViewIds.clearSignature)?.setOnClickListener(this::onClearClicked)
        view?.findViewById<ImageView>(ViewIds.saveSignature)?.setOnClickListener(this::onSaveClicked)
        talraRelUtil.initLayout(view, handwriteView)
    }

    private fun onCloseClicked(v: View) {
        handwriteView!!.doClearHandwriteInfo()
        signatureListener?.let {
            it.onSignatureClose()
            isShowEdit = false
        }
    }

    private fun onClearClicked(v: View) {
        handwriteView!!.doClearHandwriteInfo()
    }

    /**
     * With no strokes it shows a toast and returns without notifying the listener; the third
     * argument passed to the listener is always null here.
     */
    private fun onSaveClicked(v: View) {
        if (!handwriteView!!.canSave()) {
            Toast.makeText(context, "没有签批内容，无需保存！", Toast.LENGTH_SHORT).show()
            return
        }
        signatureListener?.let {
            it.onSignatureSave(handwriteView!!,isShowEdit,null)
            isShowEdit = false
        }
    }

    fun dismiss() {
        iBase.dismissFullWindowDialog()
        // Requires get() to have run first, as talraRelUtil is lateinit.
        talraRelUtil.savePenData()
    }

    fun get(): View?{
        // Inflated only on the first call; later calls reuse the same TalraRelView and layout.
        if(!::talraRelUtil.isInitialized){
            talraRelUtil = TalraRelView(iBase)
            val view = LayoutInflater.from(context).inflate(LayoutRes2.area_annot_layout,null)
            talraRelUtil.initLayout(view,view.findViewById(ViewIds.handwrite_kgview))
        }
        val view = talraRelUtil.returnTalraRelLayout()
        // visible() is called even when there is no layout
        (view?.findViewById<View>(ViewIds.talraRel)).visible()
        bindViews(talraRelUtil.returnTalraRelLayout())
        return talraRelUtil.returnTalraRelLayout()
    }

    fun setSignatureListener(signatureListener: SignatureListener) {
        this.signatureListener = signatureListener
    }

    interface SignatureListener {
        fun onSignatureClose()
        fun onSignatureSave(handwriteView: PDFHandWriteView, showEdit:Boolean, editText: EditText?)
    }

    companion object
}
