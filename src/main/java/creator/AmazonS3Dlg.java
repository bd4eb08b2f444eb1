/*
 * Builds a modal dialog that connects to Amazon S3 with the user's access keys, lists the
 * account's buckets and objects in a tree, uploads the open container's saved file, and draws a
 * badge image with an HTML snippet that links to it. Anonymous listeners created in initGUI route
 * every click to a *Clicked handler; the checkboxes and the name and time fields only repaint
 * CanvasBadge, which reads their state directly while drawing. Network work runs on background
 * threads through one shared S3ServiceMulti, and its progress events come back through the
 * s3ServiceEventPerformed overloads, which drive a single ProgressDisplay and refresh the tree.
 * Connect has to run first, because the uploads, deletes and listings all use the s3ServiceMulti
 * it creates. Uploaded objects are named from the container's unique ID inside a bucket named by
 * the "dbkey" preference, and the same two values build the public URLs placed in the HTML.
 */
package creator;

import creator.buckettree.BucketTree;
import creator.buckettree.BucketTreeLeaf;
import creator.buckettree.BucketTreeNode;
import creator.components.CustomFileFilter;
import creator.components.JTextFieldLimit;
import creator.components.ProgressDisplay;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.TreePath;

import org.jets3t.service.S3ServiceException;
import org.jets3t.service.acl.AccessControlList;
import org.jets3t.service.impl.rest.httpclient.RestS3Service;
import org.jets3t.service.model.S3Bucket;
import org.jets3t.service.model.S3Object;
import org.jets3t.service.multithread.CancelEventTrigger;
import org.jets3t.service.multithread.CopyObjectsEvent;
import org.jets3t.service.multithread.CreateBucketsEvent;
import org.jets3t.service.multithread.CreateObjectsEvent;
import org.jets3t.service.multithread.DeleteObjectsEvent;
import org.jets3t.service.multithread.DeleteVersionedObjectsEvent;
import org.jets3t.service.multithread.DownloadObjectsEvent;
import org.jets3t.service.multithread.GetObjectHeadsEvent;
import org.jets3t.service.multithread.GetObjectsEvent;
import org.jets3t.service.multithread.ListObjectsEvent;
import org.jets3t.service.multithread.LookupACLEvent;
import org.jets3t.service.multithread.S3ServiceEventListener;
import org.jets3t.service.multithread.S3ServiceMulti;
import org.jets3t.service.multithread.ServiceEvent;
import org.jets3t.service.multithread.ThreadWatcher;
import org.jets3t.service.multithread.UpdateACLEvent;
import org.jets3t.service.security.AWSCredentials;
import org.jets3t.service.utils.ByteFormatter;
import org.jets3t.service.utils.ServiceUtils;
import org.jets3t.service.utils.TimeFormatter;

import storage.Container;

import util.BareBonesBrowserLaunch;
import util.CurrencyUtils;

/**
 * The dialog is its own S3ServiceEventListener, so the multi-threaded service built in
 * btnConnectClicked reports each bucket creation, upload and multi-object delete back to the
 * overloads further down.
 */
public class AmazonS3Dlg extends JDialog implements S3ServiceEventListener
{
	/**
	 * initGUI runs first so the text fields exist and already carry their listeners; container is
	 * assigned before txtName is filled because setting the name fires the document listener,
	 * which repaints the badge, and paint reads container.
	 */
	public AmazonS3Dlg(Container container)
	{
		initGUI();
		this.container = container;
		
		// Keys stored by an earlier Connect click are prefilled, so a returning user can press
		// Connect without typing them again.
		txtAccessKey.setText(MainForm.getPreferencesValue("amazonAccessKey"));
		txtSecretKey.setText(MainForm.getPreferencesValue("amazonSecretKey"));
		txtName.setText(container.get_Name());
	}
	
