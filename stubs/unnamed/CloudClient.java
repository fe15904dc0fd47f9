// Stand-in for the OneDrive client library (and its server), which can't be had here.
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the drive from a local folder, the system property "onedrive.stub.root" (default
 * "onedrive-stub" under java.io.tmpdir). An item's id is "folder." or "file." followed by its
 * URL-encoded path below that folder; the root answers to "me/skydrive" as well. Paths are an id,
 * an id + "/files" (the folder's listing as {"data":[...]}) or an id + "/content" (download).
 */
public class CloudClient {

	private static final String ROOT = "me/skydrive";

	private final File root;

	public CloudClient(AuthSession session) {
		this.root = new File(System.getProperty("onedrive.stub.root",
				new File(System.getProperty("java.io.tmpdir"), "onedrive-stub").getPath()));
		this.root.mkdirs();
	}

	public CloudOperation get(String path) throws IOException, JSONException {
		if (path.endsWith("/files")) {
			File[] children = resolve(path.substring(0, path.length() - "/files".length())).listFiles();
			if (children == null) {
				throw new IOException("Not a folder: " + path);
			}
			Arrays.sort(children);
			JSONArray data = new JSONArray();
			for (File child : children) {
				data.put(item(child));
			}
			return new CloudOperation(new JSONObject().put("data", data));
		}
		return new CloudOperation(item(resolve(path)));
	}

	/** Creates the folder named by the body's "name" inside the folder path. */
	public CloudOperation post(String path, JSONObject body) throws IOException, JSONException {
		File folder = new File(resolve(path), body.optString("name"));
		if (!folder.mkdir()) {
			throw new IOException("Could not create folder " + body.optString("name") + " in " + path);
		}
		return new CloudOperation(item(folder));
	}

	/** Stores the whole stream as name in the folder; the length is not needed for a local copy. */
	public CloudOperation upload(String folderId, String name, InputStream in, long length, OverwriteMode mode)
			throws IOException, JSONException {
		File file = new File(resolve(folderId), name);
		if (mode == OverwriteMode.DoNotOverwrite && file.exists()) {
			throw new IOException("An item named " + name + " already exists in " + folderId);
		}
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			out.close();
		}
		return new CloudOperation(item(file));
	}

	/** Takes a file id + "/content". */
	public DownloadOperation download(String path) throws IOException {
		File file = resolve(path.endsWith("/content") ? path.substring(0, path.length() - "/content".length()) : path);
		if (!file.isFile()) {
			throw new FileNotFoundException("Not a file: " + path);
		}
		return new DownloadOperation(file);
	}

	private File resolve(String id) throws IOException {
		File file = null;
		if (ROOT.equals(id)) {
			file = root;
		} else if (id != null && (id.startsWith("folder.") || id.startsWith("file."))) {
			file = new File(root, URLDecoder.decode(id.substring(id.indexOf('.') + 1), "UTF-8"));
		}
		if (file == null || !file.exists()) {
			throw new FileNotFoundException("No item with id " + id);
		}
		return file;
	}

	private JSONObject item(File file) throws IOException, JSONException {
		String relative = root.toURI().relativize(file.toURI()).getPath();
		if (relative.endsWith("/")) {
			relative = relative.substring(0, relative.length() - 1);
		}
		JSONObject item = new JSONObject();
		item.put("id", (file.isDirectory() ? "folder." : "file.") + URLEncoder.encode(relative, "UTF-8"));
		item.put("name", file.getName());
		item.put("type", file.isDirectory() ? "folder" : "file");
		if (file.isFile()) {
			item.put("size", file.length());
		}
		return item;
	}
}
