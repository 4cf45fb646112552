package app.di;

/**
 * Runs once, on first access, and publishes the module only after it is fully declared.
 */
public abstract class CoreModuleHolder { public static final ad.a_2 coreModule; static { SdkModules moduleDeclaration = SdkModules.coreModule;
ad.a_2 module = new ad.a_2();
moduleDeclaration.f(module);
coreModule = module;
}
}
