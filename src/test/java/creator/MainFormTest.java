/*
 * Drives MainForm and StartupDialog on the Swing event thread as a user would, reading their
 * private fields by reflection through Dialogs.field and letting the Dialogs watcher answer every
 * option pane and file chooser they open. Each test starts from an emptied preferences node,
 * cleared dialog messages and no extra dialog handler, so settings saved by one test never reach
 * the next. Helpers build a shown window, write temporary files, and read the item names straight
 * out of the icon list's model. The longest test locks a container against the service Stubs
 * starts, terminates it, then reopens the saved file with a simulated drop.
 */
package creator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import creator.iconlayout.IconList;

/**
 * The main window's jobs: start, exit, and the container shown in the icon list
 */
public class MainFormTest
{
	/**
	 * Each test gets a fresh directory, deleted afterwards, for the files it adds and the
	 * containers it saves.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * The node MainForm writes its settings under; setUp empties it, and the refusal test counts
	 * its keys.
	 */
	private Preferences prefs = Preferences.userRoot().node(MainForm.preferencesRoot);

	@Before
	public void setUp() throws Exception
	{
		// Removes every key of this node, so a DB key or currency saved by an earlier test can't
		// change this one.
		prefs.clear();
		// watch has no body; calling it loads Dialogs, whose static block starts the daemon thread
		// that answers shown dialogs every 100 ms.
		Dialogs.watch();
		Dialogs.Messages.clear();
		// The lock test sets a handler for the sale terms form; resetting it keeps that handler
		// from acting on later tests' windows.
		Dialogs.Other = null;
	}

	/**
	 * Fill the Startup dialog as a user would and press OK
	 */
	private StartupDialog startup(String email, String userName) throws Exception
	{
		// Built but never shown; its text fields are filled by reflection and OK is pressed
		// directly.
		StartupDialog dialog = new StartupDialog();
		Dialogs.<JTextField>field(dialog, "txtPayPalEmail").setText(email);
		Dialogs.<JTextField>field(dialog, "txtPayPalAPIUsername").setText(userName);
		Dialogs.<JTextField>field(dialog, "txtPayPalAPIPassword").setText("secret");
		Dialogs.<JTextField>field(dialog, "txtPayPalAPISignature").setText("signature");
		Dialogs.<JComboBox>field(dialog, "cbxCurrency").setSelectedItem("EUR");
		Dialogs.<JTextField>field(dialog, "txtServiceUrl").setText(Stubs.ServiceUrl);
		// OK runs on the event thread; a refusal shows an option pane that the watcher answers and
		// records in Dialogs.Messages.
		SwingUtilities.invokeAndWait(() -> dialog.btnOKClicked(null));
		return dialog;
	}

	@Test
	public void startupSavesAValidEntryWithANewDbKey() throws Exception
	{
		// The API user name is made from the same name part and domain as the address, "jo" and
		// "example.com".
		StartupDialog dialog = startup("jo@example.com", "jo_api1.example.com");
		assertTrue(dialog.getDialogResult());
		// A valid save also creates a DB key of exactly 32 lowercase hex digits.
		assertTrue(MainForm.getPreferencesValue(MainForm.preferencesDbKey).matches("[0-9a-f]{32}"));
		assertEquals("jo@example.com", MainForm.getPreferencesValue(MainForm.preferencesPayPalEmail));
		assertEquals("jo_api1.example.com", MainForm.getPreferencesValue(MainForm.preferencesPayPalAPIUsername));
		assertEquals("secret", MainForm.getPreferencesValue(MainForm.preferencesPayPalAPIPassword));
		assertEquals("signature", MainForm.getPreferencesValue(MainForm.preferencesPayPalAPISignature));
		assertEquals("EUR", MainForm.getPreferencesValue(MainForm.preferencesCurrency));
		assertEquals(Stubs.ServiceUrl, MainForm.getPreferencesValue(MainForm.preferencesServiceUrl));
	}

	@Test
	public void startupRefusesBadFieldsAndSavesNothing() throws Exception
	{
		// Refused because the domain has no dot; the second call keeps a valid address but a user
		// name built from another name.
		assertFalse(startup("jo@example", "jo_api1.example.com").getDialogResult());
		assertFalse(startup("jo@example.com", "ann_api1.example.com").getDialogResult());
		// Each refusal shows one message, and they arrive in call order.
		assertEquals(2, Dialogs.Messages.size());
		assertEquals("Invalid e-mail address.", Dialogs.Messages.get(0));
		assertEquals("PayPal API user name does not coincided with E-mail.", Dialogs.Messages.get(1));
		// Neither refused attempt wrote a key, not even the DB key.
		assertEquals(0, prefs.keys().length);
	}

