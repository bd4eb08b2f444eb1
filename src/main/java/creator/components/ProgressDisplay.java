package creator.components;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.jets3t.service.multithread.CancelEventTrigger;

/**
 * Progress window: status and details text, a bar, and an optional cancel button
 */
public class ProgressDisplay extends JDialog
{
	/**
	 * Status text
	 */
	private JLabel __statusLabel = new JLabel();
	/**
	 * Details text
	 */
	private JLabel __detailsLabel = new JLabel();
	/**
	 * Bar
	 */
	private JProgressBar __progressBar = new JProgressBar();

	/**
	 * Constructor
	 * 
	 * @param owner Owner
	 * @param title Title
	 * @param statusText Status text
	 * @param detailsText Details text
	 * @param minValue Bar minimum
	 * @param maxValue Bar maximum; with no range above the minimum the bar runs indeterminate
	 * @param cancelButtonText Cancel button text, null for no button
	 * @param cancelEventTrigger Told when cancel is pressed
	 */
	public ProgressDisplay(Frame owner, String title, String statusText, String detailsText,
			int minValue, int maxValue, String cancelButtonText, final CancelEventTrigger cancelEventTrigger)
	{
		super(owner, title, false);
		// Texts
		JPanel panel = new JPanel(new GridLayout(0, 1, 4, 4));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(__statusLabel);
		panel.add(__progressBar);
		panel.add(__detailsLabel);
		updateStatusMessages(statusText, detailsText);
		// Bar
		__progressBar.setMinimum(minValue);
		__progressBar.setMaximum(maxValue);
		__progressBar.setIndeterminate(maxValue <= minValue);
		getContentPane().add(panel, BorderLayout.CENTER);
		// Cancel button
		if (cancelButtonText != null && cancelEventTrigger != null)
		{
			JButton cancelButton = new JButton(cancelButtonText);
			cancelButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					cancelEventTrigger.cancelTask(ProgressDisplay.this);
				}
			});
			JPanel buttons = new JPanel();
			buttons.add(cancelButton);
			getContentPane().add(buttons, BorderLayout.SOUTH);
		}
		setSize(360, 150);
		setLocationRelativeTo(owner);
	}
	/**
	 * Show the window without blocking the caller
	 */
	public void startDialog()
	{
		setVisible(true);
	}
	/**
	 * Move the bar
	 * 
	 * @param value Value
	 */
	public void updateProgress(int value)
	{
		__progressBar.setValue(value);
	}
	/**
	 * Set the texts; a null text shows blank
	 * 
	 * @param statusText Status text
	 * @param detailsText Details text
	 */
	public void updateStatusMessages(String statusText, String detailsText)
	{
		__statusLabel.setText(statusText == null ? " " : statusText);
		__detailsLabel.setText(detailsText == null ? " " : detailsText);
	}
}
