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
    public ArrayList items;
    public ArrayList accounts;
    public ArrayList accountData;

    public static final Parcelable.Creator<AgentAccount> CREATOR = new ParcelCreatorFactory(5);

    @Override
    public int describeContents() {
        return 0;
    }

    /** In the order ParcelCreatorFactory kind 5 reads. */
    @Override
    public void writeToParcel(Parcel dest, int f) {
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
    }
}
