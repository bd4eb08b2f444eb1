package creator.components;

import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;
import java.util.TooManyListenersException;

/**
 * Hands files dropped anywhere on a component, its children included, to a listener
 */
public class FileDrop
{
	/**
	 * Told of dropped files
	 */
	public interface Listener
	{
		/**
		 * Files were dropped
		 * 
		 * @param files Files
		 */
		void filesDropped(File[] files);
	}

	/**
	 * Drop target listener shared by every component
	 */
	private DropTargetAdapter __dropListener;

	/**
	 * Constructor
	 * 
	 * @param component Component, a window or any other
	 * @param listener Listener
	 * @throws TooManyListenersException A component's drop target takes no more listeners
	 */
	public FileDrop(Component component, final Listener listener) throws TooManyListenersException
	{
		__dropListener = new DropTargetAdapter()
		{
			public void dragEnter(DropTargetDragEvent e)
			{
				// Only file lists are taken
				if (e.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
					e.acceptDrag(DnDConstants.ACTION_COPY);
				else
					e.rejectDrag();
			}
			public void drop(DropTargetDropEvent e)
			{
				// Not files
				if (!e.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
				{
					e.rejectDrop();
					return;
				}
				e.acceptDrop(DnDConstants.ACTION_COPY);
				try
				{
					// Get the files and hand them on
					List<?> list = (List<?>)e.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
					listener.filesDropped(list.toArray(new File[list.size()]));
					e.dropComplete(true);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					e.dropComplete(false);
				}
			}
		};
		makeDropTarget(component);
	}
	/**
	 * Make the component and its children drop targets
	 * 
	 * @param component Component
	 * @throws TooManyListenersException A drop target takes no more listeners
	 */
	private void makeDropTarget(Component component) throws TooManyListenersException
	{
		// A component that has a drop target gets the listener added
		if (component.getDropTarget() == null)
			new DropTarget(component, __dropListener);
		else
			component.getDropTarget().addDropTargetListener(__dropListener);
		// Children
		if (component instanceof Container)
		{
			for (Component child : ((Container)component).getComponents())
				makeDropTarget(child);
		}
	}
}
