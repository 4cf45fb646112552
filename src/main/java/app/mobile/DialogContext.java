package app.mobile;

/** What a ClickHandler dialog acts on: the agent screen, the account and the chosen action. */
public class DialogContext {
    public AgentPaymentFragment fragment;
    public Integer action;
    public AccountInfo account;
}
