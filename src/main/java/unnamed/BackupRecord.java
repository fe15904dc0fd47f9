/*
 * Holds one backed-up item as flat fields and converts it to and from a byte record whose values
 * are separated by Constans.DELIMITER. serialize writes 32 values in a fixed order, each followed
 * by the delimiter, then Constans.END_SAFE. parse reads them back in the same order into this
 * instance and returns it. The reminders travel inside one of those values, using their own two
 * delimiters through serializeEntries and parseEntries. toHtmlRow renders a subset of the fields
 * as one table row.
 */
package unnamed;

import android.util.Log;

import com.obratix.full.gui.Constans;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * Numeric fields are boxed so that null can mark a missing value: serialize writes nothing for
 * null, and parse turns a blank or malformed token back into null.
 */
public class BackupRecord {

	private String title;
	private String eventDescription;
	private String eventLocation;
	/**
	 * status, startTime and endTime are the only numeric values among the first 21 positions of
	 * the record. They are written as decimal text and read back with parseInt or parseLong.
	 */
	private Integer status;
	private Long startTime;
	private Long endTime;
	private String timeZone;
	private String duration;
	private String allDay;
	private String accessLevel;
	private String availability;
	private String hasAlarm;
	private String coverUrl;
	private String rrule;
	private String rdate;
	private String exrule;
	private String exdate;
	private String category;
	private String location;
	private String description;
	private String calendarId;                                 
	/**
	 * language through revision are not part of the byte layout, since neither parse nor serialize
	 * reads or writes them. Only their accessors set or return them, so their values do not
	 * survive a serialize followed by a parse.
	 */
	private String language;
    private String format;           
    private String size;              
    private String checksum;         
    private String version;         
    private String note;           
    private String tagsText;  
    private String meta;     
    private String revision;
    /**
     * Set by parseEntries, whose result may hold null elements where an entry was empty.
     * serializeEntries skips those null slots.
     */
    private NamedItem[] reminders;
	
    /**
     * memo through flags are public and also have accessors. They form the last ten values of the
     * record, in declaration order, after the reminders value.
     */
    public String memo;
    public Long lastOpened;
    public Integer sortOrder;
    public Integer pageCount;
    public Integer level;
    public Integer score;
    public Integer weight;
    public Integer position;
    public Integer depth;
    public Integer flags;
    
