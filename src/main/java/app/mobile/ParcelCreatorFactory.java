/*
 * One Parcelable.Creator serves several types, picked by kind. Kinds 0 to 3 hand the parcel to
 * each type's Parcel constructor, 4 builds PromoData, 5 builds AgentAccount, and any other value
 * builds RequestItem. newArray uses the same mapping, so one creator makes objects and arrays of a
 * single type. Kinds 4, 5 and the default read fields inline, so their read order must match the
 * order the writing side used exactly; a mismatch shifts every later field.
 */
package app.mobile;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public final class ParcelCreatorFactory implements Parcelable.Creator {
    public final int kind;

    public ParcelCreatorFactory(int k) {
        this.kind = k;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (kind) {
            case 0: {
                return new BonusInfo(parcel);
            }
            case 1: {
                return new BonusPayLimit(parcel);
            }
            case 2: {
                return new PayhubSettings(parcel);
            }
            case 3: {
                return new WebimMessage(parcel);
            }
            case 4: {
                final PromoData d = new PromoData();
                d.code = parcel.readString();
                d.title = parcel.readString();
                d.subtitle = parcel.readString();
                d.info = parcel.readString();
                d.url = parcel.readString();
                // Dates travel as epoch milliseconds in a long.
                d.startDate = new Date(parcel.readLong());
                d.endDate = new Date(parcel.readLong());
                return d;
            }
            case 5: {
                final AgentAccount a = new AgentAccount();
                // The names list is read first, as a string list, before the scalar fields.
                a.names = parcel.createStringArrayList();
                a.account = parcel.readString();
                a.provider = parcel.readString();
                a.providerName = parcel.readString();
                a.title = parcel.readString();
                a.address = parcel.readString();
                a.comment = parcel.readString();
                a.type = parcel.readInt();
                a.code = parcel.readString();
                a.status = parcel.readInt();
                a.amount = parcel.readDouble();
                a.position = parcel.readInt();
                a.flags = parcel.readInt();
                return a;
            }
            default: {
                final RequestItem r = new RequestItem();
                r.id = parcel.readInt();
                r.number = parcel.readString();
                r.date = new Date(parcel.readLong());
                r.subject = parcel.readString();
                r.status = parcel.readInt();
                r.statusName = parcel.readString();
                r.text = parcel.readString();
                r.answer = parcel.readString();
                r.account = parcel.readString();
                r.address = parcel.readString();
                boolean read;
                // Booleans are stored as ints, with read before closed. Only 1 gives true; any
                // other value gives false.
                if (parcel.readInt() == 1) {
                    read = true;
                } else {
                    read = false;
                }
                r.read = read;
                boolean closed = false;
                if (parcel.readInt() == 1) {
                    closed = true;
                }
                r.closed = closed;
                return r;
            }
        }
    }

    @Override
    public final Object[] newArray(int n) {
        switch (kind) {
            case 0:
                return new BonusInfo[n];
            case 1:
                return new BonusPayLimit[n];
            case 2:
                return new PayhubSettings[n];
            case 3:
                return new WebimMessage[n];
            case 4:
                return new PromoData[n];
            case 5:
                return new AgentAccount[n];
            // Every kind outside 0 to 5 maps to RequestItem arrays, matching createFromParcel.
            default:
                return new RequestItem[n];
        }
    }
}
