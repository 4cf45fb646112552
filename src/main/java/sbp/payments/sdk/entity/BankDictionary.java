package sbp.payments.sdk.entity;

import java.util.Objects;

/** A bank the picker shows: its name, its logo address and the deep link that opens its app. */
public final class BankDictionary {
    private final String bankName;
    private final String logoURL;
    private final String dboLink;

    public BankDictionary(String bankName, String logoURL, String dboLink) {
        this.bankName = bankName;
        this.logoURL = logoURL;
        this.dboLink = dboLink;
    }

    public final String getBankName() {
        return bankName;
    }

    public final String getLogoURL() {
        return logoURL;
    }

    /** The bank's schema, ':' and the payment link after its own scheme. */
    public final String getDboLink() {
        return dboLink;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof BankDictionary)) return false;
        BankDictionary that = (BankDictionary) other;
        return Objects.equals(bankName, that.bankName) && Objects.equals(logoURL, that.logoURL)
                && Objects.equals(dboLink, that.dboLink);
    }

    @Override
    public int hashCode() {
        return Objects.hash(bankName, logoURL, dboLink);
    }

    @Override
    public String toString() {
        return "BankDictionary(bankName=" + bankName + ", logoURL=" + logoURL + ", dboLink=" + dboLink + ")";
    }
}
