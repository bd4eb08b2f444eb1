/*
 * Shows a small non-modal "Please, wait..." dialog while one remote SOAP call runs on a background
 * `SwingWorker`, then passes the call's result to a `WorkListener`. The caller sets the operation
 * and the inputs it needs through the setters, then calls `RunTask`. The worker's `construct`
 * picks a `do*` method from `pendingOperation`. `finished` hides the dialog, reports the result
 * and disposes it. Each `do*` method catches service and remote errors, prints them, and returns a
 * default value instead of throwing, so the listener always gets a result object.
 */
package creator;

import currencyservice.Currency;
import currencyservice.CurrencyConvertorLocator;
import currencyservice.CurrencyConvertorSoap_PortType;

import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.xml.rpc.ServiceException;

import util.SwingWorker;
import util.WorkListener;

import webservice.Customer;
import webservice.LambServiceLocator;
import webservice.LambServiceSoap_PortType;
import webservice.Lambcase;
import webservice.LambcaseContents;

public class ServerProcessingDlg extends JDialog implements ActionListener {
	/**
	 * `Undefined` matches no case in `RunTask`'s switch, so that operation yields a null result
	 * and the listener gets "Undefined" with null.
	 */
	public enum Operation {Undefined, SynchronizeCustomer, AddNewLambcase, ConversionRate, TerminateLC};

	// Pending operation.
	private Operation pendingOperation;
	
	/**
	 * Used as both the SOAP 1.1 and SOAP 1.2 endpoint by the Lamb service operations;
	 * `doConversionRate` ignores it.
	 */
	private String serviceUrl;
	/**
	 * These fields are inputs read by the worker: customer for `SynchronizeCustomer`, the lambcase
	 * pair for `AddNewLambcase`, lambcase alone for `TerminateLC`, and the currencies for
	 * `ConversionRate`. They must be set before `RunTask`.
	 */
	private Customer customer;
	private Lambcase lambcase;
	private LambcaseContents lambcaseContents;
	private Currency fromCurrency;
	private Currency toCurrency;
		
	private WorkListener listener;
	/**
	 * Kept as a field so the Cancel button handler can interrupt the running task.
	 */
	private SwingWorker worker;
	
	public ServerProcessingDlg(WorkListener listener) throws HeadlessException {
		this.listener = listener;
		initGUI();		
	}

	/**
	 * Because `setModal(false)`, `setVisible` returns at once and the worker starts immediately.
	 * `pendingOperation` must be non-null, since a switch on a null enum throws
	 * `NullPointerException`.
	 */
	public void RunTask() {
		setVisible(true);
		worker = new SwingWorker() {
			public Object construct() {
				Object result = null;
				switch(pendingOperation) {
					case SynchronizeCustomer: {
						result = doSynchronizeCustomerTask();
						break;
					}
					case AddNewLambcase: {
						result = doAddNewLambcaseTask();
						break;
					}
					case ConversionRate: {
						result = doConversionRate();
						break;
					}
					case TerminateLC: {
						result = doTerminateLC();
						break;
					}
				}
				return result;
			}

			public void finished() {
				setVisible(false);
				// The listener receives the enum constant's name, for example "TerminateLC",
				// together with whatever `construct` returned.
				listener.handleWorkDone(pendingOperation.toString(), get());
				dispose();
			}
		};
		worker.start();
	}
	
	/**
	 * Returns the customer sent back by the server, or null if the locator or the remote call
	 * fails.
	 */
	public Customer doSynchronizeCustomerTask() {
		Customer newCustomer = null;
        try {
			LambServiceLocator locator = new LambServiceLocator();
			locator.setLambServiceSoapEndpointAddress(serviceUrl);
			locator.setLambServiceSoap12EndpointAddress(serviceUrl);
            LambServiceSoap_PortType lambServiceSoap_PortType = locator.getLambServiceSoap();
            newCustomer = lambServiceSoap_PortType.synchronizeCustomer(customer);
        }  catch (ServiceException ex) {
			ex.printStackTrace();
		} catch (RemoteException ex) {
            ex.printStackTrace();
        }
        return newCustomer;
	}
	
