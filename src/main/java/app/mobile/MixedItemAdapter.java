/*
 * Shows one of eleven kinds of list (ListType ordinals 0 to 10) in a RecyclerView, chosen by the
 * ListType given at construction. For each position, getItemViewType picks a row kind: 0 for a top
 * header, 1 for an ordinary row, 2 for the last-row footer, and, in the services list, 3 for a
 * group title. onCreateViewHolder turns the list kind and row kind into a layout and holder.
 * onBindViewHolder then casts the item at that position to that list's model class and fills the
 * holder. The items list is the shared state that the count, view type and binding all index into.
 * Binding notification and request rows also writes to the database opened in the constructor and
 * records ids in seenIds.
 */
package app.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Date;


/**
 * Every field is public, so the filter and the view holders, which receive this adapter in their
 * constructors, can reach them. items can be reassigned; allItems stays fixed to the list passed
 * to the constructor.
 */
public final class MixedItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    public ItemListener listener;
    /**
     * Created on the first getFilter call and reused after that, so every caller gets the same
     * filter instance.
     */
    public ItemFilter filter;
    /**
     * Holds item ids as strings. Notification ids are stored as they are, request ids through
     * String.valueOf. An id is added the first time its unread row is bound, so scrolling back to
     * that row does not repeat the database write or the badge broadcast. contains is a linear
     * scan, so each check costs time in proportion to the number of rows already marked.
     */
    public final ArrayList seenIds = new ArrayList<>();
    /**
     * The list on screen. Header and footer rows are real entries in it, so positions, the count
     * and the view types all include them.
     */
    public ArrayList items;
    /**
     * At construction this is the same list object as items, not a copy, so changes made through
     * either reference show in both until items is pointed at another list.
     */
    public final ArrayList allItems;

    public final Context context;
    public final String category;
    /**
     * Its ordinal picks the branch in all three switch statements. Ordinals follow the declaration
     * order of the enum constants, so reordering ListType would pair lists with the wrong layouts
     * and models.
     */
    public final ListType listType;

    /**
     * Opened per adapter in the constructor. Binding uses it to mark notifications, and its
     * context is used to send the request-badge broadcast.
     */
    public DatabaseHelper dbHelper;
    /**
     * The writable database that onBindViewHolder writes to when it marks notification and request
     * rows.
     */
    public SQLiteDatabase database;

    /**
     * A new adapter always starts with dbHelper null, so this block runs once per instance and
     * opens the writable database before any row can be bound.
     */
    public MixedItemAdapter(ArrayList list, FragmentActivity context, String category, ListType type) {
        this.items = list;
        allItems = list;
        this.context = context;
        this.category = category;
        this.listType = type;
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
            database = dbHelper.getWritableDatabase();
        }
    }

    /**
     * Returns the cached ItemFilter, building it on the first call with this adapter as its
     * argument.
     */
    @Override
    public Filter getFilter() {
        if (this.filter == null) {
            this.filter = new ItemFilter(this);
        }
        return this.filter;
    }

    /**
     * Counts every entry in items, header and footer entries included, so a list of three data
     * rows plus a header and a footer reports 5.
     */
    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * The view type i comes from getItemViewType. Lists 1, 2, 7 and 8 never get anything but 1
     * from it, so each has a single holder. In the other lists, 0 inflates a header layout, 2
     * inflates the small blank footer, and any other value falls through to the ordinary row. For
     * example, list 3 with five items creates a header for position 0, ProviderViewHolder for
     * positions 1 to 3, and a footer for position 4. An ordinal outside 0 to 10 returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        switch (this.listType.ordinal()) {
            case 0: // notifications
                // Notifications have no header, so every type except the footer's 2 gets the
                // notification row.
                if (i != 2)
                    return new AccountViewHolder2(this, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_notification, viewGroup, false));
                return new HeaderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.footer_blank_small, viewGroup, false));
            case 1: // menu
                return new ItemViewHolder3(this, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_menu, viewGroup, false));
            case 2: // web resources
                return new ItemViewHolder2(this, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_web_resource, viewGroup, false));
            case 3: // agent accounts
                if (i == 0)
                    return new AccountViewHolder(this, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header_agent_accounts, viewGroup, false));
                if (i == 2)
                    return new HeaderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.footer_blank_small, viewGroup, false));
                return new ProviderViewHolder(this, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_agent_account, viewGroup, false));
            case 4: // providers
                if (i == 0)
                    return new FooterViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header_blank_provider, viewGroup, false));
                if (i == 2)
                    return new HeaderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.footer_blank_small, viewGroup, false));
                return new ProviderItemViewHolder(this, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_menu, viewGroup, false));
            case 5: // agent payments
                if (i == 0) {
                    // The payments header holder is built from the bare view, and its text views
                    // are looked up and assigned here rather than inside a holder constructor.
                    View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header_pay, viewGroup, false);
                    HeaderPayViewHolder headerPayViewHolder = new HeaderPayViewHolder(view);
                    headerPayViewHolder.agentView = (TextView) view.findViewById(R.id.textViewAgent);
                    headerPayViewHolder.textView1 = (TextView) view.findViewById(R.id.textView1);
                    headerPayViewHolder.textView2 = (TextView) view.findViewById(R.id.textView2);
                    TextView textView21 = (TextView) view.findViewById(R.id.textView21);
                    return headerPayViewHolder;
                } else
                if (i != 2) {
                    return new ReceiptViewHolder(this, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_agent_payment, viewGroup, false));
                } else {
                    return new HeaderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.footer_blank_small, viewGroup, false));
                }
            case 6: // bonus
                if (i == 0)
                    return new BonusItemViewHolder(this, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header_bonus, viewGroup, false));
                if (i == 2)
                    return new HeaderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.footer_blank_small, viewGroup, false));
                return new BonusEventViewHolder(this, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_bonus_event, viewGroup, false));
            case 7: // partners
                return new PartnerViewHolder(this, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_partner, viewGroup, false));
            case 8: // bank apps
                return new IconItemHolder(this, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_bank_app, viewGroup, false));
            case 9: // services
                if (i == 0)
                    return new ProgressViewHolder(this, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header_services, viewGroup, false));
                if (i == 2)
                    return new HeaderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.footer_blank_small, viewGroup, false));
                // Type 3 occurs only in the services list, where the ServiceItem itself reports
                // it. It gets a group-title holder with a single title view.
                if (i == 3) {
                    View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_service_group, viewGroup, false);
                    SimpleViewHolder serviceViewHolder = new SimpleViewHolder(view);
                    serviceViewHolder.titleView = (TextView) view.findViewById(R.id.textView1);
                    return serviceViewHolder;
                }
                return new ServiceViewHolder(this, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_menu, viewGroup, false));
            case 10: // requests
                if (i == 2)
                    return new HeaderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.footer_blank_small, viewGroup, false));
                return new RegistrationViewHolder(this, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_request, viewGroup, false));
            default:
                return null;
        }
    }

    /**
     * Fetches the item for every position, including footer rows. Each branch casts it only where
     * it fills a row, so in lists with a footer the footer entry is never cast. Each branch both
     * shows and hides its optional views, because a recycled holder would otherwise keep the
     * visibility left by the previous row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object itemData = items.get(position);
        // bind items
        switch (listType.ordinal()) {
            case 0: // notifications
                // The same test as in onCreateViewHolder, so the cast to AccountViewHolder2 always
                // matches the holder that was created.
                if (getItemViewType(position) != 2) {
                    AccountViewHolder2 accountViewHolder2 = (AccountViewHolder2) holder;
                    NotificationItem item6 = (NotificationItem) itemData;
                    accountViewHolder2.primaryText.setText(item6.title);
                    accountViewHolder2.status.setText(item6.description);
                    accountViewHolder2.tertiaryText.setText(item6.date);
                    // An empty actionName falls back to the generic "more" label. actionName,
                    // actionCode, isRead and image must be non-null, because equals and isEmpty
                    // are called on them.
                    if (item6.actionName.equals("")) accountViewHolder2.actionButton.setText(context.getString(R.string.more));
                    else
                        accountViewHolder2.actionButton.setText(item6.actionName);
                    // An empty actionCode hides the button. Otherwise the button is shown and gets
                    // a fresh click listener bound to this item.
                    if (item6.actionCode.equals(""))
                        accountViewHolder2.actionButton.setVisibility(View.GONE);
                    else {
                        accountViewHolder2.actionButton.setVisibility(View.VISIBLE);
                        accountViewHolder2.actionButton.setOnClickListener(new ActionClickListener3(accountViewHolder2, 2, item6));
                    }
                    // Only "1" counts as read and gets grey text with no icon. Any other value
                    // gets green text and the status icon.
                    if (item6.isRead.equals("1")) {
                        accountViewHolder2.status.setTextColor(ContextCompat.getColor(context, R.color.grey));
                        accountViewHolder2.statusIcon.setVisibility(View.GONE);
                    } else {
                        accountViewHolder2.status.setTextColor(ContextCompat.getColor(context, R.color.green));
                        accountViewHolder2.statusIcon.setVisibility(View.VISIBLE);
                    }
                    // mark read
                    String sseenIdN = item6.id;
                    // Only an item whose flag is "0" and whose id is not yet in seenIds is passed
                    // to markRead, so each notification id is handed to markRead at most once per
                    // adapter. The item's own isRead field is not changed here.
                    if (!seenIds.contains(sseenIdN) && item6.isRead.equals("0")) {
                        seenIds.add(sseenIdN);
                        dbHelper.markRead(database, sseenIdN);
                    }

                    if (item6.image.isEmpty()) accountViewHolder2.image.setVisibility(View.GONE);
                    else {
                        accountViewHolder2.image.setVisibility(View.VISIBLE);
                        // In Glide, Integer.MIN_VALUE is the original-size marker, so the image is
                        // loaded at its full dimensions instead of the view's size.
                        Glide.with(context).load(item6.image).apply(new RequestOptions().override(Integer.MIN_VALUE, Integer.MIN_VALUE)).into(accountViewHolder2.image);
                    }
                }
                // the footer has nothing to bind
                break;
            case 1: // menu
                ItemViewHolder3 itemViewHolder3 = (ItemViewHolder3) holder;
                ResourceItem item3 = (ResourceItem) itemData;
                itemViewHolder3.title.setText(item3.title);
                itemViewHolder3.description.setText(item3.description);
                itemViewHolder3.icon.setImageResource(item3.icon);
                // Only API levels above 21 use the tint list. Level 21 itself and lower apply a
                // SRC color filter to the background's current drawable, which replaces its pixels
                // with the item color.
                if (Build.VERSION.SDK_INT > 21)
                    itemViewHolder3.icon.setBackgroundTintList(ColorStateList.valueOf(item3.color));
                else {
                    itemViewHolder3.icon.getBackground().getCurrent().setColorFilter(new PorterDuffColorFilter(item3.color, PorterDuff.Mode.SRC));
                }
                break;
            // Uses the same ResourceItem model as the menu but fills only the title and the tinted
            // icon.
            case 2: // web resources
                ItemViewHolder2 itemViewHolder2 = (ItemViewHolder2) holder;
                ResourceItem item = (ResourceItem) itemData;
                itemViewHolder2.titleText.setText(item.title);
                itemViewHolder2.icon.setImageResource(item.icon);
                if (Build.VERSION.SDK_INT > 21)
                    itemViewHolder2.icon.setBackgroundTintList(ColorStateList.valueOf(item.color));
                else {
                    itemViewHolder2.icon.getBackground().getCurrent().setColorFilter(new PorterDuffColorFilter(item.color, PorterDuff.Mode.SRC));
                }
                break;
            case 3: // agent accounts
                // Row 0 is the header and row 2 the footer. Neither binds any data, so only
                // ordinary rows are cast to ProviderViewHolder and AgentAccount.
                int rowType5 = getItemViewType(position);
                if (rowType5 != 0 && rowType5 != 2) {
                    ProviderViewHolder accountViewHolder = (ProviderViewHolder) holder;
                    AgentAccount item5 = (AgentAccount) itemData;
                    accountViewHolder.providerView.setText(item5.title);
                    accountViewHolder.addressView.setText(item5.description);
                    accountViewHolder.account.setText(item5.account);
                    accountViewHolder.balance.setText(item5.balance);
                    // Inserts dateUpdate into the debt_time format resource.
                    accountViewHolder.dateUpdate.setText(String.format(this.context.getString(R.string.debt_time), item5.dateUpdate));
                    // Status 0 disables the pay button, retitles the balance area as disabled, and
                    // hides the balance, update date and account. Any other status restores all of
                    // them.
                    if (item5.status == 0) {
                        accountViewHolder.payButton.setEnabled(false);
                        accountViewHolder.balanceHeaderTitle.setText(context.getString(R.string.account_disabled));
                        accountViewHolder.balance.setVisibility(View.GONE);
                        accountViewHolder.dateUpdate.setVisibility(View.GONE);
                        accountViewHolder.account.setVisibility(View.GONE);
                    } else {
                        accountViewHolder.payButton.setEnabled(true);
                        accountViewHolder.balanceHeaderTitle.setText(context.getString(R.string.sum_to_pay));
                        accountViewHolder.balance.setVisibility(View.VISIBLE);
                        accountViewHolder.dateUpdate.setVisibility(View.VISIBLE);
                        accountViewHolder.account.setVisibility(View.VISIBLE);
                    }
                    // The payment-list button appears only when the account has at least one
                    // payment.
                    if (item5.paymentCount == 0) accountViewHolder.paymentListButton.setVisibility(View.GONE);
                    else
                        accountViewHolder.paymentListButton.setVisibility(View.VISIBLE);

                    // The logo URL is the server string resource with the relative
                    // organizationLogo path appended. The home icon shows while the logo loads or
                    // when it cannot be loaded.
                    Glide.with(context).load(this.context.getString(R.string.server) + item5.organizationLogo).fitCenter().placeholder(R.drawable.ic_home_fill).into(accountViewHolder.logo);
                    if (Build.VERSION.SDK_INT > 21)
                        accountViewHolder.logo.setBackgroundTintList(ColorStateList.valueOf(item5.color));
                    else {
                        accountViewHolder.logo.getBackground().getCurrent().setColorFilter(new PorterDuffColorFilter(item5.color, PorterDuff.Mode.SRC));
                    }
                }
                // header and footer have nothing to bind
                break;
            case 4: // providers
                int r6 = getItemViewType(position);
                if (r6 != 0 && r6 != 2) {
                    ProviderItemViewHolder providerViewHolder = (ProviderItemViewHolder) holder;
                    ProviderItem itemAgent = (ProviderItem) itemData;
                    providerViewHolder.titleView.setText(itemAgent.name);
                    // Provider rows never show a subtitle.
                    providerViewHolder.subtitleView.setVisibility(View.GONE);
                    Glide.with(context).load(this.context.getString(R.string.server) + itemAgent.agentIcon).fitCenter().placeholder(R.drawable.ic_home_fill).into(providerViewHolder.iconView);

                    if (Build.VERSION.SDK_INT > 21)
                        providerViewHolder.iconView.setBackgroundTintList(ColorStateList.valueOf(itemAgent.color));
                    else {
                        providerViewHolder.iconView.getBackground().getCurrent().setColorFilter(new PorterDuffColorFilter(itemAgent.color, PorterDuff.Mode.SRC));
                    }
                }
                // header and footer have nothing to bind
                break;
            case 5: // agent payments
                int itemViewType = getItemViewType(position);
                // In this list the header entry at position 0 must also be a MoneyAmount, and its
                // agentAccount, which must be non-null, supplies the header's name, description
                // and account.
                if (itemViewType == 0) {
                    HeaderPayViewHolder payHeaderViewHolder = (HeaderPayViewHolder) holder;
                    MoneyAmount payment = (MoneyAmount) itemData;
                    payHeaderViewHolder.agentView.setText(payment.agentAccount.title);
                    payHeaderViewHolder.textView1.setText(payment.agentAccount.description);
                    payHeaderViewHolder.textView2.setText(payment.agentAccount.account);
                    // An empty account string hides the account line instead of showing a blank
                    // one.
                    if (payment.agentAccount.account.equals(""))
                        payHeaderViewHolder.textView2.setVisibility(View.GONE);
                    else
                        payHeaderViewHolder.textView2.setVisibility(View.VISIBLE);
                } else
                if (itemViewType != 2) {
                    ReceiptViewHolder receiptViewHolder = (ReceiptViewHolder) holder;
                    MoneyAmount payment = (MoneyAmount) itemData;
                    receiptViewHolder.description.setText(payment.description);
                    receiptViewHolder.datePayment.setText(payment.datePayment);
                    receiptViewHolder.balance.setText(payment.payAmount);
                    // The receipt image marker is shown only when the payment has a file URL.
                    if (payment.fileURL.isEmpty()) receiptViewHolder.image.setVisibility(View.GONE);
                    else
                        receiptViewHolder.image.setVisibility(View.VISIBLE);
                }
                // the footer has nothing to bind
                break;
            case 6: // bonus
                int viewType = getItemViewType(position);
                // The header's AmountDelta carries a bonusInfo whose first and fourth values must
                // be Strings and whose second must be a Long. The balance is shown both as a plain
                // number and through formatPoints.
                if (viewType == 0) {
                    BonusItemViewHolder balanceHolder = (BonusItemViewHolder) holder;
                    AmountDelta balance = (AmountDelta) itemData;
                    balanceHolder.orgName.setText((String) balance.bonusInfo.first);
                    balanceHolder.bonusId.setText((String) balance.bonusInfo.fourth);
                    balanceHolder.bonusBalance.setText(String.valueOf(balance.bonusInfo.second));
                    balanceHolder.points.setText(BonusInfo.formatPoints(context, (Long) balance.bonusInfo.second));
                    // The expiry block appears only when some points will burn. If burnDate is
                    // null, the block is shown with empty text.
                    if (balance.bonusInfo.toBurn > 0) {
                        balanceHolder.bonusExpireLayout.setVisibility(View.VISIBLE);
                        String purge1 = "";
                        if (balance.bonusInfo.burnDate != null) {
                            String purge = String.valueOf(balance.bonusInfo.toBurn);
                            // pluralIndex decides which of the two "will burn" strings follows the
                            // count. The text reads as count, points word, that string and the
                            // burn date formatted as "dd MMMM".
                            if (AppUtils.pluralIndex(balance.bonusInfo.toBurn) == 1)
                                purge1 = context.getString(R.string.will_burn1);
                            else
                                purge1 = context.getString(R.string.will_burn2);
                            purge1 = purge + " " + BonusInfo.formatPoints(context, balance.bonusInfo.toBurn) + " " + purge1 + " " + AppUtils.formatDate((Date) balance.bonusInfo.burnDate, "dd MMMM");
                        }
                        balanceHolder.bonusExpire.setText(purge1);
                    }
                } else if (viewType != 2) {
                    BonusEventViewHolder viewHolder = (BonusEventViewHolder) holder;
                    AmountDelta amountDelta = (AmountDelta) itemData;
                    viewHolder.descrView.setText(amountDelta.subtitle);
                    viewHolder.amountView.setText(amountDelta.amountText);
                    viewHolder.dateView.setText(amountDelta.title);
                    // A positive direction is used directly as a color resource id. Zero or a
                    // negative value falls back to white in a dark theme and black otherwise.
                    if (amountDelta.direction > 0)
                        viewHolder.amountView.setTextColor(ContextCompat.getColor(context, amountDelta.direction));
                    else
                    if (DatabaseHelper.isDarkTheme(context))
                        viewHolder.amountView.setTextColor(ContextCompat.getColor(context, R.color.white));
                    else
                        viewHolder.amountView.setTextColor(ContextCompat.getColor(context, R.color.black));
                    viewHolder.iconView.setImageResource(amountDelta.iconRes);
                    int color = ContextCompat.getColor(context, amountDelta.colorRes);
                    if (Build.VERSION.SDK_INT > 21)
                        viewHolder.iconView.setBackgroundTintList(ColorStateList.valueOf(color));
                    else {
                        viewHolder.iconView.getBackground().getCurrent().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC));
                    }
                    // When transfer info is present, the points and fee are shown negated, so a
                    // stored points value of -150 displays as 150.
                    if (amountDelta.info != null) {
                        viewHolder.transferAccountView.setText(String.format(context.getString(R.string.transfer_to_account), (String) amountDelta.info.accountTo));
                        viewHolder.transferAmountView.setText(String.valueOf(-amountDelta.info.points));
                        viewHolder.transferFeeView.setText(String.valueOf(-amountDelta.info.discount));
                        viewHolder.transferLayout.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.transferLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case 7: // partners
                PartnerViewHolder itemViewHolder4 = (PartnerViewHolder) holder;
                RowData item4 = (RowData) itemData;
                itemViewHolder4.nameView.setText(item4.title);
                itemViewHolder4.descrView.setText(item4.subtitle);
                // Partner images load from the item's value as given, without the server prefix
                // used for logos, with the seal icon as placeholder.
                Glide.with(context).load(item4.value).fitCenter().placeholder(R.drawable.ic_seal).into(itemViewHolder4.iconView);
                break;
            case 8: // bank apps
                IconItemHolder vwHolder = (IconItemHolder) holder;
                BankAppItem entry = (BankAppItem) itemData;
                vwHolder.textView.setText(entry.label);
                vwHolder.icon.setImageDrawable(entry.icon);
                break;
            case 9: // services
                int rowType3 = getItemViewType(position);
                // In this list the row kind comes from the item's own type field, so headers,
                // group titles and footers can sit anywhere in the list.
                if (rowType3 == 0) {
                    ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
                    ServiceItem item3h = (ServiceItem) itemData;
                    // The header shows bonus and amount as plain numbers. Its badge shows code and
                    // is hidden when code is empty.
                    progressViewHolder.progressView.setText(String.valueOf(item3h.bonus));
                    progressViewHolder.doneView.setText(String.valueOf(item3h.amount));
                    progressViewHolder.badgeView.setText(item3h.code);
                    if (item3h.code.isEmpty()) {
                        progressViewHolder.badgeView.setVisibility(View.GONE);
                    } else {
                        progressViewHolder.badgeView.setVisibility(View.VISIBLE);
                    }
                } else
                if (rowType3 == 3) {
                    SimpleViewHolder serviceViewHolder = (SimpleViewHolder) holder;

                    ServiceItem item2 = (ServiceItem) itemData;
                    serviceViewHolder.titleView.setText(item2.title);
                } else
                if (rowType3 != 2) {
                    ServiceViewHolder serviceViewHolder = (ServiceViewHolder) holder;

                    ServiceItem item2 = (ServiceItem) itemData;
                    serviceViewHolder.titleView.setText(item2.title);
                    serviceViewHolder.subtitleView.setText("");
                    serviceViewHolder.subtitleView.setVisibility(View.GONE);
                    // The item's id field is used as a drawable resource id, and serviceId as a
                    // color resource id, so both must hold valid resource ids.
                    serviceViewHolder.icon.setImageResource(item2.id);
                    int color = ContextCompat.getColor(context, item2.serviceId);
                    if (Build.VERSION.SDK_INT > 21)
                        serviceViewHolder.icon.setBackgroundTintList(ColorStateList.valueOf(color));
                    else {
                        serviceViewHolder.icon.getBackground().getCurrent().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC));
                    }
                    serviceViewHolder.badgeView.setText(item2.code);
                    if (item2.code.isEmpty())
                        serviceViewHolder.badgeView.setVisibility(View.GONE);
                    else
                        serviceViewHolder.badgeView.setVisibility(View.VISIBLE);
                }
                // the footer has nothing to bind
                break;
            case 10: // requests
                int rowType = getItemViewType(position);
                if (rowType != 2) {
                    RegistrationViewHolder accountViewHolder1 = (RegistrationViewHolder) holder;
                    RequestItem item2 = (RequestItem) itemData;
                    accountViewHolder1.regNumView.setText(item2.title);
                    // The request date is shown in the "dd MMM yyyy" pattern.
                    accountViewHolder1.regDateView.setText(AppUtils.formatDate(item2.date, "dd MMM yyyy"));
                    accountViewHolder1.topicView.setText(item2.description);
                    if (TextUtils.isEmpty(item2.notice))
                        accountViewHolder1.notice2.setVisibility(View.GONE);
                    else {
                        // Each carriage return and each line feed is replaced on its own, so a
                        // CRLF pair becomes two spaces.
                        accountViewHolder1.notice2.setText(item2.notice.replaceAll("[\\r\\n]", " ")); // replace line breaks with spaces
                        accountViewHolder1.notice2.setVisibility(View.VISIBLE);
                    }
                    String text = item2.state;
                    int color;
                    // Mode 1 appends extInfo to the state text and uses the good1 color and check
                    // icon. The result area appears if either reply or result_memo is non-empty,
                    // and its memo line only when result_memo is. Any other mode uses the primary
                    // color and clock icon, with the result area hidden.
                    if (item2.mode == 1) {
                        text = text + " " + item2.extInfo;
                        color = ContextCompat.getColor(context, R.color.good1);
                        accountViewHolder1.statusIcon.setImageResource(R.drawable.ic_checkbox_marked_circle_outline24);
                        if (TextUtils.isEmpty(item2.reply) && TextUtils.isEmpty(item2.result_memo))
                            accountViewHolder1.result.setVisibility(View.GONE);
                        else {
                            accountViewHolder1.result.setVisibility(View.VISIBLE);
                            if (TextUtils.isEmpty(item2.result_memo))
                                accountViewHolder1.result2.setVisibility(View.GONE);
                            else {
                                accountViewHolder1.result2.setText(item2.result_memo);
                                accountViewHolder1.result2.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // in progress
                        color = ContextCompat.getColor(context, R.color.primary);
                        accountViewHolder1.statusIcon.setImageResource(R.drawable.ic_progress_clock);
                        accountViewHolder1.result.setVisibility(View.GONE);
                    }
                    accountViewHolder1.state.setTextColor(color);
                    accountViewHolder1.state.setText(text);
                    if (item2.unread)
                        accountViewHolder1.unreadMarker.setVisibility(View.VISIBLE);
                    else
                        accountViewHolder1.unreadMarker.setVisibility(View.GONE);
                    // mark read
                    String sseenId = String.valueOf(item2.id);
                    // Handled once per request id per adapter, and only while the item is flagged
                    // unread. The item's unread flag itself is not cleared here, so the marker
                    // stays visible on this bind.
                    if (!seenIds.contains(sseenId) && item2.unread) {
                        seenIds.add(sseenId);
                        // Deletes the request_badge rows whose org_id, reg_num and reg_date match
                        // the request row with this _id.
                        String sql = "delete from request_badge where exists (select * from request where request.org_id=request_badge.org_id and request.reg_num=request_badge.reg_num and request.reg_date=request_badge.reg_date and request._id="
                                + item2.id + ")";
                        // Any SQL error is swallowed so the row still binds, and the broadcast and
                        // refreshBadges below run even if the delete failed.
                        try {
                            database.execSQL(sql);
                        } catch (Exception e) {
                            // a failed badge cleanup is ignored
                        }
                        // Sent with LocalBroadcastManager, so only receivers registered in this
                        // app for the "UpdateMenuBadgeCount" action get it, along with the
                        // nav_my_account item id. The delete runs before the broadcast is sent.
                        Intent intent = new Intent("UpdateMenuBadgeCount");
                        intent.putExtra("itemId", R.id.nav_my_account);
                        LocalBroadcastManager.getInstance(dbHelper.context).sendBroadcast(intent);
                        dbHelper.refreshBadges(database);
                    }
                    // The rating button is shown only for requests that allow rating.
                    if (item2.allowRate)
                        accountViewHolder1.ratingButton.setVisibility(View.VISIBLE);
                    else
                        accountViewHolder1.ratingButton.setVisibility(View.GONE);
                }
                // the footer has nothing to bind
                break;
            default:
                break;
        }
    }

    /**
     * Lists 0 and 10 mark only the last position as footer 2. Lists 3 to 6 mark position 0 as
     * header 0 and the last position as footer 2. The header test comes first, so a one-item list
     * in these cases yields only a header. For example, four items in list 5 give types 0, 1, 1
     * and 2. Services read the type from the item, and every other list returns 1.
     */
    @Override
    public int getItemViewType(int position) {
        switch (listType.ordinal()) {
            case 0: // notifications: footer only
                return (position != items.size() - 1) ? 1 : 2;
            case 3: // top header and footer
                return (position == 0) ? 0 : ((position != items.size() - 1) ? 1 : 2);
            case 4: // top header and footer
                return (position == 0) ? 0 : ((position != items.size() - 1) ? 1 : 2);
            case 5: // top header and footer
                return (position == 0) ? 0 : ((position != items.size() - 1) ? 1 : 2);
            case 6: // top header and footer
                return (position == 0) ? 0 : ((position != items.size() - 1) ? 1 : 2);
            case 9: // services: the item tells its own view type
                // Any ServiceItem type other than 0, 2 or 3 is treated as an ordinary row.
                ServiceItem item3 = (ServiceItem) items.get(position);
                if (item3.type == 0) return 0;
                if (item3.type == 2) return 2;
                if (item3.type == 3) return 3;
                return 1;
            case 10: // requests: footer only
                return (position != items.size() - 1) ? 1 : 2;
            default:
                return 1;
        }
    }
}
