package creator.components;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter by file extension; directories are always shown
 */
public class CustomFileFilter extends FileFilter
{
	/**
	 * Extensions, lower case, without the dot
	 */
	private ArrayList<String> __extensions = new ArrayList<String>();
	/**
	 * Description
	 */
	private String __description = "";

	/**
	 * Constructor
	 */
	public CustomFileFilter()
	{
	}
	/**
	 * Constructor
	 * 
	 * @param extension Extension without the dot
	 * @param description Description
	 */
	public CustomFileFilter(String extension, String description)
	{
		addExtension(extension);
		setDescription(description);
	}
	/**
	 * Add an extension
	 * 
	 * @param extension Extension without the dot
	 */
	public void addExtension(String extension)
	{
		__extensions.add(extension.toLowerCase());
	}
	/**
	 * Set description
	 * 
	 * @param description Description
	 */
	public void setDescription(String description)
	{
		__description = description;
	}
	@Override
	public boolean accept(File file)
	{
		// Directories are always shown
		if (file.isDirectory())
			return true;
		String name = file.getName();
		int index = name.lastIndexOf('.');
		// Extension among the accepted ones
		return index >= 0 && __extensions.contains(name.substring(index + 1).toLowerCase());
	}
	@Override
	public String getDescription()
	{
		return __description;
	}
}
