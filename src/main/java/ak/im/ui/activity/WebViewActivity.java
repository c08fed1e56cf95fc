/*
 * In-app browser. onCreate enables JavaScript and DOM storage, hides the progress bar when a page
 * finishes, and passes the web view and the videoLayout container to WebViewChromeClient. urlOf
 * turns the purpose into an address: either one of three fixed pages under the server's base URL,
 * or the caller's URL extra. Nothing is loaded when that address is empty. Back steps through the
 * page history first, and results from other screens go to ImageChooseService, which answers a
 * page's pending file request.
 */
package ak.im.ui.activity;

import ak.im.R;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.LocalizedStringUtil;
import ak.im.utils.Log;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.res.StringIds;
import app.res.ViewIds;
import im.ui.view.AdvancedWebView;

/**
 * Shows a web page. The "purpose" extra says which: "ak-url", "ak-share-web", "work-space" and
 * "bot-menu" open the address in "ak-url-k" and take the page's title; the fixed purposes open
 * the app's own pages on the server (feature introduction, service terms, privacy policy).
 */
public class WebViewActivity extends SwipeBackActivity {
    private static final String TAG = "WebViewActivity";
    public static final String PURPOSE_KEY = "purpose";
    public static final String URL_KEY = "ak-url-k";
    /** Request code of the image picker that answers a page's file input. */
    public static final int IMAGE_CHOOSE_REQUEST = 51426;
    private static final String PURPOSE_FEATURES = "0a9605c6e4f5d5b4";
    private static final String PURPOSE_SERVICE_TERMS = "62c151646774c20e";
    private static final String PURPOSE_PRIVACY = "234fr56gce5gc5t5";

    int mScreenWidth;
    View progressBar;
    String webType;
    String customTitle;
    TextView titleView;
    final ImageChooseService service = new ImageChooseService();
    private AdvancedWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        titleView = findViewById(ViewIds.tv_title_back);
        titleView.setOnClickListener(v -> finish());
        progressBar = findViewById(ViewIds.progressBar);
        webView = findViewById(ViewIds.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebViewChromeClient(this, webView, webView,
                (ViewGroup) findViewById(ViewIds.videoLayout)));

        webType = getIntent().getStringExtra(PURPOSE_KEY);
        String url = urlOf(webType);
        Log.i(TAG, "open " + webType + ": " + url);
        if (!TextUtils.isEmpty(url)) webView.loadUrl(url);
    }

    /**
     * The address for a purpose; a fixed page also sets its title (customTitle), which the page's
     * own title then does not replace.
     */
    private String urlOf(String purpose) {
        int titleId = 0;
        String page = null;
        if (PURPOSE_FEATURES.equals(purpose)) {
            titleId = StringIds.feature_introduction;
            page = "feature_introduction.html";
        } else if (PURPOSE_SERVICE_TERMS.equals(purpose)) {
            titleId = StringIds.agreement_title;
            page = "service_terms.html";
        } else if (PURPOSE_PRIVACY.equals(purpose)) {
            titleId = StringIds.privacy_title;
            page = "privacy_policy.html";
        }
        // Any purpose other than the three fixed values, including null, falls back to the URL
        // extra. For example, "ak-url" with ak-url-k set opens that address as given.
        if (page == null) return getIntent().getStringExtra(URL_KEY);
        // customTitle is set only for fixed pages; for the others it stays null.
        customTitle = LocalizedStringUtil.getString(this, titleId);
        titleView.setText(customTitle);
        // For example, a base URL B with the service-terms purpose gives B/app/service_terms.html.
        return AppConfigManager.getInstance().getBaseURL() + "/app/" + page;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded here; the service itself ignores request codes other than
        // IMAGE_CHOOSE_REQUEST.
        service.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page's own history before leaving the screen. For example, after
        // following two links it takes three presses to close.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the activity's own teardown to release its resources.
        if (webView != null) webView.destroy();
        super.onDestroy();
    }

    /**
     * Answers a page's image input with the app's own picker: the page's callback is kept until
     * the picker's result comes back, then gets the chosen images (or null when cancelled).
     */
    static class ImageChooseService {
        private ValueCallback<Uri[]> pending;

        void selfDefineImageChoose(String acceptType, ValueCallback<Uri[]> callback) {
            // A page may ask again before the last answer; the older request is cancelled.
            if (pending != null) pending.onReceiveValue(null);
            // Only one callback is held at a time, and each is answered exactly once: with null
            // when it is replaced, or in onActivityResult.
            pending = callback;
        }

        void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A result with no pending request is ignored, so a stray picker result cannot answer
            // a later page request.
            if (requestCode != IMAGE_CHOOSE_REQUEST || pending == null) return;
            Uri[] result = null;
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Several picked images arrive as clip data and are all returned in order, while a
                // single one arrives as the data URI. For example, three picked images give a
                // three-element array.
                if (data.getClipData() != null) {
                    result = new Uri[data.getClipData().getItemCount()];
                    for (int i = 0; i < result.length; i++) result[i] = data.getClipData().getItemAt(i).getUri();
                } else if (data.getData() != null) {
                    result = new Uri[]{data.getData()};
                }
            }
            pending.onReceiveValue(result);
            // Clearing pending after answering means a repeated result for the same request is
            // ignored.
            pending = null;
        }
    }
}
