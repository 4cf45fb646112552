/*
 * RecyclerView adapter that shows one footer row per entry in data, each inflated from the
 * payment-search footer layout into a PaymentItemHolder. It also owns an AttachmentAdapter over
 * its items list and listens to it, removing an attachment when its delete icon is clicked.
 */
package app.mobile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class PaymentFooter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemActionListener {
    
    public final PaymentSearchActivity activity;
    public PaymentSearchActivity parent;
    public final LayoutInflater inflater;
    public final ArrayList data;
    public final ArrayList items = new ArrayList();
    public final AttachmentAdapter adapter;
    public final int mode;
    public final String footerTag;
    
    public PaymentFooter(PaymentSearchActivity activity, ArrayList data, int mode) {
        this.data = data;
        inflater = LayoutInflater.from(activity);
        footerTag = "footer";
        this.activity = activity;
        this.mode = mode;
        adapter = new AttachmentAdapter(items, activity, "file");
        adapter.listener = this;
    }
    
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        
        PaymentItemHolder viewHolder = (PaymentItemHolder) holder;
        // Holders are marked non-recyclable, so every bound footer row keeps its own view instead
        // of having it reused for another position.
        viewHolder.setIsRecyclable(false);
        
    }
    
    @Override
    public int getItemCount() {
        return data.size();
    }
    
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.footer_payment_search, parent, false);
        return new PaymentItemHolder(this, v);
    }
    
    @Override
    public void onItemAction(View view, int position, String tag) {
        // for files adapter
        switch (view.getId()) {
            case R.id.imageDel:
                switch (tag) {
                    case "file":
                        // Only a delete click tagged "file" removes the entry, from the same list
                        // the attachment adapter was built on, and the full refresh then redraws
                        // that list. Any other view or tag is ignored.
                        items.remove(position);
                        adapter.notifyDataSetChanged();
                        break;
                }
                break;
        }
    }
}
