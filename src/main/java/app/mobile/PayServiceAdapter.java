/*
 * Backs a list of payable services, in which group entries appear as title rows and other entries
 * appear as editable amount rows with a bonus breakdown. recalculate spreads the bonus balance in
 * whole steps over eligible services. It stores the result in bonusUsage and broadcasts the sum of
 * amounts locally. getView (through bindBonusRow) and getItems read bonusUsage to show or return
 * each service's amount less its bonus share. bonusUsage starts null and both readers iterate it,
 * so recalculate has to run before the first row is drawn or getItems is called.
 */
package app.mobile;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import format.FormatUtils;
import util.StringUtils;
import views.EditTextHolder;

public final class PayServiceAdapter extends BaseAdapter {

    /**
     * Rows index this list directly, and amounts holds the text restored into each row's field at
     * the same position (getView reads amounts[position]).
     */
    public ArrayList<AmountItem> services;
    public String[] amounts;
    public LayoutInflater inflater;
    public PayActivity activity;
    /**
     * Bonus spreading in recalculate runs only when both this flag and bonusApplicable are true.
     */
    public boolean bonusEnabled;
    public int bonusBalance;
    /**
     * Divisor for bonusBalance in recalculate; it must be nonzero whenever both bonus flags are
     * true, or the integer division throws ArithmeticException.
     */
    public int bonusStep;
    /**
     * Per-service bonus entries built by recalculate, which replaces the whole list on each call.
     */
    public ArrayList bonusUsage;
    public boolean bonusApplicable;
    public int activeIndex;
    public TextView activeField;

