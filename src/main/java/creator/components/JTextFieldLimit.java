package creator.components;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text document that refuses text past a number of characters
 */
public class JTextFieldLimit extends PlainDocument
{
	/**
	 * Most characters
	 */
	private int __limit;

	/**
	 * Constructor
	 * 
	 * @param limit Most characters
	 */
	public JTextFieldLimit(int limit)
	{
		__limit = limit;
	}
	@Override
	public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException
	{
		// Refuse what would pass the limit
		if (text != null && getLength() + text.length() <= __limit)
			super.insertString(offset, text, attributes);
	}
}
