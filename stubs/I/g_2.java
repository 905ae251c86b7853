// Stand-in for CameraX's internal config option value (not served by any registry).
package I;

public final class g_2 {
    private final Object value;

    public g_2(Object value) {
        this.value = value;
    }

    public Object a() {
        return value;
    }
}
