package app.mobile;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links inside WebActivity and hides its progress indicator once a page has loaded.
 */
public final class PageLoadClient extends WebViewClient {
    public final WebActivity activity;

    public PageLoadClient(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.progressIndicator.setVisibility(View.GONE);
    }
}
