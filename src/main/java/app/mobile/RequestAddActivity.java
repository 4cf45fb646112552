/*
 * Composes a new request: it reads the launching intent's extras, loads the choosable themes from
 * local SQLite tables, fills in the phone and email from the stored account info, and keeps a list
 * of attached files. When a theme arrives in the extras, the theme picker is hidden and the
 * toolbar shows that theme. Otherwise a spinner lists the database themes after a prompt entry.
 * Files come in through the result for request code 1 and leave through the adapter's delete icon.
 * After either change, the file list is shown or hidden by whether the shared files list is empty.
 */
package app.mobile;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Raw ArrayList and ArrayAdapter types are used all through the class, so unchecked warnings are
 * suppressed for the whole class.
 */
@SuppressWarnings("unchecked")
public class RequestAddActivity extends androidx.appcompat.app.AppCompatActivity implements ItemListener {

    /**
     * Maximum number of attachments. onCreate replaces it from the "fileLimit" extra, it is passed
     * to AppUtils.addPickedFiles, and it is shown in the file-limit hint.
     */
    public int fileLimit;
    public RecyclerView fileList;
    public LinearLayout rootLayout;
    public EditText messageEdit;
    public AttachmentAdapter fileAdapter;

    /**
     * onCreate overwrites category with "9" when the database yields no selectable theme.
     */
    public String account, category;
    public boolean requireAttach;
    public SQLiteDatabase database;
    public DatabaseHelper databaseHelper;

    public String message;
    /**
     * An empty value means the user picks a theme from the spinner, and a non-empty value hides
     * the picker. When the spinner is built, it starts as the prompt entry's name.
     */
    public String theme;

    /**
     * Shared with AttachmentAdapter and AppUtils.addPickedFiles. The size checks after their calls
     * decide whether the file list view is visible.
     */
    public final ArrayList files = new ArrayList();

    /**
     * These defaults hold until onCreate reads the extras. Empty strings keep the later isEmpty
     * checks from meeting null.
     */
    public RequestAddActivity() {
        fileLimit = 5;
        extraText = "";
        extraNote = "";
        message = "";
        theme = "";
    }

