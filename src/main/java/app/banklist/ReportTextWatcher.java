package app.banklist;

import model.ResolveStatus;

import sbp.payments.sdk.entity.BankDictionary;

/** A bank the user picked and whether an installed app can open its link. */
public final class ReportTextWatcher {
    public final BankDictionary bank;
    public final ResolveStatus status;

    public ReportTextWatcher(BankDictionary bank, ResolveStatus status) {
        this.bank = bank;
        this.status = status;
    }
}
