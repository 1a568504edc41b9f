/*
 * Robolectric tests that start MainActivity through the manifest before each test, call its
 * billing entry points, and check the dialogs, toasts and "game" log lines that follow. The
 * billing answer is set by writing GameInterface's static fields through reflection. Dialogs are
 * read only after the main looper is idled. After each test the answer goes back to unpaid,
 * because static fields outlive a single test.
 */
package com.valvito.fzjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import cn.cmgame.billing.api.GameInterface;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity activity;

	@Before
	public void startApp() {
		// setup() takes the activity through create, start and resume, so the dialogs below have a
		// live window to attach to.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void unpaid() throws Exception {
		// Restores GameInterface's initial values (2, ""), so a paid answer from one test cannot
		// make a later test's purchase succeed.
		answer(2, "");
	}

	/** Makes the billing stand-in answer with this result; only tests do this. */
	private static void answer(int resultCode, Object obj) throws Exception {
		set("resultCode", resultCode);
		set("resultObj", obj);
	}

	private static void set(String name, Object value) throws Exception {
		// The fields are package-private in another package, so they are reached by reflection;
		// the null target works because both are static.
		Field field = GameInterface.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** What the game stand-in received, one line a call. */
	private static String game() {
		StringBuilder lines = new StringBuilder();
		// The log collects every "game" line since the activity started, so a contains check
		// matches a call made at any earlier point in the test.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("game")) {
			lines.append(item.msg).append('\n');
		}
		return lines.toString();
	}

	private static AlertDialog idleDialog() {
		// Runs queued main-looper work before reading. getLatestAlertDialog returns the newest
		// dialog ever created, which may be an earlier one that was not replaced.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling after the click lets the billing callback and its toast finish before the test
		// asserts on them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks package item (or keeps the preselected one when item is -1) and presses 购  买. */
	private static void buy(AlertDialog dialog, int item) {
		if (item >= 0) {
			shadowOf(dialog).clickOnItem(item);
		}
		click(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void startsThroughTheManifest() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof CmgameApplication);
		assertSame(activity, MainActivity.cppCall());
		assertTrue(game().contains("setStartSoundOn: start sound on"));
	}

	@Test
	public void buysMagnets() throws Exception {
		// The answer (1, "0") counts as paid: package 1 grants 3 magnets here, while package 3
		// grants 7 below under the unpaid answer.
		answer(1, "0");
		activity.inAppBilling_Magnetic(1);
		AlertDialog dialog = idleDialog();
		assertEquals("请您选择购买的套餐", shadowOf(dialog).getTitle());
		assertEquals(R.drawable.gc_start_game, shadowOf(dialog).getIconId());
		buy(dialog, 1);
		assertEquals("购买道具：[3个磁铁] 成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(game().contains("buyMagneticSuccess(3)"));

		answer(2, "");
		activity.inAppBilling_Magnetic(1);
		buy(idleDialog(), 3);
		assertEquals("购买道具：[7个磁铁] 失败！", ShadowToast.getTextOfLatestToast());
		assertFalse(game().contains("buyMagneticSuccess(7)"));
	}

	@Test
	public void buysShadows() throws Exception {
		answer(1, "0");
		activity.inAppBilling_Shadow(1);
		buy(idleDialog(), 3);
		assertEquals("购买道具：[8个影子] 成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(game().contains("buyShadowSuccess(8)"));
	}

	@Test
	public void buysBatteries() throws Exception {
		answer(1, "0");
		activity.inAppBilling_Skip(1);
		buy(idleDialog(), 2);
		assertEquals("购买道具：[4个电池] 成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(game().contains("buySkipSuccess(4)"));
	}

	@Test
	public void unlocksAllChaptersOnce() throws Exception {
		answer(1, "0");
		activity.inAppBilling_UnlockAll();
		AlertDialog dialog = idleDialog();
		assertEquals(R.drawable.gc_alipay_icon, shadowOf(dialog).getIconId());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("购买道具：[购买钥匙] 成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(game().contains("buyChapterSuccess"));

		// A second unlock opens no new dialog; the latest is still the first, now closed, and a
		// toast reports the earlier purchase.
		activity.inAppBilling_UnlockAll();
		assertSame(dialog, idleDialog());
		assertFalse(dialog.isShowing());
		assertEquals("您已经购买过此商品", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exitPromptCancelsOrEndsTheProcess() throws Exception {
		// exitGame is private and static, so it is invoked by reflection with a null target.
		Method exitGame = MainActivity.class.getDeclaredMethod("exitGame");
		exitGame.setAccessible(true);
		exitGame.invoke(null);
		click(idleDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());

		exitGame.invoke(null);
		AlertDialog prompt = idleDialog();
		// This manager turns System.exit into an exception so the test JVM keeps running. Its
		// empty checkPermission allows everything else, including removing it in the finally
		// block.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			assertThrows(SecurityException.class, () -> click(prompt, AlertDialog.BUTTON_POSITIVE));
		} finally {
			System.setSecurityManager(null);
		}
		// Finishing is already true even though exit threw, so the activity was finished before
		// the process exit was attempted.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void onlyAPaidAnswerGrants() throws Exception {
		// Result 1 with "10" shows a timeout toast instead of a grant, and result 3 shows a cancel
		// toast. With -1 the preselected package applies: 1 magnet.
		answer(1, "10");
		activity.inAppBilling_Magnetic(1);
		buy(idleDialog(), -1);
		assertEquals("短信计费超时", ShadowToast.getTextOfLatestToast());

		answer(3, "");
		activity.inAppBilling_Magnetic(1);
		buy(idleDialog(), -1);
		assertEquals("购买道具：[1个磁铁] 取消！", ShadowToast.getTextOfLatestToast());
		assertFalse(game().contains("buyMagneticSuccess"));
	}

	@Test
	public void opensOneDialogAtATimeWithItsFirstPackageSelected() {
		activity.inAppBilling_Magnetic(1);
		AlertDialog magnets = idleDialog();
		shadowOf(magnets).clickOnItem(2);
		// While the magnet dialog is open, the shadow call creates nothing. After cancelling, the
		// new dialog has its first package (2 shadows) selected again and fails under the reset
		// unpaid answer.
		activity.inAppBilling_Shadow(1);
		assertSame(magnets, idleDialog());

		click(magnets, AlertDialog.BUTTON_NEGATIVE);
		activity.inAppBilling_Shadow(1);
		AlertDialog shadows = idleDialog();
		assertTrue(shadows.isShowing());
		buy(shadows, -1);
		assertEquals("购买道具：[2个影子] 失败！", ShadowToast.getTextOfLatestToast());
	}
}
