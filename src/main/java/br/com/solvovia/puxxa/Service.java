package br.com.solvovia.puxxa;

/**
 * <p>This enum defines the available services that the
 * push notification system brings and is used by this SDK.
 * You can use a specific service to fit your need.</p>
 * 
 * 
 */
public enum Service {
	
	/**
	 * The path to subscribe a new device on the push notification API.
	 */
	SUBSCRIBE("/api/subscribe"),
	/**
	 * The path to track events such as application or notification opened.
	 */
	TRACK("/api/track"),
	/**
	 * The path to get the topics.
	 */
	TOPIC("/api/topics"),
	/**
	 * The path to subscribe or unsubscribe to a topic,
	 */
	TOPIC_UPDATE("/api/topics/update"),
	/**
	 * The path to get device notifications.
	 */
	NOTIFICATION("/api/notifications");
	
	/**
	 * The value of the specified service.
	 */
	private String path;
	
	/**
	 * Creates a new {@link Service} with the specified {@code path}.
	 * 
	 * @param path The path of the service.
	 */
	Service(String path) {
		this.path = path;
	}
	
	/**
	 * Returns the path of the service.
	 * 
	 * @return The path of the service.
	 */
	public String getPath() {
		return this.path;
	}

}