	/**
	 * Reads 32 tokens into fields. Each text token is decoded
	 * with the platform default charset, while serialize encodes with UTF-8, so non-ASCII text
	 * round-trips only where the default is UTF-8.
	 */
	public BackupRecord parse(byte[] record) {

		// The tokenizer is consumed strictly in sequence, so each nextToken call below maps to one
		// position of the layout that serialize writes. Adding a field means inserting it at the
		// same position in both methods.
		ByteArrayTokenizer delimitedRecord = new ByteArrayTokenizer(record, Constans.DELIMITER);

		// calendarId comes first in the byte layout although it is declared later; this order
		// matches serialize and must not be reordered to follow the declarations.
		this.calendarId = new String((byte[]) delimitedRecord.nextToken());
		this.title = new String((byte[]) delimitedRecord.nextToken());
		this.eventDescription = new String((byte[]) delimitedRecord.nextToken());
		this.eventLocation = new String((byte[]) delimitedRecord.nextToken());
		// A non-numeric or empty token yields null here instead of throwing, so a blank status
		// written by serialize reads back as null.
		this.status = parseInt(new String((byte[]) delimitedRecord.nextToken()));
		// startTime and endTime go through parseLong, so the blank token written for null becomes
		// null again, while a token such as "90000" becomes 90000L.
		this.startTime = parseLong(new String((byte[]) delimitedRecord.nextToken()));
		this.endTime = parseLong(new String((byte[]) delimitedRecord.nextToken()));
		this.timeZone = new String((byte[]) delimitedRecord.nextToken());
		this.duration = new String((byte[]) delimitedRecord.nextToken());
		this.allDay = new String((byte[]) delimitedRecord.nextToken());
		this.accessLevel = new String((byte[]) delimitedRecord.nextToken());
		this.availability = new String((byte[]) delimitedRecord.nextToken());
		this.hasAlarm = new String((byte[]) delimitedRecord.nextToken());
		this.coverUrl = new String((byte[]) delimitedRecord.nextToken());
		this.rrule = new String((byte[]) delimitedRecord.nextToken());		
		this.rdate = new String((byte[]) delimitedRecord.nextToken());
		this.exrule = new String((byte[]) delimitedRecord.nextToken());
		this.exdate = new String((byte[]) delimitedRecord.nextToken());
		this.category = new String((byte[]) delimitedRecord.nextToken());
		this.location = new String((byte[]) delimitedRecord.nextToken());
		this.description = new String((byte[]) delimitedRecord.nextToken()); 
		// The entries token is split further by BRACES_DELIMITER and COMMA_DELIMITER, so those
		// bytes must never occur inside a reminder's minutes or method.
		this.reminders = parseEntries((byte[]) delimitedRecord.nextToken());
		// read the ten trailing fields
		this.memo = new String((byte[]) delimitedRecord.nextToken());
		// lastOpened is the only Long among the trailing ten. The other nine use parseInt, so a
		// stored value above 2147483647 in any of them reads back as null.
		this.lastOpened = parseLong(new String((byte[]) delimitedRecord.nextToken()));
		this.sortOrder = parseInt(new String((byte[]) delimitedRecord.nextToken()));
		this.pageCount = parseInt(new String((byte[]) delimitedRecord.nextToken()));
		this.level = parseInt(new String((byte[]) delimitedRecord.nextToken()));
		this.score = parseInt(new String((byte[]) delimitedRecord.nextToken()));
		this.weight = parseInt(new String((byte[]) delimitedRecord.nextToken()));
		this.position = parseInt(new String((byte[]) delimitedRecord.nextToken()));
		this.depth = parseInt(new String((byte[]) delimitedRecord.nextToken()));
		this.flags = parseInt(new String((byte[]) delimitedRecord.nextToken()));
		
		// Returning this allows chaining, as in new BackupRecord().parse(bytes). All 32 layout
		// fields are overwritten, while the nine fields outside the layout keep whatever they
		// held.
		return this;
	}
	
