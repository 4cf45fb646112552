/*
 * Binds a list of UploadItem rows to one of several row layouts picked by viewType. Each row's
 * text, icons, tints and visibility come from the item's string fields. Click listeners are wired
 * to call back into this adapter with the item or position. Rows are read from items, while
 * filteredItems keeps a copy of the starting list for the filter built in the constructor. A
 * writable database from DatabaseHelper is opened once in the constructor and reused from getView,
 * where notification rows record keys through markAdded. Set viewType before the list first asks
 * for views, because recycled views are reused without checking their layout.
 */
package app.mobile;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import util.StringUtils;

import java.util.ArrayList;

public final class ItemListAdapter extends BaseAdapter implements Filterable {

    public final Context context;
    public final LayoutInflater inflater;
    /**
     * Copy of the list passed to the constructor; getCount and getItem read items instead.
     */
    public final ArrayList filteredItems;
    public final DatabaseHelper dbHelper;
    public final OnItemActionListener listener;
    public final SQLiteDatabase database;
    /**
     * Keys already passed to markAdded during this adapter's life, so redrawing the same
     * notification row does not write again.
     */
    public final ArrayList addedKeys;
    /**
     * Position drawn with the marked radio icon in viewType 1 rows.
     */
    public int selectedIndex;
    /**
     * Picks layout and binding: 1 item_accmenu, 2 item_countval, 3 item_notification, 4
     * item_payment, 6 the balance layouts, 7 item_file, 8 item_text; other values bind nothing.
     */
    public int viewType = 1;
    /**
     * Rows actually counted and drawn; not final, unlike filteredItems.
     */
    public ArrayList items;
    /**
     * Created lazily by getFilter and then reused.
     */
    public ItemListFilter filter;

    /**
     * selectedIndex is unboxed, so a null value throws. The database is opened writable here and
     * held for as long as the adapter lives.
     */
    public ItemListAdapter(Context context, ArrayList list, Integer selectedIndex, OnItemActionListener listener) {
        this.addedKeys = new ArrayList();
        this.context = context;
        this.listener = listener;
        this.items = list;
        this.selectedIndex = selectedIndex.intValue();
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.dbHelper = new DatabaseHelper(context);
        this.database = this.dbHelper.getWritableDatabase();

        this.filteredItems = new ArrayList();
        this.filteredItems.addAll(list);
        // Builds the filter up front so it exists before any filtering call.
        getFilter();
    }

