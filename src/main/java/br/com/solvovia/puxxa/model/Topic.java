package br.com.solvovia.puxxa.model;

/**
 * A topic of the push service account, as the server sends it.
 */
public class Topic {

	private String key;
	private String name;
	private Boolean subscribed;

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public Boolean getSubscribed() {
		return subscribed;
	}
}
