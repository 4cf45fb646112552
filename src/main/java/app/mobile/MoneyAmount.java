package app.mobile;

/** One payment made to an agent provider, with the receipt file. */
public class MoneyAmount {
    public AgentAccount agentAccount;
    public String datePayment;
    public String description;
    public String payAmount;
    public String fileURL;
}
