/*
 * Handles taps on the bonus-program screen, with the kind given at construction picking the
 * action. Kinds 0 to 2 each open a PDF through AppUtils.openPdf, and any other kind starts an
 * AccountTask.
 */
package app.mobile;

import android.content.Context;
import android.view.View;

public final class BonusInfoClickListener implements View.OnClickListener {

    public final int kind;
    public final BonusAboutActivity activity;

    public BonusInfoClickListener(BonusAboutActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Each PDF case passes two string resources to openPdf, and the activity serves as the
        // Context. Kinds outside 0 to 2, negatives included, reach the default branch, which
        // builds AccountTask with code 4 and executes it once per tap.
        switch (kind) {
            case 0: {
                Context context = activity;
                AppUtils.openPdf(context, context.getString(R.string.bonus_program_info), context.getString(R.string.about_bonus_program));
                break;
            }
            case 1: {
                Context context = activity;
                AppUtils.openPdf(context, context.getString(R.string.bonus_program_agreement), context.getString(R.string.bonus_agreement));
                break;
            }
            case 2: {
                Context context = activity;
                AppUtils.openPdf(context, context.getString(R.string.bonus_program_personal_data), context.getString(R.string.bonus_personal_data));
                break;
            }
            default: {
                AccountTask task = new AccountTask(4, activity);
                task.execute();
            }
        }
    }
}
