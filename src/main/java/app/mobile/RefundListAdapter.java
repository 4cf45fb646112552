/*
 * Backs a list of refund rows on RefundFormActivity: each ServiceItem2 gets a row with its name,
 * its credit text and an editable refund amount prefilled with its total. Per-row
 * AmountTextWatcher and RefundFocusListener objects carry edits and focus changes back through
 * this adapter, and two helpers read the same items list to report the first overpaid service and
 * the sum of all totals.
 */
package app.mobile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;

public final class RefundListAdapter extends BaseAdapter {
    public RefundFormActivity activity;
    public int activeIndex;
    public ArrayList<ServiceItem2> items;
    public LayoutInflater inflater;
    public TextView activeField;
    public char separator;

    /**
     * Returns the first service whose total exceeds its amount, or an empty string when none does,
     * including for an empty list.
     */
    public final String getOverpaidService() {
        for (Object element : this.items) {
            ServiceItem2 service = (ServiceItem2) element;
            if (service.total > service.amount) {
                return service.name;
            }
        }
        return "";
    }

    /**
     * BigDecimal.valueOf keeps each total's decimal form, so 0.1 and 0.2 sum to 0.3 rather than
     * 0.30000000000000004; an empty list gives 0.0.
     */
    public final double getTotalRefund() {
        BigDecimal sum = BigDecimal.valueOf(0L);
        for (Object element : this.items) {
            ServiceItem2 entry = (ServiceItem2) element;
            sum = sum.add(BigDecimal.valueOf(entry.total));
        }
        return sum.doubleValue();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return (ServiceItem2) items.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View row, ViewGroup parent) {
        ServiceItem2 service = (ServiceItem2) items.get(position);
        holders.RefundViewHolder holder = new holders.RefundViewHolder();
        row = inflater.inflate(R.layout.item_refund, parent, false);
        holder.serviceView = (TextView) row.findViewById(R.id.textViewService);
        holder.creditSumView = (TextView) row.findViewById(R.id.textViewCreditSum);
        holder.watcher = new AmountTextWatcher(this);
        TextView input = (EditText) row.findViewById(R.id.editTextRefund);
        holder.amountField = input;
        input.setInputType(8194);
        ((EditText) holder.amountField).addTextChangedListener(holder.watcher);
        row.setTag(holder);

        ((TextView) holder.serviceView).setText(service.name);
        ((TextView) holder.creditSumView).setText(service.formatCredit(this.activity));

        ((EditText) holder.amountField).setOnFocusChangeListener(new RefundFocusListener(this, position, service, holder));


        // Red marks a row whose total is above its amount, the same test that getOverpaidService
        // uses.
        if (service.amount < service.total) {
            ((EditText) holder.amountField).setTextColor(androidx.core.content.ContextCompat.getColor(this.activity, R.color.bad2));
        } else {
            ((EditText) holder.amountField).setTextColor(androidx.core.content.ContextCompat.getColor(this.activity, R.color.medium_text_color));
        }

        // The watcher is off while the formatted total is written, and it gets this row's
        // itemIndex and binding before it is turned back on.
        holder.watcher.enabled = false;
        ((EditText) holder.amountField).setText(AppUtils.formatMoney(this.activity, service.total));
        holder.watcher.itemIndex = position;
        holder.watcher.binding = holder;
        holder.watcher.enabled = true;

        return row;
    }


}
