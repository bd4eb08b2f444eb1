package util;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;
import java.util.TreeMap;

/**
 * The currencies offered, and their formats
 */
public class CurrencyUtils
{
	/**
	 * Currency codes and the locales that format them, sorted by code
	 * 
	 * @return Table
	 */
	public static TreeMap<String, Locale> getLocalesTable()
	{
		TreeMap<String, Locale> table = new TreeMap<String, Locale>();
		table.put("AUD", new Locale("en", "AU"));
		table.put("CAD", Locale.CANADA);
		table.put("EUR", Locale.GERMANY);
		table.put("GBP", Locale.UK);
		table.put("JPY", Locale.JAPAN);
		table.put("USD", Locale.US);
		return table;
	}
	/**
	 * Currency format for a code, the default locale's for an empty or unknown one
	 * 
	 * @param currencyCode Currency code
	 * @return Format
	 */
	public static NumberFormat getCurrencyFormat(String currencyCode)
	{
		Locale locale = getLocalesTable().get(currencyCode);
		// Unknown code
		if (locale == null)
			return NumberFormat.getCurrencyInstance();
		NumberFormat format = NumberFormat.getCurrencyInstance(locale);
		format.setCurrency(Currency.getInstance(currencyCode));
		return format;
	}
}
