/*
 * Maps identifier names to fixed int values, in the same form as ColorRes and DimenRes. The class
 * has only public static final int fields with literal values, which Java inlines as compile-time
 * constants into the classes that read them, so callers see a new value only after they are
 * recompiled. As constants, the fields can also appear as switch case labels. The class keeps no
 * state, so the fields can be read in any order. Its 221 fields lie between 2131623936 and
 * 2131624158, a span of 223 values, so at least two numbers in that span have no field here.
 */
package unnamed;

/**
 * Id resources
 */
public final class IdRes {


    /**
     * This field is declared first, ahead of every lowercase name, yet its value 2131624130 is
     * near the top of the range. Here too, declaration order and numbering differ.
     */
    public static final int LinearLayout1=2131624130;

    public static final int action0=2131624093;

    public static final int action_bar=2131624006;

    /**
     * This is the lowest value, 2131623936. Next come action_bar_spinner at 2131623937 and
     * action_menu_divider at 2131623938.
     */
    public static final int action_bar_activity_content=2131623936;

    public static final int action_bar_container=2131624005;

    public static final int action_bar_root=2131624001;

    public static final int action_bar_spinner=2131623937;

    public static final int action_bar_subtitle=2131623978;

    public static final int action_bar_title=2131623977;

    public static final int action_context_bar=2131624007;

    public static final int action_divider=2131624097;

    public static final int action_menu_divider=2131623938;

    public static final int action_menu_presenter=2131623939;

    public static final int action_mode_bar=2131624003;

    public static final int action_mode_bar_stub=2131624002;

    public static final int action_mode_close_button=2131623979;

    public static final int activity_chooser_view_content=2131623980;

    public static final int adjust_height=2131623963;

    public static final int adjust_width=2131623964;

    public static final int alertTitle=2131623990;

    /**
     * Short generic names such as always, auto, never and none are ordinary distinct fields. For
     * example, always is 2131623965 and never is 2131623968, so code must compare against the
     * field itself.
     */
    public static final int always=2131623965;

    public static final int auto=2131623973;

    public static final int backbutton=2131624036;

    public static final int backup_fragment=2131624042;

    public static final int beginTextView=2131624114;

    public static final int beginTextViewNeedId=2131624113;

    public static final int beginning=2131623960;

    public static final int buttonPanel=2131623996;

    public static final int bymcpChk=2131624028;

    public static final int cancel_action=2131624094;

    public static final int checkbox=2131623998;

    public static final int chkAllNone=2131624038;

    public static final int chkAllSize=2131624037;

    public static final int chkImage=2131624052;

    public static final int chkSize=2131624031;

    public static final int chkTitle=2131624030;

    public static final int chkTitle2=2131624032;

    public static final int chronometer=2131624100;

    public static final int collapseActionView=2131623966;

    public static final int contentPanel=2131623991;

    public static final int custom=2131623995;

    public static final int customPanel=2131623994;

    public static final int dark=2131623974;

    public static final int decor_content_parent=2131624004;

    public static final int default_activity_button=2131623983;

    public static final int dirChoose=2131624024;

    public static final int dirNameId=2131624061;

    public static final int disableHome=2131623948;

    /**
     * The drive fields form one run in a different order from their declarations: drive_auth
     * 2131624062, drive_upload 2131624063, drive_download 2131624064, driveBrowse 2131624065,
     * driveAutoUpload 2131624066 and driveDirChoose 2131624067. The dropbox fields continue at
     * 2131624068 to 2131624072 in the same auth, upload, download, browse, auto-upload pattern.
     */
    public static final int driveAutoUpload=2131624066;

    public static final int driveBrowse=2131624065;

    public static final int driveDirChoose=2131624067;

    public static final int drive_auth=2131624062;

    public static final int drive_download=2131624064;

    public static final int drive_upload=2131624063;

    public static final int dropboxAutoUpload=2131624072;

    public static final int dropboxBrowse=2131624071;

    public static final int dropbox_auth=2131624068;

    public static final int dropbox_download=2131624070;

    public static final int dropbox_upload=2131624069;

    public static final int edit_query=2131624008;

    public static final int end=2131623961;

    public static final int end_padder=2131624105;

    public static final int expand_activities_button=2131623981;

    public static final int expanded_menu=2131623997;

