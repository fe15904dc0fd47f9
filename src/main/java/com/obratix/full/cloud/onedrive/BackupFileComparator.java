package com.obratix.full.cloud.onedrive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONObject;

/**
 * Orders backup entries by the timestamp after the "backup_" prefix, parsed with the pattern
 * yyyy-MM-dd-HH-mm-ss.
 */
class BackupFileComparator implements Comparator{

	SimpleDateFormat dateFormat;
	final OneDriveStorage storage;
	
	BackupFileComparator(OneDriveStorage storage){
		this.storage = storage;
		// SimpleDateFormat is not thread-safe, so each comparator instance owns its own.
		this.dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	}
	
	@Override
	public int compare(Object first, Object second){
		return compareFiles((JSONObject)first, (JSONObject)second);
	}
	
	public int compareFiles(JSONObject j1, JSONObject j2)
    {
        Date date2;
         String type1 = j1.optString("type");
         String type2 = j2.optString("type");
         // Folder entries are checked first and always compare as greater than files.
         if("folder".equals(type1))
         	return 1;
     	 if("folder".equals(type2))
         	return -11;
         
         Date date1 = null;
        date2 = null;
        String name1 = j1.optString("name");
        String name2 = j2.optString("name");
        // Names look like "backup_" followed by the timestamp
        try{
            // Both names must start with "backup_"; a name shorter than the prefix is treated as
            // unparsable.
            date1 = this.dateFormat.parse(name1.substring("backup_".length()));
            date2= this.dateFormat.parse(name2.substring("backup_".length()));
        }
        catch(ParseException | StringIndexOutOfBoundsException parseexception)
        {
        }
        // If either name cannot be parsed, the result is 1.
        if(date1 != null && date2 != null)
            return date1.compareTo(date2);

            return 1;
        
    }
	
}
