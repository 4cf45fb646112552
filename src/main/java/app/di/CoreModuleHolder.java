/*
 * Builds the core Koin module once, at class initialization, from the SdkModules.coreModule
 * declaration.
 */
package app.di;

public abstract class CoreModuleHolder { public static final org.koin.core.module.Module coreModule; static { SdkModules moduleDeclaration = SdkModules.coreModule;
org.koin.core.module.Module module = org.koin.dsl.ModuleKt.module(false, moduleDeclaration);
coreModule = module;
}
}
