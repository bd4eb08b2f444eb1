package creator.iconlayout;

/**
 * Told of mouse events on the icon list's items
 */
public interface IconListMouseListener
{
	/**
	 * Mouse event on an item
	 * 
	 * @param e Event
	 */
	void iconListMouseEvent(IconListMouseEvent e);
}
