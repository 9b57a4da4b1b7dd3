/*
 * Declares fixed integer identifiers, sorted into nested classes by kind, with no methods and no
 * state beyond constant values. Within each nested class every value shares the same upper sixteen
 * bits, such as 0x7f04 in Attr and 0x7f0a in Id. The lower bits rise in step with the field names'
 * character-code sort order, often with gaps. Styleable links the groups: its two int arrays hold
 * Attr values, and its scalar fields are positions into those arrays. Callers read everything by
 * qualified name, so the nested class chosen decides which value a shared name yields.
 */
package unnamed;

/**
 * Acts only as a namespace for the nested groups and declares no members of its own. Every int
 * field below is a constant variable under the Java language rules, so its value is inlined at
 * compile time into each class that reads it. Changing a value here therefore has no effect on
 * callers until they are recompiled as well. The two int arrays in Styleable are not constants;
 * callers reach them through a shared reference at run time.
 */
public final class AppResources {
    /**
     * Holds one entry whose value, 0x7f030000, has all lower sixteen bits zero, so it is the first
     * and only entry of its block.
     */
    public static final class ArcColorDefaults {
        public static final int arc_colors_default = 0x7f030000;
    }

    /**
     * Of the twenty fields here, the seventeen arc_ fields take consecutive values from 0x7f040039
     * to 0x7f040049 in name order. The last three fields jump far ahead, so no value in this group
     * can be computed from a base plus an offset across the whole list.
     */
    public static final class Attr {
        /**
         * arc_border_color is also element 0 of Styleable.ArcSeekBar, and every following arc_
         * field lines up the same way with the next array element. Changing an arc_ value here
         * without changing the array would make the Styleable index fields select a different
         * attribute than their names say.
         */
        public static final int arc_border_color = 0x7f040039;
        public static final int arc_border_width = 0x7f04003a;
        public static final int arc_colors = 0x7f04003b;
        public static final int arc_max = 0x7f04003c;
        public static final int arc_min = 0x7f04003d;
        public static final int arc_open_angle = 0x7f04003e;
        public static final int arc_progress = 0x7f04003f;
        public static final int arc_radiobackground = 0x7f040040;
        public static final int arc_rotate_angle = 0x7f040041;
        public static final int arc_shadow_radius = 0x7f040042;
        public static final int arc_thumb_color = 0x7f040043;
        public static final int arc_thumb_mode = 0x7f040044;
        public static final int arc_thumb_radius = 0x7f040045;
        public static final int arc_thumb_shadow_color = 0x7f040046;
        public static final int arc_thumb_shadow_radius = 0x7f040047;
        public static final int arc_thumb_width = 0x7f040048;
        public static final int arc_width = 0x7f040049;
        /**
         * lineColor, selectedTextColor and textSize reappear as elements 0, 6 and 7 of
         * Styleable.PickerView. That is why PickerView_lineColor, PickerView_selectedTextColor and
         * PickerView_textSize hold exactly those indices.
         */
        public static final int lineColor = 0x7f0402d2;
        public static final int selectedTextColor = 0x7f0403d6;
        public static final int textSize = 0x7f040491;
    }

    /**
     * Follows the same name ordering as the other groups. black, blue, colorPrimary, red, white
     * and your_custom_color take ascending values with gaps between them, for example from blue at
     * 0x7f060029 to colorPrimary at 0x7f060038.
     */
    public static final class Color {
        public static final int black = 0x7f060028;
        public static final int blue = 0x7f060029;
        public static final int colorPrimary = 0x7f060038;
        public static final int red = 0x7f0602e3;
        public static final int white = 0x7f0602f2;
        public static final int your_custom_color = 0x7f0602f3;
    }

    /**
     * self_btn_bg here is 0x7f0800e6, while Mipmap.self_btn_bg is 0x7f0f0040. The same field name
     * in two groups yields two different values, so a caller must qualify it with the intended
     * nested class.
     */
    public static final class Drawable2 {
        public static final int appicon_background = 0x7f080079;
        public static final int customprogressbar = 0x7f080084;
        public static final int ic_launcher_background = 0x7f080094;
        public static final int ic_launcher_foreground = 0x7f080095;
        public static final int self_btn_bg = 0x7f0800e6;
    }

    /**
     * Holds four consecutive values from 0x7f090000 to 0x7f090003, ordered by name: expansiva,
     * then expansiva_bold, expansiva_bold_italic and expansiva_italic.
     */
    public static final class Font {
        public static final int expansiva = 0x7f090000;
        public static final int expansiva_bold = 0x7f090001;
        public static final int expansiva_bold_italic = 0x7f090002;
        public static final int expansiva_italic = 0x7f090003;
    }

