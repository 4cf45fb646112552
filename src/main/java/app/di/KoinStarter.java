package app.di;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import jb.i_2;

import l2.z_2;

/** Starts the Koin application with the SDK modules and creates its eager instances. */
public abstract class KoinStarter { public static final vc.a_2 koinApplication; static { SdkModules startModule = SdkModules.koinConfigModule;
vc.a_2 application = new vc.a_2();
startModule.f(application);
z_2 koin = application.a;
s3.e_2 logger = (s3.e_2) koin.c;
logger.j("Create eager instances ...");
long nanoTime = System.nanoTime();
a0.c_2 registry = (a0.c_2) koin.b;
HashMap eagerInstances = (HashMap) registry.d;
Collection collection = eagerInstances.values();
i_2.d(collection, "<get-values>(...)");
int i = 0;
// Take a snapshot before the map is cleared, so iteration does not depend on the map.
yc.c_2[] factories = (yc.c_2[]) collection.toArray(new yc.c_2[0]);
Object[] elements = Arrays.copyOf(factories, factories.length);
i_2.e(elements, "elements");
ArrayList list;
if (elements.length == 0) {
list = new ArrayList<>();
} else {
list = new ArrayList<>(new wa.f_2(elements, true));
}
// Clearing the map means a later pass cannot create these instances a second time.
eagerInstances.clear();
z_2 registryKoin = (z_2) registry.b;
z_2 context = new z_2((s3.e_2) registryKoin.c, ((dd.a_2) registryKoin.a).b, null);
int size = list.size();
// If any factory throws, the static initializer fails, KoinStarter cannot load, and
// koinApplication stays unset.
while (i < size) {
Object factory = list.get(i);
i++;
((yc.c_2) factory).b(context);
}
logger.j("Created eager instances in " + (System.nanoTime() - nanoTime) / 1E06 + " ms");
koinApplication = application;
}
}