    public static final int faqText=2131624073;

    public static final int feedbackGreatId=2131624074;

    public static final int feedbackImproveId=2131624076;

    public static final int feedbackLaterId=2131624078;

    public static final int feedbackLogId=2131624077;

    public static final int firstRunButton=2131624080;

    public static final int firstRunMsg=2131624079;

    public static final int home=2131623940;

    public static final int homeAsUp=2131623949;

    public static final int ibBackupDelete=2131624121;

    public static final int icon=2131623985;

    public static final int icon_only=2131623970;

    public static final int ifRoom=2131623967;

    public static final int image=2131623982;

    public static final int indicator=2131624051;

    public static final int info=2131624104;

    public static final int installbutton=2131624041;

    public static final int like_lbl=2131624138;

    public static final int like_lbl2=2131624139;

    public static final int line1=2131624098;

    public static final int line3=2131624102;

    public static final int listMode=2131623945;

    public static final int listView1=2131624123;

    public static final int list_item=2131623984;

    public static final int llAppButtons=2131624035;

    public static final int llAppSortButtons=2131624033;

    public static final int llButtons=2131624043;

    public static final int media_actions=2131624096;

    public static final int memoryGroup=2131624045;

    public static final int memoryImage=2131624046;

    public static final int memoryText=2131624047;

    /**
     * All 14 menu_ fields take the top of the range, 2131624145 to 2131624158. The order differs
     * from the file: menu_settings is lowest and menu_exit is highest.
     */
    public static final int menu_about=2131624150;

    public static final int menu_advanced=2131624156;

    public static final int menu_cloud_drive=2131624152;

    public static final int menu_cloud_dropbox=2131624153;

    public static final int menu_cloud_group=2131624151;

    public static final int menu_cloud_onedrive=2131624154;

    public static final int menu_cloud_orange=2131624155;

    public static final int menu_exit=2131624158;

    public static final int menu_faq=2131624148;

    public static final int menu_feedback=2131624157;

    public static final int menu_help=2131624147;

    public static final int menu_help_group=2131624146;

    public static final int menu_pp=2131624149;

    public static final int menu_settings=2131624145;

    public static final int middle=2131623962;

    public static final int multiply=2131623955;

    public static final int needIdButton=2131624112;

    public static final int never=2131623968;

    public static final int niceImage=2131624029;

    public static final int noAdsBackId=2131624092;

    public static final int noAdsContinue=2131624082;

    public static final int noAdsContinueStart=2131624083;

    public static final int noAdsFBPId=2131624089;

    /**
     * fbpI, jwuI, rrrI and zzbI each sit beside a noAds field whose value is exactly one higher.
     * For example, fbpI is 2131624088 and noAdsFBPId is 2131624089; jwuI, zzbI and rrrI likewise
     * hold 2131624084, 2131624086 and 2131624090. With noAdsContinue and noAdsContinueStart at
     * 2131624082 and 2131624083, they fill 2131624082 to 2131624091, and noAdsBackId follows at
     * 2131624092.
     */
    public static final int fbpI=2131624088;

    public static final int noAdsJWUId=2131624085;

    public static final int jwuI=2131624084;

    public static final int noAdsRRRId=2131624091;

    public static final int rrrI=2131624090;

    public static final int noAdsZZBId=2131624087;

    public static final int zzbI=2131624086;

    public static final int noCloudContinue=2131624059;

    public static final int noCloudDrive=2131624055;

    public static final int noCloudDropbox=2131624056;

    public static final int noCloudOneDrive=2131624057;

    public static final int noCloudOrange=2131624058;

    /**
     * The noCloud fields fill 2131624053 to 2131624059. Numerically, Root comes first and Continue
     * last, even though Continue is declared first.
     */
    public static final int noCloudRoot=2131624053;

    public static final int noCloudText=2131624054;

    public static final int none=2131623950;

    public static final int normal=2131623946;

    /**
     * The onedrive fields repeat the auth, upload, download, browse, auto-upload pattern at
     * 2131624106 to 2131624110. The orangeCloud fields take 2131624116 to 2131624119 for auth,
     * upload, download and auto-upload.
     */
    public static final int onedriveAutoUpload=2131624110;

    public static final int onedriveBrowse=2131624109;

    public static final int onedrive_auth=2131624106;

