package app.di;

import org.koin.core.KoinApplication;
import org.koin.dsl.KoinApplicationKt;

/** Starts the Koin application with the SDK modules and creates its eager instances. */
public abstract class KoinStarter { public static final KoinApplication koinApplication; static { SdkModules startModule = SdkModules.koinConfigModule;
// If any factory throws, the static initializer fails, KoinStarter cannot load, and
// koinApplication stays unset.
KoinApplication application = KoinApplicationKt.koinApplication(startModule);
koinApplication = application;
}
}
