/*
 * Hosts the app's configured modules: one TabHost tab per module when there are several, or a
 * single full-screen view when there is only one. Notification extras read in onCreate choose a
 * starting tab and, for web modules, a starting URL. Back presses and file-chooser results go to
 * the web view currently shown, and the cookie sync manager is started, stopped and flushed across
 * the activity lifecycle. The multi-tab path relies on the tabs array filled in onCreate, which
 * getCurrentTab and onActivityResult index by the TabHost's current tab.
 */
package br.com.solvovia.brainfeed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.Toast;

import br.com.solvovia.brainfeed.model.Module;
import br.com.solvovia.brainfeed.model.Module.Property;
import br.com.solvovia.brainfeed.model.Module.Type;
import br.com.solvovia.brainfeed.ui.TabContent;
import br.com.solvovia.brainfeed.ui.TabIndicator;
import br.com.solvovia.brainfeed.ui.TabListView;
import br.com.solvovia.brainfeed.ui.TabWebView;
import br.com.solvovia.puxxa.Puxxa;

public class MainActivity extends BaseActivity {
	
	public static final String NOTIFICATION_COD = "NOTIFICATION_COD";
	public static final String NOTIFICATION_PUSH_URL = "PUSH_URL";
	/**
	 * The tab index in this extra is 1-based; an absent key reads as 0, which leaves the first tab
	 * selected.
	 */
	public static final String NOTIFICATION_PUSH_TABINDEX = "PUSH_TABINDEX";
	private TabHost mTabHost;
	/**
	 * One content holder per module in module order, so a TabHost tab index maps directly to its
	 * TabContent; it stays null in single-module mode.
	 */
	private TabContent[] tabs;
	
	public static final int FILECHOOSER_RESULTCODE = 1;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        int initialTabIndex = 0;
        String initialTabURL = null;
        
