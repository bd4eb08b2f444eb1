package cryptography;

/**
 * Thrown where the platform can't give the cryptography that is asked for
 */
public class CryptographyException extends Exception
{
	/**
	 * Constructor
	 * 
	 * @param message Message
	 * @param cause Cause
	 */
	public CryptographyException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