	/**
	 * Places every component by absolute coordinates and wires each listener to its handler
	 * method; nothing is sized by a layout manager.
	 */
	private void initGUI()
	{
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt)
			{
				closeDialog(evt);
			}
		});
		// The size is set before setLocationRelativeTo(null) because centering on screen uses the
		// dialog's current size.
		setBounds(new Rectangle(0,0,725,650));
		setModal(true);
		setResizable(false);
		setTitle("LAMbCase S3 Online Storage Manager and HTML Badge Creator");
		setLocationRelativeTo(null);
		// With a null layout, a component shows only if it is given explicit bounds, which is why
		// every add below is followed by a setBounds call.
		getContentPane().setLayout(null);
		getContentPane().add(
			lblAmazonUrl);
		getContentPane().add(
			lblBuckets);
		// This add is temporary: a Swing component has only one parent, so adding treeBuckets to
		// the scroll pane's viewport further down moves it out of the content pane.
		getContentPane().add(
			treeBuckets);
		getContentPane().add(
			lblAccessKey);
		getContentPane().add(
			txtAccessKey);
		getContentPane().add(
			lblSecretKey);
		getContentPane().add(
			txtSecretKey);
		getContentPane().add(
			btnConnect);
		getContentPane().add(
			lblLambcaseUrl);
		getContentPane().add(
			txtLambcaseUrl);
		getContentPane().add(
			btnCopyLambcaseUrl);
		getContentPane().add(
			lblDescription);
		getContentPane().add(
			txtDescription);
		getContentPane().add(
			btnDeleteBucket);
		getContentPane().add(
			chkAvi);
		getContentPane().add(
			chkMp3);
		getContentPane().add(
			chkHtml);
		getContentPane().add(
			chkDvd);
		getContentPane().add(
			chkEbook);
		getContentPane().add(
			chkWav);
		getContentPane().add(
			chkPhoto);
		getContentPane().add(
			chkApplication);
		getContentPane().add(
			chkOther);
		getContentPane().add(
			btnLoadPicture);
		getContentPane().add(
			lblName);
		getContentPane().add(
			txtName);
		getContentPane().add(
			lblTimeLength);
		getContentPane().add(
			txtTimeLength);
		getContentPane().add(
			chkDemoFiles);
		getContentPane().add(
			chkExtraBonus);
		getContentPane().add(
			lblHtmlCode);
		getContentPane().add(
			txtHtmlCode);
		getContentPane().add(
			btnSaveBadge);
		getContentPane().add(
			btnCopyBadgeUrl);
		getContentPane().add(
			btnUploadLambcase);
		getContentPane().add(
			btnClose);
		getContentPane().add(
			canvasBadge);
		getContentPane().add(
			scrollPaneBuckets);
		btnClose.setText("Close");
		btnClose.setBounds(new Rectangle(611,589,100,24));
		btnCopyBadgeUrl.setText("Copy to clipboard");
		btnCopyBadgeUrl.setBounds(new Rectangle(155,589,146,24));
		btnUploadLambcase.setText("Upload LAMbCase");
		btnUploadLambcase.setFont(btnUploadLambcase.getFont().deriveFont(Font.BOLD));
		btnUploadLambcase.setBounds(new Rectangle(385,589,146,24));
		chkExtraBonus.setText("Extra bonus files included");
		chkExtraBonus.setBounds(new Rectangle(145,460,202,22));
		btnLoadPicture.setText("Load picture");
		btnLoadPicture.setBounds(new Rectangle(281,494,120,24));
		chkOther.setText("Other");
		chkOther.setBounds(new Rectangle(145,364,82,22));
		chkApplication.setText("Application");
		chkApplication.setBounds(new Rectangle(230,364,109,22));
		chkPhoto.setText("Photo");
		chkPhoto.setBounds(new Rectangle(74,364,71,22));
		chkWav.setText("WAV");
		chkWav.setBounds(new Rectangle(5,364,67,22));
		chkEbook.setText("E-Book");
		chkEbook.setBounds(new Rectangle(329,336,71,22));
		chkDvd.setText("DVD VOB");
		chkDvd.setBounds(new Rectangle(230,336,96,22));
		chkHtml.setText("HTML");
		chkHtml.setBounds(new Rectangle(145,336,83,22));
		chkMp3.setText("MP3");
		chkMp3.setBounds(new Rectangle(5,336,67,22));
		btnCopyLambcaseUrl.setText("Copy");
		btnCopyLambcaseUrl.setBounds(new Rectangle(299,125,100,24));
		txtLambcaseUrl.setBounds(new Rectangle(4,127,291,21));
		lblSecretKey.setText("Enter your Secret Access Key:");
		lblSecretKey.setBounds(new Rectangle(4,69,291,20));
		lblAmazonUrl.setText("Click here to create a S3 online storage account at amazon.com");
		lblAmazonUrl.setBounds(new Rectangle(4,5,390,19));
		lblAmazonUrl.setFont(new Font("SansSerif",Font.PLAIN,12));
		lblAmazonUrl.setForeground(new Color(51,153,255));
		lblAmazonUrl.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		lblAmazonUrl.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				amazonUrlClicked(e);
			}
		});
		lblBuckets.setText("Your S3 folders and files:");
		lblBuckets.setBounds(new Rectangle(410,5,242,19));
		lblBuckets.setLabelFor(treeBuckets);
		treeBuckets.setBounds(new Rectangle(410,24,300,186));
		treeBuckets.setBorder(BorderFactory.createLineBorder(new Color(0,0,0), 1));
		// The root is a placeholder bucket, so hiding it makes each real bucket appear as a
		// top-level row.
		treeBuckets.setRootVisible(false);
		treeBuckets.addTreeWillExpandListener(new TreeWillExpandListener()
		{
			public void treeWillExpand(TreeExpansionEvent e)
			{
				treeBucketsTreeWillExpand(e);
			}
			public void treeWillCollapse(TreeExpansionEvent e)
			{
				treeBucketsTreeWillCollapse(e);
			}
		});
		scrollPaneBuckets.setBounds(new Rectangle(410,24,300,187));
		// The tree is shown through the scroll pane, whose bounds match the tree's, so long bucket
		// listings scroll instead of being clipped.
		scrollPaneBuckets.getViewport().add(treeBuckets);
		lblAccessKey.setText("Enter your S3 Access Key ID:");
		lblAccessKey.setBounds(new Rectangle(4,30,396,20));
		txtAccessKey.setBounds(new Rectangle(4,48,396,21));
		txtSecretKey.setBounds(new Rectangle(4,86,291,21));
		btnConnect.setText("Connect");
		btnConnect.setBounds(new Rectangle(299,84,100,24));
		lblLambcaseUrl.setText("Url link to your LAMbCase online:");
		lblLambcaseUrl.setBounds(new Rectangle(4,110,291,20));
		lblDescription.setText("Enter product description:");
		lblDescription.setBounds(new Rectangle(4,155,291,20));
		txtDescription.setBounds(new Rectangle(5,178,396,153));
		txtDescription.setBorder(BorderFactory.createLineBorder(new Color(0,0,0), 1));
		btnDeleteBucket.setText("Delete");
		btnDeleteBucket.setBounds(new Rectangle(610,213,100,24));
		chkAvi.setText("AVI");
		chkAvi.setBounds(new Rectangle(74,336,71,22));
        lblName.setText("Name:");
        lblName.setBounds(new Rectangle(5,403,49,21));
        txtName.setBounds(new Rectangle(52,403,349,21));
        // The name comes from the container and can't be edited here, but setting it in the
        // constructor still fires the listener below.
        txtName.setEditable(false);
        txtName.getDocument().addDocumentListener(new DocumentListener()
        {
        	public void insertUpdate(DocumentEvent e)
        	{
        		txtNameEditChange(e);
        	}
        	public void removeUpdate(DocumentEvent e)
        	{
        		txtNameEditChange(e);
        	}
        	public void changedUpdate(DocumentEvent e)
        	{
        		txtNameEditChange(e);
        	}        	
        });
        lblTimeLength.setText("Time length total in minutes (for audio and video)");
        lblTimeLength.setBounds(new Rectangle(5,429,286,21));
        txtTimeLength.setBounds(new Rectangle(314,429,87,21));
        // setDocument replaces the field's document, so the listener has to be attached after this
        // call; a listener on the old document would never fire.
        txtTimeLength.setDocument(new JTextFieldLimit(3));
        txtTimeLength.getDocument().addDocumentListener(new DocumentListener()
        {
        	public void insertUpdate(DocumentEvent e)
        	{
        		txtTimeLengthEditChange(e);
        	}
        	public void removeUpdate(DocumentEvent e)
        	{
        		txtTimeLengthEditChange(e);
        	}
        	public void changedUpdate(DocumentEvent e)
        	{
        		txtTimeLengthEditChange(e);
        	}        	
        });
        chkDemoFiles.setText("Demo files included");
        chkDemoFiles.setBounds(new Rectangle(5,460,139,22));
        lblHtmlCode.setText("HTML code for MySpace, Blog, and Websites:");
        lblHtmlCode.setBounds(new Rectangle(5,524,395,17));
        lblHtmlCode.setFont(new Font("SansSerif",Font.BOLD,11));
        txtHtmlCode.setBounds(new Rectangle(5,547,706,36));
        txtHtmlCode.setBorder(BorderFactory.createLineBorder(new Color(0,0,0), 1));
        txtHtmlCode.setEditable(false);
        btnSaveBadge.setText("Save Badge to S3");
        btnSaveBadge.setBounds(new Rectangle(5,589,146,24));
        canvasBadge.setBounds(new Rectangle(411,241,300,300));
        canvasBadge.setSize(new Dimension(300,300));
        // Starts loading the badge artwork right away, so the images are usually ready by the time
        // the canvas first paints.
        canvasBadge.init();

        // Each listener only forwards to a public handler, so the behaviour for each control lives
        // in one named method below.
        btnConnect.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnConnectClicked(e);
			}
		});
        btnCopyLambcaseUrl.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnCopyLambcaseUrlClicked(e);
			}
		});
        btnUploadLambcase.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnUploadLambcaseClicked(e);
			}
		});
        
        chkMp3.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				chkMp3Clicked(e);
			}
		});
        chkAvi.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				chkAviClicked(e);
			}
		});
        chkHtml.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				chkHtmlClicked(e);
			}
		});
        chkDvd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				chkDvdClicked(e);
			}
		});
        chkEbook.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				chkEbookClicked(e);
			}
		});
        chkWav.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				chkWavClicked(e);
			}
		});
        chkPhoto.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				chkPhotoClicked(e);
			}
		});
        chkOther.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				chkOtherClicked(e);
			}
		});
        chkApplication.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				chkApplicationClicked(e);
			}
		});
        chkDemoFiles.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				chkDemoFilesClicked(e);
			}
		});
        chkExtraBonus.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				chkExtraBonusClicked(e);
			}
		});
        
        btnDeleteBucket.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnDeleteBucketClicked(e);
			}
		});
        btnLoadPicture.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnLoadPictureClicked(e);
			}
		});        
        btnSaveBadge.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnSaveBadgeClicked(e);
			}
		});
        btnCopyBadgeUrl.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnCopyBadgeUrlClicked(e);
			}
		});
        btnClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnCloseClicked(e);
			}
		});        
	}
	
	/** Close the dialog */
	private void closeDialog(WindowEvent evt)
	{
		// Closing from the window frame does the same as the Close button: hide, then release the
		// dialog's native resources.
		setVisible(false);
		dispose();
	}
	
	public void amazonUrlClicked(MouseEvent e)
	{
		// Opens the S3 service home page in the user's default browser.
		BareBonesBrowserLaunch.openURL("http://s3.amazonaws.com/");
	}

	public void treeBucketsTreeWillCollapse(TreeExpansionEvent e)
	{
	}

	public void treeBucketsTreeWillExpand(TreeExpansionEvent e)
	{
	}	
	
	/**
	 * Validates the two keys, saves them to preferences, builds the multi-threaded service with
	 * this dialog as its event listener, and starts the bucket listing.
	 */
	public void btnConnectClicked(ActionEvent e)
	{
		String awsAccessKey = txtAccessKey.getText();
		String awsSecretKey = new String(txtSecretKey.getPassword());
		
		// Either key empty stops here, before anything is saved or any service is created.
		if (awsAccessKey.length() == 0 || awsSecretKey.length() == 0)
		{		
			JOptionPane.showMessageDialog(null, "Please specify your S3 credentials");
			return;
		}
	    
		// The keys are saved before the connection is tried, so they are stored even if the
		// listing later fails.
		MainForm.putPreferencesValue("amazonAccessKey", awsAccessKey);
		MainForm.putPreferencesValue("amazonSecretKey", awsSecretKey);
		
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		// listAllBuckets only starts a thread and returns, so the wait cursor set just above is
		// reset almost at once; the ProgressDisplay shows the actual wait.
		AWSCredentials awsCredentials = new AWSCredentials(awsAccessKey, awsSecretKey);
		
		try
		{
			// Each Connect click replaces the shared service, and every later upload, delete and
			// listing goes through the newest one.
			s3ServiceMulti = new S3ServiceMulti(new RestS3Service(awsCredentials), this);
			listAllBuckets();
		}
		catch (S3ServiceException e1)
		{
			e1.printStackTrace();
		}
		
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	
	public void btnCopyLambcaseUrlClicked(ActionEvent e)
	{
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(txtLambcaseUrl.getText()), null);
	}
	
	/**
	 * uploadLambcase signals a container with no saved file name by throwing NullPointerException,
	 * which this handler turns into a message to the user.
	 */
	public void btnUploadLambcaseClicked(ActionEvent e)
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{
			uploadLambcase();
		}
		catch (NullPointerException ex)
		{
			// No saved container file, so nothing was sent
			JOptionPane.showMessageDialog(null, "Please lock your LAMbCase before uploading it.");
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	
	/**
	 * Double-buffered canvas that draws the badge into an offscreen image and then copies it to
	 * the screen; btnSaveBadgeClicked reads that same offscreen image to produce the JPEG, so the
	 * saved badge is whatever was last painted.
	 */
	private class CanvasBadge extends Canvas
	{
		/**
		 * Created lazily on the first paint at the canvas size and reused after that; it stays
		 * null until the canvas has painted once.
		 */
		protected Image imageBuffer;
		protected Graphics graphicsBuffer;
		
		private Image borderImage;
		private Image lambcaseBoxImage;
		private Image paypalLogoImage;
		
		private Image mp3Image;
		private Image aviImage;
		private Image htmlImage;
		private Image dvdImage;
		private Image ebookImage;
		private Image wavImage;
		private Image photoImage;
		private Image otherImage;
		private Image appImage;
		
		/**
		 * userImage is the picture the user loaded; scaledUserImage caches its resized copy so
		 * paint does not rescale it on every repaint.
		 */
		private Image userImage = null;
		private Image scaledUserImage = null;
		
		public CanvasBadge()
		{			
		}
		
		/**
		 * Toolkit.getImage loads asynchronously; prepareImage starts the load with this canvas as
		 * observer, so the canvas repaints as the picture arrives. Clearing the cached copy makes
		 * the next paint rescale the new picture.
		 */
		public void setUserImageFile(File userImageFile)
		{
			userImage = getToolkit().getImage(userImageFile.getAbsolutePath());			
			prepareImage(userImage, this);
			
			scaledUserImage = null;
		}
		
		public Image getImageBuffer()
		{
			return imageBuffer;
		}
		
		/**
		 * Loads each overlay from the classpath and starts preparing it, so paint can draw them
		 * with the canvas as observer and pick them up once loaded.
		 */
		public void init()
		{
			borderImage = getToolkit().getImage(getClass().getResource("/creator/images/HTML_button_maker_border.gif"));
			lambcaseBoxImage = getToolkit().getImage(getClass().getResource("/creator/images/HTML_button_maker_LAMbCasebox.gif"));
			paypalLogoImage = getToolkit().getImage(getClass().getResource("/creator/images/HTML_button_maker_paypalbutton.gif"));
			mp3Image = getToolkit().getImage(getClass().getResource("/creator/images/HTML_button_maker_MP3.gif"));
			aviImage = getToolkit().getImage(getClass().getResource("/creator/images/HTML_button_maker_AVI.gif"));
			htmlImage = getToolkit().getImage(getClass().getResource("/creator/images/HTML_button_maker_HTML.gif"));
			dvdImage = getToolkit().getImage(getClass().getResource("/creator/images/HTML_button_maker_DVD_VOB.gif"));
			ebookImage = getToolkit().getImage(getClass().getResource("/creator/images/HTML_button_maker_E-Book.gif"));
			wavImage = getToolkit().getImage(getClass().getResource("/creator/images/HTML_button_maker_WAV.gif"));
			photoImage = getToolkit().getImage(getClass().getResource("/creator/images/HTML_button_maker_Photos.gif"));
			otherImage = getToolkit().getImage(getClass().getResource("/creator/images/HTML_button_maker_Other.gif"));
			appImage = getToolkit().getImage(getClass().getResource("/creator/images/HTML_button_maker_Application.gif"));
			
	        prepareImage(borderImage, this);
	        prepareImage(lambcaseBoxImage, this);
	        prepareImage(paypalLogoImage, this);
			prepareImage(mp3Image, this);
	        prepareImage(aviImage, this);
	        prepareImage(htmlImage, this);
	        prepareImage(dvdImage, this);
	        prepareImage(ebookImage, this);
	        prepareImage(wavImage, this);
	        prepareImage(photoImage, this);
			prepareImage(otherImage, this);
			prepareImage(appImage, this);
			prepareImage(userImage, this);			
		}

		/**
		 * Overriding update to call paint directly skips AWT's default background clear; paint
		 * fills the whole buffer itself, so the screen never flashes blank between frames.
		 */
		public void update(Graphics g)
		{
			paint(g);
		}
		
		/**
		 * Layers are drawn in a fixed order so that later ones cover earlier ones: white
		 * background, border, box, logo, one overlay per ticked file-type checkbox, the user's
		 * picture, then the name, running time, price and option flags.
		 */
		public void paint(Graphics graphics)
		{
			// The canvas keeps a fixed 300 by 300 size, so a buffer made once at that size fits
			// every later paint.
			if (imageBuffer == null)
			{
				imageBuffer = createImage(getWidth(), getHeight());
	            graphicsBuffer = imageBuffer.getGraphics();
			}
			
			int width = getWidth();
            int height = getHeight();
            
            graphicsBuffer.setColor(new Color(255, 255, 255));
            graphicsBuffer.fillRect(0, 0, width, height);
			
            // Every artwork layer is drawn at the origin with its own size, so the overlays are
            // positioned by their own pixels rather than by coordinates here.
            graphicsBuffer.drawImage(borderImage, 0, 0, this);
            
            graphicsBuffer.drawImage(lambcaseBoxImage, 0, 0, this);
            
            graphicsBuffer.drawImage(paypalLogoImage, 0, 0, this);
            
            if (chkMp3.isSelected())
            	graphicsBuffer.drawImage(mp3Image, 0, 0, this);
            
            if (chkAvi.isSelected())
            	graphicsBuffer.drawImage(aviImage, 0, 0, this);
            
            if (chkHtml.isSelected())
            	graphicsBuffer.drawImage(htmlImage, 0, 0, this);
            
            if (chkDvd.isSelected())
            	graphicsBuffer.drawImage(dvdImage, 0, 0, this);
            
            if (chkEbook.isSelected())
            	graphicsBuffer.drawImage(ebookImage, 0, 0, this);
            
            if (chkWav.isSelected())
            	graphicsBuffer.drawImage(wavImage, 0, 0, this);
            
            if (chkPhoto.isSelected())
            	graphicsBuffer.drawImage(photoImage, 0, 0, this);
            
            if (chkOther.isSelected())
            	graphicsBuffer.drawImage(otherImage, 0, 0, this);
            
            if (chkApplication.isSelected())
            	graphicsBuffer.drawImage(appImage, 0, 0, this);
            
            if (userImage != null)
            {
            	if (scaledUserImage == null)
            	{
            		// A width of -1 keeps the picture's aspect ratio while scaling it to 230
            		// pixels high; the result is kept until setUserImageFile clears it.
            		scaledUserImage = userImage.getScaledInstance(-1, 230, Image.SCALE_AREA_AVERAGING);
            	}

            	// The scaled picture is then forced into a box 5 pixels in from the edges: on the
            	// 300-wide canvas that is 290 by 230 at (5,5), so pictures of another shape are
            	// stretched.
            	graphicsBuffer.drawImage(scaledUserImage, 5, 5, width - 10, 230, this);
            }
            
        	// The name is drawn only when present, with its baseline at y 250, just below the
        	// 235-pixel bottom of the picture box.
        	String name = txtName.getText();
        	if (name.length() > 0)
        	{
            	Font font = new Font("Arial", Font.PLAIN, 14);
            	graphicsBuffer.setColor(new Color(0,0,0));
            	graphicsBuffer.setFont(font);
            	graphicsBuffer.drawString(name, 7, 250);
        	}
        	
        	// A running time such as "90" is drawn as "90min" at (230,260); an empty field draws
        	// nothing.
        	String time = txtTimeLength.getText();
        	if (time.length() > 0)
        	{
        		time += "min";
            	Font font = new Font("Arial", Font.PLAIN, 10);
            	graphicsBuffer.setColor(new Color(0,0,0));
            	graphicsBuffer.setFont(font);
            	graphicsBuffer.drawString(time, 230, 260);
        	}
        	
        	// The price is formatted with the currency chosen in preferences, so the same stored
        	// price shows with that currency's symbol and grouping.
        	NumberFormat currencyFormat = CurrencyUtils.getCurrencyFormat(
        			MainForm.getPreferencesValue("currency"));
        	
        	String price = currencyFormat.format(container.get_Price());
        	Font fontPrice = new Font("Arial", Font.PLAIN, 20);
        	graphicsBuffer.setColor(new Color(0,0,0));
        	graphicsBuffer.setFont(fontPrice);
        	graphicsBuffer.drawString(price, 5, 290);
        	
        	// Builds a short flag string: "A" when the container has both a saved file name and an
        	// affiliate PayPal e-mail, "D" for demo files, "E" for extra bonus files, joined by
        	// "/". For example, all three give "A/D/E", and only the bonus box gives "E".
        	String options = new String();
	    	if (container != null)
	    	{
	    		if (container.get_FileName().length() > 0 && 
	    			container.get_AffiliateUserPayPalEmail().length() > 0)
	    			options = "A";
	    	}
	        if (chkDemoFiles.isSelected())
	        {
	        	if (options.length() > 0)
	        		options += "/";
	        	options += "D";
	        }	    
	        if (chkExtraBonus.isSelected())
	        {
	        	if (options.length() > 0)
	        		options += "/";
	        	options += "E";
	        }
	        
	        // The flags are drawn at x 65 on the same baseline as the price, so a long price
	        // string can run into them.
	        if (options.length() > 0)
	        {
	        	Font font = new Font("Arial", Font.PLAIN, 12);
	        	graphicsBuffer.setColor(new Color(0,0,0));
	        	graphicsBuffer.setFont(font);
        	
	        	graphicsBuffer.drawString(options, 65, 290);
	        }
	        
            // Copying the finished buffer in one call is what keeps the visible canvas from
            // showing half-drawn layers.
            graphics.drawImage(imageBuffer, 0, 0, this);
		}
	}
	
	/**
	 * Each checkbox and text handler below only repaints; paint reads the controls' current state
	 * itself, so no value is passed along.
	 */
	public void chkMp3Clicked(ActionEvent e)
	{
		canvasBadge.repaint();
	}
	
	public void chkAviClicked(ActionEvent e)
	{
		canvasBadge.repaint();
	}
	
	public void chkHtmlClicked(ActionEvent e)
	{
		canvasBadge.repaint();
	}
	
	public void chkDvdClicked(ActionEvent e)
	{
		canvasBadge.repaint();
	}
	
	public void chkEbookClicked(ActionEvent e)
	{
		canvasBadge.repaint();
	}
	
	public void chkWavClicked(ActionEvent e)
	{
		canvasBadge.repaint();
	}
	
	public void chkPhotoClicked(ActionEvent e)
	{
		canvasBadge.repaint();
	}
	
	public void chkOtherClicked(ActionEvent e)
	{
		canvasBadge.repaint();
	}
	
	public void chkApplicationClicked(ActionEvent e)
	{
		canvasBadge.repaint();
	}
	
	public void txtNameEditChange(DocumentEvent e)
	{
		canvasBadge.repaint();
	}
	
	public void txtTimeLengthEditChange(DocumentEvent e)
	{
		canvasBadge.repaint();
	}
	
	public void chkDemoFilesClicked(ActionEvent e)
	{
		canvasBadge.repaint();
	}
	
	public void chkExtraBonusClicked(ActionEvent e)
	{
		canvasBadge.repaint();
	}
	
	/**
	 * Deletes whatever is selected in the tree on a background thread: a bucket row removes that
	 * bucket's listed objects and then the bucket, and an object row removes just that object.
	 * With nothing selected, nothing happens.
	 */
	public void btnDeleteBucketClicked(ActionEvent e)
	{
		TreePath path = treeBuckets.getSelectionPath();
		if (path == null)
			return;
		Object treeObject = path.getLastPathComponent();
		if (treeObject instanceof BucketTreeNode)
		{
			final BucketTreeNode node = (BucketTreeNode)treeObject;
			
			// The objects come from the tree's last listing, so only what was listed then is
			// removed before the bucket delete is sent.
			S3Object []objects = new S3Object[node.objects.size()];
			int i = 0;
			for(final BucketTreeLeaf leaf : node.objects)
			{
				objects[i++] = leaf.object;
			}
			
			new Thread()
			{
				public void run()
				{
					// The multi-object delete goes through the shared service, so
					// DeleteObjectsEvent drives the progress display and relists the tree when it
					// completes. It runs before deleteBucket because S3 deletes only an empty
					// bucket.
					s3ServiceMulti.deleteObjects(node.bucket, objects);
					try
					{
						s3ServiceMulti.getS3Service().deleteBucket(node.bucket);
					}
					catch (S3ServiceException e1)
					{
						e1.printStackTrace();
						JOptionPane.showMessageDialog(getContentPane(), "Unable to delete the bucket " + node.bucket.getName());
					}
				}
			}.start();
		}
		else if (treeObject instanceof BucketTreeLeaf)
		{
			// An object row's parent is always its bucket row, which supplies the bucket for the
			// delete.
			final BucketTreeNode parent = (BucketTreeNode)path.getParentPath().getLastPathComponent();
			
			new Thread()
			{
				public void run()
				{
					try
					{
						// This single-object delete calls the underlying service directly, so no
						// event overload runs and the tree is not updated by it.
						s3ServiceMulti.getS3Service().deleteObject(
								parent.bucket, 
								((BucketTreeLeaf)treeObject).object.getKey());
					}
					catch (S3ServiceException e)
					{
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
	
	/**
	 * Lets the user pick a jpg, gif or png file, which becomes the badge picture; cancelling the
	 * chooser leaves the current picture in place.
	 */
	public void btnLoadPictureClicked(ActionEvent e)
	{
		JFileChooser chooser = new JFileChooser();
		
		CustomFileFilter filter = new CustomFileFilter();
		filter.addExtension("jpg");
		filter.addExtension("gif");
		filter.addExtension("png");
		filter.setDescription("Image files");
		chooser.setFileFilter(filter);

		if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(this))
		{
			canvasBadge.setUserImageFile(chooser.getSelectedFile());
			canvasBadge.repaint();
		}
	}
	
	/**
	 * Saves the painted badge as a JPEG file, uploads that file to S3 as "<unique ID>.jpg", and
	 * fills the HTML box with a snippet linking the badge image to the container's S3 URL.
	 */
	public void btnSaveBadgeClicked(ActionEvent e)
	{
		JFileChooser chooser = new JFileChooser();
		
		CustomFileFilter filter = new CustomFileFilter();
		filter.addExtension("jpg");
		filter.setDescription("JPG files");
		chooser.setFileFilter(filter);
		if (JFileChooser.APPROVE_OPTION == chooser.showSaveDialog(this))
		{
            String destFileName = chooser.getSelectedFile().getAbsolutePath();
            // Forces a lower-case ".jpg" ending: "badge" becomes "badge.jpg", "my.badge" becomes
            // "my.badge.jpg", and because the check is case-sensitive "badge.JPG" becomes
            // "badge.JPG.jpg".
            if (destFileName.lastIndexOf('.') == -1 ||
            	!destFileName.substring(destFileName.lastIndexOf('.')).equals(".jpg"))
            {
            	destFileName += ".jpg";
            }
            
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            // This is the canvas's offscreen buffer from its last paint, so what gets saved is
            // exactly what the canvas showed.
            Image badgeImage = canvasBadge.getImageBuffer();
                                   
    		int w = badgeImage.getWidth(null);
    		int h = badgeImage.getHeight(null);
    		
    		// The badge is redrawn into an RGB image with no alpha channel, the pixel layout a
    		// JPEG writer accepts.
    		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    		Graphics2D graphics2D = bi.createGraphics();
    		graphics2D.setRenderingHint(
    			RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    		
    		graphics2D.drawImage(badgeImage, 0, 0, null);
    		graphics2D.dispose();
    		
    		// Find a jpeg writer
    		ImageWriter writer = null;
    		ImageOutputStream ios = null;
    		// Set once the file is written and closed
    		boolean written = false;
    		try
    		{
    			// Takes the first writer registered for "jpg"; if there is none, writer stays null
    			// and the setOutput call below throws NullPointerException, which the second catch
    			// handles.
    			Iterator iter = ImageIO.getImageWritersByFormatName("jpg");
    			if (iter.hasNext())
    			{
    				writer = (ImageWriter)iter.next();
    			}
 
    			// Prepare output file; there is none when no file can be made at that name
    			ios = ImageIO.createImageOutputStream(
    				new File(destFileName));
    			if (ios == null)
    				throw new IOException("Unable to create " + destFileName);
    			writer.setOutput(ios);
    			
    			// Set the compression quality
    			ImageWriteParam iwparam = new JPEGImageWriteParam(Locale.getDefault());
    			// Explicit mode has to be set before a compression quality can be given; 1.0 asks
    			// for the highest quality.
    			iwparam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
    			iwparam.setCompressionQuality(1.0f);
 
    			// Write the image
    			writer.write(null, new IIOImage(bi, null, null), iwparam);
 
    			// Cleanup
    			ios.flush();
    			writer.dispose();
    			ios.close();
    			written = true;
    		}
    		catch (IOException ioe)
    		{
    			System.out.println("write: " + ioe.getMessage());
    		}
    		catch(NullPointerException npe)
    		{
    			System.out.println("write: " + npe.getMessage());
    		}
    		
    		// A badge that wasn't written whole is released and reported, and neither uploaded nor
    		// linked
    		if (!written)
    		{
    			// Releases whichever of the writer and stream were created before the failure; an
    			// error while closing is ignored because the failure is already being reported.
    			if (writer != null)
    				writer.dispose();
    			try
    			{
    				if (ios != null)
    					ios.close();
    			}
    			catch (IOException ioe)
    			{
    			}
    			JOptionPane.showMessageDialog(null, "Unable to save the badge to " + destFileName);
    			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    			return;
    		}
    		
    		// The upload runs on its own thread, so the HTML below is built right away without
    		// waiting for S3 to confirm the upload.
    		uploadBadge(destFileName);
    		
        	// dbKey names the bucket and the container's unique ID names both objects, the same
        	// values uploadLambcase and uploadBadge use, so the links point at those uploads.
        	String dbKey = MainForm.getPreferencesValue("dbkey");
        	String lcid = container.get_UniqueID();
        	
        	// Positional arguments: 1 is the container link, 2 is the badge image, 3 is the
        	// description placed in the title, escaped so that it stays inside the attribute.
        	String url = String.format("<a href=\"%1$s\"><img src=\"%2$s\" title=\"%3$s\" border=\"0\" alt=\"Join LAMbCast today\"></a>", 
        			GetLambcaseS3Url(dbKey, lcid),
        			GetBadgeS3Url(dbKey, lcid),
            		txtDescription.getText().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;"));
        	// The box is read-only; the Copy to clipboard button is how the user takes the
        	// snippet.
        	txtHtmlCode.setText(url);
    		
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
	public void btnCopyBadgeUrlClicked(ActionEvent e)
	{
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(txtHtmlCode.getText()), null);
	}
	
	public void btnCloseClicked(ActionEvent e)
	{
		setVisible(false);
		dispose();
	}

	/**
	 * Clears and refills the tree from S3 on a background thread: the clearing and the progress
	 * display are posted to the event thread, each bucket and its objects are fetched off that
	 * thread, and the finished nodes are then added on the event thread in one batch.
	 */
	private void listAllBuckets() throws S3ServiceException
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							// The one-argument overload also disables the dialog, so the user
							// can't act on a tree that is being rebuilt.
							startProgressDisplay("Listing buckets for " + s3ServiceMulti.getAWSCredentials().getAccessKey());
							treeBuckets.getModel().removeAll();
						}
					});

					// These listing calls go straight to the underlying service, so no
					// ListObjectsEvent is raised and the progress display here is driven only by
					// this method.
					S3Bucket []buckets = s3ServiceMulti.getS3Service().listAllBuckets();
					
					final BucketTreeNode []nodes = new BucketTreeNode[buckets.length];
					int bucketIndex = 0;
					int objectIndex = 0;
					for (S3Bucket bucket : buckets)
					{
						S3Object []objects = s3ServiceMulti.getS3Service().listObjects(bucket);
						nodes[bucketIndex] = new BucketTreeNode(bucket);
						// The list is pre-sized to the object count so that set can fill it by
						// index; set on an index past the current size would throw.
						nodes[bucketIndex].objects.setSize(objects.length);
						objectIndex = 0;
						for (S3Object object : objects)
						{
							nodes[bucketIndex].objects.set(objectIndex++, new BucketTreeLeaf(object));
						}
						
						++bucketIndex;
					}
					
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							for (int i = 0; i < nodes.length; ++i)
							{
								treeBuckets.getModel().addNode(nodes[i]);
							}
							
							// Adding nodes does not notify the JTree by itself; this event makes
							// it redraw with the new buckets.
							treeBuckets.getModel().fireTreeStructureChanged();
						}
					});
				}
				catch (Exception e)
				{
					// The finally block also posts a stop to the event thread; whichever call runs
					// second finds progressDisplay null and does nothing.
					stopProgressDisplay();

					String message = "Unable to list your buckets in S3, please log in again";
					JOptionPane.showMessageDialog(getContentPane(), message);
				}
				finally
				{
					// On the event thread, so that it comes after the start posted above
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							stopProgressDisplay();
						}
					});
				}
			}
		}.start();
	}
	
	/**
	 * Builds the container upload and hands it to a background thread: the object is named
	 * "<unique ID>.lmbc", made public-read, given the file's size, last-modified date and MD5, and
	 * put into the bucket named by the "dbkey" preference.
	 */
	private void uploadLambcase()
	{
		// Throwing here, before any S3 work, is how btnUploadLambcaseClicked learns that the
		// container has not been saved to a file.
		if (container.get_FileName() == null || container.get_FileName().length() == 0)
		{
			throw new NullPointerException("Container file name is null");
		}
		
		File containerFile = new File(container.get_FileName());
		
		S3Object object = new S3Object(container.get_UniqueID() + ".lmbc");
		
		object.addMetadata("jets3t-original-file-date-iso860",
				ServiceUtils.formatIso8601Date(new Date(containerFile.lastModified())));		
		object.setContentLength(containerFile.length());		
		object.setDataInputFile(containerFile);		
		object.setAcl(AccessControlList.REST_CANNED_PUBLIC_READ);
		
		try
		{
			// A failure to hash only prints a trace; the upload still goes ahead without an MD5
			// value.
			object.setMd5Hash(ServiceUtils.computeMD5Hash(new FileInputStream(containerFile)));
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		final S3Bucket bucket = new S3Bucket(MainForm.getPreferencesValue("dbkey"));
		final S3Object[] objects = { object };
		
		new Thread()
		{
			public void run()
			{
				// The bucket is created before the put so that the first upload under a new dbkey
				// has a bucket to go into; the two calls raise CreateBucketsEvent and then
				// CreateObjectsEvent.
				s3ServiceMulti.createBuckets(new S3Bucket[] { bucket });			
				s3ServiceMulti.putObjects(bucket, objects);
			}
		}.start();
	}
	
	/**
	 * Uses the same steps as uploadLambcase for the saved badge file, but with the key "<unique
	 * ID>.jpg" and no check on the path.
	 */
	private void uploadBadge(String filePath)
	{
		File badgeFile = new File(filePath);
		
		S3Object object = new S3Object(container.get_UniqueID() + ".jpg");
		
		object.addMetadata("jets3t-original-file-date-iso860",
				ServiceUtils.formatIso8601Date(new Date(badgeFile.lastModified())));		
		object.setContentLength(badgeFile.length());		
		object.setDataInputFile(badgeFile);		
		object.setAcl(AccessControlList.REST_CANNED_PUBLIC_READ);
		
		try
		{
			object.setMd5Hash(ServiceUtils.computeMD5Hash(new FileInputStream(badgeFile)));
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		final S3Bucket bucket = new S3Bucket(MainForm.getPreferencesValue("dbkey"));
		final S3Object[] objects = { object };
		
		new Thread()
		{
			public void run()
			{
				s3ServiceMulti.createBuckets(new S3Bucket[] { bucket });			
				s3ServiceMulti.putObjects(bucket, objects);
			}
		}.start();
	}
	
	/**
	 * Tracks uploads made through putObjects, from both the container and the badge. Progress is
	 * shown as a 0–100 byte percentage when byte counts are known, and as completed transfers out
	 * of the total otherwise; completion relists the tree.
	 */
	public void s3ServiceEventPerformed(CreateObjectsEvent event)
	{
		if (ServiceEvent.EVENT_STARTED == event.getEventCode())
		{
			ThreadWatcher watcher = event.getThreadWatcher();
			if (watcher.isBytesTransferredInfoAvailable())
			{
				String bytesTotalStr = byteFormatter.formatByteSize(watcher.getBytesTotal());
				
				String statusText = "Uploaded 0 of " + bytesTotalStr;
				startProgressDisplay(statusText, " ", 0, 100, 
						"Cancel Upload", 
						event.getThreadWatcher().getCancelEventListener());
			}
			else
			{
				startProgressDisplay("Uploading file...", 
						watcher.getCompletedThreads(),
						watcher.getThreadCount(), 
						"Cancel upload", 
						event.getThreadWatcher().getCancelEventListener());
			}
		}
		else if (ServiceEvent.EVENT_IN_PROGRESS == event.getEventCode())
		{		
			// Both uploads pass through here, so the URL field ends up showing the URL of
			// whichever object was uploaded last, the container or the badge.
			if (event.getCreatedObjects().length > 0)
				txtLambcaseUrl.setText(amazonS3BaseUrl + '/' + 
					MainForm.getPreferencesValue("dbkey") + '/' + 
					event.getCreatedObjects()[0].getKey());
			
			ThreadWatcher watcher = event.getThreadWatcher();
			
			if (watcher.isBytesTransferredInfoAvailable())
			{
				// Reaching the byte total means the data is sent but S3 has not yet confirmed it,
				// so the bar is pinned at 100 with a waiting message.
				if (watcher.getBytesTransferred() >= watcher.getBytesTotal())
				{
					String statusText = "Upload completed, awaiting confirmation";
					updateProgressDisplay(statusText, 100);
				}
				else
				{
					String bytesCompletedStr = byteFormatter.formatByteSize(watcher.getBytesTransferred());
					String bytesTotalStr = byteFormatter.formatByteSize(watcher.getBytesTotal());
					String statusText = "Uploaded " + bytesCompletedStr + " of " + bytesTotalStr;
					
					// Example: 512 of 2048 bytes sent gives 0.25 × 100 = 25, truncated to a whole
					// percent.
					long percentage = (int)(((double) watcher.getBytesTransferred() / watcher.getBytesTotal()) * 100);
					String detailsText = formatTransferDetails(watcher);
					updateProgressDisplay(statusText, detailsText, percentage);
				}			
			}
			else
			{
				String statusText = "Uploaded file " + watcher.getCompletedThreads()
					+ " of " + watcher.getThreadCount();
				updateProgressDisplay(statusText, watcher.getCompletedThreads());
			}		
		}
		else if (ServiceEvent.EVENT_COMPLETED == event.getEventCode())
		{	
			// Relisting after completion is what brings the newly uploaded object into the tree.
			stopProgressDisplay();
			
			try
			{
				listAllBuckets();
			}
			catch (S3ServiceException e)
			{
				e.printStackTrace();
			}
		}
		else if (ServiceEvent.EVENT_CANCELLED == event.getEventCode())
		{
			stopProgressDisplay();
		}
		else if (ServiceEvent.EVENT_ERROR == event.getEventCode())
		{
			stopProgressDisplay();

			String message = "Unable to upload object(s)";
			JOptionPane.showMessageDialog(getContentPane(), message);
		}
	}

	/**
	 * Shows bucket-creation progress by thread count and adds each newly created bucket to the
	 * tree model on the event thread; the tree is told to redraw once creation completes.
	 */
	public void s3ServiceEventPerformed(CreateBucketsEvent event)
	{
		if (ServiceEvent.EVENT_STARTED == event.getEventCode())
		{
			startProgressDisplay("Creating " + event.getThreadWatcher().getThreadCount() + " buckets",
				0,
				event.getThreadWatcher().getThreadCount(), 
				"Cancel bucket creation", 
				event.getThreadWatcher().getCancelEventListener());
		}
		else if (ServiceEvent.EVENT_IN_PROGRESS == event.getEventCode())
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					for (int i = 0; i < event.getCreatedBuckets().length; ++i)
					{
						treeBuckets.getModel().addBucket(event.getCreatedBuckets()[i]);
					}
				}
			});

			ThreadWatcher progressStatus = event.getThreadWatcher();
			String statusText = "Created " + progressStatus.getCompletedThreads() + " buckets of " + progressStatus.getThreadCount();
			updateProgressDisplay(statusText, progressStatus.getCompletedThreads());
		}
		else if (ServiceEvent.EVENT_COMPLETED == event.getEventCode())
		{
			stopProgressDisplay();
			
			treeBuckets.getModel().fireTreeStructureChanged();
		}
		else if (ServiceEvent.EVENT_CANCELLED == event.getEventCode())
		{
			stopProgressDisplay();
		}
		else if (ServiceEvent.EVENT_ERROR == event.getEventCode())
		{
			stopProgressDisplay();

			String message = "Unable to create a bucket";
			JOptionPane.showMessageDialog(getContentPane(), message);
		}
	}

	/**
	 * Shows progress for multi-object deletes and removes each deleted object from the tree model
	 * on the event thread; completion then relists everything from S3.
	 */
	public void s3ServiceEventPerformed(DeleteObjectsEvent event)
	{
		if (ServiceEvent.EVENT_STARTED == event.getEventCode())
		{
			startProgressDisplay("Deleted 0 of " + event.getThreadWatcher().getThreadCount() + " object(s)",
				0,
				event.getThreadWatcher().getThreadCount(), 
				"Cancel Delete Objects", 
				event.getThreadWatcher().getCancelEventListener());
		}
		else if (ServiceEvent.EVENT_IN_PROGRESS == event.getEventCode())
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					for (int i = 0; i < event.getDeletedObjects().length; ++i)
					{
						treeBuckets.getModel().removeObject(event.getDeletedObjects()[i]);
					}
				}
			});

			ThreadWatcher progressStatus = event.getThreadWatcher();
			String statusText = "Deleted " + progressStatus.getCompletedThreads() + " of " + progressStatus.getThreadCount() + " object(s)";
			updateProgressDisplay(statusText, progressStatus.getCompletedThreads());
		}
		else if (ServiceEvent.EVENT_COMPLETED == event.getEventCode())
		{
			stopProgressDisplay();
			
			try
			{
				listAllBuckets();
			}
			catch (S3ServiceException e)
			{
				e.printStackTrace();
			}
		}
		else if (ServiceEvent.EVENT_CANCELLED == event.getEventCode())
		{
			stopProgressDisplay();
		}
		else if (ServiceEvent.EVENT_ERROR == event.getEventCode())
		{
			stopProgressDisplay();

			String message = "Unable to delete object(s)";
			JOptionPane.showMessageDialog(getContentPane(), message);
		}
	}

	/**
	 * The listener interface declares one overload per operation type; the dialog never starts
	 * these operations through the multi-threaded service, so these overloads have nothing to
	 * handle.
	 */
	public void s3ServiceEventPerformed(GetObjectsEvent getObjectsEvent)
	{		
	}

	public void s3ServiceEventPerformed(GetObjectHeadsEvent getObjectHeadsEvent)
	{		
	}

	public void s3ServiceEventPerformed(LookupACLEvent lookupACLEvent)
	{		
	}

	public void s3ServiceEventPerformed(UpdateACLEvent updateACLEvent)
	{		
	}

	public void s3ServiceEventPerformed(DownloadObjectsEvent downloadObjectsEvent)
	{		
	}	

	public void s3ServiceEventPerformed(ListObjectsEvent listObjectsEvent)
	{
	}

	public void s3ServiceEventPerformed(CopyObjectsEvent copyObjectsEvent)
	{
	}

	public void s3ServiceEventPerformed(DeleteVersionedObjectsEvent deleteVersionedObjectsEvent)
	{
	}
	
	/**
	 * Builds the details line for the upload progress display: the transfer rate, and when a time
	 * estimate exists, the remaining time joined to the rate by " - ".
	 */
	private String formatTransferDetails(ThreadWatcher watcher)
	{
		String detailsText = null;
		if (watcher.isBytesTransferredInfoAvailable())
		{
			detailsText = " ";
		}

		if (watcher.isBytesTransferredInfoAvailable())
		{
			long bytesPerSecond = watcher.getBytesPerSecond();
			detailsText = byteFormatter.formatByteSize(bytesPerSecond) + "/s";
		}

		if (watcher.isTimeRemainingAvailable())
		{
			if (detailsText.trim().length() > 0)
			{
				detailsText += " - ";
			}

			long secondsRemaining = watcher.getTimeRemaining();
			detailsText += "Time remaining: " + timeFormatter.formatTime(secondsRemaining);
		}

		return detailsText;
	}
	
    //
    // Progress Dialog methods
    //
    private void startProgressDisplay(String statusText)
    {
    	// disable dialog
    	setEnabled(false);
    	// Only this overload disables the dialog; stopProgressDisplay enables it again when it
    	// closes the display.
    	startProgressDisplay(statusText, null, 0, 0, null, null);
    }
    
    /**
     * Only one display exists at a time: while one is showing, later start calls are ignored and
     * their text and range are dropped. The long bounds are narrowed to int for ProgressDisplay.
     */
    private void startProgressDisplay(String statusText, String detailsText, long minValue, long maxValue, 
    		String cancelButtonText, CancelEventTrigger cancelEventListener)
    {
        if (progressDisplay == null)
        {
            progressDisplay = new ProgressDisplay(null, "Please wait...", statusText, null, 
            		(int)minValue, (int)maxValue, cancelButtonText, cancelEventListener);
            progressDisplay.startDialog();
            
            getContentPane().setCursor(new Cursor(Cursor.WAIT_CURSOR));
        }
    }

    private void startProgressDisplay(String statusText, long minValue, long maxValue, 
    		String cancelButtonText, CancelEventTrigger cancelEventListener)
    {
    	startProgressDisplay(statusText, null, minValue, maxValue, cancelButtonText, cancelEventListener);
    }
    
    /**
     * A value of 0 leaves the bar where it is, while the status and details text are always
     * updated.
     */
    private void updateProgressDisplay(String statusText, String detailsText, long currentValue)
    {
    	if (progressDisplay != null)
        {
    		if (currentValue > 0)
    		{
    			progressDisplay.updateProgress((int)currentValue);
    		}
        	progressDisplay.updateStatusMessages(statusText, detailsText);
        }
    }

    private void updateProgressDisplay(String statusText, long currentValue)
    {
    	updateProgressDisplay(statusText, null, currentValue);
    }
    
    /**
     * Does nothing when no display is showing, which lets the error path and the finally block in
     * listAllBuckets both call it safely.
     */
    private void stopProgressDisplay()
    {
   		if (progressDisplay != null)
        {
   			progressDisplay.dispose();
            progressDisplay = null;
            
            setEnabled(true);
            getContentPane().setCursor(null);
            // The dialog is disabled while a display is up, so closing the display also turns
            // input back on and shows the dialog again.
            setVisible(true);
        }
    }

    private JLabel lblAmazonUrl = new JLabel();

	private JLabel lblBuckets = new JLabel();
	/**
	 * The root is a placeholder bucket named "root" and is hidden by setRootVisible(false); real
	 * buckets are added beneath it.
	 */
	private BucketTree treeBuckets = new BucketTree(new BucketTreeNode(new S3Bucket("root")));
	private JLabel lblAccessKey = new JLabel();
	private JLabel lblSecretKey = new JLabel();
	private JTextField txtAccessKey = new JTextField();
	private JTextField txtLambcaseUrl = new JTextField();
	private JPasswordField txtSecretKey = new JPasswordField();
    private JButton btnConnect = new JButton();
    private JButton btnCopyLambcaseUrl = new JButton();
    private JLabel lblLambcaseUrl = new JLabel();
    private JLabel lblDescription = new JLabel();
    private JTextArea txtDescription = new JTextArea();
    private JButton btnDeleteBucket = new JButton();
    private JButton btnLoadPicture = new JButton();
    private JButton btnClose = new JButton();
    
    private JCheckBox chkAvi = new JCheckBox();
    private JCheckBox chkPhoto = new JCheckBox();
    private JCheckBox chkMp3 = new JCheckBox();
    private JCheckBox chkWav = new JCheckBox();
    private JCheckBox chkHtml = new JCheckBox();
    private JCheckBox chkOther = new JCheckBox();
    private JCheckBox chkDvd = new JCheckBox();
    private JCheckBox chkApplication = new JCheckBox();
    private JCheckBox chkEbook = new JCheckBox();

    private JLabel lblName = new JLabel();
    private JTextField txtName = new JTextField();
    private JLabel lblTimeLength = new JLabel();
    private JTextField txtTimeLength = new JTextField();
    private JCheckBox chkDemoFiles = new JCheckBox();
    private JCheckBox chkExtraBonus = new JCheckBox();
    private JLabel lblHtmlCode = new JLabel();
    private JTextArea txtHtmlCode = new JTextArea();
    private JButton btnSaveBadge = new JButton();
    private JButton btnCopyBadgeUrl = new JButton();
    private JButton btnUploadLambcase = new JButton();
    private CanvasBadge canvasBadge = new CanvasBadge();
    
    private JScrollPane scrollPaneBuckets = new JScrollPane();
    
    /**
     * Non-null exactly while a progress display is showing; the start and stop methods test it to
     * avoid opening a second display or closing one twice.
     */
    private ProgressDisplay progressDisplay;
    
    /**
     * Stays null until Connect succeeds in creating it; the upload, delete and listing paths all
     * read it.
     */
    private S3ServiceMulti s3ServiceMulti = null;
    private Container container = null;
    
    private ByteFormatter byteFormatter = new ByteFormatter();
	private TimeFormatter timeFormatter = new TimeFormatter();
	
	/**
	 * Shared by both URL builders and by the upload handler that fills txtLambcaseUrl, so every
	 * link uses the same host prefix.
	 */
	private static String amazonS3BaseUrl = "http://s3.amazonaws.com";
	
	/**
	 * Joins the base URL, bucket and ID into the container's public URL; for example, dbKey "abc"
	 * and lcid "123" give the base followed by "/abc/123.lmbc", the key that uploadLambcase
	 * writes.
	 */
	public static String GetLambcaseS3Url(String dbKey, String lcid)
	{
		return String.format("%1$s/%2$s/%3$s.lmbc", amazonS3BaseUrl, dbKey, lcid);
	}
	
	/**
	 * Builds the badge's URL the same way but with ".jpg", matching the key that uploadBadge uses;
	 * "abc" and "123" end in "/abc/123.jpg".
	 */
	public static String GetBadgeS3Url(String dbKey, String lcid)
	{
		return String.format("%1$s/%2$s/%3$s.jpg", amazonS3BaseUrl, dbKey, lcid);
	}
}
