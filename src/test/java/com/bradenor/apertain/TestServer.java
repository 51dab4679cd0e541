/*
 * Runs BackendStub on a free port and rewrites ApertainUtil's protocol, port, address and static
 * URL fields so that the library reaches it at 127.0.0.1. Only one server runs at a time: every
 * start stops the previous one first, and stop clears the reference so that a second stop does
 * nothing. await polls a condition while idling the main looper, for tests that wait on work that
 * finishes asynchronously.
 */
package com.bradenor.apertain;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bradenor.apertain.util.ApertainUtil;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import backend.BackendStub;

/**
 * Starts the server stand-in (stubs/backend/BackendStub) on a free port of 127.0.0.1 and points the
 * library at it through its own settings.
 */
public final class TestServer {
	/** SHA-512 of "com.bradenor.apertain:Apertain" (package:label), the ID init accepts. */
	public static final String APP_ID = "00fa16dd9ad9104c021f330c889810333f467460fa49b6b876494cb35df01881e73960d671bf2064b34ce4fc03a2454b9f6f776ceec9c59ea062aa101c1c450a";

	/**
	 * The one server shared by all tests, or null when none is running.
	 */
	private static BackendStub server;

	private TestServer() {
	}

	/** Starts the stand-in with the default configuration, stubs/config.json. */
	public static BackendStub start() {
		// The path is relative, so it resolves against the test process's working directory.
		return start(new File("stubs/config.json"));
	}

	/** Starts the stand-in with the given configuration (a JSON object of the config keys). */
	public static BackendStub start(String configJson) {
		try {
			// The JSON goes into a temporary file that is removed when the JVM exits.
			File config = File.createTempFile("config", ".json");
			config.deleteOnExit();
			Files.write(config.toPath(), configJson.getBytes(StandardCharsets.UTF_8));
			return start(config);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static BackendStub start(File config) {
		// Replaces any server a previous test left running.
		stop();
		try {
			// Port 0 lets the operating system choose a free port, which getPort then reports.
			server = new BackendStub(0, config);
			server.start();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Context context = RuntimeEnvironment.getApplication();
		ApertainUtil.ChangeProtocolAndPort(context, "http", "" + server.getPort());
		ApertainUtil.ChangeIPAddress(context, "127.0.0.1");
		// The URLs those two methods don't reset.
		String api = "http://127.0.0.1:" + server.getPort() + "/api/";
		ApertainUtil.SESSION_UPLOAD_URL = api + "upload-session.apt";
		ApertainUtil.UPLOAD_LB_URL = api + "upload-lboard.apt";
		ApertainUtil.VIEW_LB_URL = api + "view-lboard.apt";
		ApertainUtil.LIST_ALL_FEEDBACK_URL = api + "list-all-feedback.apt";
		return server;
	}

	/** Idles the main looper (and sleeps a little) until cond holds; fails after about 10 s. */
	public static void await(BooleanSupplier cond) {
		// Deadline of 10000 ms, measured from the first check.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met within 10 s");
			try {
				// A 20 ms pause between checks gives background work time to progress.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void stop() {
		if (server != null)
			server.stop();
		// Cleared even when no server was running, so every later start begins from null.
		server = null;
	}
}