    /**
     * This is the largest group. Names are ordered by plain character code, so every name that
     * starts with an uppercase letter precedes those that start with a lowercase one: YesBtn is
     * 0x7f0a00b8 and the next field, arc_seek_bar, is 0x7f0a00fd. Values rise strictly with that
     * order, so no two Id fields share a value, and any of them can serve as a case label in one
     * switch without a duplicate-label clash.
     */
    public static final class Id {
        /**
         * APPVersionTx takes the first value, 0x7f0a0001, ahead of ActivityMain_Logo, because
         * uppercase P (0x50) sorts before lowercase c (0x63).
         */
        public static final int APPVersionTx = 0x7f0a0001;
        public static final int ActivityMain_Logo = 0x7f0a0002;
        public static final int Autotip = 0x7f0a0003;
        public static final int Autotip1 = 0x7f0a0004;
        /**
         * Values skip numbers inside the sequence: BECVloBtn is 0x7f0a0005 and the next field,
         * BattNumBtn, is 0x7f0a0008. BECVloBtn comes first because uppercase E sorts before
         * lowercase a.
         */
        public static final int BECVloBtn = 0x7f0a0005;
        public static final int BattNumBtn = 0x7f0a0008;
        public static final int BleConnectedLayout1 = 0x7f0a0009;
        public static final int BleDialogTip = 0x7f0a000a;
        public static final int BleDialog_ConnectedTip = 0x7f0a000b;
        public static final int BleDialog_ConnectedTx = 0x7f0a000c;
        public static final int BleDialog_ListView = 0x7f0a000d;
        public static final int BleImg = 0x7f0a000e;
        public static final int BleItemBg = 0x7f0a000f;
        public static final int BleLayoutBg1 = 0x7f0a0010;
        public static final int BleNorConnectTip1 = 0x7f0a0011;
        public static final int BleReturn_Btn = 0x7f0a0012;
        public static final int BleScanBtn = 0x7f0a0013;
        /**
         * CacnleBtn and CancleBtn are two distinct fields with adjacent values, 0x7f0a0015 and
         * 0x7f0a0016. Each name must be used exactly as spelled to reach its own value.
         */
        public static final int CacnleBtn = 0x7f0a0015;
        public static final int CancleBtn = 0x7f0a0016;
        /**
         * CompensateBtn also exists in StringRes, with the value 0x7f110001, whereas this one is
         * 0x7f0a0017. The two are not interchangeable even though the names match.
         */
        public static final int CompensateBtn = 0x7f0a0017;
        public static final int ConnectedName1 = 0x7f0a0018;
        public static final int ConnectwarnTx = 0x7f0a0019;
        public static final int Cutoff = 0x7f0a001a;
        public static final int Debugtx = 0x7f0a001b;
        public static final int DemoDialogBg = 0x7f0a001c;
        public static final int DemoDialogTip1 = 0x7f0a001d;
        public static final int DemoDialogTip2 = 0x7f0a001e;
        public static final int DemoDialogTip3 = 0x7f0a001f;
        public static final int DemoImg = 0x7f0a0020;
        public static final int DemoNextBtn = 0x7f0a0021;
        public static final int DeviceTip = 0x7f0a0022;
        public static final int DeviceTx = 0x7f0a0023;
        public static final int DragBrake = 0x7f0a0024;
        public static final int DragSetBtn = 0x7f0a0025;
        public static final int ERPMbtn = 0x7f0a0026;
        public static final int EnterAngleBtn = 0x7f0a0027;
        public static final int ErpmSetBtn = 0x7f0a0028;
        public static final int ErpmValue = 0x7f0a0029;
        public static final int Erpmtx = 0x7f0a002a;
        public static final int Erpmtx2 = 0x7f0a002b;
        /**
         * FILL and FILL_STROKE sit next to each other at 0x7f0a002c and 0x7f0a002d. STROKE,
         * however, lands at 0x7f0a0077, between ReverseForce and SaveDialogBg, because it sorts
         * among the S names. Grouping names by meaning gives no hint of their values.
         */
        public static final int FILL = 0x7f0a002c;
        public static final int FILL_STROKE = 0x7f0a002d;
        public static final int FindVersionTx = 0x7f0a002f;
        public static final int FirstDebug = 0x7f0a0030;
        public static final int FirstLayoutBg = 0x7f0a0031;
        public static final int FirstLayout_BleBtn = 0x7f0a0032;
        public static final int FirstLayout_ReturnBtn = 0x7f0a0033;
        public static final int FirstLayout_ReturnBtn1 = 0x7f0a0034;
        public static final int FirstLayout_SetBtn = 0x7f0a0035;
        public static final int FirstLayout_SetImg = 0x7f0a0036;
        public static final int FirstLayout_SetVersion = 0x7f0a0037;
        public static final int FirstSetLayout2_BleBtn = 0x7f0a0038;
        public static final int FirstSetLayout_BleBtn = 0x7f0a0039;
        public static final int FirstSetLayout_RetrunBtn = 0x7f0a003a;
        public static final int FirstSetLayout_Tip = 0x7f0a003b;
        public static final int FirstSetLayout_WarnTip = 0x7f0a003c;
        public static final int FirstSetSaveBtn = 0x7f0a003d;
        public static final int Firstlayout_ErroIcon = 0x7f0a003e;
        public static final int Firstlayout_ErroTip = 0x7f0a003f;
        public static final int FunSetDefault = 0x7f0a0040;
        public static final int FunSetDilaogBg = 0x7f0a0041;
        public static final int FunSetListView = 0x7f0a0042;
        public static final int FunSetTip = 0x7f0a0043;
        public static final int HandSetBtn = 0x7f0a0044;
        public static final int Handsettx = 0x7f0a0045;
        public static final int InitialbreakBtn = 0x7f0a0046;
        public static final int InputRateTip = 0x7f0a0047;
        public static final int ItemImg = 0x7f0a0048;
        public static final int ItemTip = 0x7f0a0049;
        public static final int ItemValue = 0x7f0a004a;
        public static final int LanguageBtn = 0x7f0a004b;
        public static final int Lipo = 0x7f0a004c;
        public static final int ListSureBtn1 = 0x7f0a004d;
        public static final int ListTip1 = 0x7f0a004e;
        public static final int ListView1 = 0x7f0a004f;
        public static final int LocalValueTip = 0x7f0a0050;
        public static final int LocalValueTx = 0x7f0a0051;
        public static final int LocalVersionTx = 0x7f0a0052;
        public static final int LowBtproBtn = 0x7f0a0053;
        public static final int MainBg = 0x7f0a0055;
        public static final int MaxBreakBtn = 0x7f0a0056;
        public static final int MaxDragSetBtn = 0x7f0a0057;
        public static final int MaxReversForceBtn = 0x7f0a0058;
        /**
         * Maxforward, Motordirection, NeutralRange, OperatingMmode, RatioTx, Voltage and the four
         * m…It fields all have same-named twins in StringRes, each with a 0x7f11 value. Code that
         * looks up one of these by name must pick the group deliberately.
         */
        public static final int Maxforward = 0x7f0a0059;
        public static final int Motor = 0x7f0a005a;
        public static final int MotorSetBtn = 0x7f0a005b;
        public static final int Motordirection = 0x7f0a005c;
        public static final int Motorsettx = 0x7f0a005d;
        public static final int NOBtn = 0x7f0a005e;
        public static final int NORBtn = 0x7f0a005f;
        public static final int NeutralRange = 0x7f0a0061;
        public static final int NewVersionImg = 0x7f0a0062;
        public static final int OperMode = 0x7f0a0063;
        public static final int OperatingMmode = 0x7f0a0064;
        public static final int OutputTx = 0x7f0a0065;
        public static final int Progresstx = 0x7f0a0066;
        public static final int Punch = 0x7f0a0067;
        public static final int REVBtn = 0x7f0a0068;
        public static final int REVLine = 0x7f0a0069;
        public static final int RatioTx = 0x7f0a006a;
        public static final int Refeshimg = 0x7f0a006b;
        public static final int RelativeLayoutBg = 0x7f0a006c;
        public static final int ResetBtn = 0x7f0a006d;
        public static final int RetrunDialogBg = 0x7f0a006e;
        public static final int RetrunDialogTip = 0x7f0a006f;
        public static final int ReturnDilaog_Btn = 0x7f0a0070;
        public static final int Return_Btn = 0x7f0a0071;
        public static final int ReverseForce = 0x7f0a0072;
        public static final int STROKE = 0x7f0a0077;
        public static final int SaveDialogBg = 0x7f0a0079;
        public static final int SaveDialogImg = 0x7f0a007a;
        public static final int SaveDialogTip = 0x7f0a007b;
        public static final int SaveDialogTx = 0x7f0a007c;
        public static final int SaveDilaogClose_Btn = 0x7f0a007d;
        public static final int SaveOkBtn = 0x7f0a007e;
        public static final int SecondeLayouEPATx = 0x7f0a007f;
        public static final int SecondeLayouTHTx = 0x7f0a0080;
        public static final int SecondeLayoutEPAbg = 0x7f0a0081;
        public static final int SecondeLayoutResetBtn = 0x7f0a0082;
        public static final int SecondeLayoutSTbg = 0x7f0a0083;
        public static final int SecondeLayoutStTx = 0x7f0a0084;
        public static final int SecondeLayoutTHbg = 0x7f0a0085;
        public static final int SetItemLayoutBg = 0x7f0a0086;
        public static final int SetTip = 0x7f0a0087;
        /**
         * Slider1 through Slider20 take the consecutive values 0x7f0a0088 to 0x7f0a009b, but in
         * string order: Slider1, Slider10 to Slider19, Slider2, Slider20, then Slider3 to Slider9.
         * So Slider2 is 0x7f0a0093, not Slider1 plus 1. Code that picks a slider by number needs
         * an explicit table of these fields rather than arithmetic.
         */
        public static final int Slider1 = 0x7f0a0088;
        public static final int Slider10 = 0x7f0a0089;
        public static final int Slider11 = 0x7f0a008a;
        public static final int Slider12 = 0x7f0a008b;
        public static final int Slider13 = 0x7f0a008c;
        public static final int Slider14 = 0x7f0a008d;
        public static final int Slider15 = 0x7f0a008e;
        public static final int Slider16 = 0x7f0a008f;
        public static final int Slider17 = 0x7f0a0090;
        public static final int Slider18 = 0x7f0a0091;
        public static final int Slider19 = 0x7f0a0092;
        public static final int Slider2 = 0x7f0a0093;
        public static final int Slider20 = 0x7f0a0094;
        public static final int Slider3 = 0x7f0a0095;
        public static final int Slider4 = 0x7f0a0096;
        public static final int Slider5 = 0x7f0a0097;
        public static final int Slider6 = 0x7f0a0098;
        public static final int Slider7 = 0x7f0a0099;
        public static final int Slider8 = 0x7f0a009a;
        public static final int Slider9 = 0x7f0a009b;
        public static final int StartupModeBtn = 0x7f0a009c;
        public static final int SureBtn = 0x7f0a009d;
        public static final int THNORBtn = 0x7f0a009e;
        public static final int THREVBtn = 0x7f0a009f;
        public static final int THREVLine = 0x7f0a00a0;
        public static final int TemperatureItemBg1 = 0x7f0a00a3;
        public static final int TemperatureItemBg2 = 0x7f0a00a4;
        public static final int TemperatureTx1 = 0x7f0a00a5;
        public static final int TemperatureTx2 = 0x7f0a00a6;
        public static final int ThrottleBtn = 0x7f0a00a7;
        public static final int ThrottleDes = 0x7f0a00a8;
        public static final int Tip0 = 0x7f0a00a9;
        public static final int TipLayout = 0x7f0a00aa;
        public static final int TrailingAcc = 0x7f0a00ab;
        public static final int UnitTip = 0x7f0a00ac;
        public static final int UnitTip1 = 0x7f0a00ad;
        public static final int UpdateSuccTip = 0x7f0a00ae;
        public static final int UpdateTip = 0x7f0a00af;
        public static final int VerisonTx = 0x7f0a00b0;
        public static final int Voltage = 0x7f0a00b1;
        public static final int VoltageBgImg = 0x7f0a00b2;
        public static final int VoltageBgImg1 = 0x7f0a00b3;
        public static final int VoltageBgImg2 = 0x7f0a00b4;
        public static final int VoltageItemBg = 0x7f0a00b5;
        public static final int VoltageTx = 0x7f0a00b6;
        public static final int WarnTip = 0x7f0a00b7;
        public static final int YesBtn = 0x7f0a00b8;
        /**
         * Names starting with a lowercase letter begin here and continue the ascending sequence
         * with wider gaps, from 0x7f0a00fd up to viewpagertx at 0x7f0a02d1.
         */
        public static final int arc_seek_bar = 0x7f0a00fd;
        public static final int bleConnectTip = 0x7f0a010a;
        public static final int bleitemName = 0x7f0a010b;
        public static final int checkVoltageBtn = 0x7f0a0124;
        public static final int debugtx111 = 0x7f0a0141;
        public static final int gline = 0x7f0a0186;
        public static final int handimg = 0x7f0a018d;
        public static final int imageView = 0x7f0a019b;
        public static final int imageView2 = 0x7f0a019c;
        public static final int imageView3 = 0x7f0a019d;
        public static final int imageView4 = 0x7f0a019e;
        public static final int list_itembg = 0x7f0a01b5;
        public static final int listtx = 0x7f0a01b6;
        public static final int mMaxForwdIt = 0x7f0a01b9;
        public static final int mThroTtledesIt = 0x7f0a01ba;
        public static final int mTorsionForceIt = 0x7f0a01bb;
        public static final int mTrailingAccIt = 0x7f0a01bc;
        public static final int motorimg = 0x7f0a01e0;
        public static final int okBtn = 0x7f0a020c;
        public static final int percentRelativeLayout = 0x7f0a022c;
        public static final int scrollView2 = 0x7f0a024c;
        public static final int scrollView3 = 0x7f0a024d;
        public static final int selectedBg = 0x7f0a025b;
        public static final int sliderView = 0x7f0a0267;
        public static final int staticCircularProgressBar = 0x7f0a027d;
        public static final int testdebugtx = 0x7f0a0293;
        public static final int textView = 0x7f0a029b;
        public static final int textView2 = 0x7f0a029c;
        public static final int textView3 = 0x7f0a029d;
        public static final int textView4 = 0x7f0a029e;
        public static final int textView5 = 0x7f0a029f;
        public static final int textView6 = 0x7f0a02a0;
        public static final int topbtnview = 0x7f0a02b1;
        public static final int view = 0x7f0a02c9;
        public static final int view_pagerbg = 0x7f0a02cb;
        public static final int viewpagertx = 0x7f0a02d1;
    }

