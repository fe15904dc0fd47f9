/*
 * Holds one record of nineteen string settings, such as name, apn, proxy and MMS values, and
 * converts it between a delimiter-separated byte record, an HTML table row and a short text
 * summary. writeTo emits the fields in a fixed order, each followed by Constans.DELIMITER, and
 * then Constans.END. parseFrom reads them back in that same order, so adding, removing or
 * reordering a field means editing both methods together. The HTML row shows a subset of the
 * fields, each HTML-escaped.
 */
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

	/**
	 * Fixed serial version; changing it makes instances serialized earlier unreadable by Java
	 * deserialization.
	 */
	private static final long serialVersionUID = 410737478421762711L;
	
	/**
	 * Fields are declared in the same order that writeTo writes them and parseFrom reads them.
	 */
	private String id;
	private String name;
	private String numeric;
	private String mcc;
	private String mnc;
	private String apn;
	private String user;
	private String server;
	private String password;
	private String proxy;
	private String port;
	private String mmsProxy;
	private String mmsPort;
	private String mmsc;
	private String authType;
	private String type;
	private String current;
	private String protocol;
	private String roamingProtocol;

	/**
	 * Reads nineteen tokens in writeTo's order and assigns them one field at a time, from id
	 * through roamingProtocol. Each token is cast to byte[] and decoded with the platform default
	 * charset. The method returns this so it can be chained.
	 */
	public ExtendedRecord parseFrom(byte[] bytes) {
		ByteArrayTokenizer t = new ByteArrayTokenizer(bytes, Constans.DELIMITER);
		setId(new String((byte[]) t.nextToken()));
		setName(new String((byte[]) t.nextToken()));
		setNumeric(new String((byte[]) t.nextToken()));
		setMcc(new String((byte[]) t.nextToken()));
		setMnc(new String((byte[]) t.nextToken()));
		setApn(new String((byte[]) t.nextToken()));
		setUser(new String((byte[]) t.nextToken()));
		setServer(new String((byte[]) t.nextToken()));
		setPassword(new String((byte[]) t.nextToken()));
		setProxy(new String((byte[]) t.nextToken()));
		setPort(new String((byte[]) t.nextToken()));
		setMmsProxy(new String((byte[]) t.nextToken()));
		setMmsPort(new String((byte[]) t.nextToken()));
		setMmsc(new String((byte[]) t.nextToken()));
		setAuthType(new String((byte[]) t.nextToken()));
		setType(new String((byte[]) t.nextToken()));
		setCurrent(new String((byte[]) t.nextToken()));
		setProtocol(new String((byte[]) t.nextToken()));
		setRoamingProtocol(new String((byte[]) t.nextToken()));
		return this;
	}
	
	/**
	 * Every field is written as UTF-8 bytes followed by DELIMITER, and a null or empty field
	 * writes only the DELIMITER. A record therefore always holds nineteen delimiters before END,
	 * and a field is identified by position alone. Example: if only name "x" is set, the output
	 * starts D, x, D and then has seventeen more D before END.
	 */
	public void writeTo(OutputStream out, List<String> attachments) {
		try {
			if (StringUtils.isNotEmpty(getId()))
				out.write(getId().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(getName()))
				out.write(getName().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(getNumeric()))
				out.write(getNumeric().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(getMcc()))
				out.write(getMcc().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);			
			if (StringUtils.isNotEmpty(getMnc()))
				out.write(getMnc().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(getApn()))
				out.write(getApn().getBytes("UTF-8"));			
			out.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(getUser()))
				out.write(getUser().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(getServer()))
				out.write(getServer().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
			// The password is written like every other field, as plain UTF-8 text.
			if (StringUtils.isNotEmpty(getPassword()))
				out.write(getPassword().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(getProxy()))
				out.write(getProxy().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);			
			if (StringUtils.isNotEmpty(getPort()))
				out.write(getPort().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(getMmsProxy()))
				out.write(getMmsProxy().getBytes("UTF-8"));			
			out.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(getMmsPort()))
				out.write(getMmsPort().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(getMmsc()))
				out.write(getMmsc().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(getAuthType()))
				out.write(getAuthType().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);			
			if (StringUtils.isNotEmpty(getType()))
				out.write(getType().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(getCurrent()))
				out.write(getCurrent().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(getProtocol()))
				out.write(getProtocol().getBytes("UTF-8"));
			out.write(Constans.DELIMITER);			
			if (StringUtils.isNotEmpty(getRoamingProtocol()))
				out.write(getRoamingProtocol().getBytes("UTF-8"));			
			out.write(Constans.DELIMITER);
			// END follows the last field's delimiter and marks the end of this record in the
			// stream.
			out.write(Constans.END);
		} catch (UnsupportedEncodingException e) {
			// An encoding failure is logged and not rethrown; an IOException below is logged and
			// rethrown unchecked.
			Log.e("BackupYourMobile", e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		} catch (IOException e) {
			Log.e("BackupYourMobile", e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * A record is blank only when both name and apn are null or empty; the other seventeen fields
	 * are not checked.
	 */
	public boolean isBlank() {
		return StringUtils.isEmpty(getName()) 
				&& StringUtils.isEmpty(getApn()); 
	}
	
	/**
	 * Prints name and apn, one per line, with the apn line labelled "value"; a null field prints
	 * as "null".
	 */
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer("");
		sb.append("name ").append(getName()).append("\n");
		sb.append("value ").append(getApn()).append("\n");
		return sb.toString();
	}

	
	/**
	 * Builds one <TR> of sixteen cells: row number i, then name, apn, proxy, port, user, password,
	 * server, mmsc, mmsProxy, mmsPort, mcc, mnc, authType, type and protocol. The fields id,
	 * numeric, current and roamingProtocol are not shown. Even i gets a light blue background, so
	 * rows 0 and 2 are shaded and row 1 is plain.
	 */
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
		// Each value is HTML-escaped, so characters such as < and & cannot break the table markup.
		// escapeHtml returns null for null input, which the builder then appends as "null".
		htmlFragment.append(StringEscapeUtils.escapeHtml(getName()));
		htmlFragment.append("</TD>");
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(StringEscapeUtils.escapeHtml(getApn()));
		htmlFragment.append("</TD>");
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(StringEscapeUtils.escapeHtml(getProxy()));
		htmlFragment.append("</TD>");
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(StringEscapeUtils.escapeHtml(getPort()));
		htmlFragment.append("</TD>");
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(StringEscapeUtils.escapeHtml(getUser()));
		htmlFragment.append("</TD>");
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(StringEscapeUtils.escapeHtml(getPassword()));
		htmlFragment.append("</TD>");
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(StringEscapeUtils.escapeHtml(getServer()));
		htmlFragment.append("</TD>");
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(StringEscapeUtils.escapeHtml(getMmsc()));
		htmlFragment.append("</TD>");
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(StringEscapeUtils.escapeHtml(getMmsProxy()));
		htmlFragment.append("</TD>");
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(StringEscapeUtils.escapeHtml(getMmsPort()));
		htmlFragment.append("</TD>");
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(StringEscapeUtils.escapeHtml(getMcc()));
		htmlFragment.append("</TD>");
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(StringEscapeUtils.escapeHtml(getMnc()));
		htmlFragment.append("</TD>");
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(StringEscapeUtils.escapeHtml(getAuthType()));
		htmlFragment.append("</TD>");
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(StringEscapeUtils.escapeHtml(getType()));
		htmlFragment.append("</TD>");
		htmlFragment.append("<TD style=\"white-space: nowrap\">");
		htmlFragment.append(StringEscapeUtils.escapeHtml(getProtocol()));
		htmlFragment.append("</TD>");
		htmlFragment.append("</TR>");
		return htmlFragment.toString();
	}
	
	/**
	 * @return the id
	 */
	public String getId() {
		// The id is the first token in the record.
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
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
	 * @return the numeric
	 */
	public String getNumeric() {
		return numeric;
	}
	/**
	 * @param numeric the numeric to set
	 */
	public void setNumeric(String numeric) {
		this.numeric = numeric;
	}
	/**
	 * @return the mcc
	 */
	public String getMcc() {
		return mcc;
	}
	/**
	 * @param mcc the mcc to set
	 */
	public void setMcc(String mcc) {
		this.mcc = mcc;
	}
	/**
	 * @return the mnc
	 */
	public String getMnc() {
		return mnc;
	}
	/**
	 * @param mnc the mnc to set
	 */
	public void setMnc(String mnc) {
		this.mnc = mnc;
	}
	/**
	 * @return the apn
	 */
	public String getApn() {
		// The apn is read by isBlank, toString and toHtmlRow, together with the name.
		return apn;
	}
	/**
	 * @param apn the apn to set
	 */
	public void setApn(String apn) {
		this.apn = apn;
	}
	/**
	 * @return the user
	 */
	public String getUser() {
		return user;
	}
	/**
	 * @param user the user to set
	 */
	public void setUser(String user) {
		this.user = user;
	}
	/**
	 * @return the server
	 */
	public String getServer() {
		return server;
	}
	/**
	 * @param server the server to set
	 */
	public void setServer(String server) {
		this.server = server;
	}
	/**
	 * @return the password
	 */
	public String getPassword() {
		// The password appears both in the written record and, escaped, in the HTML row.
		return password;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the proxy
	 */
	public String getProxy() {
		return proxy;
	}
	/**
	 * @param proxy the proxy to set
	 */
	public void setProxy(String proxy) {
		this.proxy = proxy;
	}
	/**
	 * @return the port
	 */
	public String getPort() {
		return port;
	}
	/**
	 * @param port the port to set
	 */
	public void setPort(String port) {
		this.port = port;
	}
	/**
	 * @return the mmsProxy
	 */
	public String getMmsProxy() {
		return mmsProxy;
	}
	/**
	 * @param mmsProxy the mmsProxy to set
	 */
	public void setMmsProxy(String mmsProxy) {
		this.mmsProxy = mmsProxy;
	}
	/**
	 * @return the mmsPort
	 */
	public String getMmsPort() {
		return mmsPort;
	}
	/**
	 * @param mmsPort the mmsPort to set
	 */
	public void setMmsPort(String mmsPort) {
		this.mmsPort = mmsPort;
	}
	/**
	 * @return the mmsc
	 */
	public String getMmsc() {
		return mmsc;
	}
	/**
	 * @return the authType
	 */
	public String getAuthType() {
		return authType;
	}
	/**
	 * @param mmsc the mmsc to set
	 */
	public void setMmsc(String mmsc) {
		this.mmsc = mmsc;
	}
	/**
	 * @param authType the authType to set
	 */
	public void setAuthType(String authType) {
		this.authType = authType;
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * @return the current
	 */
	public String getCurrent() {
		// The current value is written and parsed but is not shown by toHtmlRow.
		return current;
	}
	/**
	 * @param current the current to set
	 */
	public void setCurrent(String current) {
		this.current = current;
	}
	/**
	 * @return the protocol
	 */
	public String getProtocol() {
		// Protocol is the last cell of the HTML row; roamingProtocol exists only in the byte
		// record.
		return protocol;
	}
	/**
	 * @param protocol the protocol to set
	 */
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
	/**
	 * @return the roamingProtocol
	 */
	public String getRoamingProtocol() {
		return roamingProtocol;
	}
	/**
	 * @param roamingProtocol the roamingProtocol to set
	 */
	public void setRoamingProtocol(String roamingProtocol) {
		// roamingProtocol is the last field in record order and is read as the nineteenth token.
		this.roamingProtocol = roamingProtocol;
	}
	
}
