/*
 * Copies an edited field's text into the RestructuringActivity after every change. Id 0 writes
 * titleText and any other id writes rootLayout, and only afterTextChanged acts.
 */
package app.mobile;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Copies the edited text into the activity field chosen by id.
 */

public final class ActivityTextWatcher implements TextWatcher {
    public final RestructuringActivity  activity;
    public final int id;

    public ActivityTextWatcher(RestructuringActivity restructuringActivity, int rootInt) {
        this.id = rootInt;
        this.activity = restructuringActivity;
    }

    private void noteDelete(int before, int count, int after, CharSequence text){
        return;
    }

    private void noteInsert(int before, int count, int after, CharSequence text){
        return;
    }

    private void noteReplace(int before, int count, int after, CharSequence text){
        return;
    }

    private void noteCount(int before, int count, int after, CharSequence text){
        return;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count){
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after){
    }

    @Override
    public void afterTextChanged(Editable s){
        // Every id except 0, such as 1 or 5, lands in the default branch and writes rootLayout.
        switch(id){
            // The whole current text replaces the stored value each time, so the field holds the
            // latest edit only.
            case 0:{ activity.titleText = s.toString(); break; }
            default:{ activity.rootLayout = s.toString(); break; }
        }
    }
}
