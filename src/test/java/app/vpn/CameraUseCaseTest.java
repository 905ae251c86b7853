/*
 * Checks the camera use-case answer of NetworkCapabilityHandler: it is true only when every
 * requested stream use case appears in the camera's SCALER_AVAILABLE_STREAM_USE_CASES array. Each
 * check builds fresh characteristics, wraps them in CameraInfo and invokes the handler once.
 */
package app.vpn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraCharacteristics;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import camera.CameraCharacteristicsCompat;
import camera.CameraInfo;
import camera.StreamUseCaseRequest;

@RunWith(RobolectricTestRunner.class)
public class CameraUseCaseTest {
    private static Object check(long[] available, List<StreamUseCaseRequest> requested) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Null leaves the key unset, so the camera reports no array at all.
        if (available != null) {
            shadowOf(characteristics).set(CameraCharacteristics.SCALER_AVAILABLE_STREAM_USE_CASES, available);
        }
        return new NetworkCapabilityHandler(new CameraInfo(new CameraCharacteristicsCompat(characteristics)), requested, 2).invoke();
    }

    @Test
    public void everyRequestedUseCaseMustBeAvailable() {
        long[] available = {1L, 3L};
        assertEquals(true, check(available, Arrays.asList(new StreamUseCaseRequest(1L), new StreamUseCaseRequest(3L))));
        // 4 is not in {1, 3}, so one missing case makes the whole answer false.
        assertEquals(false, check(available, Arrays.asList(new StreamUseCaseRequest(1L), new StreamUseCaseRequest(4L))));
        // An empty request is satisfied when the array exists.
        assertEquals(true, check(available, Collections.emptyList()));
    }

    @Test
    public void noUseCaseArrayGivesFalse() {
        // With the key absent the answer is false, so a missing array is not read as an empty one.
        assertEquals(false, check(null, Collections.emptyList()));
    }
}
