package app.mobile;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
class BonusInfo implements Parcelable {
    int bonus_saldo;
    int payment_exchange_rate;
    int fines_payment_exchange_rate;
    int transfer_percent;
    ArrayList<BonusPayLimit> limit;

    /**
     * Fields are read in exactly the order writeToParcel writes them: four ints, then the limit
     * list. Both sides must change together.
     */
    public BonusInfo(Parcel in) {
        bonus_saldo = in.readInt();
        payment_exchange_rate = in.readInt();
        fines_payment_exchange_rate = in.readInt();
        transfer_percent = in.readInt();
        limit = in.createTypedArrayList(BonusPayLimit.CREATOR);
    }

    public static final Parcelable.Creator<BonusInfo> CREATOR = new ParcelCreatorFactory(0);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bonus_saldo);
        dest.writeInt(payment_exchange_rate);
        dest.writeInt(fines_payment_exchange_rate);
        dest.writeInt(transfer_percent);
        dest.writeTypedList(limit);
    }
}
