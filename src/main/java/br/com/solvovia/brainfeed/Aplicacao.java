/*
 * Sets up the app process. onCreate builds the settings URL from the app id, fetches the settings
 * JSON over HTTP and caches it in a private file. When the fetch fails or returns a non-200
 * status, it reads that cached file instead. Only when settings were obtained does it start an
 * analytics session (if the settings carry a code) and register with Puxxa. Login state lives in
 * SharedPreferences named after the app_name string, and the auth methods read and write it. The
 * static ImageDownloader and Tracker are reachable from any class.
 */
package br.com.solvovia.brainfeed;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import br.com.solvovia.brainfeed.model.Settings;
import br.com.solvovia.brainfeed.util.ImageDownloader;
import br.com.solvovia.puxxa.Puxxa;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Aplicacao extends Application {
	
	/**
	 * Provider para carregar imagens na aplicacao
	 */
	public static ImageDownloader ImageDownloader = new ImageDownloader();
	/**
	 * Stays null unless the loaded settings carry an analytics code, so any caller has to handle
	 * null.
	 */
	public static GoogleAnalyticsTracker Tracker;
	
	/**
	 * Read once, when the class loads, from the brainfeed.server system property; the built-in
	 * host is used when the property is unset.
	 */
	private static final String SERVER_URL = System.getProperty("brainfeed.server", "https://api.feedserver.example");
	private static final String PATH_API_PREFIX = "/api/app";
	private static final String PATH_SETTINGS = "/settings";
	private static final String SETTINGS_FILENAME = "settings.json";
	private static final String KEY_PUSH_SUBSCRIBER = "KEY_PUSH_SUBSCRIBER";
	private static final String KEY_AUTH_LOGIN = "KEY_AUTH_LOGIN";
	private static final String KEY_AUTH_TOKEN = "KEY_AUTH_TOKEN";
	private static final String KEY_DEVICE_TOKEN = "KEY_DEVICE_TOKEN";
	
	private String appId;
	private Settings settings;
	
	private String initialTabURL;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Must be assigned before loadSettings runs, because the settings URL embeds it; e.g.
		// appId abc gives SERVER_URL + /api/app/abc/settings.
		this.appId = getString(R.string.navegga_app_id);
		
		this.settings = this.loadSettings();
		// When neither the server nor the cache yielded settings, analytics and push registration
		// are both skipped and getSettings returns null.
		if(this.settings != null) {
			if(this.settings.getAnalyticsCode() != null) {
				Tracker = GoogleAnalyticsTracker.getInstance();
				Tracker.startNewSession(this.settings.getAnalyticsCode(), this);
			}
			String googleProjectId = getString(R.string.google_project_id);
			// getAuthUser yields an empty string, not null, when nobody has logged in.
			Puxxa.registrar(this, googleProjectId, this.getAuthUser());
			Puxxa.trackApplicationOpened(this);
		}
	}

	private Settings loadSettings() {
		Settings settings = null;
		try {
			String settingsURL = Aplicacao.SERVER_URL+Aplicacao.PATH_API_PREFIX+"/"+this.appId+Aplicacao.PATH_SETTINGS;
			settings = this.loadSettingsFromURL(settingsURL);
		}catch(IOException exception) {
			exception.printStackTrace();
		}
		
		// The cache is read only when the server path produced nothing: a non-200 reply, an
		// IOException from the request, or an IOException while saving the fetched body.
		if(settings == null) {
			try {
				settings = this.loadSettingsFromStorage();
			}catch(IOException exception) {
				exception.printStackTrace();
			}
		}
		
		return settings;
	}
	
	/**
	 * Metodo interno que tenta carregar as configs pela URL do Servidor.
	 * Se conseguir carregar, sera armazenado no Storage atraves do {@link Aplicacao#saveSettingsToStorage(String)}
	 */
	private Settings loadSettingsFromURL(String url) throws ClientProtocolException, IOException {
		String jsonSettings = null;
		HttpClient client = new DefaultHttpClient();
		HttpGet getSettingsRequest = new HttpGet(url);
		
		HttpResponse response = client.execute(getSettingsRequest);
		// Any other status leaves jsonSettings null, so this method returns null and loadSettings
		// falls back to the cached file.
		if(response.getStatusLine().getStatusCode() == 200) {
			jsonSettings = EntityUtils.toString(response.getEntity());
			Log.d("Brainfeed", jsonSettings);
		}
		
		Settings settings = null;
		if(jsonSettings != null) {
			// Saving comes before parsing, so each fetched body replaces the cached copy; if the
			// write throws, the IOException leaves this method and loadSettings reads the cache
			// instead.
			this.saveSettingsToStorage(jsonSettings);
			settings = new Settings(jsonSettings);
		}
		
		return settings;
	}
	
	private void saveSettingsToStorage(String jsonSettings) throws IOException {
		// MODE_PRIVATE truncates and overwrites any earlier cache file.
		FileOutputStream out = this.openFileOutput(Aplicacao.SETTINGS_FILENAME, MODE_PRIVATE);
		out.write(jsonSettings.getBytes());
		out.close();
	}
	
	private Settings loadSettingsFromStorage() throws IOException {
		FileInputStream in = null;
		InputStreamReader inReader = null;
		BufferedReader bufferedReader = null;
		Settings settings = null;
		StringBuilder stringBuilder = null;
		// openFileInput throws FileNotFoundException, an IOException, when no cache was ever
		// written; the finally block then has nothing to close, and loadSettings logs the
		// exception and keeps null.
		try {
			in = this.openFileInput(Aplicacao.SETTINGS_FILENAME);
			inReader = new InputStreamReader(in);
			bufferedReader = new BufferedReader(inReader);		
			String line;
			// readLine drops the line terminators, so the lines are joined with no separator
			// between them.
			while ((line = bufferedReader.readLine()) != null) {
			    // The builder is created lazily, so a file with no lines leaves it null and the
			    // method returns null settings.
			    if (stringBuilder == null) {
			        stringBuilder = new StringBuilder();
			    }
			    stringBuilder.append(line);
			}
			if(stringBuilder != null) {
				settings = new Settings(stringBuilder.toString());
			}
		}finally {
			if(bufferedReader != null) {
				bufferedReader.close();
			}
			if(inReader != null) {
				inReader.close();
			}
			if(in != null) {
				in.close();
			}
		}
		return settings;
	}
	
	public Settings getSettings(){
		return this.settings;
	}
	
	public boolean isLogged() {
		SharedPreferences pref;
		String prefname = getResources().getString(R.string.app_name);

		pref = getSharedPreferences(prefname, Context.MODE_PRIVATE);
		String authUser = pref.getString(KEY_AUTH_LOGIN, null);
		String authToken = pref.getString(KEY_AUTH_TOKEN, null);
		
		// Both values must be present and non-empty; a login without a token, or a token without a
		// login, counts as logged out.
		if(authUser != null && authToken != null && !authUser.equals("") && !authToken.equals(""))
			return true;
		return false;
	}
	
	public void logout() {
		SharedPreferences pref;
		SharedPreferences.Editor editor;
		String prefname = getResources().getString(R.string.app_name);

		pref = getSharedPreferences(prefname, Context.MODE_PRIVATE);
		editor = pref.edit();

		// Writing null for both entries makes isLogged return false afterwards.
		editor.putString(KEY_AUTH_LOGIN, null);
		editor.putString(KEY_AUTH_TOKEN, null);
		editor.commit();
	}
	
	public void logar(String user, String token) {
		SharedPreferences pref;
		SharedPreferences.Editor editor;
		String prefname = getResources().getString(R.string.app_name);

		pref = getSharedPreferences(prefname, Context.MODE_PRIVATE);
		editor = pref.edit();

		// Stores the login and the token in a single commit, so isLogged sees both at once.
		editor.putString(KEY_AUTH_LOGIN, user);
		editor.putString(KEY_AUTH_TOKEN, token);
		editor.commit();
	}
	
	/**
	 * Grava o usuario autenticado nas preferencias
	 */
	public void setAuthUser(String authUser){
		SharedPreferences pref;
		SharedPreferences.Editor editor;
		String prefname = getResources().getString(R.string.app_name);

		pref = getSharedPreferences(prefname, Context.MODE_PRIVATE);
		editor = pref.edit();

		editor.putString(KEY_AUTH_LOGIN, authUser);
		editor.commit();
	}
	
	/**
	 * Grava o token de autenticacao nas preferencias
	 */
	public void setAuthToken(String authToken){
		SharedPreferences pref;
		SharedPreferences.Editor editor;
		String prefname = getResources().getString(R.string.app_name);

		pref = getSharedPreferences(prefname, Context.MODE_PRIVATE);
		editor = pref.edit();

		editor.putString(KEY_AUTH_TOKEN, authToken);
		editor.commit();
	}
	
	public String getAuthToken() {
		SharedPreferences pref;
		String prefname = getResources().getString(R.string.app_name);

		pref = getSharedPreferences(prefname, Context.MODE_PRIVATE);
		// Defaults to an empty string when absent, while isLogged reads the same key with a null
		// default.
		return pref.getString(KEY_AUTH_TOKEN, "");
	}
	
	public String getAuthUser() {
		SharedPreferences pref;
		String prefname = getResources().getString(R.string.app_name);

		pref = getSharedPreferences(prefname, Context.MODE_PRIVATE);
		return pref.getString(KEY_AUTH_LOGIN, "");
	}

	/**
	 * Checks for a network connection, showing an error dialog when there is none
	 * 
	 * @return boolean with result
	 */
	public boolean internetConnection(Context ctx) {
		ConnectivityManager conMgr = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo i = conMgr.getActiveNetworkInfo();

		// No active network, or one that is not connected or not available, counts as offline. The
		// dialog is built from ctx, not from this application, so ctx should be an Activity.
		if (i == null || !i.isConnected() || !i.isAvailable()) {
			AlertDialog alertDialog = new AlertDialog.Builder(ctx).create();
			alertDialog.setTitle("Erro!");
			alertDialog.setMessage("Verifique a sua conexão com a internet ou tente novamente mais tarde.");
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.show();

			// Returns false as soon as the dialog is shown, without waiting for the user to
			// dismiss it.
			return false;
		}

		return true;
	}
	
	public String getInitialTabURL() {
		// Held only in memory on this Application instance; nothing here persists it.
		return this.initialTabURL;
	}
	
	public void setInitialTabURL(String initialTabURL) {
		this.initialTabURL = initialTabURL;
	}
	
	/**
	 * Registra no log os valores das preferencias, sem expor o token de autenticacao
	 */
	public void seeSharedPreferencesValues(Context ctx) {
		SharedPreferences pref;
		String prefname = getResources().getString(R.string.app_name);

		pref = getSharedPreferences(prefname, Context.MODE_PRIVATE);
		Map<String, ?> items = pref.getAll();
		for (Map.Entry<String, ?> entry : items.entrySet()) {
			// The token entry is replaced by asterisks so its value never reaches the log; every
			// other value is printed through toString.
			String value = KEY_AUTH_TOKEN.equals(entry.getKey()) ? "***" : entry.getValue().toString();
			Log.d("Preferences Debug", "NAVEGGA: " + entry.getKey() + ": " + value);
		}
	}
}
