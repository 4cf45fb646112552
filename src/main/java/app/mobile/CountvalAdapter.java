/*
 * Supplies one list row per CountvalDraft for CountvalAddActivity. Each getView call inflates a
 * new row and fills a CountvalRowHolder with its views. It then sets the input rules by the
 * counter's service code and shows the title, previous value and date, end date, tariff, the
 * draft's current amount and any validation error. A CountvalTextWatcher per row carries the row
 * position and holder. Its active flag is off while the adapter writes into the field, and on
 * again once the watcher points at this row.
 */
package app.mobile;

import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

public final class CountvalAdapter extends BaseAdapter
{
    public CountvalAddActivity activity;
    /**
     * Holds CountvalDraft objects; getItem and getView cast each element to that type.
     */
    public ArrayList items;
    public LayoutInflater inflater;
    public char separator;

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(final int n) {
        return (CountvalDraft)this.items.get(n);
    }

    @Override
    public final long getItemId(final int n) {
        // The position doubles as the id, so an item's id changes if the list is reordered.
        return n;
    }

    @Override
    public final View getView(final int n, View inflate, final ViewGroup viewGroup) {
        final CountvalAddActivity activity = this.activity;
        final CountvalDraft countvalDraft = (CountvalDraft)this.items.get(n);
        final CountvalRowHolder holder = new CountvalRowHolder();
        // A new row is inflated on every call and the passed-in view is not reused, so each row
        // gets its own holder and its own watcher.
        inflate = this.inflater.inflate(R.layout.item_countval_cplug, viewGroup, false);
        holder.titleView = (TextView)inflate.findViewById(R.id.textViewTitle);
        holder.prevLayout = (LinearLayout)inflate.findViewById(R.id.layoutPrevCountval);
        holder.prevCountval = (TextView)inflate.findViewById(R.id.textViewPrevCountval);
        holder.countDate = (TextView)inflate.findViewById(R.id.textViewCountDate);
        holder.errorText = (TextView)inflate.findViewById(R.id.textViewError);
        holder.addPhotoButton = (Button)inflate.findViewById(R.id.buttonAddPhoto);
        holder.tariffText = (TextView)inflate.findViewById(R.id.textViewTariff);
        // The watcher keeps this adapter; it is attached to the input only after the input type,
        // key listener or length filter below has been set.
        holder.watcher = new CountvalTextWatcher(this);
        holder.input = (EditText)inflate.findViewById(R.id.editTextCountval);
        final BalanceItem counter = countvalDraft.counter;
        // Service code 10 limits input to maxDigits characters. Other services accept digits with
        // '.' or ',', and 8192 is the decimal-number input flag.
        if (countvalDraft.counter.serviceCode != 10) {
            ((EditText)holder.input).setInputType(8192);
            ((EditText)holder.input).setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        }
        else {
            ((EditText)holder.input).setFilters(new InputFilter[] { new InputFilter.LengthFilter(counter.maxDigits) });
        }
        ((EditText)holder.input).addTextChangedListener((CountvalTextWatcher)holder.watcher);
        inflate.setTag(holder);
        Object text = holder.titleView;
        final Date beginDate = countvalDraft.beginDate;
        final StringBuilder sb = new StringBuilder();
        // Title example: counter number 4711 with description Kitchen gives "№ 4711, Kitchen".
        sb.append("№ ");
        sb.append(counter.number);
        sb.append(", ");
        sb.append(counter.description);
        ((TextView)text).setText(sb.toString());
        // With a begin date, the row shows the previous value and, on a second line, the date as
        // day, full month name and year. Without one, the block is hidden.
        if (beginDate != null) {
            // The previous reading comes from the draft's value, formatted by AppUtils the same
            // way as the current amount further down.
            text = AppUtils.formatMoneyWithDigits(activity, countvalDraft.value, 0, 3);
            final StringBuilder sb2 = new StringBuilder();
            sb2.append((String)text);
            sb2.append("\n");
            sb2.append(AppUtils.formatDate(beginDate, "dd MMMM yyyy"));
            text = sb2.toString();
            ((TextView)holder.prevCountval).setText((CharSequence)text);
        }
        else {
            text = null;
            ((LinearLayout)holder.prevLayout).setVisibility(View.GONE);
        }
        ((Button)holder.addPhotoButton).setVisibility(View.GONE);
        ((TextView)holder.countDate).setText(AppUtils.formatDate(countvalDraft.endDate, "dd MMMM yyyy"));
        ((TextView)holder.tariffText).setText(counter.tariffName);
        ((CountvalTextWatcher)holder.watcher).active = false;
        // A null amount shows an empty field; otherwise the amount is formatted like the previous
        // value.
        if (countvalDraft.amount != null) {
            text = AppUtils.formatMoneyWithDigits(activity, countvalDraft.amount, 0, 3);
        }
        else {
            text = "";
        }
        // setText runs only when the text differs, so an unchanged field fires no text-change
        // events.
        if (!((EditText)holder.input).getText().toString().equals(text)) {
            ((EditText)holder.input).setText((CharSequence)text);
        }
        final CountvalTextWatcher watcher = (CountvalTextWatcher)holder.watcher;
        watcher.position = n;
        watcher.holder = holder;
        watcher.active = true;
        // OVER and NEGATIVE each show their own error string; any other status hides the error
        // line.
        if (countvalDraft.status == CountvalFragment.ValidationState.OVER) {
            ((TextView)holder.errorText).setText(R.string.countval_error1);
            ((TextView)holder.errorText).setVisibility(View.VISIBLE);
        }
        else if (countvalDraft.status == CountvalFragment.ValidationState.NEGATIVE) {
            ((TextView)holder.errorText).setText(R.string.countval_error2);
            ((TextView)holder.errorText).setVisibility(View.VISIBLE);
        }
        else {
            ((TextView)holder.errorText).setVisibility(View.GONE);
        }
        return inflate;
    }
}
