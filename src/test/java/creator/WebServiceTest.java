package creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.NumberFormat;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import storage.Container;
import util.CurrencyUtils;
import webservice.Customer;

/**
 * The jobs that talk to the web service and the currency service, against the stand-in
 */
public class WebServiceTest
{
	/**
	 * Start the stand-in and the player of dialogs
	 */
	@BeforeClass
	public static void startService() throws Exception
	{
		Stubs.startService();
		Dialogs.watch();
	}

	/**
	 * Point the creator at the stand-in, as a customer with a DB key
	 */
	@Before
	public void setUp()
	{
		MainForm.putPreferencesValue(MainForm.preferencesServiceUrl, Stubs.ServiceUrl);
		MainForm.putPreferencesValue(MainForm.preferencesDbKey, "webservice-test");
		Dialogs.Answer = JOptionPane.NO_OPTION;
		Dialogs.Messages.clear();
	}

	/**
	 * A MainForm built on the event thread, behind the customer check
	 */
	private static MainForm mainForm() throws Exception
	{
		AtomicReference<MainForm> form = new AtomicReference<MainForm>();
		SwingUtilities.invokeAndWait(() -> form.set(new MainForm()));
		return form.get();
	}
	/**
	 * Go on as after a save of the form's container, with the monitor that btnLockLambcaseClicked opens
	 */
	private static void saved(MainForm mainForm) throws Exception
	{
		Field monitor = MainForm.class.getDeclaredField("progressMonitor");
		monitor.setAccessible(true);
		monitor.set(mainForm, new ProgressMonitor(null, "Save", "", 0, 100));
		SwingUtilities.invokeAndWait(() -> mainForm.onSaveContainerCompleted("SaveContainer", true));
	}

	/**
	 * Job 2: the customer reaches the service, is refused and the program ends
	 */
	@Test
	public void customerCheckRefusesAndEnds() throws Exception
	{
		// Set up as MainForm.main does
		MainForm mainForm = mainForm();
		Customer customer = new Customer();
		customer.setDbKey("webservice-test");
		customer.setEmail("jo@example.com");
		customer.setPPUserName("jo_api1.example.com");
		AtomicReference<Object> answer = new AtomicReference<Object>();
		SwingUtilities.invokeAndWait(() ->
		{
			ServerProcessingDlg serverProcessing = new ServerProcessingDlg((task, result) ->
			{
				answer.set(result);
				mainForm.onSynchronizeCustomerCompleted(task, result);
			});
			serverProcessing.setPendingOperation(ServerProcessingDlg.Operation.SynchronizeCustomer);
			serverProcessing.setCustomer(customer);
			serverProcessing.setServiceUrl(Stubs.ServiceUrl);
			serverProcessing.RunTask();
		});
		assertTrue(Dialogs.waitFor("You Are Not Allowed To Use Creator At This Time.", 30000));
		// The service answered the customer back, not valid
		assertEquals("jo@example.com", ((Customer)answer.get()).getEmail());
		assertFalse(((Customer)answer.get()).isValidUser());
		for (int i = 0; i < 50 && mainForm.isDisplayable(); i++)
			Thread.sleep(100);
		assertFalse(mainForm.isVisible());
		assertFalse(mainForm.isDisplayable());
	}

	/**
	 * The service's refusals: terminating an unknown container, registering one without an id
	 */
	@Test
	public void serviceRefusesUnknownContainers() throws Exception
	{
		// Never registered: not terminated
		MainForm unknown = mainForm();
		SwingUtilities.invokeAndWait(() -> unknown.btnTerminateClick(null));
		assertTrue(Dialogs.waitFor("Error terminate LAMbCase.", 30000));
		// Without a unique id: not registered, no key saved
		MainForm noId = mainForm();
		Dialogs.<Container>field(noId, "container").set_UniqueID("");
		saved(noId);
		assertTrue(Dialogs.waitFor("Error adding LAMbCase into the database.", 30000));
		assertEquals("", MainForm.getPreferencesLcidKey(""));
	}

	/**
	 * Cancel closes the wait for a service that takes the call and doesn't answer
	 */
	@Test
	public void cancelClosesTheWaitForTheService() throws Exception
	{
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			MainForm.putPreferencesValue(MainForm.preferencesServiceUrl, "http://localhost:" + silent.getLocalPort() + "/service.php");
			MainForm mainForm = mainForm();
			SwingUtilities.invokeAndWait(() -> mainForm.btnTerminateClick(null));
			try (Socket call = silent.accept())
			{
				ServerProcessingDlg waiting = null;
				for (Window window : Window.getWindows())
					if (window instanceof ServerProcessingDlg && window.isShowing())
						waiting = (ServerProcessingDlg)window;
				JButton cancel = Dialogs.field(waiting, "btnCancel");
				SwingUtilities.invokeAndWait(cancel::doClick);
				assertFalse(waiting.isShowing());
			}
			// The call ends with the connection; its answer is let through before the next test
			Dialogs.waitFor("Error terminate LAMbCase.", 30000);
		}
	}

	/**
	 * Job 9: for a EUR customer the sale terms show at the service's rate
	 */
	@Test
	public void salesTermsShowAmountsAtTheServiceRate() throws Exception
	{
		MainForm.putPreferencesValue(MainForm.preferencesCurrency, "EUR");
		Container container = new Container();
		container.set_Price(10.0);
		container.set_RoyaltyOption(Container.RoyaltyOption.Standard.ordinal());
		AtomicReference<CreateLCForm> form = new AtomicReference<CreateLCForm>();
		SwingUtilities.invokeAndWait(() -> form.set(new CreateLCForm(container)));
		// Modal: shown from a later event, its window opening asks for the rate
		SwingUtilities.invokeLater(() -> form.get().setVisible(true));
		// The stand-in's rate from USD to EUR
		NumberFormat euro = CurrencyUtils.getCurrencyFormat("EUR");
		String royalty = euro.format(0.25 * 0.9);
		JTextField txtRoyalty = Dialogs.field(form.get(), "txtRoyalty");
		for (int i = 0; i < 300 && !txtRoyalty.getText().equals(royalty); i++)
			Thread.sleep(100);
		assertEquals(royalty, txtRoyalty.getText());
		assertEquals(euro.format(10.0 - 0.25 * 0.9), Dialogs.<JTextField>field(form.get(), "txtPrice").getText());
		assertEquals(euro.format(10.0), Dialogs.<JTextField>field(form.get(), "txtTotal").getText());
		SwingUtilities.invokeAndWait(() -> form.get().btnCancelActionPerformed(null));
	}
}
