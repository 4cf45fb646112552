/*
 * Binds a list of CounterItem objects to RecyclerView rows inflated from item_balance_countval.
 * Each row shows the item's number and date, a caption built from its title and return code, and
 * the readings and amount of its first rate. Views are held by ItemViewHolder, which keeps a
 * back-reference to this adapter so binding can reach its context.
 */
package app.mobile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import util.StringUtils;
import format.FormatUtils;

import java.text.NumberFormat;
import java.util.ArrayList;

public final class BalanceAdapter extends RecyclerView.Adapter {
    public final ArrayList items;
    public final Context context;
    public DatabaseHelper dbHelper;

    public BalanceAdapter(ArrayList items, FragmentActivity context) {
        this.items = items;
        this.context = context;
        // The field is still unset when the constructor runs, so each adapter creates its own
        // DatabaseHelper from the activity.
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = FormatUtils.inflate(parent, R.layout.item_balance_countval, parent, false);
        return new ItemViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CounterItem counterItem = (CounterItem) this.items.get(position);
        ItemViewHolder hold = ((ItemViewHolder) holder);
        TextView view = hold.subtitleView;
        hold.titleView.setText("\u2116 "+ counterItem.number +", " + counterItem.date);

        // Заголовок без «Общий» и отметка возврата
        Context context = hold.adapter.context;
        // The word "Общий" is removed and the rest is lowercased, and a negative returnCode adds
        // the tu_return text. For example, title "ГВС" with returnCode 0 gives "гвс", which the
        // capitalisation below turns into "Гвс".
        String title = counterItem.title.replace("Общий", "").trim().toLowerCase();
        String label = counterItem.returnCode < 0 ? context.getString(R.string.tu_return) : "";
        label = label.toLowerCase();
        // Объединяем через запятую, если есть обе части
        String caption;
        if (!title.isEmpty() && !label.isEmpty())
            caption = StringUtils.concat(title,", ",label);
        else caption = StringUtils.concat(title, label);
        // A one-character caption stays lowercase. An empty caption hides the subtitle view.
        if (caption.length() > 1) {
            caption = caption.substring(0, 1).toUpperCase() + caption.substring(1).toLowerCase();
        }
        view.setText(caption);
        if (caption.isEmpty()) view.setVisibility(View.GONE);
        else view.setVisibility(View.VISIBLE);

        // Only the first rate is shown. With no rates, the three value fields are cleared.
        if (counterItem.rates.size() > 0) {
            CounterEntry counterEntry = (CounterEntry) counterItem.rates.get(0);
            hold.startView.setText(NumberFormat.getIntegerInstance().format(counterEntry.pValue));
            hold.endView.setText(NumberFormat.getIntegerInstance().format(counterEntry.nValue));
            // The amount is the rate amount times the item quantity, e.g. 120 × 3 = 360, formatted
            // as a locale integer with grouping.
            int sum = counterEntry.amount * counterItem.quantity;
            hold.amountView.setText(NumberFormat.getIntegerInstance().format(sum));
        } else {
            hold.startView.setText("");
            hold.endView.setText("");
            hold.amountView.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
