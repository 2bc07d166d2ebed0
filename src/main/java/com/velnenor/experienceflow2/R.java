package com.velnenor.experienceflow2;

public final class R {
	public static final class xml {
		public static final int wallpaper = 0x7f040000;
	}

	public static final class string {
		public static final int air_title = 0x7f060006;
		public static final int black_title = 0x7f06000c;
		public static final int copper_title = 0x7f06000d;
		public static final int day_title = 0x7f06000b;
		public static final int earth_title = 0x7f06000a;
		public static final int experienceflow_settings_title = 0x7f060005;
		public static final int flamingo_title = 0x7f060010;
		public static final int heat_title = 0x7f060008;
		public static final int license_dialog_title = 0x7f060003;
		public static final int license_loading = 0x7f060004;
		public static final int lime_title = 0x7f06000f;
		public static final int mandarin_title = 0x7f060011;
		public static final int sea_green_title = 0x7f060012;
		public static final int silk_title = 0x7f060007;
		public static final int silver_green_title = 0x7f06000e;
		public static final int sunny_title = 0x7f060009;
		public static final int xperia_title = 0x7f060001;

		public static final int app_name = 0x7f060000;
		public static final int wallpaper_app_name = 0x7f060002;
	}

	public static final class raw {
		public static final int defaultcontainer_binary = 0x7f050000;
	}

	public static final class layout {
		public static final int settings_item = 0x7f030000;
	}

	public static final class integer {
		public static final int config_colorGroupID = 0x7f070001;
		public static final int config_wallpaperPaletteID = 0x7f070000;
	}

	public static final class id {
		public static final int itemIcon = 0x7f080000;
		public static final int itemText = 0x7f080001;
	}

	public static final class drawable {
		public static final int air = 0x7f020000;
		public static final int black = 0x7f020001;
		public static final int colors2a = 0x7f020002;
		public static final int copper = 0x7f020003;
		public static final int day = 0x7f020004;
		public static final int earth = 0x7f020005;
		public static final int flamingo = 0x7f020006;
		public static final int heat = 0x7f020007;
		public static final int ic_launcher = 0x7f020008;
		public static final int ic_wallpaper = 0x7f020009;
		public static final int inx = 0x7f02000a;
		public static final int iny = 0x7f02000b;
		public static final int inz = 0x7f02000c;
		public static final int ipx = 0x7f02000d;
		public static final int ipy = 0x7f02000e;
		public static final int ipz = 0x7f02000f;
		public static final int lime = 0x7f020010;
		public static final int mandarin = 0x7f020011;
		public static final int particle = 0x7f020012;
		public static final int seagreen = 0x7f020013;
		public static final int silk = 0x7f020014;
		public static final int silvergreen = 0x7f020015;
		public static final int sunny = 0x7f020016;
		public static final int xperia = 0x7f020017;
	}

	public static final class attr { }
}
