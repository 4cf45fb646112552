/*
 * Supplies the definition lambdas that SdkModules registers with Koin: each shared instance
 * carries a fixed kind, and invoke switches on it to build one object from the resolving Scope.
 * Kinds 0 and 3 to 6 are registered as factories and rerun on every resolution; kinds 1, 2 and 7
 * to 9 are singletons built on first resolution. Most builders pull their inputs back out of the
 * same Scope, so one resolution can chain through others: QrApi needs Retrofit, which needs
 * OkHttpClient and Context.
 */
package app.di;

import android.content.Context;

import api.QrApi;

import client.SbpClient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import state.Account;

import kotlin.jvm.functions.Function2;

import java.lang.ref.Reference;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

import okhttp3.OkHttpClient;

import org.koin.core.parameter.ParametersHolder;
import org.koin.core.qualifier.StringQualifier;
import org.koin.core.scope.Scope;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import repository.BankInfoRepository;
import repository.CacheDataRepository;
import repository.SyncDataRepository;

import sbp.payments.sdk.exception.SbpLibraryNotInitializedException;

/** Koin definition lambdas; {@code kind} selects which instance is built. */
public final class SdkDefinitions extends Lambda implements Function2 { public static final SdkDefinitions contextProvider; public static final SdkDefinitions configSingleton; public static final SdkDefinitions gsonSingleton; public static final SdkDefinitions clientFactory; public static final SdkDefinitions paymentServiceFactory; public static final SdkDefinitions paymentConfigFactory; public static final SdkDefinitions paymentRepositoryFactory; public static final SdkDefinitions okHttpClientSingleton; public static final SdkDefinitions retrofitSingleton; public static final SdkDefinitions qrApiSingleton; public final int kind; static { contextProvider = new SdkDefinitions(2, 0);
// The second constructor argument is the kind that invoke switches on, so each field's number must
// match its case below; the first is the arity, always 2.
configSingleton = new SdkDefinitions(2, 1);
gsonSingleton = new SdkDefinitions(2, 2);
clientFactory = new SdkDefinitions(2, 3);
paymentServiceFactory = new SdkDefinitions(2, 4);
paymentConfigFactory = new SdkDefinitions(2, 5);
paymentRepositoryFactory = new SdkDefinitions(2, 6);
okHttpClientSingleton = new SdkDefinitions(2, 7);
retrofitSingleton = new SdkDefinitions(2, 8);
qrApiSingleton = new SdkDefinitions(2, 9);
}
/**
 * Arity is 2 because every definition receives both the scope and the parameters that invoke(receiver,
 * argument) passes in.
 */
public SdkDefinitions(int arity, int kind) { super(arity); this.kind = kind; }

/**
 * Koin passes the resolving Scope as receiver and the call's ParametersHolder as argument; no case
 * reads the parameters beyond the null check. Any kind above 8 falls to the default branch and
 * builds QrApi.
 */
@Override
public final Object invoke(Object receiver, Object argument) {
switch (this.kind) {
case 0: {
Scope scope = (Scope) receiver;
ParametersHolder params = (ParametersHolder) argument;
Intrinsics.checkNotNullParameter(scope, "$this$factory");
Intrinsics.checkNotNullParameter(params, "it");
// Context comes from a reference held outside Koin; because this provider is a factory, it rereads
// the reference on every resolution and works as soon as Account.appContextRef holds a live
// Context.
Reference reference = Account.appContextRef;
if (reference != null) {
Object context = reference.get();
if (context != null) {
return (Context) context;
}
}
// Reached when the reference is null or its referent has been cleared; every definition that
// resolves Context fails with this same shared exception object.
throw SbpLibraryNotInitializedException.INSTANCE;
}
case 1: {
Scope scope = (Scope) receiver;
ParametersHolder params = (ParametersHolder) argument;
Intrinsics.checkNotNullParameter(scope, "$this$single");
Intrinsics.checkNotNullParameter(params, "it");
// The dispatcher field is read, but the returned value is always Dispatchers.IO.
Dispatchers dispatchers = Dispatchers.INSTANCE;
return Dispatchers.getIO();
}
case 2: {
Scope scope = (Scope) receiver;
ParametersHolder params = (ParametersHolder) argument;
Intrinsics.checkNotNullParameter(scope, "$this$single");
Intrinsics.checkNotNullParameter(params, "it");
GsonBuilder gsonBuilder = new GsonBuilder();
// Default Gson configuration; as a singleton, this one instance goes to both SyncDataRepository
// and BankInfoRepository.
return gsonBuilder.create();
}
case 3: {
Scope scope = (Scope) receiver;
ParametersHolder params = (ParametersHolder) argument;
Intrinsics.checkNotNullParameter(scope, "$this$factory");
Intrinsics.checkNotNullParameter(params, "it");
// Each resolution builds a new SbpClient and resolves Context again through case 0.
Object context = scope.get(Reflection.getOrCreateKotlinClass(Context.class), null, null);
return new SbpClient((Context) context);
}
case 4: {
Scope scope = (Scope) receiver;
ParametersHolder params = (ParametersHolder) argument;
Intrinsics.checkNotNullParameter(scope, "$this$factory");
Intrinsics.checkNotNullParameter(params, "it");
Object api = scope.get(Reflection.getOrCreateKotlinClass(QrApi.class), null, null);
QrApi qrApi = (QrApi) api;
Object cache = scope.get(Reflection.getOrCreateKotlinClass(CacheDataRepository.class), null, null);
CacheDataRepository cacheDataRepository = (CacheDataRepository) cache;
Enum dispatcherType = DispatcherType.IO;
Intrinsics.checkNotNullParameter(dispatcherType, "enum");
String lowerCase = dispatcherType.toString().toLowerCase();
Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
// The qualifier comes from DispatcherType.IO through the same toString and toLowerCase steps as
// the registration in SdkModules, so both sides produce one string.
Object dispatcher = scope.get(Reflection.getOrCreateKotlinClass(CoroutineDispatcher.class), new StringQualifier(lowerCase), null);
CoroutineDispatcher ioDispatcher = (CoroutineDispatcher) dispatcher;
Object contextObject = scope.get(Reflection.getOrCreateKotlinClass(Context.class), null, null);
Context context = (Context) contextObject;
Object gson = scope.get(Reflection.getOrCreateKotlinClass(Gson.class), null, null);
return new SyncDataRepository(context, qrApi, cacheDataRepository, ioDispatcher, (Gson) gson);
}
case 5: {
Scope scope = (Scope) receiver;
ParametersHolder params = (ParametersHolder) argument;
Intrinsics.checkNotNullParameter(scope, "$this$factory");
Intrinsics.checkNotNullParameter(params, "it");
Object context = scope.get(Reflection.getOrCreateKotlinClass(Context.class), null, null);
return new CacheDataRepository((Context) context);
}
case 6: {
Scope scope = (Scope) receiver;
ParametersHolder params = (ParametersHolder) argument;
Intrinsics.checkNotNullParameter(scope, "$this$factory");
Intrinsics.checkNotNullParameter(params, "it");
Object cache = scope.get(Reflection.getOrCreateKotlinClass(CacheDataRepository.class), null, null);
CacheDataRepository cacheDataRepository = (CacheDataRepository) cache;
// Both repositories are factories, so each BankInfoRepository gets fresh ones: its own cache and
// the cache inside its SyncDataRepository, built by case 4, are two separate CacheDataRepository
// objects.
Object sync = scope.get(Reflection.getOrCreateKotlinClass(SyncDataRepository.class), null, null);
SyncDataRepository syncDataRepository = (SyncDataRepository) sync;
Object gson = scope.get(Reflection.getOrCreateKotlinClass(Gson.class), null, null);
return new BankInfoRepository(cacheDataRepository, syncDataRepository, (Gson) gson);
}
case 7: {
Scope scope = (Scope) receiver;
ParametersHolder params = (ParametersHolder) argument;
Intrinsics.checkNotNullParameter(scope, "$this$single");
Intrinsics.checkNotNullParameter(params, "it");
OkHttpClient.Builder builder = new OkHttpClient.Builder();
// 60-second timeouts
TimeUnit unit = TimeUnit.SECONDS;
Intrinsics.checkNotNullParameter(unit, "unit");
// As a singleton, this client and its timeouts are shared by Retrofit and so by every QrApi call.
builder.connectTimeout(60L, unit);
Intrinsics.checkNotNullParameter(unit, "unit");
builder.writeTimeout(60L, unit);
Intrinsics.checkNotNullParameter(unit, "unit");
builder.readTimeout(60L, unit);
return builder.build();
}
case 8: {
Scope scope = (Scope) receiver;
ParametersHolder params = (ParametersHolder) argument;
Intrinsics.checkNotNullParameter(scope, "$this$single");
Intrinsics.checkNotNullParameter(params, "it");
Retrofit.Builder builder = new Retrofit.Builder();
// Context is resolved only when the Retrofit singleton is first built, so the base URL read from
// the sbp_server string resource stays fixed afterwards; baseUrl throws unless the URL is valid
// and ends in a slash.
builder.baseUrl(((Context) scope.get(Reflection.getOrCreateKotlinClass(Context.class), null, null)).getString(app.mobile.R.string.sbp_server));
// Called with no argument, this factory uses its own default Gson, not the singleton from case 2.
GsonConverterFactory converterFactory = GsonConverterFactory.create();
builder.addConverterFactory(converterFactory);
Object client = scope.get(Reflection.getOrCreateKotlinClass(OkHttpClient.class), null, null);
builder.client((OkHttpClient) client);
return builder.build();
}
default: {
Scope scope = (Scope) receiver;
ParametersHolder params = (ParametersHolder) argument;
Intrinsics.checkNotNullParameter(scope, "$this$single");
Intrinsics.checkNotNullParameter(params, "it");
Object retrofit = scope.get(Reflection.getOrCreateKotlinClass(Retrofit.class), null, null);
// Retrofit.create returns an interface proxy; as a singleton, one proxy serves every consumer of
// QrApi.
return (QrApi) ((Retrofit) retrofit).create(QrApi.class);
}
}
}
}
