package app.mobile;

import androidx.recyclerview.widget.a3_2;

public final class DialogShowRunnable implements Runnable{

    public final int kind;

    public final a3_2 dialog;

    public DialogShowRunnable(a3_2 builder, int state)
    {
        this.kind = state;
        dialog = builder;
    }

    @Override
    public final void run()
    {
        // Both branches call n() on the stored builder, so kind does not change the behaviour.
        switch (kind) {
            case 0:

        final a3_2 R = dialog;
        R.n();
                    return;
            default:

        final a3_2 builder2 = dialog;
        builder2.n();
        }
    }
}
