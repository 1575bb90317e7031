/*
 * Robolectric tests of the web tab. Each test opens MainActivity through HostTest, selects the
 * third tab (index 2) and drives its TabWebView through the ShadowWebView's recorded clients and
 * loaded URLs. The login, the registered subscriber and the push server come from HostTest, so
 * register() and app().logar(...) run before openWebTab() wherever the first URL must carry them.
 * Small helpers feed console messages to the chrome client, count the Puxxa SDK's "Subscribing..."
 * log lines and tap buttons with raw touch events.
 */
package br.com.solvovia.brainfeed.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import br.com.solvovia.brainfeed.HostTest;
import br.com.solvovia.brainfeed.MainActivity;
import br.com.solvovia.brainfeed.R;
import br.com.solvovia.brainfeed.Start;
import br.com.solvovia.puxxa.Puxxa;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

public class WebTabTest extends HostTest {

	/**
	 * Address the tab loads first; other assertions build expected URLs by appending query
	 * parameters to it.
	 */
	static final String PAGE = SERVER + "/pages/conta.html";
	MainActivity activity;
	TabWebView tab;
	WebView webview;

	/**
	 * Fills the three fields below; tab and webview are the views of the tab selected here, so
	 * tests call this before touching them.
	 */
	void openWebTab() throws InterruptedException {
		activity = open(null);
		tabs(activity).getTabWidget().getChildTabViewAt(2).performClick();
		tab = (TabWebView) tabs(activity).getCurrentView();
		webview = (WebView) tab.findViewById(R.id.item_webview);
	}

	ShadowWebView web() {
		return shadowOf(webview);
	}

	boolean console(String message) {
		return web().getWebChromeClient().onConsoleMessage(new ConsoleMessage(message, "", 1, ConsoleMessage.MessageLevel.LOG));
	}

	static long subscribing() {
		// Counts every "Subscribing..." line logged so far under the Puxxa SDK tag, so tests
		// compare a count before and after a step rather than expect a fixed number.
		return ShadowLog.getLogsForTag("Puxxa SDK").stream().filter(l -> l.msg.equals("Subscribing...")).count();
	}

	static void tap(View button) {
		// Idles the main looper first so queued main-thread work runs before the touch; DOWN and
		// UP share one timestamp at point (1,1), and the tests check the click's effect.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void webTabLoadsWithLoginAndSubscriberNavigatesAndShares() throws Exception {
		String subscriber = register();
		app().logar("ana@exemplo.com", "t0k3n");
		openWebTab();
		// Logged in and registered, the first load appends app.auth.token and subscriber to PAGE,
		// which has no query of its own, so they follow a "?".
		assertEquals(PAGE + "?app.auth.token=t0k3n&subscriber=" + subscriber, web().getLastLoadedUrl());

		// A link marked navegga=external leaves the WebView: the client returns true and starts a
		// VIEW intent without "navegga=external#", so ".../info.html?navegga=external#" opens as
		// ".../info.html?".
		assertTrue(web().getWebViewClient().shouldOverrideUrlLoading(webview, SERVER + "/pages/info.html?navegga=external#"));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(SERVER + "/pages/info.html?", browser.getDataString());

		// Finishing a page loads a script that sets a white body background; the view is only
		// expected visible after the main looper idles 500 ms.
		web().getWebViewClient().onPageFinished(webview, PAGE);
		assertEquals("javascript:document.body.style.background='#FFFFFF';", web().getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.VISIBLE, webview.getVisibility());

		// Two history entries make going back possible, so the back press goes back in the WebView
		// and the activity does not finish; the arrow buttons then call goForward and goBack.
		web().pushEntryToHistory(PAGE);
		web().pushEntryToHistory(SERVER + "/pages/info.html");
		activity.onBackPressed();
		assertEquals(1, web().getGoBackInvocations());
		assertFalse(activity.isFinishing());
		tap(tab.findViewById(R.id.btn_right));
		assertEquals(1, web().getGoForwardInvocations());
		tap(tab.findViewById(R.id.btn_left));
		assertEquals(2, web().getGoBackInvocations());

		// Sharing starts a chooser whose EXTRA_INTENT is the send intent; its text is the fixed
		// title followed by the WebView's current address.
		tap(tab.findViewById(R.id.btn_topshare));
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Descontatu - Minha conta " + webview.getUrl(), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareBeforeAnyPageSharesTheModuleAddress() throws Exception {
		// The active network is removed only while the tab opens and is restored before the tap;
		// the shared text must then end with PAGE instead of a loaded address.
		ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		openWebTab();
		shadowOf(network).setActiveNetworkInfo(online);
		tap(tab.findViewById(R.id.btn_topshare));
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Descontatu - Minha conta " + PAGE, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void tokenGoesOnlyToTheModuleHostAndOnce() throws Exception {
		String subscriber = register();
		app().logar("ana@exemplo.com", "t0k3n");
		openWebTab();
		// Same-host addresses get the token after an existing query ("?a=1&..."), an address that
		// already has app.auth.token keeps its own value and gets only subscriber, and another
		// host gets only subscriber.
		tab.goTo(SERVER + "/pages/info.html?a=1");
		assertEquals(SERVER + "/pages/info.html?a=1&app.auth.token=t0k3n&subscriber=" + subscriber, web().getLastLoadedUrl());
		tab.goTo(SERVER + "/pages/info.html?app.auth.token=x");
		assertEquals(SERVER + "/pages/info.html?app.auth.token=x&subscriber=" + subscriber, web().getLastLoadedUrl());
		tab.goTo("http://outro.exemplo.com/p");
		assertEquals("http://outro.exemplo.com/p?subscriber=" + subscriber, web().getLastLoadedUrl());
		// A link followed inside the page on the module host is overridden and reloaded with the
		// token alone, without subscriber.
		assertTrue(web().getWebViewClient().shouldOverrideUrlLoading(webview, SERVER + "/pages/x.html"));
		assertEquals(SERVER + "/pages/x.html?app.auth.token=t0k3n", web().getLastLoadedUrl());
	}

