package unnamed;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.obratix.full.R;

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
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang.StringUtils;

public class WifiSupplicantConfig implements SyncController
{

    private static final String PATH_MISC_WIFI_SUPPLICANT = "/data/misc/wifi/wpa_supplicant.conf";
    private static final String PATH_BCM_SUPP = "/data/wifi/bcm_supp.conf";
    private static final String PATH_MISC_WIFI_WPA = "/data/misc/wifi/wpa.conf";
    private static final String PATH_ETC_WIFI_SUPPLICANT = "/etc/wifi/wpa_supplicant.conf";
    private static final String PATH_SYSTEM_ETC_WIFI_SUPPLICANT = "/system/etc/wifi/wpa_supplicant.conf";
    private static final String FILE_WPA_SUPPLICANT = "wpa_supplicant.conf";
    private static final String FILE_BCM_SUPP = "bcm_supp.conf";
    private static final String FILE_WPA = "wpa.conf";
    private static final String KEY_CTRL_INTERFACE = "ctrl_interface";
    private static final String KEY_UPDATE_CONFIG = "update_config";
    static String currentPath = PATH_MISC_WIFI_SUPPLICANT;
    private static String currentFileName = FILE_WPA_SUPPLICANT;
    private Context context;
    private boolean replaceExisting;
    private String statusMessage;
    RootShell rootShell;
    private boolean detailMode;
    NamePair fileOwner;
    FileAttributes filePermissions;
    boolean commandDone = false;


    public WifiSupplicantConfig(Context context)
    {
        this.context = context;
        this.detailMode = false;
    }


    public WifiSupplicantConfig(Context context, boolean replaceExisting)
    {
        this(context);
        this.replaceExisting = replaceExisting;
        this.detailMode = true;
    }


    @Override
    public boolean copyConfigToTemp()
    {
        boolean canSync = false;
        String temp = AppPaths.getTempDirectory(context) + currentFileName;

        // delete stale copy
        if (BackupUtils.fileExists(temp))
        {
            BackupUtils.deleteFile(temp);
        }

        currentPath = PATH_MISC_WIFI_SUPPLICANT;
        currentFileName = FILE_WPA_SUPPLICANT;
        try
        {
            rootShell = com.stericson.roottools.b.b(true);
        }
        catch (IOException e1)
        {
            Log.e("BackupYourMobile", e1.getMessage(), e1);
            BackupUtils.writeLog(e1.getMessage());
        }
        catch (TimeoutException e1)
        {
            Log.e("BackupYourMobile", e1.getMessage(), e1);
            BackupUtils.writeLog(e1.getMessage());
        }
        catch (RootToolsException e1)
        {
            Log.e("BackupYourMobile", e1.getMessage(), e1);
            BackupUtils.writeLog(e1.getMessage());
        }

        // check for file availability at path1
        if (com.stericson.roottools.b.c(PATH_MISC_WIFI_SUPPLICANT))
        {
            canSync = true;
            // delete stale supplicant file
            if (BackupUtils.fileExists(temp))
            {
                BackupUtils.deleteFile(temp);
            }

            // copy supplicant file to module's working dir
            copyToTemp(temp);

            // check if file is copied proper
            if (canSync = BackupUtils.waitForFile(temp, 1000))
            {

                com.stericson.roottools.b.b("chmod 666 " + temp);

                if (!detailMode)
                {
                    SystemClock.sleep(1000);
                    ArrayList<String> preamble = readPreamble(temp);

                    if (preamble == null || preamble.size() == 0)
                    {
                        canSync = false;
                    }
                }
            }
        }

        // check for file availability at path2
        if (!canSync && com.stericson.roottools.b.c(PATH_BCM_SUPP))
        {
            currentPath = PATH_BCM_SUPP;
            currentFileName = FILE_BCM_SUPP;

            canSync = true;
            // delete stale supplicant file
            if (BackupUtils.fileExists(temp))
            {
                BackupUtils.deleteFile(temp);
            }

            // copy supplicant file to module's working dir
            copyToTemp(temp);

            // check if file is copied proper
            if (canSync = BackupUtils.waitForFile(temp, 1000))
            {

                com.stericson.roottools.b.b("chmod 666 " + temp);

                if (!detailMode)
                {
                    SystemClock.sleep(1000);
                    ArrayList<String> preamble = readPreamble(temp);

                    if (preamble == null || preamble.size() == 0)
                    {
                        canSync = false;
                    }
                }
            }
        }

        // check for file availability at path3
        if (!canSync && com.stericson.roottools.b.c(PATH_MISC_WIFI_WPA))
        {
            currentPath = PATH_MISC_WIFI_WPA;
            currentFileName = FILE_WPA;

            canSync = true;
            // delete stale supplicant file
            if (BackupUtils.fileExists(temp))
            {
                BackupUtils.deleteFile(temp);
            }

            // copy supplicant file to module's working dir
            copyToTemp(temp);

            // check if file is copied proper
            if (canSync = BackupUtils.waitForFile(temp, 1000))
            {

                com.stericson.roottools.b.b("chmod 666 " + temp);

                if (!detailMode)
                {
                    SystemClock.sleep(1000);
                    ArrayList<String> preamble = readPreamble(temp);

                    if (preamble == null || preamble.size() == 0)
                    {
                        canSync = false;
                    }
                }
            }
        }

        // no usable supplicant file found
        if (!canSync)
        {
            BackupUtils.writeLog("WIFI configuration not found");
            statusMessage = "wifi_config_not_found";
        }

        if (detailMode)
        {
            // find file permission | attributes
            filePermissions = com.stericson.roottools.b.h(currentPath);

            // find file owner
            try
            {
                ConfigOwnerCommand getFileOwner = new ConfigOwnerCommand(WifiSupplicantConfig.this, 0, "ls -l " + currentPath);

                if (rootShell != null && !rootShell.isClosed)
                {
                    rootShell.add(getFileOwner);
                }
                else
                {
                    reportError(context.getResources().getString(R.string.rootShellAccessProblem));
                }
            }
            catch (IOException e1)
            {
                Log.e("BackupYourMobile", e1.getMessage(), e1);
                BackupUtils.writeLog(e1.getMessage());
            }
            catch (IllegalStateException ise)
            {
                Log.e("BackupYourMobile", ise.getMessage(), ise);
                BackupUtils.writeLog(ise.getMessage());
            }

        }

        return canSync;
    }

