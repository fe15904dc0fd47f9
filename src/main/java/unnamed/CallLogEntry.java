package unnamed;

import android.content.Context;
import android.util.Log;

import com.obratix.full.R;
import com.obratix.full.gui.Constans;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Mutable holder for one call. Every field is a string, except the photo bytes, so values go into
 * and out of the byte format without any numeric conversion.
 */
public class CallLogEntry implements Serializable {
	
	private static final long serialVersionUID = -1813688819030157657L;
	
	private static final int FIELD_COUNT = 25;

	private static final int MAX_LENGTH = 8;

	/**
	 * Static, so every instance in the process shares it. It starts at 0, and getFileName
	 * increments it before use, so the first generated photo name is "1", then "2", and so on.
	 */
	private static int fileCounter = 0;


	private String cachedName;
	private String cachedNumber;
	private String geocodedLocation;
	private String accountName;
	private String simId;
	private String voicemailUri;
	private String countryIso;
	private String presentation;
	private String features;

	private String cachedNumberType;
	private String contactUri;

	private String sourceNumber;
	private String carrier;
	private String network;

	private byte[] photoData;
	private String date;
	private String duration;
	private String newCall;
	private String number;
	private String type;

	private String photoId;
	private String photoUri;
	private String thumbnailUri;

	private String filePath;
	private String lookupUri;

	private String subscription;

	/**
	 * Context passed to BackupUtils when writeTo saves a photo. It is set by the constructor or by
	 * setContext.
	 */
	private Context context;

