/*
 * Sends each JavaScript console message from a WebView to logcat under the payment_js tag, with
 * its line and source; returning true marks it handled.
 */
package app.mobile;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

public final class PaymentConsoleClient extends WebChromeClient {

    @Override
    public boolean onConsoleMessage(ConsoleMessage cm) {

        Log.d("payment_js", cm.message() + " @ " + cm.lineNumber() + " src=" + cm.sourceId());

        return true;
    }

}
