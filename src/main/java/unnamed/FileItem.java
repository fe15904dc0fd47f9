/*
 * Model of one cloud file or folder built from server JSON. The JSON constructor fills id, name,
 * parent, type and URLs, and for folders builds the children recursively, first from the
 * subfolders array and then from the files array. updateDetails later fills size, a formatted
 * size, the creation date and image metadata from a second JSON object and sets hasDetails. The
 * static date format is shared with ImageMetadata.
 */
package unnamed;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileItem {

    /**
     * Shared with ImageMetadata; it expects a timestamp with a numeric zone offset such as +0100.
     * SimpleDateFormat is not thread-safe, so parse calls on it must not run at the same time on
     * several threads.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ");

    public String id;

    public String name;

    public FileType type;

    public long size;

    public String sizeText;

    public Date creationDate;

    public String parentId;

    public String thumbUrl;

    public String previewUrl;

    public String downloadUrl;

    public ImageMetadata metadata;

    public boolean hasDetails;

    public List<FileItem> children;

    public FileItem() {}

    public FileItem(final JSONObject json) {

        // optString yields an empty string, not null, for a missing key, so these fields are never
        // null after construction.
        this.id = json.optString("id");
        this.name = json.optString("name");
        this.parentId = json.optString("parentId");

        // 解析得到文件类型
        final String typeText = json.optString("type");
        // A missing or empty type marks the item as a folder, and only folders get a children list
        // below.
        if(typeText == null || TextUtils.isEmpty(typeText)) { this.type = FileType.DIRECTORY; }
        else {
            // A type text that matches none of these branches, such as DOCUMENT, leaves type null,
            // so that item is treated as neither a folder nor a file kind.
            if (typeText.equals("FILE")) { this.type = FileType.FILE; }
            else if(typeText.equals("PICTURE")) { this.type = FileType.IMAGE; }
            else if(typeText.equals("VIDEO")) { this.type = FileType.VIDEO; }
            else if(typeText.equals("MUSIC")) { this.type = FileType.MUSIC; }
        }

        this.downloadUrl = json.optString("downloadUrl");
        this.previewUrl = json.optString("previewUrl");

        this.thumbUrl = json.optString("thumbUrl");

        // File items keep children null, so callers must check type before reading children.
        if(this.type == FileType.DIRECTORY) {

            this.children = new ArrayList<>();

            // 提取文件夹列表
            final JSONArray foldersJsonArray = json.optJSONArray("subfolders");
            // Array entries that are not JSON objects are skipped because optJSONObject returns
            // null for them; each subfolder is parsed by this same constructor, so a nested tree
            // of any depth is built in one pass.
            if(foldersJsonArray != null) {
                for(int i = 0; i < foldersJsonArray.length(); ++i) {
                    final JSONObject folderItemJsonObject = foldersJsonArray.optJSONObject(i);
                    if(folderItemJsonObject != null) {
                        final FileItem folderItem = new FileItem(folderItemJsonObject);
                        this.children.add(folderItem);
                    }
                }
            }

            // 提取文件列表
            final JSONArray filesJsonArray = json.optJSONArray("files");
            // Files are added after all subfolders, so children lists folders first, and each
            // group keeps the server's order.
            if(filesJsonArray != null) {
                for(int i = 0; i < filesJsonArray.length(); ++i) {
                    final JSONObject fileItemJsonObject = filesJsonArray.optJSONObject(i);
                    if(fileItemJsonObject != null) {
                        final FileItem fileItem = new FileItem(fileItemJsonObject);
                        this.children.add(fileItem);
                    }
                }
            }

        }

    }

    // Human-readable size; SI (1000) units when si is set, binary (1024) units otherwise
    private static String formatSize(final long bytes, final boolean si) {

        final int unit = si ? 1000 : 1024;
        // Values under one unit stay in whole bytes, e.g. 999 with si gives 999 B; this also keeps
        // exp from being 0, which would index before the prefix string.
        if (bytes < unit) return bytes + " B";
        // exp is the largest power of unit not above bytes: for 1500000 with si, log gives about
        // 2.06, so exp is 2.
        final int exp = (int) (Math.log(bytes) / Math.log(unit));
        // exp-1 indexes the prefix string, so exp 2 picks M; binary units add i, as in MiB.
        final String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        // Example: 1500000 / 1000^2 = 1.5, printed as 1.5 MB; String.format uses the default
        // locale, so the decimal mark may vary.
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);

    }

    /**
     * Adds the details a listing lacks and marks the item complete; ParsedJsonCallback calls it
     * before handing the item on.
     */
    public void updateDetails(final JSONObject json) {

        this.size = json.optLong("size");
        // Always SI units here, so 2048 shows as 2.0 kB; a missing size gives 0 and 0 B.
        this.sizeText = formatSize(this.size, true);

        // These replace the constructor's URLs; a missing key sets them to an empty string.
        this.downloadUrl = json.optString("downloadUrl");
        this.previewUrl = json.optString("previewUrl");

        this.thumbUrl = json.optString("thumbUrl");

        final String creationDateText = json.optString("creationDate");
        // An empty date leaves creationDate as it was; text that does not parse is logged and also
        // leaves it unchanged.
        if(!creationDateText.isEmpty()) {
            try {
                creationDate = dateFormat.parse(creationDateText);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // optJSONObject returns null when metadata is absent, and ImageMetadata reads from its
        // argument, so that case throws a NullPointerException here.
        this.metadata = new ImageMetadata(json.optJSONObject("metadata"));

        // Set last, so it stays false if any earlier step throws.
        this.hasDetails = true;

    }

}