	public CallLogEntry(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Fills cachedName through type from one record in writeTo's field order and returns this so
	 * calls can be chained. Each token is cast to byte[] and decoded with the platform default
	 * charset. geocodedLocation and all later fields are not touched, so they keep their earlier
	 * values.
	 */
	public CallLogEntry parse(byte[] record, int version) {
		ByteArrayTokenizer tokenizer = new ByteArrayTokenizer(record, Constans.DELIMITER);
		cachedName = new String((byte[]) tokenizer.nextToken());
		cachedNumber = new String((byte[]) tokenizer.nextToken());
		cachedNumberType = new String((byte[]) tokenizer.nextToken());
		date = new String((byte[]) tokenizer.nextToken());
		duration = new String((byte[]) tokenizer.nextToken());
		newCall = new String((byte[]) tokenizer.nextToken());
		number = new String((byte[]) tokenizer.nextToken());
		type = new String((byte[]) tokenizer.nextToken());
		return this;
	}

	/**
	 * Writes the record to the stream without closing or flushing it. pathList must be non-null
	 * whenever photoData is set, because the photo's path is appended to it. The first eight
	 * fields are written in the order parse expects.
	 */
	public void writeTo(OutputStream outputStream, List<String> pathList) {
		try {
			// A field is written only when it is non-empty, but its delimiter is always written. A
			// null or empty field therefore becomes an empty slot, and the fields after it keep
			// their positions.
			if (StringUtils.isNotEmpty(cachedName)) {
				outputStream.write(cachedName.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(cachedNumber)) {
				outputStream.write(cachedNumber.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(cachedNumberType)) {
				outputStream.write(cachedNumberType.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(date)) {
				outputStream.write(date.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(duration)) {
				outputStream.write(duration.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(newCall)) {
				outputStream.write(newCall.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(number)) {
				outputStream.write(number.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(type)) {
				outputStream.write(type.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			// The fields from here on go to positions 9 and later, which parse does not read back.
			if (StringUtils.isNotEmpty(geocodedLocation)) {
				outputStream.write(geocodedLocation.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(accountName)) {
				outputStream.write(accountName.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(simId)) {
				outputStream.write(simId.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(voicemailUri)) {
				outputStream.write(voicemailUri.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(subscription)) {
				outputStream.write(subscription.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(countryIso)) {
				outputStream.write(countryIso.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(presentation)) {
				outputStream.write(presentation.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(features)) {
				outputStream.write(features.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);

			if (StringUtils.isNotEmpty(photoId)) {
				outputStream.write(photoId.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(photoUri)) {
				outputStream.write(photoUri.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(thumbnailUri)) {
				outputStream.write(thumbnailUri.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(filePath)) {
				outputStream.write(filePath.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(lookupUri)) {
				outputStream.write(lookupUri.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(contactUri)) {
				outputStream.write(contactUri.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(sourceNumber)) {
				outputStream.write(sourceNumber.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(carrier)) {
				outputStream.write(carrier.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			if (StringUtils.isNotEmpty(network)) {
				outputStream.write(network.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			// The photo slot is the 26th field. It stays empty when photoData is null, and in that
			// case nothing is saved and pathList is left unchanged.
			if (photoData != null) {
				String fileName = getFileName();
				BackupUtils.writeBytesToBackupDir(photoData, fileName, context);
				String path = "file://" + fileName;
				pathList.add(path);
				outputStream.write(path.getBytes("UTF-8"));
			}
			outputStream.write(Constans.DELIMITER);
			// The last field is also closed by a delimiter, so END comes right after a DELIMITER.
			outputStream.write(Constans.END);
		} catch (UnsupportedEncodingException e) {
			Log.e("BackupYourMobile", e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		} catch (IOException e) {
			// Write failures are logged and then wrapped in an unchecked RuntimeException. The
			// caller does not have to declare them, but the write stops at that point.
			Log.e("BackupYourMobile", e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
			throw new RuntimeException(e);
		}
	}

	// Uses the last path segment of filePath, otherwise the next counter value.
	private String getFileName() {
		// Example: filePath "a/b/c.jpg" returns "/c.jpg", which keeps the leading slash because
		// the substring starts at the last '/'. A filePath without any '/', such as "c.jpg", falls
		// through to the counter.
		if (StringUtils.isNotEmpty(filePath)) {
			int i = filePath.indexOf('/');
			if (i > -1) {
				return filePath.substring(filePath.lastIndexOf('/'));
			}
		}
		// The increment happens before the number is read, so the first name produced is "1".
		return Integer.toString(++fileCounter);
	}

	/**
	 * An entry is empty only when both date and number are null or empty. Having either one is
	 * enough to make it non-empty, whatever the other fields hold.
	 */
	public boolean isEmpty() {
		return StringUtils.isEmpty(date) && StringUtils.isEmpty(number);
	}

	@Override
	public String toString() {
		// Shows only the eight fields that parse fills. A null field appears as the text "null".
		String rv = "";
		rv += "cachedName " + cachedName + "\n";
		rv += "cachedNumber " + cachedNumber + "\n";
		rv += "cachedNumberType " + cachedNumberType + "\n";
		rv += "date " + date + "\n";
		rv += "duration " + duration + "\n";
		rv += "newCall " + newCall + "\n";
		rv += "number " + number + "\n";
		rv += "type " + type + "\n";
		return rv;
	}

	public String toHtmlRow(int i, Context context) {
		StringBuilder sb = new StringBuilder();
		// Rows with an even index, such as 0, 2 and 4, get the light-blue background, which gives
		// the table alternating stripes.
		if (i % 2 == 0) {
			sb.append("<TR style=\"background-color:lightblue;\">");
		} else {
			sb.append("<TR>");
		}
		sb.append("<TD style=\"white-space: nowrap\">");
		sb.append(i);
		sb.append("</TD>");

		sb.append("<TD style=\"white-space: nowrap\">");
		// A null cachedName is appended by StringBuilder as the text "null".
		sb.append(cachedName);
		sb.append("</TD>");
		sb.append("<TD style=\"white-space: nowrap\">");
		// StringUtils.length treats null as 0. So a number with two characters or fewer is
		// replaced by cachedNumber when that is longer than two characters. Example: number "12"
		// with cachedNumber "5551234" shows 5551234. If neither is longer than two characters, the
		// cell is left empty.
		if (StringUtils.length(number) > 2) {
			sb.append(number);
		} else if (StringUtils.length(cachedNumber) > 2) {
			sb.append(cachedNumber);
		}
		sb.append("</TD>");
		sb.append("<TD style=\"white-space: nowrap\">");
		if (StringUtils.isNotEmpty(date)) {
			// date must hold a decimal count of milliseconds since the epoch. A non-numeric value
			// throws NumberFormatException out of this method, because nothing here catches it.
			sb.append(new Date(new Long(date)).toLocaleString());
		}
		sb.append("</TD>");
		int durationSeconds = 0;
		// Any parse failure, including a null or empty duration, leaves durationSeconds at 0,
		// which is rendered as "0:00:00".
		try {
			durationSeconds = Integer.parseInt(duration);
		} catch (Exception e) {
		}

		sb.append("<TD style=\"white-space: nowrap\">");
		// Formats seconds as hours:minutes:seconds. Example: 3725 gives 3725/3600 = 1 hour,
		// (3725%3600)/60 = 125/60 = 2 minutes and 3725%60 = 5 seconds, so the cell shows
		// "1:02:05".
		sb.append(String.format("%d:%02d:%02d", durationSeconds / 3600, (durationSeconds % 3600) / 60, (durationSeconds % 60)));
		sb.append("</TD>");
		// Type codes "1" to "4" map to localized labels from the passed context. Any other value,
		// including null, adds no cell, so that row has one cell fewer than the rows around it.
		if ("1".equals(type)) {
			sb.append("<TD style=\"white-space: nowrap\">");
			sb.append(context.getResources().getString(R.string.previewCallIncoming));
			sb.append("</TD>");
		} else if ("2".equals(type)) {
			sb.append("<TD style=\"white-space: nowrap\">");
			sb.append(context.getResources().getString(R.string.previewCallOutgoing));
			sb.append("</TD>");
		} else if ("3".equals(type)) {
			sb.append("<TD style=\"white-space: nowrap\">");
			sb.append(context.getResources().getString(R.string.previewCallMissed));
			sb.append("</TD>");
		} else if ("4".equals(type)) {
			sb.append("<TD style=\"white-space: nowrap\">");
			sb.append(context.getResources().getString(R.string.previewCallVoicemail));
			sb.append("</TD>");
		}
		sb.append("</TR>");
		return sb.toString();
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getCachedName() {
		return cachedName;
	}

	public void setCachedName(String cachedName) {
		this.cachedName = cachedName;
	}

	public String getCachedNumber() {
		return cachedNumber;
	}

	public void setCachedNumber(String cachedNumber) {
		this.cachedNumber = cachedNumber;
	}

	public String getCachedNumberType() {
		return cachedNumberType;
	}

	public void setCachedNumberType(String cachedNumberType) {
		this.cachedNumberType = cachedNumberType;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getNewCall() {
		return newCall;
	}

	public void setNewCall(String newCall) {
		this.newCall = newCall;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getGeocodedLocation() {
		return geocodedLocation;
	}

	public void setGeocodedLocation(String geocodedLocation) {
		this.geocodedLocation = geocodedLocation;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getSimId() {
		return simId;
	}

	public void setSimId(String simId) {
		this.simId = simId;
	}

	public String getVoicemailUri() {
		return voicemailUri;
	}

	public void setVoicemailUri(String voicemailUri) {
		this.voicemailUri = voicemailUri;
	}

	public String getSubscription() {
		return subscription;
	}

	public void setSubscription(String subscription) {
		this.subscription = subscription;
	}

	public String getCountryIso() {
		return countryIso;
	}

	public void setCountryIso(String countryIso) {
		this.countryIso = countryIso;
	}

	public String getPresentation() {
		return presentation;
	}

	public void setPresentation(String presentation) {
		this.presentation = presentation;
	}

	public String getFeatures() {
		return features;
	}

	public void setFeatures(String features) {
		this.features = features;
	}

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public String getPhotoUri() {
		return photoUri;
	}

	public void setPhotoUri(String photoUri) {
		this.photoUri = photoUri;
	}

	public String getThumbnailUri() {
		return thumbnailUri;
	}

	public void setThumbnailUri(String thumbnailUri) {
		this.thumbnailUri = thumbnailUri;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getLookupUri() {
		return lookupUri;
	}

	public void setLookupUri(String lookupUri) {
		this.lookupUri = lookupUri;
	}

	public String getContactUri() {
		return contactUri;
	}

	public void setContactUri(String contactUri) {
		this.contactUri = contactUri;
	}

	public String getSourceNumber() {
		return sourceNumber;
	}

	public void setSourceNumber(String sourceNumber) {
		this.sourceNumber = sourceNumber;
	}

	public String getCarrier() {
		return carrier;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public byte[] getPhotoData() {
		return photoData;
	}

	public void setPhotoData(byte[] photoData) {
		this.photoData = photoData;
	}

}
