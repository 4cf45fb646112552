package app.di;

/**
 * Runs once, on first access, and publishes the module only after it is fully declared.
 */
public abstract class NetworkModuleHolder { public static final ad.a_2 networkModule; static { SdkModules moduleDeclaration = SdkModules.networkModule;
ad.a_2 module = new ad.a_2();
moduleDeclaration.f(module);
networkModule = module;
}
}
