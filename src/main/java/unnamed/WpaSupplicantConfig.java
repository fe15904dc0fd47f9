/*
 * Copies the device's wireless supplicant configuration into the app's work directory, parses its
 * network blocks into WifiNetworkConfig objects, merges incoming networks and writes the result
 * back to the system location through root shell calls. copyConfigToTemp must run first: it finds
 * which of three known files can be copied and stores that choice in static fields. Every later
 * method rebuilds the working file path from those fields. writeNetworks keeps the header lines
 * before the first network, recreates the working copy, backs up the system file and copies the
 * working file over it. Failures are kept as a status string readable through getLastError.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import org.apache.commons.lang.StringUtils;

/**
 * Reads and updates the device's wpa_supplicant wireless configuration.
 */
public class WpaSupplicantConfig implements SyncController{

    private Context context;
    /**
     * Decides whether writeNetworks swaps in an incoming network that equals one already in the
     * file. It is false when the object is built with the one-argument constructor, and matching
     * networks are then skipped.
     */
    private boolean replaceDuplicates;

    public WpaSupplicantConfig(Context context) {
        this.context = context;
    }

    public WpaSupplicantConfig(Context context, boolean replaceDuplicates) {
        this(context);
        this.replaceDuplicates = replaceDuplicates;
    }

    private static final String PATH_SYSTEM_ETC_WIFI_WPA_SUPPLICANT = "/system/etc/wifi/wpa_supplicant.conf";
    private static final String PATH_ETC_WIFI_WPA_SUPPLICANT        = "/etc/wifi/wpa_supplicant.conf";
    private static final String PATH_MISC_WIFI_WPA                  = "/data/misc/wifi/wpa.conf";
    private static final String PATH_BCM_SUPP                       = "/data/wifi/bcm_supp.conf";
    private static final String PATH_MISC_WIFI_WPA_SUPPLICANT       = "/data/misc/wifi/wpa_supplicant.conf";
    private static final String FILE_WPA_SUPPLICANT                 = "wpa_supplicant.conf";
    private static final String FILE_BCM_SUPP                       = "bcm_supp.conf";
    private static final String FILE_WPA                            = "wpa.conf";

    private static final String KEY_CTRL_INTERFACE                  = "ctrl_interface";
    private static final String KEY_UPDATE_CONFIG                   = "update_config";

    /**
     * Static, so the location chosen by copyConfigToTemp is shared by every instance; the other methods
     * build the working file name from it and assume copyConfigToTemp ran first.
     */
    private static String currentPath = PATH_MISC_WIFI_WPA_SUPPLICANT;
    private static String currentFileName = FILE_WPA_SUPPLICANT;
    String savedPath = null;
    String savedName = null;

    /**
     * Holds the last error code, set by the methods here or by reportError. Nothing shown clears
     * it, so a later successful call leaves an earlier code in place.
     */
    private String status;

    @Override
    public boolean copyConfigToTemp(){
        boolean ready = true;
        // Resets to the first candidate on each call, since a previous run may have left the
        // static fields pointing at a fallback file.
        currentPath     = PATH_MISC_WIFI_WPA_SUPPLICANT;
        currentFileName = FILE_WPA_SUPPLICANT;

        SystemClock.sleep( 1000 );

        // The working copy keeps the source's file name inside the app work directory, so each
        // candidate location has its own working file name.
        String configSourcePath = AppUtils.getWorkDir(context) + currentFileName;

        // Remove any stale working copy
        if ( AppUtils.fileExists(configSourcePath) ) {
            AppUtils.deleteFile(configSourcePath);
        }
        this.copyConfigFile(configSourcePath);
        // If the file was not found, try the next known location..
        if ( !AppUtils.waitForFile(configSourcePath, 1000) ) {
            // The fields are switched before copying because copyConfigFile reads currentPath and
            // the path below reads currentFileName.
            currentPath     = PATH_BCM_SUPP;
            currentFileName = FILE_BCM_SUPP;
            configSourcePath = AppUtils.getWorkDir(context) + currentFileName;

            if ( AppUtils.fileExists(configSourcePath) ) {
                AppUtils.deleteFile(configSourcePath);
            }
            this.copyConfigFile(configSourcePath);
            //If not found in previous and current step..
            if ( !AppUtils.waitForFile(configSourcePath, 1000) ) {
                currentPath     = PATH_MISC_WIFI_WPA;
                currentFileName = FILE_WPA;
                configSourcePath = AppUtils.getWorkDir(context) + currentFileName;

                if ( AppUtils.fileExists(configSourcePath) ) {
                    AppUtils.deleteFile(configSourcePath);
                }
                this.copyConfigFile(configSourcePath);
                //If not found in previous, current and the current-previous step..
                ready = AppUtils.waitForFile(configSourcePath, 1000);
                if ( !ready ) {
                    AppUtils.logError("WIFI configuration not found");
                    status = "wifi_config_not_found";
                }
            }
        }

        return ready;
    }

