package app.mobile;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.SearchView;

/**
 * Callback picked by kind. 0 only holds the PinActivity for its biometric prompt; 1 and 2 take the
 * location permission answer for the Google and the Huawei map; 3 and 4 filter the street and the
 * city picker of the registration form as the user types.
 */
public final class CallbackAdapter implements ActivityResultCallback<Boolean>, SearchView.OnQueryTextListener {
    public final int kind;
    public final Object target;

    public CallbackAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onActivityResult(Boolean granted) {
        if (!Boolean.TRUE.equals(granted)) return;
        if (kind == 1) GeolocationFragment.requestLocationUpdate((GeolocationFragment) target);
        else if (kind == 2) ((HuaweiMapFragment) target).enableMyLocation();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        RegistrationActivity activity = ((RegistrationClickListener) target).activity;
        (kind == 3 ? activity.streetOption : activity.cityOption).getFilter().filter(text);
        return true;
    }
}
