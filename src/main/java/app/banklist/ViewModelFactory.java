/*
 * Builds the banklist AccountInfo view model for one link. It takes Resolver and SbpClient from
 * the Koin container held in Account.component.
 */
package app.banklist;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import client.SbpClient;

import domain.Resolver;

import kotlin.jvm.internal.Reflection;

import org.koin.core.Koin;
import org.koin.core.KoinApplication;

import sbp.payments.sdk.exception.SbpLibraryNotInitializedException;

import state.Account;

/** Builds the bank picker's view model for one link, with the SDK's repository and link checker. */
public final class ViewModelFactory implements ViewModelProvider.Factory {
    public final String url;
    public final int kind;

    public ViewModelFactory(String url, int kind) {
        this.url = url;
        this.kind = kind;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        KoinApplication component = Account.component;
        // Without a container there is nothing to inject from, so creation fails with
        // SbpLibraryNotInitializedException.
        if (component == null) {
            throw SbpLibraryNotInitializedException.INSTANCE;
        }
        Koin koin = component.getKoin();
        Resolver repository = (Resolver) koin.get(Reflection.getOrCreateKotlinClass(Resolver.class), null, null);
        SbpClient linkChecker = (SbpClient) koin.get(Reflection.getOrCreateKotlinClass(SbpClient.class), null, null);
        // cast throws ClassCastException unless the requested class is AccountInfo or a supertype
        // of it.
        return modelClass.cast(new AccountInfo(url, repository, linkChecker));
    }
}
