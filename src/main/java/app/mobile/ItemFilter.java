/*
 * Filters a MixedItemAdapter's rows on Filter's worker thread and hands the list back to the
 * adapter on the UI thread in publishResults. The constraint is parsed only when listType has
 * ordinal 4, as "option;query": the option name picks a chip filter, and the query is a lowercase
 * search in provider names. Any other list type, or an empty query with option ALL, returns
 * allItems itself. Rows named header or footer are kept in every filtered result.
 */
package app.mobile;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Класс для фильтрации поставщиков при помощи ввода в строку поиска и в
 * группу чипов(Chip).
 */
public final class ItemFilter extends Filter{

    public final MixedItemAdapter adapter;

    public ItemFilter (MixedItemAdapter adapter)
    {
        this.adapter=adapter;
    }

    @Override
    public final FilterResults performFiltering(CharSequence constraint) {

        final FilterResults results = new FilterResults(); // Holds the results of a filtering operation in values
        List<Object> FilteredArrList;
        // The check relies on the declaration order of the listType enum's constants; reordering
        // them changes which list gets filtered.
        if (adapter.listType.ordinal() == 4) {
            FilteredArrList = new ArrayList<>();

            // строка фильтра имеет вид "тип фильтра;текст поиска"
            String temp[] = constraint.toString().split(";", 2);

            // определяем тип фильтра по чипам
            PayActivity.PaymentOption filterType;
            // The limit of 2 keeps later semicolons in the query, so after the option part "ab;c"
            // stays one query. A first part that matches no option name falls back to ALL, and a
            // constraint without a semicolon has no query, so only the option filters.
            if (temp[0].equals(PayActivity.PaymentOption.CHES.toString())) {
                filterType = PayActivity.PaymentOption.CHES;
            }
            else if (temp[0].equals(PayActivity.PaymentOption.BUR.toString())) {
                filterType = PayActivity.PaymentOption.BUR;
            }
            else if (temp[0].equals(PayActivity.PaymentOption.EL.toString())) {
                filterType = PayActivity.PaymentOption.EL;
            } else {
                filterType = PayActivity.PaymentOption.ALL;
            }

            // текст поиска
            String queryText = "";
            if (temp.length > 1)
                queryText = temp[1].toLowerCase();

            if (queryText.length() > 0 || filterType != PayActivity.PaymentOption.ALL) {
                Boolean contains;
                Boolean filter;
                // In this list type allItems must hold only ProviderItem rows, since every item is
                // cast.
                for (Object item : adapter.allItems) {
                    final ProviderItem input = (ProviderItem) item;
                    contains = false;
                    filter = false;
                            // A provider passes when its flag matches the chosen option; e.g. with
                            // EL and the query "gas", it is kept only if elFlag is set and its
                            // lowercased name contains gas.
                            if (filterType == PayActivity.PaymentOption.ALL ||
                        (filterType == PayActivity.PaymentOption.CHES && input.chesFlag) ||
                        (filterType == PayActivity.PaymentOption.BUR && input.burFlag) ||
                        (filterType == PayActivity.PaymentOption.EL && input.elFlag))
                            filter = true;

                    // проверяем содержит ли текущий провайдер соответсвующий
                    // текст в строке поиска
                                if (input.name.toLowerCase().contains(queryText) || queryText.length() == 0)
                            contains = true;

                    // добавляем значения, соответсвующие условиям
                    if (input.name.equals("header") || input.name.equals("footer") || (filter && contains))
                            FilteredArrList.add(item);
                }
                results.count = FilteredArrList.size();
                results.values = FilteredArrList;
            } else {
                    results.values = adapter.allItems;
                    results.count = adapter.allItems.size();
            }
        } else {
                synchronized (this) {
                results.values = adapter.allItems;
                results.count = adapter.allItems.size();
                }
            }
        return results;
        }

    @Override
    public final void publishResults(CharSequence constraint, FilterResults results) {
        //noinspection unchecked
        adapter.items = (ArrayList<Object>) results.values; // has the filtered values
        adapter.notifyDataSetChanged();  // notifies the data with new filtered values
    }
}
