/*
 * Builds the body view of a tab from its Module's type. An XML module gets a TabListView, a
 * WEBVIEW module gets a TabWebView, and any other type gets a TextView with an error text, each
 * tagged with the tab's tag. The factory instance remembers the last view it created; the static
 * createTab can also be called without a factory.
 */
package br.com.solvovia.brainfeed.ui;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import br.com.solvovia.brainfeed.model.Module;

public class TabContent implements TabHost.TabContentFactory {
	
	private Context mContext;
	private Module mModule;
	private View view;

	public TabContent(Context context, Module module){
		mContext = context;
		mModule = module;
	}
	
	@Override
	public View createTabContent(String tag) {
		view = createTab(tag, mContext, mModule);
		return view;
	}
	
	public static View createTab(String tag, Context context, Module module) {
		View viewToReturn;
		
		// getType() must not be null, because equals is called on its result.
		if (module.getType().equals(Module.Type.XML)) {
			TabListView tab = new TabListView(context, module);
			tab.setTag(tag);
			viewToReturn = tab;
		}else if(module.getType().equals(Module.Type.WEBVIEW)){
			TabWebView tab = new TabWebView(context, module);
			tab.setTag(tag);
			viewToReturn = tab;
		}else{
			TextView tab = new TextView(context);
			tab.setText("Ocorreu um erro!");
			tab.setTag(tag);
			viewToReturn = tab;
		}

		return viewToReturn;
	}
	
	/**
	 * Returns null until the TabHost has called createTabContent.
	 */
	public View getContentView(){
		return view;
	}
}
