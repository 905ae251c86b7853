// Stand-in for CameraX's internal camera info (not served by any registry): characteristicsCompat
// holds the camera's characteristics.
package camera;

public final class CameraInfo {
    public final CameraCharacteristicsCompat characteristicsCompat;

    public CameraInfo(CameraCharacteristicsCompat characteristicsCompat) {
        this.characteristicsCompat = characteristicsCompat;
    }
}
