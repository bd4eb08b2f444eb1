package creator.iconlayout;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;

import creator.ContainerBrowser;

/**
 * Shows the container browser's items as a scrolling grid of icons with their names below
 */
public class IconList extends JScrollPane
{
	/**
	 * Container browser, the list's data and the listener of its mouse events
	 */
	private ContainerBrowser __browser;
	/**
	 * The browser's items, read again on each change
	 */
	private BrowserModel __model = new BrowserModel();
	/**
	 * Icon grid
	 */
	private JList __list = new JList(__model);

	/**
	 * Constructor
	 * 
	 * @param browser Container browser
	 */
	public IconList(ContainerBrowser browser)
	{
		__browser = browser;
		// Icons in rows, wrapping at the width
		__list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		__list.setVisibleRowCount(-1);
		__list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		__list.setFixedCellWidth(96);
		__list.setCellRenderer(new IconRenderer());
		// Double-click on an item
		__list.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				int index = __list.locationToIndex(e.getPoint());
				if (e.getClickCount() == 2 && index >= 0 && __list.getCellBounds(index, index).contains(e.getPoint()))
				{
					// Tell the browser, then show what it holds now
					__browser.iconListMouseEvent(new IconListMouseEvent(IconList.this, IconListMouseEvent.Event.DoubleClick, index));
					contentsChanged(new ListDataEvent(IconList.this, ListDataEvent.CONTENTS_CHANGED, 0, 0));
				}
			}
		});
		setViewportView(__list);
	}
	/**
	 * Selected item index
	 * 
	 * @return Index or -1 if nothing is selected
	 */
	public int getSelectedIndex()
	{
		return __list.getSelectedIndex();
	}
	/**
	 * Read the browser again and clear the selection
	 * 
	 * @param e Event
	 */
	public void contentsChanged(ListDataEvent e)
	{
		__list.clearSelection();
		__model.changed();
	}

	/**
	 * List model over the browser, which keeps no listeners of its own
	 */
	private class BrowserModel extends AbstractListModel
	{
		@Override
		public int getSize()
		{
			return __browser == null ? 0 : __browser.getSize();
		}
		@Override
		public Object getElementAt(int index)
		{
			return __browser.getElementAt(index);
		}
		/**
		 * Tell the list that everything may have changed
		 */
		public void changed()
		{
			fireContentsChanged(this, 0, Integer.MAX_VALUE);
		}
	}

	/**
	 * Draws an item: its icon above its name
	 */
	private class IconRenderer extends DefaultListCellRenderer
	{
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			ContainerBrowser.Item item = (ContainerBrowser.Item)value;
			setIcon(item.get_Icon());
			setText(item.get_Name());
			setVerticalTextPosition(JLabel.BOTTOM);
			setHorizontalTextPosition(JLabel.CENTER);
			setHorizontalAlignment(JLabel.CENTER);
			return this;
		}
	}
}
