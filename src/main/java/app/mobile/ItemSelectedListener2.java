/*
 * Spinner selection listener shared by three screens, chosen by mode. Mode 0 fills a payment
 * screen's account field from its provider list. Mode 1 reloads a report screen's
 * account-dependent spinners from its database. Any other mode, including the 2 set by the theme
 * constructor, copies the chosen theme into a request form. The untyped view field holds a
 * different object per mode and is cast on every selection, so the constructor arguments and the
 * mode must agree. In mode 1, the report screen's own mode decides which of the period, service
 * and provider lists are rebuilt.
 */
package app.mobile;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import androidx.appcompat.app.AppCompatActivity;

public final class ItemSelectedListener2 implements AdapterView.OnItemSelectedListener {
    /**
     * The runtime type of view depends on mode: a LinearLayout for mode 0, an EditText for mode 1,
     * and an ArrayList of ThemeItem otherwise. owner must be the matching activity type.
     */
    public final AppCompatActivity owner; public final int mode; public final TextView label; public final Object view;

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View selectedView, int position, long id) { if(mode == 0) { final LinearLayout layout = (LinearLayout) view; final PaymentTransferActivity activity = (PaymentTransferActivity) owner;
        // A position at or past providers.size() empties the account field, makes it visible for
        // free entry, and hides the details layout. With 3 providers, position 3 takes this
        // branch.
        if(position >= activity.providers.size()) { activity.anotherAccount.setText(""); activity.anotherAccount.setVisibility(View.VISIBLE); label.setText(""); layout.setVisibility(View.GONE);
        }else if(position == 0) { activity.anotherAccount.setText(""); activity.anotherAccount.setVisibility(View.GONE); label.setText("");
            // Position 0 clears the field and the label and hides both views, so no provider is
            // chosen.
            layout.setVisibility(View.GONE); }else {

            // Any other position reads the provider entry as a list. Element 0 goes into the
            // hidden account field and element 1 into the label.
            activity.anotherAccount.setText(((ArrayList<String>) activity.providers.get(position)).get(0)); activity.anotherAccount.setVisibility(View.GONE); label.setText(((ArrayList<String>) activity.providers.get(position)).get(1));
            layout.setVisibility(View.VISIBLE);
        }
                                                                         }else if(mode == 1) { final ReportActivity activity2 = (ReportActivity) owner;
                                                                 // Each account row is a list. Element 0 becomes
                                                                 // selectedAccount, element 7 picks the provider
                                                                 // code, element 3 fills the label and element 4
                                                                 // fills the EditText.
                                                                 activity2.selectedAccount = (String) activity2.accounts.get(position).get(0);
        // Element 7 equal to "2" maps to "bur" and "3" maps to "el". Any other value falls back to
        // "ches".
        if(activity2.accounts.get(position).get(7).equals("2")) { activity2.selectedProvider = "bur"; }else if(activity2.accounts.get(position).get(7).equals("3")) { activity2.selectedProvider = "el";
        }else { activity2.selectedProvider = "ches"; } final String info = (String) activity2.accounts.get(position).get(3); label.setText(info); final EditText editText = (EditText) view;
        // Report modes 0 and 2 rebuild the period spinner from database rows. Mode 0 loads them
        // with getPeriods and mode 2 with loadDatesExtended. Element 1 of each row is the text
        // shown.
        editText.setText((String) activity2.accounts.get(position).get(4)); if(activity2.mode == 0 || activity2.mode == 2) { if(activity2.mode == 0) { activity2.selectedDates = activity2.databaseHelper.getPeriods(activity2.database, activity2.selectedAccount);
        }else if(activity2.mode == 2) { activity2.selectedDates = activity2.databaseHelper.loadDatesExtended(activity2.database, activity2.selectedAccount);
        }else { activity2.selectedDates = new ArrayList(); }final List<String> list = new ArrayList<String>(); for(int i = 0; i < activity2.selectedDates.size(); i++) { list.add(activity2.selectedDates.get(i).get(1));
        }final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity2, R.layout.simple_spinner_item1, list);
        // Setting selection 0 right after swapping the adapter resets the period choice whenever
        // the account changes.
        arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item); activity2.periodSpinner.setAdapter(arrayAdapter); activity2.periodSpinner.setSelection(0);
        // With no periods, the period row is hidden, selectedPerson is cleared, the action button
        // is disabled and a no-period notice is shown. Nothing can then be submitted for that
        // account.
        if(activity2.selectedDates.size() == 0) { activity2.periodLayout.setVisibility(View.GONE);
            activity2.selectedPerson = ""; activity2.actionButton.setEnabled(false); activity2.noPeriodView.setVisibility(View.VISIBLE);
        }else { activity2.periodLayout.setVisibility(View.VISIBLE); activity2.actionButton.setEnabled(true);
            activity2.noPeriodView.setVisibility(View.GONE); }
                                                                            }else if(activity2.mode == 3) {

            // Report mode 3 uses a range from January 1 of the current year to today. Calendar
            // fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH, so on a date in mid-June the
            // range starts January 1 and ends on that day.
            final Calendar instance = Calendar.getInstance(); instance.setTime(Calendar.getInstance().getTime()); activity2.startDate = new GregorianCalendar(instance.get(1), 0, 1).getTime();
            // buildDatePicker and updateDateRangeText are called only after both startDate and
            // endDate are assigned.
            activity2.endDate = new GregorianCalendar(instance.get(1), instance.get(2), instance.get(5)).getTime(); activity2.buildDatePicker(); activity2.updateDateRangeText();
        }
        // Modes 1 and 3 reload the service list, and each pair's second value becomes the spinner
        // text. An empty list hides the row and clears lastName.
        if(activity2.mode == 1 || activity2.mode == 3) {
            activity2.periodList = activity2.databaseHelper.loadServices(activity2.database, activity2.selectedAccount);
            if(activity2.periodList.size() == 0) { activity2.personLayout.setVisibility(View.GONE); activity2.lastName = "";
            }else { final List<String> list2 = new ArrayList<String>(); for(int j = 0; j < activity2.periodList.size(); j++) { list2.add(activity2.periodList.get(j).second); }final ArrayAdapter<String> arrayAdapter2 = new ArrayAdapter<String>(activity2, R.layout.simple_spinner_item1, list2);
                arrayAdapter2.setDropDownViewResource(R.layout.simple_spinner_item); activity2.personSpinner.setAdapter(arrayAdapter2); activity2.personSpinner.setSelection(0); activity2.personLayout.setVisibility(View.VISIBLE);
            }
        }
        // Only mode 3 also reloads providers, showing each entry's value. An empty list hides the
        // provider row and clears firstName.
        if(activity2.mode == 3) {
            activity2.personList = activity2.databaseHelper.getProviders(activity2.database, activity2.selectedAccount);
            if(activity2.personList.size() == 0) { activity2.providerLayout.setVisibility(View.GONE); activity2.firstName = "";
            }else { final List<String> list3 = new ArrayList<String>(); for(int k = 0; k < activity2.personList.size(); k++) { list3.add(activity2.personList.get(k).value); }final ArrayAdapter<String> arrayAdapter3 = new ArrayAdapter<String>(activity2, R.layout.simple_spinner_item1, list3);
                arrayAdapter3.setDropDownViewResource(R.layout.simple_spinner_item); activity2.providerSpinner.setAdapter(arrayAdapter3); activity2.providerSpinner.setSelection(0);
                activity2.providerLayout.setVisibility(View.VISIBLE);
            }
        }
                                                       }else {
                                               // The theme branch covers any mode other than 0 or
                                               // 1. The ThemeItem at the chosen position sets the
                                               // message text, the theme id and the attachment
                                               // requirement.
                                               final RequestAddActivity activity3 = (RequestAddActivity) owner;
        activity3.messageEdit.setText(((ArrayList<ThemeItem>) view).get(position).title); // название
        activity3.theme = ((ArrayList<ThemeItem>) view).get(position).id;
        activity3.requireAttach = ((ArrayList<ThemeItem>) view).get(position).requireAttach;
        final String description = ((ArrayList<ThemeItem>) view).get(position).description; // описание
        // The text is read back from the label, so a null description counts as empty, because
        // TextView shows null as empty text. The label is hidden in that case so it takes no
        // space.
        label.setText(description); if(label.getText().toString().isEmpty()) { label.setVisibility(View.GONE);
        }else { label.setVisibility(View.VISIBLE); }
                                           } }

        /**
         * Clearing the selection changes nothing, and the last applied values stay in place.
         */
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * General constructor for modes 0 and 1. target must have the type that mode casts it to.
     */
    public ItemSelectedListener2(AppCompatActivity activity, TextView textView, View target, int modus) { mode = modus; owner = activity; label = textView; view = target; }

    /**
     * Theme constructor. It fixes mode 2, so selections take the theme branch, and themes must be
     * indexed in the same order as the spinner items.
     */
    public ItemSelectedListener2(RequestAddActivity activity, ArrayList themes, TextView textView3) { mode = 2; owner = activity; view = themes; label = textView3;
    }
}
