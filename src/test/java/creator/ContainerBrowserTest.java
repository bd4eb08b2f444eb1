/*
 * Drives ContainerBrowser over a container with one package, checking what it lists after files
 * are added, folders are created, entered and removed, and items are removed. add() makes empty
 * files under a temporary folder and passes their absolute paths to addFiles, then sorts and
 * rescans as MainForm does; names() reads the listing back row by row, and index() finds a row by
 * name so tests don't depend on row order.
 */
package creator;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import storage.Container;

/**
 * Browsing and filling a container through ContainerBrowser, as MainForm's buttons do
 */
public class ContainerBrowserTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Container container;
	private ContainerBrowser browser;

	@Before
	public void setUp()
	{
		// As MainForm builds it
		container = new Container();
		container.addPackage().set_Name("Package1");
		browser = new ContainerBrowser(container);
		browser.navigate(0);
	}
	/**
	 * Names the browser lists
	 */
	private List<String> names()
	{
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < browser.get_Count(); i++)
			names.add(browser.get_Item(i).get_Name());
		return names;
	}
	/**
	 * Index of a listed name
	 */
	private int index(String name)
	{
		return names().indexOf(name);
	}
	/**
	 * Files made under the temporary folder, added as MainForm does after its file chooser
	 */
	private void add(String... paths) throws Exception
	{
		String[] files = new String[paths.length];
		for (int i = 0; i < paths.length; i++)
		{
			File file = new File(folder.getRoot(), paths[i]);
			// Creates sub-folders such as x/a first, or createNewFile would fail.
			file.getParentFile().mkdirs();
			file.createNewFile();
			files[i] = file.getAbsolutePath();
		}
		browser.addFiles(files);
		// Sorting before scanning makes the listing show the new items in name order.
		container.sortItems();
		browser.scanItems();
	}

	@Test
	public void createFolderRefusesDuplicateAndInvalidNames() throws Exception
	{
		browser.createFolder("docs");
		assertEquals(Arrays.asList("docs"), names());
		// A duplicate of "docs", a name holding '/', and an empty name must each throw, leaving
		// the listing as it was.
		for (String name : new String[] { "docs", "a/b", "" })
		{
			try
			{
				browser.createFolder(name);
				fail(name);
			}
			catch (Exception e)
			{
			}
		}
		assertEquals(Arrays.asList("docs"), names());
	}
	@Test
	public void addedFilesKeepTheirCommonSubFoldersAndClashingNamesAreNumbered() throws Exception
	{
		// Files under x/a and x/b keep only what follows their shared x/, giving items "a/1.txt"
		// and "b/2.txt".
		add("x/a/1.txt", "x/b/2.txt");
		assertEquals("a/1.txt", container.getPackage(0).getItem(0).get_Name());
		assertEquals("b/2.txt", container.getPackage(0).getItem(1).get_Name());
		add("y/1.txt");
		// y/1.txt lands at the top as "1.txt", so z/1.txt clashes and is listed as "1[1].txt".
		add("z/1.txt");
		assertEquals(Arrays.asList("1.txt", "1[1].txt", "a", "b"), names());
	}
	@Test
	public void enterFolderAndGoBackUp() throws Exception
	{
		add("x/a/1.txt", "x/b/2.txt");
		browser.navigate(index("a"));
		assertEquals("a", browser.get_RelativePath());
		// Inside a folder row 0 is "..", so navigate(0) below goes back up to the empty relative
		// path.
		assertEquals(Arrays.asList("..", "1.txt"), names());
		browser.navigate(0);
		assertEquals("", browser.get_RelativePath());
		assertEquals(Arrays.asList("a", "b"), names());
	}
	@Test
	public void removeFolderWithAllItHoldsAndRemoveFile() throws Exception
	{
		// Shared prefix x/ is dropped, so "a" holds 1.txt and c/3.txt, and 2.txt sits at the top.
		add("x/a/1.txt", "x/a/c/3.txt", "x/2.txt");
		// Folder, with a file, a sub-folder and a created folder in it
		browser.navigate(index("a"));
		browser.createFolder("new");
		browser.navigate(0);
		browser.removeFolder(index("a"));
		browser.Refresh();
		assertEquals(Arrays.asList("2.txt"), names());
		// Only 2.txt's item is left in the package; the created folder "new" adds no item.
		assertEquals(1, container.getPackage(0).getNumberOfItems());
		// File, as MainForm's Remove does
		container.getPackage(0).removeItem(browser.get_Item(index("2.txt")).get_PackageItem());
		browser.Refresh();
		assertEquals(0, browser.get_Count());
	}
}
