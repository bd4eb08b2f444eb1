package storage;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

import util.SwingWorker;
import util.WorkListener;

/**
 * Saves a container into its .lmbc file and loads it back, off the event thread.
 * The file holds a header readable without the key (properties and package names), then per
 * package its items' table (AES/GCM, so a wrong key is told apart) and its items' bytes (AES/CTR).
 */
public class ContainerTask
{
	/**
	 * Operation
	 */
	public enum Operation
	{
		SaveContainer,
		LoadContainer,
		LoadPackageItems,
	}

	/**
	 * File format marker, "LMBC"
	 */
	private static final int Magic = 0x4C4D4243;
	/**
	 * File format version
	 */
	private static final int Version = 1;
	/**
	 * IV length of an items' table (GCM)
	 */
	private static final int TableIvLength = 12;
	/**
	 * IV length of an item's bytes (CTR)
	 */
	private static final int DataIvLength = 16;
	/**
	 * Random source of the IVs
	 */
	private static final SecureRandom IvRandom = new SecureRandom();

	private ProgressMonitor __monitor;
	private WorkListener __listener;
	private Operation __pendingOperation;
	private Container __sourceContainer;
	private String __sourceFileName;
	private byte[] __sourceKey;
	private Container __destinationContainer;
	private String __destinationFileName;
	private byte[] __destinationKey;

	/**
	 * Constructor
	 * 
	 * @param monitor Progress monitor
	 * @param listener Told when the operation is done
	 */
	public ContainerTask(ProgressMonitor monitor, WorkListener listener)
	{
		__monitor = monitor;
		__listener = listener;
	}
	/**
	 * Message of the progress monitor
	 * 
	 * @param operation Operation
	 * @return Text
	 */
	public static String getOperationText(Operation operation)
	{
		switch (operation)
		{
			case SaveContainer:
				return "Saving LAMbCase...";
			case LoadContainer:
				return "Opening LAMbCase...";
			default:
				return "Reading LAMbCase contents...";
		}
	}
	/**
	 * Run the pending operation off the event thread, then tell the listener on it
	 */
	public void RunTask()
	{
		final Operation operation = __pendingOperation;
		SwingWorker worker = new SwingWorker()
		{
			public Object construct()
			{
				try
				{
					// Run the operation
					if (operation == Operation.SaveContainer)
						return saveContainer();
					return loadContainer(operation == Operation.LoadPackageItems);
				}
				catch (IOException | GeneralSecurityException e)
				{
					// Unreadable file, not a container or a wrong key
					return Boolean.FALSE;
				}
			}
			public void finished()
			{
				// Progress to its maximum, then the listener
				__monitor.setProgress(__monitor.getMaximum());
				__listener.handleWorkDone(operation.name(), Boolean.valueOf(Boolean.TRUE.equals(get())));
			}
		};
		worker.start();
	}

