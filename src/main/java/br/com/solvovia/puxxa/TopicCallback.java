package br.com.solvovia.puxxa;

import br.com.solvovia.puxxa.model.Topic;

import java.util.List;

/**
 * Callback is used to get the response informaction on request to get topics.
 *
 */
public interface TopicCallback {
	/**
	 * Notifies that the topics were updated.
	 * 
	 * @param topics
	 */
	void onSuccess(List<Topic> topics);
	
	/**
	 * Notifies that it was not possible get the topics.
	 */
	void onFail(String msg);
}
