/*
 * Saves containers to .lmbc files and loads them back through ContainerTask, checking that
 * properties survive, that items need the matching access string, and that bad input fails. run
 * drives one task as MainForm does and blocks on a one-slot queue for the Boolean its listener
 * receives. Loading takes two steps: LoadContainer reads properties and packages without a key,
 * then LoadPackageItems reads the items with it. filled builds a container from temporary files,
 * and text reads an item's bytes the way a save does, so saved and loaded items compare by
 * content.
 */
package storage;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.ProgressMonitor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Saving and loading .lmbc files through ContainerTask, as MainForm runs it
 */
public class ContainerTaskTest
{
	/**
	 * Each test gets a fresh directory for its item files and .lmbc files.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Run an operation as MainForm does, and wait for what the listener is told
	 */
	private static Boolean run(ContainerTask.Operation operation, Container container, File file, String access) throws Exception
	{
		// One slot holds the single result a task reports.
		ArrayBlockingQueue<Object> done = new ArrayBlockingQueue<Object>(1);
		ContainerTask task = new ContainerTask(new ProgressMonitor(null, ContainerTask.getOperationText(operation), "Please wait...", 0, 100),
			(name, result) -> done.add(result));
		// The access string is turned into key bytes; loading the header passes null and needs
		// none.
		byte[] key = access == null ? null : Container.getPackageKeyFromString(access);
		// A save uses the destination setters, a load the source ones.
		if (operation == ContainerTask.Operation.SaveContainer)
		{
			task.set_DestinationContainer(container);
			task.set_DestinationFileName(file.getPath());
			task.set_DestinationKey(key);
		}
		else
		{
			task.set_SourceContainer(container);
			task.set_SourceFileName(file.getPath());
			task.set_SourceKey(key);
		}
		task.set_PendingOperation(operation);
		task.RunTask();
		// Waits up to 30 s; a listener never called gives null, which fails every assertEquals
		// with true or false.
		return (Boolean)done.poll(30, TimeUnit.SECONDS);
	}
	/**
	 * A new container holding a file per name, with those names
	 */
	private Container filled(String... names) throws Exception
	{
		Container container = new Container();
		// Set because properties compares the unique id.
		container.set_UniqueID("Lcid1");
		Package pack = container.addPackage();
		pack.set_Name("Package1");
		for (String name : names)
		{
			// The file on disk has a generated name; the item keeps the given name, so what is
			// saved is the item name.
			File file = folder.newFile();
			Files.write(file.toPath(), ("bytes of " + name).getBytes(StandardCharsets.UTF_8));
			PackageItem item = pack.addItem();
			item.set_Name(name);
			// Size and time come from the disk file; text later reads exactly get_Size bytes.
			item.set_Size(file.length());
			item.set_ModificationTime(file.lastModified());
			item.set_ExternalFileName(file.getPath());
		}
		return container;
	}
	/**
	 * A fresh container loaded from the file, and its items read with the access string
	 */
	private static Container open(File file, String access) throws Exception
	{
		Container container = new Container();
		// The header loads without a key; the items need it.
		assertEquals(true, run(ContainerTask.Operation.LoadContainer, container, file, null));
		assertEquals(true, run(ContainerTask.Operation.LoadPackageItems, container, file, access));
		return container;
	}
	/**
	 * An item's plain bytes, as a save reads them
	 */
	private static String text(PackageItem item) throws Exception
	{
		try (InputStream in = ContainerTask.openItem(item))
		{
			return new String(in.readNBytes((int)item.get_Size()), StandardCharsets.UTF_8);
		}
	}
	/**
	 * Saved properties
	 */
	private static List<Object> properties(Container c)
	{
		// Dates are compared only as null or not, and the terminate date by milliseconds, since
		// Calendar.equals also weighs the zone and other settings.
		return Arrays.asList(c.get_UniqueID(), c.get_Profile(), c.get_SellingOption(), c.get_RoyaltyOption(), c.get_Name(),
			c.get_Description(), c.get_ReturnUrl(), c.get_Price(), c.get_TerminateSpecified(), c.get_TerminateDate().getTimeInMillis(),
			c.get_PrimaryUserPayPalEmail(), c.get_AffiliateUserPayPalEmail(), c.get_ServiceUrl(), c.get_PaymentUrl(),
			c.get_KodekeyServiceUrl(), c.get_CurrencyCode(), c.get_DateCreated() == null, c.get_DateModified() == null);
	}

