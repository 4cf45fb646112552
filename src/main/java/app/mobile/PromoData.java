package app.mobile;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/** A promo action of the account's company (tables promoaction and promocode). */
public class PromoData implements Parcelable {
    public String title;
    public String description;
    public String subtitle;
    public String text;
    public String terms;
    public String info;
    public String url;
    public String link;
    public String imageUrl;
    public String promoCode;
    public String promocode;
    public String code;
    public Date dateBegin;
    public Date dateEnd;
    public Date startDate;
    public Date endDate;

    public static final Parcelable.Creator<PromoData> CREATOR = new ParcelCreatorFactory(4);

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * In the order ParcelCreatorFactory kind 4 reads them back: the code, title, description (read
     * as subtitle), terms (read as info), url and the dates (read as startDate and endDate), the
     * names PromoActivity and PromoClickListener use.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(promoCode);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(terms);
        dest.writeString(url);
        dest.writeLong(dateBegin.getTime());
        dest.writeLong(dateEnd.getTime());
    }
}
