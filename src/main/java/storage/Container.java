package storage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;

import webservice.Lambcase;

/**
 * Container: its packages of files and the sale terms it is sold under
 */
public class Container
{
	/**
	 * Selling option, stored by ordinal
	 */
	public enum SellingOption
	{
		SellOnce,
		BuyerDonation,
		OpenDistribution,
	}
	/**
	 * Royalty option, stored by ordinal
	 */
	public enum RoyaltyOption
	{
		Standard,
		Micropayments,
	}

	/**
	 * Letters and digits that ids and access strings are made of
	 */
	private static final String Alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	private String __uniqueID = "";
	private String __packageAccessString = "";
	private int __profile;
	private int __sellingOption;
	private int __royaltyOption;
	private String __name = "";
	private String __description = "";
	private String __returnUrl = "";
	private double __price;
	private boolean __terminateSpecified;
	private Calendar __terminateDate;
	private String __primaryUserPayPalEmail = "";
	private String __affiliateUserPayPalEmail = "";
	private String __serviceUrl = "";
	private String __paymentUrl = "";
	private String __kodekeyServiceUrl = "";
	private String __currencyCode = "";
	private String __fileName = "";
	private Calendar __dateCreated;
	private Calendar __dateModified;
	private boolean __modified;
	private boolean __packagesLoaded;
	/**
	 * Packages
	 */
	private ArrayList<Package> __packages = new ArrayList<Package>();

	/**
	 * Add a new package
	 * 
	 * @return The package
	 */
	public Package addPackage()
	{
		Package pack = new Package();
		__packages.add(pack);
		return pack;
	}
	/**
	 * Package at
	 * 
	 * @param index Index
	 * @return Package
	 */
	public Package getPackage(int index)
	{
		return __packages.get(index);
	}
	/**
	 * Number of packages
	 * 
	 * @return Count
	 */
	public int getNumberOfPackages()
	{
		return __packages.size();
	}
	/**
	 * Remove every package
	 */
	public void clearPackages()
	{
		__packages.clear();
	}
	/**
	 * Sort each package's items by name
	 */
	public void sortItems()
	{
		for (Package pack : __packages)
			pack.sortItems();
	}
	/**
	 * What the web service is told of this container
	 * 
	 * @return Lambcase
	 */
	public Lambcase CreateWebLambcase()
	{
		Lambcase lambcase = new Lambcase();
		lambcase.setLcid(__uniqueID);
		lambcase.setName(__name);
		lambcase.setDescription(__description);
		lambcase.setPrice(__price);
		lambcase.setCurrencyCode(__currencyCode);
		lambcase.setSellingOption(__sellingOption);
		lambcase.setRoyaltyOption(__royaltyOption);
		// Termination date only when one is set
		if (__terminateSpecified)
			lambcase.setTerminateDate(__terminateDate);
		lambcase.setReturnUrl(__returnUrl);
		lambcase.setPrimaryPayPalEmail(__primaryUserPayPalEmail);
		lambcase.setDateCreated(__dateCreated);
		lambcase.setDateModified(__dateModified);
		return lambcase;
	}

