/*
 * One-field profile editor built in code. onCreate reads the field code once into field and picks
 * the title and prefilled text from the signed-in user; save maps the same code to the result key.
 * Nothing is written to the profile here; the trimmed text is only handed back with RESULT_OK.
 */
package ak.im.ui.activity

import ak.im.sdk.manager.UserManager
import ak.im.utils.LocalizedStringUtil
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.res.StringIds

/**
 * Edits one field of one's own profile. The field is the int extra "user_jid" (the caller's
 * request code): 57 the nickname, 58 the remark (signature), anything else (26) the email. Saving
 * returns the text under "nickname", "remark" or "extra_default_content"; the caller stores it.
 */
class ModifyUserInfoActivity : SwipeBackActivity() {
    private var field = 0
    private lateinit var input: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra defaults to 26, which takes the else branch and so edits the email.
        field = intent.getIntExtra("user_jid", 26)
        val me = UserManager.getInstance().userMe
        val (title, current) = when (field) {
            57 -> StringIds.nickname to me?.nickName
            58 -> StringIds.signature to me?.remark
            else -> StringIds.title_email to me?.emailAddress
        }
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val titleView = TextView(this).apply {
            text = LocalizedStringUtil.getString(context, title)
            setOnClickListener { finish() }
        }
        input = EditText(this).apply {
            // A missing user or a null value prefills an empty box, and the cursor is placed at
            // the end of the prefilled text.
            setText(current ?: "")
            setSelection(text.length)
        }
        val save = Button(this).apply {
            text = LocalizedStringUtil.getString(context, StringIds.save)
            setOnClickListener { save() }
        }
        val wrap = ViewGroup.LayoutParams.MATCH_PARENT to ViewGroup.LayoutParams.WRAP_CONTENT
        listOf(titleView, input, save).forEach { root.addView(it, LinearLayout.LayoutParams(wrap.first, wrap.second)) }
        setContentView(root)
    }

    private fun save() {
        val text = input.text.toString().trim()
        val key = when (field) {
            57 -> "nickname"
            58 -> "remark"
            else -> "extra_default_content"
        }
        // Only the nickname must be non-empty. An empty remark or email is returned as an empty
        // string; for example, clearing the signature returns "" under "remark".
        if (field == 57 && text.isEmpty()) {
            iBaseActivity.showToast(LocalizedStringUtil.getString(context, StringIds.nickname_not_null))
            return
        }
        setResult(Activity.RESULT_OK, Intent().putExtra(key, text))
        finish()
    }
}