	/**
	 * Write the destination container to the destination file
	 * 
	 * @return True if saved
	 * @throws IOException File error
	 * @throws GeneralSecurityException Cipher error
	 */
	private boolean saveContainer() throws IOException, GeneralSecurityException
	{
		Container container = __destinationContainer;
		File destination = new File(__destinationFileName).getAbsoluteFile();
		// Sizes of the items' bytes as they are now
		long[][] sizes = new long[container.getNumberOfPackages()][];
		long total = 0;
		for (int p = 0; p < sizes.length; p++)
		{
			Package pack = container.getPackage(p);
			sizes[p] = new long[pack.getNumberOfItems()];
			for (int i = 0; i < sizes[p].length; i++)
			{
				PackageItem item = pack.getItem(i);
				sizes[p][i] = item.get_ExternalFileName().length() > 0 ? new File(item.get_ExternalFileName()).length() : item.get_Size();
				total += sizes[p][i];
			}
		}
		// Written beside the destination first, so neither a failed save nor items read from the destination itself spoil it
		File temporary = File.createTempFile("lmbc", ".tmp", destination.getParentFile());
		ArrayList<Long> offsets = new ArrayList<Long>();
		try
		{
			try (RandomAccessFile file = new RandomAccessFile(temporary, "rw"))
			{
				// Header
				file.writeInt(Magic);
				file.writeInt(Version);
				writeProperties(file, container);
				file.writeInt(sizes.length);
				long done = 0;
				for (int p = 0; p < sizes.length; p++)
				{
					Package pack = container.getPackage(p);
					// Items' table: name, size and modification time of each
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					DataOutputStream table = new DataOutputStream(bytes);
					table.writeInt(sizes[p].length);
					long dataLength = 0;
					for (int i = 0; i < sizes[p].length; i++)
					{
						table.writeUTF(pack.getItem(i).get_Name());
						table.writeLong(sizes[p][i]);
						table.writeLong(pack.getItem(i).get_ModificationTime());
						dataLength += DataIvLength + sizes[p][i];
					}
					byte[] sealed = sealTable(bytes.toByteArray(), __destinationKey);
					// Package name, lengths of its table and of its items' bytes, then both
					file.writeUTF(pack.get_Name());
					file.writeInt(sealed.length);
					file.writeLong(dataLength);
					file.write(sealed);
					for (int i = 0; i < sizes[p].length; i++)
					{
						offsets.add(file.getFilePointer());
						writeItem(file, pack.getItem(i), sizes[p][i]);
						done += sizes[p][i];
						progress(done, total);
					}
				}
			}
			// Put in place
			Files.move(temporary.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		finally
		{
			temporary.delete();
		}
		// The items' bytes now lie in the destination, for a later save
		int index = 0;
		for (int p = 0; p < sizes.length; p++)
			for (int i = 0; i < sizes[p].length; i++)
				container.getPackage(p).getItem(i).set_Source(destination.getPath(), offsets.get(index++), __destinationKey);
		return true;
	}
	/**
	 * Read the source file's header into the source container, and its items with the source key
	 * 
	 * @param withItems If the items' tables are read too
	 * @return True if read; false if the file is not a container
	 * @throws IOException File error
	 * @throws GeneralSecurityException Wrong key
	 */
	private boolean loadContainer(boolean withItems) throws IOException, GeneralSecurityException
	{
		Container container = __sourceContainer;
		String fileName = new File(__sourceFileName).getAbsolutePath();
		try (RandomAccessFile file = new RandomAccessFile(fileName, "r"))
		{
			// Format marker
			if (file.readInt() != Magic || file.readInt() != Version)
				return false;
			// Properties
			readProperties(file, container);
			// Packages: name and, with the key, its items
			int count = file.readInt();
			ArrayList<String> names = new ArrayList<String>();
			ArrayList<PackageItem[]> items = new ArrayList<PackageItem[]>();
			for (int p = 0; p < count; p++)
			{
				names.add(file.readUTF());
				byte[] sealed = new byte[file.readInt()];
				long dataLength = file.readLong();
				file.readFully(sealed);
				long dataStart = file.getFilePointer();
				if (withItems)
					items.add(readTable(openTable(sealed, __sourceKey), fileName, dataStart));
				// Next package
				file.seek(dataStart + dataLength);
			}
			// A cut-off file
			if (file.getFilePointer() > file.length())
				throw new EOFException();
			// Replace the packages
			container.clearPackages();
			for (int p = 0; p < count; p++)
			{
				Package pack = container.addPackage();
				pack.set_Name(names.get(p));
				for (int i = 0; withItems && i < items.get(p).length; i++)
					pack.addItem(items.get(p)[i]);
			}
		}
		return true;
	}
	/**
	 * Items of a decrypted items' table
	 * 
	 * @param table Table
	 * @param fileName Container file
	 * @param dataStart Where the package's items' bytes start
	 * @return Items
	 * @throws IOException Short table
	 */
	private PackageItem[] readTable(byte[] table, String fileName, long dataStart) throws IOException
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(table));
		PackageItem[] items = new PackageItem[in.readInt()];
		long offset = dataStart;
		for (int i = 0; i < items.length; i++)
		{
			items[i] = new PackageItem();
			items[i].set_Name(in.readUTF());
			items[i].set_Size(in.readLong());
			items[i].set_ModificationTime(in.readLong());
			// Where its bytes lie, to copy them on a later save
			items[i].set_Source(fileName, offset, __sourceKey);
			offset += DataIvLength + items[i].get_Size();
		}
		return items;
	}
	/**
	 * Write an item's bytes, encrypted with the destination key after their IV
	 * 
	 * @param file Destination
	 * @param item Item
	 * @param size Bytes to write
	 * @throws IOException Unreadable or short item
	 * @throws GeneralSecurityException Cipher error
	 */
	private void writeItem(RandomAccessFile file, PackageItem item, long size) throws IOException, GeneralSecurityException
	{
		byte[] iv = new byte[DataIvLength];
		IvRandom.nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(__destinationKey, "AES"), new IvParameterSpec(iv));
		file.write(iv);
		try (InputStream in = openItem(item))
		{
			byte[] buffer = new byte[65536];
			// Copy exactly its size; a shorter file fails the save
			for (long left = size; left > 0;)
			{
				int read = in.read(buffer, 0, (int)Math.min(buffer.length, left));
				if (read < 0)
					throw new EOFException(item.get_Name());
				file.write(cipher.update(buffer, 0, read));
				left -= read;
			}
		}
	}
	/**
	 * An item's plain bytes: its file on disk, or its decrypted bytes in the container file it was loaded from
	 * 
	 * @param item Item
	 * @return Stream of the bytes; read get_Size() bytes of it
	 * @throws IOException Unreadable file
	 * @throws GeneralSecurityException Cipher error
	 */
	static InputStream openItem(PackageItem item) throws IOException, GeneralSecurityException
	{
		// Added from disk
		if (item.get_ExternalFileName().length() > 0)
			return new FileInputStream(item.get_ExternalFileName());
		// Loaded from a container file: its IV, then its bytes
		FileInputStream in = new FileInputStream(item.get_SourceFileName());
		in.getChannel().position(item.get_SourceOffset());
		byte[] iv = new byte[DataIvLength];
		new DataInputStream(in).readFully(iv);
		Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(item.get_SourceKey(), "AES"), new IvParameterSpec(iv));
		return new CipherInputStream(new BufferedInputStream(in), cipher);
	}
	/**
	 * Encrypt an items' table: its IV, then the AES/GCM ciphertext
	 * 
	 * @param table Table
	 * @param key Key
	 * @return Sealed table
	 * @throws GeneralSecurityException Cipher error
	 */
	private static byte[] sealTable(byte[] table, byte[] key) throws GeneralSecurityException
	{
		byte[] iv = new byte[TableIvLength];
		IvRandom.nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
		byte[] encrypted = cipher.doFinal(table);
		byte[] sealed = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, sealed, 0, iv.length);
		System.arraycopy(encrypted, 0, sealed, iv.length, encrypted.length);
		return sealed;
	}
	/**
	 * Decrypt a sealed items' table
	 * 
	 * @param sealed Sealed table
	 * @param key Key
	 * @return Table
	 * @throws GeneralSecurityException Wrong key or spoilt table
	 */
	private static byte[] openTable(byte[] sealed, byte[] key) throws GeneralSecurityException
	{
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, sealed, 0, TableIvLength));
		return cipher.doFinal(sealed, TableIvLength, sealed.length - TableIvLength);
	}
	/**
	 * Write the container's properties
	 * 
	 * @param out Output
	 * @param container Container
	 * @throws IOException File error
	 */
	private static void writeProperties(DataOutput out, Container container) throws IOException
	{
		out.writeUTF(container.get_UniqueID());
		out.writeInt(container.get_Profile());
		out.writeInt(container.get_SellingOption());
		out.writeInt(container.get_RoyaltyOption());
		out.writeUTF(container.get_Name());
		out.writeUTF(container.get_Description());
		out.writeUTF(container.get_ReturnUrl());
		out.writeDouble(container.get_Price());
		out.writeBoolean(container.get_TerminateSpecified());
		writeCalendar(out, container.get_TerminateDate());
		out.writeUTF(container.get_PrimaryUserPayPalEmail());
		out.writeUTF(container.get_AffiliateUserPayPalEmail());
		out.writeUTF(container.get_ServiceUrl());
		out.writeUTF(container.get_PaymentUrl());
		out.writeUTF(container.get_KodekeyServiceUrl());
		out.writeUTF(container.get_CurrencyCode());
		writeCalendar(out, container.get_DateCreated());
		writeCalendar(out, container.get_DateModified());
	}
	/**
	 * Read the container's properties, as writeProperties wrote them
	 * 
	 * @param in Input
	 * @param container Container
	 * @throws IOException File error
	 */
	private static void readProperties(DataInput in, Container container) throws IOException
	{
		container.set_UniqueID(in.readUTF());
		container.set_Profile(in.readInt());
		container.set_SellingOption(in.readInt());
		container.set_RoyaltyOption(in.readInt());
		container.set_Name(in.readUTF());
		container.set_Description(in.readUTF());
		container.set_ReturnUrl(in.readUTF());
		container.set_Price(in.readDouble());
		container.set_TerminateSpecified(in.readBoolean());
		container.set_TerminateDate(readCalendar(in));
		container.set_PrimaryUserPayPalEmail(in.readUTF());
		container.set_AffiliateUserPayPalEmail(in.readUTF());
		container.set_ServiceUrl(in.readUTF());
		container.set_PaymentUrl(in.readUTF());
		container.set_KodekeyServiceUrl(in.readUTF());
		container.set_CurrencyCode(in.readUTF());
		container.set_DateCreated(readCalendar(in));
		container.set_DateModified(readCalendar(in));
	}
	/**
	 * Write a date: if set, then its time
	 * 
	 * @param out Output
	 * @param value Date or null
	 * @throws IOException File error
	 */
	private static void writeCalendar(DataOutput out, Calendar value) throws IOException
	{
		out.writeBoolean(value != null);
		if (value != null)
			out.writeLong(value.getTimeInMillis());
	}
	/**
	 * Read a date as writeCalendar wrote it
	 * 
	 * @param in Input
	 * @return Date or null
	 * @throws IOException File error
	 */
	private static Calendar readCalendar(DataInput in) throws IOException
	{
		if (!in.readBoolean())
			return null;
		Calendar value = Calendar.getInstance();
		value.setTimeInMillis(in.readLong());
		return value;
	}
	/**
	 * Move the monitor's progress on, from the event thread
	 * 
	 * @param done Bytes done
	 * @param total Bytes in all
	 */
	private void progress(long done, long total)
	{
		final int value = __monitor.getMinimum() + (int)((__monitor.getMaximum() - __monitor.getMinimum()) * done / Math.max(total, 1));
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				__monitor.setProgress(value);
			}
		});
	}

	public void set_PendingOperation(Operation value) { __pendingOperation = value; }
	public void set_SourceContainer(Container value) { __sourceContainer = value; }
	public void set_SourceFileName(String value) { __sourceFileName = value; }
	public void set_SourceKey(byte[] value) { __sourceKey = value; }
	public void set_DestinationContainer(Container value) { __destinationContainer = value; }
	public void set_DestinationFileName(String value) { __destinationFileName = value; }
	public void set_DestinationKey(byte[] value) { __destinationKey = value; }
}
