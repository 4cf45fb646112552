/*
 * On a touch, it clears focus from the list and hides the soft keyboard for the touched view's
 * window. It then returns false so the touch is not consumed and the view still handles it. Mode 0
 * gets the keyboard service through a CountvalAddActivity host, and any other mode through a
 * RefundFormActivity host, so the host passed in must match the mode.
 */
package app.mobile;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

public final class KeyboardHideListener implements View.OnTouchListener {
	public final int mode;
	public final AppCompatActivity host;
	public final ListView listView;
	
	public KeyboardHideListener(AppCompatActivity ref, ListView l, int pMode) {
		mode=pMode;
		host=ref;
		listView=l;
	}
	
	private final boolean keyboardA(View view, MotionEvent motionevent) {
        listView.clearFocus();
        InputMethodManager inputmethodmanager = (InputMethodManager)((CountvalAddActivity)host).getSystemService("input_method");
        inputmethodmanager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        return false;
	}
	
	private final boolean keyboardB(View view, MotionEvent motionevent) {
        listView.clearFocus();
        InputMethodManager inputmethodmanager = (InputMethodManager)((RefundFormActivity)host).getSystemService("input_method");
        inputmethodmanager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        return false;
	}
	
	@Override
	public final boolean onTouch(View view, MotionEvent motionevent) {
        switch(mode){
            case 0: return keyboardA(view, motionevent);
            default: return keyboardB(view, motionevent);
        }
	}
}
