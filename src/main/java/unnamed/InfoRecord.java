package unnamed;

import org.apache.commons.lang.StringUtils;

public class InfoRecord {

	private String name;
	private String address;
	private String phone;
	private String email;
	private String company;
	private String note;
	private String label;
	private String extra;

	public boolean isBlank() {
		return StringUtils.isEmpty(name) && StringUtils.isEmpty(address) && StringUtils.isEmpty(phone)
				&& StringUtils.isEmpty(email) && StringUtils.isEmpty(company) && StringUtils.isEmpty(note)
				&& StringUtils.isEmpty(label);
	}

	/**
	 * Label and phone.
	 */
	public void appendColumns(StringBuilder sb) {
		sb.append("<TD style=\"white-space: nowrap\">");
		sb.append(label);
		sb.append("</TD>");
		sb.append("<TD style=\"white-space: nowrap\">");
		sb.append(phone);
		sb.append("</TD>");
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
