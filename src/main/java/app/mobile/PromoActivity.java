/*
 * Displays one promotion passed as the Parcelable "promo" extra, or a placeholder layout when the
 * extra is absent. Subtitle, period and info rows are hidden when their text is empty, and the
 * info text is rendered as HTML. The promo-code row and the details button each get a
 * PromoClickListener, the button only when promo.url is a valid URL.
 */
package app.mobile;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

public class PromoActivity extends androidx.appcompat.app.AppCompatActivity {

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo);
        androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.promo);
        setSupportActionBar(toolbar);


        PromoData promo = (PromoData) getIntent().getParcelableExtra("promo");
        NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        LinearLayout layoutNoPromo = (LinearLayout) findViewById(R.id.layoutNoPromo);

        if(promo != null) {
            // url holds promo.info, the HTML body shown in textViewInfo, not promo.url, which
            // drives the details button.
            String url=promo.info;
            String sub_title=promo.subtitle;

            scrollView.setVisibility(View.VISIBLE);
            layoutNoPromo.setVisibility(View.GONE);

            TextView title = (TextView) findViewById(R.id.textViewTitle);
            title.setText(promo.title);

            TextView textViewSubTitle = (TextView) findViewById(R.id.textViewSubtitle);
            // subtitle and info must be non-null, since isEmpty is called on them directly.
            if(sub_title.isEmpty()) textViewSubTitle.setVisibility(View.GONE);
            else {
                textViewSubTitle.setVisibility(View.VISIBLE);
                textViewSubTitle.setText(sub_title);
            }

            TextView textViewPeriod = (TextView) findViewById(R.id.textViewPeriod);
            // Both dates are formatted as dd.MM.yyyy and placed into the period template.
            String period=String.format( getString(R.string.promo_perid),
                    AppUtils.formatDate(promo.startDate,"dd.MM.yyyy"),
                    AppUtils.formatDate(promo.endDate,"dd.MM.yyyy")
            );

            if(period.isEmpty()) textViewPeriod.setVisibility(View.GONE);
            else {
                textViewPeriod.setVisibility(View.VISIBLE);
                textViewPeriod.setText(period);
            }

            TextView textViewPromocode = (TextView) findViewById(R.id.textViewPromocode);
            textViewPromocode.setText(promo.code);
            LinearLayout layoutPromocode = (LinearLayout) findViewById(R.id.layoutPromocode);
            // Tapping the promo-code row uses PromoClickListener code 0 with the promo.
            layoutPromocode.setOnClickListener(new PromoClickListener(this, promo, 0));

            TextView textViewInfo = (TextView) findViewById(R.id.textViewInfo);
            if(url.isEmpty()) textViewInfo.setVisibility(View.GONE);
            else {
                textViewInfo.setVisibility(View.VISIBLE);
                textViewInfo.setText(Html.fromHtml(url));
            }



            LinearLayout layoutButtonInfo = (LinearLayout) findViewById(R.id.layoutButtonInfo);
            if (URLUtil.isValidUrl(promo.url)) {
                layoutButtonInfo.setVisibility(View.VISIBLE);
                layoutButtonInfo.setOnClickListener(new PromoClickListener(this, promo, 1));
            } else layoutButtonInfo.setVisibility(View.GONE);

        } else {
            // Without a promo, only the placeholder layout is visible.
            scrollView.setVisibility(View.GONE);
            layoutNoPromo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
