/*
 * QR code card screen. onCreate builds a title and an image view in code, then asks the server API
 * for the code text, passing the type and name extras as parameters. The response's qrCode string
 * is turned into a bitmap on the I/O scheduler, and the bitmap reaches the image view on the main
 * thread. On any failure the image stays empty and a check-connection toast appears.
 */
package ak.im.ui.activity;

import ak.im.schedule.Schedulers;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.QRCodeUtil;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import app.net2.QrCodeApi;
import app.res.StringIds;
import io.reactivex.android.schedulers.AndroidSchedulers;
import observer.ResultObserver;

/**
 * Shows the QR code of a user, group, bot, channel or server ("type" and "name" extras, with the
 * akey id to show under it when given). The code's text comes from the app server (get_qr_code);
 * other apps scan it to open the same card.
 */
public class QRCodeActivity extends SwipeBackActivity {
    private static final String TAG = "QRCodeActivity";
    private ImageView codeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = getIntent().getStringExtra("type");
        String name = getIntent().getStringExtra("name");
        String akeyId = getIntent().getStringExtra("akey_id");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView title = new TextView(this);
        // A non-empty akey id replaces the name as the title, and tapping the title closes the
        // screen.
        title.setText(TextUtils.isEmpty(akeyId) ? name : akeyId);
        title.setOnClickListener(v -> finish());
        codeView = new ImageView(this);
        root.addView(title);
        root.addView(codeView);
        setContentView(root);
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("name", name);
        AkeyChatUtils.baseApi(true).create(QrCodeApi.class).getQRCode(params)
                .map(result -> QRCodeUtil.encodeAsBitmapT(result.qrCode, null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Bitmap>() {
                    @Override
                    public void onNext(Bitmap bitmap) {
                        codeView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Nothing retries the request; the user has to reopen the screen to try
                        // again.
                        Log.w(TAG, "no qr code for " + type + " " + name + ": " + e);
                        getIBaseActivity().showToast(StringIds.check_connection);
                    }
                });
    }
}
