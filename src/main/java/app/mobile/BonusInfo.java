/*
 * Carries an account's bonus balance, two exchange rates, a transfer percent and a list of
 * BonusPayLimit entries between screens as a Parcelable; BonusFinesActivity reads it as the
 * bonusInfo extra. The constructor and writeToParcel must handle the fields in the same order,
 * because the parcel holds values by position only. formatPoints picks the plural word for a point
 * count through AppUtils.pluralIndex.
 */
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

    public BonusInfo(Parcel in) {
        // This order must match writeToParcel exactly. Swapping any two reads would shift every
        // later value.
        bonus_saldo = in.readInt();
        payment_exchange_rate = in.readInt();
        fines_payment_exchange_rate = in.readInt();
        transfer_percent = in.readInt();
        // Pairs with writeTypedList below and builds each element through BonusPayLimit.CREATOR.
        limit = in.createTypedArrayList(BonusPayLimit.CREATOR);
    }

    public static final Parcelable.Creator<BonusInfo> CREATOR = new ParcelCreatorFactory(0);

    /**
     * The word for n points in the plural form n takes ("балл", "балла", "баллов"), without the
     * number: 21 gives point1, 3 point2, 11 point5. The bonus header puts it after the count.
     */
    public static String formatPoints(android.content.Context context, long n) {
        final int form = AppUtils.pluralIndex(Long.valueOf(n)).intValue();
        if (form == 1) {
            return context.getString(R.string.point1);
        }
        // Any index other than 1 or 2 falls through to point5.
        return context.getString(form == 2 ? R.string.point2 : R.string.point5);
    }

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
