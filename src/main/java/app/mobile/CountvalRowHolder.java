package app.mobile;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of one CountvalAdapter row (item_countval_cplug), kept as the row's tag.
 */
public final class CountvalRowHolder {
    public EditText input;
    public TextView errorText, titleView, tariffText, countDate, prevCountval;
    public LinearLayout prevLayout;
    public Button addPhotoButton;
    public CountvalTextWatcher watcher;
}
