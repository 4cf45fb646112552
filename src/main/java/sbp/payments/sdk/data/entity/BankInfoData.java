package sbp.payments.sdk.data.entity;

/** One entry of the bank dictionary as the server sends it (read by Gson). */
public final class BankInfoData {
    private String bankName;
    private String logoURL;
    private String schema;

    public final String getBankName() {
        return bankName;
    }

    public final String getLogoURL() {
        return logoURL;
    }

    /** The scheme of the bank's app, such as "bank100000000111". */
    public final String getSchema() {
        return schema;
    }
}
