// Stand-in for Flutter's engine (no registry serves it): its listener for activity results.
package plugin;

import android.content.Intent;

public interface ActivityResultListener {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
