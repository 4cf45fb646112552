package app.mobile;

import android.view.View;

/**
 * Reports an action on a row by view, position and tag, and reports index changes. It is an
 * ItemActionListener, so holders that only report actions can take it as one; screens that do not
 * track an index keep the empty onIndexChanged.
 */
public interface ItemListener extends ItemActionListener {
    void onItemAction(View view, int position, String tag);
    default void onIndexChanged(int newIndex) {}
}
