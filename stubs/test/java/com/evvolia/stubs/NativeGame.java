package com.evvolia.stubs;

import com.evvolia.utils.JNIManager;

import org.cocos2dx.cpp.AppActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the native game library behind JNIManager: a Robolectric shadow (robolectric.properties
 * lists it) that records and prints each call Java makes into native code, messages by name.
 */
@Implements(JNIManager.class)
public class NativeGame
{
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	static void called(String call)
	{
		calls.add(call);
		System.out.println("native <- " + call);
	}

	static String name(int msg)
	{
		AppActivity.MESSAGE[] all = AppActivity.MESSAGE.values();
		return msg >= 0 && msg < all.length ? all[msg].name() : String.valueOf(msg);
	}

	@Implementation
	protected static void receive(int msg)
	{
		called("receive " + name(msg));
	}

	@Implementation
	protected static void receiveInt(int msg, int num)
	{
		called("receiveInt " + name(msg) + " " + num);
	}

	@Implementation
	protected static void receiveChar(int msg, String str)
	{
		called("receiveChar " + name(msg) + " " + str);
	}

	@Implementation
	protected static void receiveByte(int msg, byte[] datas)
	{
		called("receiveByte " + name(msg) + " " + datas.length + " bytes");
	}

	@Implementation
	protected static void callbackAchievement(String achievementID)
	{
		called("callbackAchievement " + achievementID);
	}
}
