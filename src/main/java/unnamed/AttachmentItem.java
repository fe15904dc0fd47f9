package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import com.obratix.full.gui.Constans;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings("deprecation")
public class AttachmentItem {

	/**
	 * Used by parseFrom, writeTo and appendThumbnail for file access and preferences, so every
	 * constructor takes one.
	 */
	private Context context;
	private String name;
	private String apkPath;
	private String packageName;
	private String thumbnailPath;
	private byte[] thumbnailBytes;
	public String description;

	public AttachmentItem(Context cx) {
		context = cx;
	}

	public AttachmentItem(String name, String apkPath, String packageName,
			byte[] thumbnailBytes, Context cx) {
		this(cx);
		this.name = name;
		this.apkPath = apkPath;
		this.packageName = packageName;
		this.thumbnailBytes = thumbnailBytes;
	}

	public AttachmentItem(String name, String apkPath, String packageName,
			byte[] thumbnailBytes, Context cx, String description) {
		this(name, apkPath, packageName, thumbnailBytes, cx);
		this.description = description;
	}

	public boolean hasNoName() {
		return StringUtils.isEmpty(name);
	}

	
	/**
	 * Checks only the argument and never this instance, so equals and hashCode can share it.
	 */
	public boolean isNullOrUnnamed(AttachmentItem item) {
		return item == null || StringUtils.isEmpty(item.name);
	}

	/**
	 * An item equals another AttachmentItem only when the other has a non-empty name equal to this
	 * one; if this item's own name is null, a.name.equals(null) yields false.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof AttachmentItem && !isNullOrUnnamed((AttachmentItem) o)) {
			AttachmentItem a = (AttachmentItem) o;
			return a.name.equals(name);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Unnamed items hash to 0, which stays consistent with equals because they equal nothing.
		return !isNullOrUnnamed(this) ? name.hashCode() : 0;
	}

	/**
	 * Tokens are consumed in writeTo order: name, apk path, package, thumbnail path. Returns this
	 * for chaining.
	 */
	public AttachmentItem parseFrom(byte[] bytes) {
		ByteArrayTokenizer t = new ByteArrayTokenizer(bytes, Constans.DELIMITER);
		setName(new String((byte[]) t.nextToken()));
		setApkPath(new String((byte[]) t.nextToken()));
		setPackageName(new String((byte[]) t.nextToken()));
        setThumbnailPath(new String((byte[]) t.nextToken()));
        if(thumbnailPath != null && thumbnailPath.length() > "file://".length()){
        	setThumbnailPath(new String(thumbnailPath));
        	setThumbnailBytes(BackupUtils.readFileBytes(thumbnailPath, context));
        }
		return this;
	}

