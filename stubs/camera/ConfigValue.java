// Stand-in for CameraX's internal config option value (not served by any registry).
package camera;

public final class ConfigValue {
    private final Object value;

    public ConfigValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
