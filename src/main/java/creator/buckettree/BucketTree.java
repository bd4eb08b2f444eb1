package creator.buckettree;

import javax.swing.JTree;

/**
 * Tree of the S3 account's buckets and their objects
 */
public class BucketTree extends JTree
{
	/**
	 * Constructor
	 * 
	 * @param root Hidden root node
	 */
	public BucketTree(BucketTreeNode root)
	{
		super(new BucketTreeModel(root));
		// The root is hidden, so the buckets need handles of their own
		setShowsRootHandles(true);
	}
	/**
	 * The bucket tree model
	 * 
	 * @return Model
	 */
	@Override
	public BucketTreeModel getModel()
	{
		return (BucketTreeModel)super.getModel();
	}
}
