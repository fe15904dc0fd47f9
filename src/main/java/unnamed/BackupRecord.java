package unnamed;

import android.util.Log;

import com.obratix.full.gui.Constans;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * One record of a delimiter-separated byte format: parse reads fields in a fixed order and
 * serialize writes them back in the same order, so the two must change together.
 */
public class BackupRecord {

	private String title;
	private String author;
	private String publisher;
	private Integer rating;
	private Long createdTime;
	private Long modifiedTime;
	private String series;
	private String edition;
	private String isbn;
	private String subject;
	private String genre;
	private String summary;
	private String coverUrl;
	private String source;
	private String license;
	private String copyright;
	private String owner;
	private String category;
	private String location;
	private String description;
	private String keywords;                                 
	private String language;
    private String format;           
    private String size;              
    private String checksum;         
    private String version;         
    private String note;           
    private String tagsText;  
    private String meta;     
    private String revision;
    private NamedItem[] entries;
	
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

		ByteArrayTokenizer delimitedRecord = new ByteArrayTokenizer(record, Constans.DELIMITER);

		// keywords comes first in the byte layout although it is declared later; this order
		// matches serialize and must not be reordered to follow the declarations.
		this.keywords = new String((byte[]) delimitedRecord.nextToken());
		this.title = new String((byte[]) delimitedRecord.nextToken());
		this.author = new String((byte[]) delimitedRecord.nextToken());
		this.publisher = new String((byte[]) delimitedRecord.nextToken());
		// A non-numeric or empty token yields null here instead of throwing, so a blank rating
		// written by serialize reads back as null.
		this.rating = parseInt(new String((byte[]) delimitedRecord.nextToken()));
		this.createdTime = parseLong(new String((byte[]) delimitedRecord.nextToken()));
		this.modifiedTime = parseLong(new String((byte[]) delimitedRecord.nextToken()));
		this.series = new String((byte[]) delimitedRecord.nextToken());
		this.edition = new String((byte[]) delimitedRecord.nextToken());
		this.isbn = new String((byte[]) delimitedRecord.nextToken());
		this.subject = new String((byte[]) delimitedRecord.nextToken());
		this.genre = new String((byte[]) delimitedRecord.nextToken());
		this.summary = new String((byte[]) delimitedRecord.nextToken());
		this.coverUrl = new String((byte[]) delimitedRecord.nextToken());
		this.source = new String((byte[]) delimitedRecord.nextToken());		
		this.license = new String((byte[]) delimitedRecord.nextToken());
		this.copyright = new String((byte[]) delimitedRecord.nextToken());
		this.owner = new String((byte[]) delimitedRecord.nextToken());
		this.category = new String((byte[]) delimitedRecord.nextToken());
		this.location = new String((byte[]) delimitedRecord.nextToken());
		this.description = new String((byte[]) delimitedRecord.nextToken()); 
		// The entries token is split further by BRACES_DELIMITER and COMMA_DELIMITER, so those
		// bytes must never occur inside an entry name or title.
		this.entries = parseEntries((byte[]) delimitedRecord.nextToken());
		// read the ten trailing fields
		this.memo = new String((byte[]) delimitedRecord.nextToken());
		this.lastOpened = parseLong(new String((byte[]) delimitedRecord.nextToken()));
		this.sortOrder = parseInt(new String((byte[]) delimitedRecord.nextToken()));
		this.pageCount = parseInt(new String((byte[]) delimitedRecord.nextToken()));
		this.level = parseInt(new String((byte[]) delimitedRecord.nextToken()));
		this.score = parseInt(new String((byte[]) delimitedRecord.nextToken()));
		this.weight = parseInt(new String((byte[]) delimitedRecord.nextToken()));
		this.position = parseInt(new String((byte[]) delimitedRecord.nextToken()));
		this.depth = parseInt(new String((byte[]) delimitedRecord.nextToken()));
		this.flags = parseInt(new String((byte[]) delimitedRecord.nextToken()));
		
