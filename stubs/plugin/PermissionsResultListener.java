// Stand-in for Flutter's engine (no registry serves it): its listener for permission results.
package plugin;

public interface PermissionsResultListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
