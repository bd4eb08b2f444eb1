package util;

import java.awt.Desktop;
import java.net.URI;

import javax.swing.JOptionPane;

/**
 * Opens a URL in the system's browser
 */
public class BareBonesBrowserLaunch
{
	/**
	 * Open the URL
	 * 
	 * @param url URL
	 */
	public static void openURL(String url)
	{
		try
		{
			// Desktop where it can browse
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
			{
				Desktop.getDesktop().browse(new URI(url));
				return;
			}
			// Else the platform's opener
			String os = System.getProperty("os.name", "").toLowerCase();
			String[] command;
			if (os.startsWith("mac"))
				command = new String[] { "open", url };
			else if (os.startsWith("windows"))
				command = new String[] { "rundll32", "url.dll,FileProtocolHandler", url };
			else
				command = new String[] { "xdg-open", url };
			Runtime.getRuntime().exec(command);
		}
		catch (Exception e)
		{
			// Nothing works, tell the user
			JOptionPane.showMessageDialog(null, "Error attempting to launch web browser:\n" + e.getLocalizedMessage());
		}
	}
}
