/*
 * Modal settings dialog that loads the saved PayPal, currency and service URL settings from user
 * preferences into its fields, lets the user edit them, and saves them back when OK is pressed.
 * The constructors build the widgets and then fill them. `initData` also prepares a database key,
 * creating one when none is stored. OK validates the trimmed inputs in a fixed order, stops at the
 * first failure with a message box, and otherwise writes every value plus the key and flushes.
 * Only that path sets `dialogResult` to true; Cancel or closing the window leave it false, which
 * the caller reads through `getDialogResult` after the modal dialog returns.
 */
package creator;

import cryptography.CryptographyException;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import util.CurrencyUtils;
import util.Miscellaneous;

public class StartupDialog extends JDialog {
    private String dbKey;

    /**
     * `initGUI` must run before `initData`, because the currency combo box has to be filled before
     * a saved code can be selected in it.
     */
    public StartupDialog() {
        super();
        initGUI();
        initData();
    }

    public StartupDialog(Frame owner, boolean modal) {
        super(owner, modal);
        initGUI();
        initData();
    }

    /**
     * `prefs.get` with a default never returns null, so an unset key gives an empty string and a
     * new key is generated. The key is kept only in the field until OK saves it. If generation
     * throws, the key stays empty and an empty value is what OK would store.
     */
    private void initData() {
        Preferences prefs = Preferences.userRoot().node("/com/lambcase/creator");

        dbKey = prefs.get("dbkey", "");
        if(dbKey == null || dbKey.length() == 0)
            try {
                dbKey = Miscellaneous.GenerateDbKey();
            } catch (CryptographyException ex) {
                ex.printStackTrace();
            }

        txtPayPalEmail.setText(prefs.get("paypal_email", ""));
        txtPayPalAPIUsername.setText(prefs.get("paypal_api_username", ""));
        txtPayPalAPIPassword.setText(prefs.get("paypal_api_password", ""));
        txtPayPalAPISignature.setText(prefs.get("paypal_api_signature", ""));
        // The combo box is not editable, so a saved code missing from the list, or the empty
        // default, leaves the current selection in place. That is the first code added in
        // `initGUI`.
        cbxCurrency.setSelectedItem(prefs.get("currency", ""));
        txtServiceUrl.setText(prefs.get("serviceUrl", "http://www.service-host.example/service.php"));
        txtPaymentUrl.setText(prefs.get("paymentUrl", "http://www.service-host.example/payment.php"));
        txtKodeKeyServiceUrl.setText(prefs.get("kodekeyServiceUrl", ""));
    }

    private JPanel pnlPaypal = new JPanel();
    private JPanel pnlServiceInfo = new JPanel();
    private JLabel lblPayPalAPIUsername = new JLabel();
    private JLabel lblPayPalAPIPassword = new JLabel();
    private JLabel lblPayPalEmail = new JLabel();
    private JLabel lblPayPalAPISignature = new JLabel();
    private JLabel lblServiceUrl = new JLabel();
    private JLabel lblPaymentUrl = new JLabel();
    private JLabel lblKodeKeyServiceUrl = new JLabel();
    private JLabel lblCurrency = new JLabel();
    private JPasswordField txtPayPalAPIPassword = new JPasswordField();
    private JTextField txtPayPalAPIUsername = new JTextField();
    private JTextField txtPayPalEmail = new JTextField();
    private JTextField txtPayPalAPISignature = new JTextField();
    private JTextField txtServiceUrl = new JTextField();
    private JTextField txtPaymentUrl = new JTextField();
    private JTextField txtKodeKeyServiceUrl = new JTextField();
    private JComboBox cbxCurrency = new JComboBox();
    private JButton btnOK = new JButton();
    private JButton btnCancel = new JButton();

