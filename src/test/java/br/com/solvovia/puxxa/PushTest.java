/*
 * Robolectric tests of the Puxxa client against the in-memory push server that HostTest keeps in
 * push: registration, subscription with a login, topics, paged notifications, error answers, event
 * tracking and a GCM message turned into a notification. The client answers through callbacks, so
 * each test makes its calls and lets every callback append to the shared results list. It then
 * waits with Start.settle until the list or the server holds what it expects, and only then
 * asserts.
 */
package br.com.solvovia.puxxa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.Settings;

import br.com.solvovia.brainfeed.HostTest;
import br.com.solvovia.brainfeed.MainActivity;
import br.com.solvovia.brainfeed.R;
import br.com.solvovia.brainfeed.Start;
import br.com.solvovia.puxxa.model.Notification;
import br.com.solvovia.puxxa.model.Topic;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.OpenUDID.OpenUDID_manager;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushTest extends HostTest {

	/**
	 * Every callback appends its outcome (a success marker, a list or the failure message) to this
	 * one list, so a test counts entries to know that all its calls have answered.
	 */
	final List<Object> results = new ArrayList<Object>();
	final SubscribeCallback subscribeCallback = new SubscribeCallback() {
		public void onSuccess() { results.add("ok"); }
		public void onFail(String msg) { results.add(msg); }
	};
	final TopicCallback topicCallback = new TopicCallback() {
		public void onSuccess(List<Topic> topics) { results.add(topics); }
		public void onFail(String msg) { results.add(msg); }
	};
	final NotificationCallback notificationCallback = new NotificationCallback() {
		public void onSucess(List<Notification> notifications) { results.add(notifications); }
		public void onFail(String msg) { results.add(msg); }
	};

	/**
	 * The first tracked event of the given type sent with this device's OpenUDID, or null while
	 * none has arrived; events carrying another openudid are ignored.
	 */
	static Map<String, String> event(String type) {
		return push.getEvents().stream().filter(e -> type.equals(e.get("type")) && OpenUDID_manager.getOpenUDID().equals(e.get("openudid"))).findFirst().orElse(null);
	}

	@Test
	public void pushMessagePostsANotificationThatOpensItsTab() throws Exception {
		// The GCM receive intent carries the message text, the notification id and a JSON
		// userdefinedparam naming tabindex 3 and a page of the feed server.
		Start.runService(new Intent(GCMRegistrar.INTENT_RECEIVE).putExtra("msg", "Oferta nova").putExtra("id", "n2")
				.putExtra("userdefinedparam", "{\"tabindex\":3,\"url\":\"" + SERVER + "/pages/info.html\"}"));
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
		Start.settle(() -> notifications.size() == 1);
		android.app.Notification note = notifications.getAllNotifications().get(0);
		assertEquals("Notificação do Descontatu: Oferta nova", note.tickerText.toString());

		// Opening the notification's saved intent selects tab index 2 for tabindex 3, loads the
		// given url in that tab's WebView and tracks a PUXXA_NOTIFICATION_OPENED event whose value
		// is the id n2.
		MainActivity activity = open(shadowOf(note.contentIntent).getSavedIntent());
		assertEquals(2, tabs(activity).getCurrentTab());
		assertEquals(SERVER + "/pages/info.html", shadowOf((android.webkit.WebView) tabs(activity).getCurrentView().findViewById(R.id.item_webview)).getLastLoadedUrl());
		assertEquals("n2", event("PUXXA_NOTIFICATION_OPENED").get("value"));
	}

	@Test
	public void registrationSubscribesTheDeviceAndKeepsTheSubscriber() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// No subscriber is known before registration; afterwards the server knows the id, and
		// PersistenceUtil reads the same id back.
		assertNull(Puxxa.getSubscriber(app()));
		String subscriber = register();
		assertTrue(push.getSubscribers().containsKey(subscriber));
		assertEquals(subscriber, PersistenceUtil.readSubscriberProperties(app()));

		// A plain subscribe and one with a login both succeed; the login lands on the subscriber
		// already registered, so the stored id does not change.
		Puxxa.subscribe(app(), subscribeCallback);
		Puxxa.subscribe(app(), "ana@exemplo.com", subscribeCallback);
		Start.settle(() -> results.size() == 2);
		assertEquals(Arrays.asList("ok", "ok"), results);
		assertEquals("ana@exemplo.com", push.getSubscribers().get(subscriber).get("login").getAsString());
		assertEquals(subscriber, Puxxa.getSubscriber(app()));
	}

	@Test
	public void topicsAreListedAndFollowed() throws Exception {
		register();
		Puxxa.getTopics(app(), topicCallback);
		Start.settle(() -> results.size() == 1);
		// The first topic of the account, "ofertas", starts unfollowed; following it returns the
		// updated list with subscribed set.
		Topic offers = ((List<Topic>) results.get(0)).get(0);
		assertEquals("ofertas", offers.getKey());
		assertFalse(offers.getSubscribed());
		Puxxa.updateTopic(app(), offers, true, topicCallback);
		Start.settle(() -> results.size() == 2);
		assertTrue(((List<Topic>) results.get(1)).get(0).getSubscribed());
	}

	@Test
	public void notificationsComeByPage() throws Exception {
		register();
		// With limit 2, page 1 is notifications 0 and 1 and page 2 starts at index 2; page 2
		// holding a single entry means the account lists three, with n2 second and n1 third.
		Puxxa.getNotifications(app(), notificationCallback, 1, 2);
		Puxxa.getNotifications(app(), notificationCallback, 2, 2);
		Start.settle(() -> results.size() == 2);
		assertEquals("n2", ((List<Notification>) results.get(0)).get(1).getId());
		assertEquals("n1", ((List<Notification>) results.get(1)).get(0).getId());
		assertEquals(1, ((List<Notification>) results.get(1)).size());
	}

	@Test
	public void errorAnswersReachTheCallbacks() throws Exception {
		// Before any registration, topics and notifications fail with the not-subscribed message,
		// and a subscribe with a null regid gets the server's missing-regid error.
		Puxxa.getTopics(app(), topicCallback);
		Puxxa.getNotifications(app(), notificationCallback);
		Puxxa.subscribe(app(), null, "ana@exemplo.com", subscribeCallback);
		Start.settle(() -> results.size() == 3);
		assertEquals(Arrays.asList("This device was not subscribed yet.", "This device was not subscribed yet.", "Parameter regid is missing"), results);
		// With the server stopped, each call reaches its failure callback, notifications with a
		// connection message and the other two with "Error"; the finally block restarts the server
		// so later tests still have one.
		push.stop();
		try {
			Puxxa.getNotifications(app(), notificationCallback);
			Puxxa.subscribe(app(), "regid", "ana@exemplo.com", subscribeCallback);
			Puxxa.getTopics(app(), topicCallback);
			Start.settle(() -> results.size() == 6);
			assertEquals(Arrays.asList("Problem getting the notifications. Please, verify your connection.", "Error", "Error"), results.subList(3, 6));
		} finally {
			startPush();
		}
	}

	@Test
	public void trackingSendsTheDeviceIdsAndLocation() throws Exception {
		// A fixed Android id and a last known GPS fix at -23.5, -46.6 are set before the events
		// list is cleared, so only events sent afterwards are searched.
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(-23.5);
		location.setLongitude(-46.6);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		Start.settle(() -> true);
		push.getEvents().clear();
		Puxxa.trackApplicationOpened(app());
		Start.settle(() -> event("PUXXA_APPLICATION_OPENED") != null);
		Map<String, String> opened = event("PUXXA_APPLICATION_OPENED");
		assertEquals("8d4fa888f174eea490016c5a9bf4c9ece6f8b705", opened.get("odin1"));
		// The coordinates of the GPS fix arrive as decimal text, -23.5 and -46.6.
		assertEquals("-23.5", opened.get("latitude"));
		assertEquals("-46.6", opened.get("longitude"));
	}
}
