package util;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationListener;

/**
 * Hands the application menu's events to a listener on macOS
 */
public class MacOSAppAdapter
{
	/**
	 * Register the listener with the macOS application; elsewhere do nothing
	 * 
	 * @param listener Listener
	 */
	public void addApplicationListener(ApplicationListener listener)
	{
		// The Application class works on macOS only
		if (System.getProperty("os.name", "").toLowerCase().startsWith("mac"))
			Application.getApplication().addApplicationListener(listener);
	}
}
