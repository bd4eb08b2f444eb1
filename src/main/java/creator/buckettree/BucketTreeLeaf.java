package creator.buckettree;

import org.jets3t.service.model.S3Object;

/**
 * Tree leaf: one object of a bucket
 */
public class BucketTreeLeaf
{
	/**
	 * Object
	 */
	public S3Object object;

	/**
	 * Constructor
	 * 
	 * @param object Object
	 */
	public BucketTreeLeaf(S3Object object)
	{
		this.object = object;
	}
	/**
	 * Row text: the object's key
	 */
	@Override
	public String toString()
	{
		return object.getKey();
	}
}
