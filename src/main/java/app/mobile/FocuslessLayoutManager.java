/*
 * Lays out a RecyclerView like a plain LinearLayoutManager but declines every request to bring a
 * child rectangle on screen.
 */
package app.mobile;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

// LayoutManager, который не прокручивает RecyclerView к дочернему элементу при запросе его области
public final class FocuslessLayoutManager extends LinearLayoutManager {

    public FocuslessLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent,
            View child, Rect rect, boolean immediate) {
        // Returning false reports that no scroll happened. Overriding both overloads keeps either
        // entry point from moving the list, for example when a child gains focus.
        return false;
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent,
            View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
        return false;
    }
}
