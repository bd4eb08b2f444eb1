package creator.iconlayout;

import java.util.EventObject;

/**
 * Mouse event on an item of the icon list
 */
public class IconListMouseEvent extends EventObject
{
	/**
	 * Kind of event
	 */
	public enum Event
	{
		/**
		 * Double-click
		 */
		DoubleClick,
	}

	/**
	 * Kind of event
	 */
	private Event __event;
	/**
	 * Item index
	 */
	private int __index;

	/**
	 * Constructor
	 * 
	 * @param source Icon list
	 * @param event Kind of event
	 * @param index Item index
	 */
	public IconListMouseEvent(Object source, Event event, int index)
	{
		super(source);
		__event = event;
		__index = index;
	}
	/**
	 * Kind of event
	 * 
	 * @return Event
	 */
	public Event getEvent()
	{
		return __event;
	}
	/**
	 * Item index
	 * 
	 * @return Index
	 */
	public int getIndex()
	{
		return __index;
	}
}
