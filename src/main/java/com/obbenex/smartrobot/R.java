package com.obbenex.smartrobot;

public final class R {
    public static final class color {
        public static final int button_text_shadow=0x7f050005;
        public static final int contents_text=0x7f050001;
        public static final int dark_contents_text=0x7f050006;
        public static final int dialog_title_text=0x7f050003;
        public static final int list_line=0x7f050007;
        public static final int normal_button_text=0x7f050002;
        public static final int selected_button_text=0x7f050004;
        public static final int white_alpha=0x7f050000;
    }
    public static final class dimen {
        public static final int padding_large=0x7f060002;
        public static final int padding_medium=0x7f060001;
        public static final int padding_small=0x7f060000;
    }
    public static final class drawable {
        public static final int common_bullet=0x7f02000f;
        public static final int common_input=0x7f020010;
        public static final int common_popup_arrow_down=0x7f020011;
        public static final int common_popup_arrow_down_s=0x7f020012;
        public static final int common_popup_arrow_down_selector=0x7f020013;
        public static final int common_popup_arrow_up=0x7f020014;
        public static final int common_popup_arrow_up_s=0x7f020015;
        public static final int common_popup_arrow_up_selector=0x7f020016;
        public static final int common_popup_bottom=0x7f020017;
        public static final int common_popup_btn01_n=0x7f020018;
        public static final int common_popup_btn01_s=0x7f020019;
        public static final int common_popup_btn01_selector=0x7f02001a;
        public static final int common_popup_btn02_n=0x7f02001b;
        public static final int common_popup_btn02_s=0x7f02001c;
        public static final int common_popup_btn02_selector=0x7f02001d;
        public static final int common_popup_btn03_n=0x7f02001e;
        public static final int common_popup_btn03_s=0x7f02001f;
        public static final int common_popup_btn03_selector=0x7f020020;
        public static final int common_popup_btn_text_color_selector=0x7f020021;
        public static final int common_popup_mid=0x7f020022;
        public static final int common_popup_title01=0x7f020023;
        public static final int common_popup_title02=0x7f020024;
        public static final int common_radiobtn_off=0x7f020025;
        public static final int common_radiobtn_on=0x7f020026;
        public static final int common_radiobtn_selector=0x7f020027;
        public static final int ic_action_search=0x7f020028;
        public static final int ic_launcher=0x7f020029;
        public static final int list_text_color_selector=0x7f02002e;
        public static final int popup_thumbnail01=0x7f02002f;
        public static final int popup_thumbnail02=0x7f020030;
        public static final int popup_thumbnail03=0x7f020031;
        public static final int popup_thumbnail04=0x7f020032;
        public static final int popup_thumbnail05=0x7f020033;
        public static final int popup_thumbnail06=0x7f020034;
    }
    public static final class id {
        public static final int NFDialogFragmentLayout=0x7f0a002e;
        public static final int NFDialogInformation=0x7f0a001c;
        public static final int NFDialogOneButton=0x7f0a0023;
        public static final int NFInputDialogEditText=0x7f0a0022;
        public static final int confirmButton=0x7f0a0025;
        public static final int dayOfDate=0x7f0a0015;
        public static final int informationDate=0x7f0a001f;
        public static final int informationDetailDescription=0x7f0a0019;
        public static final int informationDetailName=0x7f0a0018;
        public static final int informationDetailNameFirstWord=0x7f0a001a;
        public static final int informationDetailNameLastWord=0x7f0a001b;
        public static final int informationFileName=0x7f0a001d;
        public static final int informationFileSize=0x7f0a001e;
        public static final int informationFileType=0x7f0a0020;
        public static final int informationRunningTime=0x7f0a0021;
        public static final int leftButton=0x7f0a002f;
        public static final int messageText=0x7f0a0024;
        public static final int monthOfDate=0x7f0a0011;
        public static final int pickerDay=0x7f0a0013;
        public static final int pickerDayButtonDown=0x7f0a0016;
        public static final int pickerDayButtonUp=0x7f0a0014;
        public static final int pickerMonth=0x7f0a000f;
        public static final int pickerMonthButtonDown=0x7f0a0012;
        public static final int pickerMonthButtonUp=0x7f0a0010;
        public static final int pickerYear=0x7f0a000b;
        public static final int pickerYearButtonDown=0x7f0a000e;
        public static final int pickerYearButtonUp=0x7f0a000c;
        public static final int radioButtonGroup=0x7f0a0026;
        public static final int radioButtonScroll=0x7f0a0027;
        public static final int rightButton=0x7f0a0030;
        public static final int thumbnailImage01=0x7f0a0028;
        public static final int thumbnailImage02=0x7f0a0029;
        public static final int thumbnailImage03=0x7f0a002a;
        public static final int thumbnailImage04=0x7f0a002b;
        public static final int thumbnailImage05=0x7f0a002c;
        public static final int thumbnailImage06=0x7f0a002d;
        public static final int titleText=0x7f0a0017;
        public static final int web_view=0x7f0a0000;
        public static final int yearOfDate=0x7f0a000d;
    }
    public static final class layout {
        public static final int activity_javascript=0x7f030000;
        public static final int date_picker_dialog_contents=0x7f030002;
        public static final int dialog_title=0x7f030003;
        public static final int information_detail_with_four_character=0x7f030004;
        public static final int information_detail_with_two_character=0x7f030005;
        public static final int information_dialog=0x7f030006;
        public static final int input_dialog_contents=0x7f030007;
        public static final int list_line=0x7f030008;
        public static final int one_button_dialog=0x7f030009;
        public static final int radio_button_list_dialog_contents=0x7f03000a;
        public static final int radio_button_list_dialog_contents_scroll=0x7f03000b;
        public static final int radio_button_list_row=0x7f03000c;
        public static final int thumbnail_dialog_contents=0x7f03000d;
        public static final int thumbnail_image=0x7f03000e;
        public static final int two_button_dialog_common_layout=0x7f03000f;
        public static final int two_button_dialog_contents=0x7f030010;
    }
    public static final class raw {
        public static final int silence=0x7f040000;
    }
    public static final class string {
        public static final int cancel=0x7f070007;
        public static final int confirm=0x7f070008;
        public static final int no=0x7f07000b;
        public static final int yes=0x7f07000a;
        public static final int dialog_thumbnail_title=0x7f07000c;
        public static final int information_date=0x7f070004;
        public static final int information_file_name=0x7f070002;
        public static final int information_file_size=0x7f070003;
        public static final int information_file_type=0x7f070005;
        public static final int information_running_time=0x7f070006;
        public static final int menu_settings=0x7f070000;
        public static final int title_activity_main=0x7f070001;
        public static final int setup=0x7f070009;
    }
    public static final class style {
        public static final int NFDialog_Thumbnail=0x7f080001;
        public static final int NFDialog=0x7f080002;
        public static final int NFDialog_Contents=0x7f080003;
        public static final int AppTheme=0x7f080000;
        public static final int Dialog=0x7f080004;
    }
}
