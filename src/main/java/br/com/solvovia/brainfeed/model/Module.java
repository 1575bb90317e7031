package br.com.solvovia.brainfeed.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One module of the settings, one tab of the app. Gson maps it with the field names as keys.
 */
public class Module {

	public enum Type { XML, WEBVIEW }

	public enum Property { SEARCHABLE, SHOWICON, SHOWFORWARDBUTTON, AUTHENTICATED, SUBSCRIBER }

	private String name;
	private Type type;
	private String url;
	private String iconURL;
	private String headerColor;
	private String decorator;
	private String jsInjection;
	private Boolean showShare;
	private Map<Property, String> properties = new HashMap<Property, String>();

	public String getName() {
		return name;
	}

	public Type getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getIconURL() {
		return iconURL;
	}

	public String getHeaderColor() {
		return headerColor;
	}

	public String getDecorator() {
		return decorator;
	}

	public String getJsInjection() {
		return jsInjection;
	}

	public Boolean getShowShare() {
		return showShare;
	}

	public void setShowShare(Boolean showShare) {
		this.showShare = showShare;
	}

	/**
	 * Never null: the tabs write their defaults into it.
	 */
	public Map<Property, String> getProperties() {
		return properties;
	}
}
