package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;

import com.obratix.full.gui.BYMApplication;
import com.obratix.full.gui.Constans;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.RandomUtils;

public class MmsMessage implements Serializable {
	private static final long serialVersionUID = -4612754674547236414L;

    /**
     * Used for directory and preference lookups in parse, writeTo and the preview code.
     */
    private Context context;
    /**
     * Set from outside through setIndex and used only to build fallback attachment names of the
     * form "mms_" + index.
     */
    private String index;
	private String messageId;
	private String sequence;
	private String contentType;
	private String name;
	private String charset;
	private String disposition;
	private String fileName;
	private String contentId;
	private String contentLocation;
	private String contentTypeStart;
	private String contentTypeType;
	private String contentTypeExtra;
	private String text;
	private byte[] data;
	/**
	 * Holds the payload decoded as a string during parse, before data is replaced by the
	 * referenced file's contents; appendImagePreview builds its link and image paths from it.
	 */
	private String filePath;
    /**
     * Chooses the field delimiter in parse: 1 or higher uses the braces-and-hash delimiter that
     * writeTo always writes, and lower values use the comma delimiter.
     */
    private int mmsVersion = 0;
	
	public MmsMessage(Context context) {
	    this.context = context;
        // The version comes from the application-wide context, not from the context argument, and
        // stays fixed unless setMmsVersion changes it before parse.
        mmsVersion = BYMApplication.getMyContext().getMmsBackupVersion();
	}

	public MmsMessage parse(byte[] data) {
	    ByteArrayTokenizer bt;
	    if (mmsVersion >= 1) {
	        bt = new ByteArrayTokenizer(data, Constans.BRACES_N_HASH_DELIMITER);
	    } else {
	        bt = new ByteArrayTokenizer(data, Constans.COMMA_DELIMITER);
	    }
		messageId = new String((byte[]) bt.nextToken());
		this.sequence = new String((byte[]) bt.nextToken());
		contentType = new String((byte[]) bt.nextToken());
		name = new String((byte[]) bt.nextToken());
		charset = new String((byte[]) bt.nextToken());
		disposition = new String((byte[]) bt.nextToken());
		fileName = new String((byte[]) bt.nextToken());
		contentId = new String((byte[]) bt.nextToken());
		contentLocation = new String((byte[]) bt.nextToken());
		contentTypeStart = new String((byte[]) bt.nextToken());
		contentTypeType = new String((byte[]) bt.nextToken());
		contentTypeExtra = new String((byte[]) bt.nextToken());
		text = new String((byte[]) bt.nextToken());
		try {
    		// Only media parts carry a payload; for SMIL and plain-text parts, data stays null
    		// after the thirteen text fields.
    		if (isMediaPart()) {
    			this.data = (byte[]) bt.takeRemaining(true);
			}
		} catch(NoSuchElementException nsee) {
            BackupUtils.logMessageWithException("BackupYourMobile", nsee);
            Log.e("BackupYourMobile", nsee.getMessage(), nsee);
            BackupUtils.writeLog(new String(data));
		}
		if (this.data != null && this.data.length > "file://".length()) {
		    filePath = new String(this.data);
            // the data may only reference a file stored in the attachments directory
            if (filePath.startsWith("file://")) {
                String filename = filePath.substring("file://".length());
                try {
                    String attachmentsDir = String.valueOf(BackupUtils.getAttachmentsDirectory(context));
                    File file = new File(attachmentsDir + filename);
                    // Comparing canonical paths resolves ".." segments, so a name such as
                    // "../other" that leads out of the attachments directory makes parse return
                    // null instead of reading the file.
                    if (!isInsideDirectory(new File(attachmentsDir), file)) {
                        return null;
                    }
                    if (file != null && file.exists()) {
                        this.data = FileUtils.readFileToByteArray(file);
                    } else {
                        return null;
                    }
                } catch (IOException e) {
                    Log.e("BackupYourMobile", e.getMessage(), e);
                    BackupUtils.writeLog(e.getMessage());
                }
            }
		}
		return this;
	}

