/*
 * Shows a static tips layout whose back view simply finishes the activity.
 */
package ak.im

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_fcm_tips.*
import app.res.LayoutRes2

class FcmTipsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.activity_fcm_tips)
        back.setOnClickListener {
            finish()
        }
    }
}
