/*
 * Holds one browser history or bookmark entry as strings and converts it to three forms: a
 * delimiter-separated byte record, an HTML table row and a short text summary. writeTo emits the
 * twelve fields in a fixed order, each followed by Constans.DELIMITER, and then Constans.END.
 * parseFrom reads the tokens back in that same order, so any change to the field list means
 * editing both methods together. Image paths travel as text in the record and are also added to
 * the caller's attachment list. parseFrom then loads the file bytes for each non-empty path
 * through BackupUtils, using the stored Context.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.obratix.full.R;
import com.obratix.full.gui.Constans;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class BrowserHistoryItem implements Serializable{
	/**
	 * Fixed serial version; changing it makes instances serialized earlier unreadable by Java
	 * deserialization.
	 */
	private static final long serialVersionUID = -1729184171775527155L;
	
	/**
	 * parseFrom needs this to read image files, so it must be set through the constructor or
	 * setContext before parsing.
	 */
	private Context context;
	private String id;
	private String title;
	private String url;
	private String visitCount;
	private String lastVisit;
	private String created;
	private String favicon;
	private String type;
	private String imagePath1;
	private String imagePath2;
	private String imagePath3;
	private String note;
	
	/**
	 * These are filled only by parseFrom, from the matching non-empty image path; writeTo never
	 * writes them, so they are not part of the record.
	 */
	private byte[] imageBytes1;
	private byte[] imageBytes2;
	private byte[] imageBytes3;
	
	public BrowserHistoryItem(Context cx) {
		context = cx;
	}
	
	/**
	 * Token order must match writeTo: id, title, url, visitCount, lastVisit, created, favicon,
	 * type, imagePath1 to imagePath3, then note. Each token is cast to byte[] and decoded with the
	 * platform default charset. The method returns this so it can be chained after the
	 * constructor.
	 */
	public BrowserHistoryItem parseFrom(byte[] bytes){
		ByteArrayTokenizer t = new ByteArrayTokenizer(bytes, Constans.DELIMITER);
		setId(new String((byte[]) t.nextToken()));
		setTitle(new String((byte[]) t.nextToken()));
		setUrl(new String((byte[]) t.nextToken()));
		setVisitCount(new String((byte[]) t.nextToken()));
		setLastVisit(new String((byte[]) t.nextToken()));
		setCreated(new String((byte[]) t.nextToken()));
		setFavicon(new String((byte[]) t.nextToken()));
		setType(new String((byte[]) t.nextToken()));
		setImagePath1(new String((byte[]) t.nextToken()));
        setImagePath2(new String((byte[]) t.nextToken()));
        setImagePath3(new String((byte[]) t.nextToken()));
        setNote(new String((byte[]) t.nextToken()));
        // Images are read only after all twelve fields are set, and only for non-empty paths; an
        // empty path leaves its byte array as it was, which is null on a fresh object.
        if(StringUtils.isNotEmpty(imagePath1))
        	setImageBytes1(BackupUtils.readFileBytes(imagePath1, context));
        if(StringUtils.isNotEmpty(imagePath2))
        	setImageBytes2(BackupUtils.readFileBytes(imagePath2, context));
        if(StringUtils.isNotEmpty(imagePath3))
        	setImageBytes3(BackupUtils.readFileBytes(imagePath3, context));
		return this;
	}
	
	/**
	 * Each field is written as UTF-8 and closed with DELIMITER even when it is null or empty, so
	 * every record has twelve delimiters and a field is identified by position alone. Null and
	 * empty both come out as nothing between two delimiters. Example: with id empty, title "A",
	 * url "b" and everything else empty, the output is D, A, D, b, D, then nine more D and END.
	 */
	public void writeTo(OutputStream out, List<String> attachments){
		try {
			if(StringUtils.isNotEmpty(getId()))
				out.write(getId().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
			if(StringUtils.isNotEmpty(getTitle()))
				out.write(getTitle().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
			if(StringUtils.isNotEmpty(getUrl()))
				out.write(getUrl().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
			if(StringUtils.isNotEmpty(getVisitCount()))
				out.write(getVisitCount().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
			if(StringUtils.isNotEmpty(getLastVisit()))
				out.write(getLastVisit().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
			if(StringUtils.isNotEmpty(getCreated()))
				out.write(getCreated().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
			if(StringUtils.isNotEmpty(favicon))
				out.write(favicon.getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
			if(StringUtils.isNotEmpty(type))
				out.write(type.getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
			if(StringUtils.isNotEmpty(imagePath1)){
				imagePath1 = "file://" + imagePath1;
				attachments.add(imagePath1);
				out.write(imagePath1.getBytes("UTF-8"));
			}
			out.write(Constans.DELIMITER);
			if(StringUtils.isNotEmpty(imagePath2)){
				imagePath2 = "file://" + imagePath2;
				attachments.add(imagePath2);
				out.write(imagePath2.getBytes("UTF-8"));
			}
			out.write(Constans.DELIMITER);
			if(StringUtils.isNotEmpty(imagePath3)){
				imagePath3 = "file://" + imagePath3;
				attachments.add(imagePath3);
				out.write(imagePath3.getBytes("UTF-8"));
			}
			out.write(Constans.DELIMITER);
			if(StringUtils.isNotEmpty(note))
				out.write(note.getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
			// stream end
			out.write(Constans.END);
			
		} catch (UnsupportedEncodingException e) {
			// An encoding failure is only logged, and the method returns without rethrowing.
			Log.e("BackupYourMobile", e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		} catch (IOException e) {
			// Stream failures are logged and then rethrown unchecked, so callers see them without
			// a checked throws clause.
			Log.e("BackupYourMobile", e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
			throw new RuntimeException(e);
		}
	}

	/**
	 * An entry is blank only when both title and url are null or empty; an entry with either one
	 * still counts as content.
	 */
	public boolean isBlank() {
		return  StringUtils.isEmpty(getTitle()) 
				&& StringUtils.isEmpty(getUrl());
	}
	
	/**
	 * Prints title, url and visit count, one per line; a null field prints as "null".
	 */
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer("");
		sb.append("title ").append(getTitle()).append("\n");
		sb.append("url ").append(getUrl() ).append("\n");
		sb.append("visits ").append(getVisitCount()).append("\n");
		return sb.toString();
	}

	/**
	 * Builds one <TR> with cells for the row number i, title, url, visit count and a localized
	 * kind label. Even i gets a light blue background, so rows 0, 2 and 4 are shaded and 1 and 3
	 * are plain. Field values are appended as-is, and a null shows as "null".
	 */
	public String toHtmlRow(int i, Context cx){
		StringBuilder htmlFragment = new StringBuilder();		
		if (i % 2 == 0)
			htmlFragment.append("<TR style=\"background-color:lightblue;\">");
		else htmlFragment.append("<TR>");
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(i);
		htmlFragment.append("</TD>");
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(title);
		htmlFragment.append("</TD>");
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(url);
		htmlFragment.append("</TD>");
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(visitCount);
		htmlFragment.append("</TD>");
		// Only type "1" gets the bookmark label; any other value, including null, gets the history
		// label.
		if("1".equals(type)){
			htmlFragment.append("<TD style=\"white-space: nowrap\">");
			htmlFragment.append(cx.getResources().getString(R.string.previewBoomark));
			htmlFragment.append("</TD>");
		}
		else {
			htmlFragment.append("<TD style=\"white-space: nowrap\">");
			htmlFragment.append(cx.getResources().getString(R.string.previewHistory));
			htmlFragment.append("</TD>");
		}
		htmlFragment.append("</TR>");
		return htmlFragment.toString();
	}
	
	/**
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * @param context the context to set
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		// The id is the first token in both writeTo and parseFrom.
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url
	 *            the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the visitCount
	 */
	public String getVisitCount() {
		return visitCount;
	}

	/**
	 * @param visitCount
	 *            the visitCount to set
	 */
	public void setVisitCount(String visitCount) {
		this.visitCount = visitCount;
	}

	/**
	 * @return the lastVisit
	 */
	public String getLastVisit() {
		return lastVisit;
	}

	/**
	 * @param lastVisit
	 *            the lastVisit to set
	 */
	public void setLastVisit(String lastVisit) {
		this.lastVisit = lastVisit;
	}

	/**
	 * @return the created
	 */
	public String getCreated() {
		return created;
	}

	/**
	 * @param created
	 *            the created to set
	 */
	public void setCreated(String created) {
		this.created = created;
	}

	/**
	 * @return the favicon
	 */
	public String getFavicon() {
		return favicon;
	}

	/**
	 * @param favicon
	 *            the favicon to set
	 */
	public void setFavicon(String favicon) {
		this.favicon = favicon;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the imagePath1
	 */
	public String getImagePath1() {
		return imagePath1;
	}

	/**
	 * @param imagePath1
	 *            the imagePath1 to set
	 */
	public void setImagePath1(String imagePath1) {
		// A non-empty path set here makes writeTo add it, with the prefix, to the attachment list.
		this.imagePath1 = imagePath1;
	}

	/**
	 * @return the imagePath2
	 */
	public String getImagePath2() {
		return imagePath2;
	}

	/**
	 * @param imagePath2
	 *            the imagePath2 to set
	 */
	public void setImagePath2(String imagePath2) {
		this.imagePath2 = imagePath2;
	}

	/**
	 * @return the imagePath3
	 */
	public String getImagePath3() {
		return imagePath3;
	}

	/**
	 * @param imagePath3
	 *            the imagePath3 to set
	 */
	public void setImagePath3(String imagePath3) {
		this.imagePath3 = imagePath3;
	}

	/**
	 * @return the note
	 */
	public String getNote() {
		return note;
	}

	/**
	 * @param note
	 *            the note to set
	 */
	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * Null unless parseFrom found a non-empty imagePath1.
	 */
	public byte[] getImageBytes1() {
		return imageBytes1;
	}

	public void setImageBytes1(byte[] imageBytes1) {
		this.imageBytes1 = imageBytes1;
	}

	public byte[] getImageBytes2() {
		return imageBytes2;
	}

	public void setImageBytes2(byte[] imageBytes2) {
		this.imageBytes2 = imageBytes2;
	}

	/**
	 * Same rule as imageBytes1, applied to imagePath3.
	 */
	public byte[] getImageBytes3() {
		return imageBytes3;
	}

	public void setImageBytes3(byte[] imageBytes3) {
		this.imageBytes3 = imageBytes3;
	}

}
