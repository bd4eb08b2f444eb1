package creator;

import java.io.File;
import java.net.Socket;

/**
 * Starts the stand-ins from stubs/ for the tests, once per test run
 */
public class Stubs
{
	/**
	 * Port of the web service's stand-in
	 */
	public static final int ServicePort = Integer.getInteger("service.port", 18080);
	/**
	 * Port of the S3 stand-in
	 */
	public static final int S3Port = Integer.getInteger("s3.port", 18081);
	/**
	 * Service URL as typed into the Startup dialog
	 */
	public static final String ServiceUrl = "http://localhost:" + ServicePort + "/service.php";

	/**
	 * Start the web service's stand-in
	 */
	public static synchronized void startService() throws Exception
	{
		start(ServicePort, javaCommand(), "stubs/ServiceStub.java", String.valueOf(ServicePort));
	}
	/**
	 * Start the S3 stand-in, with a fresh store
	 */
	public static synchronized void startS3() throws Exception
	{
		// A new store for this run: S3Proxy reads system properties over s3proxy.conf
		File store = new File("target/s3test", String.valueOf(System.currentTimeMillis()));
		store.mkdirs();
		start(S3Port, javaCommand(), "--add-opens", "java.base/java.lang=ALL-UNNAMED",
			"-Djclouds.filesystem.basedir=" + store, "-jar", "target/s3proxy.jar", "--properties", "stubs/s3proxy.conf");
	}
	/**
	 * Java of this run
	 */
	private static String javaCommand()
	{
		return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
	}
	/**
	 * Start a process unless its port answers already, and wait until it does
	 */
	private static void start(int port, String... command) throws Exception
	{
		if (answers(port))
			return;
		final Process process = new ProcessBuilder(command).inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		for (int i = 0; i < 600 && !answers(port); i++)
			Thread.sleep(100);
		if (!answers(port))
			throw new IllegalStateException("Stand-in did not start: " + String.join(" ", command));
	}
	/**
	 * If something listens on the port
	 */
	private static boolean answers(int port)
	{
		try (Socket socket = new Socket("127.0.0.1", port))
		{
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
