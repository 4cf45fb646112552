/*
 * Drives the WebView of PayWebActivity during a payment. A page start shows the activity's
 * progressIndicator, and a page finish, a load error or an SSL error hides it; each event is
 * logged under the payment tag. shouldOverrideUrlLoading intercepts navigation. Result URLs
 * matching three fixed prefixes are routed by the activity's paymentType to PayResultActivity,
 * back navigation or MainActivity. Other http and https URLs are loaded in the same WebView, and
 * any other scheme is handed to another app.
 */
package app.mobile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public final class PaymentWebViewClient extends WebViewClient {
    public final PayWebActivity activity;

    public PaymentWebViewClient(PayWebActivity payWebActivity) {
        this.activity = payWebActivity;
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String str) {
        PayWebActivity payWebActivity = this.activity;
        Log.d("payment", "FINISH " + str);
        payWebActivity.progressIndicator.setVisibility(View.GONE);
        super.onPageFinished(webView, str);
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        Log.d("payment", "START " + str);
        super.onPageStarted(webView, str, bitmap);
        this.activity.progressIndicator.setVisibility(View.VISIBLE);
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        // This overload is called for failures of any resource on the page, not only the main
        // frame, so a failed subresource also hides the indicator.
        PayWebActivity payWebActivity = this.activity;
        Log.e("payment", "ERROR " + webResourceRequest.getUrl());
        payWebActivity.progressIndicator.setVisibility(View.GONE);
        super.onReceivedError(webView, webResourceRequest, webResourceError);
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        // HTTP error statuses are only logged; the indicator is left as the page load sets it.
        Log.e("payment", "HTTP " + webResourceResponse.getStatusCode() + " " + webResourceRequest.getUrl());
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        PayWebActivity payWebActivity = this.activity;
        Log.e("payment", "SSL primary=" + sslError.getPrimaryError());
        Log.e("payment", "SSL url=" + sslError.getUrl());
        if (sslError.getCertificate() != null) {
            Log.e("payment", "SSL cert=" + sslError.getCertificate());
            Log.e("payment", "SSL issuedTo=" + sslError.getCertificate().getIssuedTo());
            Log.e("payment", "SSL issuedBy=" + sslError.getCertificate().getIssuedBy());
        }
        payWebActivity.progressIndicator.setVisibility(View.GONE);
        // cancel() refuses the certificate and stops the load; the indicator is hidden just
        // before.
        sslErrorHandler.cancel();
    }

    /**
     * The String overload, to which the default WebResourceRequest overload forwards. Returning
     * true at the end means the WebView never navigates on its own, so http and https URLs are
     * reloaded explicitly with loadUrl.
     */
    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        // Repeated replacement also unescapes doubly escaped "&amp;amp;" down to "&".
        while (str.contains("&amp;")) {
            str = str.replace("&amp;", "&");
        }
        Log.d("payment", "url=" + str);
        // For result URLs the action starts as SKIP, and only the SBER, PAYHUB and VP payment
        // types change it.
        if (str.startsWith("https://lk.payments.example/payresult") || str.startsWith("payapp://payresult") || str.startsWith("https://ph.payments.example/mobile_result")) {
            PayWebActivity payWebActivity = this.activity;
            PayWebActivity.ResultAction resultAction = PayWebActivity.ResultAction.SKIP;
            Object obj = payWebActivity.paymentType;
            PayActivity.PaySystem paySystem = PayActivity.PaySystem.SBER;
            if (obj == paySystem || payWebActivity.paymentType == PayActivity.PaySystem.PAYHUB) {
                resultAction = PayWebActivity.ResultAction.SHOW_RESULT;
            } else if (payWebActivity.paymentType == PayActivity.PaySystem.VP) {
                // For VP the result query parameter decides: absent keeps SKIP, "3" means BACK,
                // and any other value rewrites every _vp in the URL to _vpw and shows the result
                // page.
                String queryParameter = Uri.parse(str).getQueryParameter("result");
                if (queryParameter == null) {
                    resultAction = PayWebActivity.ResultAction.SKIP;
                } else if (queryParameter.equals("3")) {
                    resultAction = PayWebActivity.ResultAction.BACK;
                } else {
                    str = str.replace("_vp", "_vpw");
                    resultAction = PayWebActivity.ResultAction.SHOW_RESULT;
                }
            }
            Log.d("payment", "result_type=" + resultAction);
            if (resultAction == PayWebActivity.ResultAction.SHOW_RESULT) {
                Intent intent = new Intent(payWebActivity, (Class<?>) PayResultActivity.class);
                intent.putExtra("url", str);
                payWebActivity.startActivity(intent);
            } else if (resultAction == PayWebActivity.ResultAction.BACK) {
                payWebActivity.onBackPressed();
            } else {
                // SKIP returns to MainActivity with the account number and a nav target from this
                // activity's launching intent. The target defaults to agentpay for agent payers
                // and to account otherwise, and getExtras() must be non-null.
                Intent intent2 = new Intent(payWebActivity, (Class<?>) MainActivity.class);
                String str2 = payWebActivity.accountNumber;
                intent2.putExtra("account", str2);
                if (payWebActivity.agentType == PayActivity.PayerType.AGENT) {
                    intent2.putExtra("nav", payWebActivity.getIntent().getExtras().getString("nav", "agentpay"));
                    intent2.putExtra("account", str2);
                } else {
                    intent2.putExtra("nav", payWebActivity.getIntent().getExtras().getString("nav", "account"));
                    intent2.putExtra("account", str2);
                }
                payWebActivity.startActivity(intent2);
            }
        } else {
            // Non-web schemes are opened with ACTION_VIEW; when no app handles one, a toast names
            // its scheme through intent_app_error.
            if (!str.startsWith("http:") && !str.startsWith("https:")) {
                try {
                    Intent intent3 = new Intent("android.intent.action.VIEW", Uri.parse(str));
                    webView.getContext().startActivity(intent3);
                } catch (ActivityNotFoundException unused) {
                    String scheme = Uri.parse(str).getScheme();
                    String str3 = String.format(webView.getContext().getString(R.string.intent_app_error), scheme);
                    Toast.makeText(webView.getContext(), str3, Toast.LENGTH_LONG).show();
                }
            } else {
                webView.loadUrl(str);
            }
        }
        return true;
    }
}
