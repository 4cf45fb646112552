/*
 * Shows a payment page in a WebView. onCreate reads the target URL and the account from the
 * launching intent's extras. It sets the payer type from whether an agentAccount parcelable is
 * present, and the payment gateway from markers in the URL. It then configures cookies and WebView
 * settings and loads the URL. Page events go to a PaymentWebViewClient built with this activity,
 * and window and console events go to a PaymentConsoleClient; both are set before loadUrl, so the
 * first load is already observed.
 */
package app.mobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import android.widget.ProgressBar;

public class PayWebActivity extends androidx.appcompat.app.AppCompatActivity {

    public String accountNumber;
    public PayActivity.PaySystem paymentType;
    public PayActivity.PayerType agentType;
    public ProgressBar progressIndicator;
    public WebView webView;
    public String url;

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_web);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.payment);
        setSupportActionBar(toolbar);
        progressIndicator = findViewById(R.id.progressIndicator);
        DatabaseHelper dbHelper = new DatabaseHelper(PayWebActivity.this);
        dbHelper.getWritableDatabase();
        dbHelper.close();
        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // The intent must carry extras, because getExtras() is dereferenced without a check. A
        // missing url gives an empty string, which matches none of the markers below, so the type
        // stays UNKNOWN.
        url = getIntent().getExtras().getString("url", "");
        accountNumber = getIntent().getExtras().getString("account");
        getIntent().getExtras().getString("textViewSum");
        getIntent().getExtras().getString("textViewSumDec");
        getIntent().getStringArrayListExtra("payList");
        // A present agentAccount extra marks an AGENT payer; without it the payer is SBYT.
        AgentAccount agentAccount = getIntent().getParcelableExtra("agentAccount");
        if (agentAccount == null) {
            agentType = PayActivity.PayerType.SBYT;
        } else {
            agentType = PayActivity.PayerType.AGENT;
        }
        // The payment gateway is recognised by a marker in the URL
        paymentType = PayActivity.PaySystem.UNKNOWN;
        // Markers are tested in order and the first hit wins, so a URL containing both _sber and
        // _vp is typed SBER.
        if (url.contains("_sber")) {
            paymentType = PayActivity.PaySystem.SBER;
        } else if (url.contains("_vp")) {
            paymentType = PayActivity.PaySystem.VP;
        } else if (url.contains("_payhub")) {
            paymentType = PayActivity.PaySystem.PAYHUB;
        }

        Log.d("payment", "type=" + paymentType);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        int v = android.os.Build.VERSION.SDK_INT;
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(false);
        // Pages loaded over HTTPS may not pull in plain HTTP subresources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // With the line above, this lets page scripts open new windows, and WebView routes those
        // requests to the WebChromeClient set below.
        webSettings.setSupportMultipleWindows(true);
        webView.setWebViewClient(new PaymentWebViewClient(PayWebActivity.this));
        webView.setWebChromeClient(new PaymentConsoleClient());
        // Passing true also drops disk-cached files, so each opening fetches the page afresh.
        webView.clearCache(true);
        webView.clearHistory();

        // WebView.getCurrentWebViewPackage exists only from API 26, hence the guard around the log
        // line.
        if (v >= Build.VERSION_CODES.O) {
            PackageInfo wi = WebView.getCurrentWebViewPackage();
            Log.d("payment", "WebView=" + wi.packageName + " " + wi.versionName);
        }
        Log.d("payment", "Android=" + android.os.Build.VERSION.RELEASE + " SDK=" + v);

        progressIndicator.setVisibility(View.VISIBLE);
        webView.loadUrl(url);

    }

    /**
     * The toolbar's up arrow behaves like the back button and the event is reported as handled;
     * every other item goes to the default handling.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public enum ResultAction {
        SHOW_RESULT,
        BACK,
        SKIP,

    }

}
