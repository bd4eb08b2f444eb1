package storage;

/**
 * Container profiles
 */
public class ProfileManager
{
	/**
	 * Profile
	 */
	public enum Profile
	{
		/**
		 * Standard profile
		 */
		Standard,
	}
}
