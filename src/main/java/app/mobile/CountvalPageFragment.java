/*
 * Builds a counter page in code: newInstance copies three fields of a BalanceItem into the
 * fragment arguments, and onCreateView reads them back to fill a card with a title line and an
 * optional tariff line. Because the content lives in the arguments rather than in fields, the
 * system can recreate the fragment with the same text.
 */
package app.mobile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

/**
 * One page of CountvalFragment's counter pager (SavedState): a card with the counter's name or
 * number and, below it, its reading type / tariff.
 */
public final class CountvalPageFragment extends Fragment {

    public static CountvalPageFragment newInstance(BalanceItem counter) {
        final Bundle args = new Bundle();
        args.putString("cplugId", counter.cplugId);
        args.putString("number", counter.number);
        // tariffName falls back to description when it is null; if both are null, the tariff line
        // ends up hidden.
        args.putCharSequence("tariffName", counter.tariffName != null ? counter.tariffName : counter.description);
        final CountvalPageFragment fragment = new CountvalPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment made without newInstance has no arguments; the empty bundle then gives an
        // empty title and a hidden tariff line.
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final float density = getResources().getDisplayMetrics().density;
        // Sizes are given in dp and turned into pixels; at density 2.0 the padding is 32 px and
        // the corner radius is 16 px.
        final int pad = (int) (16 * density);

        final CardView card = new CardView(requireContext());
        card.setRadius(8 * density);
        card.setCardElevation(2 * density);
        card.setUseCompatPadding(true);

        final LinearLayout column = new LinearLayout(requireContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_VERTICAL);
        column.setPadding(pad, pad, pad, pad);

        final TextView title = new TextView(requireContext());
        title.setId(R.id.textViewTitle);
        title.setTextSize(18);
        final String number = args.getString("number", "");
        // A null or empty number shows cplugId instead.
        title.setText(TextUtils.isEmpty(number) ? args.getString("cplugId", "") : number);
        column.addView(title);

        final TextView tariff = new TextView(requireContext());
        tariff.setId(R.id.textViewTariff);
        final CharSequence tariffName = args.getCharSequence("tariffName");
        tariff.setText(tariffName);
        // GONE rather than INVISIBLE, so an empty tariff takes no space in the column.
        tariff.setVisibility(TextUtils.isEmpty(tariffName) ? View.GONE : View.VISIBLE);
        column.addView(tariff);

        card.addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return card;
    }
}
