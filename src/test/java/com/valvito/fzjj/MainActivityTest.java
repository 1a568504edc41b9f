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
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void unpaid() throws Exception {
		answer(2, "");
	}

	/** Makes the billing stand-in answer with this result; only tests do this. */
	private static void answer(int resultCode, Object obj) throws Exception {
		set("resultCode", resultCode);
		set("resultObj", obj);
	}

	private static void set(String name, Object value) throws Exception {
		Field field = GameInterface.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** What the game stand-in received, one line a call. */
	private static String game() {
		StringBuilder lines = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("game")) {
			lines.append(item.msg).append('\n');
		}
		return lines.toString();
	}

	private static AlertDialog idleDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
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
}
