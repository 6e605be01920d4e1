/*
 * Checks the REWARDED answers native code gets to CHECK_REWARD: the stored reward and then 0 while
 * the reward server is up, and -1 while it is down.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;

import com.evvolia.stubs.Host;
import com.evvolia.stubs.NativeGame;
import com.evvolia.stubs.RewardServer;
import com.evvolia.utils.JNIManager;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.cpp.AppActivity.MESSAGE;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RewardTest
{
	static final String UUID = "7c9e6679-7425-40de-944b-e07fc1f90ae7";

	@Before
	public void launch() throws Exception
	{
		new Host().launch();
		// Cleared after launch so that calls made while AppActivity starts stay out of the
		// assertions.
		NativeGame.calls.clear();
	}

	// The check answers from its own thread
	void checkReward(String uuid) throws InterruptedException
	{
		int before = NativeGame.calls.size();
		JNIManager.send(MESSAGE.CHECK_REWARD.ordinal(), uuid);
		Host.idle();
		// Waits up to 100 × 100 ms for one new native call; if none comes, the assertion that
		// follows fails.
		for (int i = 0; i < 100 && NativeGame.calls.size() == before; i++)
			Thread.sleep(100);
	}

	@Test
	public void pendingRewardReachesNativeOnce() throws Exception
	{
		HttpServer server = RewardServer.start();
		try
		{
			checkReward(UUID);
			checkReward(UUID);
		}
		finally
		{
			server.stop(0);
		}
		// The server removes a reward once it has answered it, so the second check gets 0.
		assertEquals(Arrays.asList("receiveChar REWARDED 1200", "receiveChar REWARDED 0"), NativeGame.calls);
	}

	@Test
	public void serverDownGivesMinusOne() throws Exception
	{
		checkReward(UUID);
		assertEquals(Collections.singletonList("receiveChar REWARDED -1"), NativeGame.calls);
	}
}
