/*
 * Builds the viewer screen in onCreateImpl and routes the signing panel's close and save callbacks
 * back into the viewer's handwriting calls. One SignaturePanel is made on the first sign tap and
 * then reused. panelView keeps the view that panel gave last, so close and save hand that same
 * view back to the viewer.
 */
package ak.signature

import ak.im.sdk.manager.AppConfigManager
import ak.im.ui.activity.IBaseActivity
import ak.im.ui.activity.IBaseActivityImpl
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import app.res.LayoutRes2
import app.res.ViewIds
import app.talrarel.SignaturePanel
import com.almetix.iapppdf.ui.viewer.IAppPDFActivity
import com.almetix.iapppdf.ui.viewer.PDFHandWriteView

/**
 * The app's screen on the PDF SDK's viewer: the PDF given as the intent's data (a file URI) opens
 * in the viewer's container; a typed word is searched; the sign action lays the signing panel over
 * the pages and its signature is saved into the current page. The SDK's licence is the one the app
 * keeps (AppConfigManager's), without which the pad takes no ink.
 */
class PDFSignActivity : IAppPDFActivity(), SignaturePanel.SignatureListener {
    private val iBase: IBaseActivity by lazy { IBaseActivityImpl(this) }
    private var panel: SignaturePanel? = null
    private var panelView: View? = null

    override fun onCreateImpl(savedInstanceState: Bundle?) {
        super.onCreateImpl(savedInstanceState)
        copyRight = AppConfigManager.getInstance().almeTixLicenseInfo
        setContentView(LayoutRes2.pdf_sign_activity)
        initPDFView(findViewById<FrameLayout>(ViewIds.container))
        reopenDocument(this, intent.data, "")
        findViewById<View>(ViewIds.search_btn).setOnClickListener {
            searchText(findViewById<EditText>(ViewIds.search_input).text.toString())
        }
        findViewById<View>(ViewIds.sign_btn).setOnClickListener { openSignaturePanel() }
    }

    private fun openSignaturePanel() {
        // The panel is built only on the first tap, with this activity as its listener; later taps
        // reuse it.
        val p = panel ?: SignaturePanel(iBase, copyRight, false).also {
            it.setSignatureListener(this)
            panel = it
        }
        // When the panel gives no view, the tap does nothing and panelView keeps its earlier
        // value.
        val v = p.get() ?: return
        panelView = v
        // The handwriting area is looked up inside the panel's own view by its id and handed to
        // the viewer together with that view.
        openHandwriteAnnotation(v, v.findViewById(ViewIds.handwrite_kgview))
    }

    /**
     * Unlike the save path, closing skips doSaveHandwriteInfo and passes null for the handwriting
     * view.
     */
    override fun onSignatureClose() {
        doCloseHandwriteInfo(panelView, null)
        panel?.dismiss()
    }

    override fun onSignatureSave(handwriteView: PDFHandWriteView, showEdit: Boolean, editText: EditText?) {
        // The order is save into the page, then close the handwriting view, then dismiss the
        // panel.
        doSaveHandwriteInfo(true, true, handwriteView)
        doCloseHandwriteInfo(panelView, handwriteView)
        panel?.dismiss()
    }
}
