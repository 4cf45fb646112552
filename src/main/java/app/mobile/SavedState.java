package app.mobile;

import java.util.ArrayList;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * CountvalFragment's counter pager: one CountvalPageFragment card per counter (BalanceItem) in
 * savedItems, in list order, so that page index = index in CountvalFragment.accounts
 * (AccountSelectListener2 reads the selected counter by it). savedItems is a raw ArrayList, so
 * readers must cast its elements. fragmentManager is the hosting activity.
 */
public final class SavedState extends FragmentStatePagerAdapter {
    public androidx.fragment.app.FragmentActivity fragmentManager;
    public ArrayList savedItems;

    public SavedState(FragmentManager manager) {
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public int getCount() {
        return savedItems == null ? 0 : savedItems.size();
    }

    @Override
    public Fragment getItem(int position) {
        return CountvalPageFragment.newInstance((BalanceItem) savedItems.get(position));
    }
}