    public static final int onedrive_download=2131624108;

    public static final int onedrive_upload=2131624107;

    public static final int optionslist=2131624039;

    public static final int orangeCloudAutoUpload=2131624119;

    public static final int orangeCloud_auth=2131624116;

    public static final int orangeCloud_download=2131624118;

    public static final int orangeCloud_upload=2131624117;

    public static final int overwriteChk=2131624021;

    public static final int pager=2131624144;

    public static final int parentPanel=2131623987;

    public static final int progress_circular=2131623941;

    public static final int progress_horizontal=2131623942;

    public static final int radio=2131624000;

    public static final int restoreNoBackupsSD=2131624124;

    public static final int restoreNoBackupsSDButton=2131624125;

    public static final int restoretablayout=2131624122;

    public static final int resultsText=2131624126;

    public static final int rootChk=2131624027;

    public static final int rowtext=2131624127;

    public static final int safetyText=2131624128;

    public static final int screen=2131623956;

    public static final int screenOnChk=2131624026;

    public static final int screen_wait=2131624136;

    public static final int scrollView=2131623992;

    /**
     * sd_cardGroup, sd_cardImage and sd_cardText hold 2131624048 to 2131624050, directly after
     * memoryGroup, memoryImage and memoryText at 2131624045 to 2131624047. Both triples follow a
     * Group, Image, Text order.
     */
    public static final int sd_cardGroup=2131624048;

    public static final int sd_cardImage=2131624049;

    public static final int sd_cardText=2131624050;

    public static final int search_badge=2131624010;

    public static final int search_bar=2131624009;

    public static final int search_button=2131624011;

    public static final int search_close_btn=2131624016;

    public static final int search_edit_frame=2131624012;

    public static final int search_go_btn=2131624018;

    public static final int search_mag_icon=2131624013;

    public static final int search_plate=2131624014;

    public static final int search_src_text=2131624015;

    public static final int search_voice_btn=2131624019;

    public static final int select_dialog_listview=2131624020;

    public static final int settings_text_view=2131624129;

    public static final int shortcut=2131623999;

    public static final int showCustom=2131623951;

    public static final int showHome=2131623952;

    public static final int showTitle=2131623953;

    public static final int signInButton=2131624115;

    public static final int sortInstalled=2131624040;

    public static final int sortName=2131624034;

    public static final int spinner=2131624025;

    public static final int split_action_bar=2131623943;

    public static final int src_atop=2131623957;

    public static final int src_in=2131623958;

    public static final int src_over=2131623959;

    public static final int standard=2131623971;

    public static final int startbutton=2131624044;

    public static final int status_bar_latest_event_content=2131624095;

    public static final int subBody=2131624131;

    public static final int subWait=2131624135;

    public static final int submit_area=2131624017;

    /**
     * These are numbered subBody 2131624131, State 2131624132, Verify 2131624133 and Buy
     * 2131624134, then subWait 2131624135 and screen_wait 2131624136. This order differs from the
     * order in the file.
     */
    public static final int subscriptionAllegroBuy=2131624134;

    public static final int subscriptionAllegroState=2131624132;

    public static final int subscriptionAllegroVerify=2131624133;

    public static final int supportNo=2131624141;

    public static final int supportRate=2131624140;

    public static final int supportShare=2131624075;

    public static final int tabMode=2131623947;

    public static final int tabs=2131624143;

    public static final int text=2131624103;

    public static final int text2=2131624101;

    public static final int textSpacerNoButtons=2131623993;

    public static final int textView1=2131624111;

    public static final int textViewWait=2131624137;

    public static final int time=2131624099;

    public static final int title=2131623986;

    public static final int title_template=2131623989;

    public static final int toDefaultCalendarChk=2131624022;

    public static final int tool_bar=2131624142;

    public static final int topPanel=2131623988;

    public static final int txtTitle=2131624120;

    public static final int ungrupedChk=2131624023;

    public static final int up=2131623944;

    public static final int useLogo=2131623954;

    public static final int webview=2131624081;

    public static final int wide=2131623972;

    public static final int withText=2131623969;

    /**
     * This is declared last but numbered low, at 2131623976. The highest value, 2131624158,
     * belongs to menu_exit.
     */
    public static final int wrap_content=2131623976;

}
