package br.com.solvovia.puxxa;

/**
 * The listener interface used to get feedback from subscribe method call.
 *
 */
public interface SubscribeCallback {
	
	/**
	 * Called when the device is subscribed.
	 */
	public void onSuccess();
	
	/**
	 * Called when occurred some error trying to subscribe
	 * the device.
	 * 
	 * @param msg The error message
	 */
	public void onFail(String msg);
}
