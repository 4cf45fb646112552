package app.mobile;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One request of the account (table request). The list rows read the same values as title
 * (number), date, description (topic), notice (text), state (status name), mode (status id),
 * extInfo (change date), reply (outgoing number), result_memo (result), unread (badge) and
 * allowRate (rated).
 */
public class RequestItem implements Parcelable {
    public int id;
    public String registrationNumber;
    public Date registrationDate;
    public String topic;
    public int statusId;
    public String statusName;
    public String changeDate;
    public String textRequest;
    public String textResult;
    public String outNumber;
    public boolean unread;
    public boolean rate;
    public String title;
    public Date date;
    public String description;
    public String notice;
    public String state;
    public int mode;
    public String extInfo;
    public String reply;
    public String result_memo;
    public boolean allowRate;
    public String number;
    public String subject;
    public int status;
    public String text;
    public String answer;
    public String account;
    public String address;
    public boolean read;
    public boolean closed;

    public RequestItem() {
    }

    public RequestItem(int id, String regNum, Date regDate, String topic, int statusId, String statusName,
            String changeDate, String textRequest, String textResult, String outNumber, Boolean badge, Boolean rated) {
        this.id = id;
        registrationNumber = title = number = regNum;
        registrationDate = date = regDate;
        this.topic = description = subject = topic;
        this.statusId = mode = status = statusId;
        this.statusName = state = statusName;
        this.changeDate = extInfo = changeDate;
        this.textRequest = notice = text = textRequest;
        this.textResult = result_memo = answer = textResult;
        this.outNumber = reply = outNumber;
        unread = badge;
        read = !badge;
        rate = allowRate = rated;
        closed = statusId == 1;
    }

    /**
     * ParcelCreatorFactory's default kind reads the twelve values in the constructor's order into
     * number, date, subject, status, statusName, text, answer, account, address, read and closed;
     * the constructor then spreads them to the names the screens read (the detail screen gets its
     * request through an intent).
     */
    public static final Parcelable.Creator<RequestItem> CREATOR = new Parcelable.Creator<RequestItem>() {
        final ParcelCreatorFactory factory = new ParcelCreatorFactory(-1);

        @Override
        public RequestItem createFromParcel(Parcel parcel) {
            RequestItem r = (RequestItem) factory.createFromParcel(parcel);
            return new RequestItem(r.id, r.number, r.date, r.subject, r.status, r.statusName, r.text, r.answer, r.account, r.address, r.read, r.closed);
        }

        @Override
        public RequestItem[] newArray(int size) {
            return (RequestItem[]) factory.newArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /** In the constructor's order, which ParcelCreatorFactory's default kind reads. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(registrationNumber);
        dest.writeLong(registrationDate.getTime());
        dest.writeString(topic);
        dest.writeInt(statusId);
        dest.writeString(statusName);
        dest.writeString(changeDate);
        dest.writeString(textRequest);
        dest.writeString(textResult);
        dest.writeString(outNumber);
        dest.writeInt(unread ? 1 : 0);
        dest.writeInt(rate ? 1 : 0);
    }
}
