/*
 * Checks that MainForm's activity report button and AmazonS3Dlg's storage link hand the expected
 * URL to the browser opener, reading it back from the log the test opener writes. setUp skips each
 * test where Java's Desktop can browse, because openURL then never runs the platform opener, and
 * deletes the log so an old URL can't be read. opened() waits for the log and returns its last
 * line.
 */
package creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.Desktop;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import storage.Container;

/**
 * The jobs that open the browser; src/test/bin/xdg-open writes down the URL
 */
public class BrowserTest
{
	/**
	 * BROWSER_LOG must be set: new File(null) throws NullPointerException, so without it no test
	 * in the class can run.
	 */
	private File log = new File(System.getenv("BROWSER_LOG"));

	@Before
	public void setUp() throws Exception
	{
		// The platform's opener is used only where Java can't browse itself
		assumeFalse(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
		log.delete();
	}

	/**
	 * URL the browser was asked to open
	 */
	private String opened() throws Exception
	{
		// 100 tries of 100 ms give the opener about ten seconds; if the log never appears,
		// readAllLines throws.
		for (int i = 0; i < 100 && !log.exists(); i++)
			Thread.sleep(100);
		List<String> lines = Files.readAllLines(log.toPath());
		return lines.get(lines.size() - 1);
	}

	@Test
	public void activityReportOpensThisCustomersReport() throws Exception
	{
		Stubs.startService();
		MainForm.putPreferencesValue(MainForm.preferencesServiceUrl, Stubs.ServiceUrl);
		MainForm.putPreferencesValue(MainForm.preferencesDbKey, "fedcba9876543210fedcba9876543210");
		SwingUtilities.invokeAndWait(() -> new MainForm().btnActivityReportClick(null));
		String url = opened();
		// The stored DB key comes back as the id parameter of the report URL.
		assertEquals("http://localhost:" + Stubs.ServicePort + "/generate_report.php?id=fedcba9876543210fedcba9876543210", url);
		// The stub service must also answer that URL with 200.
		assertEquals(200, ((HttpURLConnection)new URL(url).openConnection()).getResponseCode());
	}

	@Test
	public void storageLinkOpensTheProvidersSite() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> new AmazonS3Dlg(new Container()).amazonUrlClicked(null));
		assertEquals("http://s3.amazonaws.com/", opened());
	}
}
