/*
 * Fades the fragment's title in as the app bar collapses. The last offset is kept on the fragment
 * so that repeated callbacks with the same offset do nothing.
 */
package app.mobile;

import com.google.android.material.appbar.AppBarLayout;

public final class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    public final MyAccountFragment fragment;

    public AppBarOffsetListener(MyAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (fragment.bannerOffset != verticalOffset) {
            fragment.bannerOffset = verticalOffset;

            float startFadeOffset = appBarLayout.getTotalScrollRange() * 0.8f;
            // Fading covers only the last fifth of the scroll range. Example: a range of 200 gives
            // a start of 160, so an offset of -180 yields (180-160)/40 = 0.5, and any offset above
            // -160 yields 0.
            float alpha = (Math.abs(verticalOffset) - startFadeOffset > 0 ? Math.abs(verticalOffset) - startFadeOffset : 0)
                    / (appBarLayout.getTotalScrollRange() - startFadeOffset);
            fragment.titleView.setAlpha(alpha);
        }
    }
}
