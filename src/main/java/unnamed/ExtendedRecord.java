package unnamed;

import android.content.Context;
import android.util.Log;

import com.obratix.full.gui.Constans;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class ExtendedRecord implements Serializable{

	private static final long serialVersionUID = 410737478421762711L;
	
	private String kind;
	private String name;
	private String subject;
	private String start;
	private String end;
	private String value;
	private String unit;
	private String format;
	private String owner;
	private String tag;
	private String path;
	private String source;
	private String target;
	private String extra1;
	private String extra2;
	private String status;
	private String reference;
	private String comment;
	private String checksum;

	public ExtendedRecord parseFrom(byte[] bytes) {
		ByteArrayTokenizer t = new ByteArrayTokenizer(bytes, Constans.DELIMITER);
		setKind(new String((byte[]) t.nextToken()));
		setName(new String((byte[]) t.nextToken()));
		setSubject(new String((byte[]) t.nextToken()));
		setStart(new String((byte[]) t.nextToken()));
		setEnd(new String((byte[]) t.nextToken()));
		setValue(new String((byte[]) t.nextToken()));
		setUnit(new String((byte[]) t.nextToken()));
		setFormat(new String((byte[]) t.nextToken()));
		setOwner(new String((byte[]) t.nextToken()));
		setTag(new String((byte[]) t.nextToken()));
		setPath(new String((byte[]) t.nextToken()));
		setSource(new String((byte[]) t.nextToken()));
		setTarget(new String((byte[]) t.nextToken()));
		setExtra1(new String((byte[]) t.nextToken()));
		setExtra2(new String((byte[]) t.nextToken()));
		setStatus(new String((byte[]) t.nextToken()));
		setReference(new String((byte[]) t.nextToken()));
		setComment(new String((byte[]) t.nextToken()));
		setChecksum(new String((byte[]) t.nextToken()));
		return this;
	}
	
	public void writeTo(OutputStream out, List<String> attachments) {
		try {
			if (StringUtils.isNotEmpty(getKind()))
				out.write(getKind().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(getName()))
				out.write(getName().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(getSubject()))
				out.write(getSubject().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(getStart()))
				out.write(getStart().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);			
			if (StringUtils.isNotEmpty(getEnd()))
				out.write(getEnd().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(getValue()))
				out.write(getValue().getBytes("UTF-8"));			
			out.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(getUnit()))
				out.write(getUnit().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(getFormat()))
				out.write(getFormat().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(getOwner()))
				out.write(getOwner().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(getTag()))
				out.write(getTag().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);			
			if (StringUtils.isNotEmpty(getPath()))
				out.write(getPath().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(getSource()))
				out.write(getSource().getBytes("UTF-8"));			
			out.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(getTarget()))
				out.write(getTarget().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(getExtra1()))
				out.write(getExtra1().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(getExtra2()))
				out.write(getExtra2().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);			
			if (StringUtils.isNotEmpty(getStatus()))
				out.write(getStatus().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(getReference()))
				out.write(getReference().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(getComment()))
				out.write(getComment().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);			
			if (StringUtils.isNotEmpty(getChecksum()))
				out.write(getChecksum().getBytes("UTF-8"));			
			out.write(Constans.DELIMITER);
			out.write(Constans.END);
		} catch (UnsupportedEncodingException e) {
			Log.e("BackupYourMobile", e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		} catch (IOException e) {
			Log.e("BackupYourMobile", e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
			throw new RuntimeException(e);
		}
	}
	
	public boolean isBlank() {
		return StringUtils.isEmpty(getName()) 
				&& StringUtils.isEmpty(getValue()); 
	}
	
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer("");
		sb.append("name ").append(getName()).append("\n");
		sb.append("value ").append(getValue()).append("\n");
		return sb.toString();
	}

	
	public String toHtmlRow(int i, Context cx) {
		StringBuilder htmlFragment = new StringBuilder();
		if (i % 2 == 0) {
			htmlFragment.append("<TR style=\"background-color:lightblue;\">");
		}else {
			htmlFragment.append("<TR>");
		}
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(i);
		htmlFragment.append("</TD>");
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(StringEscapeUtils.escapeHtml(getName()));
		htmlFragment.append("</TD>");
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(StringEscapeUtils.escapeHtml(getValue()));
		htmlFragment.append("</TD>");
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(StringEscapeUtils.escapeHtml(getTag()));
		htmlFragment.append("</TD>");
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(StringEscapeUtils.escapeHtml(getPath()));
		htmlFragment.append("</TD>");
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(StringEscapeUtils.escapeHtml(getUnit()));
		htmlFragment.append("</TD>");
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(StringEscapeUtils.escapeHtml(getOwner()));
		htmlFragment.append("</TD>");
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(StringEscapeUtils.escapeHtml(getFormat()));
		htmlFragment.append("</TD>");
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(StringEscapeUtils.escapeHtml(getExtra1()));
		htmlFragment.append("</TD>");
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(StringEscapeUtils.escapeHtml(getSource()));
		htmlFragment.append("</TD>");
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(StringEscapeUtils.escapeHtml(getTarget()));
		htmlFragment.append("</TD>");
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(StringEscapeUtils.escapeHtml(getStart()));
		htmlFragment.append("</TD>");
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(StringEscapeUtils.escapeHtml(getEnd()));
		htmlFragment.append("</TD>");
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(StringEscapeUtils.escapeHtml(getExtra2()));
		htmlFragment.append("</TD>");
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(StringEscapeUtils.escapeHtml(getStatus()));
		htmlFragment.append("</TD>");
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(StringEscapeUtils.escapeHtml(getComment()));
		htmlFragment.append("</TD>");
		htmlFragment.append("</TR>");
		return htmlFragment.toString();
	}
	
	/**
	 * @return the kind
	 */
	public String getKind() {
		return kind;
	}
	/**
	 * @param kind the kind to set
	 */
	public void setKind(String kind) {
		this.kind = kind;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the subject
	 */
	public String getSubject() {
		return subject;
	}
	/**
	 * @param subject the subject to set
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}
	/**
	 * @return the start
	 */
	public String getStart() {
		return start;
	}
	/**
	 * @param start the start to set
	 */
	public void setStart(String start) {
		this.start = start;
	}
	/**
	 * @return the end
	 */
	public String getEnd() {
		return end;
	}
	/**
	 * @param end the end to set
	 */
	public void setEnd(String end) {
		this.end = end;
	}
	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}
	/**
	 * @return the unit
	 */
	public String getUnit() {
		return unit;
	}
	/**
	 * @param unit the unit to set
	 */
	public void setUnit(String unit) {
		this.unit = unit;
	}
	/**
	 * @return the format
	 */
	public String getFormat() {
		return format;
	}
	/**
	 * @param format the format to set
	 */
	public void setFormat(String format) {
		this.format = format;
	}
	/**
	 * @return the owner
	 */
	public String getOwner() {
		return owner;
	}

	/**
	 * @param owner the owner to set
	 */
	public void setOwner(String owner) {
		this.owner = owner;
	}

	/**
	 * @return the tag
	 */
	public String getTag() {
		return tag;
	}
	/**
	 * @param tag the tag to set
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}
	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}
	/**
	 * @param path the path to set
	 */
	public void setPath(String path) {
		this.path = path;
	}
	/**
	 * @return the source
	 */
	public String getSource() {
		return source;
	}
	/**
	 * @param source the source to set
	 */
	public void setSource(String source) {
		this.source = source;
	}
	/**
	 * @return the target
	 */
	public String getTarget() {
		return target;
	}
	/**
	 * @param target the target to set
	 */
	public void setTarget(String target) {
		this.target = target;
	}
	/**
	 * @return the extra1
	 */
	public String getExtra1() {
		return extra1;
	}
	/**
	 * @return the extra2
	 */
	public String getExtra2() {
		return extra2;
	}
	/**
	 * @param extra1 the extra1 to set
	 */
	public void setExtra1(String extra1) {
		this.extra1 = extra1;
	}
	/**
	 * @param extra2 the extra2 to set
	 */
	public void setExtra2(String extra2) {
		this.extra2 = extra2;
	}
	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}
	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * @return the reference
	 */
	public String getReference() {
		return reference;
	}
	/**
	 * @param reference the reference to set
	 */
	public void setReference(String reference) {
		this.reference = reference;
	}
	/**
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}
	/**
	 * @param comment the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}
	/**
	 * @return the checksum
	 */
	public String getChecksum() {
		return checksum;
	}
	/**
	 * @param checksum the checksum to set
	 */
	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}
	
}
