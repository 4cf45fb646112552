/*
 * Handles a dialog button press for one of several background tasks, choosing the behaviour by
 * kind. The value field carries the button choice, or in the default case an account string. The
 * first four branches send the user to MainActivity with an account extra, some of them only for
 * choice "0". The default branch restarts a password reset instead.
 */
package app.mobile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.ArrayList;

public final class DialogClickListener3 implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick: 0 to 3 cast the task to specific task types, and any other
     * value treats it as a ResetPassTask.
     */
    public final int kind;
    public final AsyncTask task;
    public final Object value;

    public DialogClickListener3(AsyncTask task, Object value, int kind) {
        this.kind = kind;
        this.task = task;
        this.value = value;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                final ServerRequestTask task = (ServerRequestTask) this.task;
                final CountvalAddActivity activity = (CountvalAddActivity) task.owner;
                // An int value of 0 means the drafts held in the task's extra are stored locally
                // before leaving, each with a fixed last argument of 77.
                if ((int) value == 0) {
                    ArrayList<CountvalDraft> temp = (ArrayList<CountvalDraft>) task.extra;
                    for (CountvalDraft item : temp) {
                        DatabaseHelper.insertCountval(activity.database, item.counter.cplugId, item.counter.number, item.endDate, item.amount, 77);
                    }
                }
                // Navigation and dismissal happen for any value, unlike the other cases.
                Intent main = new Intent(activity, MainActivity.class);
                main.putExtra("account", activity.account);
                activity.startActivity(main);
                dialog.dismiss();

                break;
            }
            case 1: {
                final ServerRequestTask task1 = (ServerRequestTask) this.task;
                // Navigates only when the choice is "0" and the task's extra is a ReportActivity;
                // in this case owner holds the account string rather than an activity.
                if (((String) value).equals("0") && (task1.extra instanceof ReportActivity)) {
                    Intent main = new Intent((Context) task1.extra, MainActivity.class);
                    main.putExtra("account", (String) task1.owner);
                    ((Context) task1.extra).startActivity(main);
                }
                break;
            }
            case 2: {
                final SendReportTask task2 = (SendReportTask) this.task;
                if (((String) value).equals("0")) {
                    Intent main = new Intent(task2.activity, MainActivity.class);
                    main.putExtra("account", task2.activity.account);
                    task2.activity.startActivity(main);
                }
                break;
            }
            case 3: {
                final BackgroundTask task3 = (BackgroundTask) this.task;
                if (((String) value).equals("0")) {
                    // The task's target must be a ReportActivity; it supplies both the context and
                    // the account.
                    Intent main = new Intent((ReportActivity) task3.target, MainActivity.class);
                    main.putExtra("account", ((ReportActivity) task3.target).account);
                    ((ReportActivity) task3.target).startActivity(main);
                }
                break;
            }
            default: {
                // Takes the account from value and shows it in the input. It then stores a new
                // ResetPassTask, built with argument 1, on the activity before executing it, so
                // later code on the activity reaches the running task.
                final ResetPassActivity activity1 = ((ResetPassTask) this.task).activity;
                activity1.account = (String) value;
                activity1.inputAccount.setText(activity1.account);
                activity1.mAuthTask = new ResetPassTask(activity1, 1);
                activity1.mAuthTask.execute();
            }
        }
    }
}
