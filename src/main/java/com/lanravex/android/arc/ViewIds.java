/*
 * Gathers the int ids of views as public static final fields that callers read directly; the class
 * holds no other state or behaviour. The 102 fields take each value from 2131361792 to 2131361893
 * exactly once, so no two names share an id. Eight fields are set in their declarations and are
 * compile-time constants. The rest are assigned in the static initializer and are ordinary static
 * fields.
 */
package com.lanravex.android.arc;

/**
 * 뷰 resource id 상수
 */
public final class ViewIds {
    public static final int acceptNumInput;
    public static final int addLayout;
    public static final int agreementCheck;
    public static final int agreementText;
    public static final int allAcceptBtn;
    public static final int appName;
    public static final int applicationCheck;
    public static final int applicationImage;
    public static final int applicationLabel;
    public static final int applicationName;
    public static final int applicationReferenceLayout;
    public static final int btn_info;
    public static final int cancelBtn;
    public static final int checkImage;
    public static final int closeBtn;
    /**
     * As a constant set at its declaration, this value is copied into using classes at compile
     * time and may be a switch case label. At 2131361792 it is the lowest view id here, followed
     * by titleView at 2131361793.
     */
    public static final int closeLayout = 2131361792;
    public static final int connectBtn;
    public static final int contentLayout;
    public static final int controlTimeText;
    public static final int cpCodeEdit;
    public static final int deleteBtn;
    public static final int deviceIdText;
    public static final int endDateTimeText;
    public static final int forceShutdownBtn;
    public static final int groupSelectBtn;
    public static final int groupSelectedName;
    public static final int iconView;
    public static final int imageView;
    public static final int inputLayout;
    public static final int inputText;
    public static final int key0;
    public static final int key1;
    public static final int key2;
    public static final int key3;
    public static final int key4;
    public static final int key5;
    public static final int key6;
    public static final int key7;
    public static final int key8;
    public static final int key9;
    public static final int keyback;
    /**
     * keye1 at 2131361832 lies between key9 (2131361831) and key0 (2131361833), so the keypad ids
     * are contiguous from key1 to keyback but not in digit order.
     */
    public static final int keye1 = 2131361832;
    public static final int knoxSdkTestVersionBtn;
    public static final int layout;
    public static final int listView;
    public static final int loadingLayout;
    public static final int loadingProcess;
    public static final int loadingTextView;
    public static final int logoImage;
    public static final int mainLayout;
    public static final int message;
    public static final int messageLayout;
    public static final int messageText;
    public static final int moreBtn;
    public static final int nameEdit;
    public static final int nameText;
    public static final int negativeBtn;
    /**
     * The five notification fields are constants holding 2131361882 to 2131361886. In id order
     * they run notificationImage, notificationTitleText, notificationStartTimeText,
     * notificationContentText and notificationImage2, not the order in which they are declared
     * here.
     */
    public static final int notificationContentText = 2131361885;
    public static final int notificationImage = 2131361882;
    public static final int notificationImage2 = 2131361886;
    public static final int notificationStartTimeText = 2131361884;
    public static final int notificationTitleText = 2131361883;
    public static final int onceAcceptBtn;
    public static final int peerText;
    public static final int positiveBtn;
    public static final int progressBar;
    public static final int refreshBtn;
    public static final int registBtn;
    public static final int registDateText;
    public static final int registDeviceBtn;
    public static final int requestNameInput;
    public static final int requestPhoneInput;
    public static final int resultLayout;
    public static final int satisfactionGroup;
    public static final int satisfactionLayout;
    public static final int satisfactionRadio1;
    public static final int satisfactionRadio2;
    public static final int satisfactionRadio3;
    /**
     * satisfactionRadioNone is a constant at 2131361852, directly after satisfactionRadio3 at
     * 2131361851, so the four satisfaction choices occupy 2131361849 to 2131361852.
     */
    public static final int satisfactionRadioNone = 2131361852;
    public static final int saveBtn;
    public static final int scBtn;
    public static final int selectBtn;
    public static final int sendBtn;
    public static final int settingsBtn;
    public static final int shutdownBtn;
    public static final int startDateTimeText;
    public static final int statusText;
    public static final int subText;
    public static final int testBtn;
    public static final int testView;
    public static final int textView;
    public static final int textView2;
    public static final int textview_info;
    public static final int timeText;
    public static final int timerView;
    public static final int title;
    public static final int titleLayout;
    public static final int titleView;
    public static final int topLayout;
    public static final int waitLayout;
    public static final int webView;
    public static final int wrapperLayout;

