/*
 * Adds a fixed top offset above each RecyclerView item except the one at adapter position 0.
 */
package app.mobile;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Pixel value written directly into the top of the offset Rect.
     */
    public final int topSpacing;

    public SpacingItemDecoration(int i) {
        this.topSpacing = i;
    }

    // Adds the top spacing to every item except the first one
    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
        // A view with no holder or no position gets -1, which is not 0, so it also receives the
        // spacing.
        int absoluteAdapterPosition = holder != null ? holder.getAdapterPosition() : -1;
        if (absoluteAdapterPosition != 0) {
            rect.top = this.topSpacing;
        }
    }
}