		return this;
	}
	
	/**
	 * Writes every field followed by DELIMITER even when the field is null or empty, so each
	 * record always has the same token count. The record ends with END_SAFE after the final
	 * delimiter. I/O and encoding failures are logged and swallowed, leaving a partly written
	 * record on the stream.
	 */
	public void serialize(OutputStream out) {
		
		try {		
			// write keywords
			if (StringUtils.isNotEmpty(this.keywords)) {
				out.write(this.keywords.getBytes("UTF-8"));
			}
			out.write(Constans.DELIMITER);
			
			// write title
			if (StringUtils.isNotEmpty(this.title)) {
				out.write(this.title.getBytes("UTF-8"));
			}
			out.write(Constans.DELIMITER);
			
			// write author
			if (StringUtils.isNotEmpty(this.author)) {
				out.write(this.author.getBytes("UTF-8"));
			}
			out.write(Constans.DELIMITER);
			
			// write publisher
			if (StringUtils.isNotEmpty(this.publisher)) {
				out.write(this.publisher.getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write rating
			if (this.rating != null) {
				out.write(this.rating.toString().getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write createdTime
			if (this.createdTime != null) {
			    out.write(this.createdTime.toString().getBytes("UTF-8"));
			}
			out.write(Constans.DELIMITER);
			
			// write modified time
			if (this.modifiedTime != null) {
				out.write(this.modifiedTime.toString().getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write series
			if (StringUtils.isNotEmpty(this.series)) {
				out.write(this.series.getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write edition
			if (StringUtils.isNotEmpty(this.edition)) {
				out.write(this.edition.getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write isbn
			if (StringUtils.isNotEmpty(this.isbn)) {
				out.write(this.isbn.getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write subject
			if (StringUtils.isNotEmpty(this.subject)) {
				out.write(this.subject.getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write genre
			if (StringUtils.isNotEmpty(this.genre)) {
				out.write(this.genre.getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write summary
			if (StringUtils.isNotEmpty(this.summary)) {
				out.write(this.summary.getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write coverUrl
			if (StringUtils.isNotEmpty(this.coverUrl)) {
				out.write(this.coverUrl.getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write source
			if (StringUtils.isNotEmpty(this.source)) {
				out.write(this.source.getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write license
			if (StringUtils.isNotEmpty(this.license)) {
				out.write(this.license.getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write copyright
			if (StringUtils.isNotEmpty(this.copyright)) {
				out.write(this.copyright.getBytes("UTF-8"));
			}			
			out.write(Constans.DELIMITER);
			
			// write owner
			if (StringUtils.isNotEmpty(this.owner)) {
				out.write(this.owner.getBytes("UTF-8"));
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
			
		
			
			// write entries 
			if (this.entries != null) {
				serializeEntries(out);			
			}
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
			// Unlike LibraryEntry, this record ends with END_SAFE rather than END.
			out.write(Constans.END_SAFE);
			
		} catch (UnsupportedEncodingException e) {
			Log.e("BackupYourMobile", e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		} catch (IOException e) {
			Log.e("BackupYourMobile", e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		}		
	}
	
	/**
	 * Splits on BRACES_DELIMITER into entries, then each entry on COMMA_DELIMITER into name and
	 * title. The array is sized by the token count before the loop, and slots for entries whose
	 * isEmpty() is true stay null, so callers must expect null elements.
	 */
	private NamedItem[] parseEntries(byte[] input) {
		
		ByteArrayTokenizer splitInput = new ByteArrayTokenizer(input, Constans.BRACES_DELIMITER);
		
		NamedItem[] entries = new NamedItem[splitInput.countTokens()];
		
		int i = 0;
		while (splitInput.hasMoreTokens()) {
			
			ByteArrayTokenizer splitEntry = new ByteArrayTokenizer((byte[]) splitInput.nextToken(), Constans.COMMA_DELIMITER);
			NamedItem entry = new NamedItem();
			
			// A missing title token leaves the title unset instead of failing.
			if (splitEntry.hasMoreElements()) {
				entry.setName(new String((byte[]) splitEntry.nextElement()));
			}
			
			if (splitEntry.hasRemaining()) {
				entry.setTitle(new String((byte[]) splitEntry.nextElement()));				
			}
			
			if (!entry.isEmpty()) {
				entries[i] = entry;
			}
			// The index advances even for skipped entries so the remaining entries keep their
			// positions.
			i++;
		}
		
		return entries;
	}
	
	/**
	 * Writes each non-null entry as name, COMMA_DELIMITER, title, BRACES_DELIMITER. Null slots are
	 * skipped, so their positions are lost on the next parse. Expects entries to be non-null and
	 * is guarded by serialize.
	 */
	public void serializeEntries(OutputStream out) {
		
		try {
			for (NamedItem entry : this.entries) {
				if (entry != null) {
					// write entry name
					if (StringUtils.isNotEmpty(entry.getName())) {
						out.write(entry.getName().getBytes("UTF-8"));
					}			
					out.write(Constans.COMMA_DELIMITER);			
					
					// write entry title
					if (StringUtils.isNotEmpty(entry.getTitle())) {
						out.write(entry.getTitle().getBytes("UTF-8"));
					}			
					out.write(Constans.BRACES_DELIMITER);
				}
			}
		} catch (UnsupportedEncodingException e) {
			Log.e("BackupYourMobile", e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		} catch (IOException e) {
			Log.e("BackupYourMobile", e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		}
	}	
	
	/**
	 * Returns null instead of throwing on malformed input, including the empty token written for a
	 * null value.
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
	 * A record counts as empty only if title, author and publisher are all null or empty; the
	 * other fields are ignored.
	 */
	public boolean isEmptyRecord() {
		return (StringUtils.isEmpty(title) && StringUtils.isEmpty(author) && StringUtils.isEmpty(publisher));
	}
	
	/**
	 * Builds one HTML table row. Rows with an even number get a light blue background for
	 * striping, e.g. rows 0, 2, 4. Text fields are appended as they are, so a null field prints as
	 * "null" and markup characters are not escaped.
	 */
	public String toHtmlRow(int no) {
		
		StringBuilder record = new StringBuilder();
		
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
		record.append(author);
		record.append("</TD>");
		
		record.append("<TD style=\"white-space: nowrap\">");
		record.append(publisher);
		record.append("</TD>");
		
		record.append("<TD style=\"white-space: nowrap\">");
		if (this.createdTime != null) {
			record.append(new Date(createdTime).toLocaleString());
		}
		record.append("</TD>");
		
		record.append("<TD style=\"white-space: nowrap\">");
		// A modified time of 0 or less leaves the cell blank; created time is shown for any
		// non-null value, including 0.
		if (this.modifiedTime != null && modifiedTime > 0) {
			record.append(new Date(modifiedTime).toLocaleString());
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
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getPublisher() {
		return publisher;
	}
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	public Integer getRating() {
		return rating;
	}
	public void setRating(Integer rating) {
		this.rating = rating;
	}

	public Long getCreatedTime() {
		return createdTime;
	}
	public void setCreatedTime(Long createdTime) {
		this.createdTime = createdTime;
	}
	public Long getModifiedTime() {
		return modifiedTime;
	}
	public void setModifiedTime(Long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}
	public String getSeries() {
		return series;
	}
	public void setSeries(String series) {
		this.series = series;
	}
	public String getEdition() {
		return edition;
	}
	public void setEdition(String edition) {
		this.edition = edition;
	}
	public String getIsbn() {
		return isbn;
	}
	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getGenre() {
		return genre;
	}
	public void setGenre(String genre) {
		this.genre = genre;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getCoverUrl() {
		return coverUrl;
	}
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getLicense() {
		return license;
	}
	public void setLicense(String license) {
		this.license = license;
	}
	public String getCopyright() {
		return copyright;
	}
	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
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

	
	public String getKeywords() {
		return keywords;
	}
	
	public void setKeywords(String keywords) {
		this.keywords = keywords;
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
	
	public NamedItem[] getEntries() {
		return entries;
	}
	
	public void setEntries(NamedItem[] entries) {
		this.entries = entries;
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
