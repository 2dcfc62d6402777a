package com.brilevex.divingphotopro;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;

public class FileUtil {
    private static final String PRIMARY_VOLUME_NAME = "primary";

    /**
     * The folder behind a document tree URI of the external storage provider, whose document ids
     * are "volume:path": primary:DCIM/Dive gives the external storage directory's DCIM/Dive, and
     * another volume's id names its folder under /storage.
     */
    public static String getFullPathFromTreeUri(Uri treeUri, Context con) {
        String[] volumeAndPath = DocumentsContract.getTreeDocumentId(treeUri).split(":", 2);
        String volume = PRIMARY_VOLUME_NAME.equals(volumeAndPath[0])
                ? Environment.getExternalStorageDirectory().getPath()
                : "/storage/" + volumeAndPath[0];
        if (volumeAndPath.length < 2 || volumeAndPath[1].isEmpty()) {
            return volume;
        }
        return volume + File.separator + volumeAndPath[1];
    }
}