	@Test
	public void securityMessageStoresTheLoginAndSubscribesTheUser() throws Exception {
		String subscriber = register();
		openWebTab();
		// The message form is "__SECURITY__<token>|<user>", with spaces around each part trimmed;
		// handling it stores both, marks the app logged in and sends the login to the push server,
		// which the settle waits for.
		assertTrue(console("__SECURITY__abc |ana@exemplo.com "));
		assertEquals("ana@exemplo.com", app().getAuthUser());
		assertEquals("abc", app().getAuthToken());
		assertTrue(app().isLogged());
		Start.settle(() -> push.getSubscribers().get(subscriber).has("login"));
		assertEquals("ana@exemplo.com", push.getSubscribers().get(subscriber).get("login").getAsString());
	}

	@Test
	public void securityMessageRules() throws Exception {
		register();
		app().logar("ana@exemplo.com", "velho");
		openWebTab();
		long subscribes = subscribing();
		// Both "nil|nil" and a message with no "|" are consumed but leave the stored token as it
		// was.
		assertTrue(console("__SECURITY__nil|nil"));
		assertTrue(console("__SECURITY__umaparte"));
		assertEquals("velho", app().getAuthToken());
		// A new token for the same user replaces the token without any new "Subscribing..." log
		// line.
		assertTrue(console("__SECURITY__novo |ana@exemplo.com "));
		assertEquals("novo", app().getAuthToken());
		assertEquals(subscribes, subscribing());
		// Once the WebView shows another host, a security message is not consumed and the stored
		// user stays.
		webview.loadUrl("http://outro.exemplo.com/");
		assertFalse(console("__SECURITY__x |bia "));
		assertEquals("ana@exemplo.com", app().getAuthUser());
	}

	@Test
	public void fileChooserResultReachesThePageAndCancelGivesNull() throws Exception {
		openWebTab();
		List<Uri> received = new ArrayList<Uri>();
		TabWebView.FeedWebChromeClient chrome = (TabWebView.FeedWebChromeClient) web().getWebChromeClient();
		chrome.openFileChooser(received::add, "");
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("*/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://fotos/1")));
		assertEquals(Uri.parse("content://fotos/1"), received.get(0));
		assertNull(tab.mUploadMessage);
		chrome.openFileChooser(received::add);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(2, received.size());
		assertNull(received.get(1));
	}
}
