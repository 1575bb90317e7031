/*
 * Shows one module's web page in a tab, with a header that holds a logo or a title and back,
 * forward, share and info buttons. Every load goes through loadUrl, usually with a URL from
 * putAuthAndSubscriberInUrl that carries the login token and subscriber query parameters.
 * FeedWebClient watches each load with a 15-second watchdog, rewrites in-page links, and when a
 * page finishes asks the page, through console.log, for its token and login. FeedWebChromeClient
 * reads that console line back and stores the values in the application object. The context is
 * cast to MainActivity throughout, so it must be one.
 */
package br.com.solvovia.brainfeed.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.solvovia.brainfeed.MainActivity;
import br.com.solvovia.brainfeed.R;
import br.com.solvovia.brainfeed.model.Module;
import br.com.solvovia.brainfeed.model.Module.Property;
import br.com.solvovia.brainfeed.util.HighlighterOnTouchListener;
import br.com.solvovia.puxxa.Puxxa;

import java.util.Map;

public class TabWebView extends RelativeLayout{
	
	/**
	 * Links that contain this marker open in the external browser with the marker removed; see
	 * shouldOverrideUrlLoading.
	 */
	public final static String EXTERNAL_ANCHOR_TRIGGER = "navegga=external";
	/**
	 * Prefix that marks a console message as the page's token report; the text after it is split
	 * on SECURITY_SEPARATOR.
	 */
	private final static String SECURITY_TOKEN = "__SECURITY__";
	/**
	 * This is a regular expression for String.split, so the pipe is escaped and matches a single
	 * literal "|".
	 */
	private final static String SECURITY_SEPARATOR = "\\|";
	
	/**
	 * Step counts passed to canGoBackOrForward; subtracting or adding one more checks whether a
	 * second step exists beyond the one about to be taken.
	 */
	private final static Integer GO_BACK_ONE_TIME = -1;
	private final static Integer GO_FORWARD_ONE_TIME = 1;
	
	/**
	 * Holds the upload callback from openFileChooser until the activity gets the file chooser's
	 * result.
	 */
	public ValueCallback<Uri> mUploadMessage;
	
	private Context context;
	
	private WebView webview;
	
	private Module module;

	private final Boolean showForwardButton;
	private final Boolean isInjectingJs;
	
	private ImageButton btn_left;
	private ImageButton btn_right;
	
	private ImageButton btn_info;
	private ImageButton btn_topshare;
	
	private ProgressDialog progress;
	
	private enum WebViewHistoryAction {BACK, FORWARD, NONE};
	private WebViewHistoryAction actualHistoryAction = WebViewHistoryAction.NONE;
	
	private ImageView wlLogo;
	private TextView tabTitle;
	