    NamePair parseOwner(List<String> outputLines)
    {
        NamePair nameFile = new NamePair();
        if (outputLines.size() > 0)
        {

            String line = outputLines.get(0);
            BackupUtils.writeLog(line);
            if (StringUtils.isNotEmpty(line))
            {
                int uIndex = 2;
                int gIndex = 3;
                String[] tokens = line.split("[ ]+");
                if (tokens != null && tokens.length > 2)
                {
                    if (StringUtils.isNotEmpty(tokens[1]) && StringUtils.isAlpha(tokens[1]))
                    {
                        uIndex = 1;
                        gIndex = 2;
                    }

                    if (StringUtils.isNotEmpty(tokens[uIndex]))
                    {
                        nameFile.setFirst(tokens[uIndex].trim());
                    }

                    if (StringUtils.isNotEmpty(tokens[gIndex]))
                    {
                        nameFile.setSecond(tokens[gIndex].trim());
                    }
                }
            }
        }
        return nameFile;
    }

    String toOctalMode(String permission)
    {
        Integer octalPermission = 0;
        if (StringUtils.contains(permission, "r"))
        {
            octalPermission += 4;
        }
        if (StringUtils.contains(permission, "w"))
        {
            octalPermission += 2;
        }
        if (StringUtils.contains(permission, "x"))
        {
            octalPermission += 1;
        }
        return octalPermission.toString();
    }

    @Override
    public int getNetworkCount()
    {
        String temp = AppPaths.getTempDirectory(context) + currentFileName;
        ArrayList<WifiNetworkConfig> list = null;

        if (BackupUtils.hasNonEmptyLine(temp))
        {
            list = readNetworks(temp);
        }
        else
        {
            statusMessage = "wifi_file_not_exist";
            return 0;
        }

        return list.size();
    }