	/**
	 * Delimiters are written even for null or empty fields, so parseFrom always finds each field
	 * in its position.
	 */
	public void writeTo(OutputStream out, List<String> attachments) {
		try {
			if (StringUtils.isNotEmpty(getName()))
				out.write(getName().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(getApkPath()))
				out.write(getApkPath().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(getPackageName()))
				out.write(getPackageName().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
            if(thumbnailBytes != null) {
                thumbnailPath = AppUtils.getAppDirName(apkPath);
                BackupUtils.writeBytesToBackupDir(thumbnailBytes, thumbnailPath, context);
                thumbnailPath = "file://" + thumbnailPath;
                attachments.add(thumbnailPath);
                out.write(thumbnailPath.getBytes("UTF-8"));
            }
			// stream end
			out.write(Constans.END);
		} catch (UnsupportedEncodingException e) {
			// Encoding failures are only logged, but IOException is rethrown unchecked, so callers
			// see stream failures.
			Log.e("BackupYourMobile", e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		} catch (IOException e) {
			Log.e("BackupYourMobile", e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
			throw new RuntimeException(e);
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("");
		sb.append("name ").append(getName()).append("\n");
		sb.append("package ").append(getPackageName()).append("\n");
		return sb.toString();
	}

	public String toHtmlRow(int index, Context cx) {
		StringBuilder htmlFragment = new StringBuilder();
		// Even indexes are shaded: rows 0 and 2 get the light blue background, while row 1 does
		// not.
		if (index % 2 == 0) {
			htmlFragment.append("<TR style=\"background-color:lightblue;\">");
		} else {
			htmlFragment.append("<TR>");
		}
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(index);
		htmlFragment.append("</TD>");
		appendThumbnail(htmlFragment);
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(getName());
		htmlFragment.append("</TD>");
		htmlFragment.append("</TR>");
		return htmlFragment.toString();
	}

	private void appendThumbnail(StringBuilder sb) {
		Point thumbSize = AppUtils.getIconSizePixels(context);
		// When the "show_images_in_preview" preference (default true) is false, no thumbnail cell
		// is emitted at all, so the row has one fewer column.
		if (BackupUtils.getPreferenceBoolean(
				BackupUtils.getDefaultPreferences(context),
				"show_images_in_preview", true)) {
			sb.append("<TD style=\"white-space: nowrap\">");
			if(StringUtils.isNotEmpty(thumbnailPath) && thumbnailPath.length() > "file://".length() && thumbnailPath.startsWith("file://")){
                StringBuilder b = new StringBuilder();
                // On Lollipop and later, a tree-URI working directory is replaced by the external
                // backup path plus a separator; otherwise the working directory string is used
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && SafFileHelper.isExternalStorageTreeUri(BackupUtils.getWorkingDirectory(context))) {
                    b.append(SafFileHelper.getExternalBackupPath());
                    b.append(File.separator);
                }else {
                    b.append(BackupUtils.getWorkingDirectory(context));
                }
                b.append("attachments/");
				String fileName = thumbnailPath.substring("file://".length()) + ".png";
				// A name that resolves outside the folder, such as "../x", yields an empty cell
				// and no file is written.
				if (!isInsideFolder(b.toString(), fileName)) {
					sb.append("</TD>");
					return;
				}
				sb.append("<img src=");
				sb.append(Constans.HTML_QUOTATION);
				sb.append("file://");
				// The image file is written before the tag is finished, so the src points to a
				// file that exists.
				BackupUtils.writeBytesToFile(thumbnailBytes, b.toString(), fileName);
				sb.append(b);
				sb.append(fileName);
				sb.append(Constans.HTML_QUOTATION);
				sb.append("width=");
				sb.append(Constans.HTML_QUOTATION);
				// Positive sizes are halved, so 96 becomes 48; zero or negative values are kept.
				if(thumbSize.x > 0)
					thumbSize.x = thumbSize.x / 2;
				sb.append(thumbSize.x);
				sb.append(Constans.HTML_QUOTATION);
				sb.append("height=");
				sb.append(Constans.HTML_QUOTATION);
				if(thumbSize.y > 0)
					thumbSize.y = thumbSize.y / 2;
				sb.append(thumbSize.y);
				sb.append(Constans.HTML_QUOTATION);
				sb.append(">");
			}
			sb.append("</TD>");
		}
	}
	
	/**
	 * Both paths are canonicalized, which resolves ".." and symlinks. The base gets a trailing
	 * separator so that "/a/attachments2/x" is not accepted under "/a/attachments". An IOException
	 * counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String fileName) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(folder, fileName).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	public boolean hasThumbnail(){
		// An empty array counts as no thumbnail.
		return thumbnailBytes != null && thumbnailBytes.length > 0;
	}
	
	public Drawable getThumbnailDrawable() {
		// thumbnailBytes must be non-null or reading its length throws; undecodable data makes
		// decodeByteArray return null.
		BitmapDrawable d = new BitmapDrawable(BitmapFactory.decodeByteArray(
				thumbnailBytes, 0, thumbnailBytes.length));
		return d;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the apkPath
	 */
	public String getApkPath() {
		return apkPath;
	}

	/**
	 * @param apkPath
	 *            the apkPath to set
	 */
	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}

	/**
	 * @return the packageName
	 */
	public String getPackageName() {
		return packageName;
	}

	/**
	 * @param packageName
	 *            the packageName to set
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * @return the thumbnail
	 */
	public String getThumbnailPath() {
		return thumbnailPath;
	}

	/**
	 * @param thumbnail
	 *            the thumbnail to set
	 */
	public void setThumbnailPath(String thumbnail) {
		this.thumbnailPath = thumbnail;
	}

	public byte[] getThumbnailBytes() {
		return thumbnailBytes;
	}

	public void setThumbnailBytes(byte[] icon) {
		this.thumbnailBytes = icon;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}



}
