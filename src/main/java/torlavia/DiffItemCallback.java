package torlavia;

import androidx.recyclerview.widget.DiffUtil;

import sbp.payments.sdk.entity.BankDictionary;

/** Compares bank rows: the same bank when the deep link is the same, unchanged when all is equal. */
public final class DiffItemCallback extends DiffUtil.ItemCallback<BankDictionary> {
    @Override
    public boolean areItemsTheSame(BankDictionary oldItem, BankDictionary newItem) {
        return oldItem.getDboLink().equals(newItem.getDboLink());
    }

    @Override
    public boolean areContentsTheSame(BankDictionary oldItem, BankDictionary newItem) {
        return oldItem.equals(newItem);
    }
}
