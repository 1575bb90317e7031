package br.com.solvovia.brainfeed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import br.com.solvovia.brainfeed.descontatu.GCMIntentService;
import br.com.solvovia.brainfeed.model.Item;
import br.com.solvovia.puxxa.Puxxa;

import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start outside a device: Robolectric is its host. It creates the app (settings from the
 * feed server, push registration), does the device's part by running the GCM service on the
 * registration the app asked for, opens MainActivity, lets the loads finish, prints the main
 * screen and saves it to target/screen.png. The servers are the ones of the system properties
 * brainfeed.server and puxxa.url (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Aplicacao aplicacao = (Aplicacao) RuntimeEnvironment.getApplication();
		Intent registration = shadowOf(aplicacao).getNextStartedService();
		if (registration != null) {
			runService(registration);
			settle(() -> Puxxa.getSubscriber(aplicacao) != null);
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(() -> true);

		TabWidget tabs = (TabWidget) activity.findViewById(android.R.id.tabs);
		for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
			System.out.println("Aba " + (i + 1) + ": " + ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.title)).getText());
		}
		TextView header = (TextView) activity.findViewById(R.id.item_destaque_text);
		if (header != null) {
			System.out.println("Destaque: " + header.getText());
		}
		ListView list = (ListView) activity.findViewById(R.id.item_list);
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof Item) {
				System.out.println("Linha: " + ((Item) row).getTitle());
			}
		}
		System.out.println("Assinante do push: " + Puxxa.getSubscriber(aplicacao));

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Tela salva em target/screen.png");
	}

	/**
	 * The device's part: runs the app's GCM service on an intent of the push network.
	 */
	public static void runService(Intent intent) {
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * Runs the main looper until the condition holds and the background work (AsyncTasks) has been
	 * quiet for a while, or 20 seconds have passed.
	 */
	public static void settle(BooleanSupplier done) throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 20000;
		for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
			quiet = idle && done.getAsBoolean() ? quiet + 1 : 0;
		}
	}
}
