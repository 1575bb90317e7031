/*
 * Base class of the tests. It starts the feed and push stub servers once, on the ports of the
 * feed.port and push.port system properties, and keeps them in static fields that subclasses may
 * stop and restart. Its helpers reach the application, do the device's part of the push
 * registration, open MainActivity and wait for its loads, and find the tab host.
 */
package br.com.solvovia.brainfeed;

import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;

import br.com.solvovia.puxxa.Puxxa;

import java.io.File;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.FeedServer;
import server.PushServer;

/**
 * The servers of stubs/ on the ports the app is pointed at (pom.xml), started once, and the
 * host's steps the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {

	/**
	 * Base address from the brainfeed.server property; tests build the URLs they expect from it,
	 * and it is null when the property is unset.
	 */
	protected static final String SERVER = System.getProperty("brainfeed.server");
	protected static FeedServer feed;
	protected static PushServer push;

	@BeforeClass
	public static void startServers() throws IOException {
		// @BeforeClass runs for every test class, and the null check keeps later classes from
		// creating the servers a second time.
		if (feed == null) {
			startFeed();
			startPush();
		}
	}

	protected static void startPush() throws IOException {
		push = new PushServer(Integer.getInteger("push.port"), new File("stubs/data/push.json"));
	}

	protected static void startFeed() throws IOException {
		feed = new FeedServer(Integer.getInteger("feed.port"), new File("stubs/data"));
	}

	protected static Aplicacao app() {
		return (Aplicacao) RuntimeEnvironment.getApplication();
	}

	/** The device's part of the registration the app asked for at its start. */
	protected static String register() throws InterruptedException {
		// Needs the registration intent queued by the application's start; it then waits until a
		// subscriber has been stored and returns it.
		Start.runService(shadowOf(app()).getNextStartedService());
		Start.settle(() -> Puxxa.getSubscriber(app()) != null);
		return Puxxa.getSubscriber(app());
	}

	protected static MainActivity open(android.content.Intent intent) throws InterruptedException {
		// setup takes the activity through create, start and resume; settle then lets its feed
		// loads finish. A null intent is allowed.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		Start.settle(() -> true);
		return activity;
	}

	protected static TabHost tabs(MainActivity activity) {
		// Null when the layout has no tab host, as when there is a single module.
		return (TabHost) activity.findViewById(android.R.id.tabhost);
	}
}
