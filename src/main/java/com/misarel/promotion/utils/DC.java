/*
 * Builds a statistics URL from the configured DC address, fixed category fields, the event name
 * and device details from MetaInfo. It then requests the URL on a daemon thread, retrying up to 10
 * times with a 5 second pause after each failure. setPlatform picks the platform tag from the
 * package name and caches udid and resolution. Until it runs, those two fields are sent as empty
 * strings.
 */
package com.misarel.promotion.utils;

import android.util.Log;

import com.misarel.android.AppConfig;

/**
 * 统计相关
 *
 */
public class DC {

	/**
	 * Default tag. setPlatform replaces it only for the listed package names.
	 */
	private static String platform = "cnsa";
	public static String udid ="";
	public static String userId ="0";
	public static String resolution = "";


	/**
	 * When t1Flag is true the event goes under t1, otherwise under t2. It is always sent under
	 * event as well. A null t1Flag throws NullPointerException when unboxed.
	 */
	public static void sendToDC(final String event, final Boolean t1Flag){
		String dcLinkTemp = AppConfig.getDcUrl();
		URLBuilder builder;
		if (!dcLinkTemp.startsWith("http://") && !dcLinkTemp.startsWith("https://")) {
			builder = new URLBuilder("http://" + dcLinkTemp);
		} else {
			builder = new URLBuilder(dcLinkTemp);
		}
		builder.put("_ac_type", "101");
		builder.put("category", "promotion_animal");
		builder.put("sub_category", "download");
		builder.put("_uniq_key", "androidfish_cn_prod");

		if (t1Flag){
			builder.put("t1",event);
		}else{
			builder.put("t2",event);
		}
		builder.put("event",event);
		builder.put("_user_id",userId);
		builder.put("platform",platform);
		builder.put("udid",udid);
		builder.put("location", MetaInfo.getCountry());
		builder.put("clienttype", MetaInfo.getDeviceModel());
		builder.put("clientversion", MetaInfo.getOsVersion());
		builder.put("time", MetaInfo.getBeijingTimeStr());
		builder.put("ip", MetaInfo.getIpAddress());
		builder.put("mac", MetaInfo.getMacAddress());
		builder.put("package", MetaInfo.getPackageName());
		builder.put("resolution",resolution);

		// The URL is fixed on the caller's thread. Later changes to userId or udid do not affect
		// this event.
		final String url = builder.toString();

		Log.d("DC","send to Dc"+url);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Each failed attempt, including the last, is followed by a 5 second sleep. An
				// interrupt during the sleep is ignored and the loop goes on.
				for (int retries = 0; retries < 10; retries += 1) {
					try {
						HttpUtils.bytesFromUrl(url, 60);
						Log.d("dc", "Success to post client notification to " + url);
						break;
					} catch (Exception e) {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException interruptedException) {
						}
					}
				}
			}
		});

		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * An unlisted package name keeps the current platform, but udid and resolution are always
	 * refreshed.
	 */
	public static void setPlatform(String packageName) {
		if (packageName.equals("com.misarel.happyfishandroidcn")) {
			platform = "cnsa";
		} else if (packageName.equals("com.misarel.happyfishandroidcns")) {
			platform = "cns";
		} else if (packageName.equals("com.misarel.happyfishandroid360")) {
			platform = "cn360";
		} else if (packageName.equals("com.misarel.happyfishandroidmi")) {
			platform = "cnmi";
		} else if (packageName.equals("com.tencent.tmgp.happyfishs")) {
			platform = "cnjingping";
		}
		udid = MetaInfo.getUdid();
		resolution = MetaInfo.getResolution();
	}
}
