package com.melvevia.android.driving.config;

import com.melvevia.android.driving.util.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings. Every address points at this machine: the REST API and its files on port 80
 * of LOCAL_HOST, the upload port 7878 (UploadTask), and the log sink on LOG_PORT (UdpReporter).
 */
public final class AppConfig {

	public static final String LOCAL_HOST = "localhost";

	public static final String appPackage = "com.melvevia.android.driving.coach";

	/** The one preferences file that the guide, the login and the session share. */
	public static final String prefsName = appPackage;

	/**
	 * Built from appPackage, e.g. "com.melvevia.android.driving.coach.action.OFFLINE", so both
	 * actions change if the package name does.
	 */
	public static final String offlineAction = appPackage + ".action.OFFLINE";

	public static final String upgradeAction = appPackage + ".action.UPGRADE";

	public static final int LOG_PORT = 8080;

	/** How often LocationService reports the coach's latest fix, in milliseconds. */
	public static final long LOCATION_INTERVAL = 60 * 1000;

	/** Release, Beta or Test: the last APP_MODE in app_mode.properties, Release when there is none. */
	public static String appMode = readAppMode();

	/**
	 * The URL fields below are instance fields, so they are read through this one object.
	 */
	public static final RestApi restApi = new RestApi();

	/**
	 * Runs once, while AppConfig initializes, so StorageUtils must work before anything first
	 * touches this class. A missing file, or one that fails to load, leaves Release.
	 */
	private static String readAppMode() {
		String mode = "Release";
		File file = new File(StorageUtils.getAppDirectory(), "app_mode.properties");
		if (file.exists()) {
			InputStream inputStream = null;
			try {
				inputStream = new FileInputStream(file);
				Properties properties = new Properties();
				properties.load(inputStream);
				mode = properties.getProperty("APP_MODE", mode);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (Exception ignored) {
				}
			}
		}
		return mode;
	}

	public static final class RestApi {
		/** "http://" and a host name: UploadTask and ServerService.log take substring(7) as the host. */
		public static final String baseUrl = "http://" + LOCAL_HOST;
		/**
		 * Uploads go to the same host as the REST API.
		 */
		public static final String UPLOAD_URL = baseUrl;

		/** Relative to baseUrl: RestfulService prefixes it by hand. */
		public final String scoresUrl = "/api/coaches/{id}/scores";
		public final String coachUrl = baseUrl + "/api/coaches/{id}";
		public final String coachCommentsUrl = baseUrl + "/api/coaches/{id}/comments";
		public final String coachStudentsUrl = baseUrl + "/api/coaches/{id}/students";
		public final String coachPackagesUrl = baseUrl + "/api/coaches/{id}/packages";
		public final String coachImagesUrl = baseUrl + "/api/coaches/{id}/images";
		public final String loginInfoUrl = baseUrl + "/api/coaches/{id}/logininfo";
		public final String packageUrl = baseUrl + "/api/packages/{id}";
		public final String progressUrl = baseUrl + "/api/progress/{id}";
		public final String studentUrl = baseUrl + "/api/students/{id}";
		public final String imageUrl = baseUrl + "/api/images/{id}";
		public final String locationUrl = baseUrl + "/api/locations";
		public final String appVersionUrl = baseUrl + "/api/appversion";
		public final String validateCodeUrl = baseUrl + "/api/validatecode";
		public final String loginUrl = baseUrl + "/api/login";
		public final String quitUrl = baseUrl + "/api/quit";
		public final String feedbackUrl = baseUrl + "/api/feedback";
	}

	/** Where the image paths in older answers are rooted. */
	public static final class LegacyApi {
		/**
		 * Aliases of RestApi.baseUrl: changing that one moves these too.
		 */
		public static final String baseUrl = RestApi.baseUrl;
	}

	public static final class Api {
		public static final String LEGACY_BASE_URL = LegacyApi.baseUrl;
	}
}
