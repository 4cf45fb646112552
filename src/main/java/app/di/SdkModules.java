package app.di;

import android.content.Context;

import api.QrApi;

import client.SbpClient;

import com.google.gson.Gson;

import dc.w_2;

import domain.BankInfoSource;

import hd.w0_2;

import ib.l_2;

import j$.util.concurrent.ConcurrentHashMap;

import java.util.List;

import jb.i_2;
import jb.j_2;
import jb.n_2;

import l2.z_2;

import repository.CacheDataRepository;
import repository.SyncDataRepository;

import sb.p_2;

import va.m_2;

import wa.h;

/** Koin module declarations and application setup; {@code kind} selects which one runs. */
public final class SdkModules extends j_2 implements l_2 { public static final SdkModules coreModule; public static final SdkModules paymentModule; public static final SdkModules koinConfigModule; public static final SdkModules networkModule; public final int kind; static { coreModule = new SdkModules(1, 0);
paymentModule = new SdkModules(1, 1);
koinConfigModule = new SdkModules(1, 2);
networkModule = new SdkModules(1, 3);
}
/**
 * Arity is 1 because each declaration takes only its receiver.
 */
public SdkModules(int arity, int kind) { super(arity); this.kind = kind; }

@Override
public final Object f(Object receiver) {
m_2 unit = m_2.a;
switch (this.kind) {
case 0: {
ad.a_2 module = (ad.a_2) receiver;
i_2.e(module, "$this$module");
// Context is a factory so that every lookup re-reads the SDK's context holder.
SdkDefinitions contextDefinition = SdkDefinitions.contextProvider;
wc.b_2 factoryKind = wc.b_2.Factory;
jb.e_2 clazz = n_2.a(Context.class);
cd.a_2 rootQualifier = dd.a_2.c;
wc.a_2 beanDefinition = new wc.a_2(rootQualifier, clazz, null, contextDefinition, factoryKind);
yc.a_2 contextFactory = new yc.a_2(beanDefinition);
module.a(contextFactory);
DispatcherType dispatcherType = DispatcherType.IO;
i_2.e(dispatcherType, "enum");
String str = dispatcherType.toString();
String lowerCase = str.toLowerCase();
i_2.d(lowerCase, "toLowerCase(...)");
// Only the dispatcher binding carries a qualifier. Lookups need the same lowercased IO name, or
// they will not find it.
cd.a_2 ioQualifier = new cd.a_2(lowerCase);
SdkDefinitions dispatcherDefinition = SdkDefinitions.configSingleton;
// Registered under p_2, so SyncDataRepository must resolve that type with this qualifier.
yc.c_2 dispatcherFactory = new yc.c_2(new wc.a_2(rootQualifier, n_2.a(p_2.class), ioQualifier, dispatcherDefinition, wc.b_2.Singleton));
module.a(dispatcherFactory);
SdkDefinitions gsonDefinition = SdkDefinitions.gsonSingleton;
yc.c_2 gsonFactory = new yc.c_2(new wc.a_2(rootQualifier, n_2.a(Gson.class), null, gsonDefinition, wc.b_2.Singleton));
module.a(gsonFactory);
SdkDefinitions clientDefinition = SdkDefinitions.clientFactory;
yc.a_2 clientInstanceFactory = new yc.a_2(new wc.a_2(rootQualifier, n_2.a(SbpClient.class), null, clientDefinition, factoryKind));
module.a(clientInstanceFactory);
return unit;
}
case 1: {
ad.a_2 module = (ad.a_2) receiver;
i_2.e(module, "$this$module");
SdkDefinitions syncDefinition = SdkDefinitions.paymentServiceFactory;
wc.b_2 factoryKind = wc.b_2.Factory;
cd.a_2 rootQualifier = dd.a_2.c;
wc.a_2 beanDefinition = new wc.a_2(rootQualifier, n_2.a(SyncDataRepository.class), null, syncDefinition, factoryKind);
yc.a_2 syncFactory = new yc.a_2(beanDefinition);
module.a(syncFactory);
SdkDefinitions cacheDefinition = SdkDefinitions.paymentConfigFactory;
yc.a_2 cacheFactory = new yc.a_2(new wc.a_2(rootQualifier, n_2.a(CacheDataRepository.class), null, cacheDefinition, factoryKind));
module.a(cacheFactory);
SdkDefinitions bankInfoDefinition = SdkDefinitions.paymentRepositoryFactory;
// The bank-info definition is bound to BankInfoSource, while the definition itself builds a
// BankInfoRepository.
yc.a_2 bankInfoFactory = new yc.a_2(new wc.a_2(rootQualifier, n_2.a(BankInfoSource.class), null, bankInfoDefinition, factoryKind));
module.a(bankInfoFactory);
return unit;
}
case 2: {
vc.a_2 application = (vc.a_2) receiver;
i_2.e(application, "$this$koinApplication");
// Reading each holder field runs that holder's static block, which declares the module exactly
// once.
List modules = h.Z(new ad.a_2[]{CoreModuleHolder.coreModule, PaymentModuleHolder.paymentModule, NetworkModuleHolder.networkModule});
z_2 koin = application.a;
s3.e_2 logger = (s3.e_2) koin.c;
zc.a_2 level = zc.a_2.INFO;
// Timing and the definition count are worked out only when INFO logging is on. Otherwise the
// modules load the same way, unmeasured.
if (logger.n(level)) {
long nanoTime = System.nanoTime();
application.a(modules);
// Dividing nanoseconds by 1E06 gives milliseconds, for example 2,500,000 ns gives 2.5 ms.
double duration = (System.nanoTime() - nanoTime) / 1E06;
int size = ((ConcurrentHashMap) ((a0.c_2) koin.b).c).size();
s3.e_2 infoLogger = (s3.e_2) koin.c;
String message = "Started " + size + " definitions in " + duration + " ms";
infoLogger.getClass();
s3.e_2.l(level, message);
} else {
application.a(modules);
}
return unit;
}
default: {
ad.a_2 module = (ad.a_2) receiver;
i_2.e(module, "$this$module");
SdkDefinitions httpClientDefinition = SdkDefinitions.okHttpClientSingleton;
wc.b_2 singletonKind = wc.b_2.Singleton;
jb.e_2 clazz = n_2.a(w_2.class);
cd.a_2 rootQualifier = dd.a_2.c;
wc.a_2 beanDefinition = new wc.a_2(rootQualifier, clazz, null, httpClientDefinition, singletonKind);
yc.c_2 httpClientFactory = new yc.c_2(beanDefinition);
module.a(httpClientFactory);
SdkDefinitions retrofitDefinition = SdkDefinitions.retrofitSingleton;
yc.c_2 retrofitFactory = new yc.c_2(new wc.a_2(rootQualifier, n_2.a(w0_2.class), null, retrofitDefinition, singletonKind));
module.a(retrofitFactory);
SdkDefinitions qrApiDefinition = SdkDefinitions.qrApiSingleton;
yc.c_2 qrApiFactory = new yc.c_2(new wc.a_2(rootQualifier, n_2.a(QrApi.class), null, qrApiDefinition, singletonKind));
module.a(qrApiFactory);
return unit;
}
}
}
}