	@Test
	public void exitButtonClosesTheWindow() throws Exception
	{
		MainForm form = shownForm();
		SwingUtilities.invokeAndWait(() -> form.btnExitClick(null));
		// Not displayable means the window was disposed, not merely hidden.
		assertFalse(form.isDisplayable());
	}

	@Test
	public void iconListShowsNewItemsAndDoubleClickNavigates() throws Exception
	{
		MainForm form = shownForm();
		// Create folder, then the same name again
		Dialogs.Input = "docs";
		SwingUtilities.invokeAndWait(() -> form.btnCreateFolderClick(null));
		// The same folder name twice adds no second entry; the list still holds a single "docs".
		SwingUtilities.invokeAndWait(() -> form.btnCreateFolderClick(null));
		assertArrayEquals(new String[] { "docs" }, names(form));
		// Add files
		Dialogs.Files = new File[] { file("a.txt"), file("b.txt") };
		SwingUtilities.invokeAndWait(() -> form.btnAddFilesClick(null));
		// The files follow the folder in the order the chooser returned them.
		assertArrayEquals(new String[] { "docs", "a.txt", "b.txt" }, names(form));
		// Into the folder, and back
		doubleClick(form, 0);
		// Inside the folder the only entry is "..", so a second double-click on index 0 leads back
		// up.
		assertArrayEquals(new String[] { ".." }, names(form));
		doubleClick(form, 0);
		assertArrayEquals(new String[] { "docs", "a.txt", "b.txt" }, names(form));
	}

