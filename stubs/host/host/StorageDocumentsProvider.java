/*
 * Documents provider stand-in, the host's part: the phone's external storage documents provider, behind
 * the tree URI that the system folder picker hands back. Robolectric has neither. It works on real
 * folders: a document id "volume:path" names the same file that the app's FileUtil gives for it. Only
 * what DocumentFile's calls here reach works: creating a document in a folder and opening it.
 */
package host;

import android.Manifest;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;

import com.brilevex.divingphotopro.FileUtil;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class StorageDocumentsProvider extends DocumentsProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";

    /** Puts the provider on the device, as the phone has it. */
    public static void install() {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(StorageDocumentsProvider.class).create(info);
    }

    private File file(String documentId) {
        return new File(FileUtil.getFullPathFromTreeUri(
                DocumentsContract.buildTreeDocumentUri(AUTHORITY, documentId), getContext()));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName)
            throws FileNotFoundException {
        String documentId = parentDocumentId + "/" + displayName;
        try {
            if (!file(documentId).createNewFile()) {
                throw new FileNotFoundException(documentId + " exists");
            }
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return documentId;
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        return documentId.startsWith(parentDocumentId + "/");
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(documentId), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        return new MatrixCursor(projection);
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) {
        return new MatrixCursor(projection);
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
        return new MatrixCursor(projection);
    }
}