    @Override
    public List<WifiNetworkConfig> getNetworks()
    {
        String temp = AppPaths.getTempDirectory(context) + currentFileName;
        List<WifiNetworkConfig> list = null;

        if (BackupUtils.hasNonEmptyLine(temp))
        {
            list = readNetworks(temp);
        }
        else
        {
            statusMessage = "wifi_file_not_exist";
            return Collections.emptyList();
        }

        return list;
    }


    @Override
    public int writeNetworks(List<WifiNetworkConfig> networks)
    {
        String tempPath = AppPaths.getTempDirectory(context);
        int writeCount = 0;

        // does the copied config exist?
        if (!BackupUtils.hasNonEmptyLine(tempPath + currentFileName))
        {
            statusMessage = "wifi_file_not_exist";
            return writeCount;
        }

        // get root preamble
        String prePath = tempPath + currentFileName;
        ArrayList<String> networkPreamble = readPreamble(prePath);
        ArrayList<WifiNetworkConfig> currentList = readNetworks(prePath);

        // delete old file : after preamble has been read
        BackupUtils.deleteFile(prePath);

        // add new networks, replacing existing ones when requested
        for (WifiNetworkConfig item : networks)
        {
            if (!currentList.contains(item))
            {
                currentList.add(item);
                writeCount++;
            }
            else if (currentList.contains(item) && replaceExisting)
            {
                currentList.remove(item);
                currentList.add(item);
                writeCount++;
            }
        }

        // write into the file
        if (writeCount > 0)
        {
            // write new file to disk
            writeConfig(networkPreamble, currentList, prePath);

            String source = currentPath;
            String dest = currentPath;

            // create backup file
            SuShell.copyFileWithPrefix(source, dest + ".bkp", true, "a");
            // apply new file
            SuShell.copyFile(prePath, dest, true);
            SystemClock.sleep(1000);

            // apply permission
            if (fileOwner == null || !StringUtils.isNotEmpty(fileOwner.getFirst()) || !StringUtils.isNotEmpty(fileOwner.getSecond()))
            {
                SuShell.runCommand("chmod 666 " + currentPath, true);
            }
            else
            {
                // chown
                SuShell.runCommand("chown " + fileOwner.getFirst() + ":" + fileOwner.getSecond() + " " + currentPath, true);

                SystemClock.sleep(1000);

                // get owner and permission again to check it
                try
                {
                    ConfigPermissionCommand getFileOwner = new ConfigPermissionCommand(WifiSupplicantConfig.this, 0, "ls -l "+ currentPath);
                    rootShell.add(getFileOwner);

                }
                catch (IOException e)
                {
                    Log.e("BackupYourMobile", e.getMessage(), e);
                    BackupUtils.writeLog(e.getMessage());
                }
            }
        }

        int count = 0;

        while (!commandDone)
        {
            if (count < 5)
            {
                count++;
                SystemClock.sleep(1000);
            }
            else
            {
                break;
            }
        }

        // return no of networks added
        return writeCount;
    }


    @Override
    public void deleteCopies()
    {
        String oldPath = BackupUtils.getWorkingDirectory(context) + currentFileName;
        BackupUtils.deleteFile(oldPath);
        String newPath = AppPaths.getTempDirectory(context) + currentFileName;
        if (BackupUtils.fileExists(newPath))
        {
            BackupUtils.deleteFile(newPath);
        }
    }


    private void copyToTemp(String dest)
    {
        SuShell.copyFile(currentPath, dest, true);
    }


    /**
     * Reads the preamble - the root part of the config that precedes the networks
     *
     * @param filepathstring: File path of the wireless supplicant file
     */
    private ArrayList<String> readPreamble(String filepathstring)
    {
        Scanner scanner = null;
        ArrayList<String> preamble = new ArrayList<String>();

        try
        {
            scanner = new Scanner(new File(filepathstring));
            String line = "";
            while (scanner.hasNextLine())
            {
                String currentLine = scanner.nextLine();
                line = currentLine;
                if (currentLine.contains("network"))
                {
                    break;
                }
                preamble.add(currentLine);
            }
            if (StringUtils.isNotEmpty(line))
            {
                preamble.add("");
            }
        }
        catch (FileNotFoundException fnfe)
        {
            Log.e("BackupYourMobile", fnfe.getMessage(), fnfe);
            BackupUtils.writeLog(fnfe.getMessage());
        }
        finally
        {
            if (scanner != null)
            {
                scanner.close();
            }
        }
        return preamble;
    }


