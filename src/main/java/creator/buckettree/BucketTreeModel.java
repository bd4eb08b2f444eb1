package creator.buckettree;

import java.util.ArrayList;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.jets3t.service.model.S3Bucket;
import org.jets3t.service.model.S3Object;

/**
 * Tree model: a hidden root that holds the bucket nodes, each holding the leaves of its objects
 */
public class BucketTreeModel implements TreeModel
{
	/**
	 * Root
	 */
	private BucketTreeNode __root;
	/**
	 * Bucket nodes under the root
	 */
	private ArrayList<BucketTreeNode> __nodes = new ArrayList<BucketTreeNode>();
	/**
	 * Listeners
	 */
	private EventListenerList __listeners = new EventListenerList();

	/**
	 * Constructor
	 * 
	 * @param root Root
	 */
	public BucketTreeModel(BucketTreeNode root)
	{
		__root = root;
	}
	/**
	 * Remove every bucket node
	 */
	public void removeAll()
	{
		__nodes.clear();
		fireTreeStructureChanged();
	}
	/**
	 * Add a bucket node
	 * 
	 * @param node Node
	 */
	public void addNode(BucketTreeNode node)
	{
		__nodes.add(node);
	}
	/**
	 * Add a node for a bucket that isn't shown yet
	 * 
	 * @param bucket Bucket
	 */
	public void addBucket(S3Bucket bucket)
	{
		for (BucketTreeNode node : __nodes)
		{
			// Already shown
			if (node.bucket.getName().equals(bucket.getName()))
				return;
		}
		addNode(new BucketTreeNode(bucket));
	}
	/**
	 * Drop the leaf of an object
	 * 
	 * @param object Object
	 */
	public void removeObject(S3Object object)
	{
		for (BucketTreeNode node : __nodes)
		{
			// Only the object's own bucket, where it names one
			if (object.getBucketName() != null && !object.getBucketName().equals(node.bucket.getName()))
				continue;
			for (int i = node.objects.size() - 1; i >= 0; i--)
			{
				if (node.objects.get(i).object.getKey().equals(object.getKey()))
					node.objects.remove(i);
			}
		}
		fireTreeStructureChanged();
	}
	/**
	 * Tell the tree that everything below the root has changed
	 */
	public void fireTreeStructureChanged()
	{
		TreeModelEvent event = new TreeModelEvent(this, new Object[] { __root });
		for (TreeModelListener listener : __listeners.getListeners(TreeModelListener.class))
			listener.treeStructureChanged(event);
	}

	//
	// Interface: TreeModel
	//
	@Override
	public Object getRoot()
	{
		return __root;
	}
	@Override
	public Object getChild(Object parent, int index)
	{
		if (parent == __root)
			return __nodes.get(index);
		return ((BucketTreeNode)parent).objects.get(index);
	}
	@Override
	public int getChildCount(Object parent)
	{
		if (parent == __root)
			return __nodes.size();
		if (parent instanceof BucketTreeNode)
			return ((BucketTreeNode)parent).objects.size();
		return 0;
	}
	@Override
	public boolean isLeaf(Object node)
	{
		return node instanceof BucketTreeLeaf;
	}
	@Override
	public void valueForPathChanged(TreePath path, Object newValue)
	{
		// Rows are not edited
	}
	@Override
	public int getIndexOfChild(Object parent, Object child)
	{
		if (parent == __root)
			return __nodes.indexOf(child);
		if (parent instanceof BucketTreeNode)
			return ((BucketTreeNode)parent).objects.indexOf(child);
		return -1;
	}
	@Override
	public void addTreeModelListener(TreeModelListener listener)
	{
		__listeners.add(TreeModelListener.class, listener);
	}
	@Override
	public void removeTreeModelListener(TreeModelListener listener)
	{
		__listeners.remove(TreeModelListener.class, listener);
	}
}
