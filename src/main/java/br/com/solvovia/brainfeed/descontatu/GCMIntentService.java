/*
 * Declares this package's service class, inheriting every behaviour from GCMIntentServiceDefault
 * unchanged.
 */
package br.com.solvovia.brainfeed.descontatu;

import br.com.solvovia.brainfeed.push.GCMIntentServiceDefault;

public class GCMIntentService extends GCMIntentServiceDefault {
}
