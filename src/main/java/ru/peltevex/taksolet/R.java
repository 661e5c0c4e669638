package ru.peltevex.taksolet;

/** Application-specific resources. */
public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int cdv_splashscreen_background = 0x7f05002f;
  }

  public static final class drawable {
    private drawable() {}

    public static int favourite = 0x7f07009b;
    public static int ic_action_next_item = 0x7f07009e;
    public static int ic_action_previous_item = 0x7f07009f;
    public static int ic_action_remove = 0x7f0700a0;
    public static int ic_cdv_splashscreen = 0x7f0700a8;
    public static int notification_small = 0x7f0700fa;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0d0000;
    public static int ic_launcher_background = 0x7f0d0001;
    public static int ic_launcher_foreground = 0x7f0d0002;
    public static int ic_launcher_monochrome = 0x7f0d0003;
  }

  public static final class raw {
    private raw() {}

    public static int russian_trusted_root_ca = 0x7f0f0003;
    public static int russian_trusted_sub_ca = 0x7f0f0004;
  }

  public static final class string {
    private string() {}

    public static int activity_name = 0x7f10001b;
    public static int app_name = 0x7f10001d;
    public static int default_web_client_id = 0x7f100042;
    public static int firebase_database_url = 0x7f100049;
    public static int gcm_defaultSenderId = 0x7f10004a;
    public static int google_api_key = 0x7f10004b;
    public static int google_app_id = 0x7f10004c;
    public static int google_crash_reporting_api_key = 0x7f10004d;
    public static int google_storage_bucket = 0x7f10004e;
    public static int launcher_name = 0x7f100052;
    public static int project_id = 0x7f1000b9;
  }

  public static final class style {
    private style() {}

    public static int Theme_App_SplashScreen = 0x7f110209;
  }

  public static final class xml {
    private xml() {}

    public static int camera_provider_paths = 0x7f130000;
    public static int cdv_core_file_provider_paths = 0x7f130001;
    public static int config = 0x7f130003;
    public static int sharing_paths = 0x7f130004;
  }
}