    private ArrayList<WifiNetworkConfig> readNetworks(String filepathstring)
    {
        ArrayList<WifiNetworkConfig> list = new ArrayList<WifiNetworkConfig>();
        BufferedInputStream in = null;
        try
        {
            in = new BufferedInputStream(new FileInputStream(new File(filepathstring)));
            if (in != null)
            {
                list = parseNetworks(in);
            }
        }
        catch (FileNotFoundException fnfe)
        {
            Log.e("BackupYourMobile", fnfe.getMessage(), fnfe);
            BackupUtils.writeLog(fnfe.getMessage());
        }
        finally
        {
            if (in != null)
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    Log.e("BackupYourMobile", e.getMessage(), e);
                    BackupUtils.writeLog(e.getMessage());
                }

        }
        return list;
    }


    public static ArrayList<WifiNetworkConfig> parseNetworks(InputStream in)
    {
        ArrayList<WifiNetworkConfig> list = new ArrayList<WifiNetworkConfig>();
        Scanner scanner = null;
        WifiNetworkConfig wc = null;
        try
        {
            scanner = new Scanner(in);
            while (scanner.hasNextLine())
            {
                String currentLine = scanner.nextLine();
                if (currentLine.contains("network"))
                {
                    wc = new WifiNetworkConfig();
                }
                else if (currentLine.trim().startsWith("ssid="))
                {
                    wc.setSsid(extractValue(currentLine));
                }
                else if (currentLine.contains("psk="))
                {
                    wc.setPsk(extractValue(currentLine));
                }
                else if (currentLine.contains("key_mgmt="))
                {
                    wc.setKeyMgmt(extractValue(currentLine));
                }
                else if (currentLine.contains("priority="))
                {
                    wc.setPriority(extractValue(currentLine));
                }
                else if (currentLine.contains("scan_ssid="))
                {
                    wc.setScanSsid(extractValue(currentLine));
                }
                else if (currentLine.contains("bssid="))
                {
                    wc.setBssid(extractValue(currentLine));
                }
                else if (currentLine.contains("eap="))
                {
                    wc.setEap(extractValue(currentLine));
                }
                else if (currentLine.contains("pin="))
                {
                    wc.setPin(extractValue(currentLine));
                }
                else if (currentLine.contains("pcsc="))
                {
                    wc.setPcsc(extractValue(currentLine));
                }
                else if (currentLine.contains("phase1="))
                {
                    wc.setPhase1(extractValue(currentLine));
                }
                else if (currentLine.contains("phase2="))
                {
                    wc.setPhase2(extractValue(currentLine));
                }
                else if (currentLine.contains("sim_num="))
                {
                    wc.setSimNum(extractValue(currentLine));
                }
                else if (currentLine.contains("proactive_key_caching="))
                {
                    wc.setProactiveKeyCaching(extractValue(currentLine));
                }
                else if (currentLine.contains("proto="))
                {
                    wc.setProto(extractValue(currentLine));
                }
                else if (currentLine.contains("pairwise="))
                {
                    wc.setPairwise(extractValue(currentLine));
                }
                else if (currentLine.contains("group="))
                {
                    wc.setGroup(extractValue(currentLine));
                }
                else if (currentLine.contains("auth_alg="))
                {
                    wc.setAuthAlg(extractValue(currentLine));
                }
                else if (currentLine.contains("wpa_ptk_rekey="))
                {
                    wc.setWpaPtkRekey(extractValue(currentLine));
                }
                else if (currentLine.contains("anonymous_identity="))
                {
                    wc.setAnonymousIdentity(extractValue(currentLine));
                }
                else if (currentLine.contains("password="))
                {
                    wc.setPassword(extractValue(currentLine));
                }
                else if (currentLine.contains("identity="))
                {
                    wc.setIdentity(extractValue(currentLine));
                }
                else if (currentLine.contains("wep_key0="))
                {
                    wc.setWepKey0(extractValue(currentLine));
                }
                else if (currentLine.contains("wep_key1="))
                {
                    wc.setWepKey1(extractValue(currentLine));
                }
                else if (currentLine.contains("wep_key2="))
                {
                    wc.setWepKey2(extractValue(currentLine));
                }
                else if (currentLine.contains("wep_tx_keyidx="))
                {
                    wc.setWepTxKeyidx(extractValue(currentLine));
                }
                else if (currentLine.contains("frequency="))
                {
                    wc.setFrequency(extractValue(currentLine));
                }
                else if (currentLine.contains("}"))
                /* last line of the current block */
                {
                    list.add(wc);
                }
            }
        }
        finally
        {
            if (scanner != null)
            {
                scanner.close();
            }
        }
        return list;
    }


    private static boolean writeConfig(ArrayList<String> preamble, ArrayList<WifiNetworkConfig> networks, String path)
    {
        BufferedOutputStream wr = null;
        try
        {
            wr = new BufferedOutputStream(new FileOutputStream(path));
            for (String preambleItem : preamble)
            {
                if (preambleItem != null)
                {
                    wr.write(preambleItem.getBytes());
                    wr.write("\n".getBytes());
                }
            }
            for (WifiNetworkConfig config : networks)
            {
                if (config != null)
                {
                    config.writeTo(wr);
                }
            }
        }
        catch (FileNotFoundException fnfe)
        {
            Log.e("BackupYourMobile", fnfe.getMessage(), fnfe);
            BackupUtils.writeLog(fnfe.getMessage());
            return true;
        }
        catch (IOException ioe)
        {
            Log.e("BackupYourMobile", ioe.getMessage(), ioe);
            BackupUtils.writeLog(ioe.getMessage());
            return true;
        }
        finally
        {
            if (wr != null)
                try
                {
                    wr.close();
                }
                catch (IOException e)
                {
                    Log.e("BackupYourMobile", e.getMessage(), e);
                    BackupUtils.writeLog(e.getMessage());
                }

        }
        return true;
    }


    private static String extractValue(String s)
    {
        String str = "";
        if (StringUtils.isNotEmpty(s) && s.contains("="))
        {
            str = s.substring(s.indexOf("=") + 1);
        }
        return str;
    }


    private static boolean backupFile(String filepathstring)
    {
        File orgFile = new File(filepathstring);
        if (orgFile.exists())
        {
            File newFile = new File(timestampedName(filepathstring));
            try
            {
                newFile.createNewFile();
            }
            catch (IOException e)
            {
                Log.e("BackupYourMobile", e.getMessage(), e);
                BackupUtils.writeLog(e.getMessage());
            }
            if (newFile.exists())
            {
                return copyFile(orgFile, newFile);
            }
        }
        return false;
    }


    private static String timestampedName(final String input)
    {
        Date date = new Date();
        return input + new SimpleDateFormat("_yyyy_MM_dd_HH_mm_ss").format(date);
    }


    public static boolean copyFile(final File src, final File dst)
    {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try
        {
            in = new BufferedInputStream(new FileInputStream(src));
            out = new BufferedOutputStream(new FileOutputStream(dst, false));
            byte[] buffer = new byte[1024];
            int bytesRead;
            do
            {
                bytesRead = in.read(buffer);
                if (bytesRead != -1)
                    out.write(buffer, 0, bytesRead);
            } while (bytesRead != -1);
        }
        catch (IOException ioe)
        {
            Log.e("BackupYourMobile", ioe.getMessage(), ioe);
            BackupUtils.writeLog(ioe.getMessage());
            return false;
        }
        finally
        {
            try
            {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            }
            catch (IOException e)
            {
                Log.e("BackupYourMobile", e.getMessage(), e);
                BackupUtils.writeLog(e.getMessage());
                return false;
            }
        }
        src.delete();
        return true;
    }


    @Override
    public String getLastError()
    {
        return statusMessage;
    }


    @Override
    public void reportError(String message)
    {
        statusMessage = message;
    }

}
