/*
 * Holds one message as a Parcelable. The Parcel constructor reads kind, clientSideId, name,
 * avatar, text and ts in exactly the order that writeToParcel writes them. CREATOR comes from
 * ParcelCreatorFactory with code 3.
 */
package app.mobile;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
class WebimMessage implements Parcelable {
    String kind, clientSideId, name, avatar, text;
    Double ts;

    public WebimMessage(Parcel in) {
        kind = in.readString();
        clientSideId = in.readString();
        name = in.readString();
        avatar = in.readString();
        text = in.readString();
        ts = in.readDouble();
    }

    public static final Creator<WebimMessage> CREATOR = new ParcelCreatorFactory(3);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(kind);
        dest.writeString(clientSideId);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(text);
        // writeDouble takes a primitive, so a null ts throws NullPointerException when it is
        // unboxed.
        dest.writeDouble(ts);
    }
}
