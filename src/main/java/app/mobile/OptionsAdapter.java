/*
 * Feeds a list from one of two row kinds picked by the type code. Type 0 renders chat menu rows
 * from MenuItem2; any other value renders service rows from ServiceItem2, each with a checkbox.
 * This class never sets the items, inflater and colorContext fields, so the caller must assign
 * them before the list asks for rows. For service lists, getCheckedItems and getTotalAmount read
 * each item's selected flag to report the selection and its sum.
 */
package app.mobile;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Универсальный адаптер для отображения списков элементов с поддержкой выбора, бейджей, кастомных иконок и действий.
 * Используется для меню чата ({@link MenuItem2}) и управления услугами ({@link ServiceItem2}).
 * Поддерживает выбор нескольких элементов (чекбоксы) и расчет общей суммы.
 *
 * @see MenuItem2
 * @see ServiceItem2
 */
public final class OptionsAdapter extends BaseAdapter {

    public FragmentActivity colorContext;
    public final int type;
    public LayoutInflater inflater;
    /**
     * Raw list holding MenuItem2 objects for type 0 and ServiceItem2 objects otherwise; the casts
     * in getItem and getCheckedItems rely on this.
     */
    public ArrayList items;

    public OptionsAdapter(int type) {
        this.type = type;
    }

    /**
     * Рекурсивно устанавливает состояние (enabled) для группы и всех её дочерних View.
     *
     * @param root корневая группа View.
     * @param enable новое состояние enabled.
     */
    public static void setEnabledRecursive(ViewGroup root, Boolean enable) {
        // enable is unboxed here, so a null Boolean throws NullPointerException.
        root.setEnabled(enable);
        for(int i =0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // Nested groups recurse, so every descendant at any depth gets the same state, not
            // only the direct children.
            if(child instanceof ViewGroup)
                setEnabledRecursive((ViewGroup)child, enable);
            else
                child.setEnabled(enable);
        }
    }

    /**
     * Получает список выбранных пользователем услуг.
     *
     * @return список выбранных услуг.
     */
    public ArrayList<ServiceItem2> getCheckedItems(){

        ArrayList<ServiceItem2> selectedItems = new ArrayList<>();
        // Casts every element to ServiceItem2, so this is only usable on a service list; on a chat
        // menu list the first cast throws ClassCastException. An empty list yields an empty
        // result.
        for (Object item : this.items) {
            ServiceItem2 serviceItem = (ServiceItem2) item;
            if(serviceItem.selected)
                selectedItems.add(serviceItem);
        }
        return selectedItems;
    }

    /**
     * Подсчитывает общую сумму выбранных услуг.
     *
     * @return общая сумма {@link ServiceItem2#amount} выбранных услуг.
     * @see BigDecimal для точной арифметики.
     */
    public double getTotalAmount() {

        BigDecimal total = BigDecimal.valueOf(0);
        ArrayList<ServiceItem2> selectedItems = this.getCheckedItems();

        // Adding in BigDecimal keeps decimal sums exact until the final conversion. Fractional
        // amounts 0.1 and 0.2 sum to 0.3, whereas adding the doubles directly gives
        // 0.30000000000000004. With nothing selected the result is 0.0.
        for (ServiceItem2 item:selectedItems)  {
            BigDecimal itemAmount = BigDecimal.valueOf(item.amount);
            total = total.add(itemAmount);
        }
        return total.doubleValue();

    }


    @Override
    public int getCount() {
        switch (type) {
            case 0: return items.size();
            default: return items.size();
        }
    }

    @Override
    public Object getItem(int position) {
        switch (type) {
            case 0: return (MenuItem2) items.get(position);
            default: return (ServiceItem2) items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        switch (type) {
            case 0: return position;
            default: return position;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        switch (type) {

            // меню чата
            case 0:

                // convertView is a recycled row, so a new one is inflated only when none is
                // offered. Every field below is reset because a reused row still shows the
                // previous item's data.
                if (view == null)
                    view = inflater.inflate(R.layout.item_chat_menu, parent, false);

                MenuItem2 item = (MenuItem2) getItem(position);

                final TextView textViewTitle = (TextView)view.findViewById(R.id.textViewTitle);
                textViewTitle.setText(item.title);

                final TextView textViewSubtitle = (TextView)view.findViewById(R.id.textViewSubtitle);
                textViewSubtitle.setText(item.subtitle);
                // An empty subtitle hides its view with GONE so the title takes the row's space;
                // subtitle must be non-null since isEmpty is called on it.
                if(item.subtitle.isEmpty())
                    textViewSubtitle.setVisibility(View.GONE);
                else
                    textViewSubtitle.setVisibility(View.VISIBLE);

                ImageView imageView = (ImageView) view.findViewById(R.id.imageViewIcon);
                imageView.setImageResource(item.iconRes);

                int primaryColor = androidx.core.content.ContextCompat.getColor(colorContext, item.colorRes);
                // Only API levels above 21 get a background tint list; level 21 and below tint the
                // current background drawable with a SRC color filter instead.
                if (Build.VERSION.SDK_INT > 21)
                    imageView.setBackgroundTintList(ColorStateList.valueOf(primaryColor));
                else
                    imageView.getBackground().getCurrent()
                            .setColorFilter(
                                    new PorterDuffColorFilter(primaryColor, PorterDuff.Mode.SRC));

                // отображаем количество уведомлений
                int badgeCount = item.badgeCount;

                final TextView textViewBadge = (TextView)view.findViewById(R.id.textViewBadge);
                // A count of 0 or less gives no text and a hidden badge, 1 to 9 show the digit,
                // and 10 or more show "9+"; for example, 12 displays "9+".
                textViewBadge.setText(badgeCount > 0 ? (badgeCount < 10 ? String.valueOf(badgeCount) : "9+") : null);

                if (badgeCount > 0)
                    textViewBadge.setVisibility(View.VISIBLE);
                else
                    textViewBadge.setVisibility(View.GONE);

                return view;

            // список услуг
            default:

                if (view == null)
                    view = inflater.inflate(R.layout.item_restruct_service, parent, false);

                ServiceItem2 serviceItem = (ServiceItem2) getItem(position);

                final TextView textViewService = (TextView)view.findViewById(R.id.textViewService);
                textViewService.setText(serviceItem.name);

                final TextView textViewSumm = (TextView)view.findViewById(R.id.textViewSumm);
                textViewSumm.setText(serviceItem.summText);

                final TextView textViewPercent = (TextView)view.findViewById(R.id.textViewPercent);

                if(serviceItem.selected)
                    textViewPercent.setText(serviceItem.percentText);
                else
                    textViewPercent.setText(serviceItem.zeroText);

                LinearLayout linearLayout = view.findViewById(R.id.linearLayout1);

                // блокируем весь layout элемента, если этот элемент не выбран
                setEnabledRecursive(linearLayout, serviceItem.selected);

                // чекбокс выбора услуги
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);

                // The new listener is attached before setChecked. If setChecked changes the state
                // on a recycled row, the change event reaches this row's listener, not the one
                // left from the row's previous item.
                checkBox.setOnCheckedChangeListener(new CheckedChangeListener(
                        this,
                        position,
                        linearLayout,
                        textViewPercent,
                        serviceItem
                ));

                checkBox.setChecked(serviceItem.selected);

                return view;
        }
    }



}
