/*
 * Builds a modal Swing form for entering a container's name, description, return URL, selling
 * option, royalty option, optional end date and price, and writes them back to the Container only
 * when Next passes validation. Both constructors call initGUI to lay out and wire the components,
 * then initData to copy the container's current values into them. When the window opens, a
 * currency preference other than USD triggers a conversion-rate request, and its callback rescales
 * the royalty and totals. The option handlers and the price listener share the containerPrice,
 * royaltySelected and currencyRate fields, which drive the price, royalty and total fields.
 * Callers read getDialogResult after the dialog closes to learn whether Next succeeded.
 */
package creator;

import com.toedter.calendar.JDateChooser;

import currencyservice.Currency;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import storage.Container;

import util.CurrencyUtils;
import util.WorkListener;

public class CreateLCForm extends JDialog 
{
	/**
	 * Edited in place: Next writes every field back only after all checks pass, and Cancel or
	 * closing the window leaves it untouched.
	 */
	private Container container;
	/**
	 * initGUI runs before initData so that the blank texts and today's date set during layout are
	 * then overwritten by the container's values.
	 */
	public CreateLCForm(Container container)
	{
		this.container = container;
		initGUI();
		initData();
	}
	
	public CreateLCForm(Frame parent, boolean modal)
	{
		// initGUI later calls setModal(true), so the dialog ends up modal whatever the modal
		// argument was.
		super(parent, modal);
		// A new container to edit, since initData reads from it
		this.container = new Container();
		initGUI();
		initData();
	}
	
	private void initData()
	{
		// Each option is stored as an enum ordinal, so a button is selected by comparing ordinals.
		// A stored value matching none of them leaves that group with nothing selected.
		rdbSellOnce.setSelected(container.get_SellingOption() == Container.SellingOption.SellOnce.ordinal());
		rdbBuyerDonation.setSelected(container.get_SellingOption() == Container.SellingOption.BuyerDonation.ordinal());
		rdbOpenDistribution.setSelected(container.get_SellingOption() == Container.SellingOption.OpenDistribution.ordinal());
		rdbRoyaltyStandard.setSelected(container.get_RoyaltyOption() == Container.RoyaltyOption.Standard.ordinal());
		rdbRoyaltyMicropayments.setSelected(container.get_RoyaltyOption() == Container.RoyaltyOption.Micropayments.ordinal());
		chkTerminate.setSelected(container.get_TerminateSpecified());
		// Without a stored date the chooser keeps the current date that initGUI set.
		if (container.get_TerminateSpecified())
			jDateChooser.setCalendar(container.get_TerminateDate());
		
		txtName.setText(container.get_Name());
		txtDescription.setText(container.get_Description());
		txtReturnUrl.setText(container.get_ReturnUrl());
		
		// The stored price is the total the buyer pays, so it is split back into the seller's part
		// and the royalty. Example: stored 1.25 with Standard gives royalty 0.25 and price 1.00.
		// currencyRate is still 1.0 here; the rate callback redoes this split in the customer
		// currency.
		royaltySelected = container.get_RoyaltyOption() == Container.RoyaltyOption.Standard.ordinal() ? royaltyStandard : royaltyMicro;
		containerPrice = container.get_Price() - royaltySelected;
		// A stored total smaller than the royalty would give a negative price, so it is clamped to
		// zero.
		if (containerPrice < 0) containerPrice = 0;
		txtPrice.setText(currencyFormat.format(containerPrice));
		txtRoyalty.setText(currencyFormat.format(royaltySelected));
		txtTotal.setText(currencyFormat.format(containerPrice + royaltySelected));
	}
	
