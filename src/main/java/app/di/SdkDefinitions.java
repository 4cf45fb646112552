package app.di;

import android.content.Context;

import api.QrApi;

import client.SbpClient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import core.SdkContextHolder;

import dc.v_2;
import dc.w_2;

import hd.w0_2;

import ib.p_2;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import jb.i_2;
import jb.j_2;
import jb.n_2;

import r7.q;

import repository.BankInfoRepository;
import repository.CacheDataRepository;
import repository.SyncDataRepository;

import sb.c0_2;

import sbp.payments.sdk.exception.SbpLibraryNotInitializedException;

/** Koin definition lambdas; {@code kind} selects which instance is built. */
public final class SdkDefinitions extends j_2 implements p_2 { public static final SdkDefinitions contextProvider; public static final SdkDefinitions configSingleton; public static final SdkDefinitions gsonSingleton; public static final SdkDefinitions clientFactory; public static final SdkDefinitions paymentServiceFactory; public static final SdkDefinitions paymentConfigFactory; public static final SdkDefinitions paymentRepositoryFactory; public static final SdkDefinitions okHttpClientSingleton; public static final SdkDefinitions retrofitSingleton; public static final SdkDefinitions qrApiSingleton; public final int kind; static { contextProvider = new SdkDefinitions(2, 0);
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
 * Arity is 2 because every definition receives both the scope and the parameters that i(receiver,
 * argument) passes in.
 */
public SdkDefinitions(int arity, int kind) { super(arity); this.kind = kind; }

@Override
public final Object i(Object receiver, Object argument) {
// Kinds 0 to 8 match the static fields in declaration order. Kind 9 and any other value fall to
// default and build the QrApi.
switch (this.kind) {
case 0: {
ed.a_2 scope = (ed.a_2) receiver;
bd.a_2 params = (bd.a_2) argument;
i_2.e(scope, "$this$factory");
i_2.e(params, "it");
// A missing holder reference and a cleared reference both end in the not-initialized exception.
// Context is registered as a factory, so this check runs again on every lookup.
Reference reference = SdkContextHolder.contextReference;
if (reference != null) {
Object context = reference.get();
if (context != null) {
return (Context) context;
}
}
throw SbpLibraryNotInitializedException.INSTANCE;
}
case 1: {
ed.a_2 scope = (ed.a_2) receiver;
bd.a_2 params = (bd.a_2) argument;
i_2.e(scope, "$this$single");
i_2.e(params, "it");
// The dispatcher field is read, but the returned value is always zb.e_2.c.
zb.f_2 dispatchers = c0_2.a;
return zb.e_2.c;
}
case 2: {
ed.a_2 scope = (ed.a_2) receiver;
bd.a_2 params = (bd.a_2) argument;
i_2.e(scope, "$this$single");
i_2.e(params, "it");
GsonBuilder gsonBuilder = new GsonBuilder();
return gsonBuilder.create();
}
case 3: {
ed.a_2 scope = (ed.a_2) receiver;
bd.a_2 params = (bd.a_2) argument;
i_2.e(scope, "$this$factory");
i_2.e(params, "it");
// Resolving Context goes through the contextProvider factory, so this throws until the SDK is
// initialized.
Object context = scope.a(null, n_2.a(Context.class));
return new SbpClient((Context) context);
}
case 4: {
ed.a_2 scope = (ed.a_2) receiver;
bd.a_2 params = (bd.a_2) argument;
i_2.e(scope, "$this$factory");
i_2.e(params, "it");
Object api = scope.a(null, n_2.a(QrApi.class));
QrApi qrApi = (QrApi) api;
Object cache = scope.a(null, n_2.a(CacheDataRepository.class));
CacheDataRepository cacheDataRepository = (CacheDataRepository) cache;
// This qualifier must equal the one coreModule registers the dispatcher under. Both lowercase the
// name of DispatcherType.IO, so a rename changes both together.
Enum dispatcherType = DispatcherType.IO;
i_2.e(dispatcherType, "enum");
String lowerCase = dispatcherType.toString().toLowerCase();
i_2.d(lowerCase, "toLowerCase(...)");
Object dispatcher = scope.a(new cd.a_2(lowerCase), n_2.a(sb.p_2.class));
sb.p_2 ioDispatcher = (sb.p_2) dispatcher;
Object contextObject = scope.a(null, n_2.a(Context.class));
Context context = (Context) contextObject;
Object gson = scope.a(null, n_2.a(Gson.class));
return new SyncDataRepository(context, qrApi, cacheDataRepository, ioDispatcher, (Gson) gson);
}
case 5: {
ed.a_2 scope = (ed.a_2) receiver;
bd.a_2 params = (bd.a_2) argument;
i_2.e(scope, "$this$factory");
i_2.e(params, "it");
Object context = scope.a(null, n_2.a(Context.class));
return new CacheDataRepository((Context) context);
}
case 6: {
ed.a_2 scope = (ed.a_2) receiver;
bd.a_2 params = (bd.a_2) argument;
i_2.e(scope, "$this$factory");
i_2.e(params, "it");
// Cache and sync repositories are factories, so each BankInfoRepository gets fresh instances of
// both.
Object cache = scope.a(null, n_2.a(CacheDataRepository.class));
CacheDataRepository cacheDataRepository = (CacheDataRepository) cache;
Object sync = scope.a(null, n_2.a(SyncDataRepository.class));
SyncDataRepository syncDataRepository = (SyncDataRepository) sync;
Object gson = scope.a(null, n_2.a(Gson.class));
// This is registered under BankInfoSource, so callers must look it up by that type and not by
// BankInfoRepository.
return new BankInfoRepository(cacheDataRepository, syncDataRepository, (Gson) gson);
}
case 7: {
ed.a_2 scope = (ed.a_2) receiver;
bd.a_2 params = (bd.a_2) argument;
i_2.e(scope, "$this$single");
i_2.e(params, "it");
v_2 builder = new v_2();
// 60-second timeouts
TimeUnit unit = TimeUnit.SECONDS;
i_2.e(unit, "unit");
// The same 60-second value goes to all three builder fields.
builder.w = ec.e_2.b(60L);
i_2.e(unit, "unit");
builder.y = ec.e_2.b(60L);
i_2.e(unit, "unit");
builder.x = ec.e_2.b(60L);
return new w_2(builder);
}
case 8: {
ed.a_2 scope = (ed.a_2) receiver;
bd.a_2 params = (bd.a_2) argument;
i_2.e(scope, "$this$single");
i_2.e(params, "it");
q builder = new q(15);
builder.i("https://payments.example/proxyapp/");
hd.c_2 converterFactory = new hd.c_2(2);
ArrayList arrayList = (ArrayList) builder.c;
arrayList.add(converterFactory);
// This is the shared okHttpClientSingleton instance, so every request made through it uses its
// timeouts.
Object client = scope.a(null, n_2.a(w_2.class));
builder.a = (w_2) client;
return builder.j();
}
default: {
ed.a_2 scope = (ed.a_2) receiver;
bd.a_2 params = (bd.a_2) argument;
i_2.e(scope, "$this$single");
i_2.e(params, "it");
Object retrofit = scope.a(null, n_2.a(w0_2.class));
// One QrApi is built from the retrofitSingleton and kept as a singleton, so both live for the
// application's lifetime.
return (QrApi) ((w0_2) retrofit).b(QrApi.class);
}
}
}
}
