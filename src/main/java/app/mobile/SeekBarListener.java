/*
 * Reacts to seek bar moves on two screens, and the constructor used picks the mode. Mode 0 updates
 * a points label and enables its button only for a nonzero value. Mode 1 writes the month count
 * with the matching plural word, stores it on the form and hides the control for 1 to 12 months.
 */
package app.mobile;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    /**
     * Held as the common base type and cast back to the concrete activity that the mode's
     * constructor took.
     */
    public final androidx.appcompat.app.AppCompatActivity host;
    public final TextView control;
    public final TextView label;

    public SeekBarListener(BonusFinesActivity activity, Button button, TextView label) {
        super();
        this.mode = 0;
        this.host = activity;
        this.control = button;
        this.label = label;
    }

    /**
     * Takes the label before the control, the reverse of the other constructor's button-then-label
     * order.
     */
    public SeekBarListener(RestructuringFormActivity activity, TextView label, TextView control) {
        super();
        this.mode = 1;
        this.host = activity;
        this.label = label;
        this.control = control;
    }

    public final void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        switch (this.mode) {
            case 0:
                BonusFinesActivity activity = (BonusFinesActivity) this.host;
                Button button = (Button) this.control;
                if (value == 0) {
                    button.setEnabled(false);
                } else {
                    button.setEnabled(true);
                }

                TextView pointsLabel = this.label;
                // The points figure is exchangeRate times the value: with a rate of 10 and a value
                // of 5, the label reads the formatted count for 50, then 5 and the ruble word in
                // brackets.
                String text = AppUtils.formatPointsCount(activity, activity.exchangeRate * value) + " (" + value + " " + activity.getString(R.string.ruble) + ")";
                pointsLabel.setText(text);
                break;
            default:
                RestructuringFormActivity host = (RestructuringFormActivity) this.host;
                long monthCount = (long) value;
                int resId;
                // pluralIndex picks the word form: 1 gives month1, 2 gives month2, and any other
                // index gives month5.
                int pluralForm = AppUtils.pluralIndex(monthCount);
                if (pluralForm == 1) {
                    resId = R.string.month1;
                } else if (pluralForm == 2) {
                    resId = R.string.month2;
                } else {
                    resId = R.string.month5;
                }
                String monthWord = host.getString(resId);
                TextView monthLabel = this.label;
                String monthText = String.valueOf(monthCount) + " " + monthWord;
                monthLabel.setText(monthText);
                host.monthCount = value;
                // The control is hidden for values 1 to 12 and shown otherwise, including 0.
                if (value >= 1 && value <= 12) {
                    this.control.setVisibility(View.GONE);
                } else {
                    this.control.setVisibility(View.VISIBLE);
                }
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (this.mode) {
            default:
        }
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (this.mode) {
            default:
        }
    }
}
