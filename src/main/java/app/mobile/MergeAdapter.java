package app.mobile;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows several adapters one after another in one RecyclerView (recyclerview 1.1.0 has no
 * ConcatAdapter). View types are kept apart per adapter; any change in a part redraws the whole.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class MergeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** View types of part i are stored as i * STRIDE + the part's own type. */
    private static final int STRIDE = 1000;
    public final RecyclerView.Adapter[] parts;

    public MergeAdapter(RecyclerView.Adapter[] parts) {
        this.parts = parts;
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                notifyDataSetChanged();
            }
        };
        for (RecyclerView.Adapter part : parts) part.registerAdapterDataObserver(observer);
    }

    /** The index of the part holding the global position; position becomes local in at[0]. */
    private int partOf(int[] at) {
        int i = 0;
        while (at[0] >= parts[i].getItemCount()) at[0] -= parts[i++].getItemCount();
        return i;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RecyclerView.Adapter part : parts) count += part.getItemCount();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = {position};
        int i = partOf(at);
        return i * STRIDE + parts[i].getItemViewType(at[0]);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return parts[viewType / STRIDE].onCreateViewHolder(parent, viewType % STRIDE);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] at = {position};
        int i = partOf(at);
        parts[i].onBindViewHolder(holder, at[0]);
    }

    /**
     * The holder's position within its own part (what getBindingAdapterPosition gives in
     * recyclerview 1.2; getAdapterPosition counts the parts before it too).
     */
    public int localPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        for (int i = 0; i < holder.getItemViewType() / STRIDE; i++) position -= parts[i].getItemCount();
        return position;
    }
}
