/*
 * Shows a static tips screen with no title bar; tapping the back view just finishes the activity
 * and returns no result.
 */
package ak.im.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import app.res.LayoutRes2;
import app.res.ViewIds;

public class TipsActivity extends SwipeBackActivity {
    private void onBackClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_tips);

        findViewById(ViewIds.back).setOnClickListener(this::onBackClick);

    }
}
