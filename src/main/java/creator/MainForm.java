/*
 * Main window of the creator. It builds a new container with a random LCID and access key, and
 * shows its single package through a browser and an icon list. Button clicks and file drops become
 * edits, saves, loads and web-service calls. Settings and per-LCID keys live in user Preferences,
 * reached through the static helpers. Long operations run through ContainerTask or
 * ServerProcessingDlg and report back through WorkListener callbacks that chain further steps:
 * save, then register the new case, then store its key; or load, then look up the stored key, then
 * load package items. Each ContainerTask run stores its monitor in the shared progressMonitor
 * field, and the matching callback closes it.
 */
package creator;

import com.apple.eawt.ApplicationEvent;
import com.apple.eawt.ApplicationListener;

import creator.components.CustomFileFilter;
import creator.components.FileDrop;
import creator.iconlayout.IconList;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Random;
import java.util.TooManyListenersException;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;

import storage.Container;
import storage.ContainerTask;
import storage.PackageItem;
import storage.ProfileManager;

import util.BareBonesBrowserLaunch;
import util.MacOSAppAdapter;
import util.WindowUtilities;
import util.WorkListener;

import webservice.Customer;
import webservice.Lambcase;
import webservice.LambcaseContents;

/**
 * Implements ApplicationListener so that the macOS application menu reaches this frame once the
 * constructor registers it with MacOSAppAdapter.
 */
