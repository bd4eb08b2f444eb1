package util;

import javax.swing.UIManager;

/**
 * Window helpers
 */
public class WindowUtilities
{
	/**
	 * Use the system's look and feel
	 */
	public static void setNativeLookAndFeel()
	{
		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
