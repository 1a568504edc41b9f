package com.valvito.fzjj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start, not a test: `mvn test -Dtest=Launch` launches MainActivity under Robolectric as
 * Android does (manifest, CmgameApplication, then MainActivity) and prints what came up.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() {
		ShadowLog.stream = System.out;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println(RuntimeEnvironment.getApplication().getClass().getSimpleName() + " started " + activity);
	}
}
