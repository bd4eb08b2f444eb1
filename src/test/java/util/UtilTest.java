/*
 * Checks helper rules with JUnit: which strings count as email addresses, that a length-limited
 * document refuses whole inserts past its limit, and that currency formats follow the code given.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.NumberFormat;

import javax.swing.JTextField;

import org.junit.Test;

import creator.components.JTextFieldLimit;

/**
 * The rules the helper classes carry
 */
public class UtilTest
{
	@Test
	public void emailRule()
	{
		assertTrue(Miscellaneous.isEmailAddress("jo.smith+shop@mail.example.com"));
		assertFalse(Miscellaneous.isEmailAddress("jo@example"));
		assertFalse(Miscellaneous.isEmailAddress("jo example@example.com"));
		assertFalse(Miscellaneous.isEmailAddress("@example.com"));
	}

	@Test
	public void textLimitRefusesTextPastIt() throws Exception
	{
		// As the badge's time field uses it
		JTextField field = new JTextField();
		field.setDocument(new JTextFieldLimit(3));
		// Four characters exceed the limit of three, so the whole text is refused, not cut.
		field.setText("1234");
		assertEquals("", field.getText());
		field.setText("123");
		field.getDocument().insertString(3, "4", null);
		assertEquals("123", field.getText());
	}

	@Test
	public void currencyFormatOfAnEmptyCodeIsTheDefaultLocales()
	{
		assertEquals(NumberFormat.getCurrencyInstance().format(1.5), CurrencyUtils.getCurrencyFormat("").format(1.5));
		// Yen formats with no decimals, so 1.5 rounds to 2; the replace unifies the full-width yen
		// sign.
		assertEquals("¥2", CurrencyUtils.getCurrencyFormat("JPY").format(1.5).replace('￥', '¥'));
	}
}