	@Test
	public void removeActsOnTheSelectedItemOnly() throws Exception
	{
		MainForm form = shownForm();
		Dialogs.Files = new File[] { file("a.txt"), file("b.txt") };
		SwingUtilities.invokeAndWait(() -> form.btnAddFilesClick(null));
		// Nothing selected
		SwingUtilities.invokeAndWait(() -> form.btnRemoveClick(null));
		// With no selection Remove leaves both files in place.
		assertArrayEquals(new String[] { "a.txt", "b.txt" }, names(form));
		// A selected file
		JList list = list(form);
		// Index 1 is "b.txt"; only that entry goes.
		SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(1));
		SwingUtilities.invokeAndWait(() -> form.btnRemoveClick(null));
		assertArrayEquals(new String[] { "a.txt" }, names(form));
	}

	@Test
	public void filesDroppedOnTheIconListAreAdded() throws Exception
	{
		MainForm form = shownForm();
		drop(list(form), file("a.txt"), file("b.txt"));
		assertArrayEquals(new String[] { "a.txt", "b.txt" }, names(form));
	}

	@Test
	public void lockedContainerIsRegisteredTerminatedAndOpensAgainWhenDropped() throws Exception
	{
		// Returns at once when the service port already answers, so the service starts once per
		// test run.
		Stubs.startService();
		MainForm.putPreferencesValue(MainForm.preferencesServiceUrl, Stubs.ServiceUrl);
		MainForm.putPreferencesValue(MainForm.preferencesDbKey, "0123456789abcdef0123456789abcdef");
		MainForm.putPreferencesValue(MainForm.preferencesCurrency, "USD");
		MainForm form = shownForm();
		Dialogs.Files = new File[] { file("a.txt") };
		SwingUtilities.invokeAndWait(() -> form.btnAddFilesClick(null));
		// Sale terms, then where to save
		Dialogs.Other = window ->
		{
			// Other is called for each shown dialog holding no option pane or file chooser; only
			// the sale terms form is played here.
			if (window instanceof CreateLCForm)
			{
				try
				{
					Dialogs.<JTextField>field(window, "txtName").setText("Song");
					// A name and a price of 5 pass the form's checks, so Next closes it accepted.
					Dialogs.<JTextField>field(window, "txtPrice").setText("5");
				}
				catch (Exception e)
				{
					// Consumer can't throw checked exceptions, so reflection failures are wrapped.
					throw new RuntimeException(e);
				}
				((CreateLCForm)window).btnNextActionPerformed(null);
			}
		};
		File saved = new File(temp.getRoot(), "Song.lmbc");
		// The save chooser is answered with this file.
		Dialogs.Files = new File[] { saved };
		// The click returns before registration ends, so the test waits up to 20 s for the upload
		// question, which the watcher answers with Dialogs.Answer.
		SwingUtilities.invokeAndWait(() -> form.btnLockLambcaseClicked(null));
		// Registered: the key is saved under the unique id, and the S3 upload is offered
		assertTrue(Dialogs.waitFor("Do you want to upload", 20000));
		storage.Container container = Dialogs.field(form, "container");
		// Registration saves the container's access string in the preferences under its unique id.
		assertEquals(container.get_PackageAccessString(), MainForm.getPreferencesLcidKey(container.get_UniqueID()));
		// The service knows it now: it can be terminated
		SwingUtilities.invokeAndWait(() -> form.btnTerminateClick(null));
		assertTrue(Dialogs.waitFor("LAMbCase was terminated.", 20000));
		// Dropped on a fresh window it shows its items again
		MainForm opened = shownForm();
		drop(list(opened), saved);
		// The dropped file loads after the drop returns, so the list is polled for up to 10 s.
		for (int i = 0; i < 100 && names(opened).length == 0; i++)
			Thread.sleep(100);
		assertArrayEquals(new String[] { "a.txt" }, names(opened));
		// A file that isn't a container
		drop(list(shownForm()), file("fake.lmbc"));
		assertTrue(Dialogs.waitFor("Error loading LAMbCase.", 10000));
	}

	/**
	 * Drop files on a component as the platform's drag and drop hands them over
	 */
	static void drop(Component component, File... files) throws Exception
	{
		// The drop is delivered on the event thread, as the platform delivers real drops.
		SwingUtilities.invokeAndWait(() ->
		{
			DropTarget target = component.getDropTarget();
			// drop forwards the event to the listener registered on the component; the point (5,
			// 5) lies inside it.
			target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(5, 5),
				DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY)
			{
				// The overrides stand in for the calls a real drop answers from its drag session:
				// flavor checks, the data, and no-op accept, reject and completion.
				public boolean isDataFlavorSupported(DataFlavor flavor)
				{
					return DataFlavor.javaFileListFlavor.equals(flavor);
				}
				public Transferable getTransferable()
				{
					return new Transferable()
					{
						public DataFlavor[] getTransferDataFlavors()
						{
							return new DataFlavor[] { DataFlavor.javaFileListFlavor };
						}
						public boolean isDataFlavorSupported(DataFlavor flavor)
						{
							return DataFlavor.javaFileListFlavor.equals(flavor);
						}
						public Object getTransferData(DataFlavor flavor)
						{
							// A file list is the data type javaFileListFlavor carries.
							return Arrays.asList(files);
						}
					};
				}
				public void acceptDrop(int action)
				{
				}
				public void rejectDrop()
				{
				}
				public void dropComplete(boolean success)
				{
				}
			});
		});
	}
	/**
	 * A main window, constructed directly behind the customer check, and shown
	 */
	private MainForm shownForm() throws Exception
	{
		// A list holds the window because a lambda can only assign to effectively final locals.
		List<MainForm> form = new ArrayList<MainForm>();
		SwingUtilities.invokeAndWait(() ->
		{
			// Constructed directly, so MainForm.main's customer check never runs.
			form.add(new MainForm());
			form.get(0).setVisible(true);
		});
		return form.get(0);
	}
	/**
	 * A new file
	 */
	private File file(String name) throws Exception
	{
		File file = temp.newFile(name);
		// Writing the name as content makes every file non-empty and distinct.
		Files.write(file.toPath(), name.getBytes());
		return file;
	}
	/**
	 * The icon grid inside the window's icon list
	 */
	private JList list(MainForm form) throws Exception
	{
		IconList iconList = Dialogs.field(form, "iconList");
		// IconList is a scroll pane whose viewport holds the JList of icons.
		return (JList)iconList.getViewport().getView();
	}
	/**
	 * Names the icon list shows
	 */
	private String[] names(MainForm form) throws Exception
	{
		ListModel model = list(form).getModel();
		String[] names = new String[model.getSize()];
		for (int i = 0; i < names.length; i++)
			names[i] = ((ContainerBrowser.Item)model.getElementAt(i)).get_Name();
		return names;
	}
	/**
	 * Double-click an item of the icon list
	 */
	private void doubleClick(MainForm form, int index) throws Exception
	{
		JList list = list(form);
		SwingUtilities.invokeAndWait(() ->
		{
			// The click lands 2 px inside the cell's top-left corner, so it hits that item.
			Rectangle cell = list.getCellBounds(index, index);
			// A click count of 2 makes this a double-click; only MOUSE_CLICKED is sent, with no
			// press or release.
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
				cell.x + 2, cell.y + 2, 2, false));
		});
	}
}
