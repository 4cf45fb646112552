/*
 * Copies a spinner selection into fields of PaymentTransferActivity. kind decides which list the
 * position indexes and which fields are written, and clearing the selection changes nothing.
 */
package app.mobile;

import android.view.View;
import android.widget.AdapterView;

public final class ProviderSelectedListener implements AdapterView.OnItemSelectedListener {

    public final int kind;
    public final PaymentTransferActivity activity;

    public ProviderSelectedListener(PaymentTransferActivity activity, int n) {
        this.kind = n;
        this.activity = activity;
    }

    private final void onNothingSelectedProvider(AdapterView parent) {
    }

    private final void onNothingSelectedService(AdapterView parent) {
    }

    /**
     * Kind 0 reads persons as Provider entries, storing name into providerId and value into
     * providerName; any other kind reads services as TextPair and stores first into personId.
     */
    @Override
    public final void onItemSelected(AdapterView parent, View param, int n, long n2) {
        if (this.kind != 0) {
            activity.personId = ((TextPair) activity.services.get(n)).first;
        } else {
            activity.providerId = ((Provider) activity.persons.get(n)).name;
            activity.providerName = ((Provider) activity.persons.get(n)).value;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView param) {
    }
}
