package util;

/**
 * Told when a background task has finished
 */
public interface WorkListener
{
	/**
	 * The task is done
	 * 
	 * @param task Name of the task
	 * @param result What the task gave back
	 */
	void handleWorkDone(String task, Object result);
}
