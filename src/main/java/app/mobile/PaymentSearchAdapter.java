/*
 * Backs the payment search list with one row per entry in items. Each row is a PersonViewHolder
 * built from the search header layout and given this adapter, so it can read the public account,
 * person, phone and email fields. The constructor opens a writable database and loads the saved
 * accounts once.
 */
package app.mobile;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;

public final class PaymentSearchAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {
    public final PaymentSearchActivity activity;
    public final SQLiteDatabase database;
    public final DatabaseHelper dbHelper;
    public final LayoutInflater inflater;
    public final ArrayList items;
    public final ArrayList savedCards;

    public String account;
    /** The people registered on the chosen account: (person_id, person_name). */
    public ArrayList<TextPair> persons;
    public String phone;
    public String person;
    public String email;
    public final String searchQuery;  
    
    public PaymentSearchAdapter(PaymentSearchActivity activity, ArrayList items, String query) {
        this.items = items;
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.searchQuery = query;        
        this.dbHelper = new DatabaseHelper(activity);
        this.database = dbHelper.getWritableDatabase();
        this.savedCards = dbHelper.getAccounts(database, true);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * Binding does not use the position; it only marks the holder non-recyclable, so a row's
     * holder is not reused for other positions.
     */
    @Override
    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder viewholder, int i) {
        ((PersonViewHolder) viewholder).setIsRecyclable(false);
    }

    @Override
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i) {
        return new PersonViewHolder(this, inflater.inflate(R.layout.header_payment_search, viewgroup, false));
    }
}
