// Stand-in for CameraX's internal camera info (not served by any registry): m holds the camera's
// characteristics.
package v;

public final class l0_2 {
    public final w.i m;

    public l0_2(w.i m) {
        this.m = m;
    }
}
