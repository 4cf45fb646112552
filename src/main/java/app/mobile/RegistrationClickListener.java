/*
 * Handles the buttons of a registration screen; the mode given at construction picks which button.
 * Modes 0, 1, 2 and the default each open a list dialog over the activity's street, house, flat or
 * city strings, and store the list adapter on the activity. Mode 3 runs an AuthHolder, and mode 4
 * opens a file picker that accepts several files. Mode 5 checks the personal-data step and moves
 * on to the terms step, and mode 6 opens AuthActivity again.
 */
package app.mobile;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import java.util.ArrayList;

public final class RegistrationClickListener implements View.OnClickListener {

    /**
     * Picks which button this instance serves. Any value outside 0 to 6 opens the city picker.
     */
    public final int mode;
    public final RegistrationActivity activity;

    public RegistrationClickListener(RegistrationActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {

                RegistrationActivity activity = this.activity;
                ArrayList<String> list = activity.streetList;
                androidx.appcompat.app.AlertDialog.Builder dialogBuilder =
                        new androidx.appcompat.app.AlertDialog.Builder(activity);

                LinearLayout dialogView =
                        (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_filter_listview, null);

                // Set the view for dialog builder
                dialogBuilder.setView(dialogView);
                // The dialog is created before the listeners so it can be handed to the pick
                // listener. It is shown only after its list is filled.
                androidx.appcompat.app.AlertDialog dialog = dialogBuilder.create();

                SearchView searchView = dialogView.findViewById(R.id.searchView);

                // Street search is enabled. CallbackAdapter mode 3 gets the query text together
                // with this listener.
                searchView.setOnQueryTextListener(new CallbackAdapter(3, this));

                ListView listView = dialogView.findViewById(R.id.List);

                ArrayList<UploadItem> uplist = new ArrayList<>();

                uplist.clear();
                // Each string becomes an UploadItem with empty second and third fields, so the
                // shared ItemListAdapter can show it with view type 8.
                for (int i = 0; i < list.size(); i++) {

                    String name = list.get(i).toString();
                    UploadItem item = new UploadItem(name, "", "");
                    uplist.add(item);
                }

                // The adapter is stored on the activity and replaces any adapter left from an
                // earlier opening of this dialog.
                activity.streetOption = new ItemListAdapter(activity, uplist, 0, null);
                activity.streetOption.viewType = 8;
                listView.setAdapter(activity.streetOption);

                listView.setOnItemClickListener(new StreetPickListener(this, dialog));

                dialog.show();

                break;
            }
            case 1: {

                RegistrationActivity activity = this.activity;
                ArrayList<String> list = activity.houseList;
                androidx.appcompat.app.AlertDialog.Builder dialogBuilder =
                        new androidx.appcompat.app.AlertDialog.Builder(activity);

                LinearLayout dialogView =
                        (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_filter_listview, null);

                // Set the view for dialog builder
                dialogBuilder.setView(dialogView);
                androidx.appcompat.app.AlertDialog dialog = dialogBuilder.create();

                SearchView searchView = dialogView.findViewById(R.id.searchView);
                // House and flat lists are not searchable, so the search box is hidden.
                searchView.setVisibility(View.GONE);

                ListView listView = dialogView.findViewById(R.id.List);

                ArrayList<UploadItem> uplist = new ArrayList<>();

                uplist.clear();
                for (int i = 0; i < list.size(); i++) {

                    String name = list.get(i).toString();
                    UploadItem item = new UploadItem(name, "", "");
                    uplist.add(item);
                }

                activity.houseOption = new ItemListAdapter(activity, uplist, 0, null);
                activity.houseOption.viewType = 8;
                listView.setAdapter(activity.houseOption);

                listView.setOnItemClickListener(new HouseSelectListener(this, dialog));

                dialog.show();

                break;
            }
            case 2: {

                RegistrationActivity activity = this.activity;
                ArrayList<String> list = activity.flatList;
                androidx.appcompat.app.AlertDialog.Builder dialogBuilder =
                        new androidx.appcompat.app.AlertDialog.Builder(activity);

                LinearLayout dialogView =
                        (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_filter_listview, null);

                // Set the view for dialog builder
                dialogBuilder.setView(dialogView);
                androidx.appcompat.app.AlertDialog dialog = dialogBuilder.create();

                SearchView searchView = dialogView.findViewById(R.id.searchView);
                searchView.setVisibility(View.GONE);

                ListView listView = dialogView.findViewById(R.id.List);

                ArrayList<UploadItem> uplist = new ArrayList<>();

                uplist.clear();
                for (int i = 0; i < list.size(); i++) {

                    String name = list.get(i).toString();
                    UploadItem item = new UploadItem(name, "", "");
                    uplist.add(item);
                }

                activity.flatOption = new ItemListAdapter(activity, uplist, 0, null);
                activity.flatOption.viewType = 8;
                listView.setAdapter(activity.flatOption);

                listView.setOnItemClickListener(new ItemPickListener(this, dialog));

                dialog.show();

                break;
            }
            case 3: {

                RegistrationActivity activity = this.activity;
                AuthHolder holder = new AuthHolder(activity, 0);
                // Starts an AuthHolder in its mode 0 for this activity. Nothing else in this click
                // changes the screen.
                holder.execute();

                break;
            }

            case 4: {

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // Any MIME type is accepted and several files may be chosen. The result goes back
                // to the activity's onActivityResult with request code 1.
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                this.activity.startActivityForResult(intent, 1);

                break;
            }

            case 5: {

                //personal data next button

                RegistrationActivity activity = this.activity;
                AppUtils.hideKeyboard(activity);

                ArrayList<UploadItem> files = activity.attachedFiles;

                // Checks run in a fixed order, and only the first failing field is reported, in a
                // long toast. The step changes only when every check passes.
                if (activity.lastName.isEmpty()) {
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.enter_last_name), Toast.LENGTH_LONG).show();
                } else if (activity.firstName.isEmpty()) {
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.enter_first_name), Toast.LENGTH_LONG).show();
                } else if (activity.birthDate == null) {
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.enter_date_of_birth), Toast.LENGTH_LONG).show();
                } else if (activity.birthPlace.isEmpty()) {
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.enter_birth_place), Toast.LENGTH_LONG).show();
                } else if (activity.documentNumber.length() != 11) {
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.enter_passport), Toast.LENGTH_LONG).show();
                } else if (activity.documentIssuer.isEmpty()) {
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.enter_passport_issued_by), Toast.LENGTH_LONG).show();
                } else if (activity.documentDate == null) {
                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.enter_date_of_issue), Toast.LENGTH_LONG).show();
                } else {

                    //проверка на размер передаваемых файлов
                    for (int i = 0; i < files.size(); i++) {
                        // Any one attached file whose size exceeds 10 * 1024 * 1024 / 2 =
                        // 5,242,880 ends the click with a toast, and the personal-data step stays
                        // visible.
                        if (files.get(i).size > (10 * 1024 * 1024) / 2) {
                            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.size_limit_error), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    // Passing every check hides the personal-data step and shows the user-terms
                    // step. The promo code section appears only when activity.isValid is true.
                    activity.personalDataLayout.setVisibility(View.GONE);
                    activity.userTermsLayout.setVisibility(View.VISIBLE);

                    if (activity.isValid) {
                        activity.promocodeLayout.setVisibility(View.VISIBLE);
                    } else {
                        activity.promocodeLayout.setVisibility(View.GONE);
                    }

                }

                break;
            }

            case 6: {

                //repeat authorization

                RegistrationActivity activity = this.activity;

                // The activity's current mode and previous account go to AuthActivity as extras.
                // This activity is not finished here, so it stays on the back stack.
                Intent intent = new Intent(activity, AuthActivity.class);
                intent.putExtra("mode", activity.mode);
                intent.putExtra("account", activity.previousAccount);
                activity.startActivity(intent);

                break;
            }
            default: {
                RegistrationActivity activity = this.activity;
                ArrayList<String> list = activity.cityList;
                androidx.appcompat.app.AlertDialog.Builder dialogBuilder =
                        new androidx.appcompat.app.AlertDialog.Builder(activity);

                LinearLayout dialogView =
                        (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_filter_listview, null);

                // Set the view for dialog builder
                dialogBuilder.setView(dialogView);
                androidx.appcompat.app.AlertDialog dialog = dialogBuilder.create();

                SearchView searchView = dialogView.findViewById(R.id.searchView);

                // City search uses CallbackAdapter mode 4, which is different from the street
                // search's mode 3.
                searchView.setOnQueryTextListener(new CallbackAdapter(4, this));

                ListView listView = dialogView.findViewById(R.id.List);

                ArrayList<UploadItem> uplist = new ArrayList<>();

                uplist.clear();
                for (int i = 0; i < list.size(); i++) {

                    String name = list.get(i).toString();
                    UploadItem item = new UploadItem(name, "", "");
                    uplist.add(item);
                }

                activity.cityOption = new ItemListAdapter(activity, uplist, 0, null);
                activity.cityOption.viewType = 8;

                listView.setAdapter(activity.cityOption);

                listView.setOnItemClickListener(new CityPickListener(this, dialog));

                dialog.show();
                break;
            }
        }
    }

}
