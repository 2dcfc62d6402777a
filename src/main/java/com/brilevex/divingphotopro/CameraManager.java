/*
 * Reads camera and photo facts: how many cameras exist and whether one faces front through the
 * legacy Camera API, and a photo's orientation through ExifInterface, either as the raw tag or as
 * degrees. The methods are independent and share only the exif field.
 */
package com.brilevex.divingphotopro;

import android.hardware.Camera;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

public class CameraManager {
    private ExifInterface exif;

    //得到系统中摄像头的数量
    public int getNumberOfCameras() {
        return android.hardware.Camera.getNumberOfCameras();
    }

    //获得特定摄像头是前置还是后置
    public boolean isFrontFacing(int cameraId) {
        boolean isFrontFacing = false;
        try {
            Camera.CameraInfo camera_info = new Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(cameraId, camera_info);
            // A RuntimeException from the lookup is printed and the method reports false, the same
            // answer as for a back camera.
            isFrontFacing = camera_info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return isFrontFacing;
    }

    //获得照片方向
    public int getOrientation(String filepath) {
        // -1 is returned when the file can't be read or has no orientation tag.
        int orientation = -1;
        try {
            exif = new ExifInterface(filepath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return orientation;
    }

    public int getExifOrientation(String filepath) {
        int degree = 0;
        // local, so a failed read never falls back to an earlier file's data
        ExifInterface exif = null;

        try {
            exif = new ExifInterface(filepath);
        } catch (IOException ex) {
            Log.e("EXIF info", "cannot read exif", ex);
        }

        if (exif != null) {
            int orientation = exif
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            Log.v("0", "orientation " + orientation);
            // ROTATE_90, ROTATE_180 and ROTATE_270 map to their degrees; normal, flipped and
            // transposed values leave 0.
            if (orientation != -1) {
                // We only recognize a subset of orientation tag values
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }

            }
        } else {
            // An unreadable file gives 1, a value no rotation case produces.
            degree = 1;
        }
        Log.v("0",
                "Orientation degrees: "
                        + degree);

        return degree;
    }
}
