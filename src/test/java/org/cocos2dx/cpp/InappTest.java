/*
 * Exercises purchases against Host's store under Robolectric. A purchase message opens the store
 * screen, and whether it is paid decides what native code hears. Leftover paid purchases are
 * consumed when the billing helper sets up. Assertions read NativeGame.calls and the store's owned
 * map.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.evvolia.googleinappv4.GoogleInapp;
import com.evvolia.stubs.Host;
import com.evvolia.stubs.NativeGame;
import com.evvolia.utils.JNIManager;

import org.cocos2dx.cpp.AppActivity.MESSAGE;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InappTest
{
	Host host;

	@Before
	public void launch() throws Exception
	{
		host = new Host();
		host.launch();
		NativeGame.calls.clear();
	}

	@Test
	public void paidPurchaseIsFinishedThenConsumed()
	{
		JNIManager.send(MESSAGE.PURCHASE.ordinal(), 1);
		Host.idle();
		// pay answers the open screen as paid. Native hears the finish and then the consumption of
		// product 1, and afterwards the store owns nothing.
		host.pay();
		assertEquals(Arrays.asList("receiveInt PURCHASE_FINISHED 1", "receiveInt PURCHASE_CONSUMED 1"), NativeGame.calls);
		assertEquals(Collections.emptyMap(), host.store.owned);
	}

	@Test
	public void unpaidPurchaseAndSubscriptionFail()
	{
		JNIManager.send(MESSAGE.PURCHASE.ordinal(), 0);
		// A null player leaves the screen unpaid, and each failure reports INAPP_FINISH_FAILED.
		host.answerScreens(null);
		JNIManager.send(MESSAGE.SUBSCRIBE.ordinal(), "nb_vip_month");
		host.answerScreens(null);
		assertEquals(Arrays.asList("receive INAPP_FINISH_FAILED", "receive INAPP_FINISH_FAILED"), NativeGame.calls);
	}

	@Test
	public void indexPastTheLastProductDoesNothing()
	{
		// PIDS.length is one past the last index, so no screen opens and native hears nothing.
		JNIManager.send(MESSAGE.PURCHASE.ordinal(), AppActivity.PIDS.length);
		Host.idle();
		assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
		assertEquals(Collections.emptyList(), NativeGame.calls);
	}

	@Test
	public void leftoversAreConsumedAtSetupAndNothingReachesNativeAfterDestroy()
	{
		// Paid, but the app ended before the store's answer reached it
		JNIManager.send(MESSAGE.PURCHASE.ordinal(), 2);
		Host.idle();
		// The store records the payment, but the activity never gets the screen's answer.
		host.store.pay();
		host.destroy();
		host.launch();
		// The relaunch consumes the leftover at setup and reports product 2 consumed after the
		// prices.
		assertEquals(Arrays.asList("receive SIGNOUT", "receiveChar INAPP_PRICE_INFO $0.99|$4.99|$9.99", "receiveInt PURCHASE_CONSUMED 2"), NativeGame.calls);

		JNIManager.send(MESSAGE.PURCHASE.ordinal(), 0);
		Host.idle();
		host.destroy();
		// This result arrives after destroy, so the count stays at the three earlier calls.
		shadowOf(host.activity).callOnActivityResult(GoogleInapp.REQUEST_CODE, Activity.RESULT_OK, host.store.pay());
		Host.idle();
		assertEquals(3, NativeGame.calls.size());
	}

	@Test
	public void pricesFollowTheProductOrderAndNeedEveryProduct()
	{
		// Prices follow the given product order. The second helper lists a product the store lacks
		// and sends no prices at all.
		new GoogleInapp(host.activity, "nb", "android", new String[] { "nb_gem_1200", "nb_gem_100" }, host.activity, false);
		new GoogleInapp(host.activity, "nb", "android", new String[] { "nb_gem_100", "nb_gem_gone" }, host.activity, false);
		Host.idle();
		assertEquals(Collections.singletonList("receiveChar INAPP_PRICE_INFO $9.99|$0.99"), NativeGame.calls);
	}
}
