/*
 * Lets the user pick up to five documents for an account and collects a contact email.
 * onCreateView wires the adapter over the shared files list and reads the stored profile through
 * loadProfile. It then starts uploadTask at once when the profile's debt is at least 1.
 * onActivityResult adds single or multiple picks, skipping duplicate URIs and stopping at
 * maxFiles, after which refreshFileList redraws; onItemAction removes a file. loadProfile
 * navigates away to nav unless the account status is 2.
 */
package app.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

public class DocumentUploadFragment extends Fragment implements OnItemActionListener {

    public View rootView;
    public DelayedProgressDialog profileLoader;
    public String account, nav, serverName;
    public RequestTask uploadTask;
    public LinearLayout fileLayout, emailLayout;
    public EditText emailField;
    public String email, name, tariffType, phone;
    public ItemListAdapter adapter;
    public SharedPreferences prefs;
    /**
     * The adapter is built over this list, and each entry keeps the opened input stream of its
     * file.
     */
    public final ArrayList<UploadItem> files = new ArrayList();
    public final int maxFiles = 5;
    public DatabaseHelper dbHelper;
    public SQLiteDatabase database;
    public double debt;
    public String savedEmail, title;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getString(R.string.confirm_docs_title));
        rootView = inflater.inflate(R.layout.fragment_confirm2, container, false);
        fileLayout = rootView.findViewById(R.id.fileLayout);
        emailLayout = rootView.findViewById(R.id.emailLayout);
        ListView listView = rootView.findViewById(R.id.listView);
        adapter = new ItemListAdapter(getActivity(), files, 0, this);
        adapter.viewType = 7;
        listView.setAdapter(adapter);
        TextView termsText = rootView.findViewById(R.id.textViewTerms);
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        serverName = getString(R.string.server);
        Bundle args = getArguments();
        if (args != null) {
            account = args.getString("account", "");
            nav = args.getString("nav", "myaccount");
        }
        dbHelper = new DatabaseHelper(getActivity());
        database = dbHelper.getWritableDatabase();
        prefs = getActivity().getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        uploadTask = new RequestTask(this, 1);
        // The saved email is stored in preferences with the account number as its key.
        savedEmail = prefs.getString(account, null);
        phone = "";
        email = "";
        emailField = rootView.findViewById(R.id.editText3);
        emailField.addTextChangedListener(new TextChangeWatcher(3, this));
        Button userTermsButton = rootView.findViewById(R.id.buttonUserTerms);
        // One listener class serves all three buttons, told apart by the second argument 0, 1 or
        // 2.
        userTermsButton.setOnClickListener(new ActionClickListener2(this, 0));
        Button addButton = rootView.findViewById(R.id.buttonAddFile);
        addButton.setOnClickListener(new ActionClickListener2(this, 1));
        Button nextButton = rootView.findViewById(R.id.buttonNext1);
        nextButton.setOnClickListener(new ActionClickListener2(this, 2));
        // Must run after emailField is found, because it writes into it, and before the debt
        // check, because it sets debt.
        loadProfile();
        if (debt >= 1)
            uploadTask.execute();
        return rootView;
    }

    /** @noinspection deprecation*/
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled, and any result code other than RESULT_CANCELED is
        // treated as a pick.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK || resultCode != Activity.RESULT_CANCELED) {
                Boolean limitReached = false;
                InputStream fileStream = null;
                long size;
                // A multiple selection arrives as clip data and is checked first; a single pick
                // arrives through getData.
                if (data.getClipData() != null) {
                    int count = data.getClipData().getItemCount();
                    // The limit is checked before each item. For example, with 4 files already
                    // chosen and 3 picked, the first is added, making 5, and the second stops the
                    // loop with limitReached set.
                    for (int i = 0; i < count; i++) {
                        if (files.size() >= maxFiles) {
                            limitReached = true;
                            break;
                        }
                        Uri item = data.getClipData().getItemAt(i).getUri();
                        try {
                            fileStream = getActivity().getContentResolver().openInputStream(item);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            fileStream = null;
                        }
                        boolean failed = false;
                        if (fileStream == null)
                            failed = true;
                        if (!failed) {
                            boolean contains = false;
                            for (int k = 0; k < files.size(); k++) {
                                // Files are compared by URI, so a document picked twice is kept
                                // once and its extra stream is closed.
                                if (files.get(k).uri.equals(item)) {
                                    contains = true;
                                    break;
                                }
                            }
                            if (!contains) {
                                // getFileSize returns text that is parsed as int; a value that is
                                // not a number or is out of int range throws
                                // NumberFormatException.
                                size = Integer.parseInt(dbHelper.getFileSize(getActivity(), item));
                                String filePath = dbHelper.getFileName(getActivity(), item);
                                // The open stream is handed to the UploadItem, which keeps it.
                                files.add(new UploadItem(filePath, item, fileStream, (int) size));
                            } else {
                                AppUtils.closeStream(fileStream);
                            }
                        }
                    }
                } else if (data.getData() != null) {
                    if (files.size() >= maxFiles) {
                        limitReached = true;
                    } else {
                        Uri selectedFile = data.getData();
                        try {
                            fileStream = getActivity().getContentResolver().openInputStream(selectedFile);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        boolean fileFound = false;
                        // If the stream could not be opened, fileStream stays null and the pick is
                        // skipped without a message.
                        if (fileStream != null) {
                            for (int index = 0; index < files.size(); index++) {
                                if (files.get(index).uri.equals(selectedFile)) {
                                    fileFound = true;
                                    break;
                                }
                            }
                            if (!fileFound) {
                                size = Integer.parseInt(dbHelper.getFileSize(getActivity(), selectedFile));
                                String filePath = dbHelper.getFileName(getActivity(), selectedFile);
                                files.add(new UploadItem(filePath, selectedFile, fileStream, (int) size));
                            } else {
                                AppUtils.closeStream(fileStream);
                            }
                        }
                    }
                }
                if (limitReached)
                    Toast.makeText(getActivity(), String.format(getString(R.string.file_limit_error), Integer.toString(maxFiles)), Toast.LENGTH_LONG).show();
                // Runs even when nothing was added, so the visible area always matches the list.
                refreshFileList();
            }
        }
    }

    /**
     * Shows the file area only while at least one file is chosen, points the adapter at files
     * again and resets its selection to the first item.
     */
    public final void refreshFileList()
    {
        if (files.size() > 0)
            fileLayout.setVisibility(View.VISIBLE);
        else
            fileLayout.setVisibility(View.GONE);
        adapter.items = files;
        adapter.selectedIndex = 0;
        adapter.notifyDataSetChanged();
    }

    /**
     * Copies phone, email, name, tariff and debt from the stored account into fields, prefills the
     * email field and shows the email input only when the stored email is not a valid address.
     */
    public final void loadProfile()
    {
        AccountInfo tab = dbHelper.getAccountInfo(database, account);
        phone = tab.phone;
        email = tab.email;
        emailField.setText(email);
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
            emailLayout.setVisibility(View.VISIBLE);
        else
            emailLayout.setVisibility(View.GONE);
        name = tab.userName;
        int tcode = tab.tariffCode;
        // tariffCode 2 maps to bur, 3 to el, and any other code to ches.
        if (tcode == 2)
            tariffType = "bur";
        else if (tcode == 3)
            tariffType = "el";
        else
            tariffType = "ches";
        debt = tab.debt;
        int status = tab.accountStatus;
        // Any status other than 2 sends the user to the nav destination, which defaults to
        // myaccount.
        if (status != 2)
            ((MainActivity)getActivity()).navigateTo(nav);
    }

    @Override
    public final void onItemAction(int position) {
        // position comes from the adapter, which is built over files, so it indexes this list
        // directly.
        files.remove(position);
        refreshFileList();
    }
}
