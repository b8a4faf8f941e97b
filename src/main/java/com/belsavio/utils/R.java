package com.belsavio.utils;

public final class R {
	public static final class string {

		public static final int app_name = 0x7f0f0186;
		public static final int ga_res_unzip_content = 0x7f0f01c7;
		public static final int ga_res_unzip_title = 0x7f0f01c8;
		public static final int ga_sure_exit_app = 0x7f0f01c9;
		public static final int ga_text_cancel = 0x7f0f01ca;
		public static final int ga_text_ok = 0x7f0f01cb;
		public static final int game_view_content_description = 0x7f0f01cd;
		public static final int permission_cancel = 0x7f0f02d2;
		public static final int permission_description_READ_EXTERNAL_STORAGE = 0x7f0f02d3;
		public static final int permission_description_RECORD_AUDIO = 0x7f0f02d4;
		public static final int permission_description_WRITE_EXTERNAL_STORAGE = 0x7f0f02d5;
		public static final int permission_message_permission_failed = 0x7f0f02d6;
		public static final int permission_message_permission_rationale = 0x7f0f02d7;
		public static final int permission_notice_content = 0x7f0f02d8;
		public static final int permission_notice_ok = 0x7f0f02d9;
		public static final int permission_notice_title = 0x7f0f02da;
		public static final int permission_refuse_exit_app = 0x7f0f02db;
		public static final int permission_resume = 0x7f0f02dc;
		public static final int permission_setting = 0x7f0f02dd;
		public static final int permission_title_permission_failed = 0x7f0f02de;
		public static final int permission_title_permission_rationale = 0x7f0f02df;

		private string() {
		} // private string()

	} // public static final class string

	public static final class xml {

		public static final int gafilepaths = 0x7f120000;
		public static final int network_security_config = 0x7f120002;

		private xml() {
		} // private xml()

	} // public static final class xml

	private R() {
	} // private R()

} // public final class R
