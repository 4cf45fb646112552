/*
 * Holds one account's data in public mutable fields and has no logic. Every field starts at its
 * Java default until something sets it: numbers read 0, flags false and references null. The two
 * lists are the exception, because they are created empty with the object.
 */
package app.mobile;

import java.util.ArrayList;
import java.util.Date;

import model.DataTuple;

/** One account of the local database, as DatabaseHelper.getAccountInfo reads it. */
public class AccountInfo {
    public int id;
    public String accountNo;
    public int orgId;
    public String name;
    public String address;
    public String addressText;
    public String email;
    public String emailValue;
    public String phone;
    public String phoneNumber;
    public int status;
    public int accountStatus;
    public int type;
    public int accountType;
    public int tariff;
    public int tariffCode;
    public int tariffType;
    public int regionId;
    public boolean enabled;
    public boolean disconnected;
    public boolean hasEmail;
    public boolean emailAllowed;
    public boolean hasExtendedAccess;
    public String ownerName;
    public String firstName;
    public String lastName;
    public String userName;
    public String personName;
    public String displayName;
    public String officeCode;
    public String code;
    public String category;
    public String subtitle;
    public String secondaryAccount;
    public String autopayId;
    public String dbName;
    public String login;
    public String token;
    public int bonusPoints;
    public int counterCount;
    public int personCount;
    public int factCount;
    public int roomCount;
    public double area;
    public double balance;
    public double balanceValue;
    public double debt;
    public double amountDue;
    /**
     * Boxed, so unlike the int fields it can be null when no status is known.
     */
    public Integer verifyStatus;
    /**
     * Both dates stay null until set, so readers must handle null.
     */
    public Date updatedAt;
    public Date closingDate;
    /** Bonus program: second = points, fourth = the program's name. */
    public DataTuple bonus;
    /** Card of the recurrent payment: fourth = the masked card number. */
    public DataTuple recurrent;
    /**
     * Final and created with the object, so these lists are never null, and their element types
     * are not fixed here.
     */
    public final ArrayList accounts = new ArrayList();
    public final ArrayList records = new ArrayList();
}
