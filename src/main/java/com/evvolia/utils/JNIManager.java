/*
 * Bridges Java and the native game library. The native declarations push events into native code
 * (receive*, callbackAchievement, gameStart) or query game state from it. The static Java methods
 * report locale, network country, version and app name, and the send overloads forward requests to
 * the activity. Each send overload packs its arguments into a Bundle under fixed keys (str0–str2,
 * int0–int1, bytearray0), sets what to the message code, and posts it to
 * AppActivity.Instance.sendHandler. The receiving handler must read those same keys.
 */
package com.evvolia.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.evvolia.nb.R;

import java.util.Locale;

import org.cocos2dx.cpp.AppActivity;

public class JNIManager
{
	/**
	 * Calling any native method before the native library is loaded throws UnsatisfiedLinkError.
	 */
	public static native void receive(int msg);
	public static native void receiveInt(int msg, int num);
	/**
	 * Used for LOAD_SAVEDGAME with the whole downloaded save text.
	 */
	public static native void receiveChar(int msg, String str);
	public static native void receiveByte(int msg, byte[] datas);
	public static native void gameStart(boolean isInit, byte[] wDatas, byte[] cDatas);
	public static native String getStr(String key);
	public static native int getLoseCount();
	public static native int getWinCount();

	public static native int getMode();
	public static native int getMapLevel();

	/**
	 * Called after a successful unlock, or after a step update that unlocks the achievement.
	 */
	public static native void callbackAchievement(String achievementID);

	public static native int getNetworkVersion();

	public static String getLanguage()
	{
		// Chinese is split into simplified (zhs) and traditional (zht)
		String lang = Locale.getDefault().getLanguage();
		
		// For example, zh_CN returns "zhs", zh_TW or zh_HK returns "zht", and en_US returns "en".
		if (lang.equals("zh"))
		{
			if(Locale.getDefault().toString().equals("zh_CN"))
				lang = "zhs";
			else
				lang = "zht";
		}
		
		return lang;
	}
	
	public static String getNational() {
		// Returns the ISO country code of the current mobile network, which can be empty when none
		// is available.
		TelephonyManager manager = (TelephonyManager) AppActivity.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getNetworkCountryIso();
	}
	
	public static String getVersionName()
	{
		String name = "";

		try {
			PackageInfo pi = AppActivity.getContext().getPackageManager().getPackageInfo(AppActivity.getContext().getPackageName(), 0);
			name = pi.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			name = "";
		}

		// Native code always gets a non-empty version string. A missing package or a missing or
		// empty versionName falls back to "1.0.0".
		if (name == null || name.equals(""))
			name = "1.0.0";

		return name;
	}
	
	public static String getAppName() {
		// Requires AppActivity.Instance to be set; the same holds for every send overload.
		return AppActivity.Instance.getString(R.string.app_name);
	}
	
	public static void send(int msg)
	{
		// Posts only the message code, with no Bundle.
		AppActivity.Instance.sendHandler.sendEmptyMessage(msg);
	}

	/**
	 * The byte array travels under key bytearray0.
	 */
	public static void send(int msg, byte[] cDatas)
	{
		Bundle msgBundle = new Bundle();

		msgBundle.putByteArray("bytearray0", cDatas);

		Message message = new Message();
		message.setData(msgBundle);

		message.what = msg;
		AppActivity.Instance.sendHandler.sendMessage(message);
	}

	public static void send(int msg, int num)
	{
		Bundle msgBundle = new Bundle();

		msgBundle.putInt("int0", num);

		Message message = new Message();
		message.setData(msgBundle);

		message.what = msg;
		AppActivity.Instance.sendHandler.sendMessage(message);
	}

	/**
	 * Keys are str0 for the text and int0 for the number.
	 */
	public static void send(int msg, String str, int num)
	{
		Bundle msgBundle = new Bundle();

		msgBundle.putString("str0", str);
		msgBundle.putInt("int0", num);

		Message message = new Message();
		message.setData(msgBundle);

		message.what = msg;
		AppActivity.Instance.sendHandler.sendMessage(message);
	}

	/**
	 * num0 and num1 travel as int0 and int1.
	 */
	public static void send(int msg, String str, int num0, int num1)
	{
		Bundle msgBundle = new Bundle();

		msgBundle.putString("str0", str);

		msgBundle.putInt("int0", num0);
		msgBundle.putInt("int1", num1);
		
		Message message = new Message();
		message.setData(msgBundle);

		message.what = msg;
		AppActivity.Instance.sendHandler.sendMessage(message);
	}
	
	/**
	 * Keys follow argument order: adName is str0, adKey is str1, leaderBoardKey is str2.
	 */
	public static void send(int msg, String adName, String adKey, String leaderBoardKey)
	{
		Bundle msgBundle = new Bundle();

		msgBundle.putString("str0", adName);
		msgBundle.putString("str1", adKey);
		msgBundle.putString("str2", leaderBoardKey);

		Message message = new Message();
		message.setData(msgBundle);

		message.what = msg;
		AppActivity.Instance.sendHandler.sendMessage(message);
	}

	/**
	 * Keys are int0 and bytearray0.
	 */
	public static void send(int msg, int num, byte[] cDatas)
	{
		Bundle msgBundle = new Bundle();

		msgBundle.putInt("int0", num);
		msgBundle.putByteArray("bytearray0", cDatas);

		Message message = new Message();
		message.setData(msgBundle); //메시지에 Bundle을 부착

		message.what = msg;
		AppActivity.Instance.sendHandler.sendMessage(message);
	}

	/**
	 * The text travels under key str0.
	 */
	public static void send(int msg, String str)
	{
		Bundle msgBundle = new Bundle();

		msgBundle.putString("str0", str);

		Message message = new Message();
		message.setData(msgBundle); //메시지에 Bundle을 부착

		message.what = msg;
		AppActivity.Instance.sendHandler.sendMessage(message);
	}
}
