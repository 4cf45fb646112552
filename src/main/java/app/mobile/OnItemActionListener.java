package app.mobile;

/**
 * Receives the position of the ItemListAdapter row whose action button was tapped.
 */
public interface OnItemActionListener {
    void onItemAction(int position);
}
