package app.di;

/**
 * Runs once, on first access, and publishes the module only after it is fully declared.
 */
public abstract class PaymentModuleHolder { public static final ad.a_2 paymentModule; static { SdkModules moduleDeclaration = SdkModules.paymentModule;
ad.a_2 module = new ad.a_2();
moduleDeclaration.f(module);
paymentModule = module;
}
}
