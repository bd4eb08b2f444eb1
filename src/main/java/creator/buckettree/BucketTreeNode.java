package creator.buckettree;

import java.util.Vector;

import org.jets3t.service.model.S3Bucket;

/**
 * Tree node: a bucket and the leaves of its objects
 */
public class BucketTreeNode
{
	/**
	 * Bucket
	 */
	public S3Bucket bucket;
	/**
	 * Leaves of the bucket's objects
	 */
	public Vector<BucketTreeLeaf> objects = new Vector<BucketTreeLeaf>();

	/**
	 * Constructor
	 * 
	 * @param bucket Bucket
	 */
	public BucketTreeNode(S3Bucket bucket)
	{
		this.bucket = bucket;
	}
	/**
	 * Row text: the bucket's name
	 */
	@Override
	public String toString()
	{
		return bucket.getName();
	}
}
