/*
 * Push-message service that adds nothing to GCMIntentServiceDefault's behaviour.
 */
package br.com.solvovia.brainfeed;

import br.com.solvovia.brainfeed.push.GCMIntentServiceDefault;

public class GCMIntentService extends GCMIntentServiceDefault {

}