	/**
	 * Every field is written as UTF-8 followed by the braces-and-hash delimiter. An empty or null
	 * field writes only the delimiter, which keeps the field positions aligned for parse. The
	 * record ends with the braces-and-comma delimiter. The preferences list must be mutable,
	 * because each saved attachment name is added to it.
	 */
	public void writeTo(OutputStream os, List<String> preferences) {
		try {
			if (StringUtils.isNotEmpty(messageId)) {
				os.write(messageId.getBytes("UTF-8"));
			}
			os.write(Constans.BRACES_N_HASH_DELIMITER);
			if (StringUtils.isNotEmpty(this.sequence)) {
				os.write(this.sequence.getBytes("UTF-8"));
			}
			os.write(Constans.BRACES_N_HASH_DELIMITER);
			if (StringUtils.isNotEmpty(contentType)) {
				os.write(contentType.getBytes("UTF-8"));
			}
			os.write(Constans.BRACES_N_HASH_DELIMITER);
			if (StringUtils.isNotEmpty(name)) {
				os.write(name.getBytes("UTF-8"));
			}
			os.write(Constans.BRACES_N_HASH_DELIMITER);
			if (StringUtils.isNotEmpty(charset)) {
				os.write(charset.getBytes("UTF-8"));
			}
			os.write(Constans.BRACES_N_HASH_DELIMITER);
			if (StringUtils.isNotEmpty(disposition)) {
				os.write(disposition.getBytes("UTF-8"));
			}
			os.write(Constans.BRACES_N_HASH_DELIMITER);
			if (StringUtils.isNotEmpty(fileName)) {
				os.write(fileName.getBytes("UTF-8"));
			}
			os.write(Constans.BRACES_N_HASH_DELIMITER);
			if (StringUtils.isNotEmpty(contentId)) {
				os.write(contentId.getBytes("UTF-8"));
			}
			os.write(Constans.BRACES_N_HASH_DELIMITER);
			if (StringUtils.isNotEmpty(contentLocation)) {
				os.write(contentLocation.getBytes("UTF-8"));
			}
			os.write(Constans.BRACES_N_HASH_DELIMITER);
			if (StringUtils.isNotEmpty(contentTypeStart)) {
				os.write(contentTypeStart.getBytes("UTF-8"));
			}
			os.write(Constans.BRACES_N_HASH_DELIMITER);
			if (StringUtils.isNotEmpty(contentTypeType)) {
				os.write(contentTypeType.getBytes("UTF-8"));
			}
			os.write(Constans.BRACES_N_HASH_DELIMITER);
			if (StringUtils.isNotEmpty(contentTypeExtra)) {
				os.write(contentTypeExtra.getBytes("UTF-8"));
			}
			os.write(Constans.BRACES_N_HASH_DELIMITER);
			if (StringUtils.isNotEmpty(text)) {
				os.write(text.getBytes("UTF-8"));
			}
			os.write(Constans.BRACES_N_HASH_DELIMITER);
			if (data != null) {
			    String text = buildAttachmentName(true);
                if (preferences.contains("file://" + text)) {
                    text += "_" + RandomUtils.nextInt();
                }
                BackupUtils.writeBytesToBackupDir(data, text, context);
                text = "file://" + text;
                preferences.add(text);
				os.write(text.getBytes("UTF-8"));
			}
			os.write(Constans.BRACES_N_COMMA_DELIMITER);
		} catch (UnsupportedEncodingException e) {
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
		} catch (IOException e){
            Log.e("BackupYourMobile", e.getMessage(), e);
            BackupUtils.writeLog(e.getMessage());
            throw new RuntimeException(e);
        }
	}

