/*
 * Tests getPackages and packageForUid against packages installed on the PackageManager shadow.
 * Each APK is built in a temporary folder as a zip holding a classes.dex with one class, written
 * by dexlib2, plus any empty entries given. getPackages is sent PATTERN and the excluded prefixes,
 * and answers a map with two JSON strings. Under "packages" every package appears as an object
 * with packageName. Under PATTERN appear the names matched by package name, by service class name
 * or by a class in the dex.
 */
package app.vpn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jf.dexlib2.Opcodes;
import org.jf.dexlib2.immutable.ImmutableClassDef;
import org.jf.dexlib2.immutable.ImmutableDexFile;
import org.jf.dexlib2.writer.io.FileDataStore;
import org.jf.dexlib2.writer.pool.DexPool;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackagesTest {
    /**
     * Matches names under com.named. or ending in Tracker; the same string is the key of the
     * answer's match list.
     */
    private static final String PATTERN = "com\\.named\\..*|.*Tracker";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PackageManager packageManager;
    private FakeDart dart;

    @Before
    public void attach() {
        packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        dart = new FakeDart().attach(Robolectric.buildActivity(Activity.class).setup().get());
    }

    private void install(String name, String apkPath, String... services) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.publicSourceDir = apkPath;
        // Each service gets the package's name and its own ApplicationInfo.
        info.services = Arrays.stream(services).map(serviceName -> {
            ServiceInfo service = new ServiceInfo();
            service.name = serviceName;
            service.packageName = name;
            service.applicationInfo = info.applicationInfo;
            return service;
        }).toArray(ServiceInfo[]::new);
        shadowOf(packageManager).installPackage(info);
    }

    // An APK holding a classes.dex with one class, and any other entries given.
    private String apk(String classType, String... otherEntries) throws Exception {
        File dex = folder.newFile();
        // The one class extends java.lang.Object and has no interfaces, fields or methods.
        DexPool.writeTo(new FileDataStore(dex), new ImmutableDexFile(Opcodes.getDefault(),
            List.of(new ImmutableClassDef(classType, 1, "Ljava/lang/Object;", null, null, null, null, null))));
        File apk = folder.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(Files.readAllBytes(dex.toPath()));
            for (String entry : otherEntries) {
                // Extra entries hold no data; only their names are present.
                zip.putNextEntry(new ZipEntry(entry));
            }
        }
        return apk.getPath();
    }

    private Map<?, ?> getPackages(String... excludedPrefixes) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("pattern", PATTERN);
        arguments.put("excludedPrefixes", Arrays.asList(excludedPrefixes));
        return (Map<?, ?>) dart.call("getPackages", arguments).value;
    }

    /**
     * Parses a JSON string array into a set, so the order of names is not checked.
     */
    private static Set<String> names(Object json) {
        return new HashSet<>(Arrays.asList(new Gson().fromJson((String) json, String[].class)));
    }

    @Test
    public void getPackagesListsAllAndTheMatchingOnes() throws Exception {
        // Its only class, Lcom/plain/Main;, does not match PATTERN, so packages reusing this APK
        // can match only by name or by service.
        String plainApk = apk("Lcom/plain/Main;");
        install("com.named.app", plainApk);
        // Matches only through its service class name, AdTracker.
        install("com.comp.app", plainApk, "com.comp.app.AdTracker");
        // Matches only through the class in its dex.
        install("com.dex.app", apk("Lcom/dex/Outer$Tracker;"));
        install("com.plain.app", plainApk);

        Map<?, ?> answer = getPackages();
        // Exactly these two keys, with "packages" first.
        assertEquals(List.of("packages", PATTERN), List.copyOf(answer.keySet()));
        Set<String> all = new HashSet<>();
        for (Map<?, ?> entry : new Gson().fromJson((String) answer.get("packages"), Map[].class)) {
            all.add((String) entry.get("packageName"));
        }
        // Every installed package is listed, whether it matches or not.
        assertEquals(true, all.containsAll(List.of("com.named.app", "com.comp.app", "com.dex.app", "com.plain.app")));
        // com.plain.app is listed but does not match.
        assertEquals(Set.of("com.named.app", "com.comp.app", "com.dex.app"), names(answer.get(PATTERN)));
    }

    @Test
    public void prefixesFirebaseAndUnreadableApksDropPackages() throws Exception {
        String matchingApk = apk("Lcom/ex/Tracker;");
        // All three match by name and share a matching dex class.
        install("com.named.ex", matchingApk);
        install("com.named.ex.sub", matchingApk);
        install("com.named.extra", matchingApk);
        install("com.fire.app", apk("Lcom/fire/Tracker;", "firebase-common.properties"));
        install("com.missing.app", new File(folder.getRoot(), "missing.apk").getPath());
        install("com.nopath.app", null);

        // The prefix com.named.ex drops com.named.ex and com.named.ex.sub but keeps
        // com.named.extra, so it covers the exact name and its dotted children, not every name
        // that starts with that text. com.fire.app is dropped because of its
        // firebase-common.properties entry, although its class matches. The packages with a
        // missing or null APK path do not stop the call from answering.
        assertEquals(Set.of("com.named.extra"), names(getPackages("com.named.ex").get(PATTERN)));
    }

    @Test
    public void oversizedDexKeepsThePackage() throws Exception {
        File apk = folder.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // No classes.dex, only a classes2.dex of 15,000,001 zero bytes.
            zip.putNextEntry(new ZipEntry("classes2.dex"));
            zip.write(new byte[15_000_001]);
        }
        install("com.big.app", apk.getPath());
        // The package is reported as matching, although neither its name nor any readable class
        // matches.
        assertEquals(Set.of("com.big.app"), names(getPackages().get(PATTERN)));
    }

    @Test
    public void packageForUidAnswersTheFirstPackageOrNothing() {
        shadowOf(packageManager).setPackagesForUid(10001, "com.one.app");
        shadowOf(packageManager).setPackagesForUid(10002, "com.first.app", "com.second.app");
        // A uid with one package answers that package; a uid with several answers the first one
        // listed.
        assertEquals("com.one.app", dart.call("packageForUid", Map.of("uid", 10001)).value);
        assertEquals("com.first.app", dart.call("packageForUid", Map.of("uid", 10002)).value);
        // An unknown uid answers an empty string, not null.
        assertEquals("", dart.call("packageForUid", Map.of("uid", 10003)).value);
    }
}
