package creator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Plays the user for the tests: answers every option pane and file chooser that the code shows
 */
public class Dialogs
{
	/**
	 * Messages of the option panes answered so far
	 */
	public static final List<String> Messages = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Answer to confirm dialogs
	 */
	public static volatile int Answer = JOptionPane.NO_OPTION;
	/**
	 * Text typed into input dialogs
	 */
	public static volatile String Input = "";
	/**
	 * Files chosen in file choosers; null cancels them
	 */
	public static volatile File[] Files = null;
	/**
	 * Plays any other shown dialog
	 */
	public static volatile Consumer<Window> Other = null;

	static
	{
		// Look for shown dialogs ten times a second
		Thread watcher = new Thread(() ->
		{
			while (true)
			{
				try
				{
					Thread.sleep(100);
					SwingUtilities.invokeAndWait(Dialogs::answerAll);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		watcher.setDaemon(true);
		watcher.start();
	}

	/**
	 * Start answering (loads the class)
	 */
	public static void watch()
	{
	}
	/**
	 * Wait until a message containing the text has been answered
	 */
	public static boolean waitFor(String text, long millis) throws InterruptedException
	{
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
		{
			synchronized (Messages)
			{
				for (String message : Messages)
					if (message.contains(text))
						return true;
			}
			Thread.sleep(50);
		}
		return false;
	}
	/**
	 * Answer every shown dialog
	 */
	private static void answerAll()
	{
		for (Window window : Window.getWindows())
		{
			if (!window.isShowing() || !(window instanceof JDialog))
				continue;
			JOptionPane pane = find(window, JOptionPane.class);
			JFileChooser chooser = find(window, JFileChooser.class);
			if (pane != null)
			{
				Messages.add(String.valueOf(pane.getMessage()));
				if (pane.getWantsInput())
					pane.setInputValue(Input);
				pane.setValue(pane.getWantsInput() ? JOptionPane.OK_OPTION : Answer);
			}
			else if (chooser != null)
			{
				if (Files == null)
				{
					chooser.cancelSelection();
					continue;
				}
				if (chooser.isMultiSelectionEnabled())
					chooser.setSelectedFiles(Files);
				else
					chooser.setSelectedFile(Files[0]);
				chooser.approveSelection();
			}
			else if (Other != null)
				Other.accept(window);
		}
	}
	/**
	 * A field of an object, private ones included
	 */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object object, String name) throws Exception
	{
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T)field.get(object);
	}
	/**
	 * First component of a type in a tree
	 */
	private static <T> T find(Component component, Class<T> type)
	{
		if (type.isInstance(component))
			return type.cast(component);
		if (component instanceof Container)
		{
			for (Component child : ((Container)component).getComponents())
			{
				T found = find(child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
