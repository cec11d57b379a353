package com.calravex.hplayer;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class attr {
		public static final int batteryColor = 0x7f010003;
		public static final int textColor = 0x7f010004;
	}
	public static final class color {
		public static final int amber = 0x7f0c000a;
		public static final int black = 0x7f0c0011;
		public static final int black_66 = 0x7f0c0015;
		public static final int blue = 0x7f0c0016;
		public static final int blue_gray = 0x7f0c0017;
		public static final int brown = 0x7f0c001a;
		public static final int color_bdbdbd = 0x7f0c001b;
		public static final int color_e0e0e0 = 0x7f0c001c;
		public static final int color_e84e40 = 0x7f0c001d;
		public static final int color_f36c60 = 0x7f0c001e;
		public static final int cyan = 0x7f0c0020;
		public static final int deep_orange = 0x7f0c0024;
		public static final int deep_purple = 0x7f0c0025;
		public static final int gray = 0x7f0c0028;
		public static final int green = 0x7f0c0029;
		public static final int indigo = 0x7f0c002c;
		public static final int light_blue = 0x7f0c0033;
		public static final int light_green = 0x7f0c0034;
		public static final int lime = 0x7f0c0036;
		public static final int mediacontroller_bg = 0x7f0c0037;
		public static final int mediacontroller_bg_pressed = 0x7f0c0038;
		public static final int orange = 0x7f0c0039;
		public static final int pink = 0x7f0c003a;
		public static final int purple = 0x7f0c003b;
		public static final int red = 0x7f0c003c;
		public static final int teal = 0x7f0c003d;
		public static final int transparent = 0x7f0c003f;
		public static final int white = 0x7f0c0041;
		public static final int yellow = 0x7f0c0042;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f0a0000;
		public static final int activity_vertical_margin = 0x7f0a0011;
	}
	public static final class drawable {
		public static final int arrow_up_icon = 0x7f020015;
		public static final int back_icon = 0x7f020016;
		public static final int close = 0x7f02003c;
		public static final int dlna_close_icon = 0x7f020046;
		public static final int dlna_icon = 0x7f020047;
		public static final int dlna_using_bg = 0x7f020048;
		public static final int folder_icon = 0x7f020055;
		public static final int ic_launcher = 0x7f0200b4;
		public static final int image_default_bg = 0x7f0200f5;
		public static final int lightness_icon = 0x7f0200fa;
		public static final int loading_bg = 0x7f0200fb;
		public static final int loading_icon = 0x7f0200fc;
		public static final int loading_icon_animated_rotate = 0x7f0200fd;
		public static final int mediacontroller_button = 0x7f020109;
		public static final int mediacontroller_pause = 0x7f02010a;
		public static final int mediacontroller_play = 0x7f02010b;
		public static final int music_icon = 0x7f02010c;
		public static final int play_big_icon = 0x7f02010e;
		public static final int play_pause_icon = 0x7f02010f;
		public static final int play_start_icon = 0x7f020110;
		public static final int remote_devices_icon = 0x7f020115;
		public static final int scrubber_control_disabled_holo = 0x7f020119;
		public static final int scrubber_control_focused_holo = 0x7f02011a;
		public static final int scrubber_control_normal_holo = 0x7f02011b;
		public static final int scrubber_control_pressed_holo = 0x7f02011c;
		public static final int scrubber_control_selector_holo = 0x7f02011d;
		public static final int scrubber_primary_holo = 0x7f02011e;
		public static final int scrubber_progress_horizontal_holo_dark = 0x7f02011f;
		public static final int scrubber_secondary_holo = 0x7f020120;
		public static final int scrubber_track_holo_dark = 0x7f020121;
		public static final int seekbar_layer_list = 0x7f020125;
		public static final int shape_file_path_bg = 0x7f02012d;
		public static final int transparent_thumb = 0x7f020143;
		public static final int video_icon = 0x7f020144;
		public static final int video_shot_icon = 0x7f020146;
		public static final int volume_icon = 0x7f020147;
		public static final int web_refresh_icon = 0x7f02014a;
	}
	public static final class id {
		public static final int address = 0x7f0e0007;
		public static final int address_confirm = 0x7f0e00c8;
		public static final int back_to_previous_folder = 0x7f0e00c0;
		public static final int battery_view = 0x7f0e004b;
		public static final int bottom_bar = 0x7f0e0013;
		public static final int bottom_bar_divider = 0x7f0e0017;
		public static final int browser = 0x7f0e0015;
		public static final int child_file_count = 0x7f0e00b8;
		public static final int clock = 0x7f0e004c;
		public static final int close_source = 0x7f0e00d4;
		public static final int content_child_count = 0x7f0e009a;
		public static final int content_icon = 0x7f0e0098;
		public static final int content_list = 0x7f0e0005;
		public static final int content_title = 0x7f0e0099;
		public static final int current_time = 0x7f0e00bd;
		public static final int device_name = 0x7f0e00a3;
		public static final int devices_list = 0x7f0e00a8;
		public static final int devices_spinner = 0x7f0e0004;
		public static final int divider = 0x7f0e00ca;
		public static final int divider2 = 0x7f0e00cf;
		public static final int dlna_close = 0x7f0e00bb;
		public static final int dlna_devices = 0x7f0e004d;
		public static final int dlna_remote_devices = 0x7f0e0012;
		public static final int edit_address = 0x7f0e00c9;
		public static final int edit_layout = 0x7f0e00c7;
		public static final int file_browser = 0x7f0e0016;
		public static final int file_icon = 0x7f0e00b6;
		public static final int file_length = 0x7f0e00ba;
		public static final int file_list = 0x7f0e00c2;
		public static final int file_name = 0x7f0e00b7;
		public static final int folder_path = 0x7f0e00c1;
		public static final int fragment_layout = 0x7f0e0018;
		public static final int front_layout = 0x7f0e004e;
		public static final int go_back = 0x7f0e00cb;
		public static final int go_forward = 0x7f0e00cc;
		public static final int go_home = 0x7f0e00cd;
		public static final int html_source = 0x7f0e00d3;
		public static final int html_source_layout = 0x7f0e00d2;
		public static final int image_layout = 0x7f0e0158;
		public static final int info_layout = 0x7f0e015b;
		public static final int last_modified_time = 0x7f0e00b9;
		public static final int loading_progress = 0x7f0e003e;
		public static final int loading_text = 0x7f0e003f;
		public static final int local_video = 0x7f0e0014;
		public static final int media_duration = 0x7f0e015a;
		public static final int media_image = 0x7f0e0159;
		public static final int media_name = 0x7f0e015c;
		public static final int media_path = 0x7f0e015e;
		public static final int media_size = 0x7f0e015d;
		public static final int mediacontroller_file_name = 0x7f0e0115;
		public static final int mediacontroller_play_pause = 0x7f0e0111;
		public static final int mediacontroller_seekbar = 0x7f0e0114;
		public static final int mediacontroller_time_current = 0x7f0e0112;
		public static final int mediacontroller_time_total = 0x7f0e0113;
		public static final int orientation_change = 0x7f0e0044;
		public static final int play_or_pause = 0x7f0e00bc;
		public static final int player_back = 0x7f0e0049;
		public static final int player_bottom_layout = 0x7f0e0041;
		public static final int player_center_iv = 0x7f0e0040;
		public static final int player_current_time = 0x7f0e0043;
		public static final int player_loading_layout = 0x7f0e003d;
		public static final int player_name = 0x7f0e004a;
		public static final int player_play_iv = 0x7f0e0042;
		public static final int player_root = 0x7f0e003a;
		public static final int player_seekbar = 0x7f0e0047;
		public static final int player_top_bar = 0x7f0e0048;
		public static final int player_total_time = 0x7f0e0046;
		public static final int refresh = 0x7f0e00c5;
		public static final int seekbar = 0x7f0e00bf;
		public static final int show_address = 0x7f0e00c6;
		public static final int show_layout = 0x7f0e00c4;
		public static final int show_source = 0x7f0e00ce;
		public static final int title = 0x7f0e0006;
		public static final int title_bar = 0x7f0e0003;
		public static final int toast_msg = 0x7f0e0151;
		public static final int total_time = 0x7f0e00be;
		public static final int video_list = 0x7f0e00c3;
		public static final int video_shot = 0x7f0e0045;
		public static final int vitamio_centerLayout = 0x7f0e003b;
		public static final int vitamio_videoview = 0x7f0e003c;
		public static final int web_progressbar = 0x7f0e00d1;
		public static final int webview = 0x7f0e00d0;
	}
	public static final class layout {
		public static final int activity_devices = 0x7f040000;
		public static final int activity_dms = 0x7f040001;
		public static final int activity_home_page = 0x7f040003;
		public static final int activity_main1 = 0x7f040004;
		public static final int activity_player = 0x7f040009;
		public static final int content_list_item = 0x7f040016;
		public static final int dailog_loading = 0x7f040019;
		public static final int devices_list_item = 0x7f04001a;
		public static final int devices_spinner_item = 0x7f04001b;
		public static final int dialog_devices_list = 0x7f04001d;
		public static final int file_list_item = 0x7f040026;
		public static final int fragment_dlna = 0x7f040027;
		public static final int fragment_file_list = 0x7f040028;
		public static final int fragment_video_list = 0x7f040029;
		public static final int fragment_webview = 0x7f04002a;
		public static final int mediacontroller = 0x7f04003b;
		public static final int toast_layout = 0x7f040047;
		public static final int video_list_item = 0x7f04004b;
	}
	public static final class menu {
		public static final int menu_main = 0x7f0d0001;
	}
	public static final class mipmap {
		public static final int ic_launcher = 0x7f030000;
	}
	public static final class string {
		public static final int VideoView_error_button = 0x7f07016b;
		public static final int VideoView_error_text_invalid_progressive_playback = 0x7f07016c;
		public static final int VideoView_error_text_unknown = 0x7f07016d;
		public static final int VideoView_error_title = 0x7f07016e;
		public static final int action_settings = 0x7f070133;
		public static final int app_name = 0x7f07016f;
		public static final int child_file_count = 0x7f070184;
		public static final int delete = 0x7f070028;
		public static final int enter = 0x7f070185;
		public static final int loading_html_source = 0x7f070187;
		public static final int mediacontroller_play_pause = 0x7f070188;
		public static final int open = 0x7f070074;
		public static final int permission_group_tools_description = 0x7f070189;
		public static final int permission_group_tools_label = 0x7f07018a;
		public static final int permission_receive_messages_description = 0x7f07018b;
		public static final int permission_receive_messages_label = 0x7f07018c;
		public static final int permission_write_providers_description = 0x7f07018d;
		public static final int permission_write_providers_label = 0x7f07018e;
		public static final int play_error = 0x7f07018f;
		public static final int play_url_error = 0x7f070190;
		public static final int press_to_exit = 0x7f070191;
		public static final int save_video_shot_error = 0x7f070192;
		public static final int save_video_shot_tips = 0x7f070193;
		public static final int search = 0x7f070098;
		public static final int vitamio_init_decoders = 0x7f070194;
		public static final int vitamio_library_app_name = 0x7f070195;
	}
	public static final class style {
		public static final int AppTheme = 0x7f090001;
		public static final int MediaController_SeekBar = 0x7f090002;
		public static final int MediaController_Text = 0x7f090003;
	}
	public static final class styleable {
		public static final int[] BatteryViewAttrs = {
			0x7f010003, 0x7f010004
		};
		public static final int BatteryViewAttrs_batteryColor = 0;
		public static final int BatteryViewAttrs_textColor = 1;
	}
}
