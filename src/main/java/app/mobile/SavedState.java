package app.mobile;

import java.util.ArrayList;

import base.BaseState;

/**
 * This holder has no behaviour of its own. savedItems is a raw ArrayList, so readers must cast its
 * elements.
 */
public final class SavedState extends BaseState {
    public androidx.fragment.app.FragmentActivity fragmentManager;
    public ArrayList savedItems;
}
