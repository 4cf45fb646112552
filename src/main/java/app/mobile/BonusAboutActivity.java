/*
 * Shows the bonus program description for the account passed in the extras. Mode 0 shows the first
 * welcome text and hides the terms block. Any other mode shows the second text plus a terms
 * checkbox that gates the accept button. The accrual rules and usage stop-list come from the
 * bonus_settings row of the account's organisation and are rendered by formatBullets; if either
 * one is empty, the whole info block is hidden. The three info rows and the accept button share
 * BonusInfoClickListener, told apart by codes 0 to 3.
 */
package app.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import androidx.appcompat.app.AppCompatActivity;

public class BonusAboutActivity extends AppCompatActivity {
    public DatabaseHelper dbHelper;
    public SQLiteDatabase database;
    public String account;
    public Integer mode;
    public String accountSetting;
    public DelayedProgressDialog repository;
    public String cachedText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_abount);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitle(R.string.aboubt_bonus_program);
        setSupportActionBar(myToolbar);

        // Extras must be present. account falls back to "" and mode to 0 when their keys are
        // absent.
        account = getIntent().getExtras().getString("account", "");
        mode = getIntent().getExtras().getInt("mode", 0);

        //mysettings - глобальные настройки приложения
        SharedPreferences settings = this.getSharedPreferences("mysettings", MODE_PRIVATE);
        // This is null when nothing is stored under this account's key.
        accountSetting = settings.getString(account, null);

        LinearLayout linearLayoutTerms = (LinearLayout) findViewById(R.id.linearLayoutTerms);
        LinearLayout linearLayoutInfo = (LinearLayout) findViewById(R.id.linearLayoutInfo);
        LinearLayout layoutBonusInfo = (LinearLayout) findViewById(R.id.layoutBonusInfo);

        TextView textViewWelcome = (TextView) findViewById(R.id.textViewWelcome);
        TextView textViewPromo = (TextView) findViewById(R.id.textViewPromo);
        TextView textViewBonusAccrual = (TextView) findViewById(R.id.textViewBonusAccrual);
        TextView textViewBonusUsage = (TextView) findViewById(R.id.textViewBonusUsage);

        LinearLayout layoutButtonInfo = (LinearLayout) findViewById(R.id.layoutButtonInfo);
        layoutButtonInfo.setOnClickListener(new BonusInfoClickListener(this, 0));
        LinearLayout layoutButtonAgreement = (LinearLayout) findViewById(R.id.layoutButtonAgreement);
        layoutButtonAgreement.setOnClickListener(new BonusInfoClickListener(this, 1));
        LinearLayout layoutButtonPersonalData = (LinearLayout) findViewById(R.id.layoutButtonPersonalData);
        layoutButtonPersonalData.setOnClickListener(new BonusInfoClickListener(this, 2));

        String bonusRules = "";
        String bonusStopList = "";

        if (mode == 0) {
            textViewWelcome.setText(getString(R.string.bonus_welcome));
            linearLayoutTerms.setVisibility(View.GONE);
        } else {
            textViewWelcome.setText(getString(R.string.bonus_welcome2));
            linearLayoutTerms.setVisibility(View.VISIBLE);
            TextView textViewTerms = (TextView) findViewById(R.id.textViewTerms);
            textViewTerms.setMovementMethod(LinkMovementMethod.getInstance());

            Button button = (Button) findViewById(R.id.button);
            CheckBox checkBoxTerms = (CheckBox) findViewById(R.id.checkBoxTerms);
            button.setEnabled(false);
            button.setOnClickListener(new BonusInfoClickListener(this, 3));
            // The button starts disabled and then tracks the checkbox: it is enabled while the
            // terms are checked and disabled again if they are unchecked.
            checkBoxTerms.setOnCheckedChangeListener((buttonView, isChecked) -> button.setEnabled(isChecked));
        }

        dbHelper = new DatabaseHelper(this);
        database = dbHelper.getWritableDatabase();

        // When this returns null, the query is skipped, both strings stay empty and the info block
        // is hidden below.
        AccountInfo ai = dbHelper.getAccountInfo(database, account);

        if (ai != null) {

            Cursor c = database.rawQuery(
                    "Select s.bonus_accrual_type, s.bonus_usage_type from bonus_settings s where s.org_id=" + ai.orgId, null);

            // Only the first row for the organisation is read. With no row, both strings stay "".
            if (c.moveToNext()) {
                bonusRules = c.getString(c.getColumnIndexOrThrow("bonus_accrual_type"));
                bonusStopList = c.getString(c.getColumnIndexOrThrow("bonus_usage_type"));
            }
            c.close();
        }

        if (bonusRules.isEmpty() || bonusStopList.isEmpty()) {
            layoutBonusInfo.setVisibility(View.GONE);
        } else {
            textViewBonusAccrual.setText(formatBullets(bonusRules));

            CharSequence sequence = formatBullets(bonusStopList);
            SpannableString spannableString = new SpannableString(sequence);

            // start is -1 when the partners phrase is missing. The start > 0 test below also skips
            // a match at index 0, so the link is added only when the phrase begins after the first
            // character.
            int start = sequence.toString().indexOf(getString(R.string.of_partners));
            int end = start + getString(R.string.of_partners).length();

            if (start > 0) {
                ClickableSpan clickableSpan = new PartnersLinkSpan(this);
                // Example: a phrase at index 10 with 8 characters gets a clickable span over
                // indices 10 to 18, exclusive at both ends.
                spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            textViewBonusUsage.setText(spannableString);
            textViewBonusUsage.setMovementMethod(LinkMovementMethod.getInstance());
            // A transparent highlight stops the tapped link from showing a colored background.
            textViewBonusUsage.setHighlightColor(Color.TRANSPARENT);
        }
    }

    @Override
    public final void onBackPressed() {
        // Mode 1 goes to MainActivity's account page instead of the previous screen. Other modes
        // use the default back behaviour.
        if (mode == 1) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("account", account);
            intent.putExtra("nav", "myaccount");
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Splits on '|' and turns each piece into one bulleted line. The two characters backslash and
     * n become CR LF, backslash and t become CR and a tab, and the piece is trimmed and ends with
     * a newline. Example: "a|b" gives "a\n" then "b\n", each with a 15-pixel bullet gap. An empty
     * input yields one bullet holding only a newline.
     */
    public static CharSequence formatBullets(String text) {
        String[] BULLET_POINTS = text.split("\\|");

        CharSequence result = "";

        for (int i = 0; i <BULLET_POINTS.length; i++) {
            String bullet = BULLET_POINTS[i];
            bullet = bullet.replace("\\n", "\r\n");
            bullet = bullet.replace("\\t", "\r\t").trim() + "\n";
            SpannableString spannableString = new SpannableString(bullet);
            // Flags of 0 apply the span across the whole piece, including its trailing newline.
            spannableString.setSpan(new BulletSpan(15), 0, bullet.length(), 0);
            // TextUtils.concat keeps each piece's spans in the joined result.
            result = TextUtils.concat(result, spannableString);
        }

        return result;
    }

}
