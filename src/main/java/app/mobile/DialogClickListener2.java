/*
 * Dialog button listener bound to an ActionClickListener5 owner. Mode 0 shows the owner fragment's
 * dialog again. Any other mode starts a new BackgroundTask of kind 0 on the MyAccountFragment and
 * replaces that fragment's apiTask reference.
 */
package app.mobile;

import android.content.DialogInterface;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final ActionClickListener5 owner; public final int mode;

    private void showDialog(DialogInterface dialog, final int which) { owner.fragment.dialog.show();
    }

    /**
     * A new task is built on each click because an AsyncTask instance can be executed only once.
     */
    private void startTask(DialogInterface dialog, final int which) { final MyAccountFragment fragment = owner.fragment; fragment.apiTask = new BackgroundTask(0, fragment); fragment.apiTask.execute(new String[0]); }@Override
    public void onClick(DialogInterface dialog, final int which) { switch(mode) { case 0: showDialog(dialog, which); break; case 1: default: startTask(dialog, which); break; }
                                                                }

                       public DialogClickListener2(ActionClickListener5 actionClickListener5, int modus) { super(); mode = modus; owner = actionClickListener5; }}
