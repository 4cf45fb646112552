/*
 * Builds a form for requesting a payment search in one RecyclerView with three sections: a header
 * adapter holding account, email, phone and person; a list of payment rows; and a footer with
 * attached documents and the action buttons. Clicks from these rows arrive at handleClick, tagged
 * payment or footer. The payment tag can remove a row; the footer tag can add a row, open a file
 * picker, or validate the form and start a server request. Files chosen in the picker come back
 * through onActivityResult and are added to the footer's list.
 */
package app.mobile;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class PaymentSearchActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Caps the number of payment rows and is also passed to the footer adapter and to
     * AppUtils.addPickedFiles.
     */
    public final int itemLimit = 5;
    public ArrayList<FormState> selectedItems;
    public String entityAccount;
    public String email;
    public String phone;
    public String entityName;
    public String title;
    public SQLiteDatabase database;
    public DatabaseHelper dbHelper;
    public RecyclerView recyclerView;
    public ArrayList<UploadItem> documents;
    public PaymentSearchAdapter formData;
    public AttachmentAdapter adapter;
    public PaymentFooter footerData;

    public PaymentSearchActivity() {
        this.documents = new ArrayList();
    }

    /**
     * The v argument names the section that raised the click; for any other value, nothing happens
     * beyond hiding the keyboard.
     */
    public final void handleClick(View view, int position, String v) {
        AppUtils.hideKeyboard(this);
        if (v.equals("payment")) {
            if (view.getId() == R.id.imageDel) {
                recyclerView.clearFocus();
                AttachmentAdapter attachmentAdapter = this.adapter;
                ArrayList<FormState> arrayList = attachmentAdapter.items;
                // A negative position, such as the one RecyclerView reports for a row that is no
                // longer bound, is ignored.
                if (position >= 0) {
                    arrayList.remove(position);
                    attachmentAdapter.notifyItemRemoved(position);
                    // When exactly one row remains, that row at index 0 is also rebound.
                    if (arrayList.size() == 1) {
                        attachmentAdapter.notifyItemChanged(0);
                    }
                }
            }
        } else if (v.equals("footer")) {
            this.recyclerView.clearFocus();
            if (view.getId() == R.id.buttonAddPayment) {
                int size = this.adapter.items.size();
                int i = this.itemLimit;
                // With 5 rows already present, the add is refused and the message is formatted
                // with the limit, so a sixth row is never created.
                if (size >= i) {
                    Toast.makeText(getApplicationContext(), String.format(getString(R.string.payment_limit_error), Integer.toString(i)), Toast.LENGTH_LONG).show();
                } else {
                    AttachmentAdapter attachmentAdapter2 = this.adapter;
                    FormState payitem = new FormState();
                    int size2 = this.adapter.items.size();
                    ArrayList<FormState> arrayList2 = attachmentAdapter2.items;
                    // Inserting at index size appends at the end; row 0 is then rebound too, since
                    // the list is never empty after the add.
                    arrayList2.add(size2, payitem);
                    attachmentAdapter2.notifyItemInserted(size2);
                    if (arrayList2.size() > 0) {
                        attachmentAdapter2.notifyItemChanged(0);
                    }
                }
            } else if (view.getId() == R.id.buttonGo) {
                AttachmentAdapter attachmentAdapter3 = this.adapter;
                attachmentAdapter3.getClass();
                ArrayList arrayList3 = new ArrayList();
                // Only rows with a positive amount are kept. Zero-amount rows are dropped rather
                // than rejected, and the filtered list replaces selectedItems.
                for (FormState item : (ArrayList<FormState>) attachmentAdapter3.items) {
                    if (item.amount > 0.0d) {
                        arrayList3.add(item);
                    }
                }
                this.selectedItems = arrayList3;
                // Values are read from the header and footer adapters at the moment of the tap,
                // not cached from earlier edits.
                this.entityAccount = this.formData.account;
                this.email = this.formData.email;
                this.phone = this.formData.phone;
                this.entityName = this.formData.person;
                this.documents = this.footerData.items;
                String str2 = this.email;
                Pattern pattern = Patterns.EMAIL_ADDRESS;
                // Checks run in this order and only the first failure is shown: email format,
                // phone length, at least one positive row, at least one document, then each
                // document's size.
                if (!pattern.matcher(str2).matches()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.email_err), Toast.LENGTH_LONG).show();
                } else if (this.phone.length() != 18) {
                    Toast.makeText(getApplicationContext(), getString(R.string.phone_err), Toast.LENGTH_LONG).show();
                } else if (this.selectedItems.size() == 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_pay_to_search), Toast.LENGTH_LONG).show();
                } else if (this.documents.size() < 1) {
                    Toast.makeText(getApplicationContext(), getString(R.string.doc_err), Toast.LENGTH_LONG).show();
                } else {
                    for (int i2 = 0; i2 < this.documents.size(); i2++) {
                        // A document larger than 5242880 (5 × 1024 × 1024) stops the submission at
                        // the first offender, and nothing is sent.
                        if (this.documents.get(i2).size > 5242880) {
                            Toast.makeText(getApplicationContext(), getString(R.string.size_limit_error), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    // Reached only when every check above passed.
                    new ServerRequestTask(6, this).execute(new Void[0]);
                }
            } else if (view.getId() == R.id.buttonAddFile) {
                // Request code 1 ties the picker's answer to the branch in onActivityResult, and
                // ALLOW_MULTIPLE lets the user choose several files of any type.
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("*/*");
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                intent.setAction("android.intent.action.GET_CONTENT");
                startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(io.github.inflationx.viewpump.ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the file picker's request code is handled. The result code and data, including a
        // cancelled pick, are passed on to AppUtils.addPickedFiles together with the footer's list
        // and adapter.
        if (requestCode == 1) {
            PaymentFooter f = this.footerData;
            ArrayList<UploadItem> ar = f.items;
            AttachmentAdapter mAdapter = f.adapter;
            AppUtils.addPickedFiles(this, resultCode, data, this.itemLimit, ar, mAdapter);

        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_search);
        String str = getString(R.string.payment_search);
        this.title = getIntent().getExtras().getString("theme", str);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(this.title);
        setSupportActionBar(toolbar);
        String account = getIntent().getExtras().getString("account", "");
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        this.dbHelper = databaseHelper;
        this.database = databaseHelper.getWritableDatabase();
        // The payment list starts with one empty row, and this same list object is handed to the
        // row adapter.
        ArrayList<FormState> arrayList = new ArrayList<>();
        this.selectedItems = arrayList;
        arrayList.add(new FormState());
        this.recyclerView = findViewById(R.id.recyclerView);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setOnTouchListener(new HideKeyboardTouchListener(this, 0));
        AttachmentAdapter attachmentAdapter = new AttachmentAdapter(this.selectedItems, this);
        this.adapter = attachmentAdapter;
        attachmentAdapter.listener = this;
        ArrayList arrayList2 = new ArrayList();
        arrayList2.add("header");
        this.formData = new PaymentSearchAdapter(this, arrayList2, account);
        ArrayList arrayList3 = new ArrayList();
        arrayList3.add("footer");
        PaymentFooter footerAdapter = new PaymentFooter(this, arrayList3, this.itemLimit);
        this.footerData = footerAdapter;
        // Sections are passed in the order header, payment rows, footer. The header and footer
        // lists above each hold the single tag string they were built with.
        RecyclerView.Adapter[] adapters0 = {this.formData, this.adapter, this.footerData};
        MergeAdapter adapter = new MergeAdapter(adapters0);
        this.recyclerView.setAdapter(adapter);
        // This manager replaces the LinearLayoutManager set earlier, so it is the one the list
        // uses.
        FocuslessLayoutManager layoutManager = new FocuslessLayoutManager(this);
        this.recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
