/*
 * A plain holder of a package name; collectPackages builds one for each installed package.
 */
package app.obvatra.models;

/**
 * An installed package as Dart receives it in JSON.
 */
public final class Package {
    public final String packageName;

    public Package(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