	public TabWebView(Context context, Module module){
		super(context);
		
		this.context = context;
		this.module = module;
		
		Map<Property,String> properties = module.getProperties();
		// JavaScript injection is on only for a non-null, non-empty script; both flags are fixed
		// for the life of the view.
		isInjectingJs = ( module.getJsInjection() != null && !"".equals(module.getJsInjection()) );
		showForwardButton = "true".equalsIgnoreCase(properties.get(Property.SHOWFORWARDBUTTON));
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View main = inflater.inflate(R.layout.webview, this);
		
		// Only a six-character value is used, prefixed with "#" for Color.parseColor, so "1A2B3C"
		// becomes "#1A2B3C"; any other length keeps the layout's own bar.
		if( module.getHeaderColor() != null && module.getHeaderColor().length() == 6 ){
			ImageView titleBar = (ImageView) main.findViewById(R.id.titulo);
			titleBar.setImageDrawable(new ColorDrawable( Color.parseColor( "#" + module.getHeaderColor() ) ));
		}
		
		wlLogo = (ImageView)main.findViewById(R.id.logo_topbar);
		tabTitle = (TextView)main.findViewById(R.id.tabTitle);
		tabTitle.setVisibility(View.GONE);

		btn_info = (ImageButton)main.findViewById(R.id.btn_info);
		btn_topshare = (ImageButton)main.findViewById(R.id.btn_topshare);
		btn_topshare.setOnTouchListener(new HighlighterOnTouchListener(
		          btn_topshare, this, "shareAction"));
		    
		btn_left = (ImageButton)main.findViewById(R.id.btn_left);
		btn_left.setOnTouchListener(new HighlighterOnTouchListener(
		  btn_left, this, "navigationBackAction"));
		// Both navigation buttons start hidden; navigation actions and followed links reveal them
		// as history builds up.
		btn_left.setVisibility(View.GONE);
		    
		btn_right = (ImageButton)main.findViewById(R.id.btn_right);
		btn_right.setOnTouchListener(
		  new HighlighterOnTouchListener(btn_right, this, "navigationForwardAction"));
		btn_right.setVisibility(View.GONE);
		
		webview = (WebView) main.findViewById(R.id.item_webview);
		// The suffix is appended to the platform's default user agent, so every request from this
		// WebView carries it.
		webview.getSettings().setUserAgentString(webview.getSettings().getUserAgentString() + " - Navegga");
		
		progress = new ProgressDialog(context);
		progress.setCancelable(false);
		progress.setMessage("Aguarde. Carregando...");
		
		//Adicionado para garantir o funcionamento do JavaScript
		webview.getSettings().setJavaScriptEnabled(true);
		
		// Both clients are set before the first loadUrl below, so the initial page also gets the
		// watchdog, the token script and link handling.
		webview.setWebChromeClient(new FeedWebChromeClient());
		webview.setWebViewClient(new FeedWebClient());
		
		//SETUP ACTION BUTTONS	
		if ( ((MainActivity) context).getAplicacao().getSettings().getInfoURL() == null || 
				((MainActivity) context).getAplicacao().getSettings().getInfoURL().trim().equals("") ) {
			// With no info URL the button is INVISIBLE rather than GONE, so it keeps its space in
			// the header.
			btn_info.setVisibility(View.INVISIBLE);
		}
		else{
			btn_info.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((MainActivity) context).showInfo();
					
				}
			});
		}
		
		String url = module.getUrl();
		// The first load uses the module URL with its parameters, unless the application holds a
		// pending initial tab URL, which loadUrl prefers.
		loadUrl(context, putAuthAndSubscriberInUrl(url));
		
		// A null share flag is written back to the module as true, so the module object itself
		// changes.
		if(module.getShowShare() == null){
			module.setShowShare(true);
		}
		
		if( module.getShowShare() ){
			btn_topshare.setVisibility(View.VISIBLE);
		}else{
			btn_topshare.setVisibility(View.GONE);
		}
		
		tabTitle.setText( module.getName() );
		
		if ( properties.get( Property.SHOWICON ) == null ) {
			// As with the share flag, a missing SHOWICON key is stored as "true" in the module's
			// own property map.
			properties.put( Property.SHOWICON, "true" ); // default as true
		}
		
		// getIdentifier returns 0 when no drawable named wl_logo exists; then the tab title is
		// shown instead of the logo, whatever SHOWICON says.
		int idRes = getResources().getIdentifier("wl_logo", "drawable", getContext().getPackageName());
		if( idRes != 0 && "true".equalsIgnoreCase( properties.get( Property.SHOWICON ) ) ){
			wlLogo.setImageDrawable(getResources().getDrawable(idRes));
			wlLogo.setVisibility(View.VISIBLE);
			tabTitle.setVisibility(View.GONE);
		}else{
			wlLogo.setVisibility(View.GONE);
			tabTitle.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Loads the given URL, or the application's pending initial tab URL if one is set.
	 */
	private void loadUrl(Context context, String url) {
		
		// With no connection nothing is loaded, and the WebView keeps whatever it already shows.
		if( internetConnection() ){
			
			// show loader
			if ( !progress.isShowing() ) {
				
				// we don't give the webview visibility because we are injecting js
				if ( isInjectingJs )
					webview.setVisibility(View.INVISIBLE);
				else 
					webview.setVisibility(View.VISIBLE);
			}
			
			// we check if the application is asking to load an explicit URL
			if ( ((MainActivity) context).getAplicacao().getInitialTabURL() != null
					&& !(((MainActivity) context).getAplicacao().getInitialTabURL().equals("")) ) {
				// The pending URL is loaded as it is, without auth or subscriber parameters, and
				// the url argument is ignored. It is cleared right after, so only the first load
				// that finds it uses it.
				webview.loadUrl(((MainActivity) context).getAplicacao().getInitialTabURL());
				((MainActivity) context).getAplicacao().setInitialTabURL(null);
			} else{ 
				// or just loading the module URL (already injected security params)
				webview.loadUrl(url);
			}
		}
	}

	private boolean internetConnection() {
		return ((MainActivity) context).getAplicacao().internetConnection(context);
	}
	
	/**
	 * Reloads the module's start URL with fresh parameters; goTo falls back to the same URL when
	 * given null.
	 */
	public void goHome(){
		if(webview != null){
			loadUrl(context, putAuthAndSubscriberInUrl(module.getUrl()));
		}
	}
	
	public void goTo(String url){
		if(webview != null){
			loadUrl(context, putAuthAndSubscriberInUrl(url != null ? url : module.getUrl()));
		}
	}
	
	private String putAuthAndSubscriberInUrl(String url) {
		String queryStringAppend = "?";
		if(url.contains("?")){
			queryStringAppend = "&";
		}
		
		Map<Property,String> properties = module.getProperties();
		
		if( properties != null ){
			if( "true".equalsIgnoreCase( properties.get( Property.AUTHENTICATED ) ) ){
				// The token is added only for the module's own host, so URLs on other hosts never
				// carry it.
				if ( ((MainActivity) context).getAplicacao().isLogged() && isModuleHost(url) ) {
						if (!url.contains("app.auth.token")) {
							url += queryStringAppend + "app.auth.token=" + ((MainActivity) context).getAplicacao().getAuthToken();
							queryStringAppend = "&";
						}
				}
			}
			
			if( "true".equalsIgnoreCase( properties.get( Property.SUBSCRIBER ) ) ){
				url += queryStringAppend + "subscriber=" + Puxxa.getSubscriber(context);
			}
		}
		
		return url;
	}

	/**
	 * Hosts that differ only in letter case match, and scheme, port and path are ignored. A null
	 * URL, or one that parses without a host, gives false.
	 */
	private boolean isModuleHost(String url) {
		if ( url == null || module.getUrl() == null ) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		String moduleHost = Uri.parse(module.getUrl()).getHost();
		return host != null && moduleHost != null && host.equalsIgnoreCase(moduleHost);
	}

	/**
	 * canGoBackOrForward(-2) being false means this step lands on the oldest entry, so the back
	 * button is hidden. The forward button appears only when the module allows it. Returns true
	 * only when a step back was started.
	 */
	public boolean navigationBackAction() {
		if ( internetConnection() && webview.canGoBack() ) {
			if ( !webview.canGoBackOrForward(GO_BACK_ONE_TIME - 1) ) {
				btn_left.setVisibility(View.INVISIBLE);
			}
			if( showForwardButton ){
				btn_right.setVisibility(View.VISIBLE);
			}
			showLoad();
			webview.goBack();
			return true;
		}
		return false;
	}
	
	/**
	 * canGoBackOrForward(2) being false means this step lands on the newest entry, so forward is
	 * hidden. Back is always shown, since there will be history behind.
	 */
	public boolean navigationForwardAction() {
		if (internetConnection() && webview.canGoForward()) {
			if ( !webview.canGoBackOrForward(GO_FORWARD_ONE_TIME + 1) && showForwardButton ){
				btn_right.setVisibility(View.INVISIBLE);
			}
			btn_left.setVisibility(View.VISIBLE);
			showLoad();
			webview.goForward();
			return true;
		}
		return false;
	}	
	
	private void showLoad() {
		if ( !progress.isShowing() ) {
			// shouldDisplayThrobber returns false, so no dialog is shown and the WebView is not
			// hidden here.
			if ( shouldDisplayThrobber() ) {
				if (isInjectingJs) {
					webview.setVisibility(View.INVISIBLE);
				}
				progress.show();
			}
		}
	}
	
	/**
	 * The loading dialog is currently never displayed.
	 */
	private boolean shouldDisplayThrobber() {
		return false;
	}	
	
	public void shareAction() {
		if( internetConnection() ){
			// Before the first page has committed the WebView has no URL, and the module's is shared.
			String share = getResources().getString(R.string.app_name) 
				+ " - " + module.getName() + " " + (webview.getUrl() != null ? webview.getUrl() : module.getUrl());
			
			Intent shareIntent = new Intent(Intent.ACTION_SEND); 
			shareIntent.setType("text/plain"); 
			shareIntent.putExtra(Intent.EXTRA_TEXT, share); 
			
			context.startActivity(Intent.createChooser(shareIntent, "Compartilhe!")); 
		}		
	}
	
	class FeedWebChromeClient extends WebChromeClient {
		
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			// An empty or null accept type widens to any file. The callback is kept in
			// mUploadMessage until the activity gets the result for FILECHOOSER_RESULTCODE.
			i.setType(acceptType == null || acceptType.equals("") ? "*/*" : acceptType);
			((MainActivity) context).startActivityForResult(
					Intent.createChooser(i, "Escolha:"),
					MainActivity.FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			// The shorter openFileChooser forms forward to the three-argument one; the
			// one-argument form asks for any file type.
			this.openFileChooser(uploadMsg, acceptType, null);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			this.openFileChooser(uploadMsg, "*/*", null);
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			boolean retVal = false;
			String tmp = consoleMessage.message();
			
			// security messages carry the auth token and are not logged
			if ( !tmp.contains( SECURITY_TOKEN ) ) {
				System.out.println( tmp );
			}
		    if ( tmp.contains( SECURITY_TOKEN ) && isModuleHost( webview.getUrl() ) ) {
		    	// The text after the prefix is split on the pipe. For example, "abc |bob " gives
		    	// "abc " and "bob ", trimmed to "abc" and "bob". Fewer than two parts leaves both
		    	// values null, and "nil" means the page had no such field.
		    	tmp = tmp.substring( tmp.indexOf( SECURITY_TOKEN ) + SECURITY_TOKEN.length() );
		    	
		    	System.out.println( SECURITY_SEPARATOR );
		    	
		    	String authToken = null;
		    	String userLogged = null;
		    	
		    	if ( !tmp.trim().equals("") ) {
			    	String[] tmpArray = tmp.split( SECURITY_SEPARATOR );
			    	
			    	if ( tmpArray.length > 1 ) {
			    		authToken = tmpArray[ 0 ].trim();
			    		userLogged = tmpArray[ 1 ].trim();
			    	}
		    	}
		    	
		    	if ( userLogged != null && !userLogged.equals("nil") ) {
			    	System.out.println("User: " + userLogged);
			    	
			    	String oldUser = ((MainActivity) context).getAplicacao().getAuthUser();
			    	// The subscription is renewed only when no user was stored or the stored user
			    	// differs from the reported one.
			    	if( oldUser == null || oldUser.equals("") || !oldUser.equals( userLogged ) ){
			    		Puxxa.subscribe( context, userLogged );
			    	}
			    	
			    	((MainActivity) context).getAplicacao().setAuthUser( userLogged );
		    	}
		    	
		    	if ( authToken != null && !authToken.equals("nil") ) {
			    	((MainActivity) context).getAplicacao().setAuthToken( authToken );
		    	}
		    	
		        // Returning true marks the message as handled, so it gets no default handling.
		        retVal = true;
		    }
		    else {
		    	retVal = super.onConsoleMessage( consoleMessage );
		    }
		    
		    return retVal;
		}
		
	}

	class FeedWebClient extends WebViewClient {

		/**
		 * Set at every page start and cleared by the first loaded resource or by the page
		 * finishing. Each watchdog reads it after its sleep, so a later page start also resets it
		 * for older watchdogs.
		 */
		boolean timeout = true;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			timeout = true;
			// Each page start spawns a thread that sleeps 15 seconds. If no resource or finish was
			// seen by then, it stops loading and shows the alert on the UI thread.
			Thread watchdog = new Thread( new Runnable() {
				@Override
				public void run() {
					
					try {
						Thread.sleep(1000 * 15);// 15 secs
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					if (timeout) {
						((MainActivity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									webview.stopLoading();
									AlertDialog alert = new AlertDialog.Builder(context).create();
									alert.setMessage( "Por favor, verifique a sua conexão com a internet ou tente novamente mais tarde." );
									alert.setIcon(android.R.drawable.ic_dialog_alert);
									alert.setCancelable(true);
									alert.setButton( context.getString( android.R.string.ok ),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											});
									alert.show();
								}
						});
						
					}
				}
			});
			
			watchdog.start();

		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			timeout = false;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			//Check if needs to open outside browser
			if ( url.contains( EXTERNAL_ANCHOR_TRIGGER ) ) {
				String newUrl = url.replace( EXTERNAL_ANCHOR_TRIGGER, "" );
				// it maybe ends with an anchor, so he need to remove the trailing hashtag
				if(newUrl.endsWith("#")){
					newUrl = newUrl.substring(0,newUrl.length() - 1);
				}
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
				context.startActivity(browserIntent);
				
				return true;
			}
			else {
				showLoad();

				String queryStringAppend = "?";
				if(url.contains("?")){
					queryStringAppend = "&";
				}
				
				// When a token must be added, the rewritten URL is loaded and true cancels the
				// original navigation. The rewritten URL comes back through this method, and since
				// it now contains app.auth.token, it proceeds normally.
				if( "true".equalsIgnoreCase( module.getProperties().get( Property.AUTHENTICATED ) ) ){
					if ( ((MainActivity) context).getAplicacao().isLogged() && isModuleHost(url) ) {
						if ( !url.contains("app.auth.token") ) {
							url += queryStringAppend + "app.auth.token=" + ((MainActivity) context).getAplicacao().getAuthToken();
							
							view.loadUrl(url);
							return true;
						}
					}
				}
				
				// Returning false lets the WebView load the link itself. Back is shown because the
				// current page stays in history.
				if ( !webview.canGoBackOrForward(GO_FORWARD_ONE_TIME + 1) && showForwardButton  ){
					btn_right.setVisibility(View.INVISIBLE);
				}

				btn_left.setVisibility(View.VISIBLE);
			}

			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			timeout = false;
			
			// we now inject JS to process security token string
			String jsLogger = "javascript:console.log('" + SECURITY_TOKEN + "'+(document.getElementById('app.auth.token') ? document.getElementById('app.auth.token').value + ' ' : 'nil')+'\\|'+(document.getElementById('app.auth.login') ? document.getElementById('app.auth.login').value + ' ' : 'nil'));";
			view.loadUrl(jsLogger);
			
			// The share listener is set again after every finished page, and it uses the URL
			// current at click time.
			btn_topshare.setOnClickListener(new OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	String share = getResources().getString(R.string.app_name) 
		    			+ " - " + module.getName() + " " + webview.getUrl().toString();
		    			
		    		Intent shareIntent = new Intent(Intent.ACTION_SEND); 
		    		shareIntent.setType("text/plain"); 
		    		shareIntent.putExtra(Intent.EXTRA_TEXT, share); 
		    			
		    		context.startActivity(Intent.createChooser(shareIntent, "Compartilhe!"));
		        }
		    });
			
			// The module's script runs after the token script has been queued.
			if ( isInjectingJs ) {
				System.out.println("javascript:"+ module.getJsInjection());
				view.loadUrl("javascript:" + module.getJsInjection());
			}
			// loadUrl hid the WebView while a script is injected, with or without the dialog.
			if ( progress.isShowing() || isInjectingJs ) {
				if ( isInjectingJs ) {
					// With injection on, the WebView becomes visible and the dialog is dismissed
					// 500 ms after the page finishes.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							view.setVisibility(View.VISIBLE);
							progress.dismiss();
						}
					}, 500L);
				} else {
					progress.dismiss();
				}
			}
		}
	}
}