	/**
	 * Null and empty strings both produce zero bytes, so parse cannot tell them apart. Numbers are
	 * written as their decimal toString, so a status of 3 is written as the text "3".
	 */
	public void serialize(OutputStream out) {
		
		try {		
			// write calendarId
			if (StringUtils.isNotEmpty(this.calendarId)) {
				out.write(this.calendarId.getBytes("UTF-8"));
			}
			out.write(Constans.DELIMITER);
			
			// write title
			if (StringUtils.isNotEmpty(this.title)) {
				out.write(this.title.getBytes("UTF-8"));
			}
			out.write(Constans.DELIMITER);
			
			// write eventDescription
			if (StringUtils.isNotEmpty(this.eventDescription)) {
				out.write(this.eventDescription.getBytes("UTF-8"));
			}
			out.write(Constans.DELIMITER);
			
			// write eventLocation
			if (StringUtils.isNotEmpty(this.eventLocation)) {
				out.write(this.eventLocation.getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write status
			if (this.status != null) {
				// A negative status keeps its minus sign: -1 is written as "-1", which parseInt
				// reads back as -1.
				out.write(this.status.toString().getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write startTime
			if (this.startTime != null) {
			    out.write(this.startTime.toString().getBytes("UTF-8"));
			}
			out.write(Constans.DELIMITER);
			
			// write endTime
			if (this.endTime != null) {
				out.write(this.endTime.toString().getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write timeZone
			if (StringUtils.isNotEmpty(this.timeZone)) {
				out.write(this.timeZone.getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write duration
			if (StringUtils.isNotEmpty(this.duration)) {
				out.write(this.duration.getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write allDay
			if (StringUtils.isNotEmpty(this.allDay)) {
				out.write(this.allDay.getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write accessLevel
			if (StringUtils.isNotEmpty(this.accessLevel)) {
				out.write(this.accessLevel.getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write availability
			if (StringUtils.isNotEmpty(this.availability)) {
				out.write(this.availability.getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write hasAlarm
			if (StringUtils.isNotEmpty(this.hasAlarm)) {
				out.write(this.hasAlarm.getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write coverUrl
			if (StringUtils.isNotEmpty(this.coverUrl)) {
				out.write(this.coverUrl.getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write rrule
			if (StringUtils.isNotEmpty(this.rrule)) {
				out.write(this.rrule.getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write rdate
			if (StringUtils.isNotEmpty(this.rdate)) {
				out.write(this.rdate.getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write exrule
			if (StringUtils.isNotEmpty(this.exrule)) {
				out.write(this.exrule.getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write exdate
			if (StringUtils.isNotEmpty(this.exdate)) {
				out.write(this.exdate.getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write category
			if (StringUtils.isNotEmpty(this.category)) {
				out.write(this.category.getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write location
			if (StringUtils.isNotEmpty(this.location)) {
				out.write(this.location.getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write description
			if (StringUtils.isNotEmpty(this.description)) {
				out.write(this.description.getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
		
			
			// write reminders 
			if (this.reminders != null) {
				serializeEntries(out);			
			}
			// This delimiter comes from serialize rather than serializeEntries, so the reminders
			// value is closed even when reminders is null.
			out.write(Constans.DELIMITER);
			
			// write memo
			if (StringUtils.isNotEmpty(this.memo)) {
				out.write(this.memo.getBytes("UTF-8"));
			}	
			out.write(Constans.DELIMITER);
			// write lastOpened
            if (this.lastOpened != null) {
                out.write(this.lastOpened.toString().getBytes("UTF-8"));
            }           
            out.write(Constans.DELIMITER);
			// write  sortOrder
            if (this.sortOrder != null) {
                out.write(this.sortOrder.toString().getBytes("UTF-8"));
            }           
            out.write(Constans.DELIMITER);
			// write pageCount
            if (this.pageCount != null) {
                out.write(this.pageCount.toString().getBytes("UTF-8"));
            }           
            out.write(Constans.DELIMITER);
			// write level
            if (this.level != null) {
                out.write(this.level.toString().getBytes("UTF-8"));
            }           
            out.write(Constans.DELIMITER);
			// write score
            if (this.score != null) {
                out.write(this.score.toString().getBytes("UTF-8"));
            }           
            out.write(Constans.DELIMITER);
			// write weight
            if (this.weight != null) {
                out.write(this.weight.toString().getBytes("UTF-8"));
            }           
            out.write(Constans.DELIMITER);
			// write position
            if (this.position != null) {
                out.write(this.position.toString().getBytes("UTF-8"));
            }           
            out.write(Constans.DELIMITER);
			// write   depth
            if (this.depth != null) {
                out.write(this.depth.toString().getBytes("UTF-8"));
            }           
            out.write(Constans.DELIMITER);
            // write   flags
            if (this.flags != null) {
                out.write(this.flags.toString().getBytes("UTF-8"));
            }
            out.write(Constans.DELIMITER);
			// END_SAFE follows the final DELIMITER, so a complete record ends with a delimiter and
			// then the marker.
			out.write(Constans.END_SAFE);
			
		} catch (UnsupportedEncodingException e) {
			// UTF-8 support is required on every Java platform, so this branch is not expected to
			// run. It only logs, and serialize then returns normally with whatever bytes were
			// already written.
			Log.e("BackupYourMobile", e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		} catch (IOException e) {
			Log.e("BackupYourMobile", e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
			// Write failures are logged and then wrapped in an unchecked RuntimeException, so
			// callers see the failure without declaring IOException.
			throw new RuntimeException(e);
		}		
	}
	
	/**
	 * Splits on BRACES_DELIMITER into entries, then each entry on COMMA_DELIMITER into minutes and
	 * method. The array is sized by the token count before the loop, and slots for entries whose
	 * isEmpty() is true stay null, so callers must expect null elements.
	 */
	private NamedItem[] parseEntries(byte[] input) {
		
		ByteArrayTokenizer splitInput = new ByteArrayTokenizer(input, Constans.BRACES_DELIMITER);
		
		// countTokens is taken before any token is consumed, so the array has one slot per entry
		// and i stays within its bounds.
		NamedItem[] entries = new NamedItem[splitInput.countTokens()];
		
		int i = 0;
		while (splitInput.hasMoreTokens()) {
			
			// Each entry token is split again on COMMA_DELIMITER, the separator that
			// serializeEntries writes between minutes and method.
			ByteArrayTokenizer splitEntry = new ByteArrayTokenizer((byte[]) splitInput.nextToken(), Constans.COMMA_DELIMITER);
			NamedItem entry = new NamedItem();
			
			// A missing method token leaves the method unset instead of failing.
			if (splitEntry.hasMoreElements()) {
				entry.setMinutes(new String((byte[]) splitEntry.nextElement()));
			}
			
			if (splitEntry.hasRemaining()) {
				entry.setMethod(new String((byte[]) splitEntry.nextElement()));				
			}
			
			// Only entries whose isEmpty() returns false are stored in the array.
			if (!entry.isEmpty()) {
				entries[i] = entry;
			}
			// i advances even for skipped entries, so each stored entry keeps the slot that
			// matches its position in the input, and a skipped slot stays null.
			i++;
		}
		
		return entries;
	}
	
	/**
	 * Writes each non-null entry as minutes, COMMA_DELIMITER, method, BRACES_DELIMITER. Null slots are
	 * skipped, so their positions are lost on the next parse. Expects entries to be non-null and
	 * is guarded by serialize.
	 */
	public void serializeEntries(OutputStream out) {
		
		try {
			// Every entry is closed by BRACES_DELIMITER, including the last, so two entries come
			// out as minutes, COMMA, method, BRACES, minutes, COMMA, method, BRACES. An empty
			// array writes no bytes.
			for (NamedItem entry : this.reminders) {
				if (entry != null) {
					// write entry minutes
					if (StringUtils.isNotEmpty(entry.getMinutes())) {
						out.write(entry.getMinutes().getBytes("UTF-8"));
					}			
					out.write(Constans.COMMA_DELIMITER);			
					
					// write entry method
					if (StringUtils.isNotEmpty(entry.getMethod())) {
						out.write(entry.getMethod().getBytes("UTF-8"));
					}			
					out.write(Constans.BRACES_DELIMITER);
				}
			}
		} catch (UnsupportedEncodingException e) {
			// As in serialize, encoding errors are logged and swallowed, while IOException is
			// logged and rethrown unchecked.
			Log.e("BackupYourMobile", e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		} catch (IOException e) {
			Log.e("BackupYourMobile", e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
			throw new RuntimeException(e);
		}
	}	
	
	/**
	 * Converts a decimal token to a Long and returns null instead of throwing when the text is
	 * empty or not a valid long, after printing the stack trace. For example, "42" gives 42 and ""
	 * gives null.
	 */
	private Long parseLong(String value) {
		Long result = null;
		try {
			result = Long.parseLong(value);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}	
	
	/**
	 * Works like parseLong but within int range, so "2147483648" gives null while "-2147483648"
	 * gives Integer.MIN_VALUE.
	 */
	private Integer parseInt(String value) {
		Integer result = null;
		try {
			result = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * A record counts as empty only if title, eventDescription and eventLocation are all null or empty; the
	 * other fields are ignored.
	 */
	public boolean isEmptyRecord() {
		return (StringUtils.isEmpty(title) && StringUtils.isEmpty(eventDescription) && StringUtils.isEmpty(eventLocation));
	}
	
	/**
	 * Builds one table row of six cells: the given row number, title, eventDescription,
	 * eventLocation, start time and end time. A null text field is appended as the text "null".
	 */
	public String toHtmlRow(int no) {
		
		StringBuilder record = new StringBuilder();
		
		// Even numbers get a light blue background, so no = 2 is shaded and no = 3 is plain, which
		// stripes consecutive rows.
		if(no % 2 == 0){
			record.append("<TR style=\"background-color:lightblue;\">");		
		}else{
			record.append("<TR>");
		}
		
		
		record.append("<TD style=\"white-space: nowrap\">");
		record.append(no);
		record.append("</TD>");		
		
		record.append("<TD style=\"white-space: nowrap\">");
		record.append(title);
		record.append("</TD>");
		
		record.append("<TD style=\"white-space: nowrap\">");
		record.append(eventDescription);
		record.append("</TD>");
		
		record.append("<TD style=\"white-space: nowrap\">");
		record.append(eventLocation);
		record.append("</TD>");
		
		record.append("<TD style=\"white-space: nowrap\">");
		if (this.startTime != null) {
			// Date.toLocaleString formats in the device's default locale and time zone, not the
			// stored timeZone field. A startTime of 0 still prints, as the epoch instant.
			record.append(new Date(startTime).toLocaleString());
		}
		record.append("</TD>");
		
		record.append("<TD style=\"white-space: nowrap\">");
		// Unlike startTime, endTime is shown only when it is positive, so 0 or a negative value
		// leaves the cell empty.
		if (this.endTime != null && endTime > 0) {
			record.append(new Date(endTime).toLocaleString());
		}
		
		record.append("</TD>");
		record.append("</TR>");
		
		return record.toString();
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getEventDescription() {
		return eventDescription;
	}
	public void setEventDescription(String eventDescription) {
		this.eventDescription = eventDescription;
	}
	public String getEventLocation() {
		return eventLocation;
	}
	public void setEventLocation(String eventLocation) {
		this.eventLocation = eventLocation;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}

	public Long getStartTime() {
		return startTime;
	}
	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}
	public Long getEndTime() {
		return endTime;
	}
	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}
	public String getTimeZone() {
		return timeZone;
	}
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getAllDay() {
		return allDay;
	}
	public void setAllDay(String allDay) {
		this.allDay = allDay;
	}
	public String getAccessLevel() {
		return accessLevel;
	}
	public void setAccessLevel(String accessLevel) {
		this.accessLevel = accessLevel;
	}
	public String getAvailability() {
		return availability;
	}
	public void setAvailability(String availability) {
		this.availability = availability;
	}
	public String getHasAlarm() {
		return hasAlarm;
	}
	public void setHasAlarm(String hasAlarm) {
		this.hasAlarm = hasAlarm;
	}
	public String getCoverUrl() {
		return coverUrl;
	}
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	public String getRrule() {
		return rrule;
	}
	public void setRrule(String rrule) {
		this.rrule = rrule;
	}
	public String getRdate() {
		return rdate;
	}
	public void setRdate(String rdate) {
		this.rdate = rdate;
	}
	public String getExrule() {
		return exrule;
	}
	public void setExrule(String exrule) {
		this.exrule = exrule;
	}
	public String getExdate() {
		return exdate;
	}
	public void setExdate(String exdate) {
		this.exdate = exdate;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	
	public String getCalendarId() {
		return calendarId;
	}
	
	public void setCalendarId(String calendarId) {
		this.calendarId = calendarId;
	}
	
	public String getLanguage() {
		return language;
	}
	
	public void setLanguage(String language) {
		this.language = language;
	}
	
	public String getFormat() {
		return format;
	}
	
	public void setFormat(String format) {
		this.format = format;
	}
	
	public String getSize() {
		return size;
	}
	
	public void setSize(String size) {
		this.size = size;
	}
	
	public String getChecksum() {
		return checksum;
	}
	
	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getNote() {
		return note;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	
	public String getTagsText() {
		return tagsText;
	}
	
	public void setTagsText(String tagsText) {
		this.tagsText = tagsText;
	}
	
	public String getMeta() {
		return meta;
	}
	
	public void setMeta(String meta) {
		this.meta = meta;
	}
	
	public String getRevision() {
		return revision;
	}
	
	public void setRevision(String revision) {
		this.revision = revision;
	}
	
	/**
	 * Returns the stored array itself. After parse it may contain null elements.
	 */
	public NamedItem[] getReminders() {
		return reminders;
	}
	
	/**
	 * Stores the given array reference, so later changes to that array appear in the next
	 * serialize.
	 */
	public void setReminders(NamedItem[] reminders) {
		this.reminders = reminders;
	}

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public Long getLastOpened() {
        return lastOpened;
    }

    public void setLastOpened(Long lastOpened) {
        this.lastOpened = lastOpened;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Integer getPageCount() {
        return pageCount;
    }

    public void setPageCount(Integer pageCount) {
        this.pageCount = pageCount;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Integer getDepth() {
        return depth;
    }

    public void setDepth(Integer depth) {
        this.depth = depth;
    }

    public Integer getFlags() {
        return flags;
    }

    public void setFlags(Integer flags) {
        this.flags = flags;
    }
	
	
}
