/*
 * Builds the screen where the user picks which data categories to back up or restore, then starts
 * the result screen or a cloud transfer with one boolean extra per category. On creation it works
 * out the mode, the layout direction, whether the working directory is writable, whether telephony
 * is present, and the root and provider preferences. These are combined with saved per-category
 * defaults (backup) or the launching intent's extras (restore) into LabelItem rows shown through
 * LabelItemAdapter. The start button asks for a storage tree, shows a warning, or goes through
 * startBackup or startRestore, which end in setFlags; setFlags writes the extras and saves the
 * current choices. In backup mode the fragment also shows backup counts for internal and removable
 * storage and lets the user switch between them, which rebuilds the restore tab.
 */
package com.obratix.full.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.provider.DocumentFile;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obratix.full.R;
import com.obratix.full.cloud.drive.DriveActivity;
import com.obratix.full.cloud.dropbox.DropboxActivity;
import com.obratix.full.cloud.onedrive.OneDriveActivity;
import com.obratix.full.cloud.orange.OrangeActivity;
import com.stericson.roottools.b;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

import unnamed.AppPaths;
import unnamed.AppUtils;
import unnamed.BackupUtils;
import unnamed.ContactSources;
import unnamed.SafFileHelper;
import unnamed.StorageVolume;

/**
 * Per-category state sits in three groups of booleans. The availability flags (contacts, callLog
 * and so on) come from the intent extras in restore mode and from granted permissions on Android
 * 6+. The *Defaults flags are loaded from preferences in backup mode. The device gates are
 * apnsEnabled, secureSettingsEnabled, hardwareTelephonyEnabled and rootAccess. onCreateView ANDs
 * all three groups into each row's flags.
 */
public class BackupFragment extends Fragment {

    /**
     * Points at the fragment whose view was built last. It is set in onCreateView and reset to
     * null in onDestroy, so getInstance returns null before a view is created or after the
     * fragment is destroyed.
     */
    private static BackupFragment _instance = null;
    ArrayList<LabelItem> labelItems;
    ListView                listView;
    Button                  startBtn;
    LabelItemAdapter        adapter;
    boolean                 backup = true;
    private CheckBox        chkAllNone;
    private boolean         contacts        = true;
    private boolean         callLog         = true;
    /**
     * Unlike the other availability flags, the start button overwrites this one with the sms row's
     * current selection. That value then decides whether the restore flow checks which app is the
     * default SMS app.
     */
    boolean                 sms             = true;
    /**
     * No row uses a bookmarks key, so in this class this flag and bookmarksDefaults are only ever
     * assigned false.
     */
    private boolean         bookmarks       = false;
    private boolean         apns            = true;
    private boolean         settings        = true;
    private boolean         words           = true;
    private boolean         calendar        = true;
    private boolean         wifi            = true;
    private boolean         secureSettings  = true;
    private boolean         apps            = true;
    private boolean         appsData        = true;
    private boolean         appsList        = true;
    /**
     * Remembered selection for each category, true at first except for bookmarks. loadDefaults
     * replaces these from preferences in backup mode, and saveDefaults writes them back each time
     * setFlags runs. A row starts checked only when its category is available and its default is
     * true.
     */
    private boolean         contactsDefaults        = true;
    private boolean         callLogDefaults         = true;
    private boolean         smsDefaults             = true;
    private boolean         bookmarksDefaults       = false;
    private boolean         apnsDefaults            = true;
    private boolean         settingsDefaults        = true;
    private boolean         wordsDefaults           = true;
    private boolean         calendarDefaults        = true;
    private boolean         wifiDefaults            = true;
    private boolean         secureSettingsDefaults  = true;
    private boolean         appsListDefaults        = true;
    /**
     * Device gates worked out in onCreateView from the bym_cp preference and the mode; they only
     * switch from true to false.
     */
    private boolean         apnsEnabled = true;
    private boolean         secureSettingsEnabled = true;
    private boolean         hardwareTelephonyEnabled = true;
    private boolean         rootAccess               = false;
    /**
     * Mirrors the bym_cp preference. When it is false, APN rows are disabled (restore mode on API
     * 14+, either mode on API 17+) and secure settings rows are disabled in restore mode.
     */
    private boolean         providerOK = true;

    /**
     * Row keys, in the same order as listStringIds. Each key is the intent extra name in setFlags,
     * and the same strings are matched in saveDefaults and read in prepareRestoreView. Reordering
     * one array without the other mislabels rows, and renaming a key breaks the extras the result
     * screens read.
     */
    String[] backupOptions = new String[]{
            "contacts",
            "callLog",
            "sms",
            "words",
            "settings",
            "apns",
            "calendar",
            "wifi",
            "secure",
            "apps_list_backup",
            "apps",
            "apps_data"
    };

    /**
     * Label string resources; entry i labels the row whose key is backupOptions[i].
     */
    int[] listStringIds = new int[]{
            R.string.contacts,
            R.string.call_log,
            R.string.sms,
            R.string.words,
            R.string.settings,
            R.string.apns,
            R.string.calendar,
            R.string.wifi,
            R.string.secureSettings,
            R.string.appsList,
            R.string.apps,
            R.string.appsData
    };

    /**
     * Cloud warning dialog built in startBackup; its buttons dismiss it through this field, so it
     * must be assigned before any button can be tapped.
     */
    AlertDialog             alert;
    ImageView               indicatorImage;
    SharedPreferences       sharedPreferences;
    Bundle                  extras;
    /**
     * Shared by the start button and the SD card image when they open the system directory tree
     * picker; onActivityResult only handles results that carry this code.
     */
    private static final int REQUEST_CODE_OPEN_DIRECTORY = 111;
    ImageView               memoryImage;
    TextView                memoryText;
    ImageView               sdCardImage;
    TextView                sdCardText;

