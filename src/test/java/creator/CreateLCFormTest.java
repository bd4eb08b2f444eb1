package creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
	 * Type the terms and press Next; the message shown, or null when accepted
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
}
