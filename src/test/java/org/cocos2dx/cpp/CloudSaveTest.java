/*
 * Checks cloud saves with the activity under Robolectric, keeping each player's save as a file
 * under a temporary folder named by the firebase.storage.dir property. message sends one native
 * message and lets Host answer the screens as the given player. save gives a player's file and
 * cloud reads it, with null when there is none. The tests fix when a save is loaded after sign-in
 * and when saving is allowed.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;

import com.evvolia.stubs.Host;
import com.evvolia.stubs.NativeGame;
import com.evvolia.utils.JNIManager;

import org.cocos2dx.cpp.AppActivity.MESSAGE;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CloudSaveTest
{
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	Host host;

	@Before
	public void launch() throws Exception
	{
		// Points storage at this test's temporary folder before the app starts.
		System.setProperty("firebase.storage.dir", storage.getRoot().getPath());
		host = new Host();
		host.launch();
		// Drops the launch messages, so each test sees only its own.
		NativeGame.calls.clear();
	}

	File save(String player)
	{
		return new File(storage.getRoot(), "cloud-save.example/user/" + player + "/mxsave.dat");
	}

	String cloud(String player) throws Exception
	{
		return save(player).isFile() ? new String(Files.readAllBytes(save(player).toPath())) : null;
	}

	void message(MESSAGE msg, String str, String player)
	{
		// Sign-in goes with screen 0 and no bytes, meaning no screen to open afterwards.
		if (msg == MESSAGE.SIGNIN)
			JNIManager.send(msg.ordinal(), 0, null);
		else
			JNIManager.send(msg.ordinal(), str);
		host.answerScreens(player);
	}

	@Test
	public void loadsOnceAfterSignInThenSavesOnce() throws Exception
	{
		save("ivy").getParentFile().mkdirs();
		Files.write(save("ivy").toPath(), "{\"level\":7}".getBytes());
		message(MESSAGE.SIGNIN, null, "ivy");
		assertEquals(Arrays.asList("receive SIGNIN", "receiveChar LOAD_SAVEDGAME {\"level\":7}"), NativeGame.calls);

		message(MESSAGE.SAVE_SAVEDGAME, "{\"level\":8}", null);
		message(MESSAGE.SAVE_SAVEDGAME, "{\"level\":9}", null);
		// Only the first save reaches the cloud; the second, level 9, is not written.
		assertEquals("{\"level\":8}", cloud("ivy"));

		// A restarted app, still signed in, keeps the flags and does not load again
		host.destroy();
		NativeGame.calls.clear();
		host.launch();
		// The relaunch reports SIGNIN instead of SIGNOUT and sends no LOAD_SAVEDGAME.
		assertEquals(Arrays.asList("receive SIGNIN", "receiveChar INAPP_PRICE_INFO $0.99|$4.99|$9.99"), NativeGame.calls);
	}

	@Test
	public void noSaveYetAllowsSavingEvenAnEmptyText() throws Exception
	{
		// A save before sign-in is not written. After signing in with no cloud save, even an empty
		// text is stored.
		message(MESSAGE.SAVE_SAVEDGAME, "{}", null);
		message(MESSAGE.SIGNIN, null, "jo");
		message(MESSAGE.SAVE_SAVEDGAME, "", null);
		assertEquals(Collections.singletonList("receive SIGNIN"), NativeGame.calls);
		assertEquals("", cloud("jo"));
	}

	@Test
	public void tooBigASaveBlocksSavingAndIsLoadedAgainOnTheNextSignIn() throws Exception
	{
		save("kay").getParentFile().mkdirs();
		// One byte over 1 MiB, that is 1048577 bytes.
		Files.write(save("kay").toPath(), new byte[1024 * 1024 + 1]);
		message(MESSAGE.SIGNIN, null, "kay");
		message(MESSAGE.SAVE_SAVEDGAME, "{\"level\":1}", null);
		// The oversized file is left untouched: saving is blocked.
		assertEquals(1024 * 1024 + 1, save("kay").length());

		Files.write(save("kay").toPath(), "{\"level\":5}".getBytes());
		message(MESSAGE.SIGNOUT, null, null);
		// After signing out and in again, the now small save is loaded.
		message(MESSAGE.SIGNIN, null, "kay");
		assertEquals(Arrays.asList("receive SIGNIN", "receive SIGNOUT", "receive SIGNIN", "receiveChar LOAD_SAVEDGAME {\"level\":5}"), NativeGame.calls);
	}
}