    /**
     * Returns the static reference from onCreateView without checks, so callers must allow for
     * null.
     */
    public static BackupFragment getInstance(){
        return _instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        _instance = null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Published first so getInstance returns this fragment while the rest of the view is still
        // being built.
        _instance = this;
        // Reset the selected apps at the start
        BYMApplication.getMyContext().setSelectedApps(null);
        BYMApplication.getMyContext().setSelectedAppsPackages(null);
        // By default set application mode to backup
        BYMApplication.getMyContext().setBackup(true);

        // Backup mode keeps the first inflated backup_fragment, or replaces it with the RTL
        // variant for an Arabic locale. Restore mode always replaces it with a preview layout, RTL
        // for Arabic. The layouts must all provide the start button, options list and select-all
        // box found below.
        boolean isArabic = BackupUtils.isArabicLocale();
        View view = inflater.inflate(R.layout.backup_fragment, container, false);
        if (backup) {
            if (isArabic) {
                view = inflater.inflate(R.layout.backup_fragment_rtl, container, false);
            }
        } else {
            if (isArabic) {
                view = inflater.inflate(R.layout.backup_fragment_preview_rtl, container, false);
            } else {
                view = inflater.inflate(R.layout.backup_fragment_preview, container, false);
            }
        }

        startBtn = view.findViewById(R.id.startbutton);
        listView = view.findViewById(R.id.optionslist);
        // Must be assigned before the preference reads below and before prepareRestoreView and
        // loadDefaults, which read this field.
        sharedPreferences = BackupUtils.getActivityPreferences(getActivity());
        boolean canWriteInDirectory = BackupUtils.canWriteInDirectory(BackupUtils.getWorkingDirectory(getActivity()), getContext());
        BackupUtils.writeLog("Backup/Restore working directory can write: " + canWriteInDirectory);
        // If the working directory is not writable, the device is on API 21+ and the stored app
        // directory is an external storage tree URI, the tree grant is treated as lost. The
        // directory falls back to SafFileHelper's external backup path and a toast explains. Below
        // API 23 an unwritable directory shows an error dialog instead. On API 23+ without a tree
        // URI nothing is shown here.
        if ((canWriteInDirectory == false) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (SafFileHelper.isExternalStorageTreeUri(BackupUtils.getAppDirectory(sharedPreferences)))) {
            BackupUtils.setAppDirectory(sharedPreferences, SafFileHelper.getExternalBackupPath());
            BackupUtils.showToast(getActivity().getString(R.string.errorSdCardPermLostLolipop), true, getContext());
        } else {
            if ((canWriteInDirectory == false) && (Build.VERSION.SDK_INT< Build.VERSION_CODES.M)) {
                BackupUtils.showAlertDialogOk(getActivity(), getActivity().getString(R.string.error), getActivity().getString(R.string.cantWriteInDirectoryWarn));
            }
        }
        // In restore mode the availability flags are replaced with the intent extras before the
        // rows are built.
        if (backup == false) {
            prepareRestoreView();
        }
        // Telephony counts as present if the system feature is declared. Otherwise a SIM state
        // other than unknown or absent still counts; for example SIM_STATE_READY gives true. If no
        // TelephonyManager is returned, the false from the feature check stands.
        hardwareTelephonyEnabled = getActivity().getPackageManager().hasSystemFeature("android.hardware.telephony");
        if (hardwareTelephonyEnabled == false) {
            TelephonyManager telephonyManager = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE));
            if (telephonyManager != null) {
                hardwareTelephonyEnabled = (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN || telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) ? false : true;
            }
        }
        BackupUtils.writeLog("Detecting hardwareTelephony: " + hardwareTelephonyEnabled);
        if(BackupUtils.isDebuggable(getActivity()) && BackupUtils.isNetworkOperatorAndroid(getActivity())) {
            // Debuggable build on an "Android" network operator: treat telephony as available
            hardwareTelephonyEnabled = true;
        }
        // Published on the application object so other screens use the same telephony and root
        // decisions as these rows.
        BYMApplication.getMyContext().setTelephony(hardwareTelephonyEnabled);
        // rootAccess reflects only the stored preference. A preference written in the block below
        // affects the rows only when the fragment is next created, which is why a restart dialog
        // is shown there.
        rootAccess = BackupUtils.isPreferenceTrue(sharedPreferences, "root_access");
        BYMApplication.getMyContext().setRooted(rootAccess);
        providerOK = BackupUtils.isPreferenceTrue(sharedPreferences, "bym_cp");

        // Runs only until one of the two preferences is true. If b.h() returns true, root_access
        // is stored and a restart notice is shown. Otherwise root_access_denied is stored, so the
        // call is skipped on later creations.
        if ((rootAccess == false) && (BackupUtils.isPreferenceTrue(sharedPreferences, "root_access_denied") == false)) {
            if (b.h()) {
                BackupUtils.setPreferenceBoolean(sharedPreferences, "root_access", true);
                BackupUtils.showAlertDialogStrings(getActivity(), getString(R.string.information),  getString(R.string.restartNeeded));
            }
            else {
                BackupUtils.setPreferenceBoolean(sharedPreferences, "root_access_denied", true);
            }
        }

        // With the provider preference false, APNs are disabled in restore mode on API 14+ and in
        // both modes on API 17+. On API 14 to 16 in backup mode they stay enabled.
        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (backup == false) && (providerOK == false)) {
            apnsEnabled = false;
        }
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && (providerOK == false)) {
            apnsEnabled = false;
        }
        // Secure settings are gated only for restore mode; backup keeps them enabled whatever the
        // provider preference says.
        if((backup == false) && (providerOK == false)) {
            secureSettingsEnabled = false;
        }
        // Saved defaults are read only in backup mode. In restore mode each *Defaults field keeps
        // its initial value, so available rows start selected there.
        if(backup) {
            loadDefaults();
        }

        // On Android 6+ the availability flags come from permission state held by the application
        // object. Contacts, call log and calendar need both read and write; SMS needs read only.
        // This also overrides restore-mode values from the extras, so a category present in a
        // backup stays unavailable without permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contacts = BYMApplication.getMyContext().isPermReadContacts() && BYMApplication.getMyContext().isPermWriteContacts();
            callLog = BYMApplication.getMyContext().isPermReadCallLog() && BYMApplication.getMyContext().isPermWriteCallLog();
            calendar = BYMApplication.getMyContext().isPermReadCalendar() && BYMApplication.getMyContext().isPermWriteCalendar();
            sms = BYMApplication.getMyContext().isPermReadSms();
        }
        // Each row gets its key, its label and three flags. The first flag gates on availability,
        // the second also on the saved default, and the third is true only in restore mode for an
        // available category. Call log, SMS and APN rows also require hardwareTelephonyEnabled in
        // the first two flags, but not in the third.
        labelItems = new ArrayList<>();

        labelItems.add(new LabelItem(backupOptions[0], getResources().getString(listStringIds[0]), contacts, contacts && contactsDefaults, contacts && backup == false));

        labelItems.add(new LabelItem(backupOptions[1], getResources().getString(listStringIds[1]), callLog && hardwareTelephonyEnabled,
                callLog && callLogDefaults && hardwareTelephonyEnabled,
                callLog && backup == false));

        labelItems.add(new LabelItem(backupOptions[2], getResources().getString(listStringIds[2]), sms && hardwareTelephonyEnabled,
                sms && smsDefaults && hardwareTelephonyEnabled,
                sms && backup == false));

        labelItems.add(new LabelItem(backupOptions[3], getResources().getString(listStringIds[3]), words,
                words && wordsDefaults,
                words && backup == false));

        labelItems.add(new LabelItem(backupOptions[4], getResources().getString(listStringIds[4]), settings,
                settings && settingsDefaults,
                settings && backup == false));

        labelItems.add(new LabelItem(backupOptions[5], getResources().getString(listStringIds[5]), apns && apnsEnabled && hardwareTelephonyEnabled,
                apns && apnsDefaults && apnsEnabled && hardwareTelephonyEnabled,
                apns && backup == false));

        labelItems.add(new LabelItem(backupOptions[6], getResources().getString(listStringIds[6]), calendar,
                calendar && calendarDefaults,
                calendar && backup == false));

        // Wi-Fi needs rootAccess for the first two flags, but its restore-mode flag depends only
        // on availability.
        labelItems.add(new LabelItem(backupOptions[7], getResources().getString(listStringIds[7]), (rootAccess && wifi),
                (rootAccess && wifi && wifiDefaults),
                (wifi && backup == false)));

        // Secure settings combine availability with the provider gate from above, plus the saved
        // default for the initial state.
        labelItems.add(new LabelItem(backupOptions[8], getResources().getString(listStringIds[8]), secureSettings && secureSettingsEnabled,
                secureSettings && secureSettingsEnabled && secureSettingsDefaults,
                secureSettings && backup == false));

        labelItems.add(new LabelItem(backupOptions[9], getResources().getString(listStringIds[9]), appsList, appsList && appsListDefaults,
                appsList && backup == false));

        // The middle flag for apps and app data is the constant false, so these rows never start
        // checked whatever defaults are saved. App data also needs rootAccess to be available.
        labelItems.add(new LabelItem(backupOptions[10], getResources().getString(listStringIds[10]), apps, apps && false,
                apps && backup == false ));

        labelItems.add(new LabelItem(backupOptions[11], getResources().getString(listStringIds[11]), rootAccess && appsData,
                rootAccess && appsData && false,
                appsData && backup == false));

        // The row layout follows the same mode and direction choice as the fragment layout, and
        // rootAccess is passed to the adapter together with the rows.
        if(backup) {
            if (isArabic == false) {
                adapter = new LabelItemAdapter(getActivity(), R.layout.backuptabrow, labelItems, rootAccess);
            } else {
                adapter = new LabelItemAdapter(getActivity(), R.layout.backuptabrow_rtl, labelItems, rootAccess);
            }
        }
        else {
            if (isArabic == false) {
                adapter = new LabelItemAdapter(getActivity(), R.layout.backuppreviewtabrow, labelItems, rootAccess);
            } else {
                adapter = new LabelItemAdapter(getActivity(), R.layout.backuppreviewtabrow_rtl, labelItems, rootAccess);
            }
        }
        // Several rows can be checked at once; the select-all box and setFlags read the selection
        // from the LabelItem objects through the adapter.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);

        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button is disabled for one second against repeated taps. The re-enable is
                // posted only if the fragment is still attached. onResume also re-enables it when
                // returning from a started activity.
                startBtn.setEnabled(false);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    startBtn.setEnabled(true);
                                }
                            });
                        }
                    }
                }, 1000);

                // Copies the sms row's current selection into the field, so the restore branch
                // below checks the default SMS app only when SMS is actually chosen.
                for(LabelItem labelItem : adapter.getData()) {
                    if("sms".equals(labelItem.key)) {
                        sms = labelItem.selected;
                    }
                }

                // Write access is checked again at tap time because the directory or its grant may
                // have changed since the view was built.
                String currentFolder = BackupUtils.getWorkingDirectory(getActivity());
                BackupUtils.writeLog("Backup/Restore working directory: " + currentFolder);
                boolean canWriteInDirectory = BackupUtils.canWriteInDirectory(currentFolder, getContext());
                BackupUtils.writeLog("Backup/Restore working directory can write: " + canWriteInDirectory);
                // An unwritable tree URI on API 21+ sends the user to the directory picker. The
                // result arrives in onActivityResult, and this tap starts no backup or restore.
                if ((!canWriteInDirectory) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        && (SafFileHelper.isExternalStorageTreeUri(BackupUtils.getAppDirectory(sharedPreferences)))) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    startActivityForResult(intent, REQUEST_CODE_OPEN_DIRECTORY);
                } else {
                    if (!canWriteInDirectory) {
                        BackupUtils.showAlertDialogOk(getActivity(), getActivity().getString(R.string.error), getActivity().getString(R.string.cantWriteInDirectoryWarn));
                    } else {
                        if(backup) {
                            startBackup();
                        } else {
                            // Restoring SMS on API 19+ needs this app to be the default SMS app.
                            // If it is not, the current default is saved on the application object
                            // and a warning is shown whose OK button calls changeDefaultSmsApp.
                            // Restore does not start on that path; startRestore runs only when
                            // this app is already the default, or when SMS is off or the API is
                            // below 19.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && sms) {
                                String defaultSmsApp = BackupUtils.getDefaultSmsPackage(getActivity());
                                final String packageName = AppUtils.getOwnPackageName(getActivity());
                                BackupUtils.writeLog("defaultSmsApp: " + defaultSmsApp);
                                BackupUtils.writeLog("packageName: " + packageName);
                                if (packageName.equals(defaultSmsApp) == false) {
                                    BYMApplication.getMyContext().setDefaultSmsApp(defaultSmsApp);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle(getResources().getString(R.string.warning));
                                    builder.setMessage(getResources().getString(R.string.warnKitKatSmsMsg));
                                    builder.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            BackupUtils.changeDefaultSmsApp(packageName, getActivity());
                                        }

                                    });
                                    builder.create().show();
                                } else {
                                    startRestore();
                                }
                            } else {
                                startRestore();
                            }
                        }
                    }
                }
            }
        });

        // Starts checked. A toggle sets selected on every enabled row to the new state, and
        // disabled rows keep their value. The adapter is then told to redraw the checkboxes.
        chkAllNone = view.findViewById(R.id.chkAllNone);
        chkAllNone.setChecked(true);
        chkAllNone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (LabelItem li : labelItems) {
                    if (li.enabled == true) {
                        li.selected = isChecked;
                    }
                }
                ArrayAdapter<LabelItem> labelItemArrayAdapter = (ArrayAdapter<LabelItem>) listView.getAdapter();
                labelItemArrayAdapter.notifyDataSetChanged();
            }
        });

        sharedPreferences.getInt("run_counter", 0);

        // Storage panel, backup mode only. Below API 21 external storage is found from the volume
        // list, and the current folder is matched against those paths. On API 21+ a mounted
        // removable volume counts as external storage, and the folder is external only when it is
        // a tree URI.
        if (backup) {
            String currentFolder = BackupUtils.getWorkingDirectory(getActivity());
            List<StorageVolume> storages = AppPaths.getStorageVolumes();
            boolean hasExternalStorage = false;
            boolean isCurrentFolderOnExternalStorage = false;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                hasExternalStorage = BackupUtils.hasExternalStorage(storages);
                if (hasExternalStorage) {
                    isCurrentFolderOnExternalStorage = BackupUtils.containsExternalPath(currentFolder, storages);
                }
            } else {
                hasExternalStorage = SafFileHelper.isRemovableVolumeMounted(getActivity());
                BackupUtils.writeLog("isSdCardPresent: " + hasExternalStorage);
                if (hasExternalStorage) {
                    isCurrentFolderOnExternalStorage = SafFileHelper.isExternalStorageTreeUri(currentFolder);
                }
            }

            // The indicator opens SafetyView, and its image reflects the stored safety level.
            LinearLayout sd_cardGroup = view.findViewById(R.id.sd_cardGroup);
            indicatorImage = view.findViewById(R.id.indicator);
            indicatorImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    getActivity().startActivity(new Intent(getActivity(), SafetyView.class));
                }
            });

            if (indicatorImage != null) {
                // safety_Level reads 0 when missing. A value that matches none of the four
                // Constans levels leaves the image from the layout unchanged.
                switch (BackupUtils.getPreferenceInt(sharedPreferences, "safety_Level", 0)) {
                    case Constans.SAFETY_LEVEL_RED:
                        indicatorImage.setImageResource(R.drawable.indicator_red);
                        break;
                    case Constans.SAFETY_LEVEL_YELLOW:
                        indicatorImage.setImageResource(R.drawable.indicator_yellow);
                        break;
                    case Constans.SAFETY_LEVEL_GREEN_EXCL:
                        indicatorImage.setImageResource(R.drawable.indicator_green_exclamation);
                        break;
                    case Constans.SAFETY_LEVEL_GREEN:
                        indicatorImage.setImageResource(R.drawable.indicator_green);
                        break;
                    default:
                        break;
                }
            }

            // Without external storage the SD card group is hidden, internal memory is shown as
            // selected, and its count comes from the working directory itself.
            if (!hasExternalStorage) {
                sd_cardGroup.setVisibility(View.GONE);

                memoryImage = view.findViewById(R.id.memoryImage);
                memoryImage.setImageResource(R.drawable.memory_selected);

                memoryText = view.findViewById(R.id.memoryText);
                memoryText.setText(BackupUtils.countBackupsInDirectory(currentFolder) + "");

            } else {
                // The SD image is marked selected only when the folder is external and writable;
                // otherwise the memory image is marked selected. The other image keeps the
                // drawable from the layout.
                sdCardImage = view.findViewById(R.id.sd_cardImage);
                sdCardText = view.findViewById(R.id.sd_cardText);

                memoryImage = view.findViewById(R.id.memoryImage);
                memoryText = view.findViewById(R.id.memoryText);

                if (isCurrentFolderOnExternalStorage && (canWriteInDirectory)) {
                    memoryImage = view.findViewById(R.id.memoryImage);
                    sdCardImage.setImageResource(R.drawable.micro_sd_selected);
                } else {
                    memoryImage.setImageResource(R.drawable.memory_selected);
                }

                // The internal volume's count goes to memoryText. For a volume that is neither
                // internal nor flagged removable, sdCardText gets the volume's count when the
                // folder is not external. When the folder is external, it gets the
                // working-directory count below API 21 only. On API 21+ a backup folder URI, when
                // found, then overrides sdCardText with the SAF count.
                for (StorageVolume storageVolume : storages) {
                    if (storageVolume.internal) {
                        memoryText.setText(BackupUtils.countBackupsInStorage(storageVolume.path) + "");
                    } else {
                        if (!storageVolume.removable) {
                            if (isCurrentFolderOnExternalStorage) {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                    sdCardText.setText(BackupUtils.countBackupsInDirectory(currentFolder) + "");
                                }
                            } else sdCardText.setText(BackupUtils.countBackupsInStorage(storageVolume.path) + "");
                        }
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String backupFolderUri = SafFileHelper.getBackupFolderUri(getContext());
                    if (backupFolderUri != null) {
                        sdCardText.setText(SafFileHelper.getBackupsAmountInDirectory(getContext(), backupFolderUri) + "");
                    }
                }

                // Switches the app directory to the path from getStoragePathFromList(false) and
                // swaps the images. It then rebuilds the restore tab so it lists backups from the
                // new place and refreshes MainActivity's adapter.
                memoryImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BackupUtils.setAppDirectory(BackupUtils.getActivityPreferences(getActivity()), BackupUtils.getStoragePathFromList(false));
                        memoryImage.setImageResource(R.drawable.memory_selected);
                        sdCardImage.setImageResource(R.drawable.micro_sd);

                        recreateFragment(R.id.restoretablayout, new RestoreFragment());
                        MainActivity.getInstance().adapter.notifyDataSetChanged();
                    }
                });
                sdCardImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Below API 21 the SD path is set directly, like the memory case. On 21+
                        // access to removable storage goes through the tree picker, and
                        // onActivityResult does the switch and refresh once a directory is
                        // granted.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            BackupUtils.setAppDirectory(BackupUtils.getActivityPreferences(getActivity()), BackupUtils.getStoragePathFromList(true));
                            memoryImage.setImageResource(R.drawable.memory);
                            sdCardImage.setImageResource(R.drawable.micro_sd_selected);

                            recreateFragment(R.id.restoretablayout, new RestoreFragment());
                            MainActivity.getInstance().adapter.notifyDataSetChanged();
                        } else {
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                            startActivityForResult(intent, REQUEST_CODE_OPEN_DIRECTORY);
                        }
                    }
                });
            }
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Cancelled picks and other request codes are ignored. Any exception, for example from a
        // result with no intent, is logged and swallowed, so preference writes made before the
        // failing step stay in place.
        if (requestCode == REQUEST_CODE_OPEN_DIRECTORY && resultCode == Activity.RESULT_OK) {
            try {
                Uri treeUri = resultData.getData();
                final DocumentFile pickedDir = DocumentFile.fromTreeUri(getContext(), treeUri);

                BackupUtils.writeLog("REQUEST_CODE_OPEN_DIRECTORY uri: " + treeUri.toString());
                BackupUtils.writeLog("pickedDir URI: " + pickedDir.getUri().getPath());
                BackupUtils.writeLog("pickedDir toString: " + pickedDir.getUri().toString());

                // User has picked a directory, it must be on the removable volume

                if (SafFileHelper.isPathOnRemovableVolume(pickedDir.getUri().getPath(), getContext())) {

                    // Both values are stored: the raw tree URI under saf_sdcard_choosen_root_uri,
                    // and the SAF path made from it as the app directory.
                    sharedPreferences = BackupUtils.getActivityPreferences(getActivity());
                    BackupUtils.setPreferenceString(sharedPreferences, "saf_sdcard_choosen_root_uri", pickedDir.getUri().toString());
                    String path = SafFileHelper.toSafPackagePath(pickedDir.getUri().toString());
                    BackupUtils.setAppDirectory(sharedPreferences, path);

                    // The backup folder is looked up through SafFileHelper first. When that gives
                    // null or a folder that does not exist, a com.obratix.full directory is
                    // created directly under the picked tree.
                    DocumentFile bym = SafFileHelper.getOrCreateBackupFolder(getContext());

                    if ((bym == null) || (bym.exists() == false)) {
                        bym = pickedDir.createDirectory("com.obratix.full");
                    }

                    // refresh fragment ui
                    if (sdCardImage != null) {
                        sdCardImage.setImageResource(R.drawable.micro_sd_selected);
                    }
                    if (memoryImage != null) {
                        memoryImage.setImageResource(R.drawable.memory);
                    }
                    // Each view is null-checked because these fields are assigned only in backup
                    // mode with external storage present.
                    if (sdCardText != null) {
                        String backupFolderUri = SafFileHelper.getBackupFolderUri(getContext());
                        if (backupFolderUri != null) {
                            sdCardText.setText(SafFileHelper.getBackupsAmountInDirectory(getContext(), backupFolderUri) + "");
                        }
                    }
                    // The restore tab is rebuilt so its list reflects the newly chosen directory.
                    recreateFragment(R.id.restoretablayout, new RestoreFragment());
                    MainActivity.getInstance().adapter.notifyDataSetChanged();
                } else {
                    // A directory not on a removable volume is rejected with a toast and nothing
                    // is stored.
                    Toast.makeText(getContext(), getResources().getString(R.string.errorChooseDirOnSdCard), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                BackupUtils.logMessageWithException("onActivityResult", e);
            }
        }
    }

    /**
     * Replaces the fragment in the given container and adds the transaction to the back stack, so
     * Back returns to the previous fragment. Nothing happens when the activity has no view with
     * that id.
     */
    final void recreateFragment(int viewId, Fragment fragment) {

        View fragmentContainer = getActivity().findViewById(viewId);
        if (fragmentContainer != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft = getFragmentManager().beginTransaction();
            ft.replace(viewId, fragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Writes one boolean extra per row, named by its key; for example the contacts row selected
     * gives contacts=true. For the apps and app data rows, a null or empty selection is first
     * replaced with all third-party apps, and the list extra is added whether or not the row is
     * selected. Each row's selection is also saved through saveDefaults. Returns true if at least
     * one row is selected; an empty list returns false.
     */
    final boolean setFlags(Intent exportIntent, ArrayList<LabelItem> labelItems) {
        boolean anyOptionChecked = false;
        for(LabelItem labelItem : labelItems) {
            exportIntent.putExtra(labelItem.key, labelItem.selected);
            if("apps".equals(labelItem.key)) {
                if((BYMApplication.getMyContext().getSelectedApps() == null) || (BYMApplication.getMyContext().getSelectedApps().length == 0)) {
                    BYMApplication.getMyContext().setSelectedApps(AppUtils.getThirdPartySourceDirs(getActivity()));
                    BYMApplication.getMyContext().setSelectedAppsPackages(AppUtils.getThirdPartyPackageArray(getActivity()));
                    BackupUtils.writeLog("No apps selected setting apps from all");
                }
                exportIntent.putExtra("apps_list", BYMApplication.getMyContext().getSelectedApps());
            }
            if("apps_data".equals(labelItem.key)) {
                if((BYMApplication.getMyContext().getSelectedAppsData() == null) || (BYMApplication.getMyContext().getSelectedAppsData().length == 0)) {
                    BYMApplication.getMyContext().setSelectedAppsData(AppUtils.getThirdPartySourceDirs(getActivity()));
                    BYMApplication.getMyContext().setSelectedAppsDataPackages(AppUtils.getThirdPartyPackageArray(getActivity()));
                    BackupUtils.writeLog("No apps data selected setting apps data from all");
                }
                exportIntent.putExtra("apps_data_list", BYMApplication.getMyContext().getSelectedAppsData());
            }
            saveDefaults(labelItem);
            if(labelItem.selected) {
                anyOptionChecked = true;
            }
        }
        return anyOptionChecked;
    }

    /**
     * The default_backup_options switch in the default preferences (true when missing) decides
     * whether saved per-category defaults are restored. When it is false, each *Defaults field
     * keeps its initial value and the app selection stays as cleared in onCreateView. Each key
     * reads true when missing.
     */
    private void loadDefaults() {
        boolean defaults = BackupUtils.getPreferenceBoolean(BackupUtils.getDefaultPreferences(getActivity()), "default_backup_options", true);
        if(defaults) {
            contactsDefaults = BackupUtils.getPreferenceBoolean(sharedPreferences, "default_contacts", true);
            callLogDefaults = BackupUtils.getPreferenceBoolean(sharedPreferences, "default_calllogs", true);
            smsDefaults = BackupUtils.getPreferenceBoolean(sharedPreferences, "default_smses", true);
            bookmarksDefaults = false;
            apnsDefaults = BackupUtils.getPreferenceBoolean(sharedPreferences, "default_apns", true);
            settingsDefaults = BackupUtils.getPreferenceBoolean(sharedPreferences, "default_settings", true);
            wordsDefaults = BackupUtils.getPreferenceBoolean(sharedPreferences, "default_words", true);
            calendarDefaults = BackupUtils.getPreferenceBoolean(sharedPreferences, "default_calendar", true);
            wifiDefaults = BackupUtils.getPreferenceBoolean(sharedPreferences, "default_wifi", true);
            secureSettingsDefaults = BackupUtils.getPreferenceBoolean(sharedPreferences, "default_secure_settings", true);
            appsListDefaults = BackupUtils.getPreferenceBoolean(sharedPreferences, "default_apps_list", true);
            loadDefaultsApps();
        }
    }

    /**
     * Maps row keys to preference keys; the apps and app data rows have no entry here. The two
     * saveSelectedApps calls depend on the apps and appsData fields rather than on the item, so
     * they run for every row setFlags passes in.
     */
    private void saveDefaults(LabelItem item) {
        if("contacts".equals(item.key)) {
            BackupUtils.setPreferenceBoolean(sharedPreferences, "default_contacts", item.selected);
        }
        if("callLog".equals(item.key)) {
            BackupUtils.setPreferenceBoolean(sharedPreferences, "default_calllogs", item.selected);
        }
        if("sms".equals(item.key)) {
            BackupUtils.setPreferenceBoolean(sharedPreferences, "default_smses", item.selected);
        }
        if("bookmarks".equals(item.key)) {
            BackupUtils.setPreferenceBoolean(sharedPreferences, "default_bookmarks", item.selected);
        }
        if("apns".equals(item.key)) {
            BackupUtils.setPreferenceBoolean(sharedPreferences, "default_apns", item.selected);
        }
        if("settings".equals(item.key)) {
            BackupUtils.setPreferenceBoolean(sharedPreferences, "default_settings", item.selected);
        }
        if("words".equals(item.key)) {
            BackupUtils.setPreferenceBoolean(sharedPreferences, "default_words", item.selected);
        }
        if("calendar".equals(item.key)) {
            BackupUtils.setPreferenceBoolean(sharedPreferences, "default_calendar", item.selected);
        }
        if("wifi".equals(item.key)) {
            BackupUtils.setPreferenceBoolean(sharedPreferences, "default_wifi", item.selected);
        }
        if("secure".equals(item.key)) {
            BackupUtils.setPreferenceBoolean(sharedPreferences, "default_secure_settings", item.selected);
        }
        if("apps_list_backup".equals(item.key)) {
            BackupUtils.setPreferenceBoolean(sharedPreferences, "default_apps_list", item.selected);
        }
        if(apps) {
            AppUtils.saveSelectedApps(sharedPreferences, false);
        }
        if(appsData) {
            AppUtils.saveSelectedApps(sharedPreferences, true);
        }
   }

    /**
     * Below API 9 the package list is read from a string set. Otherwise it comes from
     * apps_list_old split on the <;> separator; for example "a.b<;>c.d" gives two packages. An
     * empty or missing string leaves the selection unchanged.
     */
    private void loadDefaultsApps() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            Set<String> appsSet = BackupUtils.getPreferenceStringSet(sharedPreferences, "apps_list");
            ArrayList<String> list = new ArrayList();
            for(String item : appsSet) {
                list.add(item);
            }
            BYMApplication.getMyContext().setSelectedAppsPackages((String[]) list.toArray(new String[list.size()]));
        } else {
            String appsListString = BackupUtils.getPreferenceString(sharedPreferences, "apps_list_old");
            if(StringUtils.isEmpty(appsListString) == false) {
                String appsList[] = appsListString.split("<;>");
                BYMApplication.getMyContext().setSelectedAppsPackages(appsList);
            }
        }
    }

    /**
     * Sets the title and reads the availability flags from the launching intent. A missing key
     * reads false, so only categories the intent marks true become available. Without extras the
     * fields keep their initial true values. The app restore warning is shown once, tracked by
     * apps_restore_view.
     */
    private void prepareRestoreView() {
        getActivity().setTitle(getResources().getString(R.string.restore));
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            contacts        = extras.getBoolean("contacts");
            callLog         = extras.getBoolean("callLog");
            sms             = extras.getBoolean("sms");
            bookmarks       = false;
            apns            = extras.getBoolean("apns");
            settings        = extras.getBoolean("settings");
            words           = extras.getBoolean("words");
            calendar        = extras.getBoolean("calendar");
            wifi            = extras.getBoolean("wifi");
            secureSettings  = extras.getBoolean("secure");
            appsList        = extras.getBoolean("apps_list_backup");
            apps            = extras.getBoolean("apps");
            appsData        = extras.getBoolean("apps_data");
            if((apps == true) && (BackupUtils.isPreferenceTrue(sharedPreferences, "apps_restore_view") == false) ) {
                BackupUtils.setPreferenceBoolean(sharedPreferences, "apps_restore_view", true);
                BackupUtils.showAlertDialogStrings(getActivity(), getResources().getString(R.string.warning), getResources().getString(R.string.warnAppRestoreView));
            }
        }
    }

    /**
     * Above API 23, when contacts are selected and the ContactSources check is true, an error is
     * shown and no backup starts.
     */
    final void startBackup() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M &&
                BackupUtils.hasSelectedContacts(adapter.getData()) &&
                ContactSources.forActivity(getActivity()).hasHtcContacts()
                ) {
            BackupUtils.showAlertDialogResource(getActivity(), R.string.error, R.string.android7HtcContactsError);
        } else {
            SharedPreferences sharedPreferences = BackupUtils.getActivityPreferences(getActivity());
            boolean autoUploadToGDrive = BackupUtils.isDriveAutoUpload(sharedPreferences);
            boolean autoUploadToDropbox = BackupUtils.isDropboxAutoUpload(sharedPreferences);
            boolean autoUploadToOneDrive = BackupUtils.isOneDriveAutoUpload(sharedPreferences);
            boolean autoUploadToOrange = BackupUtils.isOrangeAutoUpload(sharedPreferences);
            // Backup runs at once if the cloud warning was shown before or any cloud auto-upload
            // is on. Otherwise a dialog offers each cloud service or a plain continue.
            if ((BackupUtils.getPreferenceBoolean(sharedPreferences, "noCloudWarning", false)) || autoUploadToGDrive || autoUploadToDropbox || autoUploadToOneDrive
                    || autoUploadToOrange) {
                runBackup();
            } else {
                // Display alert dialog to warn user about cloud backups
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.warning));

                LayoutInflater factory = getActivity().getLayoutInflater();
                View view = factory.inflate(R.layout.cloud_dialog, getActivity().findViewById(R.id.noCloudRoot));
                Button driveBtn = view.findViewById(R.id.noCloudDrive);
                Button dropboxBtn = view.findViewById(R.id.noCloudDropbox);
                Button oneDriveBtn = view.findViewById(R.id.noCloudOneDrive);
                Button orangeBtn = view.findViewById(R.id.noCloudOrange);
                Button continueBtn = view.findViewById(R.id.noCloudContinue);

                // Each cloud button starts its transfer activity with backup=true and the same row
                // extras from setFlags, records the warning as shown, and dismisses the dialog
                // before leaving.
                driveBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent googleDriveTransferIntent = new Intent(getActivity(), DriveActivity.class);
                        googleDriveTransferIntent.putExtra("backup", true);
                        ArrayList<LabelItem> labelItems = adapter.getData();
                        setFlags(googleDriveTransferIntent, labelItems);
                        setNoCloudWarningShown();
                        if(alert != null) {
                            alert.dismiss();
                        }
                        startActivity(googleDriveTransferIntent);
                    }
                });
                dropboxBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent dropboxTransferIntent = new Intent(getActivity(), DropboxActivity.class);
                        dropboxTransferIntent.putExtra("backup", true);
                        ArrayList<LabelItem> labelItems = adapter.getData();
                        setFlags(dropboxTransferIntent, labelItems);
                        setNoCloudWarningShown();
                        if(alert != null) {
                            alert.dismiss();
                        }
                        startActivity(dropboxTransferIntent);
                    }
                });
                oneDriveBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent oneDriveTransferIntent = new Intent(getActivity(), OneDriveActivity.class);
                        oneDriveTransferIntent.putExtra("backup", true);
                        ArrayList<LabelItem> labelItems = adapter.getData();
                        setFlags(oneDriveTransferIntent, labelItems);
                        setNoCloudWarningShown();
                        if(alert != null) {
                            alert.dismiss();
                        }
                        startActivity(oneDriveTransferIntent);
                    }
                });
                orangeBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent orangeTransferIntent = new Intent(getActivity(), OrangeActivity.class);
                        orangeTransferIntent.putExtra("backup", true);
                        ArrayList<LabelItem> labelItems = adapter.getData();
                        setFlags(orangeTransferIntent, labelItems);
                        setNoCloudWarningShown();
                        if(alert != null) {
                            alert.dismiss();
                        }
                        startActivity(orangeTransferIntent);
                    }
                });
                continueBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        setNoCloudWarningShown();
                        if(alert != null) {
                            alert.dismiss();
                        }
                        runBackup();
                    }
                });
                builder.setView(view);
                alert = builder.create();
                alert.show();
                // The warning is recorded as soon as the dialog appears, so it does not come back
                // even if it is dismissed without a choice.
                setNoCloudWarningShown();
            }
        }
    }

    private void setAppLimitedWarningShown() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("appLimitedWarning", true);
        editor.commit();
    }

    /**
     * Each set*Shown method stores one flag as true with a synchronous commit, so the next read of
     * that key sees it at once; startBackup reads this one.
     */
    final void setNoCloudWarningShown() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("noCloudWarning", true);
        editor.commit();
    }

    private void setTranslationInfoShown() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("translationInfo", true);
        editor.commit();
    }

    private void setScreenAppInfoShown() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("screenAppInfo", true);
        editor.commit();
    }

    private void setBidAppInfoShown() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("bidAppInfo", true);
        editor.commit();
    }


    /**
     * Passes backup=false and the row extras to FileResultsView; unlike runBackup it does not
     * check setFlags' result before starting.
     */
    final void startRestore() {
        Intent exportIntent = new Intent(getActivity(), FileResultsView.class);
        exportIntent.putExtra("backup", false);
        setFlags(exportIntent, adapter.getData());
        startActivity(exportIntent);
    }

    /**
     * Logs the selected app source dirs and packages, then starts FileResultsView with backup=true
     * only when setFlags reports at least one selected row; otherwise it shows an error dialog.
     */
    final void runBackup() {
        BackupUtils.writeLog("runBackup");
        String appsList[] = BYMApplication.getMyContext().getSelectedApps();
        if(appsList != null) {
            for(String app : appsList) {
                BackupUtils.writeLog(app + ", ");
            }
        }
        String _appsList[] = BYMApplication.getMyContext().getSelectedAppsPackages();
        if(_appsList != null) {
            for(String app : _appsList) {
                BackupUtils.writeLog(app + ", ");
            }
        }
        Intent intent = new Intent(getActivity(), FileResultsView.class);
        intent.putExtra("backup", true);
        if (setFlags(intent, adapter.getData()) == false) {
            BackupUtils.showAlertDialogStrings(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.backupNothingSelected));
        } else {
            startActivity(intent);
        }
    }

    /**
     * Puts a new BackupFragment in the backup_fragment container through the same back-stack
     * replace used for the restore tab.
     */
    public void recreate() {
        recreateFragment(R.id.backup_fragment, new BackupFragment());
    }

    @Override
    public void onResume() {
        // Re-enables start in case the one-second timer did not fire. In backup mode it works out
        // storage state and backup counts again as onCreateView does, with null checks for views
        // that exist only on some paths. Unlike onCreateView, the working-directory count for an
        // external folder is used on every API level, and on 21+ the SAF count overrides it when a
        // backup folder URI is found. The safety indicator is then refreshed from preferences.
        super.onResume();
        if(startBtn != null) {
            startBtn.setEnabled(true);
        }
        if(backup) {
            String currentFolder = BackupUtils.getWorkingDirectory(getActivity());
            List<StorageVolume> storages = AppPaths.getStorageVolumes();
            boolean hasExternalStorage = false;
            boolean isCurrentFolderOnExternalStorage = false;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                hasExternalStorage = BackupUtils.hasExternalStorage(storages);
                if (hasExternalStorage) {
                    isCurrentFolderOnExternalStorage = BackupUtils.containsExternalPath(currentFolder, storages);
                }
            } else {
                hasExternalStorage = SafFileHelper.isRemovableVolumeMounted(getActivity());
                if (hasExternalStorage) {
                    isCurrentFolderOnExternalStorage = SafFileHelper.isExternalStorageTreeUri(currentFolder);
                }
            }

            // Refresh the backup counts
            if (!hasExternalStorage) {
                if (memoryText != null) {
                    memoryText.setText(BackupUtils.countBackupsInDirectory(currentFolder) + "");
                }
            } else {
                for (StorageVolume storageVolume : storages) {
                    if (storageVolume.internal) {
                        if (memoryText != null) {
                            memoryText.setText(BackupUtils.countBackupsInStorage(storageVolume.path) + "");
                        }
                    } else {
                        if (!storageVolume.removable) {
                            if (sdCardText != null) {
                                if (isCurrentFolderOnExternalStorage) {
                                    sdCardText.setText(BackupUtils.countBackupsInDirectory(currentFolder) + "");
                                }
                                else sdCardText.setText(BackupUtils.countBackupsInStorage(storageVolume.path) + "");
                            }
                        }
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String backupFolderUri = SafFileHelper.getBackupFolderUri(getContext());
                    if (backupFolderUri != null && sdCardText != null) {
                        sdCardText.setText(SafFileHelper.getBackupsAmountInDirectory(getContext(), backupFolderUri) + "");
                    }
                }
            }
            if (indicatorImage != null) {
                switch (BackupUtils.getPreferenceInt(sharedPreferences, "safety_Level", 0)) {
                    case Constans.SAFETY_LEVEL_RED:
                        indicatorImage.setImageResource(R.drawable.indicator_red);
                        break;
                    case Constans.SAFETY_LEVEL_YELLOW:
                        indicatorImage.setImageResource(R.drawable.indicator_yellow);
                        break;
                    case Constans.SAFETY_LEVEL_GREEN_EXCL:
                        indicatorImage.setImageResource(R.drawable.indicator_green_exclamation);
                        break;
                    case Constans.SAFETY_LEVEL_GREEN:
                        indicatorImage.setImageResource(R.drawable.indicator_green);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
