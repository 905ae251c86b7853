// Stand-in for CameraX's internal camera characteristics wrapper (not served by any registry).
package w;

import android.hardware.camera2.CameraCharacteristics;

public final class i {
    private final CameraCharacteristics characteristics;

    public i(CameraCharacteristics characteristics) {
        this.characteristics = characteristics;
    }

    // The characteristic's value, or null when the camera doesn't report it.
    public <T> T a(CameraCharacteristics.Key<T> key) {
        return characteristics.get(key);
    }
}
