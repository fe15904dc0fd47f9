/*
 * Stores one multimedia message as a fixed sequence of text fields plus an array of MmsMessage
 * parts, and converts it between a delimited byte record, a debug string and an HTML table row.
 * parse reads thirty-two fields in a set order from tokens split on Constans.DELIMITER, then hands
 * the thirty-third token to parseParts, which splits it on a second delimiter and parses each
 * piece into an MmsMessage. write emits the same fields in the same order, each followed by the
 * delimiter, then the parts and a closing END marker, so parse and write must change together. The
 * Context given at construction is passed to every part that parseParts creates.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.obratix.full.gui.Constans;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class MmsRecord implements Serializable {

	private static final long serialVersionUID = 2799848028120965138L;
	
	/**
	 * Each field keeps the raw text of its token with no conversion; date, for instance, is read
	 * as a number only when toHtmlRow formats it.
	 */
	private String address ;					
	private String subject ;
	private String date ;
	private String dateSent;
	private String msgBox ;
	private String read ;
	private String mId ;
	private String messageClass ;							
	private String expiry ;							
	private String contentType ;
	private String contentLocation ;	
	private String priority ;							
	private String deliveryTime ;							
	private String mType;	
	private String reportAllowed ;		
	private String mSize ;					
	private String version ;
	private String retrieveStatus ;	
	private String retrieveText;
	private String transactionId ;					
	private String textBody ;						
	private String charset ;
	private String fromAddress ;					
	private String ccAddress ;
	private String bccAddress ;
	private String toAddress;
	
	private String sizeTag ;
						
	private String textType ;
	private String mmsFile ;
	private String attachmentCount;
	private String dataFile ;
	private String seen ;	
	
	/**
	 * Filled by parseParts with one slot per token; a slot stays null when that part's message id
	 * was empty, so every reader of this array skips nulls.
	 */
	private MmsMessage[] parts;
	
	/**
	 * Not part of the byte record. parseParts passes it to each new MmsMessage, so it must be set
	 * before parse runs.
	 */
	private Context context = null;
	
	/**
	 * A record built here has every field null until parse or the setters fill it.
	 */
	public MmsRecord(Context context) {
		this.context = context;
	}
	
	public MmsRecord parse(byte[] buffer) {
		
		// Each nextToken call consumes the next token, so the assignment order below is the record
		// format itself and must match write. If tokens run out, the exception leaves the earlier
		// fields already assigned.
		ByteArrayTokenizer tokenizer = new ByteArrayTokenizer(buffer, Constans.DELIMITER);
		
		this.address = new String( (byte[])tokenizer.nextToken());
		this.subject = new String( (byte[])tokenizer.nextToken());
		this.date = new String( (byte[])tokenizer.nextToken());
		this.dateSent = new String( (byte[])tokenizer.nextToken());
		this.msgBox = new String( (byte[])tokenizer.nextToken());
		this.read = new String( (byte[])tokenizer.nextToken());
		this.mId = new String( (byte[])tokenizer.nextToken());
		this.messageClass = new String( (byte[])tokenizer.nextToken());
		this.expiry = new String( (byte[])tokenizer.nextToken());
		this.contentType = new String( (byte[])tokenizer.nextToken());
		this.contentLocation = new String( (byte[])tokenizer.nextToken());
		this.priority = new String( (byte[])tokenizer.nextToken());
		this.deliveryTime = new String( (byte[])tokenizer.nextToken());
		this.mType = new String( (byte[])tokenizer.nextToken());
		this.reportAllowed = new String( (byte[])tokenizer.nextToken());
		this.mSize = new String( (byte[])tokenizer.nextToken());
		this.version = new String( (byte[])tokenizer.nextToken());
		this.retrieveStatus = new String( (byte[])tokenizer.nextToken());
		this.retrieveText = new String( (byte[])tokenizer.nextToken());
		this.transactionId = new String( (byte[])tokenizer.nextToken());
		this.textBody = new String( (byte[])tokenizer.nextToken());
		this.charset = new String( (byte[])tokenizer.nextToken());
		this.fromAddress = new String( (byte[])tokenizer.nextToken());
		this.ccAddress = new String( (byte[])tokenizer.nextToken());
		this.bccAddress = new String( (byte[])tokenizer.nextToken());
		this.toAddress = new String( (byte[])tokenizer.nextToken());
		this.sizeTag = new String( (byte[])tokenizer.nextToken());
		this.textType = new String( (byte[])tokenizer.nextToken());
		this.mmsFile = new String( (byte[])tokenizer.nextToken());
		this.attachmentCount = new String( (byte[])tokenizer.nextToken());
		this.dataFile = new String( (byte[])tokenizer.nextToken());
		this.seen = new String( (byte[])tokenizer.nextToken());
		
		// The thirty-third token carries all parts at once; parseParts splits it again with its
		// own delimiter.
		this.parts = parseParts( (byte[])tokenizer.nextToken());

		// Returns this instance so a call can be chained onto the constructor.
		return this;
	}
	
	/**
	 * Writes the thirty-two fields in parse's order. Each non-empty field is encoded as UTF-8,
	 * while a null or empty one writes nothing, but its delimiter is always written so every field
	 * keeps its slot. namesBottom is only passed on to each part's writeTo.
	 */
	public void write(OutputStream os, List<String> namesBottom) {
		
		try {
			if(StringUtils.isNotEmpty(this.address)) 
				os.write(this.address.getBytes("UTF-8"));	
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.subject)) 
				os.write(this.subject.getBytes("UTF-8"));	
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.date)) 
				os.write(this.date.getBytes("UTF-8"));
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.dateSent)) 
				os.write(this.dateSent.getBytes("UTF-8"));
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.msgBox))
				os.write(this.msgBox.getBytes("UTF-8"));
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.read))
				os.write(this.read.getBytes("UTF-8"));
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.mId))
				os.write(this.mId.getBytes("UTF-8"));
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.messageClass))
				os.write(this.messageClass.getBytes("UTF-8"));
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.expiry))
				os.write(this.expiry.getBytes("UTF-8"));
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.contentType))
				os.write(this.contentType.getBytes("UTF-8"));
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.contentLocation))
				os.write(this.contentLocation.getBytes("UTF-8"));
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.priority))
				os.write(this.priority.getBytes("UTF-8"));
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.deliveryTime))
				os.write(this.deliveryTime.getBytes("UTF-8"));
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.mType))
				os.write(this.mType.getBytes("UTF-8"));
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.reportAllowed))
				os.write(this.reportAllowed.getBytes("UTF-8"));
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.mSize))
				os.write(this.mSize.getBytes("UTF-8"));
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.version))
				os.write(this.version.getBytes("UTF-8"));
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.retrieveStatus))
				os.write(this.retrieveStatus.getBytes("UTF-8"));
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.retrieveText))
				os.write(this.retrieveText.getBytes("UTF-8"));
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.transactionId))
				os.write(this.transactionId.getBytes("UTF-8"));
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.textBody))
				os.write(this.textBody.getBytes("UTF-8"));
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.charset))
				os.write(this.charset.getBytes("UTF-8"));
			os.write(Constans.DELIMITER);

			if(StringUtils.isNotEmpty(this.fromAddress))
				os.write(this.fromAddress.getBytes("UTF-8"));
			os.write(Constans.DELIMITER);

			if(StringUtils.isNotEmpty(this.ccAddress))
				os.write(this.ccAddress.getBytes("UTF-8"));
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.bccAddress))
				os.write(this.bccAddress.getBytes("UTF-8"));
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.toAddress))
				os.write(this.toAddress.getBytes("UTF-8"));
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.sizeTag))
				os.write(this.sizeTag.getBytes("UTF-8"));	
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.textType))
				os.write(this.textType.getBytes("UTF-8"));	
			os.write(Constans.DELIMITER);
			
			if(StringUtils.isNotEmpty(this.mmsFile))
				os.write(this.mmsFile.getBytes("UTF-8"));	
			os.write(Constans.DELIMITER);

			if(StringUtils.isNotEmpty(this.attachmentCount))
				os.write(this.attachmentCount.getBytes("UTF-8"));	
			os.write(Constans.DELIMITER);

			if(StringUtils.isNotEmpty(this.dataFile))
				os.write(this.dataFile.getBytes("UTF-8"));	
			os.write(Constans.DELIMITER);

			if(StringUtils.isNotEmpty(this.seen))
				os.write(this.seen.getBytes("UTF-8"));	
			os.write(Constans.DELIMITER);

			// With parts null nothing is written for them, but the delimiter after them still is,
			// so the parts slot is present and empty.
			if(this.parts != null)
				writeParts(os, namesBottom);	
			os.write(Constans.DELIMITER);
			
			// END closes the record; SmsMessage.write closes its own records with END_SAFE
			// instead.
			os.write(Constans.END);
						
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run; it
			// logs and returns without rethrowing.
			Log.e("BackupYourMobile", e.getMessage(),e);
			BackupUtils.writeLog(e.getMessage());
		} catch (IOException e) {
			// Stream failures are logged and rethrown unchecked, since the method declares no
			// IOException; callers see a RuntimeException that wraps the cause.
			Log.e("BackupYourMobile", e.getMessage(),e);
			BackupUtils.writeLog(e.getMessage());
			throw new RuntimeException(e);
		} 
	}

	/**
	 * Allocates one slot per token counted up front, then parses each token into an MmsMessage. A
	 * part with an empty message id leaves its slot null, but the index still advances. Example:
	 * three tokens where the second has an empty id give i = 0, 1, 2 and the array [part, null,
	 * part].
	 */
	private MmsMessage[] parseParts(byte[] buffer) {
		ByteArrayTokenizer tokenizer = new ByteArrayTokenizer(buffer, Constans.BRACES_N_COMMA_DELIMITER);

		MmsMessage[] msg = new MmsMessage[tokenizer.countTokens()];
		int i = 0;
		while (tokenizer.hasMoreTokens()) {
			MmsMessage smsMessage = new MmsMessage(context);
			byte[] bs = (byte[])tokenizer.nextToken();
			try{
				smsMessage.parse(bs);
				if (!smsMessage.isMessageIdEmpty())
					msg[i] = smsMessage;
				i++;
			}catch(NoSuchElementException e){
				// A part with too few fields is reported with its raw bytes as the exception
				// message, so the failing piece can be found in the data.
				throw new RuntimeException(new String(bs), e);
			}
		}
		return msg;
	}
	
	/**
	 * Needs parts to be non-null, and write checks that before calling. Null slots are skipped, so
	 * parts dropped by parseParts for an empty message id are not written back.
	 */
	public void writeParts(OutputStream os, List<String> namesBottom) {
		for (MmsMessage smsMessage : parts) {
			if (smsMessage != null)
				smsMessage.writeTo(os, namesBottom);
		}
	}

	/**
	 * Only date is checked, so a record with other fields set but no date still counts as empty.
	 */
	public boolean isEmpty() {
		return StringUtils.isEmpty(this.date);
	}	
	
	/**
	 * Lists a subset of the fields, one per line, for debugging; a null field prints as the text
	 * null, as StringBuilder.append does for a null String.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("address ").append(this.address).append("\n");
		sb.append("date ").append(this.date).append("\n");
		sb.append("dateSent ").append(this.dateSent).append("\n");
		sb.append("msgBox ").append(this.msgBox).append("\n");
		sb.append("read ").append(this.read).append("\n");
		sb.append("mId ").append(this.mId).append("\n");
		sb.append("ctT ").append(this.contentType).append("\n");
		sb.append("ctL ").append(this.contentLocation).append("\n");
		sb.append("mType ").append(this.mType).append("\n");
		sb.append("mSize ").append(this.mSize).append("\n");
		sb.append("seen ").append(this.seen).append("\n");
		
		return sb.toString(); 
	}
	
	/**
	 * Builds one table row: index cell, escaped address cell, date cell, then whatever each part
	 * appends through appendHtml. Even indices get a light-blue background so rows alternate; for
	 * example idx 0 and 2 are shaded and idx 1 is not.
	 */
	public String toHtmlRow(int idx) {
	
		StringBuilder sb = new StringBuilder();
		
		if(idx%2 == 0) sb.append("<TR style=\"background-color:lightblue;\">");
		else sb.append("<TR>");
		
		sb.append("<TD style=\"white-space: nowrap\">");
		sb.append(idx);
		sb.append("</TD>");

		sb.append("<TD style=\"white-space: nowrap\">");
		if(StringUtils.isNotEmpty(this.address)) sb.append(StringEscapeUtils.escapeHtml(this.address));
		sb.append("</TD>");
		
		// A non-numeric date makes new Long throw NumberFormatException; a date of "90" becomes
		// 90000 ms before it is formatted in the device's locale.
		sb.append("<TD style=\"white-space: nowrap\">");
		// the stored date is in seconds
		if(StringUtils.isNotEmpty(this.date)) sb.append(new Date(new Long(this.date).longValue()*1000).toLocaleString());
		sb.append("</TD>");
		
		// Parts are appended after the three fixed cells, so this row can have more cells than an
		// SmsMessage row.
		appendHtml(sb);
		
		sb.append("</TR>");
		return sb.toString();
	}

	/**
	 * Called by toHtmlRow; like writeParts, it needs parts non-null and skips null slots, so
	 * toHtmlRow also fails on a record whose parts were never set.
	 */
	public void appendHtml(StringBuilder sb) {
		for (MmsMessage smsMessage : parts) {
			if (smsMessage != null)
				smsMessage.appendHtml(sb);
		}
	}
	public Context getContext() {
		return context;
	}

	/**
	 * Affects only parts created by later parse calls; parts already in the array are not touched
	 * here.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * The accessors below store and return the raw strings with no conversion or validation; parse
	 * overwrites the same fields.
	 */
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDateSent() {
		return dateSent;
	}

	public void setDateSent(String dateSent) {
		this.dateSent = dateSent;
	}

	public String getMsgBox() {
		return msgBox;
	}

	public void setMsgBox(String msgBox) {
		this.msgBox = msgBox;
	}

	public String getRead() {
		return read;
	}

	public void setRead(String read) {
		this.read = read;
	}

	public String getMId() {
		return mId;
	}

	public void setMId(String id) {
		mId = id;
	}

	public String getMessageClass() {
		return messageClass;
	}

	public void setMessageClass(String messageClass) {
		this.messageClass = messageClass;
	}

	public String getExpiry() {
		return expiry;
	}

	public void setExpiry(String expiry) {
		this.expiry = expiry;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentLocation() {
		return contentLocation;
	}

	public void setContentLocation(String contentLocation) {
		this.contentLocation = contentLocation;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(String deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	public String getMType() {
		return mType;
	}

	public void setMType(String type) {
		mType = type;
	}

	public String getReportAllowed() {
		return reportAllowed;
	}

	public void setReportAllowed(String reportAllowed) {
		this.reportAllowed = reportAllowed;
	}

	public String getMSize() {
		return mSize;
	}

	public void setMSize(String size) {
		mSize = size;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getRetrieveStatus() {
		return retrieveStatus;
	}

	public void setRetrieveStatus(String retrieveStatus) {
		this.retrieveStatus = retrieveStatus;
	}

	public String getRetrieveText() {
		return retrieveText;
	}

	public void setRetrieveText(String retrieveText) {
		this.retrieveText = retrieveText;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getTextBody() {
		return textBody;
	}

	public void setTextBody(String textBody) {
		this.textBody = textBody;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String getCcAddress() {
		return ccAddress;
	}

	public void setCcAddress(String address) {
		ccAddress = address;
	}

	public String getBccAddress() {
		return bccAddress;
	}

	public void setBccAddress(String address) {
		bccAddress = address;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public String getSizeTag() {
		return sizeTag;
	}

	public void setSizeTag(String sizeTag) {
		this.sizeTag = sizeTag;
	}

	public String getTextType() {
		return textType;
	}

	public void setTextType(String textType) {
		this.textType = textType;
	}

	public String getMmsFile() {
		return mmsFile;
	}

	public void setMmsFile(String mmsFile) {
		this.mmsFile = mmsFile;
	}

	public String getAttachmentCount() {
		return attachmentCount;
	}

	public void setAttachmentCount(String attachmentCount) {
		this.attachmentCount = attachmentCount;
	}

	public String getDataFile() {
		return dataFile;
	}

	public void setDataFile(String dataFile) {
		this.dataFile = dataFile;
	}

	public String getSeen() {
		return seen;
	}

	public void setSeen(String seen) {
		this.seen = seen;
	}

	/**
	 * Returns the internal array, not a copy, so changes to its slots show up in write and
	 * toHtmlRow.
	 */
	public MmsMessage[] getParts() {
		return parts;
	}

	/**
	 * A null array is accepted; write then emits an empty parts slot, but writeParts, appendHtml
	 * and toHtmlRow need a non-null array.
	 */
	public void setParts(MmsMessage[] parts) {
		this.parts = parts;
	}	
}