	/**
	 * `dbkey` and `paypal_email` come from the same preferences node that `StartupDialog` writes;
	 * each is an empty string if never saved. Returns 0 when the call fails.
	 */
	public int doAddNewLambcaseTask() {
		int result = 0;
		Preferences prefs = Preferences.userRoot().node("/com/lambcase/creator");
		String dbKey = prefs.get("dbkey", "");
		String paypalEmail = prefs.get("paypal_email", "");
        try {
			LambServiceLocator locator = new LambServiceLocator();
			locator.setLambServiceSoapEndpointAddress(serviceUrl);
			locator.setLambServiceSoap12EndpointAddress(serviceUrl);
            LambServiceSoap_PortType lambServiceSoap_PortType = locator.getLambServiceSoap();
            result = lambServiceSoap_PortType.addNewContainer(lambcase, lambcaseContents, null, dbKey, paypalEmail);
        }  catch (ServiceException ex) {
			ex.printStackTrace();
		} catch (RemoteException ex) {
            ex.printStackTrace();
        }
        return result;		
	}
	
	public Double doConversionRate() {
		// Stays null when the rate can't be had, so that no amount is converted at a made-up rate
		Double result = null;
		try {
			// Uses the locator's built-in endpoint, not `serviceUrl`.
			CurrencyConvertorLocator locator = new CurrencyConvertorLocator();
			CurrencyConvertorSoap_PortType convertor = locator.getCurrencyConvertorSoap();
			result = convertor.conversionRate(fromCurrency, toCurrency);
		}
        catch (ServiceException ex) {
            ex.printStackTrace();
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
		return result;
	}
	
	/**
	 * `lambcase` must be set, because its id and name are read here. Returns false when the call
	 * fails.
	 */
	public boolean doTerminateLC() {
		boolean result = false;
		try {
			LambServiceLocator locator = new LambServiceLocator();
			locator.setLambServiceSoapEndpointAddress(serviceUrl);
			locator.setLambServiceSoap12EndpointAddress(serviceUrl);
			LambServiceSoap_PortType lambServiceSoap_PortType = locator.getLambServiceSoap();
			result = lambServiceSoap_PortType.terminateLambcase(lambcase.getLcid(), lambcase.getName());
		}  catch (ServiceException ex) {
			ex.printStackTrace();
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		return result;		
	}
	
	/**
	 * Cancel button handler: it interrupts the worker and closes the dialog.
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		worker.interrupt();
		setVisible(false);
		dispose();
	}

	public void setPendingOperation(Operation pendingOperation) {
		this.pendingOperation = pendingOperation;
	}
	
	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}
	
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
	
	public void setLambcase(Lambcase lambcase) {
		this.lambcase = lambcase;
	}
	
	public void setLambcaseContents(LambcaseContents lambcaseContents) {
		this.lambcaseContents = lambcaseContents;
	}

	public void setFromCurrency(Currency fromCurrency) {
		this.fromCurrency = fromCurrency;
	}
	
	public void setToCurrency(Currency toCurrency) {
		this.toCurrency = toCurrency;
	}
	
	// GUI creating.
	private JLabel lblNote = new JLabel();
	private JProgressBar progressBar = new JProgressBar();
	private JButton btnCancel = new JButton();
	
	/**
	 * Fixed 419x135 window with a null layout, so every child is placed by absolute bounds. The
	 * indeterminate bar animates without any progress value.
	 */
	private void initGUI() {
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				closeDialog(evt);
			}
		});
		this.setBounds(new Rectangle(0, 0, 419, 135));
		this.setModal(false);
		this.setLocationRelativeTo(null);
		getContentPane().setLayout(null);
		getContentPane().add(lblNote);
		getContentPane().add(progressBar);
		getContentPane().add(btnCancel);
		lblNote.setText("Please, wait...");
		lblNote.setBounds(new Rectangle(4, 8, 407, 25));
		progressBar.setBounds(new Rectangle(5, 37, 404, 22));
		progressBar.setIndeterminate(true);
		btnCancel.setText("Cancel");
		btnCancel.setBounds(new Rectangle(147, 75, 121, 26));
		btnCancel.addActionListener(this);
	}
	
	private void closeDialog(WindowEvent evt) {
		setVisible(false);
		dispose();
	}
}