	/**
	 * Takes the first non-empty value among name, contentLocation and fileName. With intern false,
	 * only an empty result is replaced, by "mms_" + index. With intern true, the result keeps just
	 * the extension behind an "mms_" + index stem. The checks for emptiness, length over 60 and
	 * "utf-8" test the chosen source string, not the built name. For example, a 70-character name
	 * yields "mms_" + index with no extension.
	 */
	private String buildAttachmentName(boolean intern) {
	    StringBuilder sb = new StringBuilder();
        if (StringUtils.isNotEmpty(name)) {
            sb.append(name);
        } else if (StringUtils.isNotEmpty(contentLocation)) {
            sb.append(contentLocation);
        } else if (StringUtils.isNotEmpty(fileName)) {
            sb.append(fileName);
        }
        String s = sb.toString();
        if (!intern) {
            if (StringUtils.isEmpty(s)) {
                BackupUtils.writeLog("getAttachmentName empty name");
                s = "mms_" + index;
                BackupUtils.writeLog("getAttachmentName new name: " + s);
            }
        } else {
            BackupUtils.writeLog("getAttachmentName name: " + s);
            // Re-decodes the platform-charset bytes as UTF-8, but only for names without a dot.
            if (!s.contains(".")) {
                try {
                    s = new String(s.getBytes(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    BackupUtils.logMessageWithException("getAttachmentName name: ", e);
                }
                BackupUtils.writeLog("getAttachmentName name: " + s);
            }
            // Example: name "photo.jpg" with index "5" builds "mms_5.jpg". Only the text after the
            // last dot is kept.
            if (s.contains(".")) {
                sb = new StringBuilder();
                sb.append("mms");
                sb.append("_");
                sb.append(index);
                sb.append(s.substring(s.lastIndexOf(".")));
            } else if (s.contains("2E")) {
                // "2E" is the encoded form of '.', the extension follows it
                sb = new StringBuilder();
                sb.append("mms");
                sb.append("_");
                sb.append(index);
                sb.append(".");
                // Example: "image2Ejpeg;" with index "7" gives start 7. The loop stops before the
                // final character and finds the last letter at 10, so the substring from 7 to 11
                // is "jpeg" and the name becomes "mms_7.jpeg". Non-letters between start and the
                // last letter are kept.
                int start = s.lastIndexOf("2E") + 2;
                int last = start;
                for (int i = start; i < s.length() - 1; i++) {
                    if (Character.isLetter(s.charAt(i))) {
                        last = i;
                    }
                }
                sb.append(s.substring(start, last + 1));
            } else {
                sb.append(s);
            }
            String normalized = sb.toString();
            // Normalizes with Unix separators before stripping special characters. A difference
            // between the two forms is only logged; the stripped form is the one returned in the
            // final branch.
            String stripped = BackupUtils.stripSpecialChars(FilenameUtils.normalize(normalized, true));
            if (!normalized.equals(stripped)) {
                BackupUtils.writeLog("getAttachmentName norNormalized: " + normalized);
                BackupUtils.writeLog("getAttachmentName Normalized: " + stripped);
            }
            if (StringUtils.isNotEmpty(s) && s.length() > 60) {
                s = "";
            }
            if (StringUtils.isEmpty(s)) {
                BackupUtils.writeLog("getAttachmentName empty name");
                s = "mms_" + index;
                BackupUtils.writeLog("getAttachmentName new name: " + s);
            } else if (s.contains("utf-8") || s.contains("UTF-8")) {
                BackupUtils.writeLog("getAttachmentName utf-8");
                s = "mms_" + index;
                BackupUtils.writeLog("getAttachmentName new name: " + s);
            } else {
                s = stripped;
            }
        }
        return s;
    }

    public boolean isMessageIdEmpty() {
		return StringUtils.isEmpty(messageId);
	}

	/**
	 * Anything other than SMIL or plain text counts as media, including a null or empty content
	 * type.
	 */
	public boolean isMediaPart() {
        return !"application/smil".equals(contentType) && !"text/plain".equals(contentType);
    }

	@Override
	public String toString() {
		String s = new StringBuilder()
				.append("mid ").append(messageId).append("\n")
				.append("seq ").append(sequence).append("\n")
				.append("ct ").append(contentType).append("\n")
				.append("name ").append(name).append("\n")
				.append("chset ").append(charset).append("\n")
				.append("cd ").append(disposition).append("\n")
				.append("fn ").append(fileName).append("\n")
				.append("cid ").append(contentId).append("\n")
				.append("cl ").append(contentLocation).append("\n")
				.append("cttS ").append(contentTypeStart).append("\n")
				.append("cttT ").append(contentTypeType).append("\n")
				.append("data ").append(data).append("\n")
				.append("text ").append(text).append("\n").toString();
		return s;
	}

    /**
     * Adds exactly one table cell for each branch except SMIL, which adds nothing. Plain text
     * shows its escaped text, images go through the preview, and other media show their escaped
     * content location.
     */
    public void appendHtml(StringBuilder sb) {
        if ("application/smil".equals(contentType)) {
            // SMIL layout parts are not rendered
        } else if ("text/plain".equals(contentType)) {
            sb.append("<TD style=\"white-space: nowrap\">");
            sb.append(StringEscapeUtils.escapeHtml(text));
            sb.append("</TD>");
        } else if (StringUtils.isNotEmpty(contentType) && contentType.startsWith("image/")) {
            appendImagePreview(sb);
        } else {
            sb.append("<TD style=\"white-space: nowrap\">");
            sb.append(StringEscapeUtils.escapeHtml(contentLocation));
            sb.append("</TD>");
        }
    }

    private void appendImagePreview(StringBuilder sb) {
        if (isMediaPart()) {
            SharedPreferences preferences = BackupUtils.getDefaultPreferences(context);
            boolean showImages = BackupUtils.getPreferenceBoolean(preferences, "show_images_in_preview", true);
            if (showImages) {
                Point p = AppUtils.getIconSizePixels(context);
                sb.append("<TD style=\"white-space: nowrap\">");
                if (StringUtils.isNotEmpty(filePath) && filePath.length() > "file://".length()) {
                    if (filePath.startsWith("file://")) {
                        sb.append("<a href=");
                        sb.append(Constans.HTML_QUOTATION);
                        sb.append("file://");
                        // From Lollipop on, a working directory that is a storage tree URI cannot
                        // serve as a file path, so the external backup path plus a separator is
                        // used instead. The same test is repeated for the image source below.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && SafFileHelper.isExternalStorageTreeUri(BackupUtils.getWorkingDirectory(getContext()))) {
                            sb.append(SafFileHelper.getExternalBackupPath());
                            sb.append(File.separator);
                        } else {
                            sb.append(BackupUtils.getWorkingDirectory(context));
                        }
                        sb.append("attachments/");
                        sb.append(filePath.substring("file://".length()));
                        sb.append(Constans.HTML_QUOTATION);
                        sb.append(" target=\"_blank\"");
                        sb.append(">");
                        sb.append("<img src=");
                        sb.append(Constans.HTML_QUOTATION);
                        sb.append("file://");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && SafFileHelper.isExternalStorageTreeUri(BackupUtils.getWorkingDirectory(getContext()))) {
                            sb.append(SafFileHelper.getExternalBackupPath());
                            sb.append(File.separator);
                        } else {
                            sb.append(BackupUtils.getWorkingDirectory(context));
                        }
                        sb.append("attachments/");
                        sb.append(filePath.substring("file://".length()));
                        sb.append(Constans.HTML_QUOTATION);
                        sb.append("width=");
                        sb.append(Constans.HTML_QUOTATION);
                        // The thumbnail size comes from the icon size in pixels: the width from x
                        // and the height from y.
                        sb.append(p.x);
                        sb.append(Constans.HTML_QUOTATION);
                        sb.append("height=");
                        sb.append(Constans.HTML_QUOTATION);
                        sb.append(p.y);
                        sb.append(Constans.HTML_QUOTATION);
                        sb.append(">");
                        sb.append("</a>");
                    }
                }
                sb.append("</TD>");
            } else {
                sb.append("<TD style=\"white-space: nowrap\">");
                sb.append(StringEscapeUtils.escapeHtml(contentLocation));
                sb.append("</TD>");
            }
        }
    }

