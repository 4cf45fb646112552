/*
 * Declares the three Koin modules and the application setup as one Function1 whose kind picks the
 * branch. Kinds 0, 1 and 3 receive a Module and register SdkDefinitions lambdas under root-scope
 * index keys; kind 2 receives the KoinApplication and loads the three modules. KoinStarter's
 * static initializer runs kind 2, whose reads of the holder fields start each holder's static
 * initializer and, through module(false, ...), the matching module branch here. Registration only
 * stores factories; the SdkDefinitions lambdas run later, when a type is resolved.
 */
package app.di;

import android.content.Context;

import api.QrApi;

import client.SbpClient;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;

import domain.Resolver;

import retrofit2.Retrofit;

import kotlin.jvm.functions.Function1;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.KoinApplication;
import org.koin.core.definition.BeanDefinition;
import org.koin.core.definition.BeanDefinitionKt;
import org.koin.core.definition.Kind;
import org.koin.core.instance.FactoryInstanceFactory;
import org.koin.core.instance.SingleInstanceFactory;
import org.koin.core.module.Module;
import org.koin.core.qualifier.Qualifier;
import org.koin.core.qualifier.StringQualifier;
import org.koin.core.registry.ScopeRegistry;

import repository.CacheDataRepository;
import repository.SyncDataRepository;

import kotlinx.coroutines.CoroutineDispatcher;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.reflect.KClass;

