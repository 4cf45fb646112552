package app.mobile;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

// Class for handling item selection from a dropdown list
public final class SpinnerSelectionListener2 implements AdapterView.OnItemSelectedListener {
    public final int type;
    public final Object target;

    // Constructor
    public SpinnerSelectionListener2(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    // Method for handling the selection of a list item
    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Type 0 drives BonusTransferActivity, and any other type sets the chosen person on the
        // PersonViewHolder adapter.
        switch (type) {
            case 0:
                BonusTransferActivity _this = (BonusTransferActivity) target;
                // A position past the last account entry opens manual search with the apply button
                // and clears any earlier choice.
                if (position >= _this.accounts.size()) {
                    _this.anotherAccountInput.setText("");
                    _this.amount = "";
                    _this.accountName = "";
                    _this.searchLayout.setVisibility(View.VISIBLE);
                    _this.addressToView.setText("");
                    _this.addressToView.setVisibility(View.GONE);
                    _this.applyButton.setVisibility(View.VISIBLE);
                    _this.transferLayout.setVisibility(View.GONE);
                } else if (position == 0) {
                    _this.anotherAccountInput.setText("");
                    _this.amount = "";
                    _this.accountName = "";
                    _this.searchLayout.setVisibility(View.GONE);
                    _this.addressToView.setText("");
                    _this.addressToView.setVisibility(View.GONE);
                    _this.transferLayout.setVisibility(View.GONE);
                } else {
                    // Each account entry is a list. Element 0 is stored as amount and element 1 is
                    // the name shown in addressToView.
                    _this.amount = (String) ((ArrayList) _this.accounts.get(position)).get(0);
                    _this.accountName = (String) ((ArrayList) _this.accounts.get(position)).get(1);
                    _this.searchLayout.setVisibility(View.GONE);
                    _this.addressToView.setText(_this.accountName);
                    _this.addressToView.setVisibility(View.VISIBLE);
                    _this.transferLayout.setVisibility(View.VISIBLE);
                    // The buttons are refreshed only after a real account is chosen.
                    BonusTransferActivity.updateButtons(_this);
                }
                return;
            // The position indexes persons directly, and the chosen person's name becomes the
            // person sent with the form.
            default:
                ((PersonViewHolder) target).adapter.person = ((PersonViewHolder) target).adapter.persons.get(position).second;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