public class MainForm
	extends JFrame
	 implements ApplicationListener
{
	/**
	 * The one container this form edits; it is never reassigned after the constructor, and
	 * LoadContainer passes this same object as the task's source container, so the browser built
	 * on it stays bound to it.
	 */
	private	Container	container;
	private ContainerBrowser	containerBrowser;
	/**
	 * Shared by every container task: each run overwrites it and its completion callback closes
	 * whichever monitor is current, so only one container task should be in flight at a time.
	 */
	private ProgressMonitor progressMonitor;
	
	/**
	 * Used whenever the serviceUrl preference is absent; the activity-report address is also
	 * derived from it by cutting at its last slash.
	 */
	public	static	final	String	defaultServiceUrl = "http://creator-service.example/service.php";
	public	static	final	String	defaultPaymentUrl = "http://creator-service.example/payment.php";
	/**
	 * Absolute Preferences node path under the user root for all settings; renaming it or any key
	 * constant below would hide values stored earlier.
	 */
	public	static	final	String	preferencesRoot = "/com/lambcase/creator";
	/**
	 * Child node of the settings root with one entry per LCID whose value is the package access
	 * string, written after a case is registered and read back when that case is loaded.
	 */
	public	static	final	String	preferencesLcidRoot = "/com/lambcase/creator/keys";
	public	static	final	String	preferencesDbKey = "dbkey";
	public	static	final	String	preferencesPayPalEmail = "paypal_email";
	public	static	final	String	preferencesPayPalAPIUsername = "paypal_api_username";
	public	static	final	String	preferencesPayPalAPIPassword = "paypal_api_password";
	public	static	final	String	preferencesPayPalAPISignature = "paypal_api_signature";
	public	static	final	String	preferencesCurrency = "currency";
	public	static	final	String	preferencesLastDirectory = "lastDirectory";
	public	static	final	String	preferencesAmazonAccessKey = "amazonAccessKey";
	public	static	final	String	preferencesAmazonSecretKey = "amazonSecretKey";
	public	static	final	String	preferencesServiceUrl = "serviceUrl";
	public	static	final	String	preferencesPaymentUrl = "paymentUrl";
	public	static	final	String	preferencesKodekeyServiceUrl = "kodekeyServiceUrl";
	
	public	MainForm()
	{
		// One SecureRandom supplies both the LCID and the package key for the fresh container.
		Random appRandom = new SecureRandom();
		MacOSAppAdapter	adapter = new MacOSAppAdapter();
		// Registers this frame for application-menu events; of these, only Quit has a handler that
		// acts.
		adapter.addApplicationListener(this);
		
		String lcid = Container.generateLCID(appRandom);
		String password = Container.generateKey(appRandom);

		container = new Container();
		//init new container with necessary values
		container.set_UniqueID(lcid);
		container.set_PackageAccessString(password);
		// Profile and selling option are stored as enum ordinals, so reordering those enum
		// constants would change what the stored values mean.
		container.set_Profile(ProfileManager.Profile.Standard.ordinal());
		container.set_SellingOption(Container.SellingOption.OpenDistribution.ordinal());
		// A new container starts with exactly one package, and the Remove handler addresses
		// package 0 directly.
		container.addPackage().set_Name("Package1");
		containerBrowser = new ContainerBrowser(container);
		// The browser is positioned before initGUI, which builds the icon list over it.
		containerBrowser.navigate(0);
		
        initGUI();
	}
	
    private	void	initGUI()
    {
		// Window listeners run before JFrame applies EXIT_ON_CLOSE, so closing the window first
		// hides and disposes the frame and then ends the JVM.
		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt)
			{
				exitForm(evt);
			}
		});

		// Builds the icon list over the same browser the handlers update, so refreshing the
		// browser and then notifying the list keeps both in step.
		iconList = new IconList(containerBrowser);
		
	    this.setBounds(new Rectangle(0, 0, 610, 338));
	    this.setResizable(false);
	    this.setTitle("LAMbCase creator");
	    this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	    this.setLocationRelativeTo(null);
	    // Null layout: every child is placed by the absolute bounds below, which is why the frame
	    // is also not resizable.
	    this.getContentPane().setLayout(null);
	    this.getContentPane().add(btnCreateFolder);
	    this.getContentPane().add(btnAddFiles);
	    this.getContentPane().add(btnRemove);
	    this.getContentPane().add(btnActivityReport);
	    this.getContentPane().add(iconList);
	    this.getContentPane().add(btnAmazonS3);
	    this.getContentPane().add(btnLockLC);
	    this.getContentPane().add(btnExit);
	    this.getContentPane().add(btnTerminate);
	    btnCreateFolder.setText("Create folder");
	    btnCreateFolder.setBounds(new Rectangle(5, 8, 110, 27));
	    btnAddFiles.setText("Add files...");
	    btnAddFiles.setBounds(new Rectangle(122, 8, 110, 27));
	    btnRemove.setText("Remove");
	    btnRemove.setBounds(new Rectangle(240, 8, 110, 27));
	    btnActivityReport.setText("Activity Report");
	    btnActivityReport.setBounds(new Rectangle(484, 8, 110, 27));
	    iconList.setBounds(new Rectangle(5, 44, 586, 213));
	    btnLockLC.setText("Lock this LAMbCase...");
	    btnLockLC.setBounds(new Rectangle(221, 268, 164, 27));
	    btnAmazonS3.setText("Manage your online storage...");
	    btnAmazonS3.setBounds(new Rectangle(5, 268, 212, 27));
	    btnTerminate.setText("Terminate...");
	    btnTerminate.setBounds(new Rectangle(390, 268, 122, 27));
	    btnTerminate.setVerifyInputWhenFocusTarget(false);
	    btnTerminate.setToolTipText("");
	    btnExit.setText("Exit");
	    btnExit.setBounds(new Rectangle(518, 268, 73, 27));
	
	    this.btnCreateFolder.addActionListener(new ActionListener()
	    {
	    	public void actionPerformed(ActionEvent e)
	    	{
	    		btnCreateFolderClick(e);
	    	}
	    });
	    this.btnAddFiles.addActionListener(new ActionListener()
	    {
	    	public void actionPerformed(ActionEvent e)
	    	{
	    		btnAddFilesClick(e);
	    	}
	    });
	    this.btnRemove.addActionListener(new ActionListener()
	    {
	    	public void actionPerformed(ActionEvent e)
	    	{
	    		btnRemoveClick(e);
	    	}
	    });
	    this.btnActivityReport.addActionListener(new ActionListener()
	    {
	    	public void actionPerformed(ActionEvent e)
	    	{
	    		btnActivityReportClick(e);
	    	}
	    });
	    this.btnAmazonS3.addActionListener(new ActionListener()
	    {
	    	public void actionPerformed(ActionEvent e)
	    	{
	    		btnAmazonS3Click(e);
	    	}
	    });
	    this.btnLockLC.addActionListener(new ActionListener()
	    {
	    	public void actionPerformed(ActionEvent e)
	    	{
	    		btnLockLambcaseClicked(e);
	    	}
	    });
	    this.btnTerminate.addActionListener(new ActionListener()
	    {
	    	public void actionPerformed(ActionEvent e)
	    	{
	    		btnTerminateClick(e);
	    	}
	    });
	    this.btnExit.addActionListener(new ActionListener()
	    {
	    	public void actionPerformed(ActionEvent e)
	    	{
	    		btnExitClick(e);
	    	}
	    });
	    try
	    {
	    	// Dropping files anywhere on the frame routes to onFilesDropped; if FileDrop throws
	    	// TooManyListenersException, the trace is printed and the form runs without drag and
	    	// drop.
	    	new FileDrop(this, new FileDrop.Listener()
	    	{
		    	public void filesDropped(File[] files)
		    	{
		    		onFilesDropped(files);
		    	}
	    	});
	    } catch (TooManyListenersException e)
	    {
	        e.printStackTrace();
	    }
    }

    /**
     * Flush preferences changes to storage
     */
    private	void	flushPrefs()
    {
    	try
		{
			Preferences.userRoot().flush();
		} catch (BackingStoreException e)
		{
			e.printStackTrace();
		}
    }
    /**
     * Get string value of specified key from preferences node
     * 
     * @param key - name of preferences value
     * @return - string with value or empty string if the key didn't exists
     */
    public	static	String	getPreferencesValue(String key)
    {
    	// The empty-string default means callers cannot tell a missing key from one stored as
    	// empty.
    	return Preferences.userRoot().node(preferencesRoot).get(key, "");
    }
    public	static	String	getPreferencesLcidKey(String lcid)
    {
    	// Returns the access string stored for an LCID, or an empty string when this user's
    	// preferences hold no entry for that case.
    	return Preferences.userRoot().node(preferencesLcidRoot).get(lcid, "");
    }

    /**
     * Get string value of specified key from preferences node or returns provided default value if
     * provided key wasn't found
     * 
     * @param key - name of preferences value
     * @param defaultValue - default value
     * @return - string with value or default value if the key didn't exists
     */
    public	static	String	getPreferencesValue(String key, String defaultValue)
    {
    	return Preferences.userRoot().node(preferencesRoot).get(key, defaultValue);
    }
    /**
     * Put preferences value into storage
     * 
     * @param key
     * @param value
     */
    public	static	void	putPreferencesValue(String key, String value)
    {
    	Preferences.userRoot().node(preferencesRoot).put(key, value);
    }
    public	static	void	putPreferencesLcidKey(String lcid, String key)
    {
    	// Overwrites any key already stored for the same LCID.
    	Preferences.userRoot().node(preferencesLcidRoot).put(lcid, key);
    }

    /**
     * Gets called when user select QUIT option in the application menu
     */
    public void handleQuit(ApplicationEvent event)
    {
	    // Quit from the application menu takes the same hide-and-dispose path as the Exit button
	    // and a window close.
	    event.setHandled(true); 
	    this.setVisible(false);
	    this.dispose();
    }
    
    /**
     * The application menu's other events are not used
     */
    public void handleAbout(ApplicationEvent event)
    {
    }
    public void handleOpenApplication(ApplicationEvent event)
    {
    }
    public void handleOpenFile(ApplicationEvent event)
    {
    }
    public void handlePreferences(ApplicationEvent event)
    {
    }
    public void handlePrintFile(ApplicationEvent event)
    {
    }
    public void handleReOpenApplication(ApplicationEvent event)
    {
    }
    
	private	void	exitForm(WindowEvent evt)
	{
	    this.setVisible(false);
	    this.dispose();
	}
	public static void main(String[] args)
	{
	    // All startup runs on the Swing event thread, including the look-and-feel setup, which has
	    // to happen before any frame or dialog is created.
	    SwingUtilities.invokeLater(new Runnable()
	    {
	    	public void run()
	    	{
	    	    WindowUtilities.setNativeLookAndFeel();
	    		JFrame.setDefaultLookAndFeelDecorated(true);
	    		JDialog.setDefaultLookAndFeelDecorated(true);
	    		final MainForm mainForm = new MainForm();
	    		// The main form is built but kept hidden; only a successful customer
	    		// synchronization makes it visible.
	    		mainForm.setVisible(false);
	    		StartupDialog startupDlg = new StartupDialog();
	    		startupDlg.setVisible(true);
	    		// The result is read as soon as setVisible returns, so the startup dialog must
	    		// block until it is closed; a false result disposes the hidden form.
	    		if (startupDlg.getDialogResult())
	    		{
	    			Customer customer = new Customer();
    	    		// Customer credentials come straight from saved preferences, and any missing
    	    		// key becomes an empty string.
    	    		customer.setDbKey(getPreferencesValue(preferencesDbKey));
    	    		customer.setEmail(getPreferencesValue(preferencesPayPalEmail));
    	    		customer.setPPUserName(getPreferencesValue(preferencesPayPalAPIUsername));
    	    		customer.setPPPassword(getPreferencesValue(preferencesPayPalAPIPassword));
    	    		customer.setPPSignature(getPreferencesValue(preferencesPayPalAPISignature));
	    			ServerProcessingDlg serverProcessing = new ServerProcessingDlg(new WorkListener()
	    			{
						public void handleWorkDone(String task, Object result)
						{
							mainForm.onSynchronizeCustomerCompleted(task, result);
						}
	    			});
	    			serverProcessing.setPendingOperation(ServerProcessingDlg.Operation.SynchronizeCustomer);
	    			serverProcessing.setTitle("Synchronize customer information");
    	    		serverProcessing.setCustomer(customer);
    	    		serverProcessing.setServiceUrl(getPreferencesValue(preferencesServiceUrl, defaultServiceUrl));
    	    		// The outcome arrives in onSynchronizeCustomerCompleted, which either shows or
    	    		// disposes the form.
    	    		serverProcessing.RunTask();	    			
	    		} else
	    		{
	    			mainForm.dispose();
	    		}
	    	}
	    });
	}
	
	public	void	btnCreateFolderClick(ActionEvent e)
	{
		String newFolderName = JOptionPane.showInputDialog("Input a name for the new folder:");
		try
		{
			containerBrowser.createFolder(newFolderName);
		} catch (Exception ex)
		{
			ex.printStackTrace();
			// Tell why the name was refused; a cancelled prompt has nothing to tell
			if (newFolderName != null)
				JOptionPane.showMessageDialog(null, ex.getMessage());
		}
		// Sorting, rescanning and notifying the icon list run even when creation failed; the edit
		// handlers repeat this refresh order so the view matches the container.
		container.sortItems();
		containerBrowser.scanItems();
		iconList.contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, 0));
	}
	public	void	btnAddFilesClick(ActionEvent e)
	{
		String lastDirectory = getPreferencesValue(preferencesLastDirectory);
		JFileChooser	chooser = new JFileChooser(lastDirectory);

		chooser.setMultiSelectionEnabled(true);
	    if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(this))
	    {
	    	// The directory is saved and flushed at once so the next chooser, in this session or a
	    	// later one, opens there.
	    	putPreferencesValue(preferencesLastDirectory, chooser.getCurrentDirectory().getAbsolutePath());
	    	flushPrefs();
	    	
	    	File[]	fileList = chooser.getSelectedFiles();
	    	String[]	fileNames = new String[fileList.length];

	    	// The selected files become absolute path strings, the form the browser's addFiles
	    	// takes.
	    	for(int i = 0;i < fileNames.length; i++)
	    	{
	    		fileNames[i] = fileList[i].getAbsolutePath();
	    	}
	    	containerBrowser.addFiles(fileNames);
	    	container.sortItems();
	    	containerBrowser.scanItems();
	    	iconList.contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, 0));
	     }
	}
	
	public	void	btnRemoveClick(ActionEvent e)
	{
		int	selIndex = iconList.getSelectedIndex();

		if (selIndex == -1)
			return;		//nothing is selected
		ContainerBrowser.Item item = containerBrowser.get_Item(selIndex);
		if (item.get_Type() == ContainerBrowser.ItemType.Directory)
		{
			// The '..' entry stands for the parent level and is never removed; any other folder is
			// removed by its index in the browser's list.
			if (item.get_Name().compareTo("..") != 0)
				containerBrowser.removeFolder(selIndex);
		} else if (item.get_Type() == ContainerBrowser.ItemType.File)
		{
			// Files are removed from package 0, the only package the constructor creates; an item
			// of any other type is left alone.
			PackageItem	pi = item.get_PackageItem();
			container.getPackage(0).removeItem(pi);
		}
		containerBrowser.Refresh();
    	iconList.contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, 0));
	}
	
	public	void	btnActivityReportClick(ActionEvent e)
	{
		StringBuilder urlBuilder = new StringBuilder();
		
		String serviceUrl = getPreferencesValue(preferencesServiceUrl, defaultServiceUrl); 
		// Keeps everything before the last slash of the service URL and appends the report script
		// with the saved dbkey. For the default, the part before service.php gains
		// generate_report.php?id= followed by the key. The service URL therefore has to contain a
		// slash.
		urlBuilder.append(serviceUrl.substring(0, serviceUrl.lastIndexOf('/')));
		urlBuilder.append("/generate_report.php?id=" + getPreferencesValue(preferencesDbKey));
		BareBonesBrowserLaunch.openURL(urlBuilder.toString());
	}

	public	void	btnAmazonS3Click(ActionEvent e)
	{
		AmazonS3Dlg amazonDlg = new AmazonS3Dlg(container);
		amazonDlg.setVisible(true);
	}

	public	void	btnLockLambcaseClicked(ActionEvent e)
	{
		// The payment email, service, payment and Kodekey URLs and the currency are copied from
		// preferences at click time, so setting changes made since startup reach the locked case.
		container.set_PrimaryUserPayPalEmail(getPreferencesValue(preferencesPayPalEmail));
		container.set_ServiceUrl(getPreferencesValue(preferencesServiceUrl, defaultServiceUrl));
		container.set_PaymentUrl(getPreferencesValue(preferencesPaymentUrl, defaultPaymentUrl));
		container.set_KodekeyServiceUrl(getPreferencesValue(preferencesKodekeyServiceUrl));
		container.set_CurrencyCode(getPreferencesValue(preferencesCurrency));
		CreateLCForm	dialog = new CreateLCForm(container);
		dialog.setVisible(true);
		// Only a confirmed lock dialog leads to the save chooser, which proposes the container's
		// name plus .lmbc in the last directory used.
		if (dialog.getDialogResult())
		{
			String lastDirectory = getPreferencesValue(preferencesLastDirectory);
			JFileChooser	chooser = new JFileChooser(lastDirectory);
			chooser.setFileFilter(new CustomFileFilter("lmbc", "LAMbCase containers"));
			chooser.setSelectedFile(new File(lastDirectory, container.get_Name()+".lmbc"));
		    if (JFileChooser.APPROVE_OPTION == chooser.showSaveDialog(this))
		    {
		    	putPreferencesValue(preferencesLastDirectory, chooser.getCurrentDirectory().getAbsolutePath());
		    	flushPrefs();
		    	String destFileName = chooser.getSelectedFile().getAbsolutePath();
		    	// Appends .lmbc unless the text after the last dot is exactly .lmbc. For example,
		    	// box gives box.lmbc, box.txt gives box.txt.lmbc, and box.lmbc is kept.
		    	if (destFileName.lastIndexOf('.') == -1 ||
		    		!destFileName.substring(destFileName.lastIndexOf('.')).equals(".lmbc"))
		    	{
		    		destFileName += ".lmbc";
		    	}
		    	container.set_FileName(destFileName);
		    	
		    	// The monitor goes into the shared field so onSaveContainerCompleted can close it
		    	// on either outcome.
		    	progressMonitor = new ProgressMonitor(null,
                        ContainerTask.getOperationText(ContainerTask.Operation.SaveContainer),
                        "Please wait...", 0, 100);
		    	ContainerTask saveTask = new ContainerTask(progressMonitor, new WorkListener()
		    	{
					public void handleWorkDone(String task, Object result)
					{
						onSaveContainerCompleted(task, result);
					}
		    	});
		    	saveTask.set_DestinationContainer(container);
		    	saveTask.set_DestinationFileName(destFileName);
		    	// The save key is derived from the same access string that
		    	// onAddNewLambcaseCompleted later stores under the LCID, so LoadPackageItems can
		    	// rebuild it.
		    	saveTask.set_DestinationKey(Container.getPackageKeyFromString(container.get_PackageAccessString()));
		    	saveTask.set_PendingOperation(ContainerTask.Operation.SaveContainer);
		    	// Completion goes to onSaveContainerCompleted, which on success starts registering
		    	// the case with the service.
		    	saveTask.RunTask();
		    }
		}
	}
	public	void	btnTerminateClick(ActionEvent e)
	{
		ServerProcessingDlg serverProcessing = new ServerProcessingDlg(new WorkListener()
		{
			public void handleWorkDone(String task, Object result)
			{
				onTerminateLCCompleted(task, result);
			}
		});
		// The terminate request carries a web description built from the current container, and
		// its Boolean result goes to onTerminateLCCompleted.
		Lambcase lmbc = container.CreateWebLambcase();
		serverProcessing.setPendingOperation(ServerProcessingDlg.Operation.TerminateLC);
		serverProcessing.setTitle("Terminate LAMbCase");
		serverProcessing.setLambcase(lmbc);
		serverProcessing.setServiceUrl(getPreferencesValue(preferencesServiceUrl, defaultServiceUrl));
		serverProcessing.RunTask();	    			
	}
	public	void	btnExitClick(ActionEvent e)
	{
	    this.setVisible(false);
	    this.dispose();
	}

	public	void	onLoadContainerCompleted(String task, Object result)
	{
		// Closed before LoadPackageItems puts its own monitor in the same field
		progressMonitor.close();
		Boolean	succeeded = (Boolean)result;
		if (succeeded)
		{
			// The LCID read from the file selects the access string saved when this case was
			// registered. With no saved key, the container stays loaded without its package items
			// and no message is shown.
			String key = getPreferencesLcidKey(container.get_UniqueID());
			if (key != null && key.length() > 0)
			{
				container.set_PackageAccessString(key);
				LoadPackageItems();
			}
		} else
		{
	    	JOptionPane.showMessageDialog(null, "Error loading LAMbCase.");
		}
	}
	public	void	onLoadPackageItemsCompleted(String task, Object result)
	{
		Boolean	succeeded = (Boolean)result;
		if (succeeded)
		{
			// Package items are marked loaded and the view refreshed only on success; the monitor
			// is closed on both branches.
			progressMonitor.close();
			container.set_PackagesLoaded(true);
			containerBrowser.Refresh();
			iconList.contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, 0));
		} else
		{
	    	JOptionPane.showMessageDialog(null, "Error loading LAMbCase.");
			progressMonitor.close();
		}
	}
	public	void	onSaveContainerCompleted(String task, Object result)
	{
		Boolean	succeeded = (Boolean)result;
		if (succeeded)
		{
			progressMonitor.close();
			ServerProcessingDlg serverProcessing = new ServerProcessingDlg(new WorkListener()
			{
				public void handleWorkDone(String task, Object result)
				{
					onAddNewLambcaseCompleted(task, result);
				}
			});
			// Created and modified dates are both set to the moment of a successful save, before
			// the web record is built from the container.
			container.set_DateCreated(Calendar.getInstance());
			container.set_DateModified(Calendar.getInstance());
			Lambcase lmbc = container.CreateWebLambcase();
			// A freshly constructed LambcaseContents accompanies the new case in the registration
			// request.
			LambcaseContents lmbcContents = new LambcaseContents();
			serverProcessing.setPendingOperation(ServerProcessingDlg.Operation.AddNewLambcase);
			serverProcessing.setTitle("Add information about new LAMbCase into the database");
			serverProcessing.setLambcase(lmbc);
			serverProcessing.setLambcaseContents(lmbcContents);
			serverProcessing.setServiceUrl(getPreferencesValue(preferencesServiceUrl, defaultServiceUrl));
			serverProcessing.RunTask();	    			
		} else
		{
	    	JOptionPane.showMessageDialog(null, "Error save LAMbCase.");
			progressMonitor.close();
		}
	}
	//call back function for synchrinize customer information
	public	void	onSynchronizeCustomerCompleted(String task, Object result)
	{
		Customer customer = (Customer)result;
		// A null result and an invalid user both dispose the still-hidden form; only a valid
		// customer makes it visible.
		if (customer == null || !customer.isValidUser())
    	{
	    	JOptionPane.showMessageDialog(null, "You Are Not Allowed To Use Creator At This Time.");
		    this.setVisible(false);
		    this.dispose();
    	} else
    	{
    		this.setVisible(true);
    	}
	}
	//call back function for server related call to add new LAMbCase
	public	void	onAddNewLambcaseCompleted(String task, Object result)
	{
		int lmbcId = (Integer)result;
		// The service returns the new record id, and only a positive id counts as success.
		if (lmbcId > 0)
		{
			//save key into user's preferences
			putPreferencesLcidKey(container.get_UniqueID(), container.get_PackageAccessString());
			// Storage management is enabled once the case is registered.
			btnAmazonS3.setEnabled(true);
			//and ask for upload it to S3 immediately
			int dlgResult = JOptionPane.showConfirmDialog(null,
					"Do you want to upload your LC to S3 storage?", "What's next",
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (dlgResult == JOptionPane.YES_OPTION)
			{
				AmazonS3Dlg dialog = new AmazonS3Dlg(container);
				dialog.setVisible(true);
			}
		} else
		{
	    	JOptionPane.showMessageDialog(null, "Error adding LAMbCase into the database.");
		}
	}
	public	void	onTerminateLCCompleted(String task, Object result)
	{
		Boolean	serviceResult = (Boolean)result;
		if (serviceResult)
		{
	    	JOptionPane.showMessageDialog(null, "LAMbCase was terminated.");
		} else
		{
	    	JOptionPane.showMessageDialog(null, "Error terminate LAMbCase.");
		}
	}
	private	void	onFilesDropped(File[] files)
	{
		// A single dropped file whose path ends in .lmbc, matched case-sensitively, opens as a
		// container. Any other drop, including several .lmbc files, is added as ordinary files.
		if (files.length == 1 && files[0].getAbsolutePath().endsWith(".lmbc"))
		{
			LoadContainer(files[0].getAbsolutePath());
			return;
		}

		String[]	fileNames = new String[files.length];

    	for(int i = 0;i < fileNames.length; i++)
    	{
    		fileNames[i] = files[i].getAbsolutePath();
    	}
    	containerBrowser.addFiles(fileNames);
    	container.sortItems();
    	containerBrowser.scanItems();
    	iconList.contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, 0));
	}
    public	void	LoadContainer(String	fileName)
    {
    	// The file name is set on the container first because the task's source name is read back
    	// from it.
    	container.set_FileName(fileName);
    	
    	progressMonitor = new ProgressMonitor(null,
                ContainerTask.getOperationText(ContainerTask.Operation.LoadContainer),
                "Please wait...", 0, 100);
    	ContainerTask loadTask = new ContainerTask(progressMonitor, new WorkListener()
    	{
			public void handleWorkDone(String task, Object result)
			{
				onLoadContainerCompleted(task, result);
			}
    	});
    	loadTask.set_SourceContainer(container);
    	loadTask.set_SourceFileName(container.get_FileName());
    	loadTask.set_PendingOperation(ContainerTask.Operation.LoadContainer);
    	// Completion goes to onLoadContainerCompleted, which chains LoadPackageItems when a key is
    	// stored for the loaded LCID.
    	loadTask.RunTask();
    }
    public	void	LoadPackageItems()
    {
    	progressMonitor = new ProgressMonitor(null,
                ContainerTask.getOperationText(ContainerTask.Operation.LoadPackageItems),
                "Please wait...", 0, 100);
    	ContainerTask loadTask = new ContainerTask(progressMonitor, new WorkListener()
    	{
			public void handleWorkDone(String task, Object result)
			{
				onLoadPackageItemsCompleted(task, result);
			}
    	});
    	loadTask.set_SourceContainer(container);
    	loadTask.set_SourceFileName(container.get_FileName());
    	// The key comes from the access string that onLoadContainerCompleted has just put into the
    	// container, so this must run after that step.
    	loadTask.set_SourceKey(Container.getPackageKeyFromString(container.get_PackageAccessString()));
    	loadTask.set_PendingOperation(ContainerTask.Operation.LoadPackageItems);
    	loadTask.RunTask();
    }
    /**
     * Field initializers create the buttons before the constructor body runs, so initGUI can lay
     * them out and attach listeners.
     */
    private JButton btnCreateFolder = new JButton();
    private JButton btnAddFiles = new JButton();
    private JButton btnRemove = new JButton();
    private JButton btnActivityReport = new JButton();
    /**
     * Stays null until initGUI builds it, so nothing may touch it before the constructor calls
     * initGUI.
     */
    private IconList iconList = null;
    private JButton btnAmazonS3 = new JButton();
    private JButton btnLockLC = new JButton();
    private JButton btnTerminate = new JButton();
    private JButton btnExit = new JButton();
}
