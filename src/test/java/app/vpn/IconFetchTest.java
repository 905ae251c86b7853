/*
 * Tests plugin methods that answer with bytes, files or fetched data, all called through FakeDart.
 * getIcon answers an installed app's icon as bytes, one shared default for unknown packages, and
 * null when no name is given. The file-icon methods answer a path to a written file. bypassFetch
 * runs against a local HTTP server to check header forwarding, the maxBytes cut and its error
 * code. TextFetchTask runs blocking against a repository whose getText call Dart may or may not
 * answer.
 */
package app.vpn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.TimeoutCancellationException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IconFetchTest {
    private FakeDart dart;

    @Before
    public void attach() {
        dart = new FakeDart().attach(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void getIconAnswersPngBytesOrTheDefaultOrNull() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.icon.app";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        // A 3 by 3 bitmap gives this package its own icon, distinct from the default.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon("com.icon.app",
            new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888)));

        Object icon = dart.call("getIcon", Collections.singletonMap("packageName", "com.icon.app")).value;
        assertTrue(((byte[]) icon).length > 0);
        Object unknown = dart.call("getIcon", Collections.singletonMap("packageName", "com.unknown.app")).value;
        // An unknown package still gets bytes, and they differ from the installed app's, so they
        // are the default.
        assertTrue(((byte[]) unknown).length > 0);
        assertFalse(Arrays.equals((byte[]) icon, (byte[]) unknown));
        // Another unknown package gets the same bytes, so the default does not change between
        // calls.
        assertArrayEquals((byte[]) unknown, (byte[]) dart.call("getIcon", Collections.singletonMap("packageName", "com.other.app")).value);
        // Without packageName the call succeeds with null rather than an error.
        assertNull(dart.call("getIcon", Collections.emptyMap()).value);
    }

    @Test
    public void fileIconsAreWrittenAsFiles() {
        for (String method : new String[] {"getFileIcon", "getDefaultFileIcon"}) {
            // Both methods accept null arguments and answer a file path as a String.
            File file = new File((String) dart.call(method, null).value);
            assertTrue(method, file.length() > 0);
        }
    }

    private FakeDart.Reply fetch(String url, Object maxBytes) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("url", url);
        arguments.put("maxBytes", maxBytes);
        // The server echoes this header into the body, which shows the request headers are
        // forwarded.
        arguments.put("headers", Collections.singletonMap("X-Probe", "yes"));
        return dart.call("bypassFetch", arguments);
    }

    @Test
    public void bypassFetchReadsAtMostMaxBytes() throws Exception {
        // Port 0 lets the system pick a free port on loopback.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // With the header present the body is "probe=yes;0123456789", 20 bytes.
            byte[] body = ("probe=" + exchange.getRequestHeaders().getFirst("X-Probe") + ";0123456789").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Map<?, ?> answer = (Map<?, ?>) fetch("http://127.0.0.1:" + server.getAddress().getPort() + "/", 12).value;
            assertEquals(200, answer.get("status"));
            // With maxBytes 12 only "probe=yes;01" comes back: six bytes of "probe=", three of
            // "yes", the semicolon and two digits.
            assertEquals("probe=yes;01", new String((byte[]) answer.get("body"), StandardCharsets.UTF_8));
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void bypassFetchFailuresAnswerAnError() throws Exception {
        int closedPort;
        // Binding and then closing a socket leaves a port number with no listener, so the fetch is
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        FakeDart.Reply refused = fetch("http://127.0.0.1:" + closedPort + "/", 10);
        assertEquals("BYPASS_FETCH_FAILED", refused.errorCode);
        // A null maxBytes is answered with the same error code.
        FakeDart.Reply noMax = fetch("http://127.0.0.1:" + closedPort + "/", null);
        assertEquals("BYPASS_FETCH_FAILED", noMax.errorCode);
        assertEquals("maxBytes is required", noMax.errorMessage);
    }

    private Object getText(IconRepository repository) throws InterruptedException {
        // runBlocking passes its continuation straight into the suspend function TextFetchTask and
        // blocks until it completes or throws.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
            (scope, continuation) -> TextFetchTaskKt.TextFetchTask(repository, "https://example.test/a", (Continuation) continuation));
    }

    @Test
    public void getTextAsksDartAndTimesOut() throws Exception {
        // A separate MethodChannel on the same messenger and channel name, so its calls reach
        // FakeDart.send.
        IconRepository repository = new IconRepository(new MethodChannel(dart, "app.vpn"));
        // With an answer set before the call, Dart replies at once with "hello".
        dart.answers.put("getText", "hello");
        assertEquals("hello", getText(repository));
        // The URL is sent as the bare argument.
        assertEquals("https://example.test/a", dart.received("getText").get(0));

        dart.answers.remove("getText");
        // With no answer Dart never replies, and the wait ends in a TimeoutCancellationException.
        assertThrows(TimeoutCancellationException.class, () -> getText(repository));
    }
}
