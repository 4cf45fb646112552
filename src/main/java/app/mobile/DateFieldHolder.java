package app.mobile;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row of the lost-payment search form (AttachmentAdapter type 1): amount, date and a clear icon.
 * adapter/owner/parentAdapter and watcher/focusTracker, amountView/amountEdit are the names the
 * callers use for the same objects.
 */
public final class DateFieldHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final AttachmentAdapter adapter, owner, parentAdapter;
    public final DecimalTextWatcher watcher, focusTracker;
    public final EditText amountView, amountEdit, dateView;
    public final ImageView clearView;

    public DateFieldHolder(AttachmentAdapter adapter, View v, DecimalTextWatcher watcher) {
        super(v);
        this.adapter = owner = parentAdapter = adapter;
        this.watcher = focusTracker = watcher;
        amountView = amountEdit = v.findViewById(R.id.editTextSum);
        dateView = v.findViewById(R.id.editTextDate);
        clearView = v.findViewById(R.id.imageDel);
        amountView.addTextChangedListener(watcher);
        clearView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The row's position among the payment rows: the list shows the header before them.
        RecyclerView list = (RecyclerView) itemView.getParent();
        int position = list != null && list.getAdapter() instanceof MergeAdapter ? ((MergeAdapter) list.getAdapter()).localPosition(this) : getAdapterPosition();
        ((PaymentSearchActivity) adapter.context).handleClick(v, position, adapter.kind);
    }
}
