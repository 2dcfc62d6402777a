/*
 * Device stand-in, the host's part: the phone's camera under Robolectric. The stock camera shadow
 * hands the JPEG callback an empty array; this one hands over the picture that the test or the start
 * gives it, as a real camera hands over what it saw. While another app holds the cameras, opening
 * one fails as it does on a phone.
 */
package host;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
    private static byte[] picture = new byte[0];
    private static boolean heldElsewhere;

    @RealObject
    private Camera camera;

    /** The JPEG that the next pictures hand over. */
    public static void setPicture(byte[] jpeg) {
        picture = jpeg;
    }

    /** Whether another app holds the cameras. */
    public static void setHeldElsewhere(boolean held) {
        heldElsewhere = held;
    }

    @Implementation
    protected static Camera open(int cameraId) {
        if (heldElsewhere) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        return ShadowCamera.open(cameraId);
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (raw != null) {
            raw.onPictureTaken(null, camera);
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(picture, camera);
        }
    }
}
