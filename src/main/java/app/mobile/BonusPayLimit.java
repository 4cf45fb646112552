/*
 * Parcelable record of one payment limit: a service code, a limit percent and a priority. It is
 * written and read in the same order, with service_code first even though limit_percent is
 * declared first. BonusInfo rebuilds lists of these through this CREATOR.
 */
package app.mobile;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
class BonusPayLimit implements Parcelable {
    int limit_percent;
    int service_code;
    int priority;

    public BonusPayLimit(Parcel in) {
        // The reads must follow writeToParcel's order, not the field declaration order.
        service_code = in.readInt();
        limit_percent = in.readInt();
        priority = in.readInt();
    }

    public static final Parcelable.Creator<BonusPayLimit> CREATOR = new ParcelCreatorFactory(1);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(service_code);
        dest.writeInt(limit_percent);
        dest.writeInt(priority);
    }
}
