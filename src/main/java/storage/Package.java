package storage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A package of the container: a named list of items
 */
public class Package
{
	/**
	 * Name
	 */
	private String __name = "";
	/**
	 * Items
	 */
	private ArrayList<PackageItem> __items = new ArrayList<PackageItem>();

	public String get_Name()
	{
		return __name;
	}
	public void set_Name(String value)
	{
		__name = value;
	}
	/**
	 * Add a new item
	 * 
	 * @return The item
	 */
	public PackageItem addItem()
	{
		PackageItem item = new PackageItem();
		__items.add(item);
		return item;
	}
	/**
	 * Add an item read from a container file
	 * 
	 * @param item Item
	 */
	void addItem(PackageItem item)
	{
		__items.add(item);
	}
	/**
	 * Remove an item
	 * 
	 * @param item Item
	 */
	public void removeItem(PackageItem item)
	{
		__items.remove(item);
	}
	/**
	 * Item at
	 * 
	 * @param index Index
	 * @return Item
	 */
	public PackageItem getItem(int index)
	{
		return __items.get(index);
	}
	/**
	 * Number of items
	 * 
	 * @return Count
	 */
	public int getNumberOfItems()
	{
		return __items.size();
	}
	/**
	 * Sort the items by name
	 */
	public void sortItems()
	{
		Collections.sort(__items, new Comparator<PackageItem>()
		{
			public int compare(PackageItem a, PackageItem b)
			{
				return a.get_Name().compareTo(b.get_Name());
			}
		});
	}
}
