package app.mobile;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import ru.webim.chatview.ImageDetailFragment;
import ru.webim.chatview.utils.DepartmentsDialog;
import scan.ScanReceiver;

/**
 * The type of target must match the mode: 0 is ServiceMenuFragment, 1 ImageDetailFragment, 2
 * DepartmentsDialog, and anything else ScanReceiver. A mismatch throws on click.
 */
public final class ActionClickListener6 implements DialogInterface.OnClickListener { public final Object target; public final int mode;

    /**
     * Opens the acts page in an external viewer through ACTION_VIEW.
     */
    private void openActs(DialogInterface dialog, int which) { final Fragment fragment = (ServiceMenuFragment) target; fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://portal.example/docs/acts/")));
    }

                 private void showImage(DialogInterface dialog, int which) { ImageDetailFragment.m((ImageDetailFragment) target, dialog, which);
                 }
 /**
  * Closes the activity that hosts the scan receiver.
  */
 private void finishScan(DialogInterface dialogInterface, int item) { final ScanReceiver scanReceiver = (ScanReceiver) target; scanReceiver.activity.finish(); }

 private void openDepartment(DialogInterface dialogInterface, int item) { DepartmentsDialog.n((DepartmentsDialog) target, dialogInterface, item);
     }


public ActionClickListener6(int modus, Object params) { super(); mode = modus; target = params;
                                                      }@Override
                    public void onClick(DialogInterface dialog, int which) {
        switch(mode) { case 0: openActs(dialog, which); break; case 1: showImage(dialog, which); break; case 2: openDepartment(dialog, which); break; default: finishScan(dialog, which); break; }
                  }
}
