/*
 * Tests the application's start against the stub servers of HostTest. It covers loading the
 * settings and saving a copy, the fallback when the feed server is down, and the push registration
 * intent with its app-opened event. It also covers the login kept in preferences with the token
 * masked in the log, the error when there is no connection, and which account name AccountUtils
 * picks.
 */
package br.com.solvovia.brainfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import br.com.solvovia.brainfeed.util.AccountUtils;

import com.google.android.gcm.GCMRegistrar;

import java.nio.file.Files;

import org.OpenUDID.OpenUDID_manager;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class AppTest extends HostTest {

	@Test
	public void startLoadsSavesSettingsAndRegistersForPush() throws Exception {
		Aplicacao app = app();
		// The third module's name comes from the stub settings, and the same text must appear in
		// the settings.json written at start.
		assertEquals("Minha conta", app.getSettings().getModules().get(2).getName());
		assertTrue(new String(Files.readAllBytes(app.getFileStreamPath("settings.json").toPath()), "UTF-8").contains("Minha conta"));
		assertNotNull(Aplicacao.Tracker);
		// The start must have queued the GCM registration service, and getNextStartedService takes
		// that intent.
		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals(GCMRegistrar.INTENT_REGISTRATION, registration.getAction());
		assertEquals("br.com.solvovia.brainfeed.descontatu.GCMIntentService", registration.getComponent().getClassName());
		// Waits for the background tasks to go quiet, so the push server has by then received the
		// opened event carrying this device's OpenUDID.
		Start.settle(() -> true);
		assertTrue(push.getEvents().stream().anyMatch(e -> "PUXXA_APPLICATION_OPENED".equals(e.get("type")) && OpenUDID_manager.getOpenUDID().equals(e.get("openudid"))));
	}

	@Test
	public void settingsFallBackToTheSavedFileThenToNone() throws Exception {
		// With the feed server stopped, onCreate must read the settings.json saved when the
		// application was created for this test (3 modules). Once that file is deleted, settings
		// become null. The finally restarts the shared static server for the later tests.
		feed.stop();
		try {
			app().onCreate();
			assertEquals(3, app().getSettings().getModules().size());
			app().deleteFile("settings.json");
			app().onCreate();
			assertNull(app().getSettings());
		} finally {
			startFeed();
		}
	}

	@Test
	public void loginIsKeptInPreferencesAndLoggedMasked() {
		Aplicacao app = app();
		// With no user yet, "" is returned; setAuthUser alone does not log in, while logar with a
		// user and a token does.
		assertEquals("", app.getAuthUser());
		app.setAuthUser("ana@exemplo.com");
		assertFalse(app.isLogged());
		app.logar("ana@exemplo.com", "t0k3n");
		assertTrue(app.isLogged());
		assertEquals("t0k3n", app.getAuthToken());
		// The preference dump must print the token key masked as *** and never the token itself.
		app.seeSharedPreferencesValues(app);
		assertTrue(ShadowLog.getLogsForTag("Preferences Debug").stream().anyMatch(l -> l.msg.equals("NAVEGGA: KEY_AUTH_TOKEN: ***")));
		assertFalse(ShadowLog.getLogsForTag("Preferences Debug").stream().anyMatch(l -> l.msg.contains("t0k3n")));
		app.logout();
		assertFalse(app.isLogged());
		assertEquals("", app.getAuthToken());
	}

	@Test
	public void noConnectionShowsErrorAndSkipsTheLoads() throws Exception {
		// A null active network means there is no connection, so MainActivity must show the
		// "Erro!" dialog and leave the list without an adapter.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity activity = open(null);
		assertEquals("Erro!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(((ListView) activity.findViewById(R.id.item_list)).getAdapter());
	}

	@Test
	public void accountNameIsTheFirstGoogleAccountNamedByAnEmail() {
		// With no accounts the result is null. The first account added has another type and the
		// second has no @, so the third is the expected one and the fourth is ignored.
		assertNull(AccountUtils.getAccountName(app(), AccountUtils.GOOGLE));
		for (Account account : new Account[] { new Account("ana@exemplo.com", "com.outro"), new Account("apelido", "com.google"),
				new Account("bia@exemplo.com", "com.google"), new Account("caio@exemplo.com", "com.google") }) {
			shadowOf(AccountManager.get(app())).addAccount(account);
		}
		assertEquals("bia@exemplo.com", AccountUtils.getAccountName(app(), AccountUtils.GOOGLE));
	}
}
