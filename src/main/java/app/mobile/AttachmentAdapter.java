/*
 * Adapts one list to a RecyclerView in one of two layouts, fixed by the constructor used. viewType
 * 0 shows UploadItem file rows with a size label, and viewType 1 shows FormState payment rows with
 * amount and date fields. onCreateViewHolder and onBindViewHolder both switch on viewType, so the
 * class of the entries in items must match the constructor. removeItem edits the items list and
 * notifies the RecyclerView. actionListener offers the listener field as an ItemActionListener.
 */
package app.mobile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public final class AttachmentAdapter extends RecyclerView.Adapter {
    public DatabaseHelper dbHelper;
    /**
     * Told of clicks on a file row's delete icon: the screen holding the list, an ItemActionListener
     * or an ItemListener.
     */
    public Object listener;
    /**
     * 0 for file rows and 1 for payment rows. Every switch below sends any value other than 0 to
     * the payment branch.
     */
    public final int viewType;
    public final Context context;
    /**
     * Holds UploadItem entries when viewType is 0 and FormState entries when it is 1, because
     * binding casts each entry without checking its class.
     */
    public final java.util.ArrayList items;
    /**
     * Set by the caller for the file constructor; the payment constructor always sets it to
     * "payment".
     */
    public final String kind;

    /**
     * Builds a file-list adapter (viewType 0) over UploadItem entries.
     */
    public AttachmentAdapter(ArrayList arrayList, Context context, String str) {
        this.viewType = 0;
        this.items = arrayList;
        this.context = context;
        this.kind = str;
        if (this.dbHelper == null) {
            this.dbHelper = new DatabaseHelper(context);
        }
    }

    /**
     * Removes the row at position and notifies the RecyclerView. Negative positions are ignored; a
     * position past the end makes ArrayList.remove throw IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        if (position < 0) {
            return;
        }
        java.util.ArrayList items = this.items;
        items.remove(position);
        notifyItemRemoved(position);
        // When one row remains, row 0 is rebound so the payment layout can hide its clear icon,
        // which is shown only while more than one item exists. For example, removing one of two
        // rows rebinds the survivor with the icon INVISIBLE.
        if (items.size() == 1) {
            notifyItemChanged(0);
        }
    }

    /** The listener as an ItemActionListener (an ItemListener is adapted), or null when none is set. */
    public final ItemActionListener actionListener() {
        // An ItemListener is wrapped in a lambda that forwards view, index and tag to
        // onItemAction. Otherwise the cast returns the ItemActionListener, and any other type
        // throws ClassCastException.
        if (listener instanceof ItemListener) {
            final ItemListener itemListener = (ItemListener) listener;
            return (view, index, tag) -> itemListener.onItemAction(view, index, tag);
        }
        return (ItemActionListener) listener;
    }

    /**
     * Builds a payment-row adapter (viewType 1) over FormState entries. The context must be a
     * PaymentSearchActivity, because binding casts it to that class.
     */
    public AttachmentAdapter(ArrayList arrayList, PaymentSearchActivity paymentSearchActivity) {
        this.viewType = 1;
        this.items = arrayList;
        this.context = paymentSearchActivity;
        this.kind = "payment";
        if (this.dbHelper == null) {
            this.dbHelper = new DatabaseHelper(paymentSearchActivity);
        }
    }

    @Override
    public final int getItemCount() {
        // Both layouts show exactly one row per item.
        switch (this.viewType) {
            case 0:
                return this.items.size();
            default:
                return this.items.size();
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        switch (this.viewType) {
            case 0:
                UploadItem attachedFile = (UploadItem) this.items.get(i);
                AttachmentViewHolder attachmentViewHolder = (AttachmentViewHolder) holder;
                TextView textView = attachmentViewHolder.subtitleView;
                AttachmentAdapter attachmentAdapter = attachmentViewHolder.adapter;
                attachmentViewHolder.titleView.setText(attachedFile.name);
                String unit = attachmentAdapter.context.getString(R.string.bytes);
                int size = attachedFile.size;
                double displaySize = size;
                // Picks the unit in steps of 1024. Below 1024 the raw byte count is shown; from
                // 1024 up to 1048576 (1024×1024) the value is divided into kb; anything larger is
                // divided into mb. For example, 1536 bytes becomes 1.5 with the kb string.
                if (displaySize < 1024.0d) {
                    displaySize = size;
                } else if (displaySize >= 1024.0d && displaySize < 1048576.0d) {
                    displaySize /= 1024.0d;
                    unit = attachmentAdapter.context.getString(R.string.kb);
                } else {
                    displaySize /= 1048576.0d;
                    unit = attachmentAdapter.context.getString(R.string.mb);
                }
                Context adapterContext = attachmentAdapter.context;
                // The number goes through AppUtils.formatMoneyWithDigits with the arguments 0 and
                // 2, and is then joined to the unit with a space.
                String label = util.StringUtils.concat(AppUtils.formatMoneyWithDigits(adapterContext, displaySize, 0, 2), " ", unit);
                int color = androidx.core.content.ContextCompat.getColor(adapterContext, R.color.grey);
                // Files larger than 5 MB are flagged
                if (size > 5242880) {
                    // 5242880 is 5×1024×1024, so a file of exactly 5 MB is not flagged. A flagged
                    // label gets the size_limit_error text and a period appended, and the color
                    // switches from grey to bad2.
                    label = util.StringUtils.builderOf(label, " - ").append(adapterContext.getString(R.string.size_limit_error)).append(".").toString();
                    color = androidx.core.content.ContextCompat.getColor(adapterContext, R.color.bad2);
                }
                textView.setText(label);
                textView.setTextColor(color);
                break;
            default:
                FormState formState = (FormState) this.items.get(i);
                DateFieldHolder dateFieldHolder = (DateFieldHolder) holder;
                ImageView imageView = dateFieldHolder.clearView;
                DecimalTextWatcher decimalTextWatcher = dateFieldHolder.watcher;
                int bindingAdapterPosition = i;
                EditText editText = dateFieldHolder.amountView;
                // The watcher was created with this holder and is reused across rebinds. It is
                // pointed at the current position and field before the field's text is set.
                decimalTextWatcher.selectedIndex = bindingAdapterPosition;
                decimalTextWatcher.editText = editText;
                AttachmentAdapter attachmentAdapter2 = dateFieldHolder.adapter;
                // The amount is formatted through the adapter's context, cast to
                // PaymentSearchActivity, which only the payment constructor supplies.
                editText.setText(AppUtils.formatMoney((PaymentSearchActivity) attachmentAdapter2.context, formState.amount));
                editText.setOnFocusChangeListener(new AmountFocusListener(dateFieldHolder, formState, 0));
                EditText dateView = dateFieldHolder.dateView;
                // Dates are shown in dd.MM.yyyy form.
                dateView.setText(AppUtils.formatDate(formState.date, "dd.MM.yyyy"));
                dateView.setOnClickListener(new ActionClickListener3(dateFieldHolder, 1, formState));
                // INVISIBLE keeps the clear icon's space in the layout, so a single remaining row
                // keeps the same alignment as the others.
                if (attachmentAdapter2.items.size() > 1) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        switch (this.viewType) {
            case 0:
                // Each holder keeps a reference to this adapter for its click handling.
                View fileView = format.FormatUtils.inflate(viewGroup, R.layout.item_file, viewGroup, false);
                return new AttachmentViewHolder(this, fileView);
            default:
                View paymentView = format.FormatUtils.inflate(viewGroup, R.layout.item_payment_search, viewGroup, false);
                // Payment holders also get a DecimalTextWatcher built with the decimal separator
                // of the number format returned for "ru", "ru".
                return new DateFieldHolder(this, paymentView, new DecimalTextWatcher(this, ((DecimalFormat) format.FormatUtils.getNumberFormat("ru", "ru")).getDecimalFormatSymbols().getDecimalSeparator(), 0));
        }
    }
}