    /**
     * Null layouts throughout: every panel, label and field has hard-coded bounds, so moving a
     * widget means editing its `Rectangle`.
     */
    private void initGUI() {
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });
        setTitle("Startup");
        setBounds(new Rectangle(0, 0, 361, 460));
        setResizable(false);
        setLocationRelativeTo(null);
        setModal(true);
        setDefaultLookAndFeelDecorated(true);
        getContentPane().setLayout(null);
        getContentPane().add(pnlPaypal);
        getContentPane().add(pnlServiceInfo);
        getContentPane().add(btnOK);
        getContentPane().add(btnCancel);
        pnlPaypal.setBounds(new Rectangle(7, 7, 340, 233));
        pnlPaypal.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 1), "PayPal account", TitledBorder.LEADING, TitledBorder.TOP, new Font("SansSerif", Font.PLAIN, 11), new Color(60, 60, 60)));
        pnlPaypal.setLayout(null);
        pnlPaypal.setToolTipText("");
        pnlPaypal.add(lblPayPalAPIUsername);
        pnlPaypal.add(txtPayPalAPIUsername);
        pnlPaypal.add(lblPayPalAPIPassword);
        pnlPaypal.add(txtPayPalAPIPassword);
        pnlPaypal.add(lblPayPalEmail);
        pnlPaypal.add(txtPayPalEmail);
        pnlPaypal.add(lblPayPalAPISignature);
        pnlPaypal.add(txtPayPalAPISignature);
        pnlPaypal.add(lblCurrency);
        pnlPaypal.add(cbxCurrency);
        pnlServiceInfo.setBounds(new Rectangle(7, 245, 340, 148));
        pnlServiceInfo.setLayout(null);
        pnlServiceInfo.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 1), "Web service information", TitledBorder.LEADING, TitledBorder.TOP, new Font("SansSerif", Font.PLAIN, 11), new Color(60, 60, 60)));
        pnlServiceInfo.add(txtServiceUrl);
        pnlServiceInfo.add(lblServiceUrl);
        pnlServiceInfo.add(lblPaymentUrl);
        pnlServiceInfo.add(txtPaymentUrl);
        pnlServiceInfo.add(lblKodeKeyServiceUrl);
        pnlServiceInfo.add(txtKodeKeyServiceUrl);
        lblPayPalEmail.setText("Please, enter your primary PayPal e-mail:");
        lblPayPalEmail.setBounds(new Rectangle(9, 23, 320, 20));
        lblPayPalEmail.setLabelFor(txtPayPalEmail);
        txtPayPalEmail.setText("");
        txtPayPalEmail.setBounds(new Rectangle(9, 43, 320, 20));
        lblPayPalAPIUsername.setText("PayPal API user name:");
        lblPayPalAPIUsername.setBounds(new Rectangle(9, 62, 320, 20));
        lblPayPalAPIUsername.setLabelFor(txtPayPalAPIUsername);
        txtPayPalAPIUsername.setText("");
        txtPayPalAPIUsername.setBounds(new Rectangle(9, 82, 320, 20));
        lblPayPalAPIPassword.setText("PayPal API password:");
        lblPayPalAPIPassword.setBounds(new Rectangle(9, 101, 320, 20));
        lblPayPalAPIPassword.setLabelFor(txtPayPalAPIPassword);
        txtPayPalAPIPassword.setText("");
        txtPayPalAPIPassword.setBounds(new Rectangle(9, 121, 320, 20));
        lblPayPalAPISignature.setText("PayPal API signature:");
        lblPayPalAPISignature.setBounds(new Rectangle(9, 140, 320, 20));
        lblPayPalAPISignature.setLabelFor(txtPayPalAPISignature);
        txtPayPalAPISignature.setText("");
        txtPayPalAPISignature.setBounds(new Rectangle(9, 160, 320, 20));
        lblCurrency.setText("Select your native currency:");
        lblCurrency.setBounds(new Rectangle(9, 182, 320, 20));
        lblCurrency.setLabelFor(cbxCurrency);
        cbxCurrency.setBounds(new Rectangle(9, 203, 135, 20));
        cbxCurrency.setEditable(false);
        // The list holds the keys of the locales table; their order is whatever that map's key set
        // yields.
        for (String currencyCode : CurrencyUtils.getLocalesTable().keySet()) {
            cbxCurrency.addItem(currencyCode);
        }
        lblServiceUrl.setText("Service url");
        lblServiceUrl.setBounds(new Rectangle(8, 18, 320, 20));
        txtServiceUrl.setText("");
        txtServiceUrl.setBounds(new Rectangle(8, 38, 320, 20));
        lblPaymentUrl.setText("Payment url");
        lblPaymentUrl.setBounds(new Rectangle(8, 58, 320, 20));
        txtPaymentUrl.setText("");
        txtPaymentUrl.setBounds(new Rectangle(8, 78, 320, 20));
        lblKodeKeyServiceUrl.setText("KodeKey service url");
        lblKodeKeyServiceUrl.setBounds(new Rectangle(8, 100, 320, 20));
        txtKodeKeyServiceUrl.setText("");
        txtKodeKeyServiceUrl.setBounds(new Rectangle(8, 120, 320, 20));
        btnOK.setText("OK");
        btnOK.setBounds(new Rectangle(62, 398, 113, 25));
        btnOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnOKClicked(e);
            }
        });
        btnCancel.setText("Cancel");
        btnCancel.setBounds(new Rectangle(182, 398, 113, 25));
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnCancelClicked(e);
            }
        });
    }

    /**
     * Starts false and becomes true only after a full, successful pass through `btnOKClicked`.
     */
    private boolean dialogResult = false;

    public boolean getDialogResult() {
        return dialogResult;
    }

    private void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    /**
     * All inputs are trimmed before checks, so whitespace-only entries count as empty. Checks run
     * in order: e-mail, signature, user name presence, user name against e-mail, password,
     * currency, service URL, payment URL. The first failure shows a message and returns with
     * nothing saved. The KodeKey URL is never checked and may be stored empty.
     */
    public void btnOKClicked(ActionEvent e) {
        Preferences prefs = Preferences.userRoot().node("/com/lambcase/creator");
        String payPalEmail = txtPayPalEmail.getText().trim();
        String payPalAPIUserName = txtPayPalAPIUsername.getText().trim();
        // The password field's char array is turned into a string and trimmed like the other
        // inputs.
        String payPalAPIPassword = new String(txtPayPalAPIPassword.getPassword()).trim();
        String payPalAPISignature = txtPayPalAPISignature.getText().trim();
        String currencyCode = (String)cbxCurrency.getSelectedItem();
        String serviceUrl = txtServiceUrl.getText().trim();
        String paymentUrl = txtPaymentUrl.getText().trim();
        String kodekeyServiceUrl = txtKodeKeyServiceUrl.getText().trim();
        if(!Miscellaneous.isEmailAddress(payPalEmail)) {
            JOptionPane.showMessageDialog(null, "Invalid e-mail address.");
            return;
        }
        if(payPalAPISignature.length() <= 0) {
            JOptionPane.showMessageDialog(null, "PayPal API signature is empty.");
            return;
        }
        if(payPalAPIUserName.length() <= 0) {
            JOptionPane.showMessageDialog(null, "PayPal API user name is empty.");
            return;
        }
        // The part of the API user name before "_api" must match the e-mail's local part.
        if(payPalEmail.indexOf('@') > 0 && payPalAPIUserName.indexOf("_api") > 0) {
            String emailSubstring = payPalEmail.substring(0, payPalEmail.indexOf('@'));
            String usernameSubstring = payPalAPIUserName.substring(0, payPalAPIUserName.indexOf("_api"));
            if(emailSubstring.compareTo(usernameSubstring) != 0) {
                JOptionPane.showMessageDialog(null, "PayPal API user name does not coincided with E-mail.");
                return;
            }
        }
        else {
            // Reached when the e-mail has no '@' or starts with it, or when the user name lacks
            // "_api" or starts with it, because both tests require an index above zero.
            JOptionPane.showMessageDialog(null, "PayPal API user name is not correct.");
            return;
        }
        if(payPalAPIPassword.length() <= 0) {
            JOptionPane.showMessageDialog(null, "PayPal API password is empty.");
            return;
        }
        // The combo box is filled only from the locales table and is not editable, so this mainly
        // guards against having no selection.
        if(currencyCode == null || currencyCode.length() == 0) {
            JOptionPane.showMessageDialog(null, "Invalid currency.");
            return;
        }
        if(serviceUrl.length() <= 0) {
            JOptionPane.showMessageDialog(null, "Service url is empty.");
            return;
        }
        if(paymentUrl.length() <= 0) {
            JOptionPane.showMessageDialog(null, "Payment url is empty.");
            return;
        }
        // Every value is written only after all checks pass, so a rejected entry never leaves
        // preferences partly updated. The generated database key is saved here for the first time.
        prefs.put("dbkey", dbKey);
        prefs.put("paypal_email", payPalEmail);
        prefs.put("paypal_api_username", payPalAPIUserName);
        prefs.put("paypal_api_password", payPalAPIPassword);
        prefs.put("paypal_api_signature", payPalAPISignature);
        prefs.put("currency", currencyCode);
        prefs.put("serviceUrl", serviceUrl);
        prefs.put("paymentUrl", paymentUrl);
        prefs.put("kodekeyServiceUrl", kodekeyServiceUrl);
        try {
            // A failed flush is only printed; the dialog still closes with a true result.
            prefs.flush();
        } catch (BackingStoreException exception) {
            exception.printStackTrace();
        }
        dialogResult = true;
        setVisible(false);
        dispose();
    }

    /**
     * Sets the result to false explicitly, the same value a window close leaves, so the caller
     * treats both as cancelled.
     */
    public void btnCancelClicked(ActionEvent e) {
        dialogResult = false;
        setVisible(false);
        dispose();
    }
}
