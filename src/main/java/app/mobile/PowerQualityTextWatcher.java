/*
 * Copies the text of one input field into the matching field of PowerQualityActivity after every
 * edit. The index passed to the constructor chooses the target, so one instance is attached per
 * field. Index 6 is a date field: its text is parsed strictly as "dd.MM.yyyy" once it reaches that
 * length.
 */
package app.mobile;

import android.text.Editable;
import android.text.TextWatcher;

import java.text.SimpleDateFormat;

public final class PowerQualityTextWatcher implements TextWatcher {
    /**
     * Values 0 to 9 each map to their own activity field; any other value, including negatives,
     * writes eleventhInputText.
     */
    public final int fieldIndex;
    public final PowerQualityActivity activity;

    public PowerQualityTextWatcher(PowerQualityActivity activity, int i) {
        this.fieldIndex = i;
        this.activity = activity;
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable editable) {
        switch (fieldIndex) {
            case 0:
                activity.firstInputText = editable.toString();
                break;
            case 1:
                activity.secondInputText = editable.toString();
                break;
            case 2:
                activity.thirdInputText = editable.toString();
                break;
            case 3:
                activity.fourthInputText = editable.toString();
                break;
            case 4:
                activity.fifthInputText = editable.toString();
                break;
            case 5:
                activity.sixthInputText = editable.toString();
                break;
            case 6:
                PowerQualityActivity powerQualityActivity = this.activity;
                // Parsing only happens at exactly ten characters, the length of "dd.MM.yyyy".
                // Shorter or longer text leaves the previously parsed date unchanged.
                if (editable.toString().length() == 10) {
                    try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
                        // Strict parsing rejects values such as day 32 or month 13 instead of
                        // rolling them into the next month or year.
                        simpleDateFormat.setLenient(false);
                        powerQualityActivity.date = simpleDateFormat.parse(editable.toString());
                        break;
                    } catch (Exception e) {
                        // A failed parse clears the date, so the activity sees null rather than a
                        // stale value for a malformed full-length entry.
                        powerQualityActivity.date = null;
                        e.printStackTrace();
                        break;
                    }
                }
                break;
            case 7:
                activity.eighthInputText = editable.toString();
                break;
            case 8:
                activity.ninthInputText = editable.toString();
                break;
            case 9:
                activity.tenthInputText = editable.toString();
                break;
            default:
                activity.eleventhInputText = editable.toString();
                break;
        }
    }

    /**
     * Only afterTextChanged is needed, since it sees the final text of each edit.
     */
    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