    /**
     * Indexes into items and casts to UploadItem, so the list must hold only UploadItem elements.
     */
    public final UploadItem getItemData(int i) {
        return (UploadItem) items.get(i);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Filter getFilter() {
        if (filter == null) {
            filter = new ItemListFilter(this);
        }
        return filter;
    }

    @Override
    public final Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // Ids are plain positions, so they change whenever the contents of items change.
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        View view2;
        // Only a missing convertView is inflated here; a recycled one is reused as is. Types 4 and
        // 6 inflate a fresh layout again in their binding branch on every call.
        if (view == null) {
            LayoutInflater layoutInflater = inflater;
            if (viewType == 1) {
                view2 = layoutInflater.inflate(R.layout.item_accmenu, viewGroup, false);
            } else if (viewType == 2) {
                view2 = layoutInflater.inflate(R.layout.item_countval, viewGroup, false);
            } else if (viewType == 3) {
                view2 = layoutInflater.inflate(R.layout.item_notification, viewGroup, false);
            } else if (viewType == 4) {
                view2 = layoutInflater.inflate(R.layout.item_payment, viewGroup, false);
            } else if (viewType == 7) {
                view2 = layoutInflater.inflate(R.layout.item_file, viewGroup, false);
            } else if (viewType == 8) {
                view2 = layoutInflater.inflate(R.layout.item_text, viewGroup, false);
            } else {
                view2 = view;
            }
        } else {
            view2 = view;
        }
        UploadItem itemData = getItemData(i);
        TextView textView;
        ImageView imageView;
        // If the title equals the add_account string, the row becomes an add entry with a plus
        // icon and hidden extras. Otherwise the row at selectedIndex shows the marked radio and no
        // dot. Other rows show the outline, plus a dot unless description is "0".
        if (viewType == 1) {
            LinearLayout linearLayout = (LinearLayout) view2.findViewById(R.id.layoutAcc);
            TextView textView2 = (TextView) view2.findViewById(R.id.textView1);
            TextView textView3 = (TextView) view2.findViewById(R.id.textView2);
            TextView textView5 = (TextView) view2.findViewById(R.id.textViewMore);
            RelativeLayout relativeLayout = (RelativeLayout) view2.findViewById(R.id.layoutMore);
            LinearLayout linearLayout2 = (LinearLayout) view2.findViewById(R.id.accItem);
            String str = itemData.name;
            String str2 = itemData.title;
            textView2.setText(str);
            textView3.setText(str2);
            ImageView imageView3 = (ImageView) view2.findViewById(R.id.imageViewRectangle);
            ImageView imageView2 = (ImageView) view2.findViewById(R.id.imageViewDot);
            if (str2.equals(context.getString(R.string.add_account))) {
                linearLayout.setVisibility(View.GONE);
                relativeLayout.setVisibility(View.GONE);
                imageView3.setImageResource(R.drawable.ic_plus24);
                imageView2.setVisibility(View.GONE);
            } else {
                relativeLayout.setVisibility(View.VISIBLE);
                linearLayout.setVisibility(View.VISIBLE);
                if (i != selectedIndex) {
                    imageView3.setImageResource(R.drawable.ic_circle_outline24);
                    if (itemData.description.equals("0")) {
                        imageView2.setVisibility(View.GONE);
                    } else {
                        imageView2.setVisibility(View.VISIBLE);
                    }
                } else {
                    imageView3.setImageResource(R.drawable.ic_radiobox_marked);
                    imageView2.setVisibility(View.GONE);
                }
            }
            // Listeners are recreated on every bind so a recycled view carries the current item
            // and position.
            linearLayout2.setOnClickListener(new AccountItemClickListener(this, itemData, i));
            textView5.setOnClickListener(new ReportLinkClickListener(this, itemData, 0));
        } else if (viewType == 2) {
            textView = (TextView) view2.findViewById(R.id.textView1);
            String str3 = itemData.name;
            String str4 = itemData.error;
            textView.setText(str3);
            ((TextView) view2.findViewById(R.id.textView2)).setText(itemData.title);
            ((TextView) view2.findViewById(R.id.textView3)).setText(itemData.description);
            // mimeType "1" hides the first icon; any other value shows it.
            if (itemData.mimeType.equals("1")) {
                ((ImageView) view2.findViewById(R.id.imageViewIcon)).setVisibility(View.GONE);
            } else {
                ((ImageView) view2.findViewById(R.id.imageViewIcon)).setVisibility(View.VISIBLE);
            }
            imageView = (ImageView) view2.findViewById(R.id.imageViewIcon1);
            int color = ContextCompat.getColor(context, R.color.icon1);
            // error selects icon and tint: "1" calc with icon2, "2" account arrow with icon3, "3"
            // house with primary, anything else counter with the default icon1.
            if (str4.equals("1")) {
                imageView.setImageResource(R.drawable.ic_calc24);
                color = ContextCompat.getColor(context, R.color.icon2);
            } else if (str4.equals("2")) {
                imageView.setImageResource(R.drawable.ic_account_arrow24);
                color = ContextCompat.getColor(context, R.color.icon3);
            } else if (str4.equals("3")) {
                imageView.setImageResource(R.drawable.ic_house);
                color = ContextCompat.getColor(context, R.color.primary);
            } else {
                imageView.setImageResource(R.drawable.ic_counter24);
            }
            // Above API level 21 the background is tinted; otherwise the background's current
            // drawable gets a SRC colour filter in the same colour.
            if (Build.VERSION.SDK_INT > 21) {
                imageView.setBackgroundTintList(ColorStateList.valueOf(color));
            } else {
                imageView.getBackground().getCurrent()
                        .setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC));
            }
        } else if (viewType == 3) {
            textView = (TextView) view2.findViewById(R.id.textView1);
            String str5 = itemData.title;
            String str6 = itemData.mimeType;
            String str7 = itemData.fileName;
            String str8 = itemData.error;
            textView.setText(str5);
            ((TextView) view2.findViewById(R.id.textView2)).setText(itemData.name);
            ((TextView) view2.findViewById(R.id.textView3)).setText(itemData.description);
            Button button = (Button) view2.findViewById(R.id.button);
            // An empty fileName falls back to the "more" label. An empty path hides the button, so
            // its listener is only set when a path exists.
            if (str7.equals("")) {
                button.setText(context.getString(R.string.more));
            } else {
                button.setText(str7);
            }
            if (itemData.path.equals("")) {
                button.setVisibility(View.GONE);
            } else {
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new ReportLinkClickListener(this, itemData, 1));
            }
            // mimeType "1" greys the second line and hides the dot; any other value turns it green
            // and shows the dot.
            if (str6.equals("1")) {
                ((TextView) view2.findViewById(R.id.textView2)).setTextColor(ContextCompat.getColor(context, R.color.grey));
                ((ImageView) view2.findViewById(R.id.imageViewDot1)).setVisibility(View.GONE);
            } else {
                ((TextView) view2.findViewById(R.id.textView2)).setTextColor(ContextCompat.getColor(context, R.color.green));
                ((ImageView) view2.findViewById(R.id.imageViewDot1)).setVisibility(View.VISIBLE);
            }
            // Only rows with mimeType "0" are recorded, keyed by error. The in-memory list stops
            // the same key being written twice while this adapter lives, but a new adapter starts
            // with it empty.
            if (!addedKeys.contains(str8) && str6.equals("0")) {
                addedKeys.add(str8);
                dbHelper.markAdded(database, str8);
            }
        } else {
            if (viewType == 4) {
                // Inflates a new layout on each call, discarding any recycled view.
                view2 = inflater.inflate(R.layout.item_payment, viewGroup, false);
                ((TextView) view2.findViewById(R.id.textView1))
                        .setText(itemData.description);
                ((TextView) view2.findViewById(R.id.textView2))
                        .setText(itemData.error);
                ((TextView) view2.findViewById(R.id.textView3))
                        .setText(itemData.fileName);
                ((TextView) view2.findViewById(R.id.textView4))
                        .setText(itemData.mimeType);
                ((ImageView) view2.findViewById(R.id.imageViewIcon)).setVisibility(View.GONE);
                imageView = (ImageView) view2.findViewById(R.id.imageViewIcon1);
                // Here size is used as a drawable resource id and rank as a tint colour, not as a
                // byte count.
                imageView.setImageResource(itemData.size);
                int i2 = itemData.rank;
                if (Build.VERSION.SDK_INT > 21) {
                    imageView.setBackgroundTintList(ColorStateList.valueOf(i2));
                } else {
                    imageView.getBackground().getCurrent()
                            .setColorFilter(new PorterDuffColorFilter(i2, PorterDuff.Mode.SRC));
                }

                ImageView imageViewReceipt = (ImageView) view2.findViewById(R.id.imageViewReceipt);

                // The receipt icon shows only when hash is non-empty.
                if (itemData.hash.isEmpty()) {
                    imageViewReceipt.setVisibility(View.GONE);
                } else {
                    imageViewReceipt.setVisibility(View.VISIBLE);
                }

            } else if (viewType == 6) {
                String str9 = itemData.reference;
                String str10 = itemData.label;
                String str11 = itemData.mimeType;
                String str12 = itemData.name;
                String str13 = itemData.comment;
                String str14 = itemData.message;
                // reference selects the layout: "1" item_balance_group, "3"
                // item_balance_prov_group, anything else the full item_balance row.
                view2 = str9.equals("1") ? inflater.inflate(R.layout.item_balance_group, viewGroup, false)
                        : itemData.reference.equals("3")
                        ? inflater.inflate(R.layout.item_balance_prov_group, viewGroup, false)
                        : inflater.inflate(R.layout.item_balance, viewGroup, false);

                if (str9.equals("1")) {
                    View findViewById = view2.findViewById(R.id.viewDiv);
                    // The divider is hidden on the first row so the list does not start with a
                    // line.
                    if (i == 0) {
                        findViewById.setVisibility(View.GONE);
                    } else {
                        findViewById.setVisibility(View.VISIBLE);
                    }
                    int color2 = ContextCompat.getColor(context, R.color.good1);
                    int color3 = ContextCompat.getColor(context, R.color.good2);
                    // A comment containing a minus sign switches both texts to the bad colours.
                    // For example, "-12,00" is drawn with bad1 and the token with bad2.
                    if (str13.contains("-")) {
                        color2 = ContextCompat.getColor(context, R.color.bad1);
                        color3 = ContextCompat.getColor(context, R.color.bad2);
                    }
                    TextView textView6 = (TextView) view2.findViewById(R.id.textView2);
                    TextView textView7 = (TextView) view2.findViewById(R.id.textView3);
                    ((TextView) view2.findViewById(R.id.textView1)).setText(itemData.title);
                    textView6.setText(str13);
                    textView6.setTextColor(color2);
                    textView7.setText(itemData.token);
                    textView7.setTextColor(color3);
                } else if (itemData.reference.equals("3")) {
                    ((TextView) view2.findViewById(R.id.textView1)).setText(str12);
                } else {

                    ((TextView) view2.findViewById(R.id.textView1)).setText(str12);
                    ((TextView) view2.findViewById(R.id.textViewBegin)).setText(itemData.description);
                    ((TextView) view2.findViewById(R.id.textViewAccruals)).setText(str11);
                    ((TextView) view2.findViewById(R.id.textViewButtonAccruals)).setText(str11);
                    ((TextView) view2.findViewById(R.id.textViewRecalculations)).setText(itemData.error);
                    ((TextView) view2.findViewById(R.id.textViewReceipts)).setText(itemData.fileName);
                    ((TextView) view2.findViewById(R.id.textViewStorno)).setText(itemData.path);
                    ((TextView) view2.findViewById(R.id.textViewEnd)).setText(itemData.hash);
                    ((TextView) view2.findViewById(R.id.textViewExecFines)).setText(str10);

                    ImageView imageViewDoc = view2.findViewById(R.id.imageViewDoc);

                    // message chooses the document icon: "odnDetailOn" is enabled and clickable,
                    // "odnDetailOff" is disabled with no listener, and anything else, including
                    // empty, is hidden. The view is freshly inflated, so no listener lingers from
                    // an earlier bind.
                    if (!str14.isEmpty()) {
                        imageViewDoc.setVisibility(View.VISIBLE);

                        if (str14.equals("odnDetailOn")) {
                            imageViewDoc.setImageResource(R.drawable.ic_file_document);
                            imageViewDoc.setEnabled(true);
                            imageViewDoc.setOnClickListener(new ReportLinkClickListener(this, itemData, 2));
                        } else if (str14.equals("odnDetailOff")) {
                            imageViewDoc.setImageResource(R.drawable.ic_file_clock);
                            imageViewDoc.setEnabled(false);
                        } else {
                            imageViewDoc.setVisibility(View.GONE);
                        }
                    } else {
                        imageViewDoc.setVisibility(View.GONE);
                    }

                    LinearLayout layoutExtras = view2.findViewById(R.id.additionalLayout);
                    // Extras start visible and are hidden only when label parses to zero after
                    // swapping comma for dot. For example, "0,00" hides them, while "15,30" or
                    // unparseable text such as an empty string keeps them.
                    layoutExtras.setVisibility(View.VISIBLE);
                    try {
                        double price = Double.parseDouble(str10.replace(',', '.'));
                        if (price == 0) {
                            layoutExtras.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                    }


                    LinearLayout linearLayout3 = (LinearLayout) view2.findViewById(R.id.layoutAccruals);
                    LinearLayout linearLayout4 = (LinearLayout) view2.findViewById(R.id.layoutButtonAccruals);
                    // preview "1" swaps the plain accruals block for a clickable one that reports
                    // this position to PositionClickListener with mode 0.
                    if (itemData.preview.equals("1")) {
                        linearLayout3.setVisibility(View.GONE);
                        linearLayout4.setVisibility(View.VISIBLE);
                        linearLayout4.setOnClickListener(new PositionClickListener(this, i, 0));
                    } else {
                        linearLayout3.setVisibility(View.VISIBLE);
                        linearLayout4.setVisibility(View.GONE);
                    }
                }
            } else if (viewType == 7) {
                ImageView imageView2 = (ImageView) view2.findViewById(R.id.imageDel);
                TextView textView9 = (TextView) view2.findViewById(R.id.textView1);
                String name = itemData.name;
                int size = itemData.size;
                textView9.setText(name);
                String str16;
                // The byte count is scaled. Below 1024 it stays in bytes, below 1048576 it is
                // divided by 1024 for the kb label, and otherwise by 1048576 for mb. For example,
                // 1536 gives 1.5 kb.
                double d = (double) size;
                if (d < 1024.0d) {
                    str16 = context.getString(R.string.bytes);
                } else if (d >= 1024.0d && d < 1048576.0d) {
                    d /= 1024.0d;
                    str16 = context.getString(R.string.kb);
                } else {
                    d /= 1048576.0d;
                    str16 = context.getString(R.string.mb);
                }
                // Number split into text parts; whole values drop their fraction.
                ArrayList parts = dbHelper.splitAmount(d, 0, 2);
                String str17 = (String) parts.get(2);
                // A whole d uses part 2 with part 7 removed; otherwise parts 3 and 4 are appended.
                // The text then goes to formatValue together with a space and the unit label.
                String str18 = StringUtils.formatValue(d == Math.floor(d) && !Double.isInfinite(d) ?
                        str17.replace((CharSequence) parts.get(7), "")
                        : str17.replace((CharSequence) parts.get(7), "")
                        + (String) parts.get(3) + (String) parts.get(4), " ", str16);
                int color4 = ContextCompat.getColor(context, R.color.grey);
                // 5242880 is 5 × 1048576, so a size over 5 MB gets the size_limit_error text
                // appended and the bad2 colour instead of grey.
                if (((double) size) > 5242880.0d) {
                    str18 = StringUtils.builderOf(str18, " - ").append(context.getString(R.string.size_limit_error)).append(".").toString();
                    color4 = ContextCompat.getColor(context, R.color.bad2);
                }

                ((TextView) view2.findViewById(R.id.textView2)).setText(str18);
                ((TextView) view2.findViewById(R.id.textView2)).setTextColor(color4);
                // The imageDel icon reports this position to PositionClickListener with mode 1.
                imageView2.setOnClickListener(new PositionClickListener(this, i, 1));
            } else if (viewType == 8) {
                ((TextView) view2.findViewById(R.id.textViewLabel)).setText(itemData.name);
            }
        }
        return view2;
    }
}
