/*
 * Shows one request taken from the "request" parcelable extra, or a placeholder when that extra is
 * absent. Status 1 adds the change date to the status text, uses the good1 color and a check icon,
 * and shows the result section when an out number or result text exists. Any other status uses the
 * primary color, a clock icon and no result section. The rate button is visible only when the item
 * allows rating, and its clicks go to ClickActionListener with the account and the item.
 */
package app.mobile;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class RequestDetailActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Kept as a field so it stays reachable beyond onCreate. It is assigned only when a request is
     * present.
     */
    public Button rateButton;

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.request);

        this.setSupportActionBar(toolbar);

        String account = getIntent().getExtras().getString("account", "");
        // A null item, when no "request" parcel was passed, selects the placeholder branch below.
        RequestItem item = (RequestItem) getIntent().getExtras().getParcelable("request");

        NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        LinearLayout empty = (LinearLayout) findViewById(R.id.noRequest);
        if (item != null) {
            String status = item.statusName;
            String requestText = item.textRequest;
            String result = item.textResult;

            scrollView.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
            TextView numberView = findViewById(R.id.textViewRegNum);
            TextView dateView = findViewById(R.id.textViewRegDate);
            TextView topicView = findViewById(R.id.textViewTopic);
            TextView statusView = findViewById(R.id.textViewStatusName);
            TextView textRequestView = findViewById(R.id.textViewTextRequest);
            TextView textResultView = findViewById(R.id.textViewTextResult);
            LinearLayout resultLayout = findViewById(R.id.linearLayoutResult);
            ImageView iconView = findViewById(R.id.imageViewIcon);
            rateButton = findViewById(R.id.buttonRate);

            numberView.setText(item.registrationNumber);
            // The registration date is shown day, short month name, year, using
            // AppUtils.formatDate.
            dateView.setText(AppUtils.formatDate(item.registrationDate,"dd MMM yyyy"));
            topicView.setText(item.topic);
            // TextUtils.isEmpty covers both null and "", so either one hides the request text
            // view.
            if (TextUtils.isEmpty(requestText)) textRequestView.setVisibility(View.GONE);
            else {
                textRequestView.setText(requestText);
                textRequestView.setVisibility(View.VISIBLE);
            }

            int statusColor;
            if (item.statusId == 1) {
                // For status 1, the status line becomes the status name, a space, and the change
                // date string carried by the item.
                status = status + " " + item.changeDate;
                statusColor = ContextCompat.getColor(this, R.color.good1);
                iconView.setImageResource(R.drawable.ic_checkbox_marked_circle_outline24);

                // The result block opens when either the out number or the result text is
                // non-empty. Inside it the result text view is hidden again if only the out number
                // exists.
                if (!TextUtils.isEmpty(item.outNumber) || !TextUtils.isEmpty(result)){
                    resultLayout.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(result)) textResultView.setVisibility(View.GONE);
                    else {
                        textResultView.setText(result);
                        textResultView.setVisibility(View.VISIBLE);
                    }
                }
                else resultLayout.setVisibility(View.GONE);
            } else {
                statusColor = ContextCompat.getColor(this, R.color.primary);
                iconView.setImageResource(R.drawable.ic_progress_clock);
                resultLayout.setVisibility(View.GONE);
            }
            statusView.setTextColor(statusColor);
            statusView.setText(status);

            // Visibility follows the item's rate flag. The click listener below is attached either
            // way, so a hidden button still holds one.
            if (item.rate) rateButton.setVisibility(View.VISIBLE);
            else rateButton.setVisibility(View.GONE);
            rateButton.setOnClickListener(new ClickActionListener(this, account, item, FLAG_NONE));



        } else {
            scrollView.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passed to ClickActionListener as its flag argument when the rate button is wired.
     */
    public static final int FLAG_NONE = 0;

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's home arrow returns to the previous screen.
        if (id == android.R.id.home){
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