    /**
     * The seven activity_ entries are consecutive, from 0x7f0d002d to 0x7f0d0033. After them the
     * values jump, for example from demodialoglayout at 0x7f0d0038 to first_setlayout2 at
     * 0x7f0d0049.
     */
    public static final class Layout {
        public static final int activity_first_layout = 0x7f0d002d;
        public static final int activity_first_set_layout = 0x7f0d002e;
        /**
         * activity_first_set_layout_1 and its _1_cp variant sort before
         * activity_first_set_layout_cp, because the digit 1 (0x31) has a lower character code than
         * c (0x63). That is why the unnumbered _cp layout gets the higher value, 0x7f0d0031.
         */
        public static final int activity_first_set_layout_1 = 0x7f0d002f;
        public static final int activity_first_set_layout_1_cp = 0x7f0d0030;
        public static final int activity_first_set_layout_cp = 0x7f0d0031;
        public static final int activity_main = 0x7f0d0032;
        public static final int activity_seconde_layout = 0x7f0d0033;
        public static final int bledialog = 0x7f0d0034;
        public static final int bleitem = 0x7f0d0035;
        public static final int calibrationdialog = 0x7f0d0036;
        public static final int demodialoglayout = 0x7f0d0038;
        public static final int first_setlayout2 = 0x7f0d0049;
        public static final int first_setlayout2_cp = 0x7f0d004a;
        public static final int funsetdialog = 0x7f0d004b;
        public static final int list_item = 0x7f0d004c;
        public static final int loadingdialog = 0x7f0d004d;
        public static final int motordialog = 0x7f0d0061;
        public static final int returndialog = 0x7f0d0088;
        public static final int savedialog = 0x7f0d0089;
        public static final int setitemlayout = 0x7f0d008d;
        public static final int sliderview = 0x7f0d008e;
        public static final int testdialog = 0x7f0d0090;
        public static final int updatedialog = 0x7f0d0091;
        public static final int updatedialog1 = 0x7f0d0092;
        public static final int updatedialog2 = 0x7f0d0093;
        public static final int viewpager_item = 0x7f0d0094;
    }

