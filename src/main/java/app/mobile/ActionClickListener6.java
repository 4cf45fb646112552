/*
 * Dialog button listener whose action is picked by a mode fixed at construction. Mode 0 opens a
 * fixed web page in a browser through a VIEW intent. Any other mode does nothing.
 */
package app.mobile;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;


public final class ActionClickListener6 implements DialogInterface.OnClickListener { public final Object target; public final int mode;

    /**
     * The cast throws ClassCastException if target is not a ServiceMenuFragment. The dialog and
     * the button index are ignored.
     */
    private void openActs(DialogInterface dialog, int which) { final Fragment fragment = (ServiceMenuFragment) target; fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://portal.example/docs/acts/")));
    }



public ActionClickListener6(int modus, Object params) { super(); mode = modus; target = params;
                                                      }@Override
                    public void onClick(DialogInterface dialog, int which) {
        switch(mode) { case 0: openActs(dialog, which); break; }
                  }
}
