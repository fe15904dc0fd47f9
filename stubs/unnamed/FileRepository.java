// Stand-in for the Orange cloud storage client library and its service, which can't be had here.
package unnamed;

import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the Orange cloud storage. Here the storage is a local folder: System property
 * "orange.stub.root", by default "orange-cloud" under java.io.tmpdir. An item's id is its path
 * under that folder ("/" is the root, "/Backups/a.zip" a file in a folder). Downloads land in
 * System property "orange.stub.download", by default "orange-download" under java.io.tmpdir.
 * No sign-in is needed. Callbacks run on the calling thread before the method returns; a failure
 * goes through handleFailure to the caller's Action.
 */
public class FileRepository {

    private interface Request<T> {
        T run() throws IOException, JSONException;
    }

    final File root;

    final File downloadDir;

    public FileRepository() {
        final String tmp = System.getProperty("java.io.tmpdir");
        root = new File(System.getProperty("orange.stub.root", new File(tmp, "orange-cloud").getPath()));
        downloadDir = new File(System.getProperty("orange.stub.download", new File(tmp, "orange-download").getPath()));
        root.mkdirs();
    }

    /**
     * The service would ask to sign in again first and then retry; sign-in is always in order
     * here, so the failure goes straight to the action.
     */
    public void handleFailure(final FileResponse response, final ResultCallback<String> retry, final Action action) {
        if (action != null) action.execute(response);
    }

    /** The root folder with its subfolders and files. */
    public void loadRoot(final ResultCallback<FileItem> callback, final Action action) {
        send(() -> listing(root), new FolderWrapCallback(this, callback), new RetryLoadRootAction(this, callback, action));
    }

    /** The folder with its subfolders and files. */
    public void listFolder(final FileItem folder, final ResultCallback<FileItem> callback, final Action action) {
        send(() -> listing(existing(folder)), new NodeWrapCallback(this, callback),
                new RetryListFolderAction(this, folder, callback, action));
    }

    /** A new item read again from the storage (a folder with its subfolders and files). */
    public void refreshItem(final FileItem file, final ResultCallback<FileItem> callback, final Action action) {
        send(() -> listing(existing(file)), new FileWrapCallback(this, callback),
                new RetryRefreshItemAction(this, file, callback, action));
    }

    /** Fills size, date and metadata into the given item and hands it back. */
    public void loadDetails(final FileItem file, final ResultCallback<FileItem> callback, final Action action) {
        send(() -> details(existing(file)), new ParsedJsonCallback(this, file, callback),
                new RetryLoadDetailsAction(this, file, callback, action));
    }

    /** The item's link (a file:// Uri here). */
    public void getItemLink(final FileItem file, final ResultCallback<String> callback, final Action action) {
        send(() -> link(existing(file)), new StringForwardCallback(this, callback),
                new RetryGetItemLinkAction(this, file, callback, action));
    }

    /** Deletes the item, a folder with all it holds; the callback gets null. */
    public void deleteItem(final FileItem file, final ResultCallback<Void> callback, final Action action) {
        send(() -> { delete(existing(file)); return file.id; }, new NullResultCallback(this, callback)::onResult,
                new RetryDeleteItemAction(this, file, callback, action));
    }

    /** Copies the item (a folder with all it holds) into the download folder; the callback gets the copy. */
    public void downloadItem(final FileItem file, final ResultCallback<File> callback, final Action action) {
        send(() -> {
            final File source = existing(file);
            final File target = new File(downloadDir, source.getName());
            downloadDir.mkdirs();
            copy(source, target, null);
            return target;
        }, callback::onResult, new RetryDownloadItemAction(this, file, callback, action));
    }

    /** Applies "name" and "parentId" from json to the item; the callback gets the item's new JSON. */
    public void updateItem(final FileItem file, final JSONObject json, final ResultCallback<JSONObject> callback,
                           final Action action) {
        send(() -> {
            final File source = existing(file);
            final File folder = json.has("parentId") ? file(json.getString("parentId")) : source.getParentFile();
            final File target = new File(folder, json.optString("name", source.getName()));
            if (!target.equals(source)) move(source, target);
            return listing(target);
        }, new JsonForwardCallback(this, callback), new RetryUpdateItemAction(this, file, json, callback, action));
    }

    /** Renames the item in its folder; an item of that name already there makes it fail. */
    public void renameItem(final FileItem file, final String name, final ResultCallback<FileItem> callback,
                           final Action action) {
        send(() -> {
            final File source = existing(file);
            final File target = new File(source.getParentFile(), name);
            move(source, target);
            return listing(target);
        }, new EntryWrapCallback(this, callback), new RetryRenameItemAction(this, file, name, callback, action));
    }

    /** Copies the item into the folder; an item of that name already there makes it fail. */
    public void copyItem(final FileItem file, final FileItem folder, final ResultCallback<FileItem> callback,
                         final Action action) {
        send(() -> {
            final File source = existing(file);
            final File target = vacant(new File(existing(folder), source.getName()));
            copy(source, target, null);
            return listing(target);
        }, new ItemWrapCallback(this, callback), new RetryCopyItemAction(this, file, folder, callback, action));
    }

