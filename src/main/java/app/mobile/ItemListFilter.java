package app.mobile;

import android.widget.Filter;

import java.util.ArrayList;

/**
 * Filter of an ItemListAdapter (the registration form's city and street pickers, searched through
 * CallbackAdapter kinds 3 and 4): keeps the rows of the adapter's full list (filteredItems) whose
 * name contains the typed text, ignoring case; empty text shows the whole list again.
 */
public final class ItemListFilter extends Filter {
    public final ItemListAdapter adapter;

    public ItemListFilter(ItemListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        final FilterResults results = new FilterResults();
        final String query = constraint == null ? "" : constraint.toString().trim().toLowerCase();
        final ArrayList<Object> rows = new ArrayList<>();
        synchronized (adapter.filteredItems) {
            for (Object row : adapter.filteredItems) {
                if (query.isEmpty() || nameOf(row).toLowerCase().contains(query)) {
                    rows.add(row);
                }
            }
        }
        results.values = rows;
        results.count = rows.size();
        return results;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        adapter.items = (ArrayList) results.values;
        adapter.notifyDataSetChanged();
    }

    private static String nameOf(Object row) {
        if (row instanceof UploadItem) {
            final String name = ((UploadItem) row).name;
            return name == null ? "" : name;
        }
        return String.valueOf(row);
    }
}