    /**
     * Many entries come in _nor/_sel pairs, such as info_blebtn_nor at 0x7f0f000b and
     * info_blebtn_sel at 0x7f0f000c. Each pair is adjacent because the two names differ only in
     * that suffix, and n sorts right before s whenever no other name falls between them.
     */
    public static final class Mipmap {
        public static final int app = 0x7f0f0000;
        public static final int appicon = 0x7f0f0001;
        public static final int appicon_foreground = 0x7f0f0002;
        public static final int appicon_round = 0x7f0f0003;
        public static final int connect_list_bg = 0x7f0f0004;
        public static final int connect_list_logo = 0x7f0f0005;
        public static final int dagou = 0x7f0f0006;
        public static final int dainji_icon = 0x7f0f0007;
        public static final int ic_launcher = 0x7f0f0008;
        public static final int ic_launcher_round = 0x7f0f0009;
        public static final int icon = 0x7f0f000a;
        public static final int info_blebtn_nor = 0x7f0f000b;
        public static final int info_blebtn_sel = 0x7f0f000c;
        public static final int info_bleicon = 0x7f0f000d;
        public static final int info_bleitem_bgimg = 0x7f0f000e;
        /**
         * The four info_dial_graduation_ entries run from 0x7f0f000f to 0x7f0f0012 in name order:
         * bg0 and bg1 come before nor and sel, because digits sort before letters.
         */
        public static final int info_dial_graduation_bg0 = 0x7f0f000f;
        public static final int info_dial_graduation_bg1 = 0x7f0f0010;
        public static final int info_dial_graduation_nor = 0x7f0f0011;
        public static final int info_dial_graduation_sel = 0x7f0f0012;
        public static final int info_dial_refer = 0x7f0f0013;
        public static final int info_item_nextimg = 0x7f0f0014;
        public static final int info_itembgimg = 0x7f0f0015;
        public static final int info_itemvlbgimg = 0x7f0f0016;
        public static final int info_return_nor = 0x7f0f0017;
        public static final int info_return_sel = 0x7f0f0018;
        public static final int info_setbgimg = 0x7f0f0019;
        public static final int info_seticon_nor = 0x7f0f001a;
        public static final int info_seticon_sel = 0x7f0f001b;
        public static final int info_tiperricon = 0x7f0f001c;
        public static final int info_tipwaricon = 0x7f0f001d;
        public static final int info_txtbtmline = 0x7f0f001e;
        public static final int languagenor = 0x7f0f001f;
        public static final int languagesel = 0x7f0f0020;
        public static final int load = 0x7f0f0021;
        public static final int main = 0x7f0f0022;
        public static final int main_bgimg = 0x7f0f0023;
        public static final int main_enter_bgimg = 0x7f0f0024;
        public static final int main_gyro_icon = 0x7f0f0025;
        public static final int main_lagebtnbgimg = 0x7f0f0026;
        public static final int main_listbgimg = 0x7f0f0027;
        public static final int main_motor_icon = 0x7f0f0028;
        public static final int main_refresh_nor = 0x7f0f0029;
        public static final int main_refresh_sel = 0x7f0f002a;
        public static final int main_tbimage = 0x7f0f002b;
        public static final int main_txtbtmlineimg = 0x7f0f002c;
        public static final int newimg = 0x7f0f002d;
        public static final int parm_bgimg = 0x7f0f002e;
        public static final int parm_btn_bgimg = 0x7f0f002f;
        public static final int parm_item_bgimg = 0x7f0f0030;
        public static final int parm_item_nextimg = 0x7f0f0031;
        public static final int parm_rccheck_bgimg = 0x7f0f0032;
        public static final int parm_rccheck_ic = 0x7f0f0033;
        public static final int parm_rccheckstep1 = 0x7f0f0034;
        public static final int parm_rccheckstep2 = 0x7f0f0035;
        public static final int parm_rccheckstep3 = 0x7f0f0036;
        public static final int parm_reutrn_nor = 0x7f0f0037;
        public static final int parm_reutrn_sel = 0x7f0f0038;
        /**
         * parm_save_err, parm_save_ing and parm_save_ok are consecutive, from 0x7f0f0039 to
         * 0x7f0f003b, in alphabetical order of their last part.
         */
        public static final int parm_save_err = 0x7f0f0039;
        public static final int parm_save_ing = 0x7f0f003a;
        public static final int parm_save_ok = 0x7f0f003b;
        public static final int prog = 0x7f0f003c;
        public static final int refesh = 0x7f0f003d;
        public static final int search_icon = 0x7f0f003e;
        public static final int search_icon_0 = 0x7f0f003f;
        public static final int self_btn_bg = 0x7f0f0040;
        public static final int slider_bg = 0x7f0f0041;
        public static final int slider_th = 0x7f0f0042;
        /**
         * speed_nor_0 to speed_nor_19 use the same string ordering as Slider: speed_nor_1 is
         * 0x7f0f0044 but speed_nor_2 is 0x7f0f004f. The speed_sel_ block follows in the same
         * order, so for every N from 0 to 19, speed_sel_N equals speed_nor_N plus 0x14 (twenty).
         * For example, speed_nor_9 is 0x7f0f0056 and speed_sel_9 is 0x7f0f006a.
         */
        public static final int speed_nor_0 = 0x7f0f0043;
        public static final int speed_nor_1 = 0x7f0f0044;
        public static final int speed_nor_10 = 0x7f0f0045;
        public static final int speed_nor_11 = 0x7f0f0046;
        public static final int speed_nor_12 = 0x7f0f0047;
        public static final int speed_nor_13 = 0x7f0f0048;
        public static final int speed_nor_14 = 0x7f0f0049;
        public static final int speed_nor_15 = 0x7f0f004a;
        public static final int speed_nor_16 = 0x7f0f004b;
        public static final int speed_nor_17 = 0x7f0f004c;
        public static final int speed_nor_18 = 0x7f0f004d;
        public static final int speed_nor_19 = 0x7f0f004e;
        public static final int speed_nor_2 = 0x7f0f004f;
        public static final int speed_nor_3 = 0x7f0f0050;
        public static final int speed_nor_4 = 0x7f0f0051;
        public static final int speed_nor_5 = 0x7f0f0052;
        public static final int speed_nor_6 = 0x7f0f0053;
        public static final int speed_nor_7 = 0x7f0f0054;
        public static final int speed_nor_8 = 0x7f0f0055;
        public static final int speed_nor_9 = 0x7f0f0056;
        public static final int speed_sel_0 = 0x7f0f0057;
        public static final int speed_sel_1 = 0x7f0f0058;
        public static final int speed_sel_10 = 0x7f0f0059;
        public static final int speed_sel_11 = 0x7f0f005a;
        public static final int speed_sel_12 = 0x7f0f005b;
        public static final int speed_sel_13 = 0x7f0f005c;
        public static final int speed_sel_14 = 0x7f0f005d;
        public static final int speed_sel_15 = 0x7f0f005e;
        public static final int speed_sel_16 = 0x7f0f005f;
        public static final int speed_sel_17 = 0x7f0f0060;
        public static final int speed_sel_18 = 0x7f0f0061;
        public static final int speed_sel_19 = 0x7f0f0062;
        public static final int speed_sel_2 = 0x7f0f0063;
        public static final int speed_sel_3 = 0x7f0f0064;
        public static final int speed_sel_4 = 0x7f0f0065;
        public static final int speed_sel_5 = 0x7f0f0066;
        public static final int speed_sel_6 = 0x7f0f0067;
        public static final int speed_sel_7 = 0x7f0f0068;
        public static final int speed_sel_8 = 0x7f0f0069;
        public static final int speed_sel_9 = 0x7f0f006a;
        public static final int text_bg_long = 0x7f0f006b;
        public static final int text_bg_short = 0x7f0f006c;
        public static final int viewbg = 0x7f0f006d;
        public static final int wds_blelist_bgimg = 0x7f0f006e;
        /**
         * The wds_close_big_ pair sorts ahead of the wds_close_ pair because b comes before n.
         * Each pair still holds adjacent values, 0x7f0f006f and 0x7f0f0070, then 0x7f0f0071 and
         * 0x7f0f0072.
         */
        public static final int wds_close_big_nor = 0x7f0f006f;
        public static final int wds_close_big_sel = 0x7f0f0070;
        public static final int wds_close_nor = 0x7f0f0071;
        public static final int wds_close_sel = 0x7f0f0072;
        public static final int wds_lage_bgimg = 0x7f0f0073;
        public static final int wds_save_bgimg_b = 0x7f0f0074;
        public static final int wds_save_bgimg_s = 0x7f0f0075;
        public static final int wds_tip_bgimg = 0x7f0f0076;
    }

