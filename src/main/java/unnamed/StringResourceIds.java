/*
 * Declares a table of named int constants and nothing else, so there is no behavior, no shared
 * mutable state and no call order to respect. The values lie between 2131165184 and 2131165744.
 * They fall into stretches of consecutive numbers, and each stretch is handed out in name order.
 * Fields are listed by name in Java string order, so members of different stretches interleave in
 * the listing, and a field's place there does not reveal its value.
 */
package unnamed;

/**
 * Every field is static, final and initialized from an int literal, which makes it a compile-time
 * constant. Java copies the number into each class that references it when that class is compiled,
 * so a changed value here reaches dependents only after they are recompiled. Being constants, the
 * fields can also serve as switch case labels, where two fields with equal values in one switch
 * would be rejected by the compiler as duplicate labels.
 */
public final class StringResourceIds {
    /**
     * AndroidSignInHelpLink and HelpLbl head the list only because uppercase letters sort before
     * lowercase ones. Their values, 2131165701 and 2131165239, open two different stretches: this
     * one climbs in name order through begin (2131165702) up to welcome (2131165744), and
     * HelpLbl's continues with about (2131165240).
     */
    public static final int AndroidSignInHelpLink = 2131165701;
    public static final int HelpLbl = 2131165239;
    /**
     * The abc_ fields take 2131165184 through 2131165200, one per field in the order listed, and
     * accept continues at 2131165201. The same stretch runs on through the common_ and
     * create_calendar_ names up to store_picture_title. Each value is written out literally, so
     * inserting a field between two others renumbers nothing, and the new field needs its own
     * unused number.
     */
    public static final int abc_action_bar_home_description = 2131165184;
    public static final int abc_action_bar_home_description_format = 2131165185;
    public static final int abc_action_bar_home_subtitle_description_format = 2131165186;
    public static final int abc_action_bar_up_description = 2131165187;
    public static final int abc_action_menu_overflow_description = 2131165188;
    public static final int abc_action_mode_done = 2131165189;
    public static final int abc_activity_chooser_view_see_all = 2131165190;
    public static final int abc_activitychooserview_choose_application = 2131165191;
    public static final int abc_search_hint = 2131165192;
    public static final int abc_searchview_description_clear = 2131165193;
    public static final int abc_searchview_description_query = 2131165194;
    public static final int abc_searchview_description_search = 2131165195;
    public static final int abc_searchview_description_submit = 2131165196;
    public static final int abc_searchview_description_voice = 2131165197;
    public static final int abc_shareactionprovider_share_with = 2131165198;
    public static final int abc_shareactionprovider_share_with_application = 2131165199;
    public static final int abc_toolbar_collapse_description = 2131165200;
    /**
     * about (2131165240) follows HelpLbl (2131165239) by one, so this second stretch interleaves
     * with the first in the alphabetical listing: abc_ names and about are neighbours by name but
     * not by value. Finding an unused number therefore means checking the whole class, not just
     * the lines around a new name.
     */
    public static final int about = 2131165240;
    public static final int accept = 2131165201;
    public static final int action_settings = 2131165241;
    /**
     * adsFulSkrin and adsFulSkrinTitle hold 2131165558 and 2131165559, far above their
     * alphabetical neighbours accept (2131165201) and advanced (2131165242), which shows how far
     * apart adjacent names can be by value.
     */
    public static final int adsFulSkrin = 2131165558;
    public static final int adsFulSkrinTitle = 2131165559;
    /**
     * The advanced fields hold thirteen consecutive values, from 2131165242 for advanced up to
     * 2131165254 for advancedUngruped, in the same order as their names.
     */
    public static final int advanced = 2131165242;
    public static final int advancedBYMCP = 2131165243;
    public static final int advancedBYMCPInstallInfo = 2131165244;
    public static final int advancedBackupsNo = 2131165245;
    public static final int advancedBusyBoxInstallInfo = 2131165246;
    public static final int advancedChooseLocalDir = 2131165247;
    public static final int advancedChooseLocalDirDesc = 2131165248;
    public static final int advancedOverwrite = 2131165249;
    public static final int advancedRoot = 2131165250;
    public static final int advancedRootWarn = 2131165251;
    public static final int advancedScreen = 2131165252;
    public static final int advancedToDefaultCalendar = 2131165253;
    public static final int advancedUngruped = 2131165254;
    /**
     * android7HtcContactsError (2131165673) starts a stretch that resumes a few lines further down
     * with appsList (2131165674) and appsListResults (2131165675). The fields listed between them
     * come from other stretches, for example apns at 2131165255.
     */
    public static final int android7HtcContactsError = 2131165673;
    public static final int apns = 2131165255;
    public static final int apnsResults = 2131165256;
    public static final int app_name = 2131165257;
    public static final int apps = 2131165258;
    /**
     * appsData (2131165560) and appsDataResults (2131165561) are consecutive, whereas apps and
     * appsResults hold 2131165258 and 2131165259 yet are split by four fields in the listing,
     * because the appsData and appsList names sort between them.
     */
    public static final int appsData = 2131165560;
    public static final int appsDataResults = 2131165561;
    public static final int appsList = 2131165674;
    public static final int appsListResults = 2131165675;
    public static final int appsResults = 2131165259;
    public static final int areYouSure = 2131165260;
    public static final int autoUploadNotConfigured = 2131165261;
    public static final int automaticUpload = 2131165262;
    public static final int back = 2131165263;
    /**
     * backup through backupUploadedToDropboxShort run from 2131165264 to 2131165274 in name order.
     * The one exception is backupInternalWarning, which takes 2131165562 from a later stretch.
     */
    public static final int backup = 2131165264;
    public static final int backupCreated = 2131165265;
    public static final int backupFinishedNotificationMessage = 2131165266;
    public static final int backupInternalWarning = 2131165562;
    public static final int backupLabel = 2131165267;
    public static final int backupNothingSelected = 2131165268;
    /**
     * Each upload destination here has a plain, an Error and a Short field with adjacent values,
     * for example 2131165269, 2131165270 and 2131165271 for the Drive triple. A further
     * destination in this pattern would need three unused numbers.
     */
    public static final int backupUploadedToDrive = 2131165269;
    public static final int backupUploadedToDriveError = 2131165270;
    public static final int backupUploadedToDriveShort = 2131165271;
    public static final int backupUploadedToDropbox = 2131165272;
    public static final int backupUploadedToDropboxError = 2131165273;
    public static final int backupUploadedToDropboxShort = 2131165274;
    /**
     * The OneDrive and OrangeCloud triples, together with backupUploadedToOrangeError and
     * backupUploadedToOrangeShort, use 2131165563 through 2131165570 in name order. They continue
     * the stretch that holds backupInternalWarning at 2131165562.
     */
    public static final int backupUploadedToOneDrive = 2131165563;
    public static final int backupUploadedToOneDriveError = 2131165564;
    public static final int backupUploadedToOneDriveShort = 2131165565;
    public static final int backupUploadedToOrangeCloud = 2131165566;
    public static final int backupUploadedToOrangeCloudError = 2131165567;
    public static final int backupUploadedToOrangeCloudShort = 2131165568;
    public static final int backupUploadedToOrangeError = 2131165569;
    public static final int backupUploadedToOrangeShort = 2131165570;
    /**
     * begin (2131165702) follows AndroidSignInHelpLink (2131165701) directly in value, although
     * the two names sit far apart in the listing.
     */
    public static final int begin = 2131165702;
    public static final int bookmarks = 2131165275;
    public static final int bookmarksResults = 2131165276;
    public static final int calendar = 2131165277;
    public static final int callLogResults = 2131165278;
    public static final int call_log = 2131165279;
    public static final int cancel = 2131165280;
    /**
     * cantChooseDirectoryOnSdLollipop holds 2131165676, not a value next to cancel (2131165280) or
     * cantWriteInDirectory (2131165281), because it belongs to the stretch that starts at
     * android7HtcContactsError.
     */
    public static final int cantChooseDirectoryOnSdLollipop = 2131165676;
    public static final int cantWriteInDirectory = 2131165281;
    public static final int cantWriteInDirectoryWarn = 2131165282;
    /**
     * The common_android_wear_ fields take 2131165695 to 2131165697. Three
     * common_google_play_services_ fields, those ending in requested_by_msg, needs_enabling_title
     * and notification_needs_update_title, follow with 2131165698 to 2131165700. The other
     * common_google_play_services_ fields sit much lower, in the stretch that begins at
     * 2131165184.
     */
    public static final int common_android_wear_notification_needs_update_text = 2131165695;
    public static final int common_android_wear_update_text = 2131165696;
    public static final int common_android_wear_update_title = 2131165697;
    /**
     * Most common_google_play_services_ fields count up by one from 2131165202 here to 2131165229
     * at wear_update_text, passing over the three listed members whose values lie near 2131165700.
     * After them, common_open_on_phone and the two sign-in button fields take 2131165230 to
     * 2131165232.
     */
    public static final int common_google_play_services_api_unavailable_text = 2131165202;
    public static final int common_google_play_services_enable_button = 2131165203;
    public static final int common_google_play_services_enable_text = 2131165204;
    public static final int common_google_play_services_enable_title = 2131165205;
    public static final int common_google_play_services_error_notification_requested_by_msg = 2131165698;
    public static final int common_google_play_services_install_button = 2131165206;
    public static final int common_google_play_services_install_text_phone = 2131165207;
    public static final int common_google_play_services_install_text_tablet = 2131165208;
    public static final int common_google_play_services_install_title = 2131165209;
    public static final int common_google_play_services_invalid_account_text = 2131165210;
    public static final int common_google_play_services_invalid_account_title = 2131165211;
    public static final int common_google_play_services_needs_enabling_title = 2131165699;
    public static final int common_google_play_services_network_error_text = 2131165212;
    public static final int common_google_play_services_network_error_title = 2131165213;
    public static final int common_google_play_services_notification_needs_update_title = 2131165700;
    public static final int common_google_play_services_notification_ticker = 2131165214;
    public static final int common_google_play_services_resolution_required_text = 2131165215;
    public static final int common_google_play_services_resolution_required_title = 2131165216;
    public static final int common_google_play_services_restricted_profile_text = 2131165217;
    public static final int common_google_play_services_restricted_profile_title = 2131165218;
    public static final int common_google_play_services_sign_in_failed_text = 2131165219;
    public static final int common_google_play_services_sign_in_failed_title = 2131165220;
    public static final int common_google_play_services_unknown_issue = 2131165221;
    public static final int common_google_play_services_unsupported_text = 2131165222;
    public static final int common_google_play_services_unsupported_title = 2131165223;
    public static final int common_google_play_services_update_button = 2131165224;
    public static final int common_google_play_services_update_text = 2131165225;
    public static final int common_google_play_services_update_title = 2131165226;
    public static final int common_google_play_services_updating_text = 2131165227;
    public static final int common_google_play_services_updating_title = 2131165228;
    public static final int common_google_play_services_wear_update_text = 2131165229;
    public static final int common_open_on_phone = 2131165230;
    public static final int common_signin_button_text = 2131165231;
    public static final int common_signin_button_text_long = 2131165232;
    /**
     * confirmDeleteBackup (2131165283) through continueAnyway (2131165287) extend the stretch that
     * already covered cancel (2131165280) and the cantWriteInDirectory pair (2131165281,
     * 2131165282).
     */
    public static final int confirmDeleteBackup = 2131165283;
    public static final int contactGroups = 2131165284;
    public static final int contacts = 2131165285;
    public static final int contactsResults = 2131165286;
    public static final int continueAnyway = 2131165287;
    public static final int cpNeeded = 2131165677;
    public static final int createDirNameTitle = 2131165288;
    public static final int createNew = 2131165289;
    /**
     * Underscore (code 95) sorts after uppercase letters (65 to 90) and before lowercase ones (97
     * to 122). That is why create_calendar_message comes after createNew but before
     * creatingArchive. Its value, 2131165233, comes from the first stretch rather than from the
     * run around createDirNameTitle (2131165288).
     */
    public static final int create_calendar_message = 2131165233;
    public static final int create_calendar_title = 2131165234;
    public static final int creatingArchive = 2131165290;
    public static final int decline = 2131165235;
    public static final int description = 2131165703;
    public static final int dirCreateFailure = 2131165291;
    public static final int dirCreateSuccess = 2131165292;
    public static final int dirName = 2131165293;
    public static final int dirNameHint = 2131165294;
    /**
     * The drive fields take 2131165295 to 2131165308 in name order, except driveConfigDamaged,
     * which holds 2131165678 from the stretch that starts at android7HtcContactsError.
     */
    public static final int driveAfterSetupInfo = 2131165295;
    public static final int driveBrowse = 2131165296;
    public static final int driveChooseAccount = 2131165297;
    public static final int driveConfigDamaged = 2131165678;
    public static final int driveDownload = 2131165298;
    public static final int driveLbl = 2131165299;
    public static final int driveLink = 2131165300;
    public static final int driveMenu = 2131165301;
    public static final int driveNoAccount = 2131165302;
    public static final int driveNoAccountName = 2131165303;
    public static final int driveNoAccountNameError = 2131165304;
    public static final int driveReady = 2131165305;
    public static final int driveRemoveConfig = 2131165306;
    public static final int driveUnLink = 2131165307;
    public static final int driveUpload = 2131165308;
    /**
     * All eighteen dropbox fields are consecutive, from 2131165309 to 2131165326, with no member
     * drawn from another stretch.
     */
    public static final int dropboxAfterSetupInfo = 2131165309;
    public static final int dropboxAppAuthenticateError = 2131165310;
    public static final int dropboxAuthenticateError = 2131165311;
    public static final int dropboxBrowse = 2131165312;
    public static final int dropboxDownload = 2131165313;
    public static final int dropboxDownloadSuccess = 2131165314;
    public static final int dropboxDownloadingFiles = 2131165315;
    public static final int dropboxError = 2131165316;
    public static final int dropboxFileToBigError = 2131165317;
    public static final int dropboxLbl = 2131165318;
    public static final int dropboxLink = 2131165319;
    public static final int dropboxListingFiles = 2131165320;
    public static final int dropboxMenu = 2131165321;
    public static final int dropboxUnLink = 2131165322;
    public static final int dropboxUpload = 2131165323;
    public static final int dropboxUploadCanceledError = 2131165324;
    public static final int dropboxUploadSuccess = 2131165325;
    public static final int dropboxUploadingFiles = 2131165326;
    public static final int emptyOrWrongPassword = 2131165327;
    public static final int enableWifiSummary = 2131165328;
    public static final int enableWifiTitle = 2131165329;
    public static final int encryption = 2131165330;
    /**
     * The error and errors names draw on several stretches: error is 2131165331,
     * errorChooseDirOnSdCard 2131165556, errorNoNetwork 2131165628 and
     * errorGoogleServiceNotUpdated 2131165679. Related fields therefore cannot be found by value
     * range alone.
     */
    public static final int error = 2131165331;
    public static final int errorChooseDirOnSdCard = 2131165556;
    public static final int errorGoogleServiceNotUpdated = 2131165679;
    public static final int errorNoNetwork = 2131165628;
    public static final int errorProviderNotWork = 2131165332;
    public static final int errorSdCardPermLostLolipop = 2131165557;
    public static final int errorSend = 2131165629;
    public static final int errorWifiConfigNotFound = 2131165333;
    public static final int errorsAndroidTooOld = 2131165334;
    public static final int errorsFreeSpace = 2131165335;
    public static final int errorsNoNet = 2131165336;
    public static final int errorsOccured = 2131165337;
    public static final int errorsStorage = 2131165338;
    /**
     * errorsUserAborted (2131165571) and errorsZipFileDamaged (2131165572) are adjacent by value,
     * but in the listing they are split by errorsZip and errorsZipFile, which hold 2131165339 and
     * 2131165340.
     */
    public static final int errorsUserAborted = 2131165571;
    public static final int errorsZip = 2131165339;
    public static final int errorsZipFile = 2131165340;
    public static final int errorsZipFileDamaged = 2131165572;
    public static final int eventsResults = 2131165341;
    public static final int exit = 2131165342;
    /**
     * faq through faq5 run from 2131165343 to 2131165348, while faq6 jumps to 2131165573. A
     * numeric suffix in a name has no link to the field's value.
     */
    public static final int faq = 2131165343;
    public static final int faq1 = 2131165344;
    public static final int faq2 = 2131165345;
    public static final int faq3 = 2131165346;
    public static final int faq4 = 2131165347;
    public static final int faq5 = 2131165348;
    public static final int faq6 = 2131165573;
    public static final int feedbackGreat = 2131165349;
    public static final int feedbackImprove = 2131165350;
    public static final int feedbackLog = 2131165351;
    public static final int feedbackText = 2131165352;
    public static final int feedbackTitle = 2131165353;
    public static final int female = 2131165704;
    public static final int fileResultsLbl = 2131165354;
    public static final int firstRunLbl = 2131165355;
    public static final int firstRunMsg = 2131165356;
    public static final int first_load_interstitial = 2131165705;
    public static final int first_name = 2131165706;
    public static final int helpMsg = 2131165357;
    public static final int http_method_prompt = 2131165707;
    /**
     * The iap fields fill 27 consecutive values, from 2131165630 for iapInventoryError through
     * 2131165656 for iapSubscriptionNotSupported. Suffixes such as 6, 1008 and 1005 are only part
     * of the identifiers and leave the one-step spacing unchanged.
     */
    public static final int iapInventoryError = 2131165630;
    public static final int iapPurchaseError = 2131165631;
    public static final int iapPurchaseVerifyError = 2131165632;
    public static final int iapSetupError = 2131165633;
    public static final int iapSetupError6 = 2131165634;
    public static final int iapSetupErrorBadResponse = 2131165635;
    public static final int iapSetupErrorBillingUnavailable = 2131165636;
    public static final int iapSetupErrorDeveloperError = 2131165637;
    public static final int iapSetupErrorInvalidConsumptionAttempt = 2131165638;
    public static final int iapSetupErrorItemAlreadyOwned = 2131165639;
    public static final int iapSetupErrorItemNotOwned = 2131165640;
    public static final int iapSetupErrorItemUnavailable = 2131165641;
    public static final int iapSetupErrorMissingToken = 2131165642;
    public static final int iapSetupErrorPurchaseSignatureFailed = 2131165643;
    public static final int iapSetupErrorRemoteError = 2131165644;
    public static final int iapSetupErrorSendIntentFailed = 2131165645;
    public static final int iapSetupErrorSubscriptionsNotAvailable = 2131165646;
    public static final int iapSetupErrorUnknown = 2131165647;
    public static final int iapSetupErrorUnknown1008 = 2131165648;
    public static final int iapSetupErrorUnknownPurchaseResponse = 2131165649;
    public static final int iapSetupErrorUserCancelled = 2131165650;
    public static final int iapSetupErrorUserCancelled1005 = 2131165651;
    public static final int iapSetupOk = 2131165652;
    public static final int iapSetupResponseUserCancelled = 2131165653;
    public static final int iapSetupUnknown = 2131165654;
    public static final int iapSetupUnknownErr = 2131165655;
    public static final int iapSubscriptionNotSupported = 2131165656;
    public static final int information = 2131165358;
    public static final int install = 2131165359;
    /**
     * The interstitial, load_interstitial and request_ names all lie in the top stretch, for
     * example interstitial_failed at 2131165708 and load_interstitial_apps at 2131165714. Within
     * it they interleave with first_name, last_name and key_internal_uri_extsdcard_input in value
     * exactly as they do by name.
     */
    public static final int interstitial_failed = 2131165708;
    public static final int interstitial_failed_code_fmt = 2131165709;
    public static final int interstitial_failed_msg_fmt = 2131165710;
    public static final int interstitial_loading = 2131165711;
    public static final int key_internal_uri_extsdcard_input = 2131165712;
    public static final int last_name = 2131165713;
    public static final int load_interstitial_apps = 2131165714;
    public static final int load_interstitial_auto = 2131165715;
    public static final int load_interstitial_fullpage = 2131165716;
    public static final int load_interstitial_landingpage = 2131165717;
    public static final int load_interstitial_overlay = 2131165718;
    public static final int load_interstitial_video = 2131165719;
    public static final int male = 2131165720;
    /**
     * menu (2131165574) sits between faq6 (2131165573) and noAdsFBP (2131165575) in value, even
     * though many fields separate those names in the listing.
     */
    public static final int menu = 2131165574;
    public static final int mmsResults = 2131165360;
    public static final int name = 2131165721;
    public static final int networkError = 2131165361;
    public static final int no = 2131165362;
    /**
     * noAdsDesc and noAdsPromoTitle hold 2131165363 and 2131165364, while noAdsFBP, noAdsJWU,
     * noAdsRRR and noAdsZZB take 2131165575 to 2131165578. The two groups alternate in the listing
     * because their names interleave alphabetically.
     */
    public static final int noAdsDesc = 2131165363;
    public static final int noAdsFBP = 2131165575;
    public static final int noAdsJWU = 2131165576;
    public static final int noAdsPromoTitle = 2131165364;
    public static final int noAdsRRR = 2131165577;
    public static final int noAdsZZB = 2131165578;
    public static final int no_ad_networks = 2131165722;
    public static final int no_contacts = 2131165723;
    public static final int no_files = 2131165724;
    public static final int no_skydrive_items = 2131165725;
    public static final int one_drive = 2131165726;
    /**
     * From onedriveAfterSetupInfo (2131165579) to orangeCloudUpload (2131165598), twenty fields
     * use twenty consecutive values. The two onlyWifi fields (2131165588, 2131165589) sit between
     * the onedrive and orangeCloud groups in value, just as they do by name.
     */
    public static final int onedriveAfterSetupInfo = 2131165579;
    public static final int onedriveBrowse = 2131165580;
    public static final int onedriveDownload = 2131165581;
    public static final int onedriveLbl = 2131165582;
    public static final int onedriveLink = 2131165583;
    public static final int onedriveMenu = 2131165584;
    public static final int onedriveReady = 2131165585;
    public static final int onedriveUnLink = 2131165586;
    public static final int onedriveUpload = 2131165587;
    public static final int onlyWifiSummary = 2131165588;
    public static final int onlyWifiTitle = 2131165589;
    public static final int orangeCloudAfterSetupInfo = 2131165590;
    public static final int orangeCloudBrowse = 2131165591;
    public static final int orangeCloudDownload = 2131165592;
    public static final int orangeCloudLbl = 2131165593;
    public static final int orangeCloudLink = 2131165594;
    public static final int orangeCloudMenu = 2131165595;
    public static final int orangeCloudReady = 2131165596;
    public static final int orangeCloudUnLink = 2131165597;
    public static final int orangeCloudUpload = 2131165598;
    public static final int outOfMemoryError = 2131165365;
    public static final int path_hint = 2131165727;
    /**
     * permissionsNotGranted (2131165599) comes from a different stretch than
     * permissionsNotAllGranted (2131165680) and the four permissionsNotGranted variants
     * (2131165681 to 2131165684). Those variants continue straight into phoneOnly at 2131165685.
     */
    public static final int permissionsNotAllGranted = 2131165680;
    public static final int permissionsNotGranted = 2131165599;
    public static final int permissionsNotGrantedCalls = 2131165681;
    public static final int permissionsNotGrantedContacts = 2131165682;
    public static final int permissionsNotGrantedFiles = 2131165683;
    public static final int permissionsNotGrantedSms = 2131165684;
    public static final int phoneOnly = 2131165685;
    public static final int pleaseWait = 2131165366;
    public static final int ppMsg = 2131165686;
    /**
     * Most preferencesBackup fields run from 2131165367 to 2131165387. AppsData (2131165600),
     * AppsList (2131165687) and the Day pair (2131165688, 2131165689) come from later stretches,
     * so this alphabetical block mixes three value ranges.
     */
    public static final int preferencesBackupApns = 2131165367;
    public static final int preferencesBackupApps = 2131165368;
    public static final int preferencesBackupAppsData = 2131165600;
    public static final int preferencesBackupAppsList = 2131165687;
    public static final int preferencesBackupBookmarks = 2131165369;
    public static final int preferencesBackupCalendar = 2131165370;
    public static final int preferencesBackupCallogs = 2131165371;
    public static final int preferencesBackupCanceled = 2131165372;
    public static final int preferencesBackupContacts = 2131165373;
    public static final int preferencesBackupDaySummary = 2131165688;
    public static final int preferencesBackupDayTitle = 2131165689;
    public static final int preferencesBackupEncrypPasswordSummary = 2131165374;
    public static final int preferencesBackupEncrypPasswordtTitle = 2131165375;
    public static final int preferencesBackupEncryptStrengthTitle = 2131165376;
    public static final int preferencesBackupEncryptTitle = 2131165377;
    public static final int preferencesBackupIntervalSummary = 2131165378;
    public static final int preferencesBackupIntervalTitle = 2131165379;
    public static final int preferencesBackupScheduled = 2131165380;
    public static final int preferencesBackupSecureSettings = 2131165381;
    public static final int preferencesBackupSettings = 2131165382;
    public static final int preferencesBackupSmses = 2131165383;
    public static final int preferencesBackupSummary = 2131165384;
    public static final int preferencesBackupTitle = 2131165385;
    public static final int preferencesBackupWifi = 2131165386;
    public static final int preferencesBackupWords = 2131165387;
    public static final int preferencesOptions = 2131165388;
    public static final int preferencesShow = 2131165389;
    public static final int preferencesTime = 2131165390;
    public static final int preferencesTimeNotSet = 2131165391;
    public static final int preferencesTimeSummary = 2131165392;
    /**
     * The 53 preview fields run from previewAddress at 2131165393 to previewWord at 2131165445,
     * each one more than the previous. The unbroken sequence starts earlier, at
     * preferencesBackupEncrypPasswordSummary (2131165374), and ends at previewWord, since the next
     * field, privacyPolicy, holds 2131165690.
     */
    public static final int previewAddress = 2131165393;
    public static final int previewApnsApn = 2131165394;
    public static final int previewApnsAuthType = 2131165395;
    public static final int previewApnsMcc = 2131165396;
    public static final int previewApnsMmsPort = 2131165397;
    public static final int previewApnsMmsProxy = 2131165398;
    public static final int previewApnsMmsc = 2131165399;
    public static final int previewApnsMnc = 2131165400;
    public static final int previewApnsName = 2131165401;
    public static final int previewApnsPassword = 2131165402;
    public static final int previewApnsPort = 2131165403;
    public static final int previewApnsProtocol = 2131165404;
    public static final int previewApnsProxy = 2131165405;
    public static final int previewApnsServer = 2131165406;
    public static final int previewApnsType = 2131165407;
    public static final int previewApnsUser = 2131165408;
    public static final int previewAppIcon = 2131165409;
    public static final int previewAppName = 2131165410;
    public static final int previewAttachement = 2131165411;
    public static final int previewBody = 2131165412;
    public static final int previewBoomark = 2131165413;
    public static final int previewBrief = 2131165414;
    public static final int previewCachedName = 2131165415;
    public static final int previewCachedNumber = 2131165416;
    public static final int previewCallIncoming = 2131165417;
    public static final int previewCallMissed = 2131165418;
    public static final int previewCallOutgoing = 2131165419;
    public static final int previewCallVoicemail = 2131165420;
    public static final int previewCompany = 2131165421;
    public static final int previewDate = 2131165422;
    public static final int previewDescription = 2131165423;
    public static final int previewDtEnd = 2131165424;
    public static final int previewDtStart = 2131165425;
    public static final int previewDuration = 2131165426;
    public static final int previewEmail = 2131165427;
    public static final int previewFirstName = 2131165428;
    public static final int previewHistory = 2131165429;
    public static final int previewKind = 2131165430;
    public static final int previewLastName = 2131165431;
    public static final int previewLocation = 2131165432;
    public static final int previewMms = 2131165433;
    public static final int previewMmsDesc = 2131165434;
    public static final int previewPhoneNumber = 2131165435;
    public static final int previewPhoto = 2131165436;
    public static final int previewSettingsName = 2131165437;
    public static final int previewSettingsValue = 2131165438;
    public static final int previewSms = 2131165439;
    public static final int previewTitle = 2131165440;
    public static final int previewUrl = 2131165441;
    public static final int previewVisits = 2131165442;
    public static final int previewWifiSecurity = 2131165443;
    public static final int previewWifiSsid = 2131165444;
    public static final int previewWord = 2131165445;
    public static final int privacyPolicy = 2131165690;
    /**
     * The processed, reading, restored and writing families each keep their members in one stretch
     * apart from a single AppsData field. Those fields are processedAppsData 2131165601,
     * readingAppsData 2131165602, restoredAppsData 2131165606 and writingAppsData 2131165627, so
     * in each family the AppsData member is the one whose value does not fit its neighbours.
     */
    public static final int processedApns = 2131165446;
    public static final int processedApps = 2131165447;
    public static final int processedAppsData = 2131165601;
    public static final int processedBookmarks = 2131165448;
    public static final int processedCalendar = 2131165449;
    public static final int processedCalendars = 2131165450;
    public static final int processedCallLog = 2131165451;
    public static final int processedContactGroups = 2131165452;
    public static final int processedContacts = 2131165453;
    public static final int processedMms = 2131165454;
    public static final int processedPrefApns = 2131165455;
    public static final int processedSecureSettings = 2131165456;
    public static final int processedSettings = 2131165457;
    public static final int processedSms = 2131165458;
    public static final int processedWifi = 2131165459;
    public static final int processedWords = 2131165460;
    public static final int readedCalendars = 2131165461;
    public static final int readingApns = 2131165462;
    public static final int readingApps = 2131165463;
    public static final int readingAppsData = 2131165602;
    public static final int readingBookmarks = 2131165464;
    public static final int readingCalendar = 2131165465;
    public static final int readingCalendars = 2131165466;
    public static final int readingCalls = 2131165467;
    public static final int readingContactGroups = 2131165468;
    public static final int readingContacts = 2131165469;
    public static final int readingMms = 2131165470;
    public static final int readingSMSThreads = 2131165471;
    public static final int readingSecureSettings = 2131165472;
    public static final int readingSettings = 2131165473;
    public static final int readingSms = 2131165474;
    public static final int readingWifi = 2131165475;
    public static final int readingWords = 2131165476;
    public static final int recomendAppMsg = 2131165477;
    public static final int recomendAutoBid = 2131165691;
    public static final int reloading_interstitial = 2131165728;
    public static final int removeAds = 2131165657;
    public static final int removeAdsTip = 2131165658;
    public static final int request_body = 2131165729;
    public static final int request_body_hint = 2131165730;
    public static final int request_method = 2131165731;
    public static final int request_path = 2131165732;
    public static final int response_display = 2131165733;
    /**
     * restartDeviceNeeded, restartNeeded and restore hold 2131165478 to 2131165480. The three
     * restoreNoBackups fields then jump to 2131165603 to 2131165605, and restoredApns drops back
     * to 2131165481, picking up where restore left off.
     */
    public static final int restartDeviceNeeded = 2131165478;
    public static final int restartNeeded = 2131165479;
    public static final int restore = 2131165480;
    public static final int restoreNoBackups = 2131165603;
    public static final int restoreNoBackupsSD = 2131165604;
    public static final int restoreNoBackupsSDButton = 2131165605;
    public static final int restoredApns = 2131165481;
    public static final int restoredApps = 2131165482;
    public static final int restoredAppsData = 2131165606;
    public static final int restoredBookmarks = 2131165483;
    public static final int restoredCalendar = 2131165484;
    public static final int restoredCalendars = 2131165485;
    public static final int restoredCallLog = 2131165486;
    public static final int restoredContactGroups = 2131165487;
    public static final int restoredContacts = 2131165488;
    public static final int restoredMms = 2131165489;
    public static final int restoredPrefApns = 2131165490;
    public static final int restoredSecureSettings = 2131165491;
    public static final int restoredSettings = 2131165492;
    public static final int restoredSms = 2131165493;
    public static final int restoredWifi = 2131165494;
    public static final int restoredWords = 2131165495;
    public static final int rootNeeded = 2131165692;
    public static final int rootShellAccessProblem = 2131165693;
    /**
     * The fourteen safetyView fields take 2131165607 to 2131165620 with no gap.
     */
    public static final int safetyViewAppsWarn = 2131165607;
    public static final int safetyViewBackupsDropbox = 2131165608;
    public static final int safetyViewBackupsGoogleDrive = 2131165609;
    public static final int safetyViewBackupsMemory = 2131165610;
    public static final int safetyViewBackupsMemoryWarn = 2131165611;
    public static final int safetyViewBackupsOneDrive = 2131165612;
    public static final int safetyViewBackupsOrangeCloud = 2131165613;
    public static final int safetyViewBackupsSDCard = 2131165614;
    public static final int safetyViewBackupsSDCardWarn = 2131165615;
    public static final int safetyViewCloudBackupsCheckEnd = 2131165616;
    public static final int safetyViewCloudBackupsCheckStart = 2131165617;
    public static final int safetyViewNoNetworkWarn = 2131165618;
    public static final int safetyViewNoSDCardWarn = 2131165619;
    public static final int safetyViewSafeNumberBackupsCloudWarn = 2131165620;
    /**
     * save (2131165734) and screen_app_name (2131165555) break the value order of the fields
     * around them. Their neighbours schedule (2131165496) and sdCardDetected (2131165497) are only
     * one apart in value, while the fields listed between them come from other stretches.
     */
    public static final int save = 2131165734;
    public static final int schedule = 2131165496;
    public static final int screen_app_name = 2131165555;
    public static final int sdCardDetected = 2131165497;
    public static final int secureSettings = 2131165498;
    public static final int secureSettingsResults = 2131165499;
    public static final int selectDirectory = 2131165500;
    public static final int set = 2131165501;
    public static final int settings = 2131165502;
    public static final int settingsResults = 2131165503;
    public static final int showImagesInPreviewTitle = 2131165504;
    public static final int showNotificationSummary = 2131165505;
    public static final int showNotificationTitle = 2131165506;
    public static final int show_interstitial = 2131165735;
    public static final int sign_in = 2131165736;
    public static final int sign_out = 2131165737;
    public static final int skydrive_icon_description = 2131165738;
    public static final int sms = 2131165507;
    public static final int smsResults = 2131165508;
    public static final int start = 2131165509;
    /**
     * status, status_apps, status_cloud and status_root take 2131165621 to 2131165624.
     * status_bar_notification_info_overflow, though listed among them, holds 2131165236 from the
     * first stretch. status itself is listed first because a name that is a prefix of another
     * sorts before it.
     */
    public static final int status = 2131165621;
    public static final int status_apps = 2131165622;
    public static final int status_bar_notification_info_overflow = 2131165236;
    public static final int status_cloud = 2131165623;
    public static final int status_root = 2131165624;
    public static final int store_picture_message = 2131165237;
    /**
     * store_picture_title, at 2131165238, is the last value of the first stretch. The next number,
     * 2131165239, belongs to HelpLbl.
     */
    public static final int store_picture_title = 2131165238;
    public static final int submit_display = 2131165739;
    /**
     * The fourteen subscription fields use 2131165659 to 2131165672 consecutively, following
     * removeAds and removeAdsTip at 2131165657 and 2131165658.
     */
    public static final int subscription = 2131165659;
    public static final int subscriptionAddInfo = 2131165660;
    public static final int subscriptionAllegro = 2131165661;
    public static final int subscriptionAllegroNo = 2131165662;
    public static final int subscriptionBuy = 2131165663;
    public static final int subscriptionEndsSoon = 2131165664;
    public static final int subscriptionRequired = 2131165665;
    public static final int subscriptionStatusBought = 2131165666;
    public static final int subscriptionStatusBoughtValidTo = 2131165667;
    public static final int subscriptionStatusInfoYes = 2131165668;
    public static final int subscriptionStatusNotBought = 2131165669;
    public static final int subscriptionStatusNotVerified = 2131165670;
    public static final int subscriptionVerificationFailed = 2131165671;
    public static final int subscriptionVerify = 2131165672;
    /**
     * The support fields span 2131165510 to 2131165517, with supportLike2 between supportLike and
     * supportNo in value just as in name.
     */
    public static final int support = 2131165510;
    public static final int supportLike = 2131165511;
    public static final int supportLike2 = 2131165512;
    public static final int supportNo = 2131165513;
    public static final int supportRate = 2131165514;
    public static final int supportShare = 2131165515;
    public static final int supportShareChooserTitle = 2131165516;
    public static final int supportShareSubject = 2131165517;
    public static final int unknownError = 2131165518;
    /**
     * The four unset_client_message fields occupy 2131165740 to 2131165743, so welcome at
     * 2131165744 is the only field after them in the top stretch.
     */
    public static final int unset_client_message_body = 2131165740;
    public static final int unset_client_message_negitive = 2131165741;
    public static final int unset_client_message_positive = 2131165742;
    public static final int unset_client_message_title = 2131165743;
    public static final int update = 2131165519;
    public static final int updatingContactsGroupsVisibility = 2131165520;
    public static final int updatingSMSThreads = 2131165521;
    /**
     * The uploadingBackupFilesTo fields split two and two: Drive and Dropbox hold 2131165522 and
     * 2131165523, and OneDrive and OrangeCloud hold 2131165625 and 2131165626. The
     * backupUploadedTo fields follow the same split.
     */
    public static final int uploadingBackupFilesToDrive = 2131165522;
    public static final int uploadingBackupFilesToDropbox = 2131165523;
    public static final int uploadingBackupFilesToOneDrive = 2131165625;
    public static final int uploadingBackupFilesToOrangeCloud = 2131165626;
    public static final int useLastBackupOptionsTitle = 2131165524;
    /**
     * userDenied, at 2131165694, ends the stretch that begins at android7HtcContactsError, and the
     * common_android_wear fields pick up at 2131165695.
     */
    public static final int userDenied = 2131165694;
    public static final int warnAppBackupView = 2131165525;
    public static final int warnAppFileMissing = 2131165526;
    public static final int warnAppRestoreView = 2131165527;
    public static final int warnAppsMoved = 2131165528;
    /**
     * The warn fields take 2131165525 to 2131165534 in name order, and warning follows at
     * 2131165535, because warnings sort after every warn name that continues with an uppercase
     * letter.
     */
    public static final int warnAutoBackupMsg = 2131165529;
    public static final int warnFreeSpace = 2131165530;
    public static final int warnKitKatSDCardMsg = 2131165531;
    public static final int warnKitKatSmsMsg = 2131165532;
    public static final int warnNoCalendar = 2131165533;
    public static final int warnNoCalendarMatch = 2131165534;
    public static final int warning = 2131165535;
    /**
     * welcome, at 2131165744, sits 16,317,903 below Integer.MAX_VALUE (2147483647). The value is
     * positive, and adding any offset smaller than that margin stays within int range.
     */
    public static final int welcome = 2131165744;
    public static final int wifi = 2131165536;
    public static final int wifiResults = 2131165537;
    public static final int words = 2131165538;
    public static final int wordsResults = 2131165539;
    /**
     * The writing fields run from 2131165540 to 2131165553 in name order, except writingAppsData
     * at 2131165627.
     */
    public static final int writingApns = 2131165540;
    public static final int writingApps = 2131165541;
    public static final int writingAppsData = 2131165627;
    public static final int writingBookmarks = 2131165542;
    public static final int writingCalendar = 2131165543;
    public static final int writingCalendars = 2131165544;
    public static final int writingCalls = 2131165545;
    public static final int writingContactGroups = 2131165546;
    public static final int writingContacts = 2131165547;
    public static final int writingMms = 2131165548;
    public static final int writingSecureSettings = 2131165549;
    public static final int writingSettings = 2131165550;
    public static final int writingSms = 2131165551;
    public static final int writingWifi = 2131165552;
    public static final int writingWords = 2131165553;
    /**
     * yes, at 2131165554, closes the second stretch begun by HelpLbl. The following value,
     * 2131165555, is held by screen_app_name.
     */
    public static final int yes = 2131165554;
}
