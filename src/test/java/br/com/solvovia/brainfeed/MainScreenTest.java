/*
 * Tests the main screen and the item viewer against the stub feed server. They cover the tabs
 * built from modules and their icons, the single-module layout, the feed list with its header, the
 * failure dialogs and search. They also cover the viewer's page, share and navigation buttons, the
 * info page, and the tab chosen by a push intent. The helpers read a TextView's text, the HTML
 * last loaded into the viewer's WebView, and the latest dialog's title and message. Most tests
 * open MainActivity through HostTest.open, which waits for the background loads before asserting.
 */
package br.com.solvovia.brainfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import br.com.solvovia.brainfeed.model.Module;
import br.com.solvovia.brainfeed.ui.TabIndicator;
import br.com.solvovia.brainfeed.ui.TabListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends HostTest {

	static String text(View view, int id) {
		// Looks up the id only inside the given view; the cast fails when that view is not a
		// TextView.
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String text(android.app.Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String page(ItemViewActivity viewer) {
		// Data of the last loadDataWithBaseURL call, that is, the HTML the viewer composed for its
		// item.
		return shadowOf((WebView) viewer.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
	}

	static void assertDialog(String title, String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle());
		assertEquals(message, shadowOf(dialog).getMessage());
	}

	@Test
	public void oneTabPerModuleWithNameAndIcon() throws Exception {
		// The paused executor holds every AsyncTask, so the tabs can be checked before any icon
		// download runs; runAll later releases them.
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost host = tabs(activity);
		// One tab per module of the stub settings, three in all.
		assertEquals(3, host.getTabWidget().getTabCount());
		TabIndicator news = (TabIndicator) host.getTabWidget().getChildTabViewAt(0);
		TabIndicator offers = (TabIndicator) host.getTabWidget().getChildTabViewAt(1);
		TabIndicator account = (TabIndicator) host.getTabWidget().getChildTabViewAt(2);
		// the http icon comes later, off the UI thread; a malformed address leaves it empty, a tab from XML keeps the layout's
		assertNull(((BitmapDrawable) offers.getIcon().getDrawable()).getBitmap());
		TabIndicator malformed = new TabIndicator(activity, 1, new Gson().fromJson("{\"name\":\"Ofertas\",\"iconURL\":\"ofertas-http.png\"}", Module.class));
		TabIndicator inflated = new TabIndicator(activity, Robolectric.buildAttributeSet().build());
		// Runs the queued tasks, the icon downloads among them, and settle then drains what they
		// posted to the main thread.
		tasks.runAll();
		Start.settle(() -> true);
		assertNull(((BitmapDrawable) malformed.getIcon().getDrawable()).getBitmap());
		assertEquals(R.drawable.ic_defaulticon, shadowOf(inflated.getIcon().getDrawable()).getCreatedFromResId());
		assertEquals("Notícias", news.getTitle().getText().toString());
		assertEquals(R.drawable.ic_feed, shadowOf(news.getIcon().getDrawable()).getCreatedFromResId());
		// -1 means the drawable was not made from a resource, so the offers icon has been replaced
		// by the downloaded one.
		assertEquals(-1, shadowOf(offers.getIcon().getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ic_defaulticon, shadowOf(account.getIcon().getDrawable()).getCreatedFromResId());

		offers.performClick();
		// Clicking a tab indicator selects that tab.
		assertEquals(1, host.getCurrentTab());
		account.performClick();
		WebView webview = (WebView) host.getCurrentView().findViewById(R.id.item_webview);
		// The account tab holds a WebView; it is first moved to another page.
		webview.loadUrl(SERVER + "/pages/info.html");
		account.performClick();
		// Clicking the account tab again must reload the module URL with the subscriber parameter
		// added.
		assertTrue(shadowOf(webview).getLastLoadedUrl().startsWith(SERVER + "/pages/conta.html?subscriber="));
	}

	@Test
	public void singleModuleIsShownAloneWithoutTabs() throws Exception {
		// Keeps only the second module.
		app().getSettings().setModules(new ArrayList<Module>(app().getSettings().getModules().subList(1, 2)));
		MainActivity activity = open(null);
		assertNull(tabs(activity));
		// With a single module there is no tab host, and the list itself is the first child of the
		// content view.
		assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof TabListView);
	}

	@Test
	public void feedTabShowsTheFirstItemAsHeaderAndTheRestAsRows() throws Exception {
		MainActivity activity = open(null);
		// The first feed item is shown as the header.
		assertEquals("Feira de descontos começa no sábado", text(activity, R.id.item_destaque_text));
		ListView list = (ListView) activity.findViewById(R.id.item_list);
		// The adapter holds 3 entries, and position 1 must show the economy item with its
		// description, day 30 and month NOV in capitals.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Economia: preços caem em novembro", text(row, R.id.item_title));
		assertEquals("Os preços do varejo caíram 2%.", text(row, R.id.item_description));
		assertEquals("30", text(row, R.id.item_date_day));
		assertEquals("NOV", text(row, R.id.item_date_month));
	}

	@Test
	public void emptyOrBadFeedShowsFailure() throws Exception {
		((TabListView) tabs(open(null)).getCurrentView()).reloadTable("inexistente");
		// A search term that matches nothing must end in the "nothing found" dialog.
		Start.settle(() -> true);
		assertDialog("Falha", "Nenhum item foi encontrado!");
		// Gson reads this lenient JSON, with single quotes and unquoted names, into a single XML
		// module whose feed must fail to process.
		app().getSettings().setModules(Arrays.asList(new Gson().fromJson("{name:'X',type:'XML',url:'" + SERVER + "/feeds/nada.xml'}", Module.class)));
		open(null);
		assertDialog("Falha", "Erro ao processar o conteúdo!");
	}

	@Test
	public void searchReloadsTheFeedWithTheTerm() throws Exception {
		MainActivity activity = open(null);
		View news = tabs(activity).getTabWidget().getChildTabViewAt(0);
		// Clicking the news tab while it is already current opens the search dialog, whose view is
		// an EditText.
		news.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("  ");
		// A blank term must be rejected with a toast and no reload.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Start.settle(() -> true);
		assertEquals("O campo de busca está vazio", ShadowToast.getTextOfLatestToast());

		news.performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("economia");
		// The term reloads the feed, which must leave only the matching item, shown as the header,
		// and 1 adapter entry.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Start.settle(() -> true);
		assertEquals("Economia: preços caem em novembro", text(activity, R.id.item_destaque_text));
		assertEquals(1, ((ListView) activity.findViewById(R.id.item_list)).getAdapter().getCount());
	}

	@Test
	public void itemViewerShowsTheItemSharesAndMoves() throws Exception {
		MainActivity activity = open(null);
		activity.findViewById(R.id.item_destaque_text).performClick();
		// Clicking the header starts the viewer; the test builds that activity from the intent
		// that was started.
		ItemViewActivity viewer = Robolectric.buildActivity(ItemViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals("Feira de descontos começa no sábado", text(viewer, R.id.title));
		// Only the day is checked, because the hour depends on the default time zone.
		assertTrue(text(viewer, R.id.date).startsWith("05/12/2026"));
		assertEquals("Eventos", text(viewer, R.id.category));
		assertTrue(page(viewer).contains("<p>A feira reúne cem lojas do centro, com descontos de até 70%.</p><img src=\"" + SERVER + "/img/capa.png\"  /></body>"));
		// The first item has no previous item, so the up button is invisible.
		assertEquals(View.INVISIBLE, viewer.findViewById(R.id.btn_up).getVisibility());
		View bar = viewer.findViewById(R.id.control_feed);
		// Each button must lie inside the bar, and its image, mapped through the image matrix,
		// must be no wider than the button.
		for (int id : new int[] {R.id.btn_back, R.id.btn_down, R.id.btn_up, R.id.btn_share}) {
			ImageButton button = (ImageButton) bar.findViewById(id);
			RectF image = new RectF(button.getDrawable().getBounds());
			button.getImageMatrix().mapRect(image);
			assertTrue(button.getRight() <= bar.getWidth() && image.width() <= button.getWidth());
		}

		viewer.findViewById(R.id.btn_share).performClick();
		// Share starts a chooser whose EXTRA_INTENT carries a prefix, the title and the item URL
		// as its text.
		Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Descontatu - Feira de descontos começa no sábado " + SERVER + "/noticias/feira.html", send.getStringExtra(Intent.EXTRA_TEXT));

		// Down finishes this viewer and starts another for the next item, built here from its
		// intent.
		viewer.findViewById(R.id.btn_down).performClick();
		assertTrue(viewer.isFinishing());
		viewer = Robolectric.buildActivity(ItemViewActivity.class, shadowOf(viewer).getNextStartedActivity()).setup().get();
		assertEquals("Economia: preços caem em novembro", text(viewer, R.id.title));
		assertTrue(page(viewer).contains("<p style=\"\">Os preços"));
		// Back only finishes the viewer.
		viewer.findViewById(R.id.btn_back).performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void rowOpensTheViewerThroughTheModuleDecorator() throws Exception {
		MainActivity activity = open(null);
		tabs(activity).getTabWidget().getChildTabViewAt(1).performClick();
		Start.settle(() -> true);
		ListView list = (ListView) tabs(activity).getCurrentView().findViewById(R.id.item_list);
		// An item click at position 1 on the second tab must pass index 1 and show the page built
		// by that module's decorator: title heading, paragraph and image.
		list.performItemClick(null, 1, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("index", -1));
		assertEquals("<html><body><h1>Tênis de corrida pela metade do preço</h1><p>Tênis de corrida pela metade do preço.</p><img src=\"" + SERVER
				+ "/img/capa.png\"   style=\"\"/></body></html>", page(Robolectric.buildActivity(ItemViewActivity.class, intent).setup().get()));
	}

	@Test
	public void viewerWithoutItemSaysSo() {
		// With no item in the intent, the dialog must appear, and the viewer finishes only after
		// OK is clicked and the main looper runs.
		ItemViewActivity viewer = Robolectric.buildActivity(ItemViewActivity.class).setup().get();
		assertDialog("Falha", "Post não encontrado.");
		assertFalse(viewer.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void infoButtonOpensTheInfoPageUnlessThereIsNone() throws Exception {
		MainActivity activity = open(null);
		// The info button must open InfoActivity on the settings' info URL; a blank URL must hide
		// the button the next time MainActivity is opened.
		activity.findViewById(R.id.btn_info).performClick();
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals(SERVER + "/pages/info.html", shadowOf((WebView) info.findViewById(R.id.info_view)).getLastLoadedUrl());
		app().getSettings().setInfoURL(" ");
		assertEquals(View.INVISIBLE, open(null).findViewById(R.id.btn_info).getVisibility());
	}

	@Test
	public void pushTabIndexOutOfRangeOrOnAFeedTabKeepsNoUrl() throws Exception {
		// Index 2 must end on the tab at position 1, a feed tab, so the pushed URL is not kept.
		Intent feedTab = new Intent().putExtra(MainActivity.NOTIFICATION_PUSH_TABINDEX, 2).putExtra(MainActivity.NOTIFICATION_PUSH_URL, SERVER + "/pages/info.html");
		assertEquals(1, tabs(open(feedTab)).getCurrentTab());
		assertNull(app().getInitialTabURL());
		// putExtra replaces only the index in the same intent; 9 is past the three tabs, so tab 0
		// stays and again no URL is kept.
		assertEquals(0, tabs(open(feedTab.putExtra(MainActivity.NOTIFICATION_PUSH_TABINDEX, 9))).getCurrentTab());
		assertNull(app().getInitialTabURL());
	}
}
