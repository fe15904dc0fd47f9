/*
 * Holds one text message as twelve string fields and converts it between a delimited byte record,
 * a debug string and an HTML table row. parse reads the fields from tokens split on
 * Constans.DELIMITER in the exact order write emits them, so adding or moving a field means
 * changing both methods, and records already written depend on that order.
 */
package unnamed;

import android.util.Log;

import com.obratix.full.gui.Constans;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class SmsMessage implements Serializable {

	private static final long serialVersionUID = -5008323348428838309L;
	
	private String address;
	private String person;
	private String date;
	private String protocol;
	private String read; 
	private String status;
	private String type;
	private String subject;
	private String body;
	private String threadId;
	private String serviceCenter;
	private String seen;

	/**
	 * Reads exactly twelve tokens in order; any further tokens are not read. A shorter buffer
	 * makes a call fail partway, with the earlier fields already set on this instance.
	 */
	public SmsMessage parse(byte[] buffer) {
		
		ByteArrayTokenizer tokenizer = new ByteArrayTokenizer(buffer, Constans.DELIMITER);
		
		this.address = new String( (byte[])tokenizer.nextToken());
		this.person = new String( (byte[])tokenizer.nextToken());
		this.date = new String( (byte[])tokenizer.nextToken());
		this.protocol = new String( (byte[])tokenizer.nextToken());
		this.read = new String( (byte[])tokenizer.nextToken());
		this.status = new String( (byte[])tokenizer.nextToken());
		this.type =	new String( (byte[])tokenizer.nextToken());
		this.subject =	new String( (byte[])tokenizer.nextToken());
		this.body = new String( (byte[])tokenizer.nextToken());
		this.threadId = new String( (byte[])tokenizer.nextToken());
		this.serviceCenter = new String( (byte[])tokenizer.nextToken());
		this.seen = new String( (byte[])tokenizer.nextToken());
		
		// Returns this instance so parsing can be chained onto the constructor.
		return this;
	}
	
	/**
	 * Each field is followed by the delimiter even when empty, keeping positions fixed for parse;
	 * the record ends with END_SAFE. A write error is logged and thrown.
	 */
	public void write(OutputStream os) {
		
		// Each field is encoded as UTF-8; null and empty values are skipped, which means parse
		// reads them back as whatever the tokenizer yields for an empty slot rather than null.
		try {
			if(StringUtils.isNotEmpty(this.address))	
				os.write(this.address.getBytes("UTF-8"));	
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.person))	
				os.write(this.person.getBytes("UTF-8"));	
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.date))	
				os.write(this.date.getBytes("UTF-8"));	
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.protocol))	
				os.write(this.protocol.getBytes("UTF-8"));	
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.read))	
				os.write(this.read.getBytes("UTF-8"));	
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.status))	
				os.write(this.status.getBytes("UTF-8"));
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.type))	
				os.write(this.type.getBytes("UTF-8"));	
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.subject))	
				os.write(this.subject.getBytes("UTF-8"));	
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.body))	
				os.write(this.body.getBytes("UTF-8"));	
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.threadId))	
				os.write(this.threadId.getBytes("UTF-8"));	
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.serviceCenter))	
				os.write(this.serviceCenter.getBytes("UTF-8"));	
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.seen))	
				os.write(this.seen.getBytes("UTF-8"));	
			os.write(Constans.DELIMITER);

			// END_SAFE closes the record, whereas MmsRecord.write uses END.
			os.write(Constans.END_SAFE);

		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run; it
			// only logs and returns.
			Log.e("BackupYourMobile", e.getMessage(),e);
			BackupUtils.writeLog(e.getMessage());
		} catch (IOException e) {
			Log.e("BackupYourMobile", e.getMessage(),e);
			BackupUtils.writeLog(e.getMessage());
			throw new RuntimeException(e);
		}
	}

	/**
	 * Empty only when address, date and body are all null or empty. Any one of them set makes the
	 * message non-empty, and the other nine fields are not checked.
	 */
	public boolean isEmpty() {
		return StringUtils.isEmpty(address) && StringUtils.isEmpty(date) && StringUtils.isEmpty(body);
	}

	/**
	 * True for any non-empty address, including one of only spaces, because isNotEmpty does not
	 * trim.
	 */
	public boolean hasAddress() {
		return StringUtils.isNotEmpty(address);
	}
	
	/**
	 * Debug listing of all twelve fields, one per line. The seen label has no trailing space, and
	 * a null field prints as the text null.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("address ").append(this.address).append("\n");
		sb.append("person ").append(this.person).append("\n");
		sb.append("date ").append(this.date).append("\n");
		sb.append("protocol ").append(this.protocol).append("\n");
		sb.append("read ").append(this.read).append("\n");
		sb.append("status ").append(this.status).append("\n");
		sb.append("type ").append(this.type).append("\n");
		sb.append("subject ").append(this.subject).append("\n");
		sb.append("body ").append(this.body).append("\n");
		sb.append("threadId ").append(this.threadId).append("\n");
		sb.append("serviceCenter ").append(this.serviceCenter).append("\n");
		sb.append("seen").append(this.seen).append("\n");
		return sb.toString();
	}
	
	/**
	 * Builds four cells: index, address, date and body, with address and body escaped for HTML.
	 * For a null address or body, escapeHtml returns null, and append then writes the text null
	 * into the cell.
	 */
	public String toHtmlRow(int idx) {
		
		StringBuilder sb = new StringBuilder();
		
		// Even indices get a light-blue background so rows alternate; for example idx 4 is shaded
		// and idx 5 is not.
		if(idx%2 == 0) sb.append("<TR style=\"background-color:lightblue;\">");
		else sb.append("<TR>");
		
		sb.append("<TD style=\"white-space: nowrap\">");
		sb.append(idx);
		sb.append("</TD>");

		sb.append("<TD style=\"white-space: nowrap\">");
		sb.append(StringEscapeUtils.escapeHtml(this.address));
		sb.append("</TD>");

		sb.append("<TD style=\"white-space: nowrap\">");
		// Unlike MmsRecord, the date is used directly as milliseconds since the epoch with no
		// scaling; a non-numeric value makes new Long throw NumberFormatException.
		if(StringUtils.isNotEmpty(this.date)) sb.append(new Date(new Long(this.date).longValue()).toLocaleString());
		sb.append("</TD>");

		sb.append("<TD style=\"white-space: nowrap\">");
		sb.append(StringEscapeUtils.escapeHtml(this.body));
		sb.append("</TD>");

		
		sb.append("</TR>");

		return sb.toString();
	}

	/**
	 * The accessors below store and return the raw strings with no conversion or validation; parse
	 * overwrites these same fields.
	 */
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPerson() {
		return person;
	}

	public void setPerson(String person) {
		this.person = person;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getRead() {
		return read;
	}

	public void setRead(String read) {
		this.read = read;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public String getServiceCenter() {
		return serviceCenter;
	}

	public void setServiceCenter(String serviceCenter) {
		this.serviceCenter = serviceCenter;
	}

	public String getSeen() {
		return seen;
	}

	public void setSeen(String seen) {
		this.seen = seen;
	}
}
