/*
 * Holds one contact as twenty string fields and converts it to and from the same
 * delimiter-separated byte format, built with Constans.DELIMITER and Constans.END. writeTo emits
 * the twenty fields in a fixed order, each followed by a delimiter, and then the end marker. parse
 * reads twenty tokens back in exactly that order, so a field added, removed or moved in one method
 * must be changed in the other too. toString and toHtmlRow each show only three fields, for
 * logging and for preview rows.
 */
package unnamed;

import android.util.Log;

import com.obratix.full.gui.Constans;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.lang.StringUtils;

/**
 * Plain mutable holder. Unlike CallLogEntry, it keeps no Context and saves no extra files, so
 * writing a contact only touches the given stream.
 */
public class Contact {

	private String id;
	private String accountName;
	private String accountType;
	
	private String name;
	private String displayName;
	private String firstName;
	private String lastName;
	private String middleName;
	private String nickname;
	private String company;
	private String ownerAccount;
	private String timeZone;
	private String mobile;
	private String homePhone;
	private String workPhone;
	private String address;
	private String city;
	private String state;
	private String zip;
	private String country;
	
	/**
	 * Reads twenty tokens, one per field, into the fields in writeTo's order and returns this so
	 * calls can be chained. Each token is cast to byte[] and decoded with the platform default
	 * charset. All twenty fields are overwritten, so nothing is kept from an earlier parse.
	 */
	public Contact parse(byte[] record) {
		ByteArrayTokenizer tokenizer = new ByteArrayTokenizer(record, Constans.DELIMITER);
		// Positions 1 to 3 hold the account fields, positions 4 to 12 the name and other
		// descriptive fields, 13 to 15 the phone numbers and 16 to 20 the postal address.
		id = new String((byte[]) tokenizer.nextToken());
		accountName = new String((byte[]) tokenizer.nextToken());
		accountType = new String((byte[]) tokenizer.nextToken());
		
		name = new String((byte[]) tokenizer.nextToken());
		displayName = new String((byte[]) tokenizer.nextToken());
		firstName = new String((byte[]) tokenizer.nextToken());
		lastName = new String((byte[]) tokenizer.nextToken());
		middleName = new String((byte[]) tokenizer.nextToken());
		nickname = new String((byte[]) tokenizer.nextToken());
		company = new String((byte[]) tokenizer.nextToken());
		ownerAccount = new String((byte[]) tokenizer.nextToken());
		timeZone = new String((byte[]) tokenizer.nextToken());
		mobile = new String((byte[]) tokenizer.nextToken());
		homePhone = new String((byte[]) tokenizer.nextToken());
		workPhone = new String((byte[]) tokenizer.nextToken());
		address = new String((byte[]) tokenizer.nextToken());
		city = new String((byte[]) tokenizer.nextToken());
		state = new String((byte[]) tokenizer.nextToken());
		zip = new String((byte[]) tokenizer.nextToken());
		country = new String((byte[]) tokenizer.nextToken());
		return this;
	}

	/**
	 * Writes one contact record to the stream without flushing or closing it. The order of the
	 * writes below is the record layout that parse depends on.
	 */
	public void writeTo(OutputStream outputStream) {
		try {
			// A field is written only when it is non-empty, but its delimiter is always written. A
			// null or empty field becomes an empty slot, and later fields keep their positions.
			if (StringUtils.isNotEmpty(id)) {
				outputStream.write(id.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(accountName)) {
				outputStream.write(accountName.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(accountType)) {
				outputStream.write(accountType.getBytes("UTF-8"));
			}
			
			// The delimiter closes accountType, the third field. The name fields that follow start
			// at position 4.
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(name)) {
				outputStream.write(name.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(displayName)) {
				outputStream.write(displayName.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(firstName)) {
				outputStream.write(firstName.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(lastName)) {
				outputStream.write(lastName.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(middleName)) {
				outputStream.write(middleName.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(nickname)) {
				outputStream.write(nickname.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(company)) {
				outputStream.write(company.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(ownerAccount)) {
				outputStream.write(ownerAccount.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(timeZone)) {
				outputStream.write(timeZone.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			// The three phone fields are written next, in the order mobile, home and work,
			// matching the order parse uses for tokens 13 to 15.
			if (StringUtils.isNotEmpty(mobile)) {
				outputStream.write(mobile.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(homePhone)) {
				outputStream.write(homePhone.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(workPhone)) {
				outputStream.write(workPhone.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			// The address block ends the record: address, city, state, zip and then country.
			if (StringUtils.isNotEmpty(address)) {
				outputStream.write(address.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(city)) {
				outputStream.write(city.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(state)) {
				outputStream.write(state.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(zip)) {
				outputStream.write(zip.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(country)) {
				outputStream.write(country.getBytes("UTF-8"));
			}
			// Country, the twentieth field, is also closed by a delimiter, so END always follows a
			// DELIMITER.
			outputStream.write(Constans.DELIMITER);
			outputStream.write(Constans.END);
		} catch (UnsupportedEncodingException e) {
			Log.e("BackupYourMobile", e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		} catch (IOException e) {
			// Write failures are logged and then rethrown as an unchecked RuntimeException, which
			// stops the write at the field that failed.
			Log.e("BackupYourMobile", e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
			throw new RuntimeException(e);
		}
	}

	/**
	 * Only name and displayName count. A contact that has just a timeZone or an ownerAccount is still
	 * reported as empty.
	 */
	public boolean isEmpty() {
		return StringUtils.isEmpty(name) 
		&& StringUtils.isEmpty(displayName); 
	}
	
	@Override
	public String toString() {
		// Lists only id, name and displayName, one per line. A null value appears as the text
		// "null".
		String rv = "";
		rv += "id " + id + "\n";
		rv += "name " + name + "\n";
		rv += "displayName " + displayName + "\n";
		
		return rv;
	}
	
	public String toHtmlRow(int i) {
		StringBuilder sb = new StringBuilder();
		// Rows with an even index get the light-blue background, giving alternating stripes when
		// the caller numbers rows in sequence.
		if (i % 2 == 0) {
			sb.append("<TR style=\"background-color:lightblue;\">");
		} else {
			sb.append("<TR>");
		}
		sb.append("<TD style=\"white-space: nowrap\">");
		// StringBuilder appends a null name, displayName or ownerAccount as the text "null", so a
		// cell is never blank, even for a partly filled contact.
		sb.append(name);
		sb.append("</TD>");
		sb.append("<TD style=\"white-space: nowrap\">");
		sb.append(displayName);
		sb.append("</TD>");
		sb.append("<TD style=\"white-space: nowrap\">");
		// The third column shows ownerAccount, not accountName.
		sb.append(ownerAccount);
		sb.append("</TD>");
		sb.append("</TR>");
		return sb.toString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getOwnerAccount() {
		return ownerAccount;
	}

	public void setOwnerAccount(String ownerAccount) {
		this.ownerAccount = ownerAccount;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}

	public String getWorkPhone() {
		return workPhone;
	}

	public void setWorkPhone(String workPhone) {
		this.workPhone = workPhone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

}
