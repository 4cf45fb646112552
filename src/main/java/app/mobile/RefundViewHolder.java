package app.mobile;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder для элемента возврата. Содержит поле ввода суммы возврата
 * и отображение доступной суммы.
 *
 * @see RecyclerView.ViewHolder
 */
public final class RefundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final TextView serviceView;
    public final TextView creditSumView;
    public final EditText refundEdit;
    public final DecimalTextWatcher watcher;
    public final RefundAdapter adapter;

    public RefundViewHolder(RefundAdapter adapter, View v, DecimalTextWatcher watcher) {
        super(v);

        this.adapter = adapter;
        this.watcher = watcher;

        serviceView = v.findViewById(R.id.textViewService);
        creditSumView = v.findViewById(R.id.textViewCreditSum);
        refundEdit = v.findViewById(R.id.editTextRefund);

        // Added once when the holder is built. The same watcher stays when the holder is rebound
        // to another row, and any setText on refundEdit during binding triggers it.
        refundEdit.addTextChangedListener(watcher);

        LinearLayout resourceLayout = v.findViewById(R.id.itemLayout);
    }

    @Override
    public void onClick(View v) {

        // сюда можно дописать действие на нотификацию, например, показать полную информацию об услуге

    }
}