    /**
     * String entries start at 0x7f110000 with the uppercase names. After Voltage at 0x7f110019,
     * the next value is allReset1 at 0x7f110035, so a range check over this group cannot assume
     * the values are contiguous.
     */
    public static final class StringRes {
        public static final int Aligin = 0x7f110000;
        public static final int CompensateBtn = 0x7f110001;
        public static final int DeviceNameTip = 0x7f110002;
        public static final int EnCdeErTip = 0x7f110003;
        public static final int ErpmInput = 0x7f110004;
        public static final int MOTOR = 0x7f110005;
        public static final int MaxBreak = 0x7f110006;
        public static final int Maxforward = 0x7f110007;
        public static final int MosToptTip = 0x7f110008;
        public static final int Motordirection = 0x7f110009;
        public static final int MtrToptTip = 0x7f11000a;
        public static final int NeutralRange = 0x7f11000b;
        public static final int No = 0x7f11000c;
        public static final int OK = 0x7f11000d;
        public static final int OperatingMmode = 0x7f11000e;
        public static final int RatioTx = 0x7f11000f;
        public static final int Reset = 0x7f110010;
        public static final int Reset1 = 0x7f110011;
        public static final int Returntip = 0x7f110012;
        public static final int SetUp = 0x7f110013;
        public static final int Temperature1 = 0x7f110014;
        public static final int Temperature2 = 0x7f110015;
        public static final int Tip = 0x7f110016;
        public static final int Update = 0x7f110017;
        public static final int Update2 = 0x7f110018;
        public static final int Voltage = 0x7f110019;
        public static final int allReset1 = 0x7f110035;
        public static final int app_name = 0x7f110037;
        public static final int appversion = 0x7f110039;
        public static final int auto = 0x7f11003a;
        public static final int batnumtip = 0x7f11003b;
        public static final int becvlotip = 0x7f11003c;
        public static final int biaisc_set = 0x7f11003d;
        public static final int ble = 0x7f11003e;
        public static final int cancle = 0x7f11004c;
        public static final int canconnect = 0x7f11004d;
        public static final int clicktip = 0x7f110052;
        public static final int closeapp = 0x7f110053;
        public static final int compensate1 = 0x7f110054;
        public static final int complete = 0x7f110055;
        public static final int connected2 = 0x7f110056;
        public static final int connectip = 0x7f110057;
        public static final int connectno = 0x7f110058;
        /**
         * default0, default60 and default70 are separate identifiers whose digits belong only to
         * the names; their values are simply 0x7f110059, 0x7f11005a and 0x7f11005b in sort order.
         */
        public static final int default0 = 0x7f110059;
        public static final int default60 = 0x7f11005a;
        public static final int default70 = 0x7f11005b;
        public static final int defaultbec = 0x7f11005c;
        public static final int defaultlow = 0x7f11005d;
        public static final int defaultmax = 0x7f11005e;
        public static final int defaultmax1 = 0x7f11005f;
        public static final int defaultmax2 = 0x7f110060;
        public static final int defaultmax3 = 0x7f110061;
        public static final int defaultmax4 = 0x7f110062;
        public static final int defaultmax5 = 0x7f110063;
        public static final int defaultmax6 = 0x7f110064;
        public static final int defaultmode = 0x7f110065;
        public static final int defaultmode1 = 0x7f110066;
        public static final int defaultstr = 0x7f110067;
        public static final int disconnect = 0x7f110068;
        public static final int disconnecttip = 0x7f110069;
        public static final int dragsettip = 0x7f11006a;
        public static final int enSetActError = 0x7f11006b;
        public static final int enter = 0x7f11006c;
        public static final int enterangle = 0x7f11006d;
        public static final int equalinit = 0x7f11006e;
        public static final int fail1 = 0x7f110074;
        public static final int fail2 = 0x7f110075;
        public static final int findversion = 0x7f110076;
        public static final int fwUpdateOk = 0x7f110077;
        public static final int handset = 0x7f110078;
        public static final int handset1 = 0x7f110079;
        public static final int hansetip1 = 0x7f11007a;
        public static final int hansetip2 = 0x7f11007b;
        public static final int hansetip3 = 0x7f11007c;
        public static final int hight = 0x7f11007e;
        public static final int initialbreaktip = 0x7f110080;
        public static final int isconnect = 0x7f110081;
        public static final int list = 0x7f110083;
        public static final int loading = 0x7f110084;
        public static final int localdata = 0x7f110085;
        public static final int localvalue = 0x7f110086;
        public static final int low = 0x7f110087;
        public static final int lowprotip = 0x7f110088;
        public static final int lowtip = 0x7f110089;
        public static final int lowtip1 = 0x7f11008a;
        public static final int mMaxForwdIt = 0x7f11009b;
        public static final int mThroTtledesIt = 0x7f11009c;
        public static final int mTorsionForceIt = 0x7f11009d;
        public static final int mTrailingAccIt = 0x7f11009e;
        public static final int maxdragsettip = 0x7f1100b5;
        public static final int maxreverstip = 0x7f1100b6;
        public static final int middle = 0x7f1100b7;
        /**
         * mode1 to mode4 are consecutive (0x7f1100b8 to 0x7f1100bb), so here a one-digit suffix
         * does map to mode1 plus N minus 1. For example, mode3 is 0x7f1100b8 plus 2, which is
         * 0x7f1100ba.
         */
        public static final int mode1 = 0x7f1100b8;
        public static final int mode2 = 0x7f1100b9;
        public static final int mode3 = 0x7f1100ba;
        public static final int mode4 = 0x7f1100bb;
        public static final int motorset = 0x7f1100bc;
        public static final int motorset1 = 0x7f1100bd;
        public static final int motortip = 0x7f1100be;
        public static final int motortip1 = 0x7f1100bf;
        public static final int mtck_setsucc = 0x7f1100c0;
        public static final int next = 0x7f1100ff;
        public static final int noprotect = 0x7f110100;
        public static final int nosave = 0x7f110101;
        public static final int nosave1 = 0x7f110102;
        public static final int notOpenBleTip = 0x7f110103;
        public static final int outputrate = 0x7f110104;
        public static final int rcNotMidTip = 0x7f11010a;
        /**
         * sate0 to sate3 are consecutive as well, so sate0 plus N holds for N from 0 to 3. For
         * example, sate2 is 0x7f11010b plus 2, which is 0x7f11010d. Unlike Slider or speed_nor_,
         * no two-digit suffix breaks the run.
         */
        public static final int sate0 = 0x7f11010b;
        public static final int sate1 = 0x7f11010c;
        public static final int sate2 = 0x7f11010d;
        public static final int sate3 = 0x7f11010e;
        public static final int save = 0x7f11010f;
        public static final int save1 = 0x7f110110;
        public static final int saveTip = 0x7f110111;
        public static final int saveerro = 0x7f110112;
        public static final int saveing = 0x7f110113;
        public static final int savesucc = 0x7f110114;
        public static final int set = 0x7f110119;
        public static final int setsucc = 0x7f11011a;
        public static final int settip = 0x7f11011b;
        public static final int settip1 = 0x7f11011c;
        public static final int startupmodetip = 0x7f11011f;
        /**
         * succ1 to succ5 take consecutive values, 0x7f110121 to 0x7f110125, for the same
         * single-digit reason.
         */
        public static final int succ1 = 0x7f110121;
        public static final int succ2 = 0x7f110122;
        public static final int succ3 = 0x7f110123;
        public static final int succ4 = 0x7f110124;
        public static final int succ5 = 0x7f110125;
        public static final int sure = 0x7f110126;
        public static final int throttledes = 0x7f110127;
        public static final int throttletip = 0x7f110128;
        public static final int trailingacc = 0x7f110129;
        public static final int update1 = 0x7f11012a;
        public static final int updatelodin = 0x7f11012b;
        public static final int updatetip = 0x7f11012c;
        public static final int updatetip1 = 0x7f11012d;
        public static final int updatetip2 = 0x7f11012e;
        public static final int version = 0x7f11012f;
        public static final int version1 = 0x7f110130;
        public static final int versiontip = 0x7f110131;
        public static final int yes = 0x7f110138;
    }