/** Koin module declarations and application setup; {@code kind} selects which one runs. */
public final class SdkModules extends Lambda implements Function1 { public static final SdkModules coreModule; public static final SdkModules paymentModule; public static final SdkModules koinConfigModule; public static final SdkModules networkModule; public final int kind; static { coreModule = new SdkModules(1, 0);
paymentModule = new SdkModules(1, 1);
koinConfigModule = new SdkModules(1, 2);
networkModule = new SdkModules(1, 3);
}
/**
 * Arity is 1: every branch takes only its receiver, a Module or, for kind 2, a KoinApplication.
 */
public SdkModules(int arity, int kind) { super(arity); this.kind = kind; }

@Override
public final Object invoke(Object receiver) {
Unit unit = Unit.INSTANCE;
switch (this.kind) {
case 0: {
Module module = (Module) receiver;
Intrinsics.checkNotNullParameter(module, "$this$module");
SdkDefinitions contextDefinition = SdkDefinitions.contextProvider;
Kind factoryKind = Kind.Factory;
KClass clazz = Reflection.getOrCreateKotlinClass(Context.class);
// Every definition in the three modules is tied to the root scope; indexKey joins class, qualifier
// and this scope qualifier, and a Scope.get with the same class and qualifier looks up that key.
Qualifier rootQualifier = ScopeRegistry.Companion.getRootScopeQualifier();
BeanDefinition beanDefinition = new BeanDefinition(rootQualifier, clazz, null, contextDefinition, factoryKind, CollectionsKt.emptyList());
// As a factory, Context is not cached: each resolution reruns the provider and rereads
// Account.appContextRef.
FactoryInstanceFactory contextFactory = new FactoryInstanceFactory(beanDefinition);
module.saveMapping(BeanDefinitionKt.indexKey(clazz, null, rootQualifier), contextFactory, false);
DispatcherType dispatcherType = DispatcherType.IO;
Intrinsics.checkNotNullParameter(dispatcherType, "enum");
String str = dispatcherType.toString();
String lowerCase = str.toLowerCase();
Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
// Built from DispatcherType.IO with the same toString and toLowerCase steps that SdkDefinitions
// case 4 uses for its lookup, so changing either side alone breaks resolution.
StringQualifier ioQualifier = new StringQualifier(lowerCase);
SdkDefinitions dispatcherDefinition = SdkDefinitions.configSingleton;
// Registered under CoroutineDispatcher, so SyncDataRepository must resolve that type with this qualifier.
SingleInstanceFactory dispatcherFactory = new SingleInstanceFactory(new BeanDefinition(rootQualifier, Reflection.getOrCreateKotlinClass(CoroutineDispatcher.class), ioQualifier, dispatcherDefinition, Kind.Singleton, CollectionsKt.emptyList()));
module.saveMapping(BeanDefinitionKt.indexKey(Reflection.getOrCreateKotlinClass(CoroutineDispatcher.class), ioQualifier, rootQualifier), dispatcherFactory, false);
SdkDefinitions gsonDefinition = SdkDefinitions.gsonSingleton;
// Gson and the dispatcher are singletons, one instance each per application, shared by every
// repository the payment module builds.
SingleInstanceFactory gsonFactory = new SingleInstanceFactory(new BeanDefinition(rootQualifier, Reflection.getOrCreateKotlinClass(Gson.class), null, gsonDefinition, Kind.Singleton, CollectionsKt.emptyList()));
module.saveMapping(BeanDefinitionKt.indexKey(Reflection.getOrCreateKotlinClass(Gson.class), null, rootQualifier), gsonFactory, false);
SdkDefinitions clientDefinition = SdkDefinitions.clientFactory;
// Each resolution gets a new SbpClient built on a freshly resolved Context.
FactoryInstanceFactory clientInstanceFactory = new FactoryInstanceFactory(new BeanDefinition(rootQualifier, Reflection.getOrCreateKotlinClass(SbpClient.class), null, clientDefinition, factoryKind, CollectionsKt.emptyList()));
module.saveMapping(BeanDefinitionKt.indexKey(Reflection.getOrCreateKotlinClass(SbpClient.class), null, rootQualifier), clientInstanceFactory, false);
return unit;
}
case 1: {
Module module = (Module) receiver;
Intrinsics.checkNotNullParameter(module, "$this$module");
SdkDefinitions syncDefinition = SdkDefinitions.paymentServiceFactory;
Kind factoryKind = Kind.Factory;
Qualifier rootQualifier = ScopeRegistry.Companion.getRootScopeQualifier();
BeanDefinition beanDefinition = new BeanDefinition(rootQualifier, Reflection.getOrCreateKotlinClass(SyncDataRepository.class), null, syncDefinition, factoryKind, CollectionsKt.emptyList());
FactoryInstanceFactory syncFactory = new FactoryInstanceFactory(beanDefinition);
// Payment definitions resolve QrApi from the network module and Context, Gson and the dispatcher
// from the core module; those lookups happen at resolution time, so the modules only need to be
// loaded into the same application.
module.saveMapping(BeanDefinitionKt.indexKey(Reflection.getOrCreateKotlinClass(SyncDataRepository.class), null, rootQualifier), syncFactory, false);
SdkDefinitions cacheDefinition = SdkDefinitions.paymentConfigFactory;
FactoryInstanceFactory cacheFactory = new FactoryInstanceFactory(new BeanDefinition(rootQualifier, Reflection.getOrCreateKotlinClass(CacheDataRepository.class), null, cacheDefinition, factoryKind, CollectionsKt.emptyList()));
module.saveMapping(BeanDefinitionKt.indexKey(Reflection.getOrCreateKotlinClass(CacheDataRepository.class), null, rootQualifier), cacheFactory, false);
SdkDefinitions bankInfoDefinition = SdkDefinitions.paymentRepositoryFactory;
// The BankInfoRepository builder is stored under the Resolver key, so callers obtain it by asking
// for Resolver.
FactoryInstanceFactory bankInfoFactory = new FactoryInstanceFactory(new BeanDefinition(rootQualifier, Reflection.getOrCreateKotlinClass(Resolver.class), null, bankInfoDefinition, factoryKind, CollectionsKt.emptyList()));
module.saveMapping(BeanDefinitionKt.indexKey(Reflection.getOrCreateKotlinClass(Resolver.class), null, rootQualifier), bankInfoFactory, false);
return unit;
}
case 2: {
KoinApplication application = (KoinApplication) receiver;
Intrinsics.checkNotNullParameter(application, "$this$koinApplication");
// Reading these fields initializes each holder class, which runs module(false, ...) and so the
// matching branch of this class; all three modules are complete before modules is called.
List modules = ArraysKt.asList(new Module[]{CoreModuleHolder.coreModule, PaymentModuleHolder.paymentModule, NetworkModuleHolder.networkModule});
// Loads the modules into the application KoinStarter creates, making their definitions resolvable
// from its root scope.
application.modules(modules);
return unit;
}
default: {
Module module = (Module) receiver;
Intrinsics.checkNotNullParameter(module, "$this$module");
SdkDefinitions httpClientDefinition = SdkDefinitions.okHttpClientSingleton;
// The network stack is built once per application, each part on first resolution: OkHttpClient,
// then Retrofit from it and Context, then QrApi from Retrofit.
Kind singletonKind = Kind.Singleton;
KClass clazz = Reflection.getOrCreateKotlinClass(OkHttpClient.class);
Qualifier rootQualifier = ScopeRegistry.Companion.getRootScopeQualifier();
BeanDefinition beanDefinition = new BeanDefinition(rootQualifier, clazz, null, httpClientDefinition, singletonKind, CollectionsKt.emptyList());
SingleInstanceFactory httpClientFactory = new SingleInstanceFactory(beanDefinition);
module.saveMapping(BeanDefinitionKt.indexKey(clazz, null, rootQualifier), httpClientFactory, false);
SdkDefinitions retrofitDefinition = SdkDefinitions.retrofitSingleton;
SingleInstanceFactory retrofitFactory = new SingleInstanceFactory(new BeanDefinition(rootQualifier, Reflection.getOrCreateKotlinClass(Retrofit.class), null, retrofitDefinition, singletonKind, CollectionsKt.emptyList()));
module.saveMapping(BeanDefinitionKt.indexKey(Reflection.getOrCreateKotlinClass(Retrofit.class), null, rootQualifier), retrofitFactory, false);
SdkDefinitions qrApiDefinition = SdkDefinitions.qrApiSingleton;
SingleInstanceFactory qrApiFactory = new SingleInstanceFactory(new BeanDefinition(rootQualifier, Reflection.getOrCreateKotlinClass(QrApi.class), null, qrApiDefinition, singletonKind, CollectionsKt.emptyList()));
// The SyncDataRepository factory in the payment module resolves QrApi, so its first resolution
// also builds Retrofit and OkHttpClient.
module.saveMapping(BeanDefinitionKt.indexKey(Reflection.getOrCreateKotlinClass(QrApi.class), null, rootQualifier), qrApiFactory, false);
return unit;
}
}
}
}
