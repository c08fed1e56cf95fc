package ak.im.blue.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.res.StringIds;

/**
 * 固件升级成功后的提示：蓝牙盾升级完成并重启，确认后关闭。
 */
public class ABKeyUpdateHintActivity extends Activity {

    public static void start(Context context) {
        Intent intent = new Intent(context, ABKeyUpdateHintActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setTitle(StringIds.abkey_update_success)
                .setMessage(StringIds.abkey_update_hint)
                .setCancelable(false)
                .setPositiveButton(StringIds.ok, (dialog, which) -> finish())
                .show();
    }
}
