/*
 * Builds the payment Koin module once, at class initialization, from the SdkModules.paymentModule
 * declaration.
 */
package app.di;

public abstract class PaymentModuleHolder { public static final org.koin.core.module.Module paymentModule; static { SdkModules moduleDeclaration = SdkModules.paymentModule;
org.koin.core.module.Module module = org.koin.dsl.ModuleKt.module(false, moduleDeclaration);
paymentModule = module;
}
}
