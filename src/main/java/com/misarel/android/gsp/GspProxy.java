/*
 * Singleton wrapper around the GSP SDK. onCreate posts initGSPSDK to the UI thread of
 * MainActivityHolder.ACTIVITY. That method picks QQ_ZONE platform info on the QQ platform and CUCM
 * otherwise, records it, sets the dev flag and push URL, and starts init with callbacks that only
 * log results. The setters forward the user id, platform, host and customer-service config values
 * to GspEnvironment, GspMetaHive and GspConfigManager, and skip null input. showCustomerDiaLog
 * opens FeedbackMainActivity only when a uid is known, and getFaqRepayCount builds a signed URL
 * that sendUrl posts synchronously, passing a "reporter" count to Lua.
 */
package com.misarel.android.gsp;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.misarel.android.AppConfig;
import com.misarel.android.LuaHelper;
import com.misarel.android.MainActivityHolder;
import com.misarel.android.MetaInfo;
import com.misarel.android.faq.FeedbackMainActivity;
import com.misarel.android.platform.PlatformType;
import com.misarel.gsp.android.CallbackModuleInit;
import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.GspMetaHive;
import com.misarel.gsp.android.HEJiraParams;
import com.misarel.gsp.android.base.GspErrorCode;
import com.misarel.gsp.android.base.crypto.SecretUtils;
import com.misarel.gsp.android.config.GspConfigManager;
import com.misarel.gsp.android.exception.GspException;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GspProxy {
	static final String TAG = GspProxy.class.getName();
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static final GspProxy instance = new GspProxy();

	public static GspProxy getInstance() {
		Log.i(TAG, "Get Instance-----");
		return instance;
	}

	/**
	 * 在UI线程上初始化GspSDK
	 */
	public void onCreate(final String platformName) {
		MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {
			public void run() {
				GspProxy.this.initGSPSDK(platformName);
			}
		});
	}
	/**
	 * Same as the single-argument overload but lets the caller pick the dev environment; the other
	 * overload passes false.
	 */
	public void onCreate(final String platformName,final boolean isDev) {
		MainActivityHolder.ACTIVITY.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GspProxy.this.initGSPSDK(platformName,isDev);
			}
		});
	}

	public void initGSPSDK(String platformName) {
		initGSPSDK(platformName,false);
	}

	public void initGSPSDK(String platformName,boolean isDev) {
		try {
			// The host and fixed path are concatenated directly, so the host string must supply
			// any separator between them.
			String pushUrl = AppConfig.getServerHost()+"action/notification1";
			AppPlatformInfo platformInfo = AppPlatformInfo.CUCM;
			if(PlatformType.isQQPlatform()){
				platformInfo = AppPlatformInfo.QQ_ZONE;
			}
			Log.i(TAG, "init gsp Begin.platform:"+platformInfo.name());
			// The chosen platform is stored globally before init; appId, secret key and server
			// node passed to init come from the same platformInfo.
			AppPlatformInfo.setCurrentPlatform(platformInfo);
			GspEnvironment.getInstance().setDevEnv(isDev);
			GspEnvironment.getInstance().setPushUrl(pushUrl);
 			GspEnvironment.getInstance().init(MainActivityHolder.ACTIVITY, platformInfo.getAppId(), platformInfo.getSecretKey(),
 					platformInfo.getServerNode(), new CallbackModuleInit() {
 						@Override
 						public void onMoudleComplete(
 								GspEnvironment.GspModuleId gspModuleId,
 								GspErrorCode gspErrorCode,
 								String message) {
 							if(GspErrorCode.SUCCESS==gspErrorCode){
 								Log.i(TAG, "init gsp module " + gspModuleId + " success");
 							}else {
 								Log.e(TAG, "init gsp module " + gspModuleId +
 										" fail "+gspErrorCode+" "+message);
 							}
 						}

 						@Override
 						public void onAllMoudleComplete(
 								GspErrorCode defaultErrorCode,
 								String defaultErrorMessage) {
 							if(GspErrorCode.SUCCESS==defaultErrorCode){
 								Log.i(TAG, "init gsp module all success");
 							}else {
 								Log.e(TAG, "init gsp module fail " + defaultErrorCode +
 										" " + defaultErrorMessage);
 							}
 						}
 					});
		} catch (GspException e) {
			// Init failures are only printed; nothing reaches the caller, which runs this from a
			// posted UI-thread runnable anyway.
			e.printStackTrace();
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	public void setGameUserIdForGSP(String gameUserId) {
		// null is logged explicitly and then ignored, so an earlier user id is not cleared.
		Log.i(TAG, "set game user id=[" + (gameUserId==null?"null":gameUserId) + "]");
		if(gameUserId != null){
			try {
				Log.i(TAG, "set game user id=" + gameUserId);
				GspEnvironment.getInstance().setGameUserId(gameUserId);
			} catch (GspException e) {
				e.printStackTrace();
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
	}

	public void setGamePlatfromForGSP(String gamePlatform) {
		Log.i(TAG, "set game platform=[" + (gamePlatform==null?"null":gamePlatform) + "]");
		if(gamePlatform != null){
			try {
				Log.i(TAG, "set game platform=" + gamePlatform);
				GspMetaHive.getInstance().setGamePlatform(gamePlatform);
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
	}

	public void setHostForGSP(String host) {
		Log.i(TAG, "set game host=[" + (host==null?"null":host) + "]");
		if(host != null){
			try {
				GspMetaHive.getInstance().setDynamicHost(host);
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
	}

	public void setHelpUrlForGsp(String helpUrl) {
		if(helpUrl != null){
			// Reads the current customer-service config, creates a map if none exists, adds
			// help_url and writes it back, so existing keys are kept.
			Map<String,Object> conf = GspConfigManager.getInstance().getCustomerServiceConfig();
			if(conf == null){
				conf = new HashMap<>();
			}
			conf.put("help_url", helpUrl);
			GspConfigManager.getInstance().setCustomerServiceConfig(conf);
		}
	}

	public void setExtraParams(Map<String, Object> map) {
		if(map != null){
			// Unlike setHelpUrlForGsp, nothing is stored when no config exists yet; calling
			// setHelpUrlForGsp first guarantees extra_params is kept.
			Map<String,Object> conf = GspConfigManager.getInstance().getCustomerServiceConfig();
			if(conf != null){
				conf.put("extra_params", map);
				GspConfigManager.getInstance().setCustomerServiceConfig(conf);
			}
		}
	}

	public void showCustomerDiaLog() {
		final Activity activity = MainActivityHolder.ACTIVITY;
		Log.i(TAG, "showCustomerDiaLog Enter.");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Log.i(TAG, "GspCustomerSupportAgent showJiraFeedbackMainActivity.");
				String uid = HEJiraParams.getInstace().getUid();
				// With a null or empty uid the call does nothing, and the feedback screen is not
				// opened.
				if(uid!=null && !uid.equals("")){
					Intent intent = new Intent(activity, FeedbackMainActivity.class);
					activity.startActivity(intent);
				}
			}
		});
	}


	public void getFaqRepayCount(String uid,String createtime,String url)
	{
		final  String app = "YOUR_APP_ID";
		final  String key = "YOUR_SIGN_KEY";
		String udid = MetaInfo.getUdid();

		// The sign is the MD5 of key, udid, uid and createtime concatenated with no separators in
		// that order; the query sends the same values.
		String md5 = SecretUtils.getMD5Str(key+udid+uid+createtime);
		// A '?' is appended, so the incoming url must not already carry a query string.
		url += "?app="+app + "&udid="+udid+"&uid="+uid+"&updateAfter="+createtime+"&sign="+md5 + "&unread=1";
		sendUrl(url);
	}

	/**
	 * Blocks the calling thread for the whole POST, so it must run off the UI thread, because
	 * Android rejects network I/O on the main thread.
	 */
	public void sendUrl(final String orgUrl)
	{
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost httpRequest = new HttpPost(orgUrl);
		try{
			HttpResponse httpResponse = httpclient.execute(httpRequest);//获得响应对象
			// The decoded form is used only in the inner failure log.
			String decodedUrl = URLDecoder.decode(orgUrl, "UTF-8");
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK)
			{
				return;
			}
			try{
				HttpEntity httpEntity = httpResponse.getEntity();
				String retSrc = EntityUtils.toString(httpEntity);
				// With no "reporter" in the body the method returns without touching Lua, so the
				// previous count shown there stays unchanged.
				if(retSrc.indexOf("reporter") == -1)
				{
					return;
				}
				String[] arr = retSrc.split("reporter");
				// For example, "a reporter b reporter c" splits into 3 pieces, giving 2. split
				// drops trailing empty strings, so "x reporter" yields one piece and a count of 0,
				// which the check below skips.
				int msgCount = arr.length - 1;
				if(msgCount == 0)
				{
					return;
				}
				//刷新message count 到lua中
				LuaHelper.refreshFaqMessageCount(msgCount);
			}catch (Exception e){
				Log.i(TAG, "post请求提交失败:" + decodedUrl,e);
			}
		}catch (IOException e){
			Log.i(TAG, "post请求提交失败:" + orgUrl,e);
		}finally {
			// Runs on every path, including the non-200 early return, so the client's connections
			// are always released.
			httpclient.getConnectionManager().shutdown();
		}
	}

}
