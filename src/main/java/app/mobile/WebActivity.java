/*
 * Displays a web page in a WebView. The intent supplies "url" and an optional "title", and the
 * title falls back to the app name. JavaScript and zoom are enabled, and a PageLoadClient bound to
 * this activity receives the page events. The progress indicator is made visible just before
 * loading starts.
 */
package app.mobile;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import android.widget.ProgressBar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import androidx.appcompat.app.AppCompatActivity;

public class WebActivity extends AppCompatActivity {
    public WebView webView;
    public ProgressBar progressIndicator;
    public String url;
    /**
     * Starts at 0 and is not changed in this class; it is public so that code outside the activity
     * can read and update it.
     */
    public int pendingLoads = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The launching intent must carry extras; a missing "url" key gives an empty string, which
        // is then loaded as is.
        url = getIntent().getExtras().getString("url", "");
        toolbar.setTitle(getIntent().getExtras().getString("title", getString(R.string.app_name)));
        setSupportActionBar(toolbar);

        progressIndicator = findViewById(R.id.progressIndicator);

        webView = findViewById(R.id.webView);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Together with the wide viewport, this lays pages out at their declared viewport width
        // and initially zooms out to fit the screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.setWebViewClient(new PageLoadClient(this));

        progressIndicator.setVisibility(View.VISIBLE);

        webView.loadUrl(url);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // The toolbar's home arrow behaves like the back button.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
