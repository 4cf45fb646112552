/*
 * Binds ServiceItem2 rows of a PaymentTransferFormActivity to editable amount fields, and offers
 * sums and filters over the same list. Each row shows the item name and its total in an EditText.
 * viewMode 0 also shows the credit text and colors the field. viewMode 1 hides the credit text and
 * disables rows whose id is in disabledIds. One DecimalTextWatcher is made per view holder and
 * repointed at the bound row on every bind.
 */
package app.mobile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;

import androidx.core.content.ContextCompat;
import format.FormatUtils;

public final class RefundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final PaymentTransferFormActivity activity;
    /**
     * Ids of rows shown disabled in viewMode 1; the list starts empty, and the adapter only reads
     * it.
     */
    public ArrayList disabledIds;
    public DatabaseHelper dbHelper;
    public final ArrayList items;
    /**
     * Expected to be 0 or 1; other values leave the credit view and text color as the layout or
     * the previous bind left them.
     */
    public final int viewMode;

    public RefundAdapter(ArrayList arrayList, PaymentTransferFormActivity paymentTransferFormActivity, int i) {
        this.items = arrayList;
        this.activity = paymentTransferFormActivity;
        this.viewMode = i;
        this.disabledIds = new ArrayList();
        if (this.dbHelper == null) {
            this.dbHelper = new DatabaseHelper(paymentTransferFormActivity);
        }
    }

    /**
     * Name of the first row whose total is above its amount, the same condition that colors the
     * field with bad2 in mode 0; an empty string when no row matches.
     */
    public final String firstUnpaidTitle() {
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            ServiceItem2 serviceItem2 = (ServiceItem2) it.next();
            if (serviceItem2.total > serviceItem2.amount) {
                return serviceItem2.name;
            }
        }
        return "";
    }

    /**
     * A new list of the same item objects with a total above zero; zero and negative totals are
     * left out.
     */
    public final ArrayList getPositiveItems() {
        ArrayList arrayList = new ArrayList();
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            ServiceItem2 serviceItem2 = (ServiceItem2) it.next();
            if (serviceItem2.total > 0.0d) {
                arrayList.add(serviceItem2);
            }
        }
        return arrayList;
    }

    /**
     * Sums with BigDecimal.valueOf, which works from each double's shortest decimal text, so
     * totals of 0.1 and 0.2 give 0.3 rather than 0.30000000000000004; an empty list gives 0.0.
     */
    public final double getTotalAmount() {
        BigDecimal bigDecimalValueOf = BigDecimal.valueOf(0L);
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            bigDecimalValueOf = bigDecimalValueOf.add(BigDecimal.valueOf(((ServiceItem2) it.next()).total));
        }
        return bigDecimalValueOf.doubleValue();
    }

    /** The rows themselves, in list order (the transfer request sends each one's name and amount). */
    public final ArrayList<ServiceItem2> getItems() {
        // The live list, not a copy, so callers that change it must notify the adapter themselves.
        return (ArrayList<ServiceItem2>) this.items;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        return this.items.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ServiceItem2 serviceItem2 = (ServiceItem2) this.items.get(i);
        RefundViewHolder refundViewHolder = (RefundViewHolder) viewHolder;
        TextView textView = refundViewHolder.creditSumView;
        TextView textView2 = refundViewHolder.serviceView;
        textView2.setText(serviceItem2.name);
        // The holder is recycled, so its watcher is pointed at this row's position and field
        // before the setText below; any reaction to that text change then refers to this row.
        DecimalTextWatcher decimalTextWatcher = refundViewHolder.watcher;
        int bindingAdapterPosition = refundViewHolder.getAdapterPosition();
        EditText editText = refundViewHolder.refundEdit;
        decimalTextWatcher.selectedIndex = bindingAdapterPosition;
        decimalTextWatcher.editText = editText;
        RefundAdapter adapter = refundViewHolder.adapter;
        PaymentTransferFormActivity paymentTransferFormActivity = adapter.activity;
        editText.setText(AppUtils.formatMoney(paymentTransferFormActivity, serviceItem2.total));
        // A new focus listener replaces the one from the previous bind.
        editText.setOnFocusChangeListener(new AmountFocusListener(refundViewHolder, serviceItem2, 1));
        int i2 = adapter.viewMode;
        if (i2 == 0) {
            textView.setText(serviceItem2.formatCredit(paymentTransferFormActivity));
            textView.setVisibility(View.VISIBLE);
            if (serviceItem2.amount < serviceItem2.total) {
                editText.setTextColor(ContextCompat.getColor(paymentTransferFormActivity, R.color.bad2));
            } else {
                editText.setTextColor(ContextCompat.getColor(paymentTransferFormActivity, R.color.medium_text_color));
            }
        } else if (i2 == 1) {
            textView.setVisibility(View.GONE);
        }
        // Enabled is set both ways because a recycled holder would otherwise keep the disabled
        // state of the row it showed before.
        if (i2 == 1 && adapter.disabledIds.contains(serviceItem2.id)) {
            editText.setEnabled(false);
            textView2.setEnabled(false);
        } else {
            editText.setEnabled(true);
            textView2.setEnabled(true);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = FormatUtils.inflate(viewGroup, R.layout.item_refund, viewGroup, false);
        DecimalFormatSymbols decimalFormatSymbols = ((DecimalFormat) FormatUtils.getNumberFormat("ru", "ru")).getDecimalFormatSymbols();
        // Each holder gets its own watcher, built with the ru decimal separator, so typed amounts
        // use the same separator as the formatMoney text put into the field.
        return new RefundViewHolder(this, view, new DecimalTextWatcher(this, decimalFormatSymbols.getDecimalSeparator(), 1));
    }
}
