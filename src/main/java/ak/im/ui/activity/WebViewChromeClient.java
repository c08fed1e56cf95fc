/*
 * Chrome client for WebViewActivity's AdvancedWebView. It widens the activity's progress bar as
 * the page loads, copies the page title into the activity title for certain web types, and sends
 * image file choices to the activity's own image picker. It reads the activity's fields directly,
 * so those fields must be set before the page loads.
 */
package ak.im.ui.activity;

import im.ui.view.AdvancedWebView;
import ak.im.utils.AkeyChatUtils;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

class WebViewChromeClient extends AdvancedWebView.ChromeClient {

    final WebViewActivity activity;

    WebViewChromeClient(WebViewActivity activity,   AdvancedWebView mEngine, View mNonVideoView, ViewGroup mNonVideoLayout) {
        // ChromeClient is an inner class of AdvancedWebView, so the outer instance is supplied
        // through this qualified super call.
        mEngine.super(mNonVideoView, mNonVideoLayout);
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Width scales with the screen: on a 1080 px screen, progress 40 gives 1080 × 0.40 = 432
        // px.
        int width = (int) (activity.mScreenWidth * (newProgress / 100.0f));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.progressBar.getLayoutParams();
        params.width = width;
        activity.progressBar.setLayoutParams(params);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        // Returning false leaves console messages to WebView's default handling.
        return false;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if ("ak-url".equals(activity.webType)
                ||"ak-share-web".equals(activity.webType)
        ||"work-space".equals(activity.webType)
        ||"bot-menu".equals(activity.webType))
        {
            // A custom title takes precedence over the page title.
            if (TextUtils.isEmpty(activity.customTitle))
            {
                activity.titleView.setText(title);
            }
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView,
                                     final ValueCallback<Uri[]> valueCallback,
                                     final WebChromeClient.FileChooserParams fileChooserParams) {

        // Null params, or a first accept type that does not start with image, go to the default
        // chooser.
        if (fileChooserParams == null
                ||!fileChooserParams.getAcceptTypes()[0].startsWith("image"))
        {
            return super.onShowFileChooser(webView, valueCallback, fileChooserParams);
        }
        activity.service.selfDefineImageChoose(null,valueCallback);
        AkeyChatUtils.showDialogChooseImage(activity.getIBaseActivity(), dialog -> cancelFileChooser(dialog));
        return true;
    }

    private void cancelFileChooser(DialogInterface dialog) {
        // A dismissed image dialog passes RESULT_CANCELED with no data to the service's
        // onActivityResult.
        activity.service.onActivityResult(51426,Activity.RESULT_CANCELED,null);
    }


}
