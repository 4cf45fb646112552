/*
 * Row holder for PaymentSearchAdapter with a masked phone field, an email field, a person spinner
 * and an account spinner. The constructor wires the text watchers (mode 0 for phone, 1 for email)
 * and the spinner listeners. It also fills the account spinner from the first entry of each saved
 * card and preselects the entry equal to the adapter's searchQuery, writing it into
 * adapter.account.
 */
package app.mobile;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.tinkoff.decoro.MaskImpl;
import ru.tinkoff.decoro.slots.PredefinedSlots;
import ru.tinkoff.decoro.watchers.MaskFormatWatcher;

public final class PersonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final EditText phoneNum;
    public final TextView addressView;
    public final Spinner personSpinner, accountSpinner;
    public final LinearLayout personLayout;
    public final PaymentSearchAdapter adapter;

    public PersonViewHolder(PaymentSearchAdapter paymentSearchAdapter, View view) {
        super(view);
        this.adapter = paymentSearchAdapter;
        accountSpinner = view.findViewById(R.id.spinnerAccount);
        personSpinner = view.findViewById(R.id.spinnerPerson);
        phoneNum = view.findViewById(R.id.editTextPhone);
        EditText editTextEmail = view.findViewById(R.id.editTextEmail);
        addressView = view.findViewById(R.id.textViewAddress);
        personLayout = view.findViewById(R.id.personLayout);

        // A terminated mask stops input at the mask's length, and hiding the hardcoded head keeps
        // the fixed leading part out of the field until typing starts.
        MaskImpl phoneMask = MaskImpl.createTerminated(PredefinedSlots.RUS_PHONE_NUMBER);
        phoneMask.setHideHardcodedHead(true);
        new MaskFormatWatcher(phoneMask).installOn(phoneNum);
        phoneNum.addTextChangedListener(new ValueTextWatcher(this, 0));
        editTextEmail.addTextChangedListener(new ValueTextWatcher(this, 1));
        personSpinner.setOnItemSelectedListener(new SpinnerSelectionListener2(1, this));
        ArrayList arrayList = new ArrayList();
        int selectedIndex = 0;
        // The last match wins and no match leaves index 0; cards [A, B, A] with query A select
        // index 2.
        for (int i = 0; i < paymentSearchAdapter.savedCards.size(); i++) {
            // searchQuery must be non-null, since equals is called on it.
            if (paymentSearchAdapter.searchQuery.equals(((ArrayList) paymentSearchAdapter.savedCards.get(i)).get(0))) {
                selectedIndex = i;
            }
            arrayList.add(((ArrayList) paymentSearchAdapter.savedCards.get(i)).get(0));
        }
        // savedCards must hold at least one entry, or get(selectedIndex) throws.
        paymentSearchAdapter.account = (String) ((ArrayList) paymentSearchAdapter.savedCards.get(selectedIndex)).get(0);
        ArrayAdapter arrayAdapter = new ArrayAdapter(paymentSearchAdapter.activity, R.layout.simple_spinner_item1, arrayList);
        // The closed spinner uses simple_spinner_item1 and the open drop-down uses
        // simple_spinner_item.
        arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
        accountSpinner.setAdapter(arrayAdapter);
        accountSpinner.setSelection(selectedIndex);
        // The listener is attached after setSelection, with account already set to the
        // preselected card.
        accountSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 2, editTextEmail));
    }

    @Override
    public final void onClick(View view) {
        this.adapter.getClass();
    }
}
