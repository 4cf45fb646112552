/*
 * Routes View clicks to one of three actions picked by actionType, reading the three untyped
 * fields as whatever that action needs. Case 0 opens the rating dialog for a request. Case 1
 * reacts to the bad-rating button. Case 2 sends the collected rating and dismisses the dialog.
 * FeedbackDialogHelper.showRatingDialog creates the case 1 and case 2 listeners for the same
 * dialog.
 */
package app.mobile;

import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;

public final class ClickActionListener implements View.OnClickListener
{
    /**
     * target, data and extra are cast on each click to the types the chosen case expects, so a
     * listener built with mismatched objects fails with ClassCastException only when it is
     * clicked.
     */
    public final Object target;
    public final Object data;
    public final Object extra;
    public final int actionType;

    public ClickActionListener(final Object target, final Object data, final Object extra, final int actionType) {
        this.actionType = actionType;
        this.target = target;
        this.data = data;
        this.extra = extra;
    }

    @Override
    public final void onClick(final View view) {
        // Any actionType other than 0, 1 or 2 makes the click do nothing.
        switch (this.actionType) {
            case 0: {
                final RequestDetailActivity activity = (RequestDetailActivity)this.target;
                final String s = (String)this.data;
                final RequestItem requestItem = (RequestItem)this.extra;
                final int flag_NONE = RequestDetailActivity.FLAG_NONE;
                // A fresh helper is created per click, so its state and owner start as empty
                // strings for this dialog.
                new FeedbackDialogHelper().showRatingDialog(activity, new RatingResultHandler(activity, s, requestItem, 0));
                return;
            }
            // Bad rating: stores "BAD", shows the comment layout and empties the
            // comment field.
            case 1: {
                final FeedbackDialogHelper feedbackDialogHelper = (FeedbackDialogHelper)this.target;
                final LinearLayout linearLayout = (LinearLayout)this.data;
                final EditText editText = (EditText)this.extra;
                feedbackDialogHelper.state = "BAD";
                linearLayout.setVisibility(View.VISIBLE);
                editText.setText("");
                return;
            }
            case 2: {
                final FeedbackDialogHelper feedbackDialogHelper2 = (FeedbackDialogHelper)this.target;
                final TwoStringCallback twoStringCallback = (TwoStringCallback)this.data;
                final androidx.appcompat.app.AlertDialog alertDialog = (androidx.appcompat.app.AlertDialog)this.extra;
                // Sends the helper's state and owner as the two result strings, then dismisses the
                // dialog itself, because this listener replaces the Send button's default handler.
                twoStringCallback.onResult((String)feedbackDialogHelper2.state, (String)feedbackDialogHelper2.owner);
                alertDialog.dismiss();
                return;
            }
        }
    }
}
