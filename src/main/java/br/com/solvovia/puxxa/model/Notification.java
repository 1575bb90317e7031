package br.com.solvovia.puxxa.model;

/**
 * A notification sent by the push service, as the server sends it.
 */
public class Notification {

	private String id;
	private String message;
	private String date;

	public String getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	public String getDate() {
		return date;
	}
}
