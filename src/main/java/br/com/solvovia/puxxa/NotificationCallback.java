package br.com.solvovia.puxxa;

import br.com.solvovia.puxxa.model.Notification;

import java.util.List;

/**
 * Callback is used to get the response information on request to get notifications.
 *
 */
public interface NotificationCallback {
	/**
	 * Notifies that the notifications were received.
	 * 
	 * @param notifications
	 */
	void onSucess(List<Notification> notifications);
	
	/**
	 * Notifies that it was not possible get the notifications.
	 */
	void onFail(String msg);
}
