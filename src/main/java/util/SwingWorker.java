package util;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a thread of its own, then finished() on the event thread
 */
public abstract class SwingWorker
{
	/**
	 * What construct returned
	 */
	private Object __value;
	/**
	 * Worker thread
	 */
	private Thread __thread;

	/**
	 * Constructor
	 */
	public SwingWorker()
	{
		// Run construct, keep its value, then hand over to the event thread
		__thread = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					__value = construct();
				}
				finally
				{
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							finished();
						}
					});
				}
			}
		});
	}
	/**
	 * The work, off the event thread
	 * 
	 * @return Result
	 */
	public abstract Object construct();
	/**
	 * Called on the event thread once construct has returned
	 */
	public void finished()
	{
	}
	/**
	 * Value construct returned, null until then
	 * 
	 * @return Value
	 */
	public Object get()
	{
		return __value;
	}
	/**
	 * Start the worker thread
	 */
	public void start()
	{
		__thread.start();
	}
	/**
	 * Interrupt the worker thread
	 */
	public void interrupt()
	{
		__thread.interrupt();
	}
}
