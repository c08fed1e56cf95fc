/*
 * Forwards a click to AKTools.onSubmitClick, together with the input field, activity, result
 * holder, key, dialog, title view and callback given at construction, so the listener itself holds
 * no other state.
 */
package ak.im.rx

import ak.im.uitls.AKTools
import ak.view.AKeyDialog
import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import kotlin.jvm.internal.Ref

class InputDialogClickListener(val input: EditText,
                               val activity : Activity,
                               val resultHolder : Ref.ObjectRef<*>,
                               val key : String,
                               val dialog: AKeyDialog,
                               val titleView : TextView,
                               val callback: (Any) -> Unit) : View.OnClickListener{


    override fun onClick(v : View) { AKTools.onSubmitClick(input, activity, resultHolder, key, dialog, titleView, callback, v) }
}