    @Override
    public int getNetworkCount(){
        int pendingCount = 0;
        // Counts by fully parsing the working file. It returns 0 both for an empty file and for a
        // missing one, and only status tells the two apart.
        String configSourcePath = AppUtils.getWorkDir(context) + currentFileName;

        if ( !AppUtils.isFile( configSourcePath ) ) {
            status = "wifi_file_not_exist";
        } else {
            //Read the configuration obtained from the config file
            List<WifiNetworkConfig> configurationFromCloud = readNetworks( configSourcePath );
            pendingCount = configurationFromCloud.size();
        }
        return pendingCount;
    }

    @Override
    public List<WifiNetworkConfig> getNetworks(){
        // Stays an immutable empty list when the working file is missing, so callers cannot add to
        // the result in that case.
        List<WifiNetworkConfig> configurationFromCloud = Collections.emptyList();
        String configSourcePath = AppUtils.getWorkDir(context) + currentFileName;
        if ( !AppUtils.isFile(configSourcePath) ) {
            status = "wifi_file_not_exist";
        } else {
            configurationFromCloud = readNetworks( configSourcePath );
        }
        return configurationFromCloud;
    }

    @Override
    public int writeNetworks(List<WifiNetworkConfig> records){
        int appliedCount = 0;
        String configSourcePath = AppUtils.getWorkDir(context) + currentFileName;

        if ( !AppUtils.isFile(configSourcePath) ) {
            status = "wifi_file_not_exist";
        } else {
            // Header and networks are read before the delete below, because writeConfig later
            // recreates the file from these two lists alone.
            ArrayList<String> configHeaders = readHeaderLines( configSourcePath );
            ArrayList<WifiNetworkConfig> configurationFromServer = readNetworks( configSourcePath );

            // If no network ends up applied, the working file is not recreated. Later reads then
            // report wifi_file_not_exist until copyConfigToTemp runs again.
            AppUtils.deleteFile( configSourcePath );

            for ( WifiNetworkConfig pendingConfig : records ) {
                // Matching relies on WifiNetworkConfig.equals. A replaced network is removed and
                // appended, so it moves to the end and is written last. Example: the file holds A
                // and B, and records holds A2 (equal to A) and C. With replaceDuplicates true the
                // list becomes B, A2, C and appliedCount is 2. With it false the list becomes A,
                // B, C and appliedCount is 1.
                if ( configurationFromServer.contains( pendingConfig ) ) {

                    // Network exists, replace network
                    if ( replaceDuplicates ) {
                        configurationFromServer.remove( pendingConfig );
                        configurationFromServer.add( pendingConfig );
                        appliedCount++;
                    }
                } else {
                    // Network doesn't exist, add network
                    configurationFromServer.add( pendingConfig );
                    appliedCount++;
                }
            }

            // Save config to disk
            if ( appliedCount > 0 ) {
                writeConfig( configHeaders, configurationFromServer, configSourcePath );

                // Back up the current system config
                RootShell.copyFileWithMode(currentPath, currentPath  + ".bkp", true, "a");

                //Copy modified config and set right permissions
                RootShell.copyFile(configSourcePath, currentPath, true);
                SystemClock.sleep(1000);
                // Mode 660 gives owner and group read and write access and others none. It runs
                // through the root shell after the copy and a one-second pause.
                RootShell.runCommand("chmod 660 " + currentPath, true);
            }
        }
        return appliedCount;
    }

