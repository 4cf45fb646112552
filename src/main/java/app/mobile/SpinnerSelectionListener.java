/*
 * One selection listener shared by several spinners; kind decides how target and data are cast and
 * what the selection changes. In every branch, position indexes straight into the data list, so
 * that list must hold the same items in the same order as the spinner's adapter. Most branches
 * only store the chosen value on an activity. Kind 2 also refills a row's fields and rebuilds its
 * person spinner, and kind 3 replaces a services list.
 */
package app.mobile;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final Object target;
    public final Object data;
    public final int kind;

    public SpinnerSelectionListener(Object ref, int code, Object extra) {
        kind = code;
        target = ref;
        data = extra;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        switch (kind) {
            case 0:
                AgentAddAccountActivity owner = (AgentAddAccountActivity) target;
                final ArrayList<ArrayList<String>> providers = (ArrayList<ArrayList<String>>) data;
                // Each provider row holds the value for selectedProvider in column 0.
                owner.selectedProvider = providers.get(position).get(0);
                break;
            case 1:
                final ContractTerminationActivity activity = (ContractTerminationActivity) target;
                final ArrayList<String> types = (ArrayList<String>) data;
                activity.themeText = types.get(position);
                break;
            case 2:
                final PersonViewHolder holder = (PersonViewHolder) target;
                final PaymentSearchAdapter adapter = holder.adapter;
                final EditText contractInit = (EditText) data;

                // Saved card rows are read by column: 0 is the account, 3 the address, 4 the
                // contract text and 5 the phone.
                adapter.account = ((ArrayList<String>) adapter.savedCards.get(position)).get(0);
                holder.addressView.setText(((ArrayList<String>) adapter.savedCards.get(position)).get(3));
                contractInit.setText(((ArrayList<String>) adapter.savedCards.get(position)).get(4));
                holder.phoneNum.setText(((ArrayList<String>) adapter.savedCards.get(position)).get(5));

                final Spinner personSpinner = holder.personSpinner;
                final View personLayout = holder.personLayout;
                // Persons are reloaded for the newly chosen account. With none, the person layout
                // is hidden and the phone is cleared. Otherwise the spinner lists each person's
                // second value and selects the first.
                adapter.persons = DatabaseHelper.getPersons(adapter.database, adapter.account);
                if (adapter.persons.size() == 0) {
                    personLayout.setVisibility(View.GONE);
                    adapter.phone = "";
                } else {
                    final ArrayList<String> values = new ArrayList<>();
                    for (int i = 0; i < adapter.persons.size(); i++) {
                        values.add(adapter.persons.get(i).second);
                    }
                    final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(adapter.activity, R.layout.simple_spinner_item1, values);
                    spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
                    personSpinner.setAdapter(spinnerAdapter);
                    personSpinner.setSelection(0);
                    personLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                PaymentTransferFormActivity mContext = (PaymentTransferFormActivity) target;
                final TransferTo mTransferTo = (TransferTo) data;

                mContext.parentProviderId = mTransferTo.items.get(position).name;
                mContext.parentProviderName = mTransferTo.items.get(position).value;

                final ArrayList<ServiceItem2> nestedServices = mTransferTo.items.get(position).items;
                // The services list is refilled in place with the chosen item's nested services
                // before the adapter is notified. clearDuplicateServices runs only after that
                // refresh.
                mContext.rvServicesToList.clear();
                mContext.rvServicesToList.addAll(nestedServices);
                mContext.rvServicesToAdapter.notifyDataSetChanged();
                mContext.clearDuplicateServices();
                break;
            case 4:
                ArrayList<String> reasons = (ArrayList<String>) data;
                final PaymentTransferFormActivity transferForm = (PaymentTransferFormActivity) target;
                // The shown short label is mapped to the longer reason text. A label that matches
                // neither string leaves the previous reason in place.
                if (reasons.get(position).equals(transferForm.getString(R.string.overpay))) {
                    transferForm.reason = transferForm.getString(R.string.overpay_tv);
                } else if (reasons.get(position).equals(transferForm.getString(R.string.contract_termination_short))) {
                    transferForm.reason = transferForm.getString(R.string.contract_termination_tv);
                }
                break;
            case 5:
                RefundFormActivity refundFormActivity = (RefundFormActivity) target;
                ArrayList<String> reasons2 = (ArrayList<String>) data;
                // Same mapping as kind 4, but stored as the refund form's selectedReason.
                if (reasons2.get(position).equals(refundFormActivity.getString(R.string.overpay))) {
                    refundFormActivity.selectedReason = refundFormActivity.getString(R.string.overpay_tv);
                } else if (reasons2.get(position).equals(refundFormActivity.getString(R.string.contract_termination_short))) {
                    refundFormActivity.selectedReason = refundFormActivity.getString(R.string.contract_termination_tv);
                }
                break;
            default:
                // Any kind above 5 lands here and stores the chosen file's name.
                final RestructuringFormActivity restructuringFormActivity = (RestructuringFormActivity) target;
                final ArrayList<FileItem> filesList = (ArrayList<FileItem>) data;
                restructuringFormActivity.fileName = filesList.get(position).name;
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
        // An empty selection changes nothing, so values chosen earlier stay set.
        switch (kind) {}
    }
}
