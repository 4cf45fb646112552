package domain;

import kotlinx.coroutines.flow.Flow;

/** The SDK's bank-list repository, as Koin hands it out (implemented by BankInfoRepository). */
public interface Resolver {
    /** The banks for an SBP QR or subscription link, the last chosen first. */
    Flow createLoadFlow(String url);
}
