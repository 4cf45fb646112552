/*
 * Opens the URL of the pay screen's banner when it is tapped, after hiding the keyboard. An empty
 * or null URL only shows a toast. An http or https URL is first opened in a Custom Tab; if that
 * throws, the code falls through to a plain ACTION_VIEW intent, which is also the only path for
 * other schemes. A toast reports when no app can handle the intent or when starting it throws.
 */
package app.mobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

public final class PayLinkClickListener implements View.OnClickListener {
    public final PayActivity activity;

    public PayLinkClickListener(PayActivity payActivity) {
        this.activity = payActivity;
    }

    @Override
    public final void onClick(View view) {
        PayActivity payActivity = this.activity;
        AppUtils.hideKeyboard(payActivity);
        String url = payActivity.payhubSettings.banner.url;
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(payActivity, payActivity.getString(R.string.error_url_missing), Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = Uri.parse(url);
        // Custom Tabs are tried only for web schemes. Other schemes, such as a custom app scheme,
        // skip straight to the generic view intent.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            try {
                androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                builder.setShowTitle(true);
                androidx.browser.customtabs.CustomTabsIntent build = builder.build();
                Intent intent = build.intent;
                // The tab's intent is started with the builder's animation options; NEW_TASK
                // starts it in a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(uri);
                payActivity.startActivity(intent, build.startAnimationBundle);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                // fall through to browser-intent fallback
            }
        }
        try {
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            // resolveActivity returning null means no installed app handles this URI, so the
            // no-browser toast is shown instead of a failing start.
            if (intent.resolveActivity(payActivity.getPackageManager()) != null) {
                payActivity.startActivity(intent);
            } else {
                Toast.makeText(payActivity, payActivity.getString(R.string.error_no_browser), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(payActivity, payActivity.getString(R.string.error_cannot_open_url), Toast.LENGTH_SHORT).show();
        }
    }
}
