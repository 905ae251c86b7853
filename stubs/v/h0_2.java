// Stand-in for CameraX's internal camera info defaults (not served by any registry).
package v;

public final class h0_2 {
    public static final I.g_2 a = new I.g_2(null);
}
