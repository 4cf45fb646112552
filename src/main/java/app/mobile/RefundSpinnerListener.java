/*
 * Copies the chosen spinner item into RefundActivity fields. Index 0 reads the providers list,
 * setting phone from the provider's name and emailText from its value. Any other index sets email
 * from the second element of the persons pair.
 */
package app.mobile;

import android.view.View;
import android.widget.AdapterView;

public final class RefundSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final int fieldIndex;
    public final RefundActivity activity;

    public RefundSpinnerListener(RefundActivity refundActivity, int i) {
        this.fieldIndex = i;
        this.activity = refundActivity;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        switch (fieldIndex) {
            case 0:
                RefundActivity refundActivity = this.activity;
                refundActivity.phone = ((Provider) refundActivity.providers.get(i)).name;
                this.activity.emailText = ((Provider) this.activity.providers.get(i)).value;
                break;
            default:
                RefundActivity refundActivity2 = this.activity;
                refundActivity2.email = ((TextPair) refundActivity2.persons.get(i)).second;
                break;
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public void onNothingSelected(AdapterView adapterView) {
    }
}
