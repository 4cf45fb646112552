/*
 * RecyclerView holder for a footer row that keeps only its item view. TYPE_FOOTER gives its view
 * type code.
 */
package app.mobile;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class FooterViewHolder extends RecyclerView.ViewHolder {
	public static final int TYPE_FOOTER = 0;

	public FooterViewHolder(View itemView) {
		super(itemView);
	}
}
