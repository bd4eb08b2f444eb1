package storage;

/**
 * One file in a package
 */
public class PackageItem
{
	/**
	 * Name, a '/'-separated path inside the container
	 */
	private String __name = "";
	/**
	 * Added to the package in this session
	 */
	private boolean __created;
	/**
	 * Size in bytes
	 */
	private long __size;
	/**
	 * Modification time, milliseconds since the epoch
	 */
	private long __modificationTime;
	/**
	 * Folder the file was added from
	 */
	private String __location = "";
	/**
	 * File on disk that the item's bytes come from
	 */
	private String __externalFileName = "";
	/**
	 * Container file that the item's encrypted bytes lie in, empty until it is loaded or saved
	 */
	private String __sourceFileName = "";
	/**
	 * Where the item's encrypted bytes start in that file
	 */
	private long __sourceOffset;
	/**
	 * Key of the item's bytes in that file
	 */
	private byte[] __sourceKey;

	public String get_Name()
	{
		return __name;
	}
	public void set_Name(String value)
	{
		__name = value;
	}
	public void set_Created(boolean value)
	{
		__created = value;
	}
	public long get_Size()
	{
		return __size;
	}
	public void set_Size(long value)
	{
		__size = value;
	}
	public long get_ModificationTime()
	{
		return __modificationTime;
	}
	public void set_ModificationTime(long value)
	{
		__modificationTime = value;
	}
	public void set_Location(String value)
	{
		__location = value;
	}
	public String get_ExternalFileName()
	{
		return __externalFileName;
	}
	public void set_ExternalFileName(String value)
	{
		__externalFileName = value;
	}
	String get_SourceFileName()
	{
		return __sourceFileName;
	}
	long get_SourceOffset()
	{
		return __sourceOffset;
	}
	byte[] get_SourceKey()
	{
		return __sourceKey;
	}
	/**
	 * Remember where the item's encrypted bytes lie in a container file
	 * 
	 * @param fileName Container file
	 * @param offset Start of the bytes
	 * @param key Key of the bytes
	 */
	void set_Source(String fileName, long offset, byte[] key)
	{
		__sourceFileName = fileName;
		__sourceOffset = offset;
		__sourceKey = key;
	}
}
