package com.igaworks.adbrixtracersdk.interfaces;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import java.lang.reflect.Field;
import java.net.URLDecoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** A flush the tracking server refuses keeps its activities for the next one; a start without meta-data keeps its error. */
@RunWith(RobolectricTestRunner.class)
public class ADBrixManagerTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		StandInServer.reset();
		app = RuntimeEnvironment.getApplication();
		freshProcess();
	}

	/** A fresh app process: no adbrix session open or recently ended (the SDK keeps that in statics). */
	public static void freshProcess() throws Exception {
		for (String name : new String[] { "session_stack_count", "endTimer" }) {
			Field f = ADBrixManager.class.getDeclaredField(name);
			f.setAccessible(true);
			// Field.set widens an Integer into a long field but refuses a Long for the int field,
			// so only endTimer gets 0L.
			f.set(null, name.equals("endTimer") ? (Object) 0L : (Object) 0);
		}
	}

	/** The decoded "j" of every POST /v1/tracking so far, once one holds the expected text. */
	private static String awaitTracked(String expected) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Up to 200 polls of 50 ms, about 10 s, before the assertion reports what was seen.
		for (int i = 0; i < 200 && sb.indexOf(expected) < 0; i++) {
			Thread.sleep(50);
			// Rebuilt from every request on each poll, so text spread over several flushes is
			// still found.
			sb.setLength(0);
			for (StandInServer.Request r : StandInServer.requests())
				if (r.path.equals("/v1/tracking"))
					for (String kv : r.body.split("&"))
						if (kv.startsWith("j="))
							sb.append(new String(Base64.decode(URLDecoder.decode(kv.substring(2), "UTF-8"), Base64.DEFAULT), "UTF-8"));
		}
		assertTrue(sb.toString(), sb.indexOf(expected) >= 0);
		return sb.toString();
	}

	@Test
	public void refusedFlushKeepsTheActivitiesForTheNextOne() throws Exception {
		StandInServer.set("adbrix.result", "false");
		ADBrixManager.startSession(app);
		ADBrixManager.firstTimeExperience("Tutorial");
		awaitTracked("\"activity\":\"Tutorial\"");

		// the answer is handled on the main thread: the activities go back to the queue
		for (int i = 0; i < 200 && app.getSharedPreferences("activityForTracking", Context.MODE_PRIVATE).getAll().isEmpty(); i++) {
			Thread.sleep(50);
			// Idling runs the posted answer; a non-empty activityForTracking file shows the
			// activities were put back.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Back to the normal answer, and earlier requests are dropped so only the next flush is
		// matched.
		StandInServer.set("adbrix.result", null);
		StandInServer.clearRequests();
		ADBrixManager.flush();

		awaitTracked("\"activity\":\"Tutorial\"");
	}

	@Test
	public void withoutMetaDataTheSessionStartsAndKeepsTheError() throws Exception {
		// With no meta-data the tracer instance cannot be created.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
		Field tracer = ADBrixManager.class.getDeclaredField("tracerInstance");
		tracer.setAccessible(true);
		// Cleared so startSession tries to create the tracer again instead of reusing one from an
		// earlier test.
		tracer.set(null, null);

		ADBrixManager.startSession(app);

		assertTrue(app.getSharedPreferences("activityForTracking", Context.MODE_PRIVATE).getAll().toString().contains("AB_CreateTracerInstanceError"));
	}
}
