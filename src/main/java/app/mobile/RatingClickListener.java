package app.mobile;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * "Great" (kind 0) or "Fine" (kind 1) in the rating dialog: stores the mark, hides the comment
 * block and enables Send.
 */
public final class RatingClickListener implements View.OnClickListener {
    public final FeedbackDialogHelper helper;
    public final LinearLayout commentLayout;
    public final Button sendButton;
    public final int kind;

    public RatingClickListener(FeedbackDialogHelper helper, LinearLayout commentLayout, Button sendButton, int kind) {
        this.helper = helper;
        this.commentLayout = commentLayout;
        this.sendButton = sendButton;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        helper.state = kind == 0 ? "GREAT" : "FINE";
        commentLayout.setVisibility(View.GONE);
        sendButton.setEnabled(true);
    }
}