        if(getIntent().getExtras() != null){
            String notificationCode = getIntent().getExtras().getString(NOTIFICATION_COD);
            if (notificationCode != null) Puxxa.trackNotificationOpened(this, notificationCode);

            String url = getIntent().getExtras().getString(NOTIFICATION_PUSH_URL);
            // getInt returns 0 when the extra is missing, so tabindex is never null and a missing
            // value fails the tabindex > 0 tests below.
            Integer tabindex = getIntent().getExtras().getInt(NOTIFICATION_PUSH_TABINDEX);
            
            // The URL is kept only when the 1-based index names an existing web-view module; for
            // example, tabindex 3 with three modules checks get(2) and targets tab 2. Otherwise a
            // valid index still picks the tab and the URL is dropped.
            if(url != null && tabindex !=null && tabindex > 0 &&
            		aplicacao.getSettings().getModules().size()>=tabindex &&
            		(aplicacao.getSettings().getModules().get(tabindex-1)).getType().equals(Type.WEBVIEW)){
            	initialTabURL = url;
            	initialTabIndex = tabindex - 1;
            } else if (tabindex!=null && tabindex > 0 && aplicacao.getSettings().getModules().size()>=tabindex) {
            	initialTabIndex = tabindex - 1;
            }
        }
        aplicacao = (Aplicacao) getApplication();
        if (aplicacao.getSettings().getModules().size() > 1) {
        	
        	this.setContentView(R.layout.multiple_modules);
	    	
			mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		    mTabHost.setup();
	    	
	    	tabs = new TabContent[aplicacao.getSettings().getModules().size()];
	    	
	        for(final Module module : aplicacao.getSettings().getModules() ) {
	        	final int index = aplicacao.getSettings().getModules().indexOf(module);
	        	TabSpec tabSpec = mTabHost.newTabSpec(module.getName());
	        	
	        	tabSpec.setIndicator(new TabIndicator(this, index, module));
	        	tabs[index] = new TabContent(this, module);
	        	tabSpec.setContent(tabs[index]);
	        	mTabHost.addTab(tabSpec);
	        	// This listener replaces the tab widget's default switching, so it must call
	        	// setCurrentTab itself; tapping the tab that is already selected sends a web
	        	// module back to its home page instead.
	        	mTabHost.getTabWidget().getChildAt(index).setOnClickListener(new OnClickListener() {
					
	    			private final int tabIndex = index;
	    			private final Module mod = module;
					@Override
					public void onClick(View v) {
						if(mTabHost.getCurrentTab()!=tabIndex) {
							mTabHost.setCurrentTab(tabIndex);
						} else {
							if (mod.getType().equals(Type.WEBVIEW)) {
								TabWebView tabWebView = (TabWebView) getCurrentTab(); 
								if(tabWebView != null) {
									tabWebView.goHome();
								}
							}
						}
						// Searchable modules open a search dialog on every tap of their tab. This
						// happens after the switch above, so getCurrentTab already returns this
						// module's view and is cast to a list view.
						if("true".equalsIgnoreCase(mod.getProperties().get(Property.SEARCHABLE))) {
							final EditText buscaInput = new EditText(MainActivity.this);
	        				final TabListView tabListView = (TabListView) getCurrentTab();
	        				android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
	        					    LinearLayout.LayoutParams.WRAP_CONTENT,
	        					    LinearLayout.LayoutParams.WRAP_CONTENT);
	        					lp.setMargins(30, 5, 30, 5);
	        				buscaInput.setLayoutParams(lp);
	        				new AlertDialog.Builder(MainActivity.this)
	        				 .setTitle("Busca")
	        				 .setMessage("Pesquisar por")
	        				 .setView(buscaInput)
	        				 .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        				public void onClick(DialogInterface dialog, int whichButton) {
	        				    String busca = buscaInput.getText().toString();
	        				    // Whitespace-only input shows a toast instead of reloading the
	        				    // list.
	        				    if (!busca.trim().equals("")) {
	        					tabListView.reloadTable(busca);
	        				    } else {
	        					Toast.makeText(MainActivity.this, "O campo de busca está vazio", Toast.LENGTH_SHORT).show();
	        				    }
	        				}
	        				}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
	        				public void onClick(DialogInterface dialog, int whichButton) {
	        				    dialog.dismiss();  
	        				}
	        				}).show();
	        			}
					}
				});
	        }
	        
	        // The start URL is not loaded here but stored on the Application object, and only if
	        // the target module is a web view; an out-of-range index falls back to the current
	        // tab's module.
	        if (initialTabURL != null && !initialTabURL.equals("")) {
	        	Module module = aplicacao.getSettings().getModules().get(initialTabIndex >= 0
						&& initialTabIndex < mTabHost.getTabWidget()
								.getChildCount() ? initialTabIndex
						: mTabHost.getCurrentTab());
	        	if (module.getType().equals(Type.WEBVIEW)) {
					aplicacao.setInitialTabURL(initialTabURL);
	        	}
			}
            
	        // This runs after every tab has been added; an out-of-range index leaves the TabHost
	        // on its current tab.
	        if (initialTabIndex >= 0
					&& initialTabIndex < mTabHost.getTabWidget().getChildCount()) {
				mTabHost.setCurrentTab(initialTabIndex);
			}
            
        } else {
        	// With one module there is no TabHost and no tabs array; the module's view becomes
        	// child 0 of the content frame, which is where the back and file-chooser handlers look
        	// for it.
        	Module module = aplicacao.getSettings().getModules().get(0);
    		
    		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        	
    		View tab = TabContent.createTab(module.getName(), this, module);
    		this.addContentView(tab, layoutParams);
    		
    		if (initialTabURL != null && !initialTabURL.equals("") && module.getType().equals(Type.WEBVIEW)) {
    			ViewGroup viewgroup = (ViewGroup) findViewById(android.R.id.content);
    			// Here the start URL is loaded directly into the web view instead of being stored
    			// on the Application.
    			TabWebView tabWebView = (TabWebView) viewgroup.getChildAt(0);
    			tabWebView.goTo(initialTabURL);
    		}
        }
    }
    
	@Override
	protected void onStart() {
		// start the CookieSyncManager
		super.onStart();
		// createInstance must run before the getInstance calls in onResume and onPause.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	protected void onResume() {
		// stop the CookieSyncManager
		super.onResume();
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onPause() {
		// sync the cookies
		super.onPause();
		CookieSyncManager.getInstance().sync();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// A new intent relaunches the activity and finishes this one, so onCreate re-reads the
		// extras and rebuilds the tabs.
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		if (aplicacao.getSettings().getModules().size() > 1) {
			Module module = aplicacao.getSettings().getModules().get(mTabHost.getCurrentTab());
			if (module.getType().equals(Type.WEBVIEW)) {
				TabWebView tabWebView = (TabWebView) getCurrentTab();
				// A false result means the web view took no back step, so the default back
				// behaviour runs and finishes the activity.
				if(!tabWebView.navigationBackAction()) {
					super.onBackPressed();
				}
			} else {
				super.onBackPressed();
			}
		} 
		else {
			Module module = aplicacao.getSettings().getModules().get(0);
			if (module.getType().equals(Type.WEBVIEW)) {
				ViewGroup viewgroup = (ViewGroup) findViewById(android.R.id.content);
				TabWebView tabWebView = (TabWebView) viewgroup.getChildAt(0);
				if(!tabWebView.navigationBackAction()) {
					super.onBackPressed();
				}
			} else {
				super.onBackPressed();
			}
		}
		
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
    {
		if (requestCode == FILECHOOSER_RESULTCODE) 
		{
			TabWebView tabWebView = null;
			
			if (aplicacao.getSettings().getModules().size() > 1) {
				// The chosen file goes to whichever tab is current, cast to a web view whose
				// pending upload callback started the chooser.
				tabWebView = (TabWebView) tabs[mTabHost.getCurrentTab()].getContentView();
			} else {
				ViewGroup viewgroup = (ViewGroup) findViewById(android.R.id.content);
				tabWebView = (TabWebView) viewgroup.getChildAt(0);
			}
			
	        // Without a pending callback no upload is waiting, so the result is ignored.
	        if ( null == tabWebView || null == tabWebView.mUploadMessage) return;
	      
	        Uri result = null;
	        // A cancelled chooser or a missing intent delivers null to the callback, meaning no
	        // file.
	        if (intent != null && resultCode == RESULT_OK) {
	        	result = intent.getData();
	        }
	        tabWebView.mUploadMessage.onReceiveValue(result);
	        // Clearing the callback keeps a later result from reaching a request that has already
	        // been answered.
	        tabWebView.mUploadMessage = null;
    	}
    }

	/**
	 * Valid only in multi-module mode, where tabs is filled; returns the selected tab's content
	 * view.
	 */
	private View getCurrentTab() {
		return this.tabs[mTabHost.getCurrentTab()].getContentView();
	}
	
	/**
	 * Starts the info activity
	 */
	public void showInfo() {
		Intent intent = new Intent(this, InfoActivity.class);
		this.startActivity(intent);
	}

}
