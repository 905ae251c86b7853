/*
 * Builds a JSON array of installed package names that match the controller's package regex,
 * testing each package in three widening steps: its name, then the names of its services,
 * activities, receivers and providers, then the class names inside its APK's classes*.dex files.
 * Packages equal to or under an excluded prefix are skipped first. The regex is fetched from
 * controller.packageRegex at every test. Any Exception while inspecting one package drops that
 * package instead of failing the run, and invoke returns the body's JSON string.
 */
package app.vpn;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;

import app.obvatra.ObvatraApplication;
import app.obvatra.models.Package;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import collections.CollectionAdds;
import collections.CollectionSizes;
import com.google.gson.Gson;
import continuations.Completion;
import kotlinx.coroutines.CoroutineScope;
import coroutines.SuspendLambdaBase;
import dex.DexTypeSource;
import dextypes.TypeIterator;
import org.jf.dexlib2.dexbacked.DexBackedDexFile;
import org.jf.dexlib2.iface.reference.TypeReference;
import functions.TwoArgFunction;
import runtime.NullChecks;
import support.Closeables;
import support.ResultChecks;
import text.CompiledRegex;
import text.StringMatching;
import values.UnitValue;

public final class PackageFilterCoroutine extends SuspendLambdaBase implements TwoArgFunction {
    public final VpnController controller;

