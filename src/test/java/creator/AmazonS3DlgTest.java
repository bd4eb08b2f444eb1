package creator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Cursor;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.jets3t.service.impl.rest.httpclient.RestS3Service;
import org.jets3t.service.model.S3Object;
import org.jets3t.service.security.AWSCredentials;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import creator.buckettree.BucketTree;
import storage.Container;

/**
 * The online storage jobs, through AmazonS3Dlg against the S3 stand-in
 */
public class AmazonS3DlgTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * The stand-in's keys (stubs/s3proxy.conf)
	 */
	private static final String AccessKey = "local-access-key", SecretKey = "local-secret-key";
	/**
	 * The stand-in, reached without the dialog
	 */
	private RestS3Service s3;
	/**
	 * A saved container, and its dialog
	 */
	private Container container = new Container();
	private AmazonS3Dlg dialog;
	/**
	 * A bucket name of this test, as a DB key is: lowercase hex
	 */
	private String dbKey = Long.toHexString(System.nanoTime());

	@BeforeClass
	public static void startS3() throws Exception
	{
		Stubs.startS3();
		Dialogs.watch();
	}

	@Before
	public void setUp() throws Exception
	{
		Preferences.userRoot().node(MainForm.preferencesRoot).clear();
		Dialogs.Messages.clear();
		s3 = new RestS3Service(new AWSCredentials(AccessKey, SecretKey));
		// A saved container
		File file = temp.newFile("song.lmbc");
		Files.write(file.toPath(), "sealed".getBytes());
		container.set_FileName(file.getPath());
		container.set_UniqueID("LC" + dbKey);
		container.set_Name("Song");
		container.set_Price(1);
		// The dialog as the main window shows it
		SwingUtilities.invokeAndWait(() -> dialog = new AmazonS3Dlg(container));
		SwingUtilities.invokeLater(() -> dialog.setVisible(true));
		await(dialog::isShowing);
	}

	@After
	public void tearDown() throws Exception
	{
		SwingUtilities.invokeAndWait(dialog::dispose);
	}

	@Test
	public void connectNeedsBothKeysThenSavesThemAndListsBucketsWithObjects() throws Exception
	{
		s3.createBucket(dbKey);
		s3.putObject(dbKey, new S3Object("a.lmbc"));
		// Empty access key: refused, nothing saved
		connect("", SecretKey);
		assertTrue(Dialogs.Messages.contains("Please specify your S3 credentials"));
		assertEquals("", MainForm.getPreferencesValue("amazonSecretKey"));
		// A wrong secret: the stand-in refuses the listing
		connect(AccessKey, "wrong");
		assertTrue(Dialogs.waitFor("Unable to list your buckets", 10000));
		// Both keys right
		connect(AccessKey, SecretKey);
		assertEquals(AccessKey, MainForm.getPreferencesValue("amazonAccessKey"));
		assertEquals(SecretKey, MainForm.getPreferencesValue("amazonSecretKey"));
		await(() -> paths().containsKey(dbKey + "/a.lmbc"));
	}

	@Test
	public void uploadPutsThePublicContainerIntoTheDbKeysBucket() throws Exception
	{
		MainForm.putPreferencesValue("dbkey", dbKey);
		connect(AccessKey, SecretKey);
		// Not locked yet: no file, said so, and the cursor is back
		String saved = container.get_FileName();
		container.set_FileName(null);
		SwingUtilities.invokeAndWait(() -> dialog.btnUploadLambcaseClicked(null));
		assertTrue(Dialogs.Messages.contains("Please lock your LAMbCase before uploading it."));
		assertEquals(Cursor.DEFAULT_CURSOR, dialog.getCursor().getType());
		container.set_FileName(saved);
		SwingUtilities.invokeAndWait(() -> dialog.btnUploadLambcaseClicked(null));
		String key = container.get_UniqueID() + ".lmbc";
		await(() -> paths().containsKey(dbKey + "/" + key));
		assertEquals(AmazonS3Dlg.GetLambcaseS3Url(dbKey, container.get_UniqueID()),
			Dialogs.<JTextField>field(dialog, "txtLambcaseUrl").getText());
		// Readable without keys
		URL url = new URL("http://localhost:" + Stubs.S3Port + "/" + dbKey + "/" + key);
		assertArrayEquals("sealed".getBytes(), url.openStream().readAllBytes());
	}

	@Test
	public void deleteRemovesABucketWithItsObjectsOrOneObject() throws Exception
	{
		String other = dbKey + "b";
		for (String bucket : new String[] { dbKey, other })
		{
			s3.createBucket(bucket);
			s3.putObject(bucket, new S3Object("1.lmbc"));
			s3.putObject(bucket, new S3Object("2.jpg"));
		}
		connect(AccessKey, SecretKey);
		await(() -> paths().containsKey(other + "/2.jpg"));
		// An object
		delete(other + "/1.lmbc");
		await(() -> s3.listObjects(other).length == 1);
		assertEquals("2.jpg", s3.listObjects(other)[0].getKey());
		// A bucket
		delete(dbKey);
		await(() -> !s3.isBucketAccessible(dbKey));
	}

	@Test
	public void saveBadgeWritesAndUploadsTheJpegAndLinksBothUrls() throws Exception
	{
		MainForm.putPreferencesValue("dbkey", dbKey);
		connect(AccessKey, SecretKey);
		// Time, and options A, D and E
		JTextField time = Dialogs.field(dialog, "txtTimeLength");
		JCheckBox demo = Dialogs.field(dialog, "chkDemoFiles"), extra = Dialogs.field(dialog, "chkExtraBonus");
		SwingUtilities.invokeAndWait(() ->
		{
			container.set_AffiliateUserPayPalEmail("aff@example.com");
			time.setText("90");
			demo.doClick();
			extra.doClick();
		});
		// Painted: name, time, and the options' end
		int[][] parts = { { 7, 238, 60, 251 }, { 230, 250, 280, 261 }, { 86, 280, 120, 292 } };
		Object canvas = Dialogs.field(dialog, "canvasBadge");
		await(() -> inked(Dialogs.field(canvas, "imageBuffer"), parts));
		// Save
		Dialogs.Files = new File[] { new File(temp.getRoot(), "badge") };
		SwingUtilities.invokeAndWait(() -> dialog.btnSaveBadgeClicked(null));
		assertTrue(inked(ImageIO.read(new File(temp.getRoot(), "badge.jpg")), parts));
		String id = container.get_UniqueID();
		await(() -> paths().containsKey(dbKey + "/" + id + ".jpg"));
		JTextArea htmlCode = Dialogs.field(dialog, "txtHtmlCode");
		String html = htmlCode.getText();
		assertTrue(html, html.contains("href=\"" + AmazonS3Dlg.GetLambcaseS3Url(dbKey, id) + "\""));
		assertTrue(html, html.contains("src=\"" + AmazonS3Dlg.GetBadgeS3Url(dbKey, id) + "\""));
		// Into a folder that isn't there: said so, and nothing linked
		SwingUtilities.invokeAndWait(() -> htmlCode.setText(""));
		Dialogs.Files = new File[] { new File(temp.getRoot(), "missing/badge") };
		SwingUtilities.invokeAndWait(() -> dialog.btnSaveBadgeClicked(null));
		assertTrue(Dialogs.waitFor("Unable to save the badge", 5000));
		assertEquals("", htmlCode.getText());
	}

	/**
	 * Type the keys and press Connect
	 */
	private void connect(String accessKey, String secretKey) throws Exception
	{
		JTextField access = Dialogs.field(dialog, "txtAccessKey"), secret = Dialogs.field(dialog, "txtSecretKey");
		SwingUtilities.invokeAndWait(() ->
		{
			access.setText(accessKey);
			secret.setText(secretKey);
			dialog.btnConnectClicked(null);
		});
	}
	/**
	 * Select a row of the tree once it shows, and press Delete
	 */
	private void delete(String row) throws Exception
	{
		await(() ->
		{
			TreePath path = paths().get(row);
			if (path == null)
				return false;
			Dialogs.<BucketTree>field(dialog, "treeBuckets").setSelectionPath(path);
			dialog.btnDeleteBucketClicked(null);
			return true;
		});
	}
	/**
	 * The tree's rows, "bucket" and "bucket/key", and their paths
	 */
	private Map<String, TreePath> paths() throws Exception
	{
		TreeModel model = Dialogs.<BucketTree>field(dialog, "treeBuckets").getModel();
		Map<String, TreePath> paths = new LinkedHashMap<String, TreePath>();
		Object root = model.getRoot();
		for (int i = 0; i < model.getChildCount(root); i++)
		{
			Object node = model.getChild(root, i);
			paths.put(node.toString(), new TreePath(new Object[] { root, node }));
			for (int j = 0; j < model.getChildCount(node); j++)
			{
				Object leaf = model.getChild(node, j);
				paths.put(node + "/" + leaf, new TreePath(new Object[] { root, node, leaf }));
			}
		}
		return paths;
	}
	/**
	 * If something dark is drawn in each part (left, top, right, bottom) of an image
	 */
	private static boolean inked(BufferedImage image, int[][] parts)
	{
		int inked = 0;
		for (int[] part : parts)
		{
			search:
			for (int y = part[1]; image != null && y <= part[3]; y++)
				for (int x = part[0]; x <= part[2]; x++)
					if ((image.getRGB(x, y) & 0xff) < 128)
					{
						inked++;
						break search;
					}
		}
		return inked == parts.length;
	}
	/**
	 * Wait up to ten seconds until a condition, checked on the event thread, holds
	 */
	private static void await(Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			FutureTask<Boolean> task = new FutureTask<Boolean>(condition);
			SwingUtilities.invokeLater(task);
			if (task.get())
				return;
			Thread.sleep(50);
		}
		fail("Timed out");
	}
}
