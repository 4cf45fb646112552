package app.mobile;

/** What a ClickHandler dialog acts on: the agent screen, the account and the chosen action. */
public class DialogContext {
    public AgentPaymentFragment fragment;
    public Integer action;
    public AccountInfo account;

    /**
     * The remove question of an agent account row (AccountDialogListener): the agent page, the
     * row's list position, and as the account the own accounts holding the provider account
     * (accounts), the provider account (token) and the provider's code (login), which
     * AgentProviderTask's delete takes in that order.
     */
    public DialogContext(AccountDialogListener listener) {
        fragment = listener.fragment;
        action = listener.action;
        account = new AccountInfo();
        account.accounts.addAll(listener.account.numbers);
        account.token = listener.account.account;
        account.login = listener.account.providerCode;
    }
}
