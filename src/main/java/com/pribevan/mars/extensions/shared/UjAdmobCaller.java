package com.pribevan.mars.extensions.shared;

/**
 * Declarations shared with the Admob extension module, which is loaded by reflection.
 */
public class UjAdmobCaller {
	/**
	 * Receives the advertising id looked up by the Admob module.
	 */
	public interface IAAIDCallback {
		void OnAAIDReceived(boolean limitAdTrackingEnabled, String id);
	}
}