    public PackageFilterCoroutine(VpnController vpnController, Completion completion) {
        super(2, completion);
        this.controller = vpnController;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope scope = (CoroutineScope) obj;
        return ((PackageFilterCoroutine) create((Completion) obj2, scope)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Completion create(Completion completion, Object obj) {
        return new PackageFilterCoroutine(this.controller, completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultChecks.throwOnFailure(obj);
        // Names are gathered first, in collectPackages order, which is also the order of the
        // output array.
        ArrayList<Package> packages = VpnController.collectPackages(controller);
        ArrayList packageNames = new ArrayList(CollectionSizes.sizeOf(packages));
        Iterator<Package> it = packages.iterator();
        while (it.hasNext()) {
            packageNames.add(it.next().getPackageName());
        }
        ArrayList matched = new ArrayList();
        // A package is kept when its name, one of its components or a class in its dex files matches
        // the regex; packages with excluded prefixes or bundled "firebase-" entries are left out.
        candidates:
        for (Object obj2 : packageNames) {
            String packageName = (String) obj2;
            ObvatraApplication application = ObvatraApplication.instance;
            PackageManager packageManager = application.getPackageManager();
            // Without a PackageManager no check can run, so the package is left out.
            if (packageManager == null) {
                continue;
            }
            List<String> prefixes = controller.excludedPrefixes;
            for (String prefix : prefixes) {
                // A prefix excludes the name itself and anything below it after a dot: prefix
                // com.foo excludes com.foo and com.foo.bar but not com.foobar.
                if (NullChecks.areEqual(packageName, prefix) || StringMatching.startsWith(packageName, prefix + ".")) {
                    continue candidates;
                }
            }
            int sdkInt = Build.VERSION.SDK_INT;
            CompiledRegex packageRegex = controller.packageRegex.getValue();
            NullChecks.checkNotNullParameter(packageName, "input");
            // A direct name match skips all inspection and the package is added at once; only
            // names that do not match pay for the PackageManager and APK lookups.
            if (!packageRegex.pattern.matcher(packageName).matches()) {
                try {
                    // The same flags value 8207 is passed as PackageInfoFlags on TIRAMISU and
                    // later, and as a plain int on older releases.
                    PackageInfo packageInfo = sdkInt >= Build.VERSION_CODES.TIRAMISU ?
                        packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(8207L))
                        : packageManager.getPackageInfo(packageName, 8207);
                    ArrayList components = new ArrayList();
                    // Each component array can be null, so each one is added only when present.
                    ServiceInfo[] serviceInfoList = packageInfo.services;
                    if (serviceInfoList != null) {
                        CollectionAdds.addAll(components, serviceInfoList);
                    }
                    ActivityInfo[] activityInfoList = packageInfo.activities;
                    if (activityInfoList != null) {
                        CollectionAdds.addAll(components, activityInfoList);
                    }
                    ActivityInfo[] receiverInfoList = packageInfo.receivers;
                    if (receiverInfoList != null) {
                        CollectionAdds.addAll(components, receiverInfoList);
                    }
                    ProviderInfo[] providerInfoList = packageInfo.providers;
                    if (providerInfoList != null) {
                        CollectionAdds.addAll(components, providerInfoList);
                    }
                    boolean componentMatched = false;
                    // The scan stops at the first component whose class name fully matches the
                    // regex.
                    Iterator componentIterator = components.iterator();
                    while (componentIterator.hasNext()) {
                        String name = ((ComponentInfo) componentIterator.next()).name;
                        NullChecks.checkNotNullExpressionValue(name, "name");
                        CompiledRegex componentRegex = controller.packageRegex.getValue();
                        if (componentRegex.pattern.matcher(name).matches()) {
                            componentMatched = true;
                            break;
                        }
                    }
                    if (!componentMatched) {
                        ApplicationInfo appInfo = packageInfo.applicationInfo;
                        String publicSourceDir = appInfo != null ? appInfo.publicSourceDir : null;
                        // With no APK path to open, the package cannot be scanned and is left out.
                        if (publicSourceDir == null) {
                            continue;
                        }
                        ZipFile zipFile = new ZipFile(new File(publicSourceDir));
                        boolean classMatched = false;
                        try {
                            Enumeration entries = zipFile.entries();
                            NullChecks.checkNotNullExpressionValue(entries, "entries(...)");
                            boolean hasFirebase = false;
                            // Any entry whose name starts with firebase- stops this scan; the dex
                            // scan is then skipped, and classMatched stays false.
                            while (entries.hasMoreElements()) {
                                String entryName = ((ZipEntry) entries.nextElement()).getName();
                                NullChecks.checkNotNullExpressionValue(entryName, "getName(...)");
                                if (StringMatching.startsWith(entryName, "firebase-")) {
                                    hasFirebase = true;
                                    break;
                                }
                            }
                            if (!hasFirebase) {
                                Enumeration entries2 = zipFile.entries();
                                NullChecks.checkNotNullExpressionValue(entries2, "entries(...)");
                                dexEntries:
                                while (entries2.hasMoreElements()) {
                                    ZipEntry entry = (ZipEntry) entries2.nextElement();
                                    String entryName = entry.getName();
                                    NullChecks.checkNotNullExpressionValue(entryName, "getName(...)");
                                    // Only entries named classes*.dex are parsed, for example
                                    // classes.dex and classes2.dex; every other file in the APK is
                                    // passed over.
                                    if (!StringMatching.startsWith(entryName, "classes")) {
                                        continue;
                                    }
                                    if (!entryName.endsWith(".dex")) {
                                        continue;
                                    }
                                    // Oversized dex files are not scanned; the package is kept
                                    if (entry.getSize() > 15000000L) {
                                        classMatched = true;
                                        break;
                                    }
                                    InputStream inputStream = zipFile.getInputStream(entry);
                                    NullChecks.checkNotNullExpressionValue(inputStream, "getInputStream(...)");
                                    // The dex reader gets a buffered stream, reusing the zip
                                    // stream when it is already buffered and otherwise wrapping it
                                    // with an 8192-byte buffer.
                                    BufferedInputStream bufferedInputStream = inputStream instanceof BufferedInputStream ? (BufferedInputStream) inputStream : new BufferedInputStream(inputStream, 8192);
                                    DexBackedDexFile dexFile;
                                    try {
                                        dexFile = DexBackedDexFile.fromInputStream(null, bufferedInputStream);
                                    } catch (Exception e) {
                                        // A dex that fails to parse ends the scan of this APK with
                                        // classMatched still false, so the package is left out.
                                        break;
                                    }
                                    TypeIterator typeIterator = new TypeIterator(new DexTypeSource(dexFile, 3));
                                    while (typeIterator.hasNext()) {
                                        TypeReference type = typeIterator.next();
                                        String typeName = type.getType();
                                        NullChecks.checkNotNullExpressionValue(typeName, "getType(...)");
                                        // Dex type descriptors become dotted class names:
                                        // Lcom/example/Outer$Inner; loses its first and last
                                        // characters to give com/example/Outer$Inner, then slashes
                                        // and dollar signs turn into dots, giving
                                        // com.example.Outer.Inner.
                                        String substring = typeName.substring(1, type.getType().length() - 1);
                                        NullChecks.checkNotNullExpressionValue(substring, "substring(...)");
                                        String className = StringMatching.replace(StringMatching.replace(substring, "/", "."), "$", ".");
                                        CompiledRegex classRegex = controller.packageRegex.getValue();
                                        if (classRegex.pattern.matcher(className).matches()) {
                                            classMatched = true;
                                            // The first matching class ends both loops and keeps
                                            // the package.
                                            break dexEntries;
                                        }
                                    }
                                }
                            }
                        } catch (Throwable th3) {
                            try {
                                throw th3;
                            } catch (Throwable th4) {
                                // On any throwable, the zip is closed through closeFinally with
                                // the original throwable, which is then rethrown to the outer
                                // handler.
                                Closeables.closeFinally(zipFile, th3);
                                throw th4;
                            }
                        }
                        // Reached only when the scan finished without throwing; the zip is closed
                        // before classMatched is read.
                        zipFile.close();
                        if (!classMatched) {
                            continue;
                        }
                    }
                } catch (Exception e) {
                    // Any Exception from the lookup or the scan, such as a package uninstalled
                    // since it was listed, drops this package, and the loop moves on.
                    continue;
                }
            }
            // obj2 is the same name as packageName, so the array holds package name strings.
            matched.add(obj2);
        }
        // A fresh Gson serializes the list: two kept names give ["a.b","c.d"], and no matches give
        // [].
        return new Gson().toJson(matched);
    }
}
