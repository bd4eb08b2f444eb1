package creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import storage.Container;

/**
 * The sale terms that Lock checks
 */
public class CreateLCFormTest
{
	/**
	 * Type the terms (a null price leaves the price as it is) and press Next; the message shown,
	 * or null when accepted
	 */
	private String next(CreateLCForm form, String name, String description, String returnUrl, String price) throws Exception
	{
		Dialogs.watch();
		Dialogs.Messages.clear();
		SwingUtilities.invokeAndWait(() ->
		{
			try
			{
				Dialogs.<JTextField>field(form, "txtName").setText(name);
				Dialogs.<JTextField>field(form, "txtDescription").setText(description);
				Dialogs.<JTextField>field(form, "txtReturnUrl").setText(returnUrl);
				if (price != null)
					Dialogs.<JTextField>field(form, "txtPrice").setText(price);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
			form.btnNextActionPerformed(null);
		});
		return form.getDialogResult() ? null : (Dialogs.waitFor("", 5000) ? Dialogs.Messages.get(0) : "");
	}

	@Test
	public void nextChecksTheTermsAndStoresThem() throws Exception
	{
		MainForm.putPreferencesValue(MainForm.preferencesCurrency, "USD");
		Container container = new Container();
		List<CreateLCForm> forms = new ArrayList<CreateLCForm>();
		SwingUtilities.invokeAndWait(() -> forms.add(new CreateLCForm(container)));
		CreateLCForm form = forms.get(0);
		String nameRule = "Name must have at least one character. Maximum name length is 70 characters.";
		assertEquals(nameRule, next(form, "", "", "", "5"));
		assertEquals(nameRule, next(form, "x".repeat(71), "", "", "5"));
		assertEquals("Maximum description length is 250 characters.", next(form, "Song", "d".repeat(251), "", "5"));
		assertEquals("Maximum return URL length is 250 characters.", next(form, "Song", "", "u".repeat(244), "5"));
		assertEquals("Minimum price is $1.00", next(form, "Song", "", "", "0.99"));
		// Micropayments allow less, up to 2.00
		SwingUtilities.invokeAndWait(() ->
		{
			try
			{
				Dialogs.<JRadioButton>field(form, "rdbRoyaltyMicropayments").doClick();
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		assertEquals("Maximum price is $2.00", next(form, "Song", "", "", "2.01"));
		assertEquals(null, next(form, "x".repeat(70), "d".repeat(250), "shop.example.com", "0.79"));
		// Stored: the buyer's total and the options
		assertTrue(form.getDialogResult());
		assertEquals(0.89, container.get_Price(), 0.0001);
		assertEquals("http://shop.example.com", container.get_ReturnUrl());
		assertEquals(Container.RoyaltyOption.Micropayments.ordinal(), container.get_RoyaltyOption());
		assertFalse(container.get_TerminateSpecified());
	}

	@Test
	public void priceClearedOrNotANumberIsRefused() throws Exception
	{
		MainForm.putPreferencesValue(MainForm.preferencesCurrency, "USD");
		// Built for a parent frame: a new container to edit
		List<CreateLCForm> forms = new ArrayList<CreateLCForm>();
		SwingUtilities.invokeAndWait(() -> forms.add(new CreateLCForm(null, true)));
		CreateLCForm form = forms.get(0);
		// A price typed (the name refused), then cleared: refused, not kept
		next(form, "", "", "", "5");
		assertEquals("Minimum price is $1.00", next(form, "Song", "", "", ""));
		// A price typed on into no number: refused, not kept
		next(form, "", "", "", "5");
		JTextField txtPrice = Dialogs.field(form, "txtPrice");
		SwingUtilities.invokeAndWait(() -> txtPrice.replaceSelection("x"));
		assertEquals("Minimum price is $1.00", next(form, "Song", "", "", null));
	}

	/**
	 * Job 9 with the currency service out of reach: said so, and the form closes unsaved
	 */
	@Test
	public void unreachableRateClosesTheForm() throws Exception
	{
		// The currency service's proxy: a port where nothing listens. No other test of this
		// class's JVM asks for a rate, so Axis takes this setting.
		try (ServerSocket closed = new ServerSocket(0))
		{
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		MainForm.putPreferencesValue(MainForm.preferencesCurrency, "EUR");
		Dialogs.watch();
		Dialogs.Messages.clear();
		List<CreateLCForm> forms = new ArrayList<CreateLCForm>();
		SwingUtilities.invokeAndWait(() -> forms.add(new CreateLCForm(new Container())));
		CreateLCForm form = forms.get(0);
		SwingUtilities.invokeLater(() -> form.setVisible(true));
		assertTrue(Dialogs.waitFor("Unable to get the conversion rate.", 30000));
		for (int i = 0; i < 50 && form.isDisplayable(); i++)
			Thread.sleep(100);
		assertFalse(form.isDisplayable());
		assertFalse(form.getDialogResult());
	}
}
