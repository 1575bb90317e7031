package br.com.solvovia.brainfeed;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting: Robolectric's own TabHost and TabSpec stand-ins keep the tabs out of the TabWidget
 * that MainActivity reads. These empty shadows take their place (robolectric.properties lists
 * them), so the app runs on the real TabHost.
 */
public class RealTabHost {

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
