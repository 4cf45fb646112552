package torlavia;

import android.view.View;

import ru.webim.android.sdk.Message;
import ru.webim.android.sdk.Operator;
import ru.webim.chatview.KeyboardAdapter;
import ru.webim.chatview.holders.MessageHolder;
import ru.webim.chatview.ui.ChatEditBar;

import sbp.payments.sdk.entity.BankDictionary;

/**
 * One listener class serves several views. kind picks the action and fixes the types that target
 * and argument must have.
 */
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
                int adapterPosition = bankViewHolder.getAdapterPosition();
                BankDictionary bankDictionary = (BankDictionary) bankListAdapter.differ.f.get(adapterPosition);
                // A null entry at the clicked position is ignored.
                if (bankDictionary != null) {
                    bankListAdapter.owner.f(bankDictionary);
                    return;
                }
                return;
            case 1:
                KeyboardAdapter.a((KeyboardAdapter) this.target, (Message.KeyboardButton) this.argument, view);
                return;
            case 2:
                MessageHolder.a((MessageHolder) this.target, (Message) this.argument, view);
                return;
            // Any kind other than 0 to 2 runs the edit-bar action.
            default:
                ChatEditBar.j((ChatEditBar) this.target, (Operator.Id) this.argument, view);
                return;
        }
    }
}