	private void initGUI()
	{
		// windowOpened fires once the dialog is first shown, which is what starts the
		// conversion-rate request.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt) 
			{
				closeDialog(evt);
			}
			public void windowOpened(WindowEvent evt)
			{
				openDialog(evt);
			}
		});
		
		// The size is set before setLocationRelativeTo, which centers the dialog on screen using
		// that size.
		setBounds(new Rectangle(0, 0, 605, 510));
		// Being modal, a caller's setVisible(true) blocks until one of the dispose calls, after
		// which getDialogResult is meaningful.
		setModal(true);
		setTitle("Create new LAMbCase");
		setResizable(false);
		setLocationRelativeTo(null);

		// With no layout manager, every component is placed by the absolute pixel bounds given
		// below, which is why the dialog is not resizable.
		getContentPane().setLayout(null);
		getContentPane().add(lblSellingOptions);
		getContentPane().add(rdbSellOnce);
		getContentPane().add(rdbBuyerDonation);
		getContentPane().add(rdbOpenDistribution);
		getContentPane().add(btnNext);
		getContentPane().add(btnCancel);
		getContentPane().add(lblRoyaltyOptions);
		getContentPane().add(rdbRoyaltyMicropayments);
		getContentPane().add(rdbRoyaltyStandard);
		getContentPane().add(lblDescription);
		getContentPane().add(txtDescription);
		getContentPane().add(lblName);
		getContentPane().add(txtName);
		getContentPane().add(txtReturnUrl);
		getContentPane().add(lblReturnUrl);
		getContentPane().add(txtRoyalty);
		getContentPane().add(txtTotal);
		getContentPane().add(txtPrice);
		getContentPane().add(lblRoyalty);
		getContentPane().add(lblTotal);
		getContentPane().add(lblPrice);
		getContentPane().add(chkTerminate);
		getContentPane().add(jDateChooser);

		lblSellingOptions.setText("Please select a selling option");
		lblSellingOptions.setIcon(new ImageIcon(getClass().getResource("/creator/images/favicon yellow.png")));
		lblSellingOptions.setFont(new Font("Tahoma", Font.BOLD, 18));
		lblSellingOptions.setBounds(new Rectangle(0, 0, 601, 128));
		lblSellingOptions.setBackground(new Color(255, 255, 255));
		lblSellingOptions.setForeground(new Color(0, 0, 0));
		lblSellingOptions.setVerticalAlignment(JLabel.TOP);
		lblSellingOptions.setOpaque(true);

		rdbSellOnce.setText("Sell Once (Example: Freelancers and Service Professionals)");
		rdbSellOnce.setBounds(new Rectangle(18, 135, 580, 27));
		rdbSellOnce.setToolTipText("");
		rdbSellOnce.setFocusPainted(true);
		rdbSellOnce.setFont(rdbSellOnce.getFont().deriveFont(Font.BOLD));
		rdbSellOnce.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				rdbSellOnce_Clicked(e);
			}
		});
		
		rdbBuyerDonation.setBounds(new Rectangle(18, 155, 580, 27));
		rdbBuyerDonation.setText("Buyer Donation (Base fee added to cover processing cost)");
		rdbBuyerDonation.setToolTipText("");
		rdbBuyerDonation.setFocusPainted(true);
		rdbBuyerDonation.setFont(rdbBuyerDonation.getFont().deriveFont(Font.BOLD));
		rdbBuyerDonation.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				rdbBuyerDonation_Clicked(e);
			}
		});
		
		rdbOpenDistribution.setBounds(new Rectangle(18, 175, 580, 27));
		rdbOpenDistribution.setText("Open Distribution (Example: Music, Movies, DVD ISO, Screensavers, Software, E-book)");
		rdbOpenDistribution.setToolTipText("");
		rdbOpenDistribution.setFocusPainted(true);
		rdbOpenDistribution.setFont(rdbOpenDistribution.getFont().deriveFont(Font.BOLD));
		rdbOpenDistribution.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				rdbOpenDistribution_Clicked(e);
			}
		});
		
		// The button group makes the three selling options mutually exclusive; the royalty pair is
		// grouped the same way below.
		buttonGroupSellingOption.add(rdbSellOnce);
		buttonGroupSellingOption.add(rdbBuyerDonation);
		buttonGroupSellingOption.add(rdbOpenDistribution);

		lblRoyaltyOptions.setText("Royalty options");
		lblRoyaltyOptions.setBounds(new Rectangle(181, 200, 190, 23));
		lblRoyaltyOptions.setHorizontalAlignment(SwingConstants.CENTER);
		lblRoyaltyOptions.setFont(lblRoyaltyOptions.getFont().deriveFont(Font.BOLD, 14.0f));
		lblRoyaltyOptions.setForeground(new Color(0, 0, 0));
		
		rdbRoyaltyStandard.setText("Standard");
		rdbRoyaltyStandard.setBounds(new Rectangle(98, 218, 154, 22));
		rdbRoyaltyStandard.setActionCommand("rdbRoyaltyStandard");
		rdbRoyaltyStandard.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				RoyaltyStandard_Checked(e);
			}
		});
		
		rdbRoyaltyMicropayments.setText("Micropayments");
		rdbRoyaltyMicropayments.setBounds(new Rectangle(348, 218, 154, 22));
		rdbRoyaltyMicropayments.setActionCommand("rdbRoyaltyMicropayments");
		rdbRoyaltyMicropayments.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				RoyaltyMicropayments_Checked(e);
			}
		});
		
		buttonGroupRoyaltyOptions.add(rdbRoyaltyStandard);
		buttonGroupRoyaltyOptions.add(rdbRoyaltyMicropayments);
		
		chkTerminate.setText("Terminate this LAMbCase on");
		chkTerminate.setBounds(new Rectangle(76, 254, 191, 18));
		chkTerminate.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				chkTerminateStateChanged(e);
			}
		});
		
		jDateChooser.setCalendar(Calendar.getInstance());
		jDateChooser.setBounds(new Rectangle(267, 252, 191, 22));
		
		// The chooser displays dates using the default locale's long date pattern.
		SimpleDateFormat simpleDf = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.LONG);
		jDateChooser.setDateFormatString(simpleDf.toPattern());

		lblName.setText("Name:");
		lblName.setBounds(new Rectangle(3, 288, 160, 21));
		lblName.setLabelFor(txtName);
		
		txtName.setText("");
		txtName.setBounds(new Rectangle(172, 289, 416, 20));
		
		lblDescription.setText("Description:");
		lblDescription.setBounds(new Rectangle(3, 312, 160, 21));
		lblDescription.setLabelFor(txtDescription);
		
		txtDescription.setText("");
		txtDescription.setBounds(new Rectangle(172, 313, 416, 20));
		
		lblReturnUrl.setText("PayPal return URL (optional)");
		lblReturnUrl.setBounds(new Rectangle(3, 336, 160, 21));
		lblReturnUrl.setLabelFor(txtReturnUrl);
		
		txtReturnUrl.setText("");
		txtReturnUrl.setBounds(new Rectangle(172, 337, 416, 20));
		
		lblPrice.setText("Enter your price:");
		lblPrice.setBounds(new Rectangle(162, 363, 279, 20));
		lblPrice.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPrice.setLabelFor(txtPrice);
		
		txtPrice.setText("");
		txtPrice.setBounds(new Rectangle(449, 363, 139, 20));
		// All three document callbacks route to Price_EditChange, so every change to the price
		// text, typed or set by code, recomputes containerPrice and the total.
		txtPrice.getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e) { Price_EditChange(e); }
			public void removeUpdate(DocumentEvent e) { Price_EditChange(e); }
			public void changedUpdate(DocumentEvent e) { Price_EditChange(e); }
		});
		
		lblRoyalty.setText("LAMbCase royalty added:");
		lblRoyalty.setBounds(new Rectangle(162, 388, 279, 20));
		lblRoyalty.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRoyalty.setLabelFor(txtRoyalty);
		
		txtRoyalty.setText("");
		txtRoyalty.setBounds(new Rectangle(449, 388, 139, 20));
		// Royalty and total are derived values, so they are read-only and only code writes them.
		txtRoyalty.setEditable(false);

		lblTotal.setText("Total amount paid by buyer:");
		lblTotal.setBounds(new Rectangle(162, 413, 279, 20));
		lblTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotal.setLabelFor(txtTotal);
		
		txtTotal.setText("");
		txtTotal.setBounds(new Rectangle(449, 413, 139, 20));
		txtTotal.setEditable(false);

		btnNext.setText("Next");
		btnNext.setBounds(new Rectangle(370, 443, 104, 28));
		btnNext.setActionCommand("btnNext");
		btnNext.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnNextActionPerformed(e);
			}
		});
		
		btnCancel.setText("Cancel");
		btnCancel.setBounds(new Rectangle(484, 443, 104, 28));
		btnCancel.setActionCommand("btnCancel");
		btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnCancelActionPerformed(e);
			}
		});
	}

	private void closeDialog(WindowEvent evt) 
	{
		setVisible(false);
		dispose();
	}
	
	private void openDialog(WindowEvent evt)
	{
		// The currency code comes from the user's preferences, the same value used to build
		// currencyFormat.
		Currency customerCurrency = Currency.fromValue(MainForm.getPreferencesValue("currency"));
		if (!customerCurrency.equals(Currency.USD))
		{
			// The processing dialog is handed a listener whose handleWorkDone routes the result to
			// onConversionRateCompleted.
			ServerProcessingDlg serverProcessing = new ServerProcessingDlg(new WorkListener()
			{
				public void handleWorkDone(String task, Object result)
				{
					onConversionRateCompleted(task, result);
				}
			});
			serverProcessing.setPendingOperation(ServerProcessingDlg.Operation.ConversionRate);
			serverProcessing.setTitle("Request conversion rate");
			serverProcessing.setFromCurrency(Currency.USD);
			serverProcessing.setToCurrency(customerCurrency);
			serverProcessing.RunTask();
		}
	}
	
	/**
	 * Receives the USD-to-customer-currency rate as a Double and re-splits the stored total using
	 * the royalty converted by that rate. Example: stored 1.25, Standard royalty 0.25, rate 0.9
	 * gives royalty 0.225 and price 1.025.
	 */
	public void onConversionRateCompleted(String task, Object result)
	{
		// Without the rate no amount can be shown in the customer currency, so the dialog closes
		if (result == null)
		{
			JOptionPane.showMessageDialog(null, "Unable to get the conversion rate.");
			btnCancelActionPerformed(null);
			return;
		}
		// From here on every base amount (royalty, limits, donation price) is multiplied by this
		// rate before display or comparison.
		currencyRate = (Double) result;
		containerPrice = container.get_Price() - (royaltySelected * currencyRate);
		if (containerPrice < 0) containerPrice = 0;
		txtPrice.setText(currencyFormat.format(containerPrice));
		txtRoyalty.setText(currencyFormat.format(royaltySelected * currencyRate));
		txtTotal.setText(currencyFormat.format(containerPrice + (royaltySelected * currencyRate)));
	}
	
	public void rdbSellOnce_Clicked(ActionEvent e)
	{
		// containerPrice is computed from royaltySelected before that field is refreshed on the
		// next line.
		containerPrice = container.get_Price() - (royaltySelected * currencyRate);
		if (containerPrice < 0) containerPrice = 0;
		royaltySelected = rdbRoyaltyStandard.isSelected() ? royaltyStandard : royaltyMicro;
		// Re-enables price editing, which the Buyer Donation option turns off.
		txtPrice.setEnabled(true);
		// This setText triggers Price_EditChange, which re-reads containerPrice from the formatted
		// text and rewrites the total; the explicit total afterwards uses the royalty set above.
		txtPrice.setText(currencyFormat.format(containerPrice));
		txtRoyalty.setText(currencyFormat.format(royaltySelected * currencyRate));
		txtTotal.setText(currencyFormat.format(containerPrice + (royaltySelected * currencyRate)));
	}
	
	/**
	 * Buyer Donation fixes both the price and the royalty and forces Micropayments. Example at
	 * rate 1: price 0.80 plus royalty 0.10 shows a total of 0.90 + Donation Amount.
	 */
	public void rdbBuyerDonation_Clicked(ActionEvent e)
	{
		// setSelected from code fires no action event, so RoyaltyMicropayments_Checked does not
		// run here; it would be skipped anyway while Buyer Donation is selected.
		rdbRoyaltyMicropayments.setSelected(true);
		containerPrice = buyerDonationPrice * currencyRate;
		royaltySelected = buyerDonationRoyalty;
		txtPrice.setEnabled(false);
		txtPrice.setText(currencyFormat.format(containerPrice));
		txtRoyalty.setText(currencyFormat.format(royaltySelected * currencyRate));
		// Written after the price setText, whose listener has already put a plain total in this
		// field, so this text with the donation suffix is the one that remains.
		txtTotal.setText(String.format("%s + Donation Amount", currencyFormat.format(containerPrice + (royaltySelected * currencyRate))));
	}
	
	public void rdbOpenDistribution_Clicked(ActionEvent e)
	{
		containerPrice = container.get_Price() - (royaltySelected * currencyRate);
		if (containerPrice < 0) containerPrice = 0;
		royaltySelected = rdbRoyaltyStandard.isSelected() ? royaltyStandard : royaltyMicro;
		txtPrice.setEnabled(true);
		txtPrice.setText(currencyFormat.format(containerPrice));
		txtRoyalty.setText(currencyFormat.format(royaltySelected * currencyRate));
		txtTotal.setText(currencyFormat.format(containerPrice + (royaltySelected * currencyRate)));
	}
	
	/**
	 * Ignored while Buyer Donation is selected, so that option's fixed royalty is not replaced.
	 * The price is kept and only the royalty and total change.
	 */
	public void RoyaltyStandard_Checked(ActionEvent e)
	{
		if (!rdbBuyerDonation.isSelected())
		{
			royaltySelected = royaltyStandard;
			txtRoyalty.setText(currencyFormat.format(royaltySelected * currencyRate));
			txtTotal.setText(currencyFormat.format(containerPrice + (royaltySelected * currencyRate)));
		}
	}
	
	public void RoyaltyMicropayments_Checked(ActionEvent e)
	{
		if (!rdbBuyerDonation.isSelected())
		{
			royaltySelected = royaltyMicro;
			txtRoyalty.setText(currencyFormat.format(royaltySelected * currencyRate));
			txtTotal.setText(currencyFormat.format(containerPrice + (royaltySelected * currencyRate)));
		}
	}
	
	/**
	 * Checks run in order (name, description, return URL, price range), and the first failure
	 * shows a message and returns, leaving the container and dialogResult unchanged.
	 */
	public void btnNextActionPerformed(ActionEvent e)
	{
		String name = txtName.getText();
		// Name must have 1 to 70 characters.
		if (name.length() > 0 && name.length() <= 70)
		{
			String description = txtDescription.getText();
			if (description.length() > 250)
			{
				JOptionPane.showMessageDialog(null, "Maximum description length is 250 characters.");
				return;
			}

			String returnUrl = txtReturnUrl.getText();
			// prepend http:// if the user hasn't entered a protocol
			if (returnUrl.length() > 0 && returnUrl.indexOf("://") < 0) returnUrl = "http://" + returnUrl;
			// The limit is checked after the prefix is added, so a 245-character URL without a
			// protocol becomes 252 characters and is rejected.
			if (returnUrl.length() > 250)
			{
				JOptionPane.showMessageDialog(null, "Maximum return URL length is 250 characters.");
				return;
			}

			// Limits depend on the royalty option and are scaled to the customer currency. Example
			// at rate 1 with Micropayments: the price must be from 0.79 to 2.00. A fixed Buyer
			// Donation price of 0.80 therefore passes.
			double minPrice = (rdbRoyaltyStandard.isSelected() ? minPriceStandard : minPriceMicro) * currencyRate;
			double maxPrice = (rdbRoyaltyStandard.isSelected() ? maxPriceStandard : maxPriceMicro) * currencyRate;
			if (containerPrice < minPrice)
			{
				JOptionPane.showMessageDialog(null, "Minimum price is " + currencyFormat.format(minPrice));
				return;
			}
			else if (containerPrice > maxPrice)
			{
				JOptionPane.showMessageDialog(null, "Maximum price is " + currencyFormat.format(maxPrice));
				return;
			}

			container.set_Name(name);
			container.set_Description(description);
			container.set_ReturnUrl(returnUrl);
			// Stored as the total the buyer pays, the same value initData splits back into price
			// and royalty.
			container.set_Price(containerPrice + (royaltySelected * currencyRate));
			
			// Stays -1 when no selling option is selected.
			int sellingOption = -1;
			if (rdbSellOnce.isSelected())
				sellingOption = Container.SellingOption.SellOnce.ordinal();
			else if (rdbBuyerDonation.isSelected())
				sellingOption = Container.SellingOption.BuyerDonation.ordinal();
			else if (rdbOpenDistribution.isSelected())
				sellingOption = Container.SellingOption.OpenDistribution.ordinal();
			
			container.set_SellingOption(sellingOption);
			container.set_RoyaltyOption(rdbRoyaltyStandard.isSelected() ? Container.RoyaltyOption.Standard.ordinal() : Container.RoyaltyOption.Micropayments.ordinal());
			if (chkTerminate.isSelected())
			{
				container.set_TerminateSpecified(true);
				container.set_TerminateDate(jDateChooser.getCalendar());
			}
			else
			{
				// With no end date, a cleared calendar with all fields set to zero is stored
				// alongside TerminateSpecified false.
				Calendar terminateDate = Calendar.getInstance();
				terminateDate.clear();
				terminateDate.set(0, 0, 0, 0, 0, 0);
				container.set_TerminateSpecified(false);
				container.set_TerminateDate(terminateDate);
			}

			setVisible(false);
			// The only place dialogResult becomes true, so a caller can tell a completed Next from
			// Cancel or closing the window.
			this.dialogResult = true;
			dispose();
		}
		else
			JOptionPane.showMessageDialog(null, "Name must have at least one character. Maximum name length is 70 characters.");
	}

	/**
	 * Also called with a null event from the rate callback when no rate is available.
	 */
	public void btnCancelActionPerformed(ActionEvent e)
	{
		setVisible(false);
		this.dialogResult = false;
		dispose();
	}

	public void chkTerminateStateChanged(ItemEvent e)
	{
	}
	
	/**
	 * Fires on every edit, including the setText calls made by the option handlers, which arrive
	 * as a remove followed by an insert, so the empty text in between is followed by the new
	 * price. Formatted text such as the currency string fails parseDouble and is read back
	 * through currencyFormat instead. Empty text, or text that neither parse reads, is a price
	 * of 0, which Next refuses.
	 */
	public void Price_EditChange(DocumentEvent e)
	{
		String text = txtPrice.getText();
		if (text.length() == 0) text = "0";
		boolean succeeded = false;
		try
        {
			containerPrice = Double.parseDouble(text);
			succeeded = true;
		}
		catch (NumberFormatException exception)
		{
			exception.printStackTrace();
		}
		
		if (!succeeded)
		try
		{
			containerPrice = currencyFormat.parse(text).doubleValue();
		} catch (ParseException e1)
		{
			e1.printStackTrace();
			containerPrice = 0;
		}
		// Only the total is refreshed; the royalty field keeps the value the last option handler
		// wrote.
		txtTotal.setText(currencyFormat.format(containerPrice + (royaltySelected * currencyRate)));
	}
	
	/**
	 * Read by callers through getDialogResult after the modal dialog returns.
	 */
	private boolean dialogResult = false;
	
	public boolean getDialogResult() 
	{
		return this.dialogResult;
	}

	/**
	 * The royalty in base USD units, multiplied by currencyRate wherever it is shown or added to
	 * the price.
	 */
	private double royaltySelected = 0.0;
	/**
	 * The seller's part of the price in the customer currency, without the royalty. It is updated
	 * by the option handlers, the rate callback and every edit of the price text.
	 */
	private double containerPrice = 0.0;
	/**
	 * These amounts are in USD and are multiplied by currencyRate before display or comparison.
	 */
	private final double royaltyStandard = 0.25;
	private final double royaltyMicro = 0.10;
	private final double minPriceStandard = 1.00;
	private final double minPriceMicro = 0.79;
	private final double maxPriceStandard = 1800.00;
	private final double maxPriceMicro = 2.00;
	private final double buyerDonationPrice = 0.80;
	private final double buyerDonationRoyalty = 0.10;
	/**
	 * Stays 1.0 when the customer currency is USD, since no rate is then requested.
	 */
	private double currencyRate = 1.0;
	/**
	 * Field initializers run before either constructor body, so this format is ready for initGUI
	 * and initData. The same format both writes amounts and parses them back in Price_EditChange.
	 */
	private NumberFormat currencyFormat = CurrencyUtils.getCurrencyFormat(MainForm.getPreferencesValue("currency"));

	private JLabel lblSellingOptions = new JLabel();
	private JRadioButton rdbSellOnce = new JRadioButton();
	private JRadioButton rdbBuyerDonation = new JRadioButton();
	private JRadioButton rdbOpenDistribution = new JRadioButton();
	private JButton btnNext = new JButton();
	private JButton btnCancel = new JButton();
	private ButtonGroup buttonGroupSellingOption = new ButtonGroup();
	private JLabel lblRoyaltyOptions = new JLabel();
	private JRadioButton rdbRoyaltyMicropayments = new JRadioButton();
	private JRadioButton rdbRoyaltyStandard = new JRadioButton();
	private ButtonGroup buttonGroupRoyaltyOptions = new ButtonGroup();
	private JLabel lblDescription = new JLabel();
	private JTextField txtDescription = new JTextField();
	private JLabel lblName = new JLabel();
	private JTextField txtName = new JTextField();
	private JTextField txtReturnUrl = new JTextField();
	private JLabel lblReturnUrl = new JLabel();
	private JTextField txtRoyalty = new JTextField();
	private JTextField txtTotal = new JTextField();
	private JTextField txtPrice = new JTextField();
	private JLabel lblRoyalty = new JLabel();
	private JLabel lblTotal = new JLabel();
	private JLabel lblPrice = new JLabel();
	private JCheckBox chkTerminate = new JCheckBox();
	private JDateChooser jDateChooser = new JDateChooser();
}