    /**
     * Deletes the temporary wifi configuration file.
     */
    @Override
    public void deleteCopies() {
        // Uses the static file name, so it removes the working copy for whichever location
        // copyConfigToTemp last chose.
        String configSourcePath = AppUtils.getWorkDir(context) + currentFileName;
        AppUtils.deleteFile( configSourcePath );
    }

    /*
     * Copies the current supplicant config into the working location for further processing.
     */
    private void copyConfigFile(String configSourcePath){
        //Copy to tmp
        RootShell.copyFile(currentPath, configSourcePath, true);
    }

    /**
     * Reads the wireless configuration lines that precede the first network.
     *
     * @param file path of the configuration file
     * @return the header lines
     */
    private ArrayList<String> readHeaderLines( String file ){
        // Collects every line up to, but not including, the first line that mentions a network, so
        // writeConfig can reproduce the global settings unchanged.
        ArrayList<String> startLines = new ArrayList<String>();
        Scanner scanner = null;
        //Get file line by line
        try {
            scanner = new Scanner( new File( file ) );
            String line = "";
            while ( scanner.hasNextLine() ) {
                line = scanner.nextLine();
                // Stops at the first line containing network anywhere, not only at its start. That
                // line is not kept, and everything from it on is left to readNetworks.
                if ( line.contains("network") ) {
                    break;
                } else {
                    startLines.add( line );
                }
            }
            // Add empty last line
            if ( StringUtils.isNotEmpty( line ) ) {
                startLines.add( "" );
            }
        } catch ( FileNotFoundException ex ) {
            // A missing file returns whatever was collected so far, which is an empty list here.
            Log.e( "BackupYourMobile", ex.getMessage(), ex );
            AppUtils.logError( ex.getMessage() );
        } finally {
            if ( scanner != null ) scanner.close();
        }
        return startLines;
    }