    public final void recalculate() {
        ArrayList services = this.services;
        int step = this.bonusStep;
        ArrayList result = new ArrayList();
        if (bonusEnabled && bonusApplicable) {
            // Spread the bonus balance, in whole steps, over the sorted services
            ArrayList temp = new ArrayList(services);
            Collections.sort(temp, new ItemComparator(1));
            // With bonusBalance 550 and bonusStep 100 this gives 5 whole steps; the remainder of
            // 50 is never assigned.
            int remainingSteps = bonusBalance / step;
            Iterator it = temp.iterator();
            while (it.hasNext()) {
                AmountItem item = (AmountItem) it.next();
                if (remainingSteps <= 0)
                    break;
                // Groups, zero amounts and items without a bonus percentage receive nothing and
                // leave remainingSteps unchanged.
                if (item.bonusPercent > 0 && !item.isGroup && item.amount > 0) {
                    // An item may take round(amount * bonusPercent / 100) steps, capped by what
                    // remains: amount 200 at 10 percent allows 20, so with 5 remaining it takes 5
                    // and its entry carries 5 * 100 = 500 and the step count 5.
                    int steps = Math.min(remainingSteps, (int) Math.round(item.amount * item.bonusPercent / 100.0));
                    if (steps > 0)
                        result.add(new AmountItem(item.serviceId, item.code, item.title, item.parentCode, item.caption, steps * step, Double.valueOf(steps), item.rateStep, item.bonusPercent, item.depth, item.isGroup));
                    // Items earlier in the ItemComparator(1) order are served first; once the
                    // steps run out, the loop stops at the next item.
                    remainingSteps -= steps;
                }
            }
        }
        double total = 0;
        // Sums amount over the first amounts.length services, group rows included, so amounts must
        // not be longer than services.
        for (int i1 = 0; i1 < amounts.length; i1++) {
            total += ((AmountItem) services.get(i1)).amount;
        }
        bonusUsage = result;
        // Receivers registered with LocalBroadcastManager for the action sumServiceTotal get the
        // total as a double extra under the same key.
        final Intent intent = new Intent("sumServiceTotal");
        intent.putExtra("sumServiceTotal", total);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Returns new items for each non-group service with a positive amount. Each carries the amount
     * minus its matching bonus entry's amount, rounded, with 0 in the int constructor slot.
     */
    public final ArrayList getItems() {
        AmountItem service;
        ArrayList result = new ArrayList();
        for (Object entry : services) {
            service = (AmountItem) entry;
            if (service.amount <= 0)
                continue;
            if (service.isGroup)
                continue;
            ArrayList temp = bonusUsage;
            String tempString = service.serviceId;
            AmountItem calcItem = null;
            // Only the first bonus entry with an equal serviceId is used; a service with none
            // keeps its full amount.
            for (Object usage : temp) {
                AmountItem item = (AmountItem) usage;
                if (!item.serviceId.equals(tempString)) continue;
                calcItem = item;
                break;
            }
            double payAmount = service.amount;
            if (calcItem != null) {
                payAmount -= calcItem.amount;
            }
            // Round to two decimal places
            double pow = Math.pow(10.0, 2);
            // Example: 123.456 becomes 12345.6, rounds to 12346 and divides back to 123.46.
            double rounded = Math.round(payAmount * pow) / pow;
            result.add(new AmountItem(service.serviceId, service.code, service.title, service.parentCode, service.caption, 0, Double.valueOf(rounded), service.rateStep, service.bonusPercent, service.depth, service.isGroup));
        }
        return result;
    }

    /**
     * Fills a row's bonus section from the first bonusUsage entry matching entry.serviceId. The
     * section stays hidden unless that entry's amount is positive, and both the used count and the
     * used sum fall back to zero otherwise.
     */
    public final void bindBonusRow(EditTextHolder row, AmountItem entry) {
        Context context = activity;
        ArrayList temp = bonusUsage;
        String tempString = entry.serviceId;
        AmountItem calcItem = null;
        for (Object usage : temp) {
            AmountItem item = (AmountItem) usage;
            if (!item.serviceId.equals(tempString)) continue;
            calcItem = item;
            break;
        }
        ((LinearLayout) row.bonusLayout).setVisibility(View.GONE);
        int usageAmount;
        double usageSum;
        if (calcItem != null && calcItem.amount > 0) {
            usageAmount = calcItem.bonusUsed;
            usageSum = calcItem.amount;
            ((LinearLayout) row.bonusLayout).setVisibility(View.VISIBLE);
        } else {
            usageSum = 0;
            usageAmount = 0;
        }
        ((TextView) row.bonusAmountView).setText(String.format(context.getString(R.string.bonus_usage), Integer.toString(usageAmount)));
        // The used sum is shown as a deduction: a usage of 5 becomes -5, which is flipped to 5
        // with a leading minus sign; with no usage the value is 0 and no sign is added.
        double bonusValue = -usageSum;
        String payableSign = "";
        String bonusSign;
        if (bonusValue < 0) {
            bonusValue *= -1;
            bonusSign = "-";
        } else {
            bonusSign = "";
        }
        // Amounts are formatted with the number format FormatUtils returns for "ru", "ru"; when
        // FormatUtils.isRubleSymbol matches, the currency symbol is replaced by the R.string.ruble
        // text.
        NumberFormat nf = FormatUtils.getNumberFormat("ru", "ru");
        DecimalFormatSymbols dfs = ((DecimalFormat) nf).getDecimalFormatSymbols();
        String separator = String.valueOf(dfs.getDecimalSeparator());
        String currencySymbol = String.valueOf(dfs.getCurrencySymbol());
        if (FormatUtils.isRubleSymbol(dfs, currencySymbol, "руб.")) {
            currencySymbol = context.getString(R.string.ruble);
        }
        // Both fraction-digit arguments are 2, here and for the payable sum below.
        String amountText = FormatUtils.formatAmount(nf, 2, 2, bonusValue);
        String str = StringUtils.concat(bonusSign, amountText, " ", currencySymbol);
        String integerPart = amountText.split(separator)[0];
        if (amountText.split(separator).length > 1) {
            String fractionPart = amountText.split(separator)[1];
        }
        ((TextView) row.bonusSumView).setText(str);
        // Payable is the service amount less the used sum, e.g. 200 - 5 = 195; a negative result
        // is shown as its magnitude with a minus sign.
        double payableValue = entry.amount - usageSum;
        if (payableValue < 0) {
            payableValue *= -1;
            payableSign = "-";
        }
        nf = FormatUtils.getNumberFormat("ru", "ru");
        dfs = ((DecimalFormat) nf).getDecimalFormatSymbols();
        separator = String.valueOf(dfs.getDecimalSeparator());
        currencySymbol = String.valueOf(dfs.getCurrencySymbol());
        if (FormatUtils.isRubleSymbol(dfs, currencySymbol, "руб.")) {
            currencySymbol = context.getString(R.string.ruble);
        }
        String payableText = FormatUtils.formatAmount(nf, 2, 2, payableValue);
        String str2 = StringUtils.concat(payableSign, payableText, " ", currencySymbol);
        String payableIntegerPart = payableText.split(separator)[0];
        if (payableText.split(separator).length > 1) {
            String payableFractionPart = payableText.split(separator)[1];
        }
        ((TextView) row.sumToPayView).setText(str2);
    }

    @Override
    public final int getCount() {
        // Counts every service, groups included, so positions in getItem and getView index
        // services directly.
        return services.size();
    }

    @Override
    public final Object getItem(int n) {
        return services.get(n);
    }

    @Override
    public final long getItemId(int n) {
        // The position doubles as the row id.
        return n;
    }

    /**
     * Group services get a title-only row. Every other service gets a row with a caption, a bonus
     * section filled by bindBonusRow and an amount field tied to its own watcher and focus
     * listener.
     */
    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = this.inflater;
        AmountItem item = (AmountItem) services.get(position);
        if (item.isGroup) {
            View rowView = inflater.inflate(R.layout.item_service_pay_gr, viewGroup, false);
            ((TextView) rowView.findViewById(R.id.textView1)).setText(item.title);
            return rowView;
        }
        View rowView = inflater.inflate(R.layout.item_service_pay, viewGroup, false);
        EditTextHolder editViewHolder = new EditTextHolder(0);
        editViewHolder.captionView = (TextView) rowView.findViewById(R.id.textViewCaption);
        editViewHolder.bonusLayout = (LinearLayout) rowView.findViewById(R.id.layoutBonus);
        editViewHolder.bonusAmountView = (TextView) rowView.findViewById(R.id.textViewBonusAmount);
        editViewHolder.bonusSumView = (TextView) rowView.findViewById(R.id.textViewBonusSum);
        editViewHolder.sumToPayView = (TextView) rowView.findViewById(R.id.textViewSumToPay);
        ((TextView) editViewHolder.captionView).setText(item.caption);
        bindBonusRow(editViewHolder, item);
        // Each row gets its own DecimalTextWatcher2 and RateFocusListener, both built with this
        // adapter; the focus listener also receives the position and the holder.
        editViewHolder.watcher = new DecimalTextWatcher2(this);
        TextView sumEdit = (EditText) rowView.findViewById(R.id.editTextSum);
        editViewHolder.editText = sumEdit;
        sumEdit.addTextChangedListener((DecimalTextWatcher2) editViewHolder.watcher);
        ((EditText) editViewHolder.editText).setOnFocusChangeListener(new RateFocusListener(this, position, editViewHolder));
        // The row's tag carries the holder and its position as a RequestHolder.
        RequestHolder tag = new RequestHolder();
        tag.request = editViewHolder;
        tag.code = position;
        rowView.setTag(tag);
        // Keep the watcher quiet while the stored amount is put back into the field
        ((DecimalTextWatcher2) editViewHolder.watcher).editing = false;
        ((EditText) editViewHolder.editText).setText(amounts[position]);
        DecimalTextWatcher2 watcher = (DecimalTextWatcher2) editViewHolder.watcher;
        // The watcher learns its row index and holder only after the stored text is set, and then
        // editing is switched back on.
        watcher.index = position;
        watcher.inputHolder = editViewHolder;
        watcher.editing = true;
        return rowView;
    }
}