    static {
        // Fields assigned here are not constant variables: reads go through the field at run time,
        // after this class is initialized. Unlike the eight fields set at declaration, none of
        // them may serve as a switch case label.
        acceptNumInput = 2131361822;
        addLayout = 2131361799;
        agreementCheck = 2131361871;
        agreementText = 2131361867;
        allAcceptBtn = 2131361863;
        appName = 2131361860;
        applicationCheck = 2131361802;
        applicationImage = 2131361800;
        applicationLabel = 2131361861;
        applicationName = 2131361801;
        applicationReferenceLayout = 2131361803;
        btn_info = 2131361887;
        cancelBtn = 2131361857;
        checkImage = 2131361890;
        closeBtn = 2131361795;
        connectBtn = 2131361821;
        contentLayout = 2131361869;
        controlTimeText = 2131361846;
        cpCodeEdit = 2131361872;
        deleteBtn = 2131361878;
        deviceIdText = 2131361870;
        endDateTimeText = 2131361845;
        forceShutdownBtn = 2131361808;
        groupSelectBtn = 2131361875;
        groupSelectedName = 2131361874;
        iconView = 2131361804;
        imageView = 2131361840;
        inputLayout = 2131361809;
        inputText = 2131361810;
        key0 = 2131361833;
        // key1 to key9 are 2131361823 to 2131361831, so key n equals key1 + n - 1 for n from 1 to
        // 9. That arithmetic fails for key0, which is 2131361833: key1 + (0 - 1) gives 2131361822,
        // the id of acceptNumInput.
        key1 = 2131361823;
        key2 = 2131361824;
        key3 = 2131361825;
        key4 = 2131361826;
        key5 = 2131361827;
        key6 = 2131361828;
        key7 = 2131361829;
        key8 = 2131361830;
        key9 = 2131361831;
        // keyback at 2131361834 follows key0 and is the last of the keypad ids.
        keyback = 2131361834;
        knoxSdkTestVersionBtn = 2131361893;
        layout = 2131361879;
        listView = 2131361796;
        loadingLayout = 2131361797;
        loadingProcess = 2131361820;
        loadingTextView = 2131361798;
        logoImage = 2131361818;
        mainLayout = 2131361817;
        message = 2131361841;
        messageLayout = 2131361814;
        messageText = 2131361815;
        moreBtn = 2131361835;
        nameEdit = 2131361873;
        nameText = 2131361888;
        negativeBtn = 2131361855;
        onceAcceptBtn = 2131361862;
        peerText = 2131361813;
        positiveBtn = 2131361856;
        progressBar = 2131361858;
        refreshBtn = 2131361838;
        registBtn = 2131361877;
        registDateText = 2131361876;
        registDeviceBtn = 2131361891;
        requestNameInput = 2131361865;
        requestPhoneInput = 2131361866;
        resultLayout = 2131361839;
        satisfactionGroup = 2131361848;
        satisfactionLayout = 2131361847;
        // The three radio ids are consecutive, 2131361849 to 2131361851, one above
        // satisfactionGroup at 2131361848 and two above satisfactionLayout at 2131361847.
        satisfactionRadio1 = 2131361849;
        satisfactionRadio2 = 2131361850;
        satisfactionRadio3 = 2131361851;
        saveBtn = 2131361794;
        scBtn = 2131361806;
        selectBtn = 2131361881;
        sendBtn = 2131361811;
        settingsBtn = 2131361892;
        shutdownBtn = 2131361807;
        startDateTimeText = 2131361844;
        statusText = 2131361819;
        subText = 2131361889;
        testBtn = 2131361837;
        testView = 2131361836;
        textView = 2131361842;
        textView2 = 2131361843;
        textview_info = 2131361864;
        timeText = 2131361816;
        timerView = 2131361805;
        title = 2131361854;
        titleLayout = 2131361853;
        // titleView is 2131361793, while title is 2131361854 and titleLayout is 2131361853, so
        // these similar names are distinct ids.
        titleView = 2131361793;
        topLayout = 2131361859;
        waitLayout = 2131361868;
        webView = 2131361880;
        // wrapperLayout at 2131361812 is the final assignment. Any new field not set at its
        // declaration needs its own line in this block, since a static final field left unassigned
        // by both its declaration and the initializer will not compile.
        wrapperLayout = 2131361812;
    }
}
