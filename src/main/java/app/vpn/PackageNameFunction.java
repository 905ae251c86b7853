/*
 * Adapts a `UidPackageResolver` to `java.util.function.Function` by passing each argument straight
 * to its `invoke`.
 */
package app.vpn;

import java.util.function.Function;

public final class PackageNameFunction implements Function {
    public final UidPackageResolver resolver;

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        return this.resolver.invoke(obj);
    }

    public PackageNameFunction(UidPackageResolver uidPackageResolver) {
        this.resolver = uidPackageResolver;
    }
}
