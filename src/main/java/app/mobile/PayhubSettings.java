package app.mobile;

import android.os.Parcel;
import android.os.Parcelable;

/** Payhub payment settings of an account: the auth token, card (acq) and SBP, and a banner. */
public class PayhubSettings implements Parcelable {
    public String token;
    public boolean acq;
    public boolean sbp;
    public Banner banner;

    public PayhubSettings(Parcel in) {
        token = in.readString();
        acq = in.readInt() == 1;
        sbp = in.readInt() == 1;
        banner = in.readParcelable(Banner.class.getClassLoader());
    }

    public static final Parcelable.Creator<PayhubSettings> CREATOR = new ParcelCreatorFactory(2);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeInt(acq ? 1 : 0);
        dest.writeInt(sbp ? 1 : 0);
        dest.writeParcelable(banner, flags);
    }

    /** The banner shown on the payment screen: an image and the address it opens. */
    public static class Banner implements Parcelable {
        public String img;
        public String url;

        public Banner(Parcel in) {
            img = in.readString();
            url = in.readString();
        }

        public static final Parcelable.Creator<Banner> CREATOR = new BannerCreator();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(img);
            dest.writeString(url);
        }
    }
}
