/*
 * A Parcelable account record with public mutable fields. writeToParcel first writes the block
 * that ParcelCreatorFactory kind 5 reads and then the remaining fields. CREATOR lets the factory
 * build the object from that first block and reads the rest itself in the same order. A field
 * added to one side must be added to the other at the same position, or every later value reads
 * shifted.
 */
package app.mobile;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** An account the user pays through an agent provider (tables agent_accountprovider, agent_provider). */
public class AgentAccount implements Parcelable {
    public ArrayList<String> names;
    public ArrayList<String> numbers;
    public String account;
    public String accountNo;
    public String accountNumber;
    public String number;
    public String provider;
    public String providerName;
    public String providerCode;
    public String providerAccount;
    public String agentName;
    public String title;
    public String description;
    public String address;
    public String comment;
    public String code;
    public String balance;
    public String dateUpdate;
    public String regNum;
    public String regDate;
    public String iconPath;
    public String organizationLogo;
    public int type;
    public int status;
    public int flags;
    public int color;
    public int position;
    public int paymentCount;
    public double amount;
    public double feePercent;
    /**
     * These three raw lists are not written separately. After unparcelling they are the very same
     * list object as numbers.
     */
    public ArrayList items;
    public ArrayList accounts;
    public ArrayList accountData;

    /**
     * ParcelCreatorFactory kind 5 reads the fields it knows; the rest that the payment screens and
     * the payment list read follow them.
     */
    public static final Parcelable.Creator<AgentAccount> CREATOR = new Parcelable.Creator<AgentAccount>() {
        @Override
        public AgentAccount createFromParcel(Parcel in) {
            // The factory consumes the first block and creates the object. From here on, each read
            // must mirror the second half of writeToParcel type for type.
            AgentAccount a = (AgentAccount) new ParcelCreatorFactory(5).createFromParcel(in);
            a.numbers = in.createStringArrayList();
            a.accountNo = in.readString();
            a.accountNumber = in.readString();
            a.number = in.readString();
            a.providerCode = in.readString();
            a.providerAccount = in.readString();
            a.agentName = in.readString();
            a.description = in.readString();
            a.balance = in.readString();
            a.dateUpdate = in.readString();
            a.regNum = in.readString();
            a.regDate = in.readString();
            a.iconPath = in.readString();
            a.organizationLogo = in.readString();
            a.color = in.readInt();
            a.paymentCount = in.readInt();
            a.feePercent = in.readDouble();
            // One list under four names: a change made through any of them shows through the
            // others, and only numbers goes back into a parcel.
            a.items = a.numbers;
            a.accounts = a.numbers;
            a.accountData = a.numbers;
            return a;
        }

        @Override
        public AgentAccount[] newArray(int size) {
            return new AgentAccount[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags apply.
        return 0;
    }

    /** In the order ParcelCreatorFactory kind 5 reads, then the rest in the order CREATOR reads. */
    @Override
    public void writeToParcel(Parcel dest, int f) {
        // A null list is written as null and reads back as null from createStringArrayList.
        dest.writeStringList(names);
        dest.writeString(account);
        dest.writeString(provider);
        dest.writeString(providerName);
        dest.writeString(title);
        dest.writeString(address);
        dest.writeString(comment);
        dest.writeInt(type);
        dest.writeString(code);
        dest.writeInt(status);
        dest.writeDouble(amount);
        dest.writeInt(position);
        dest.writeInt(flags);
        // The own accounts holding it (numbers, items, accounts and accountData are one list).
        dest.writeStringList(numbers);
        dest.writeString(accountNo);
        dest.writeString(accountNumber);
        dest.writeString(number);
        dest.writeString(providerCode);
        dest.writeString(providerAccount);
        dest.writeString(agentName);
        dest.writeString(description);
        dest.writeString(balance);
        dest.writeString(dateUpdate);
        dest.writeString(regNum);
        dest.writeString(regDate);
        dest.writeString(iconPath);
        dest.writeString(organizationLogo);
        // The two ints and the double come last, matching the reader's readInt, readInt,
        // readDouble at the end. Swapping any of them would misread the values.
        dest.writeInt(color);
        dest.writeInt(paymentCount);
        dest.writeDouble(feePercent);
    }
}
