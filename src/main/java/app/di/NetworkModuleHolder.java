/*
 * Builds the network Koin module once, at class initialization, from the SdkModules.networkModule
 * declaration.
 */
package app.di;

public abstract class NetworkModuleHolder { public static final org.koin.core.module.Module networkModule; static { SdkModules moduleDeclaration = SdkModules.networkModule;
org.koin.core.module.Module module = org.koin.dsl.ModuleKt.module(false, moduleDeclaration);
networkModule = module;
}
}