    /**
     * Adds a trailing separator before the prefix test, so that a sibling directory does not
     * match. For example, "/a/attachments2/x" does not match "/a/attachments". Can throw
     * IOException when resolving either path.
     */
    private static boolean isInsideDirectory(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Matches the extension anywhere in the name, and only in all-lowercase or all-uppercase form,
     * so "a.Jpg" gives false and "x.png.txt" gives true.
     */
    private boolean isImageFileName(String filename) {
        return filename.contains(".png") || filename.contains(".PNG")
                || filename.contains(".jpg") || filename.contains(".JPG")
                || filename.contains(".jpeg") || filename.contains(".JPEG")
                || filename.contains(".gif") || filename.contains(".GIF");
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getIndex() {
        return index;
    }

    /**
     * Must be set before writeTo or parse builds a fallback name; otherwise the name becomes
     * "mms_null".
     */
    public void setIndex(String index) {
        this.index = index;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getDisposition() {
        return disposition;
    }

    public void setDisposition(String disposition) {
        this.disposition = disposition;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContentLocation() {
        return contentLocation;
    }

    public void setContentLocation(String contentLocation) {
        this.contentLocation = contentLocation;
    }

    public String getContentTypeStart() {
        return contentTypeStart;
    }

    public void setContentTypeStart(String contentTypeStart) {
        this.contentTypeStart = contentTypeStart;
    }

    public String getContentTypeType() {
        return contentTypeType;
    }

    public void setContentTypeType(String contentTypeType) {
        this.contentTypeType = contentTypeType;
    }

    public String getContentTypeExtra() {
        return contentTypeExtra;
    }

    public void setContentTypeExtra(String contentTypeExtra) {
        this.contentTypeExtra = contentTypeExtra;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getMmsVersion() {
        return mmsVersion;
    }

    /**
     * Takes effect only if called before parse, because parse reads the version when it chooses
     * the delimiter.
     */
    public void setMmsVersion(int mmsVersion) {
        this.mmsVersion = mmsVersion;
    }
}
