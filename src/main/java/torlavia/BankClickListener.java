/*
 * Handles a click on a bank row: for kind 0 it finds the row's current position in its adapter,
 * reads that bank from the adapter's list and passes it to the adapter's owner callback. Any other
 * kind does nothing.
 */
package torlavia;

import android.view.View;

import sbp.payments.sdk.entity.BankDictionary;

public final class BankClickListener implements View.OnClickListener {
    // Selects which click action this shared listener performs.
    public final int kind;
    public final Object target;
    public final Object argument;

    public BankClickListener(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                BankListAdapter bankListAdapter = (BankListAdapter) this.target;
                BankViewHolder bankViewHolder = (BankViewHolder) this.argument;
                // -1 means the holder has no adapter position at this moment, so the click is
                // ignored.
                int adapterPosition = bankViewHolder.getAdapterPosition();
                if (adapterPosition == -1) {
                    return;
                }
                // Reads from the differ's current list, which holds what is on screen.
                BankDictionary bankDictionary = (BankDictionary) bankListAdapter.differ.getCurrentList().get(adapterPosition);
                if (bankDictionary != null) {
                    bankListAdapter.owner.invoke(bankDictionary);
                    return;
                }
                return;
        }
    }
}
