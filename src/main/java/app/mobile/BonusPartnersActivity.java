/*
 * Lists the active bonus partners from the local bonus_partners table in a RecyclerView. A row's
 * action opens that partner's url in a browser. Each row becomes a RowData with the name as title,
 * the description as subtitle, the image as value and the url as note, and MixedItemAdapter calls
 * back through ItemListener on this activity. The empty-state layout shows only when the query
 * returns no rows.
 */
package app.mobile;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import androidx.appcompat.app.AppCompatActivity;

public class BonusPartnersActivity extends AppCompatActivity implements ItemListener {

    public MixedItemAdapter partnersAdapter;

    @Override
    public final void onIndexChanged(int selected) {
    }

    @Override
    public final void onItemAction(View view, int position, String tag) {
        // position indexes the adapter's own items list, which is the list built in onCreate.
        String data = ((RowData) partnersAdapter.items.get(position)).note;
        // Only http or https urls are passed to ACTION_VIEW. Anything else, including "", is
        // ignored.
        if (!(data.startsWith("https://")||data.startsWith("http://"))) return;
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data)));
    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_partners);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitle(R.string.partners);
        setSupportActionBar(myToolbar);

        DatabaseHelper querier = new DatabaseHelper(BonusPartnersActivity.this);
        SQLiteDatabase query = querier.getWritableDatabase();

        LinearLayout noPartners = (LinearLayout) findViewById(R.id.NoPartners);

        ArrayList<RowData> items = new ArrayList<>();

        // group by collapses duplicate partner codes into a single row each, and order by _id
        // keeps the table order.
        Cursor c = (query.rawQuery("select partner_code,partner_name,descr,image,url from bonus_partners where active = 1 group by partner_code order by _id", null));
        while (c.moveToNext()) {
            String partner_code = (c.getString(c.getColumnIndexOrThrow("partner_code")));
            String partner_name = (c.getString(c.getColumnIndexOrThrow("partner_name")));
            String descr = (c.getString(c.getColumnIndexOrThrow("descr")));
            String image = (c.getString(c.getColumnIndexOrThrow("image")));
            String url = (c.getString(c.getColumnIndexOrThrow("url")));
            RowData dm = new RowData();

            dm.title = partner_name;
            dm.subtitle = descr;
            dm.value = image;
            dm.note = url;

            items.add(dm);
        }
        c.close();
        // The helper is closed once every row has been copied into a RowData, so the list no
        // longer needs the database.
        querier.close();

        RecyclerView partnersList = (RecyclerView) findViewById(R.id.rvPartners);
        partnersList.setLayoutManager(new LinearLayoutManager(this));

        partnersAdapter = new MixedItemAdapter(items, BonusPartnersActivity.this, "bonus_partners", ListType.BONUS_PATNER);
        partnersAdapter.listener = this;
        partnersList.setAdapter(partnersAdapter);

        // Reads the adapter's list, which holds the same rows collected above.
        if (partnersAdapter.items.size() == 0) {
            noPartners.setVisibility(View.VISIBLE);
        }
        else {
            noPartners.setVisibility(View.GONE);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }
}
