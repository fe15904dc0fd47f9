// Stands in for the phone's external-storage documents provider (com.android.externalstorage.documents),
// through which the storage access framework reaches the SD card, under Robolectric where nothing serves it.
// Register it: Robolectric.setupContentProvider(CardProvider.class, "com.android.externalstorage.documents").
// Its files open as ParcelFileDescriptors, whose streams Robolectric closes only with java.io opened to it
// (the pom's surefire argLine: --add-opens=java.base/java.io=ALL-UNNAMED).
package com.obratix.full.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The card is the folder of a mounted volume the StorageManager lists. A document id is the
 * volume's UUID, a colon and the path below that folder ("1234-ABCD:" the card's root,
 * "1234-ABCD:dir/name" a file in it); a document URI names its tree and its document. A query of a
 * document gives its row (none when it is missing), of its "children" the rows of its folder.
 * Documents are made and deleted through call(), as DocumentsContract asks for them, and openFile
 * opens the file.
 */
public class CardProvider extends ContentProvider {
    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED};

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The file a document id names. */
    private File file(String documentId) throws FileNotFoundException {
        String root = documentId.substring(0, documentId.indexOf(':') + 1);
        for (StorageVolume volume : getContext().getSystemService(StorageManager.class).getStorageVolumes()) {
            if (root.equals(volume.getUuid() + ":") && Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                return new File(volume.getDirectory(), documentId.substring(root.length()));
            }
        }
        throw new FileNotFoundException(documentId);
    }

    private void addRow(MatrixCursor cursor, String documentId, File file) {
        if (!file.exists()) {
            return;
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
        int flags = Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE;
        if (file.isDirectory()) {
            type = Document.MIME_TYPE_DIR;
            flags |= Document.FLAG_DIR_SUPPORTS_CREATE;
        }
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, documentId).add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_MIME_TYPE, type != null ? type : "application/octet-stream")
                .add(Document.COLUMN_FLAGS, flags).add(Document.COLUMN_SIZE, file.length())
                .add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        String documentId = DocumentsContract.getDocumentId(uri);
        try {
            File file = file(documentId);
            if (!"children".equals(uri.getLastPathSegment())) {
                addRow(cursor, documentId, file);
            } else if (file.isDirectory()) {
                for (String name : file.list()) {
                    addRow(cursor, documentId + (documentId.endsWith(":") ? "" : "/") + name, new File(file, name));
                }
            }
        } catch (FileNotFoundException e) {
            // an unknown volume has no documents
        }
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
        String documentId = DocumentsContract.getDocumentId(uri);
        try {
            Bundle out = new Bundle();
            if (DocumentsContract.METHOD_CREATE_DOCUMENT.equals(method)) {
                String childId = documentId + (documentId.endsWith(":") ? "" : "/") + extras.getString(Document.COLUMN_DISPLAY_NAME);
                File child = file(childId);
                boolean made = Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE)) ? child.mkdir() : child.createNewFile();
                if (!made) {
                    throw new IOException("Failed to create " + childId);
                }
                out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(uri, childId));
            } else if (DocumentsContract.METHOD_DELETE_DOCUMENT.equals(method)) {
                if (!file(documentId).delete()) {
                    throw new IOException("Failed to delete " + documentId);
                }
            } else {
                return super.call(method, arg, extras);
            }
            return out;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