    /**
     * Holds five style values in name order, from AppTheme at 0x7f12000b to Theme_Regulation at
     * 0x7f120276, with wide gaps between them.
     */
    public static final class Style {
        public static final int AppTheme = 0x7f12000b;
        public static final int Base_Theme_Regulation = 0x7f120079;
        public static final int CircularProgressBarStyle = 0x7f120125;
        public static final int CustomScrollView = 0x7f120126;
        public static final int Theme_Regulation = 0x7f120276;
    }

    /**
     * Unlike the other groups, the scalar fields here are small array positions rather than values
     * with a 0x7f prefix. Each ArcSeekBar_ field indexes the ArcSeekBar array, and each
     * PickerView_ field indexes the PickerView array. Both sets restart at zero, so
     * ArcSeekBar_arc_border_color and PickerView_lineColor share the value 0 and are only
     * meaningful with their own array.
     */
    public static final class Styleable {
        /**
         * As a worked example, ArcSeekBar[ArcSeekBar_arc_border_color] is ArcSeekBar[0], which is
         * 0x7f040039, the same value as Attr.arc_border_color. The match holds for every index
         * through 16, where ArcSeekBar[16] is 0x7f040049, equal to Attr.arc_width.
         */
        public static final int ArcSeekBar_arc_border_color = 0x00000000;
        public static final int ArcSeekBar_arc_border_width = 0x00000001;
        public static final int ArcSeekBar_arc_colors = 0x00000002;
        public static final int ArcSeekBar_arc_max = 0x00000003;
        public static final int ArcSeekBar_arc_min = 0x00000004;
        public static final int ArcSeekBar_arc_open_angle = 0x00000005;
        public static final int ArcSeekBar_arc_progress = 0x00000006;
        public static final int ArcSeekBar_arc_radiobackground = 0x00000007;
        public static final int ArcSeekBar_arc_rotate_angle = 0x00000008;
        public static final int ArcSeekBar_arc_shadow_radius = 0x00000009;
        public static final int ArcSeekBar_arc_thumb_color = 0x0000000a;
        public static final int ArcSeekBar_arc_thumb_mode = 0x0000000b;
        public static final int ArcSeekBar_arc_thumb_radius = 0x0000000c;
        public static final int ArcSeekBar_arc_thumb_shadow_color = 0x0000000d;
        public static final int ArcSeekBar_arc_thumb_shadow_radius = 0x0000000e;
        public static final int ArcSeekBar_arc_thumb_width = 0x0000000f;
        public static final int ArcSeekBar_arc_width = 0x00000010;
        /**
         * PickerView_ indices 0 to 7 follow the names' sort order, from lineColor first to
         * textSize last, matching each value's position in the PickerView array. Because they
         * overlap the ArcSeekBar_ indices, the two sets cannot appear together as case labels in
         * one switch.
         */
        public static final int PickerView_lineColor = 0x00000000;
        /**
         * Indices 1 to 5 select the pv_ elements of PickerView, 0x7f0403a4 through 0x7f0403ad.
         * Those five values appear only as literals in the array below.
         */
        public static final int PickerView_pv_alignment = 0x00000001;
        public static final int PickerView_pv_center_text_size = 0x00000002;
        public static final int PickerView_pv_end_color = 0x00000003;
        public static final int PickerView_pv_out_text_size = 0x00000004;
        public static final int PickerView_pv_start_color = 0x00000005;
        public static final int PickerView_selectedTextColor = 0x00000006;
        public static final int PickerView_textSize = 0x00000007;
        /**
         * Holds seventeen elements in ascending order, each equal to the Attr field with the
         * matching name, so its length is one more than the largest ArcSeekBar_ index. Inserting a
         * value anywhere but the end would shift every later element, leaving each later index
         * field pointing at its neighbour's attribute.
         */
        public static final int[] ArcSeekBar = {0x7f040039, 0x7f04003a, 0x7f04003b, 0x7f04003c, 0x7f04003d, 0x7f04003e, 0x7f04003f, 0x7f040040, 0x7f040041, 0x7f040042, 0x7f040043, 0x7f040044, 0x7f040045, 0x7f040046, 0x7f040047, 0x7f040048, 0x7f040049};
        /**
         * Holds eight ascending elements. The values at positions 0, 6 and 7 equal Attr.lineColor,
         * Attr.selectedTextColor and Attr.textSize, so PickerView[PickerView_textSize] is
         * PickerView[7], which is 0x7f040491.
         */
        public static final int[] PickerView = {0x7f0402d2, 0x7f0403a4, 0x7f0403a6, 0x7f0403a8, 0x7f0403ac, 0x7f0403ad, 0x7f0403d6, 0x7f040491};
    }

    /**
     * Holds two consecutive values: backup_rules at 0x7f140000 and data_extraction_rules at
     * 0x7f140001.
     */
    public static final class Xml {
        public static final int backup_rules = 0x7f140000;
        public static final int data_extraction_rules = 0x7f140001;
    }
}
