/*
 * Extends WebView in two ways. loadUrl attaches any HTTP headers that were added. The ChromeClient
 * inner class swaps a page's full-screen view in and out. Between onShowCustomView and
 * onHideCustomView, the ChromeClient keeps the one custom view and its callback, and the normal
 * content view stays hidden.
 */
package im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The app's WebView. Its ChromeClient shows a page's full-screen (video) view in the given layout
 * in place of the normal content view, and puts the content back when the page leaves full screen.
 */
public class AdvancedWebView extends WebView {

    public AdvancedWebView(Context context) {
        super(context);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvancedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Headers sent with every page this view loads by address. */
    private final java.util.Map<String, String> httpHeaders = new java.util.HashMap<>();

    public void addHttpHeader(String name, String value) {
        httpHeaders.put(name, value);
    }

    @Override
    public void loadUrl(String url) {
        // With no headers, the one-argument load runs, so pages load as in a plain WebView;
        // headers added later apply only to later loads.
        if (httpHeaders.isEmpty()) super.loadUrl(url);
        else super.loadUrl(url, httpHeaders);
    }

    public class ChromeClient extends WebChromeClient {
        private final View nonVideoView;
        private final ViewGroup nonVideoLayout;
        private View customView;
        private CustomViewCallback customViewCallback;

        public ChromeClient(View nonVideoView, ViewGroup nonVideoLayout) {
            this.nonVideoView = nonVideoView;
            this.nonVideoLayout = nonVideoLayout;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one custom view is held at a time; a second request is refused at once by
            // telling its callback the view is hidden.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            customViewCallback = callback;
            if (nonVideoView != null) nonVideoView.setVisibility(View.INVISIBLE);
            if (nonVideoLayout != null) {
                nonVideoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                nonVideoLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onHideCustomView() {
            // A hide with no custom view showing does nothing, so repeated hide calls change
            // nothing.
            if (customView == null) return;
            if (nonVideoLayout != null) nonVideoLayout.removeView(customView);
            if (nonVideoView != null) nonVideoView.setVisibility(View.VISIBLE);
            customView = null;
            // The callback is told only after the content view is visible again; both fields are
            // then cleared so the next show is accepted.
            if (customViewCallback != null) customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }
}
