// Stand-in for CameraX's internal stream spec (not served by any registry): c holds the requested
// stream use case.
package I;

public final class K0_2 {
    public final g_2 c;

    public K0_2(Long streamUseCase) {
        this.c = new g_2(streamUseCase);
    }
}
