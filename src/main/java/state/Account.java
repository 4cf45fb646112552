package state;

import android.content.Context;

import java.lang.ref.Reference;

import org.koin.core.KoinApplication;

/**
 * The SBP SDK's globals, set by SBP.init: its Koin application and the application context the
 * Koin definitions hand out.
 */
public final class Account {
    public static volatile KoinApplication component;
    public static volatile Reference<Context> appContextRef;

    private Account() {
    }
}
