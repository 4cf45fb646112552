/*
 * RecyclerView holder for a header row that keeps only its item view. TYPE_HEADER gives its view
 * type code.
 */
package app.mobile;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class HeaderViewHolder extends RecyclerView.ViewHolder {
	public static final int TYPE_HEADER = 0;

	public HeaderViewHolder(View itemView) {
		super(itemView);
	}
}
