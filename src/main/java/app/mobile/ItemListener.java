package app.mobile;

import android.view.View;

/**
 * Reports an action on a row by view, position and tag, and reports index changes.
 */
public interface ItemListener {
    void onItemAction(View view, int position, String tag);
    void onIndexChanged(int newIndex);
}
