package br.com.solvovia.puxxa;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import br.com.solvovia.puxxa.util.ODIN;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import org.OpenUDID.OpenUDID_manager;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * <p>This class is the asynchronous task to communicate with the push notification server.
 * You need to implement it to make the calls to the server using configurations in
 * your strings.xml.</p>
 * 
 */
public class PuxxaTask extends AsyncTask<Void, Void, String> {

	/**
	 * The application/activity context.
	 */
	protected final Context context;

	/**
	 * The base URL to contact the server. Use {@link #setService(Service)}
	 * to set this value.
	 */
	private String url;

	/**
	 * Defines if the service is being called to sandbox test.
	 */
	private Boolean isSandbox = false;

	/**
	 * The dictionary with parameters to be used on request.
	 */
	private Map<String, String> parameters;

	/**
	 * Push service token.
	 */
	private String serviceToken;

	/**
	 * Push service name for your application.
	 */
	private String serviceName;

	/**
	 * Push service to be called.
	 */
	private Service service;

	/**
	 * Creates a new PuxxaTask instance for the specified {@link Context} and
	 * {@link Service}. You can override it to execute the task using a {@link LocatedPuxxaTask}
	 * to add the current latitude and longitude.
	 *  
	 * @param context {@link Context} to read preferences
	 * @param service The {@link Service} to be executed
	 */
	public PuxxaTask(Context context, Service service) {
		this.parameters = new Hashtable<String, String>();
		this.context = context;
		setService(service);

		serviceToken = Puxxa.getString(context, Puxxa.PUSH_SERVICE_TOKEN);
		serviceName = Puxxa.getString(context, Puxxa.PUSH_SERVICE_NAME);

		//COLOCA A ASSINATURA DO USEUR, A CREDENCIAL NO CANAL DE COMUNICACAO E OS DADOS DO USUARIO
		addParameter("subscriber", Puxxa.getSubscriber(context) == null ? "" : Puxxa.getSubscriber(context));
		addParameter("service", serviceName);
		addParameter("token", serviceToken);
		addParameter("odin1", getODIN1());
		addParameter("openudid", getOpenUDID());
	}

	/**
	 * Defines the current service to be executed with this task.
	 * 
	 * @param service The {@link Service} to be executed
	 */
	protected void setService(Service service) {
		this.service = service;

		//verifica se eh sandbox
		String isSandboxString = Puxxa.getString(context, Puxxa.PUSH_SERVICE_SANDBOX);
		if (isSandboxString != null && isSandboxString.equalsIgnoreCase("true")) {
			isSandbox = true;
		}

		//configura a URL setando 1a default, depois caso for sandbox seta a URL do sandbox
		this.url = Puxxa.URL + service.getPath();
		if (isSandbox) {
			String developerURL = Puxxa.getSetting(context, Puxxa.PUSH_SERVICE_DEVELOPEMENT_HOST);
			if (developerURL != null && !"".equals(developerURL)) {
				if (BuildConfig.DEBUG) {
					Log.d(Puxxa.TAG, "Sandbox Development MODE!");
				}
				this.url = developerURL + service.getPath();
			} else {
				if (BuildConfig.DEBUG) {
					Log.d(Puxxa.TAG, "Sandbox MODE!");
				}
				this.url = Puxxa.URL_SANDBOX + service.getPath();
			}
		}
	}

	/**
	 * Defines a new {@code value} with parameter {@code name} to be used on
	 * request.
	 * 
	 * @param name The parameter name
	 * @param value The value of the parameter
	 */
	protected void addParameter(String name, String value) {
		if(name != null && !name.trim().equals("") && value != null && !value.equals("")) {
			this.parameters.put(name, value);
		}
	}

	/**
	 * Gets the device unique number.
	 *  
	 * @return The device print.
	 */
	protected String getODIN1() {
		return ODIN.getODIN1(this.context);
	}
	
	/**
	 * Gets the open UDID from device.
	 * 
	 * @return The OpenUDID or null if it is not initialized.
	 */
	protected String getOpenUDID() {
		OpenUDID_manager.sync(this.context);
		String openUDID = null;
		if (OpenUDID_manager.isInitialized()) {
			openUDID = OpenUDID_manager.getOpenUDID();
		}
		
		return openUDID;
	}

	@Override
	protected String doInBackground(Void... params) {
		String body = null;

		if (serviceToken != null && !serviceToken.equals("") && 
				serviceName != null && !serviceName.equals("")) {
			if (url != null) {
				url += getParameters();
				if (BuildConfig.DEBUG) {
					Log.d(Puxxa.TAG + " " + service.name(), "Calling: " + url);
				}

				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(url);
					
				try {
					HttpResponse response = httpclient.execute(httpget);
					HttpEntity entity = response.getEntity();

					if (entity != null) {
						body = convertStreamToString(entity.getContent());
						
						if (BuildConfig.DEBUG) {
							Log.d(Puxxa.TAG + " " + service.name(), body);
						}
					}
				} catch (Exception e) {
					if (BuildConfig.DEBUG) {
						e.printStackTrace();
					}
				}
			}
		} else {
			if (BuildConfig.DEBUG) {
				Log.e(Puxxa.TAG + " " + service.name(),
						"Verifique a configura\u221a\u00df\u221a\u00a3o do seu strings.xml, configura\u221a\u00df\u221a\u00b5es n\u221a\u00a3o encontradas!");
			}
		}

		return body;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (BuildConfig.DEBUG) {
			Log.v(Puxxa.TAG + " " + service.name(), "Result: " + result);
		}
	}

	/**
	 * Gets the parameters used to configure the request to the server
	 * as URL parameters to be used on the GET request.
	 * 
	 * @return Representation in URL of the dictionary {@link String}.
	 */
	private String getParameters() {
		String params = "";
		if (parameters != null) {
			int i = 0;
			for (String name : parameters.keySet()) {
				params += (i++ == 0 ? "?" : "&") + name + "=" + encode(parameters.get(name));
			}
		}

		return params;
	}

	/**
	 * URL-encodes a parameter value so it can be safely placed in the query string.
	 * 
	 * @param value The raw value.
	 * @return The encoded value, or the raw value if UTF-8 is not supported.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Converts the response given to the server in a string with
	 * line feed.
	 * 
	 * @param is The inputStream to be converted.
	 * @return String with the inputStream content in a representable way.
	 */
	private String convertStreamToString(InputStream is) {
		String value = null;

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			
			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			value = sb.toString();
		} catch (Exception e) {
			e.printStackTrace(); 
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return value;
	}

}