    /**
     * Reads the wireless networks from the specified file
     * @param file path of the configuration file
     * @return List of wireless networks
     */
    private ArrayList<WifiNetworkConfig> readNetworks( String file ){
        // Returns an empty list when the file cannot be opened; parsing itself happens in
        // parseNetworks.
        ArrayList<WifiNetworkConfig> configNetworks = new ArrayList<>();
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream( new FileInputStream( new File( file ) ) );
            // Create list of networks from file
            if ( in != null ) {
                configNetworks = parseNetworks( in );
            }
        } catch ( FileNotFoundException ex ) {
            Log.e( "BackupYourMobile", ex.getMessage(), ex );
            AppUtils.logError( ex.getMessage() );
        } finally {
            if ( in != null ) {
                try { in.close(); } catch ( IOException ex ) {
                    Log.e( "BackupYourMobile", ex.getMessage(), ex );
                    AppUtils.logError( ex.getMessage() );
                }
            }
        }
        return configNetworks;
    }

    /**
     * Parses the InputStream provided to extract a list of wireless networks.
     *
     * @param inputStream the input stream representation of the wireless configuration
     * @return list with all the read networks.
     */
    public static ArrayList<WifiNetworkConfig> parseNetworks( InputStream inputStream ) {
        // Works as a line-driven state machine. A line starting with network begins a new object,
        // key lines fill the current one, and a line containing a closing brace appends it to the
        // list.
        ArrayList<WifiNetworkConfig> configNetworks = new ArrayList<>();
        WifiNetworkConfig temp = null;
        Scanner scanner = null;

        try {
            scanner = new Scanner( inputStream );
            // Read line by line extracting each network
            while ( scanner.hasNextLine() ) {
                String line = scanner.nextLine();
                if ( line.trim().startsWith( "network" ) ) {
                    temp = new WifiNetworkConfig();
                } else if ( line.trim().startsWith( "ssid=" ) ) {
                    // ssid uses startsWith on the trimmed line so that bssid= and scan_ssid=
                    // lines, which also contain ssid=, fall through to their own branches.
                    temp.setSsid( extractValue( line ) );
                } else if ( line.contains( "psk=" ) ) {
                    temp.setPsk( extractValue( line ) );
                } else if ( line.contains( "key_mgmt=" ) ) {
                    temp.setKeyMgmt( extractValue( line ) );
                } else if ( line.contains( "priority=" ) ) {
                    temp.setPriority( extractValue( line ) );
                } else if ( line.contains( "scan_ssid=" ) ) {
                    temp.setScanSsid( extractValue( line ) );
                } else if ( line.contains( "bssid=" ) ) {
                    temp.setBssid( extractValue( line ) );
                } else if ( line.contains( "eap=" ) ) {
                    temp.setEap( extractValue( line ) );
                } else if ( line.contains( "pin=" ) ) {
                    temp.setPin( extractValue( line ) );
                } else if ( line.contains( "pcsc=" ) ) {
                    temp.setPcsc( extractValue( line ) );
                } else if ( line.contains( "phase1=" ) ) {
                    temp.setPhase1( extractValue( line ) );
                } else if ( line.contains( "phase2=" ) ) {
                    temp.setPhase2( extractValue( line ) );
                } else if ( line.contains( "sim_num=" ) ) {
                    temp.setSimNum( extractValue( line ) );
                } else if ( line.contains( "proactive_key_caching=" ) ) {
                    temp.setProactiveKeyCaching( extractValue( line ) );
                } else if ( line.contains( "proto=" ) ) {
                    temp.setProto( extractValue( line ) );
                } else if ( line.contains( "pairwise=" ) ) {
                    temp.setPairwise( extractValue( line ) );
                } else if ( line.contains( "group=" ) ) {
                    temp.setGroup( extractValue( line ) );
                } else if ( line.contains( "auth_alg=" ) ) {
                    temp.setAuthAlg( extractValue( line ) );
                } else if ( line.contains( "wpa_ptk_rekey=" ) ) {
                    temp.setWpaPtkRekey( extractValue( line ) );
                } else if ( line.contains( "anonymous_identity=" ) ) {
                    // anonymous_identity= is tested before identity= because it contains that
                    // text. Moving identity= above it would send anonymous identities to
                    // setIdentity.
                    temp.setAnonymousIdentity( extractValue( line ) );
                } else if ( line.contains( "password=" ) ) {
                    temp.setPassword( extractValue( line ) );
                } else if ( line.contains( "identity=" ) ) {
                    temp.setIdentity( extractValue( line ) );
                } else if ( line.contains( "wep_key0=" ) ) {
                    temp.setWepKey0( extractValue( line ) );
                } else if ( line.contains( "wep_key1=" ) ) {
                    temp.setWepKey1( extractValue( line ) );
                } else if ( line.contains( "wep_key2=" ) ) {
                    temp.setWepKey2( extractValue( line ) );
                } else if ( line.contains( "wep_tx_keyidx=" ) ) {
                    temp.setWepTxKeyidx( extractValue( line ) );
                } else if ( line.contains( "frequency=" ) ) {
                    temp.setFrequency( extractValue( line ) );
                } else if ( line.contains( "}" ) ) {
                    // The current object is added once per closing brace. A fresh object is
                    // created only when the next network line appears.
                    configNetworks.add( temp );
                }
            }
        } finally {
            if ( scanner != null ) scanner.close();
        }
        return configNetworks;
    }

    /**
     * Overwrites the file with each non-null header line plus a newline, in the platform's default
     * charset, then lets each network serialise itself. Errors are logged and the method still
     * returns true.
     */
    private static boolean writeConfig( ArrayList<String> startLines, ArrayList<WifiNetworkConfig> networks, String configFile ) {
        BufferedOutputStream out = null;
        try {
            out = new BufferedOutputStream( new FileOutputStream( configFile ) );

            // Write initial lines
            for ( String line : startLines ) {
                if ( line != null ) {
                    out.write( line.getBytes() );
                    out.write( "\n".getBytes() );
                }
            }
            // Write networks
            for ( WifiNetworkConfig network : networks ) {
                network.writeTo( out );
            }
        } catch ( FileNotFoundException ex ) {
            Log.e( "BackupYourMobile", ex.getMessage(), ex );
            AppUtils.logError( ex.getMessage() );
        } catch ( IOException ex ) {
            Log.e( "BackupYourMobile", ex.getMessage(), ex );
            AppUtils.logError( ex.getMessage() );
        } finally {
            if (out != null) {
                try { out.close(); } catch (IOException e) {
                    Log.e( "BackupYourMobile", e.getMessage(), e );
                    AppUtils.logError( e.getMessage() );
                }
            }
        }
        return true;
    }


    /**
     * Returns everything after the first equals sign, untrimmed and with any quotes kept. For the
     * line psk="a=b" the result is "a=b" including its quotes. A null, empty or sign-free line
     * gives an empty string.
     */
    private static String extractValue( String value ) {
        String extractedValue = "";
        if ( StringUtils.isNotEmpty( value ) && value.contains( "=" ) ) {
            extractedValue = value.substring( value.indexOf( "=" ) + 1 );
        }
        return extractedValue;
    }

    /**
     * Creates an empty file named after the source plus a timestamp, then fills it through
     * copyFile, which deletes the source once copied. Returns false when the source is absent or
     * the new file does not exist.
     */
    private static boolean backupConfig( String fileToCopy ) {
        File origFile = new File( fileToCopy );
        if ( origFile.exists() ) {
            File tmpFile = new File( timestampedName( fileToCopy ) );
            try {

                tmpFile.createNewFile();
            } catch ( IOException ex ) {
                Log.e( "BackupYourMobile", ex.getMessage(), ex );
                AppUtils.logError( ex.getMessage() );
            }
            if ( tmpFile.exists() ) {
                return copyFile( origFile, tmpFile );
            }
        }
        return false;
    }

    private static String timestampedName( String filename ) {
        Date now = new Date();
        // The pattern appends an underscore, then year, month, day, 24-hour hour, minute and
        // second, each separated by underscores. It uses the default locale and time zone.
        String dateFormat = "_yyyy_MM_dd_HH_mm_ss";
        SimpleDateFormat df = new SimpleDateFormat( dateFormat );
        return filename + df.format( now );
    }

    /**
     * Copies in 1024-byte chunks and truncates dst first; the loop ends when read returns -1 at
     * end of stream. On success the source is deleted, so the call acts as a move. An IOException
     * while copying or closing returns false.
     */
    public static boolean copyFile(File src, File dst) {
        boolean success = false;
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream( new FileInputStream( src ) );
            out = new BufferedOutputStream( new FileOutputStream(dst, false) );
            byte[] buf = new byte[1024];
            int len;
            do {
                len = in.read( buf );
                if ( len != -1 ) {
                    out.write( buf, 0, len );
                }
            } while ( len != -1 );
        } catch ( IOException ex ) {
            Log.e( "BackupYourMobile", ex.getMessage(), ex );
            AppUtils.logError( ex.getMessage() );
            return success;
        } finally {
            try {
                if ( in != null ) in.close();
                if ( out != null ) out.close();
            } catch ( IOException ex ) {
                Log.e( "BackupYourMobile", ex.getMessage(), ex );
                AppUtils.logError( ex.getMessage() );
                return success;
            }
        }
        success = true;
        src.delete(); // remove the source once copied
        return success;
    }

    @Override
    public String getLastError() {
        return status;
    }

    @Override
    public void reportError(String msg) {
        // Lets callers record their own error code, which getLastError returns until another call
        // overwrites it.
        status = msg;
    }
}