	@Test
	public void savedContainerLoadsBackWithItsKey() throws Exception
	{
		// A name holding "/" is kept as given, not split into a folder.
		Container saved = filled("a/1.txt", "2.txt");
		saved.set_Name("Songs");
		saved.set_Description("Two songs");
		saved.set_ReturnUrl("http://localhost/thanks");
		saved.set_Price(2.5);
		saved.set_SellingOption(Container.SellingOption.BuyerDonation.ordinal());
		saved.set_RoyaltyOption(Container.RoyaltyOption.Micropayments.ordinal());
		saved.set_TerminateSpecified(true);
		saved.set_TerminateDate(Calendar.getInstance());
		saved.set_PrimaryUserPayPalEmail("seller@example.com");
		saved.set_ServiceUrl("http://localhost/service.php");
		saved.set_CurrencyCode("EUR");
		File file = new File(folder.getRoot(), "songs.lmbc");
		assertEquals(true, run(ContainerTask.Operation.SaveContainer, saved, file, "access"));
		// Header alone: properties and packages, no items yet
		Container loaded = new Container();
		assertEquals(true, run(ContainerTask.Operation.LoadContainer, loaded, file, null));
		assertEquals(properties(saved), properties(loaded));
		assertEquals("Package1", loaded.getPackage(0).get_Name());
		// After the header alone the package exists but holds no items.
		assertEquals(0, loaded.getPackage(0).getNumberOfItems());
		// Items with the key
		assertEquals(true, run(ContainerTask.Operation.LoadPackageItems, loaded, file, "access"));
		assertEquals(2, loaded.getPackage(0).getNumberOfItems());
		for (int i = 0; i < 2; i++)
		{
			PackageItem expected = saved.getPackage(0).getItem(i), item = loaded.getPackage(0).getItem(i);
			// Name, size, time and content all match the originals.
			assertEquals(Arrays.asList(expected.get_Name(), expected.get_Size(), expected.get_ModificationTime(), text(expected)),
				Arrays.asList(item.get_Name(), item.get_Size(), item.get_ModificationTime(), text(item)));
		}
	}
	@Test
	public void wrongKeyFails() throws Exception
	{
		File file = new File(folder.getRoot(), "one.lmbc");
		assertEquals(true, run(ContainerTask.Operation.SaveContainer, filled("1.txt"), file, "access"));
		Container loaded = new Container();
		assertEquals(true, run(ContainerTask.Operation.LoadContainer, loaded, file, null));
		// A different access string fails, and the package stays empty.
		assertEquals(false, run(ContainerTask.Operation.LoadPackageItems, loaded, file, "other"));
		assertEquals(0, loaded.getPackage(0).getNumberOfItems());
	}
	@Test
	public void fileThatIsNotAContainerFails() throws Exception
	{
		// Another kind of file
		File text = folder.newFile("text.lmbc");
		Files.write(text.toPath(), "not a container at all".getBytes(StandardCharsets.UTF_8));
		assertEquals(false, run(ContainerTask.Operation.LoadContainer, new Container(), text, null));
		// A container cut short
		File cut = new File(folder.getRoot(), "cut.lmbc");
		assertEquals(true, run(ContainerTask.Operation.SaveContainer, filled("1.txt"), cut, "access"));
		try (RandomAccessFile file = new RandomAccessFile(cut, "rw"))
		{
			// Dropping the last 4 bytes leaves a file that starts like a container but ends early.
			file.setLength(file.length() - 4);
		}
		assertEquals(false, run(ContainerTask.Operation.LoadContainer, new Container(), cut, null));
	}
	@Test
	public void itemThatCannotBeReadFailsTheSave() throws Exception
	{
		Container container = filled("1.txt");
		// The item's backing file is gone, so the save can't read it.
		new File(container.getPackage(0).getItem(0).get_ExternalFileName()).delete();
		File file = new File(folder.getRoot(), "one.lmbc");
		assertEquals(false, run(ContainerTask.Operation.SaveContainer, container, file, "access"));
		// A failed save leaves no partial file behind.
		assertFalse(file.exists());
	}
	@Test
	public void openedContainerLockedAgainKeepsItsBytes() throws Exception
	{
		File first = new File(folder.getRoot(), "first.lmbc"), second = new File(folder.getRoot(), "second.lmbc");
		assertEquals(true, run(ContainerTask.Operation.SaveContainer, filled("a/1.txt", "2.txt"), first, "access"));
		// Opened, then locked under a new name with a new key
		Container opened = open(first, "access");
		// A new id and key show that the second file stands on its own.
		opened.set_UniqueID("Lcid2");
		assertEquals(true, run(ContainerTask.Operation.SaveContainer, opened, second, "new access"));
		// With the first file deleted, the items can only be read from the second, so the save
		// copied their bytes.
		first.delete();
		Container again = open(second, "new access");
		assertEquals("Lcid2", again.get_UniqueID());
		assertEquals("bytes of a/1.txt", text(again.getPackage(0).getItem(0)));
		assertEquals("bytes of 2.txt", text(again.getPackage(0).getItem(1)));
	}
}