    @Override
    public final void onItemAction(View view, int position, String filter) {
        // The steps run one after another: the removed row fades out, the remaining views move to
        // new bounds after a 200 ms delay, then new content fades in. RecyclerView children are
        // excluded, so rows inside the list are not animated by this set.
        TransitionSet builder = new TransitionSet();
        builder.setOrdering(TransitionSet.ORDERING_SEQUENTIAL)
                .addTransition(new Fade(Fade.OUT))
                .addTransition(new ChangeBounds().setStartDelay(200))
                .addTransition(new Fade(Fade.IN))
                .excludeChildren(RecyclerView.class, true);
        // Only the delete icon from the adapter built with the "file" filter is handled here.
        // Other views or filters are ignored.
        if (view.getId() == R.id.imageDel && filter.equals("file")) {
            // This must come before removeItem so the framework records the layout before the
            // change and can animate to the layout after it.
            TransitionManager.beginDelayedTransition(rootLayout, builder);
            fileAdapter.removeItem(position);

            if (files.size() == 0) {
                fileList.setVisibility(View.GONE);
            } else {
                fileList.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public String extraText, extraNote;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 carries picked files. The limit, the shared list and the adapter are
        // handed over together so the helper can add items and refresh the view.
        switch (requestCode) {
            case 1:
                AppUtils.addPickedFiles(this, resultCode, data, fileLimit, files, fileAdapter);
                if (files.size() == 0) {
                    fileList.setVisibility(View.GONE);
                    // The return skips the line that shows the list. When files are present,
                    // control falls through into the empty default.
                    return;
                }
                fileList.setVisibility(View.VISIBLE);
            default:

        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_add);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.new_request);

        this.setSupportActionBar(toolbar);

        
        rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
        // getExtras() is dereferenced without a check, so this screen has to be started with an
        // extras bundle.
        account = getIntent().getExtras().getString("account", "");
        category = getIntent().getExtras().getString("category", "");
        message = getIntent().getExtras().getString("messagge", "");

        theme = getIntent().getExtras().getString("theme", "");
        String text = getIntent().getExtras().getString("annotation", "");
        requireAttach = getIntent().getExtras().getBoolean("requireAttach", false);

        fileLimit = getIntent().getExtras().getInt("fileLimit", 5);

        this.databaseHelper = new DatabaseHelper(this);
        this.database = this.databaseHelper.getWritableDatabase();
        // Account details from the local database, used further down to prefill the phone and
        // email fields.
        AccountInfo accountInfo = this.databaseHelper.getAccountInfo(this.database, this.account);

        TextView annotationView = (TextView) findViewById(R.id.textViewAnnotation);

        TextView btn5 = (TextView) findViewById(R.id.textViewFileInfo);
        TextView filesLabel = (TextView) findViewById(R.id.textViewFiles);
        // When an attachment is required, the files label takes the asterisk variant of the
        // string.
        if (requireAttach) {
            filesLabel.setText(getString(R.string.files_astrisk));

        } else {
            filesLabel.setText(getString(R.string.files));

        }

        btn5.setText(String.format(getString(R.string.file_limit_info), Integer.toString(fileLimit)));
        messageEdit =  (EditText) findViewById(R.id.editText1);

        LinearLayout themeLayout = (LinearLayout) findViewById(R.id.themeLayout);
        Spinner spinner = (Spinner) findViewById(R.id.spinnerTheme);
     
        DatabaseHelper m = this.databaseHelper;
        SQLiteDatabase db = this.database;
        ArrayList themeList = new ArrayList();
        // Position 0 is a prompt with empty code, annotation and template, so a list longer than
        // one means at least one real theme was loaded.
        themeList.add(new ThemeItem(m.context.getString(R.string.choose_request_theme), "", "", "", Boolean.FALSE));
        // Only themes whose group is marked show = 1 and whose own special flag is 0 are loaded,
        // sorted by sort and then by _id.
        String sql = "Select rt._id, rt.name, rt.code, rt.annotation, rt.template, rt.enclosure_required, rt.special, rt.sort  from request_themes as rt " +
                "inner join request_theme_groups rtg on rt.group_code = rtg.code and rtg.show = 1 where rt.special=0 order by rt.sort asc, rt._id asc";

        
        Cursor c = db.rawQuery(sql, null);
        
             
        while (c.moveToNext()){
            //"_id", "name", "code", "annotation", "template", "enclosure_required", "special", "sort"
            int sqlId = c.getInt(c.getColumnIndexOrThrow("_id"));
            String name = c.getString(c.getColumnIndexOrThrow("name"));
            String themeCode = c.getString(c.getColumnIndexOrThrow("code"));
            String annotation = c.getString(c.getColumnIndexOrThrow("annotation"));
            String template = c.getString(c.getColumnIndexOrThrow("template"));
            int sort = c.getInt(c.getColumnIndexOrThrow("sort"));
            Boolean special = false;
            int enclesureFlag = c.getInt(c.getColumnIndexOrThrow("enclosure_required"));
            int enumName = c.getInt(c.getColumnIndexOrThrow("special"));
            // The flag passed to ThemeItem comes from enclosure_required: 1 gives true, and any
            // other value gives false.
            if (enclesureFlag == 1){
                special = true;
            }
            else special = false;

            ThemeItem item = new ThemeItem(name, themeCode, annotation, template, special);
            themeList.add(item);
        }
        c.close();
        if (!theme.isEmpty()) {
            themeLayout.setVisibility(View.GONE);
            toolbar.setTitle(theme);
            // Literal backslash-n sequences in the annotation become CRLF breaks, so a value
            // containing a backslash followed by n shows as two lines.
            annotationView.setText(text.replace("\\n", "\r\n"));
            if (text.isEmpty())
                annotationView.setVisibility(View.GONE);
            else annotationView.setVisibility(View.VISIBLE);
            messageEdit.setText(message);
        } else {
            if (themeList.size() > 1) {

                ArrayList themeNames = new ArrayList();
                for (int i = 0; i < themeList.size(); i++) {
                    themeNames.add(((ThemeItem) themeList.get(i)).name);
                }
                // theme becomes the prompt's name, so it is non-empty from here on even though no
                // real theme is chosen yet.
                theme = ((ThemeItem) themeList.get(0)).name;
                ArrayAdapter adp = new ArrayAdapter(this, R.layout.simple_spinner_item1, themeNames);
                adp.setDropDownViewResource(R.layout.simple_spinner_item);
                spinner.setAdapter(adp);
                spinner.setSelection(0);
                // The listener gets the full theme list, prompt entry included, and the annotation
                // view. Spinner positions therefore index themeList directly.
                spinner.setOnItemSelectedListener(new ItemSelectedListener2(this, themeList, annotationView));
                themeLayout.setVisibility(View.VISIBLE);

            } else {
                category = "9";
                themeLayout.setVisibility(View.GONE);
            }

        }
        this.fileList = (RecyclerView) findViewById(R.id.rvFile);
        this.fileList.setLayoutManager(new LinearLayoutManager(this));
        // The "file" filter given here comes back in onItemAction, and setting listener to this
        // routes adapter events there.
        fileAdapter = new AttachmentAdapter(files, this, "file");
        fileAdapter.listener = this;
        fileList.setAdapter(fileAdapter);

        // Each FieldWatcher gets an index that tells which field changed: 0 is the message, 1 the
        // phone, 2 the email.
        messageEdit.addTextChangedListener(new FieldWatcher(this, 0));

        EditText phoneEdit = (EditText) findViewById(R.id.editText2);
        phoneEdit.addTextChangedListener(new FieldWatcher(this, 1));
        // The phone field is shaped by the decoro Russian phone-number mask, with its fixed
        // leading part hidden while the field is empty.
        ru.tinkoff.decoro.MaskImpl allowedCharacters = ru.tinkoff.decoro.MaskImpl.createTerminated(ru.tinkoff.decoro.slots.PredefinedSlots.RUS_PHONE_NUMBER);
        allowedCharacters.setHideHardcodedHead(true);
        ru.tinkoff.decoro.watchers.MaskFormatWatcher binder = new ru.tinkoff.decoro.watchers.MaskFormatWatcher(allowedCharacters);
        binder.installOn(phoneEdit);
        // The phone is set after the mask is installed, so the stored number is formatted by the
        // mask.
        phoneEdit.setText(accountInfo.phone);

        EditText emailEdit = (EditText) findViewById(R.id.editText3);
        emailEdit.addTextChangedListener(new FieldWatcher(this, 2));
        // The email is filled in only when the account has one, and the field stays empty
        // otherwise.
        if (accountInfo.hasEmail) emailEdit.setText(accountInfo.email);

        ((Button)findViewById(R.id.buttonAddFile)).setOnClickListener(new RequestAddClickListener(this, 0));
        ((Button)findViewById(R.id.addButton)).setOnClickListener(new RequestAddClickListener(this, 1));

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow acts like the back button. Every other item goes to the default
        // handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