    /** Moves the item into the folder; an item of that name already there makes it fail. */
    public void moveItem(final FileItem file, final FileItem folder, final ResultCallback<FileItem> callback,
                         final Action action) {
        send(() -> {
            final File source = existing(file);
            final File target = new File(existing(folder), source.getName());
            move(source, target);
            return listing(target);
        }, new RecordWrapCallback(this, callback), new RetryMoveItemAction(this, file, folder, callback, action));
    }

    /** Creates a folder of that name in the folder; an item of that name already there makes it fail. */
    public void createFolder(final FileItem folder, final String name, final ResultCallback<FileItem> callback,
                             final Action action) {
        send(() -> {
            final File target = vacant(new File(existing(folder), name));
            if (!target.mkdir()) throw new IOException("Cannot create " + target);
            return listing(target);
        }, new FileWrapCallback(this, callback),
                response -> handleFailure(response, retry -> createFolder(folder, name, callback, action), action));
    }

    /**
     * Uploads the file behind a file:// Uri (or a plain path) into the folder under the given name,
     * replacing a file of that name. The listener, if given, gets the share sent so far, 0 to 1.
     */
    public void uploadFile(final Uri uri, final String name, final FileItem folder, final ResultCallback<FileItem> callback,
                           final ProgressListener progressListener, final Action action) {
        send(() -> {
            final File target = new File(existing(folder), name);
            copy(new File(uri.getPath()), target, progressListener);
            return listing(target);
        }, new FileWrapCallback(this, callback),
                new RetryUploadFileAction(this, uri, name, folder, callback, progressListener, action));
    }

    private <T> void send(final Request<T> request, final SuccessCallback<T> success, final Action failure) {
        final T response;
        try {
            response = request.run();
        } catch (IOException | JSONException e) {
            failure.execute(new FileResponse(e));
            return;
        }
        success.onSuccess(response);
    }

    private File existing(final FileItem item) throws FileNotFoundException {
        final File file = file(item.id);
        if (!file.exists()) throw new FileNotFoundException(item.id);
        return file;
    }

    private File file(final String id) {
        return new File(root.getPath() + id);
    }

    private String id(final File file) {
        final String path = file.getPath().substring(root.getPath().length());
        return path.isEmpty() ? "/" : path;
    }

    private static String link(final File file) {
        return Uri.fromFile(file).toString();
    }

    /** FILE, PICTURE, VIDEO or MUSIC by the name's MIME type; null for a folder. */
    private static String type(final File file) {
        if (file.isDirectory()) return null;
        final String mime = URLConnection.guessContentTypeFromName(file.getName());
        if (mime == null) return "FILE";
        if (mime.startsWith("image/")) return "PICTURE";
        if (mime.startsWith("video/")) return "VIDEO";
        if (mime.startsWith("audio/")) return "MUSIC";
        return "FILE";
    }

    private JSONObject item(final File file) throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("id", id(file));
        json.put("name", file.getName());
        if (!file.equals(root)) json.put("parentId", id(file.getParentFile()));
        final String type = type(file);
        if (type != null) {
            json.put("type", type);
            json.put("downloadUrl", link(file));
        }
        if ("PICTURE".equals(type)) {
            json.put("previewUrl", link(file));
            json.put("thumbUrl", link(file));
        }
        return json;
    }

    /** The item; a folder also with "subfolders" and "files". */
    private JSONObject listing(final File file) throws IOException, JSONException {
        final JSONObject json = item(file);
        if (file.isDirectory()) {
            final JSONArray folders = new JSONArray();
            final JSONArray files = new JSONArray();
            for (final File child : list(file)) (child.isDirectory() ? folders : files).put(item(child));
            json.put("subfolders", folders);
            json.put("files", files);
        }
        return json;
    }

    /** The item with size, date (the last change: java.io has no creation time) and image size. */
    private JSONObject details(final File file) throws JSONException {
        final JSONObject json = item(file);
        json.put("size", file.isDirectory() ? 0 : file.length());
        json.put("creationDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ", Locale.US).format(new Date(file.lastModified())));
        final JSONObject metadata = new JSONObject();
        if ("PICTURE".equals(type(file))) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            if (options.outWidth > 0) {
                metadata.put("width", options.outWidth);
                metadata.put("height", options.outHeight);
            }
        }
        json.put("metadata", metadata);
        return json;
    }

    private static File[] list(final File folder) throws IOException {
        final File[] children = folder.listFiles();
        if (children == null) throw new IOException("Cannot list " + folder);
        Arrays.sort(children);
        return children;
    }

    private static void delete(final File file) throws IOException {
        if (file.isDirectory()) {
            for (final File child : list(file)) delete(child);
        }
        if (!file.delete()) throw new IOException("Cannot delete " + file);
    }

    private static File vacant(final File file) throws IOException {
        if (file.exists()) throw new IOException(file.getName() + " already exists");
        return file;
    }

    private static void move(final File from, final File to) throws IOException {
        if (!from.renameTo(vacant(to))) throw new IOException("Cannot move " + from + " to " + to);
    }

    private static void copy(final File from, final File to, final ProgressListener listener) throws IOException {
        if (from.isDirectory()) {
            if (!to.isDirectory() && !to.mkdirs()) throw new IOException("Cannot create " + to);
            for (final File child : list(from)) copy(child, new File(to, child.getName()), null);
            return;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            final byte[] buffer = new byte[64 * 1024];
            final long total = from.length();
            long done = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                done += count;
                if (listener != null) listener.onProgress((float) done / total);
            }
        }
    }

}
