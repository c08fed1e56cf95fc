/*
 * Shows one approval list in a fragment under a title whose text comes from the name extra;
 * tapping the title closes the screen.
 */
package ak.im.ui.activity

import ak.im.R
import app.fragment.ApprovalListFragment
import app.res.ViewIds
import android.os.Bundle
import android.widget.TextView

/**
 * One list of approvals (EXTRA_APPROVAL_TYPE: "my_approval", "created" or "cced"), titled with
 * EXTRA_APPROVAL_TYPE_NAME.
 */
class ApprovalMangerActivity : SwipeBackActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approval_manger)
        findViewById<TextView>(ViewIds.tv_title_back).also {
            it.text = intent.getStringExtra("EXTRA_APPROVAL_TYPE_NAME") ?: ""
            it.setOnClickListener { finish() }
        }
        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second list.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(ViewIds.fragment_container, ApprovalListFragment.newInstance(intent.getStringExtra("EXTRA_APPROVAL_TYPE") ?: ""))
                .commit()
        }
    }
}
