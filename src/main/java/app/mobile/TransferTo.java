package app.mobile;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Where a transfer goes: the target account and its address, and the providers that can receive it,
 * each a Provider(code, name) whose items are the provider's ServiceItem2 rows. PaymentTransferActivity
 * fills it (parseProviders from the server reply, or locally in transfer mode 2 from the entity
 * fields) and passes it to PaymentTransferFormActivity as the "transferTo" extra, whose provider
 * spinner lists items and whose SpinnerSelectionListener(3) reads the chosen provider's services.
 */
public final class TransferTo implements Serializable {
    public final String account;
    public final String address;
    /** The providers, in spinner order. The list reference never changes. */
    public final ArrayList<Provider> items = new ArrayList<>();

    public TransferTo(String account, String address) {
        this.account = account;
        this.address = address;
    }
}
