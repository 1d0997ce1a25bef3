package org.ixvidex.mcaavideo;

public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static final int testBuild=0x7f070000;
    }
    public static final class color {
        public static final int bright_text_dark_focused=0x7f090000;
    }
    public static final class drawable {
        public static final int agenda=0x7f020000;
        public static final int announcements=0x7f020001;
        public static final int announcements1=0x7f020002;
        public static final int app_icon=0x7f020003;
        public static final int app_icon1=0x7f020004;
        public static final int app_icon_old=0x7f020005;
        public static final int appointments=0x7f020006;
        public static final int apptsbyme=0x7f020007;
        public static final int apptsforme=0x7f020008;
        public static final int attendees=0x7f020009;
        public static final int renvolia2=0x7f02000a;
        public static final int bravuralogo=0x7f02000b;
        public static final int cancelledappts=0x7f02000c;
        public static final int defaultadvt=0x7f02000d;
        public static final int exhibitors=0x7f02000e;
        public static final int exhibits=0x7f02000f;
        public static final int general=0x7f020010;
        public static final int header=0x7f020011;
        public static final int header_old=0x7f020012;
        public static final int icon=0x7f020013;
        public static final int info=0x7f020014;
        public static final int leads=0x7f020015;
        public static final int list_bg_selector=0x7f020016;
        public static final int list_item_bg=0x7f020017;
        public static final int list_item_selected=0x7f020018;
        public static final int list_selector_background_disabled=0x7f020019;
        public static final int lyt_root_bg=0x7f02001a;
        public static final int map=0x7f02001b;
        public static final int menu1=0x7f02001c;
        public static final int menu1_1=0x7f02001d;
        public static final int menu1_2=0x7f02001e;
        public static final int menu1_3=0x7f02001f;
        public static final int menu1_4=0x7f020020;
        public static final int menu2=0x7f020021;
        public static final int menu3=0x7f020022;
        public static final int menu4=0x7f020023;
        public static final int menu5=0x7f020024;
        public static final int menu6=0x7f020025;
        public static final int menu6_1=0x7f020026;
        public static final int menu6_2=0x7f020027;
        public static final int menu6_3=0x7f020028;
        public static final int menu6_4=0x7f020029;
        public static final int menuitem_background_focus9=0x7f02002a;
        public static final int message=0x7f02002b;
        public static final int messages=0x7f02002c;
        public static final int mscan=0x7f02002d;
        public static final int mymeeting=0x7f02002e;
        public static final int myprofile=0x7f02002f;
        public static final int myschedule=0x7f020030;
        public static final int mystuffs=0x7f020031;
        public static final int notification=0x7f020032;
        public static final int polls=0x7f020033;
        public static final int profile=0x7f020034;
        public static final int program=0x7f020035;
        public static final int rejectedappts=0x7f020036;
        public static final int resshowcase=0x7f020037;
        public static final int right=0x7f020038;
        public static final int rounded_edges=0x7f020039;
        public static final int samplesponsor=0x7f02003a;
        public static final int scan=0x7f02003b;
        public static final int schedule=0x7f02003c;
        public static final int scheduledappts=0x7f02003d;
        public static final int scrollviewborder_1=0x7f02003e;
        public static final int search=0x7f02003f;
        public static final int splash=0x7f020040;
        public static final int sponsor=0x7f020041;
        public static final int survey=0x7f020042;
        public static final int syncing=0x7f020043;
        public static final int tab_bg_pressed=0x7f020044;
        public static final int tab_bg_selected=0x7f020045;
        public static final int tab_bg_selector=0x7f020046;
        public static final int tab_bg_unselected=0x7f020047;
        public static final int tab_browse=0x7f020048;
        public static final int tab_help=0x7f020049;
        public static final int tab_library=0x7f02004a;
        public static final int tab_press=0x7f02004b;
        public static final int tab_purchase=0x7f02004c;
        public static final int tab_search=0x7f02004d;
        public static final int tab_text_selector=0x7f02004e;
        public static final int timepicker_down_btn=0x7f02004f;
        public static final int timepicker_down_disabled=0x7f020050;
        public static final int timepicker_down_disabled_focused=0x7f020051;
        public static final int timepicker_down_pressed=0x7f020052;
        public static final int timepicker_down_selected=0x7f020053;
        public static final int timepicker_input=0x7f020054;
        public static final int timepicker_input_disabled=0x7f020055;
        public static final int timepicker_input_pressed=0x7f020056;
        public static final int timepicker_input_selected=0x7f020057;
        public static final int timepicker_up_btn=0x7f020058;
        public static final int timepicker_up_disabled=0x7f020059;
        public static final int timepicker_up_disabled_focused=0x7f02005a;
        public static final int timepicker_up_pressed=0x7f02005b;
        public static final int timepicker_up_selected=0x7f02005c;
        public static final int twitter=0x7f02005d;
        public static final int update=0x7f02005e;
        public static final int user1=0x7f02005f;
        public static final int welcome_image3=0x7f020060;
        public static final int welcomeborder_1=0x7f020061;
        public static final int white=0x7f020062;
    }
    public static final class id {
        public static final int ButtonNext=0x7f05000e;
        public static final int ButtonPrev=0x7f05000d;
        public static final int ItemData=0x7f050004;
        public static final int ItemLayout=0x7f050005;
        public static final int ListImage=0x7f050003;
        public static final int MenuImage=0x7f050002;
        public static final int TRPager=0x7f05000c;
        public static final int TextView01=0x7f050008;
        public static final int TextViewNotification=0x7f050007;
        public static final int autosyncButton=0x7f050014;
        public static final int cancelButton=0x7f050015;
        public static final int connectionButton=0x7f050013;
        public static final int decrement=0x7f050001;
        public static final int explanation=0x7f050011;
        public static final int homegridmenu=0x7f05000a;
        public static final int image_btn_search=0x7f050010;
        public static final int increment=0x7f050000;
        public static final int menuItemImage=0x7f050006;
        public static final int menuItemLabel=0x7f050009;
        public static final int search_editbox=0x7f05000f;
        public static final int syncnowButton=0x7f050012;
        public static final int tabsLayout=0x7f050016;
        public static final int tabsText=0x7f050017;
        public static final int timepicker_input=0x7f05000b;
    }
    public static final class integer {
        public static final int noOfColumns=0x7f040000;
    }
    public static final class layout {
        public static final int gridmenulayout=0x7f030000;
        public static final int homegridmenu=0x7f030001;
        public static final int list_position=0x7f030002;
        public static final int main=0x7f030003;
        public static final int number_picker=0x7f030004;
        public static final int number_picker_edit=0x7f030005;
        public static final int pager=0x7f030006;
        public static final int seachcontrol=0x7f030007;
        public static final int settingsdialog=0x7f030008;
        public static final int tabhost=0x7f030009;
        public static final int tabs_bg=0x7f03000a;
    }
    public static final class string {
        public static final int RenvoliaStore_onCreate=0x7f060001;
        public static final int RenvoliaStore_onUpgrade=0x7f060002;
        public static final int app_name=0x7f060000;
        public static final int close=0x7f060006;
        public static final int disable_periodic_sync=0x7f060005;
        public static final int enable_periodic_sync=0x7f060008;
        public static final int sync_now=0x7f060004;
        public static final int work_connected=0x7f060003;
        public static final int work_disconnected=0x7f060007;
    }
    public static final class style {
        public static final int ADDTheme=0x7f080000;
    }
}
