/*
 * Lists the frequently asked questions of the organisation that owns the given account, as an
 * expandable list. Each question is a group, and its answer is the single child. The organisation
 * comes from DatabaseHelper.getOrg, and the questions are read from the faq table in display
 * order. A placeholder panel is shown when there are none.
 */
package app.mobile;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FaqActivity extends androidx.appcompat.app.AppCompatActivity {
  public ExpandableListView faqList;
  public ArrayList<String> groupKeys;
  public HashMap<String, List<String>> faqs;

  public FaqActivity() {
    super();
    // Starts empty, so the isEmpty check below shows the placeholder when no organisation is
    // found.
    faqs = new HashMap();
  }

  @Override
  public final void attachBaseContext(Context base) {
    super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(base));
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_faq);

    Toolbar toolbar = (Toolbar)this.findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.faq);
    this.setSupportActionBar(toolbar);
    this.faqList = (ExpandableListView)this.findViewById(R.id.expandableListView);
    LinearLayout noFAQ = (LinearLayout)this.findViewById(R.id.noFAQ);
    DatabaseHelper dbHelper = new DatabaseHelper(this);
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    String account = this.getIntent().getExtras().getString("account", "");
    OrgInfo accountRecord = DatabaseHelper.getOrg(db, account);
    if (accountRecord != null) {
      int org = accountRecord.orgId;
      Map<String, List<String>> listSet = new LinkedHashMap();
      String selectSQL = "Select f.sort, f.question, f.answer from faq f where f.org_id=";
      // The numeric org id is appended straight into the SQL. Grouping by question keeps one row
      // per question text, ordered by sort and then faq_id.
      selectSQL = selectSQL + org + " group by f.question order by f.sort, f.faq_id";
      Cursor faqsCursor = null;

      // At most two attempts: if the query throws, ensureTables is called and the query runs once
      // more.
      for(int i = 1; i <= 2; ++i) {
        try {
          faqsCursor = db.rawQuery(selectSQL, (String[])null);
          break;
        } catch (Exception e) {
          dbHelper.ensureTables(db);
        }
      }

      while(faqsCursor.moveToNext()) {
        String question = faqsCursor.getString(faqsCursor.getColumnIndexOrThrow("question"));
        String answer = faqsCursor.getString(faqsCursor.getColumnIndexOrThrow("answer"));
        // Each answer is wrapped in a one-element list because the adapter takes a list of
        // children per group.
        ArrayList<String> list = new ArrayList();
        list.add(answer);
        listSet.put(question, list);
      }

      faqsCursor.close();
      // LinkedHashMap extends HashMap, so the cast holds and keeps the query order for the group
      // keys taken below.
      this.faqs = (HashMap)listSet;
    }
    // The connection is closed once the data is in memory, and the list is built from faqs alone.
    db.close();

    if (this.faqs.isEmpty()) {
      noFAQ.setVisibility(View.VISIBLE);
    } else {
      noFAQ.setVisibility(View.GONE);
      Set<String> keySet = this.faqs.keySet();
      this.groupKeys = new ArrayList(keySet);
      ArrayList<String> keys = this.groupKeys;
      HashMap<String, List<String>> items = this.faqs;
      FaqListAdapter adapter = new FaqListAdapter();
      adapter.activity = this;
      adapter.groups = keys;
      adapter.children = items;
      this.faqList.setAdapter(adapter);
    }

  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    switch(item.getItemId()) {
    case android.R.id.home:
      super.onBackPressed();
      return true;
    default:
      return super.onOptionsItemSelected(item);
    }
  }
}
