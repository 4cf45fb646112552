/*
 * Collects documents for confirming an account. onCreate loads the account's stored details,
 * attaches a text watcher and three VerifyClickListener buttons, and binds a RecyclerView over the
 * files list. Files returned for request code 1 are added through AppUtils.addPickedFiles. A
 * delete tap reported by the adapter removes the item with an animated transition. After both
 * adding and removing, fileLayout is hidden when files is empty and shown otherwise.
 */
package app.mobile;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import androidx.appcompat.app.AppCompatActivity;

public class VerifyActivity extends AppCompatActivity implements ItemListener {
    public DatabaseHelper databaseHelper;
    public SQLiteDatabase database;
    public String account, lastName, firstName, userName, region;
    /**
     * The same list instance is handed to fileAdapter and to addPickedFiles, and its size decides
     * whether fileLayout is visible.
     */
    public final ArrayList files = new ArrayList<>();
    public AttachmentAdapter fileAdapter;
    public LinearLayout rootLayout, fileLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.confirm_docs_title);
        setSupportActionBar(toolbar);

        rootLayout = findViewById(R.id.rootLayout);
        // The launching intent must carry extras; a missing "account" key gives an empty string.
        account = getIntent().getExtras().getString("account", "");
        fileLayout = findViewById(R.id.fileLayout);
        LinearLayout emailLayout = findViewById(R.id.emailLayout);
        TextView textViewTerms = findViewById(R.id.textViewTerms);

        textViewTerms.setMovementMethod(LinkMovementMethod.getInstance());

        // DB
        databaseHelper = new DatabaseHelper(this);
        database = databaseHelper.getWritableDatabase();

        getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        firstName = "";
        lastName = "";

        EditText editText = findViewById(R.id.editText3);
        editText.addTextChangedListener(new TextChangeWatcher(7, this));

        Button buttonPrivacy = findViewById(R.id.buttonUserTerms);
        // The three buttons share one listener class, told apart by codes 0, 1 and 2.
        buttonPrivacy.setOnClickListener(new VerifyClickListener(this, 0));

        Button button = findViewById(R.id.buttonAddFile);
        button.setOnClickListener(new VerifyClickListener(this, 1));

        Button buttonNext1 = findViewById(R.id.buttonNext1);
        buttonNext1.setOnClickListener(new VerifyClickListener(this, 2));

        // name fields
        AccountInfo accountInfo = databaseHelper.getAccountInfo(database, account);

        // firstName carries the phone the documents are sent with (checked and sent as phone).
        firstName = accountInfo.phone;
        lastName = accountInfo.lastName;

        editText.setText("");
        // userName takes the stored first name, while firstName holds the phone.
        userName = accountInfo.firstName;

        // Region id 2 maps to "bur" and 3 to "el"; any other id, such as 1 or 0, maps to "ches".
        if (accountInfo.regionId == 2) {
            region = "bur";
        } else if (accountInfo.regionId == 3) {
            region = "el";
        } else {
            region = "ches";
        }

        RecyclerView rvFile = findViewById(R.id.rvFile);
        rvFile.setLayoutManager(new LinearLayoutManager(this));
        fileAdapter = new AttachmentAdapter(files, this, "file");
        // onItemAction acts only when the reported state is "file", the same tag given to this
        // adapter.
        fileAdapter.listener = this;
        rvFile.setAdapter(fileAdapter);

    }

    @Override
    public void onItemAction(View view, int position, String state) {

        TransitionSet t = new TransitionSet();
        // The steps run one after another: a fade-out, then a bounds change starting 200 ms later,
        // then a fade-in; RecyclerView children are excluded so individual rows are not animated.
        t.setOrdering(TransitionSet.ORDERING_SEQUENTIAL)
                .addTransition(new Fade(Fade.MODE_OUT))
                .addTransition(new ChangeBounds().setStartDelay(200))
                .addTransition(new Fade(Fade.MODE_IN))
                .excludeChildren(RecyclerView.class, true);

        if (view.getId() == R.id.imageDel) {
            if (state.equals("file")) {
                // The transition must begin before the item is removed, so the framework can
                // capture the layout as it was before the change.
                TransitionManager.beginDelayedTransition(rootLayout, t);
                fileAdapter.removeItem(position);
                if (files.size() == 0) {
                    fileLayout.setVisibility(View.GONE);
                } else {
                    fileLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled; other results are passed only to the superclass.
        if (requestCode == 1) {
            AppUtils.addPickedFiles(this, resultCode, data, 5, files, fileAdapter );
            if (files.size() == 0) {
                fileLayout.setVisibility(View.GONE);
            } else {
                fileLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // The toolbar's home arrow behaves like the back button.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
