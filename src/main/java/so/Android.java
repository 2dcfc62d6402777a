/*
 * Flips five system UI flags on the window's decor view to enter or leave sticky immersive
 * full-screen mode.
 */
package so;

import android.view.View;
import android.view.Window;

public class Android {
    public static void immersive(Window w) {
        int flags = w.getDecorView().getSystemUiVisibility();
        // XOR toggles rather than sets, so a second call restores the earlier flags.
        flags ^= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        flags ^= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        flags ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        flags ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        flags ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        w.getDecorView().setSystemUiVisibility(flags);
    }
}
