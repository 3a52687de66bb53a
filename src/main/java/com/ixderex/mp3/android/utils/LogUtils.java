/*
 * Builds usage-log URLs from key=value fragments and sends them as HTTP GET requests on background
 * threads. Instances come only from createInstance, whose constructor stores the application
 * context in a static field; the getters and every LogSendThread then read that context.
 * getCommonUrl joins the device, product and network fragments, each produced by a getKeyAndValue
 * overload. writeUrltoDb encrypts a URL and stores it with its action in LogDb, limited by
 * logCount. sendStartLog later reads each stored row back, decrypts it, sends it on its own thread
 * and clears the table. When MyLogger logging is on, each send appends its URL to log_start.txt
 * and its outcome to log_end.txt on external storage.
 */
package com.ixderex.mp3.android.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.format.DateFormat;

import com.ixderex.mp3.android.utils.cipher.AESCipher;
import com.ixderex.mp3.android.utils.http.AbstractHttpApi;
import com.ixderex.mp3.android.utils.oauth.OAuthHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LogUtils {

	private static MyLogger logger = MyLogger.getLogger("LogUtils");
	
    /**
     * Line separator for the entries appended to log_start.txt and log_end.txt.
     */
    private static final String RETURN_CHAR ="\n";
    public static final String ACTION_SEARCH = "search";
    /**
     * Type codes that getAction maps to action names; codes 8 to 10 are declared here and 0 to 7
     * further down.
     */
    public static final int ACTION_SEARCH_TYPE = 8;
    /** 分享 */
    public static final String ACTION_SHARE = "share";
    /** 分享 */
    public static final int ACTION_SHARE_TYPE = 9;
    /** 安装 */
    public static final int ACTION_INSTALL_TYPE = 10;
	
	//上传日志相关（写入数据库）
	private static LogUtils instance;
	/**
	 * Static so the inner LogSendThread and the getters share it; it holds the context passed to
	 * the first createInstance call, because later calls never reach the constructor.
	 */
	private static Context context;
	/**
	 * writeUrltoDb counts the rows it stores here and refuses new rows once this reaches 20;
	 * sendStartLog sets it back when it clears the table.
	 */
	private int logCount = -1;
	
	/**
	 * Each row's string at column index 1 is decrypted and handed to a new LogSendThread tagged
	 * "start", so rows are sent concurrently and in no set order. The table is cleared as soon as
	 * the threads are started, not after they finish, so a row whose send fails is not stored
	 * again. A null context or a null cursor leaves the table and logCount untouched.
	 */
	public void sendStartLog(Context context) {
		if(context != null) {
			Cursor cursor = LogDb.queryAllLog(context);
			if (cursor == null) {
				return;
			}
			logger.d("+++send start log , count is >>>" + cursor.getCount());
			while (cursor.moveToNext()) {
				String logData = cursor.getString(1);
				logData = AESCipher.decodeString("AES_KEY_PLACEHOLDER", logData);
				LogSendThread t = new LogSendThread(logData,  "start");
				t.start();
			}
			cursor.close();
			LogDb.clearLog(context);
			// Back to the initial -1, so the cap counts afresh against the emptied table.
			logCount = -1;
		}
	}
	
	/**
	 * Set by the constructor. Each LogSendThread sends on a client of its own, since one client
	 * serves one request at a time.
	 */
	private static DefaultHttpClient httpClient = null;

	/**
	 * Any HTTP status, including error codes, counts as success; false comes only from an
	 * exception thrown while executing. A url that StringUtils.isEmpty reports as empty returns
	 * true without sending anything.
	 */
	public static boolean sendUrl(DefaultHttpClient httpClient, String url) {
		boolean success = true;
		if (!StringUtils.isEmpty(url)) {
			// HttpGet rejects a URI that contains a raw space, so "a b" is sent as "a%20b"; the
			// logged url keeps the original spaces.
			HttpGet httpGet = new HttpGet(url.replace(" ", "%20"));
			try {
				HttpResponse response = httpClient.execute(httpGet);
				StatusLine status = response.getStatusLine();
				int statuscode = status.getStatusCode();
				logger.d("+++sendUrl,statuscode:" + statuscode + ",url:" + url);
			} catch (IllegalArgumentException e) {
				logger.d("+++Arg exception trying to execute request for  : " + e);
				// Aborting releases the connection held by the failed request before the method
				// returns false.
				httpGet.abort();
				success = false;
			} catch (IOException e) {
				logger.d("IOException trying to execute request for " + e);
				httpGet.abort();
				success = false;
			} catch (Exception e) {
				logger.d("Exception trying to execute request for " + e);
				httpGet.abort();
				success = false;
			}
		}
		return success;
	}
	
	/**
	 * An inner class, so it can only be created through a LogUtils instance; it reads the shared
	 * static context to build its client.
	 */
	final class LogSendThread extends Thread {
		private String url;
		private String action;

		public LogSendThread(String url, String action) {
			this.url = url;
			this.action = action;
		}

		/**
		 * The URL is requested once, on a newly created client, and the result decides whether
		 * log_end.txt gets "success:" or "fail:". Every exception is swallowed, so the thread ends
		 * silently.
		 */
		@Override
		public final void run() {
			try {
				if (!StringUtils.isEmpty(this.url)) {
					//创建新的httpClient给发送日志用
					DefaultHttpClient httpClient = AbstractHttpApi.createHttpClientSimple(context);
					
					//test url,写入log_start.txt
					if (MyLogger.isLoggerEnable()) {
						logger.d("writeToSdcard: action " + action+ " url:>>" + url );
						// The file is opened in append mode, so entries from every send build up.
						// Each entry is the timestamp and action on one line, then the URL on the
						// next.
						File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "log_start.txt");
						FileOutputStream fos = null;
						try {
							if (!file.exists()) {
								file.createNewFile();
							}
							fos = new FileOutputStream(file, true);
							String now = DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString();
							fos.write(now.getBytes());
							fos.write(("  " + action).getBytes());
							fos.write(RETURN_CHAR.getBytes());
							fos.write(url.getBytes());
							fos.write(RETURN_CHAR.getBytes());
						} catch (final IOException e) {
							if (MyLogger.isLoggerEnable()) {
								logger.d("writeToSdcard,IOException");
							}
						} catch (final NumberFormatException e2) {
							if (MyLogger.isLoggerEnable()) {
								logger.d("writeToSdcard,NumberFormatException");
							}
						} finally {
							if (fos != null) {
								try {
									fos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
					
					// Only the file writes depend on the logging flag; the request itself is
					// always sent when the url is not empty.
					if (sendUrl(httpClient, url)) {
						//test url,写入log_end.txt
						if (MyLogger.isLoggerEnable()) {
							logger.d("writeToSdcard: action " + action + " url:>>" + "success: " + url);
							// Same layout as log_start.txt, with the URL prefixed by "success: ".
							File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "log_end.txt");
							FileOutputStream fos = null;
							try {
								if (!file.exists()) {
									file.createNewFile();
								}
								fos = new FileOutputStream(file, true);
								String now = DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString();
								fos.write(now.getBytes());
								fos.write(("  " + action).getBytes());
								fos.write(RETURN_CHAR.getBytes());
								fos.write(("success: " + url).getBytes());
								fos.write(RETURN_CHAR.getBytes());
							} catch (final IOException e) {
								if (MyLogger.isLoggerEnable()) {
									logger.d("writeToSdcard,IOException");
								}
							} catch (final NumberFormatException e2) {
								if (MyLogger.isLoggerEnable()) {
									logger.d("writeToSdcard,NumberFormatException");
								}
							} finally {
								if (fos != null) {
									try {
										fos.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}
					} else {
						//test url,写入log_end.txt
						if (MyLogger.isLoggerEnable()) {
							logger.d("writeToSdcard: action " + action + " url:>>" + "fail: " + url);
							// Same layout again, with the URL prefixed by "fail: ".
							File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "log_end.txt");
							FileOutputStream fos = null;
							try {
								if (!file.exists()) {
									file.createNewFile();
								}
								fos = new FileOutputStream(file, true);
								String now = DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString();
								fos.write(now.getBytes());
								fos.write(("  " + action).getBytes());
								fos.write(RETURN_CHAR.getBytes());
								fos.write(("fail: " + url).getBytes());
								fos.write(RETURN_CHAR.getBytes());
							} catch (final IOException e) {
								if (MyLogger.isLoggerEnable()) {
									logger.d("writeToSdcard,IOException");
								}
							} catch (final NumberFormatException e2) {
								if (MyLogger.isLoggerEnable()) {
									logger.d("writeToSdcard,NumberFormatException");
								}
							} finally {
								if (fos != null) {
									try {
										fos.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
			} catch (final Exception e) {
			}
		}
	}

	/**
	 * Private, so createInstance is the only way in. It overwrites the static context and
	 * httpClient, which createInstance's null check limits to one run.
	 */
	private LogUtils(Context appContext) {
		context = appContext;
		this.deviceInfo = new DeviceInfo(appContext);
		httpClient = AbstractHttpApi.createHttpClientSimple(context);
	}

	/**
	 * Synchronized, so two threads making the first call together cannot both build an instance.
	 * Later calls ignore their argument and return the first instance.
	 */
	public static synchronized LogUtils createInstance(Context appContext) {
		if (instance == null) {
			instance = new LogUtils(appContext);
		}
		return instance;
	}

	/**
	 * 发送日志
	 */
	public void sendLog(String url, String action) {
		// Each call starts its own thread, so calls do not wait for each other. The outcome shows
		// only in the logger and the log files.
		new LogSendThread(url, action).start();
	}

	/**
	 * getAction always returns at least "action=", so the inner check passes for any type, and an
	 * unknown type is stored with that bare action. Starting from -1, the 21st insert brings
	 * logCount to 20, and the 22nd call returns false without storing. The count lives only in
	 * memory, so it does not include rows left in the table by an earlier process. An empty url
	 * returns true without storing anything.
	 */
	public boolean writeUrltoDb(int type, String url) {
		if (!StringUtils.isEmpty(url)) {
			String action = getAction(type);
			if (!StringUtils.isEmpty(action)) {
				logger.d("+++writeUrltoDb..");
				if (logCount >= 20) {
					return false;
				}
				ContentValues values = new ContentValues();
				url = AESCipher.encodeString("AES_KEY_PLACEHOLDER", url);
				values.put("log_data", url);
				values.put("action", action);
				LogDb.insertLog(context, values);
				logCount++;
			}
		}
		return true;
	}
	
	/**
	 * Remaining type codes for getAction, continuing the list above.
	 */
	public static final int ACTION_START_TYPE = 0;
	public static final int ACTION_PLAY_TYPE = 1;
	public static final int ACTION_DOWNLOAD_TYPE = 2;
	public static final int ACTION_LYRIC_TYPE = 3;
	public static final int ACTION_IMAGE_TYPE = 4;
	public static final int ACTION_ADD_FAV_TYPE = 5;
	public static final int ACTION_CANCEL_FAV_TYPE = 6;
	public static final int ACTION_SETTINGS_TYPE = 7;

	/**
	 * For example, 2 gives "action=dl", while a code outside 0 to 10 gives "action=" because
	 * getKeyAndValue drops the empty name.
	 */
	public String getAction(int type) {
		String action = "";
		if (type == ACTION_START_TYPE) {
			action = "start";
		} else if (type == ACTION_PLAY_TYPE) {
			action = "play";
		} else if (type == ACTION_DOWNLOAD_TYPE) {
			action = "dl";
		} else if (type == ACTION_LYRIC_TYPE) {
			action = "lrc";
		} else if (type == ACTION_IMAGE_TYPE) {
			action = "img";
		} else if (type == ACTION_ADD_FAV_TYPE) {
			action = "af";
		} else if (type == ACTION_CANCEL_FAV_TYPE) {
			action = "cf";
		} else if (ACTION_SETTINGS_TYPE == type) {
			action = "setting";
		} else if (ACTION_SEARCH_TYPE == type) {
			action = "search";
		} else if (ACTION_SHARE_TYPE == type) {
			action = "share";
		} else if (ACTION_INSTALL_TYPE == type) {
			action = "install";
		}
		return getKeyAndValue(TAG_ACTION, action);
	}

	private DeviceInfo deviceInfo;
	/**
	 * Cached by getDeviceUID and getDeviceModel on their first non-empty build; an empty value
	 * means the value is built again on the next call.
	 */
	private String deviceUid = "";
	private String deviceModel = "";
	private String songInList = "";
	
	/**
	 * Query-parameter names; every fragment has the form tag=value.
	 */
	public static final String TAG_LAUNCHER_TIME = "lt";
	public static final String TAG_NETWORK_STATE = "ns";
	public static final String TAG_CARRIOR = "carrier";
	public static final String TAG_SYSTEM_VERSION = "sv";
	public static final String TAG_DEVICE_MODEL = "dm";
	public static final String TAG_MARKET_CHANNEL_ENCODE = "mcs";
	public static final String TAG_DEVICE = "mod";
	public static final String TAG_PRODUCT = "type";
	public static final String TAG_PID = "pid";
	public static final String TAG_UID = "uid";
	public static final String TAG_MARKET_CHANNEL = "mc";
	public static final String TAG_FIRST_LAUNCHER = "fl";
	public static final String TAG_SONG_UID = "suid";
	public static final String TAG_SONG_VERSION = "svs";
	public static final String TAG_SONG_IN_LIST = "list";
	public static final String TAG_SINGER = "singer";
	public static final String TAG_TRACK_TITLE = "title";
	public static final String TAG_ALBUM = "album";
	public static final String TAG_PLAYED_TIME = "pt";
	public static final String TAG_SUCCESS = "s";
	public static final String TAG_BEGIN_TIME = "st";
	public static final String TAG_CONNECT_TIME = "ct";
	public static final String TAG_TOTAL_TIME = "tt";
	public static final String TAG_RUNNING_DURATION = "rd";
	public static final String TAG_MODEL_TYPE = "mt";
	public static final String TAG_SONG_FROM = "from";
	public static final String TAG_SONG_FROM2 = "from2";

	/**
	 * getPid sends this as "pid=121" through the long overload.
	 */
	private int pidValue = 121;
	public static final String TAG_ACTION = "action";
	public int mFirstLauncher = -1;

	/**
	 * Parameters are joined in a fixed order, and getProduct already returns three pairs joined by
	 * "&". The query therefore reads like pid=121&type=7&mc=…&mcs=…&mod=android&uid=…&dm=…&ns=2.
	 */
	public String getCommonUrl() {
		StringBuilder urlBuilder = new StringBuilder("");
		urlBuilder.append("http://log.example/v.gif?");
		urlBuilder.append(getPid());
		urlBuilder.append("&");
		urlBuilder.append(getProduct());
		urlBuilder.append("&");
		urlBuilder.append(getDevice());
		urlBuilder.append("&");
		urlBuilder.append(getDeviceUID());
		urlBuilder.append("&");
		urlBuilder.append(getDeviceModel());
		urlBuilder.append("&");
		urlBuilder.append(getNetworkState());
		return urlBuilder.toString();
	}

	/**
	 * 获取deviceUID
	 *
	 * @return
	 */
	public String getDeviceUID() {
		// Built once and cached. A GSM phone gets an "[IMEI]" prefix, a CDMA phone "[MEID]", and
		// any other type no prefix; a GSM phone with id 123 gives "uid=[IMEI]123". If the result
		// is empty, it is rebuilt on the next call.
		if (StringUtils.isEmpty(deviceUid)) {
			String phoneType = deviceInfo.getPhoneType();
			String uidValue = deviceInfo.getDeviceId();
			StringBuilder uid = new StringBuilder();
			if (phoneType.equalsIgnoreCase("GSM")) {
				uid.append('[').append("IMEI").append(']');
			} else if (phoneType.equalsIgnoreCase("CDMA")) {
				uid.append('[').append("MEID").append(']');
			}
			uid.append(uidValue);
			deviceUid = uid.toString();
		}
		return getKeyAndValue(TAG_UID, deviceUid);
	}

	public String getPid() {
		return getKeyAndValue(TAG_PID, pidValue);
	}

	public String getProduct() {
		StringBuilder sb = new StringBuilder();
		// The type is fixed at 7. The mcs pair carries the same app key as mc, but encrypted.
		sb.append(getKeyAndValue(TAG_PRODUCT, "7"));
		sb.append("&");
		sb.append(getMarketChannel());
		sb.append("&");
		sb.append(getKeyAndValue(TAG_MARKET_CHANNEL_ENCODE,
				AESCipher.encodeString("AES_KEY_PLACEHOLDER", OAuthHelper.getAppKey(context))));
		return sb.toString();
	}

	public String getDevice() {
		return getKeyAndValue(TAG_DEVICE, "android");
	}

	public String getDeviceModel() {
		// Read from DeviceInfo only while the cached value is null or empty.
		if (deviceModel == null || deviceModel.length() == 0) {
			deviceModel = DeviceInfo.getPhoneVersion();
		}
		return getKeyAndValue(TAG_DEVICE_MODEL, deviceModel);
	}

	public String getSystemVersion() {
		return getKeyAndValue(TAG_SYSTEM_VERSION,
				DeviceInfo.getSdkVersion());
	}

	public String getCarrior() {
		// The value is always empty, so this always returns the bare "carrier=".
		return getKeyAndValue(TAG_CARRIOR, "");
	}

	public String getMarketChannel() {
		return getKeyAndValue(TAG_MARKET_CHANNEL,
				OAuthHelper.getAppKey(context));
	}

	/**
	 * Gives "fl=1" while the marker file is missing and creates the file, so later calls give
	 * "fl=0". The path is the files directory's string with "first_launch" appended directly;
	 * isFirstLauch and setFirstLaunch build the same string, so all three use one file.
	 */
	public String getFirstLauncher() {
		StringBuilder fl = new StringBuilder();
		fl.append(TAG_FIRST_LAUNCHER).append("=");
		if (isFirstLauch()) {
			fl.append(1);
			//set file
			try {
				String file = context.getFilesDir() + "first_launch";
				new File(file).createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			fl.append(0);
		}
		return fl.toString();
	}

	public boolean isFirstLauch() {
		String file = context.getFilesDir() + "first_launch";
		File f = new File(file);
		if (!f.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * Creates the same marker file without building a fragment; it does nothing if the file
	 * already exists.
	 */
	public void setFirstLaunch() {
		String file = context.getFilesDir() + "first_launch";
		File f = new File(file);
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Song id and version are sent as given, while singer, title and album below are URL-encoded,
	 * since free text can contain "&" or "=".
	 */
	public String getSongUid(String songid) {
		if (StringUtils.isEmpty(songid)) {
			return getKeyAndValue(TAG_SONG_UID, "");
		}
		return getKeyAndValue(TAG_SONG_UID, songid);
	}

	public String getSongVersion(String songver) {
		if (StringUtils.isEmpty(songver)) {
			return getKeyAndValue(TAG_SONG_VERSION, "");
		}
		return getKeyAndValue(TAG_SONG_VERSION, songver);
	}

	public String getSinger(String singer) {
		if (StringUtils.isEmpty(singer)) {
			return getKeyAndValue(TAG_SINGER, "");
		}
		return getKeyAndValue(TAG_SINGER, StringUtils.urlEncode(singer));
	}

	public String getTrackTitle(String songtitle) {
		if (StringUtils.isEmpty(songtitle)) {
			return getKeyAndValue(TAG_TRACK_TITLE, "");
		}
		return getKeyAndValue(TAG_TRACK_TITLE, StringUtils.urlEncode(songtitle));
	}

	public String getAlbum(String album) {
		if (StringUtils.isEmpty(album)) {
			return getKeyAndValue(TAG_ALBUM, "");
		}
		return getKeyAndValue(TAG_ALBUM, StringUtils.urlEncode(album));
	}

	/**
	 * Uses the long overload, so a negative duration gives "pt=" with no number. getPlayTime
	 * shares the tag but passes a string, so -5 gives "pt=-5" there.
	 */
	public String getDuration(long duration) {
		return getKeyAndValue(TAG_PLAYED_TIME, duration);
	}

	/**
	 * Both from getters ignore their argument and always return the SDK value; getSongFrom uses
	 * its argument and falls back to SDK only when it is empty.
	 */
	public String getFrom(String songfrom) {
		return getKeyAndValue(TAG_SONG_FROM, "SDK");
	}

	public String getFrom2(String songfrom2) {
		return getKeyAndValue(TAG_SONG_FROM2, "SDK");
	}

	public String getSuccess(boolean s) {
		return getKeyAndValue(TAG_SUCCESS, s);
	}
	
	public String getBeginTime(long st) {
		return getKeyAndValue(TAG_BEGIN_TIME, st);
	}

	public static final long MAX_CONNECT_TIME = 30 * 1000;
	/**
	 * Limits in milliseconds: 30 000 is 30 seconds and 1 200 000 is 20 minutes.
	 */
	public static final long MAX_PLAY_TIME = 20 * 60 * 1000;

	/**
	 * 连接时间限制在0到MAX_CONNECT_TIME之间
	 * @param ct
	 * @return
	 */
	public String getConnectTime(long ct) {
		// For example, 45000 is sent as "ct=30000" and -3 as "ct=0".
		if(ct < 0) {
			ct = 0;
		} else if(ct > MAX_CONNECT_TIME) {
			ct = MAX_CONNECT_TIME;
		}
		return getKeyAndValue(TAG_CONNECT_TIME, ct);
	}

	public String getPlayTime(long pt) {
		return getKeyAndValue(TAG_PLAYED_TIME, pt + "");
	}

	public String getTotalTime(long tt) {
		return getKeyAndValue(TAG_TOTAL_TIME, tt);
	}

	public String getSongInList() {
		return getKeyAndValue(TAG_SONG_IN_LIST, songInList);
	}

	/**
	 * Unlike the getKeyAndValue overloads, a non-empty value is appended exactly as given.
	 */
	public String getSongFrom(String songfrom) {
		StringBuilder songFrom = new StringBuilder();
		songFrom.append(TAG_SONG_FROM).append("=");
		if (StringUtils.isEmpty(songfrom)) {
			songFrom.append("SDK");
		} else {
			songFrom.append(songfrom);
		}
		return songFrom.toString();
	}

	/**
	 * A boolean is sent as 1 or 0, so true gives "s=1".
	 */
	public String getKeyAndValue(String key, boolean value) {
		StringBuilder sb = new StringBuilder();
		sb.append(key).append("=");
		if (value) {
			sb.append(1);
		} else {
			sb.append(0);
		}
		return sb.toString();
	}

	/**
	 * Zero is kept but a negative value is dropped, so ("tt", 0) gives "tt=0" and ("tt", -1) gives
	 * "tt=".
	 */
	public String getKeyAndValue(String key, long value) {
		StringBuilder sb = new StringBuilder();
		sb.append(key).append("=");
		if (value >= 0) {
			sb.append(value);
		}
		return sb.toString();
	}

	/**
	 * The value is not encoded here; callers that pass free text encode it first.
	 */
	public String getKeyAndValue(String key, String value) {
		StringBuilder sb = new StringBuilder();
		sb.append(key).append("=");
		if (!StringUtils.isEmpty(value)) {
			sb.append(value);
		}
		return sb.toString();
	}

	public static final String PARAM_SEP = "&";
	public static final String SEPARATE_DOT = "=";

	public String getNetworkState() {
		// 网络状态
		// 0-未联网
		// 1-移动网络
		// 2-Wifi
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which leaves the value at 0.
		NetworkInfo netWorkInfo = manager.getActiveNetworkInfo();
		int value = 0;
		if (netWorkInfo != null) {
			// Matching is by type name, so any other active type reports 0, the same as no
			// connection.
			if ("wifi".equalsIgnoreCase(netWorkInfo.getTypeName())) {
				value = 2;
			} else if ("mobile".equalsIgnoreCase(netWorkInfo.getTypeName())) {
				value = 1;
			}
		}
		StringBuilder networkState = new StringBuilder();
		networkState.append(TAG_NETWORK_STATE).append("=");
		networkState.append(value);
		return networkState.toString();
	}

	/**
	 * 测试联网是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Returns true if any network is CONNECTED, not only the active one. A null manager or a
		// null array gives false.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			logger.w("+++couldn't get connectivity manager");
		} else {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						logger.w("+++network is available");
						return true;
					}
				}
			}
		}
		return false;
	}

}
