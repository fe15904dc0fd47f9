/*
 * Holds the parts of one postal address as strings, reports whether any of the seven address parts
 * is filled in, and renders formattedAddress and city as two HTML table cells for a caller that
 * builds the row.
 */
package unnamed;

import org.apache.commons.lang.StringUtils;

public class InfoRecord {

	private String poBox;
	private String street;
	private String city;
	private String region;
	private String postcode;
	private String country;
	private String formattedAddress;
	/**
	 * The type field is not checked by isBlank and is not rendered by appendColumns.
	 */
	private String type;

	/**
	 * A record is blank only when all seven address parts are null or empty; type is not checked,
	 * so a record that has only a type still counts as blank.
	 */
	public boolean isBlank() {
		return StringUtils.isEmpty(poBox) && StringUtils.isEmpty(street) && StringUtils.isEmpty(city)
				&& StringUtils.isEmpty(region) && StringUtils.isEmpty(postcode) && StringUtils.isEmpty(country)
				&& StringUtils.isEmpty(formattedAddress);
	}

	/**
	 * formattedAddress and city.
	 */
	public void appendColumns(StringBuilder sb) {
		// Appends formattedAddress and then city, as-is, and a null value shows as "null". No <TR>
		// is written here, so the caller opens and closes the row.
		sb.append("<TD style=\"white-space: nowrap\">");
		sb.append(formattedAddress);
		sb.append("</TD>");
		sb.append("<TD style=\"white-space: nowrap\">");
		sb.append(city);
		sb.append("</TD>");
	}

	public String getPoBox() {
		return poBox;
	}

	public void setPoBox(String poBox) {
		this.poBox = poBox;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getFormattedAddress() {
		return formattedAddress;
	}

	public void setFormattedAddress(String formattedAddress) {
		this.formattedAddress = formattedAddress;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
