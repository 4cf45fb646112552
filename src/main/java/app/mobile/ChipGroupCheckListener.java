/*
 * Maps the checked chip to a PayActivity.PaymentOption filter on the activity and at once
 * re-filters the provider list. Any id other than the three known chips, including -1 when no chip
 * is checked, selects ALL.
 */
package app.mobile;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

public final class ChipGroupCheckListener implements ChipGroup.OnCheckedChangeListener {
        public final AgentProviderChoiceActivity activity;

    public ChipGroupCheckListener (AgentProviderChoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(ChipGroup chipGroup, int i) {
        final Chip chip = chipGroup.findViewById(i);

        AgentProviderChoiceActivity activity = this.activity;
        switch (i) {
            case R.id.chipZab:
                activity.filterType = PayActivity.PaymentOption.CHES;
                break;
            case R.id.chipBur:
                activity.filterType = PayActivity.PaymentOption.BUR;
                break;
            case R.id.chipEl:
                activity.filterType = PayActivity.PaymentOption.EL;
                break;
            default:
                activity.filterType = PayActivity.PaymentOption.ALL;
                break;
        }
        // The stored search query is passed along, so changing the chip keeps the typed text
        // applied.
        activity.filterProviders(activity.searchQuery, activity.filterType);

    }
}