	/**
	 * Random letters and digits
	 * 
	 * @param random Random source
	 * @param length Length
	 * @return Text
	 */
	private static String randomText(Random random, int length)
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < length; i++)
			text.append(Alphabet.charAt(random.nextInt(Alphabet.length())));
		return text.toString();
	}
	/**
	 * A new unique id
	 * 
	 * @param random Random source
	 * @return Id
	 */
	public static String generateLCID(Random random)
	{
		return randomText(random, 20);
	}
	/**
	 * A new access string
	 * 
	 * @param random Random source
	 * @return Access string
	 */
	public static String generateKey(Random random)
	{
		return randomText(random, 32);
	}
	/**
	 * The package key made from an access string: the first 16 bytes of its SHA-256
	 * 
	 * @param accessString Access string
	 * @return Key
	 */
	public static byte[] getPackageKeyFromString(String accessString)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(accessString.getBytes(StandardCharsets.UTF_8));
			return Arrays.copyOf(digest, 16);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
	/**
	 * Join two internal paths with '/'
	 * 
	 * @param a First path
	 * @param b Second path
	 * @return Path
	 */
	public static String PathCombine(String a, String b)
	{
		if (a == null || a.length() == 0)
			return b;
		return a.endsWith("/") ? a + b : a + '/' + b;
	}
	/**
	 * If the name is one valid file or folder name
	 * 
	 * @param name Name
	 * @return True if valid
	 */
	public static boolean PathIsValidName(String name)
	{
		return name != null && name.length() > 0 && name.indexOf('/') < 0
			&& name.indexOf(File.separatorChar) < 0 && !name.equals(".") && !name.equals("..");
	}
	/**
	 * A path with the system's separators turned into '/'
	 * 
	 * @param path Path
	 * @return Internal path
	 */
	public static String PathSystemToInternal(String path)
	{
		return path.replace(File.separatorChar, '/');
	}

	public String get_UniqueID() { return __uniqueID; }
	public void set_UniqueID(String value) { __uniqueID = value; }
	public String get_PackageAccessString() { return __packageAccessString; }
	public void set_PackageAccessString(String value) { __packageAccessString = value; }
	public int get_Profile() { return __profile; }
	public void set_Profile(int value) { __profile = value; }
	public int get_SellingOption() { return __sellingOption; }
	public void set_SellingOption(int value) { __sellingOption = value; }
	public int get_RoyaltyOption() { return __royaltyOption; }
	public void set_RoyaltyOption(int value) { __royaltyOption = value; }
	public String get_Name() { return __name; }
	public void set_Name(String value) { __name = value; }
	public String get_Description() { return __description; }
	public void set_Description(String value) { __description = value; }
	public String get_ReturnUrl() { return __returnUrl; }
	public void set_ReturnUrl(String value) { __returnUrl = value; }
	public double get_Price() { return __price; }
	public void set_Price(double value) { __price = value; }
	public boolean get_TerminateSpecified() { return __terminateSpecified; }
	public void set_TerminateSpecified(boolean value) { __terminateSpecified = value; }
	public Calendar get_TerminateDate() { return __terminateDate; }
	public void set_TerminateDate(Calendar value) { __terminateDate = value; }
	public String get_PrimaryUserPayPalEmail() { return __primaryUserPayPalEmail; }
	public void set_PrimaryUserPayPalEmail(String value) { __primaryUserPayPalEmail = value; }
	public String get_AffiliateUserPayPalEmail() { return __affiliateUserPayPalEmail; }
	public void set_AffiliateUserPayPalEmail(String value) { __affiliateUserPayPalEmail = value; }
	public String get_ServiceUrl() { return __serviceUrl; }
	public void set_ServiceUrl(String value) { __serviceUrl = value; }
	public String get_PaymentUrl() { return __paymentUrl; }
	public void set_PaymentUrl(String value) { __paymentUrl = value; }
	public String get_KodekeyServiceUrl() { return __kodekeyServiceUrl; }
	public void set_KodekeyServiceUrl(String value) { __kodekeyServiceUrl = value; }
	public String get_CurrencyCode() { return __currencyCode; }
	public void set_CurrencyCode(String value) { __currencyCode = value; }
	public String get_FileName() { return __fileName; }
	public void set_FileName(String value) { __fileName = value; }
	public Calendar get_DateCreated() { return __dateCreated; }
	public void set_DateCreated(Calendar value) { __dateCreated = value; }
	public Calendar get_DateModified() { return __dateModified; }
	public void set_DateModified(Calendar value) { __dateModified = value; }
	public void set_Modified(boolean value) { __modified = value; }
	public void set_PackagesLoaded(boolean value) { __packagesLoaded = value; }
}
