package com.evvolia.stubs;

import com.evvolia.utils.JNIManager;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.cpp.AppActivity.MESSAGE;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The start (see README): AppActivity under Robolectric with the stand-ins. Each line of standard
 * input is a message name and its arguments, sent with JNIManager.send as the native game does;
 * the screens the app opens are answered, the player signing in as -Dplayer (player1).
 * End of input destroys the activity. Run through JUnitCore by `mvn exec:java`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void run() throws Exception
	{
		String player = System.getProperty("player", "player1");
		HttpServer rewards = RewardServer.start();
		Host host = new Host();
		host.launch();
		System.out.println("native asks: language " + JNIManager.getLanguage() + ", country " + JNIManager.getNational()
			+ ", version " + JNIManager.getVersionName() + ", app name " + JNIManager.getAppName());

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;)
		{
			String[] word = line.trim().split("\\s+", 2);
			if (word[0].isEmpty())
				continue;
			MESSAGE msg = MESSAGE.valueOf(word[0]);
			String arg = word.length > 1 ? word[1] : null;
			int calls = NativeGame.calls.size();
			if (msg == MESSAGE.SIGNIN)
				JNIManager.send(msg.ordinal(), arg == null ? 0 : MESSAGE.valueOf(arg).ordinal(), null);
			else if (msg == MESSAGE.PURCHASE)
				JNIManager.send(msg.ordinal(), Integer.parseInt(arg));
			else if (msg == MESSAGE.SET_STEPS_ACHIEVEMENT || msg == MESSAGE.SUBMIT_LEADERBOARD)
				JNIManager.send(msg.ordinal(), arg.split("\\s+")[0], Integer.parseInt(arg.split("\\s+")[1]));
			else if (arg == null)
				JNIManager.send(msg.ordinal());
			else
				JNIManager.send(msg.ordinal(), arg);
			host.answerScreens(player);
			// The reward check answers from its own thread
			for (int i = 0; msg == MESSAGE.CHECK_REWARD && NativeGame.calls.size() == calls && i < 100; i++)
				Thread.sleep(100);
		}
		host.destroy();
		rewards.stop(0);
	}
}
