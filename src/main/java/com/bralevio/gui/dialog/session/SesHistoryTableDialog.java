package com.bralevio.gui.dialog.session;

import com.bralevio.api.util.Log;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.PopupMessage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * A dialog displaying a list of the previous sessions.
 */
public class SesHistoryTableDialog
extends JDialog
implements ActionListener, MouseListener, KeyListener {
	//====================================================
	// consts
	/** The string for the title of this dialog. */
	private static final String STR_SES_HISTORY =Messages.getString("SesHistoryDialog.0"); //$NON-NLS-1$
	/** The message for loading a session information from a list. */
	private static final String STR_FROM_HISTORY =Messages.getString("SesHistoryDialog.1"); //$NON-NLS-1$
	/** The message for loading a session information from a file. */
	private static final String STR_FROM_FILE =Messages.getString("SesHistoryDialog.2"); //$NON-NLS-1$
	/** The message for saving a session information to a file. */
	private static final String STR_TO_FILE =Messages.getString("SesHistoryDialog.8"); //$NON-NLS-1$
	/** The message for deleting selected rows. */
	private static final String STR_DELETE =Messages.getString("SesHistoryDialog.3"); //$NON-NLS-1$
	/** The message for canceling this dialog. */
	private static final String STR_CLOSE =Messages.getString("SesHistoryDialog.4"); //$NON-NLS-1$
	/** The message when no item is selected. */
	private static final String STR_NO_SELECTION_TO_DELETE =Messages.getString("SesHistoryDialog.5"); //$NON-NLS-1$
	/** The message when deleting session information file. */
	private static final String STR_DELETE_SELECTION =Messages.getString("SesHistoryDialog.6"); //$NON-NLS-1$
	/** The message when no item is selected. */
	private static final String STR_SELECT_ONE_OF_HISTORY =Messages.getString("SesHistoryDialog.7"); //$NON-NLS-1$

	/** The default height of table rows. */
	private static final int DEF_ROW_HEIGHT =20;
	//====================================================
	// variables
	/** The table showing information of session history. */
	private JTable tblSesHis =null;
	/** The table-model of the table*/
	private SesHistoryTableModel tmSesHis =null;
	/** The panel showing detailed information of selected session. */
	private SesHistoryInfoPanel infPanel =null;
	/** The session-history selected by user. */
	private SesHistory selectedSesHis =null;
	/** Indicates whether an item is selected */
	private boolean isOk =false;


	//====================================================
	/**
	 * Constructs an instance.
	 * @param dlgOwner the parent frame of this dialog.
	 */
	public SesHistoryTableDialog(Frame dlgOwner) {
		// The dialog is modal, so setVisible(true) in showDialogOnEdt blocks until one of the
		// handlers hides it again.
		super(dlgOwner, STR_SES_HISTORY, true);
		setupGui();
	}

	/**
	 * Shows this dialog and returns the isOk flag.
	 * @return status of user action
	 */
	public boolean showDialog(Component parent) {
		// Swing components must be touched only on the event dispatch thread, so a call from any
		// other thread is marshalled there and waits for the modal dialog to close.
		if (SwingUtilities.isEventDispatchThread()) {
			showDialogOnEdt(parent);
		} else {
			final Component _parent =parent;
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					/**
					 * {@inheritDoc}
					 */
					@Override
					public void run() {
						showDialogOnEdt(_parent);
					}
				});
			} catch (Exception ex) {
				// If the dispatch is interrupted or the dialog code throws, the error is only
				// logged and isOk keeps whatever value it had, normally false.
				Log.error(ex);
			}
		}
		// Read after the modal dialog has closed, so it reflects the button or key that hid it.
		return isOk;
	}

	/**
	 * Returns a session-history instance selected by user.
	 * @return an instance of {@link SesHistory} selected by user.
	 */
	public SesHistory getSesHistory() {
		return selectedSesHis;
	}

	/**
	 * {@inheritDoc}
	 * (Callback)Handles actions of buttons.
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {
		String cmd =ev.getActionCommand();
		// Buttons carry their label as the action command, so dispatch compares against the same
		// localized strings used to create them.
		if (cmd.equals(STR_FROM_HISTORY)) {
			actHn_FromHistory();
		}
		else if (cmd.equals(STR_FROM_FILE)) {
			actHn_FromFile();
		}
		else if (cmd.equals(STR_TO_FILE)) {
			actHn_ToFile();
		}
		else if (cmd.equals(STR_DELETE)) {
			actHn_Delete();
		}
		else if (cmd.equals(STR_CLOSE)) {
			actHn_Close();
		}
	}

	/**
	 * {@inheritDoc}
	 * (Callback)Called when the mouse is clicked on the list-item.
	 */
	@Override
	public void mouseClicked(MouseEvent ev) {
		// A double click first arrives as a click count of 1, which previews the row, and then as
		// 2, which accepts it as if the select button were pressed.
		int clickCount =ev.getClickCount();
		switch (clickCount) {
		case 1: {
			SesHistory history =getSelectedHistory();
			infPanel.updateHistory(history);
			break;
		}
		case 2:
			actHn_FromHistory();
			break;
		default:
			// nop
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void mouseEntered(MouseEvent ev) {
		// nop
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void mouseExited(MouseEvent ev) {
		// nop
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void mousePressed(MouseEvent ev) {
		// nop
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void mouseReleased(MouseEvent ev) {
		// nop
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void keyTyped(KeyEvent ev) {
		// nop
	}

	/**
	 * {@inheritDoc}
	 * (Callback)Called when a key is pressed while the table is focused.
	 */
	@Override
	public void keyPressed(KeyEvent ev) {
		int code =ev.getKeyCode();
		// Enter accepts the selected row, the same as a double click.
		if (code ==KeyEvent.VK_ENTER) {
			actHn_FromHistory();
		}
	}

	/**
	 * {@inheritDoc}
	 * (Callback)Called when a key is released while the table is focused.
	 */
	@Override
	public void keyReleased(KeyEvent ev) {
		// Handled on release rather than press so the table has already moved its selection before
		// the info panel is refreshed.
		int code =ev.getKeyCode();
		if (code ==KeyEvent.VK_UP
		||  code ==KeyEvent.VK_DOWN) {
			SesHistory history =getSelectedHistory();
			infPanel.updateHistory(history);
		}
	}

	/**
	 * Runs on the EventDispatchThread.
	 * Reloads the session history and shows this dialog.
	 */
	void showDialogOnEdt(Component parent) {
		// Cleared before each showing so a close without choosing never reports the previous
		// result.
		isOk =false;

		// Rereads the stored history every time the dialog opens, discarding rows from the
		// previous showing.
		tmSesHis.reloadSesHistory();

		setLocationRelativeTo(parent);
		setVisible(true);
	}

	/**
	 * Sets up GUI components of this dialog.
	 */
	private void setupGui() {
		Component	titlePane	=setupTitlePane();
		Component	mainPane	=setupMainPane();
		Component	btnPane		=setupButtonPane();
		Container	contentPane =getContentPane();
		{
			BorderLayout layout =new BorderLayout();
			contentPane.setLayout(layout);
			contentPane.add(titlePane, BorderLayout.NORTH);
			contentPane.add(mainPane, BorderLayout.CENTER);
			contentPane.add(btnPane, BorderLayout.SOUTH);
		}
		setSize(GuiConstants.DEF_DIALOG_WINDOW_SIZE);
		setMinimumSize(GuiConstants.DEF_DIALOG_WINDOW_SIZE);

		// Creates the native peer up front so the dialog is realizable before its first showing.
		addNotify();
	}

	/**
	 * Sets up a panel displaying the title of this dialog.
	 * @return an instance of {@code javax.swing.Box}.
	 */
	private Component setupTitlePane() {
		JLabel labTitle =new JLabel(STR_SES_HISTORY);
		labTitle.setFont(GuiConstants.FONT_TITLE_20PT);

		Box box =Box.createHorizontalBox();
		box.add(labTitle);
		box.setBorder(GuiConstants.BDR_NORTH_PANE);

		return box;
	}

	/**
	 * Sets up a panel displaying a list of previous sessions.
	 * @return an instance of {@code javax.swing.JComponent}.
	 */
	private Component setupMainPane() {
		Component table =createTablePanel();
		Component desc =createInfoPanel();

		JPanel panel =new JPanel(new GridLayout(1,2));
		panel.add(table);
		panel.add(desc);

		return panel;
	}

	/**
	 * Sets up a table showing a list of previous sessions.
	 * @return an instance of {@code javax.swing.JComponent}.
	 */
	private Component createTablePanel() {
		tmSesHis =new SesHistoryTableModel();
		tblSesHis =new JTable(tmSesHis);
		tblSesHis.addMouseListener(this);
		tblSesHis.addKeyListener(this);
		// The columns come from the model, which reports two columns: session name and join time.
		tblSesHis.createDefaultColumnsFromModel();
		tblSesHis.setRowSelectionAllowed(true);
		tblSesHis.setRowHeight(DEF_ROW_HEIGHT);
		// Sorting makes view rows differ from model rows, so every lookup by selection must go
		// through convertRowIndexToModel.
		tblSesHis.setAutoCreateRowSorter(true);

		JPanel panel =new JPanel(new BorderLayout());
		panel.add(new JScrollPane(tblSesHis), BorderLayout.CENTER);
		panel.setBorder(GuiConstants.BDR_INNER_MAIN);

		return panel;
	}

	/**
	 * Sets up a panel showing detailed information of selected session.
	 * @return an instance of {@code javax.swing.JComponent}.
	 */
	private Component createInfoPanel() {
		infPanel =new SesHistoryInfoPanel();
		infPanel.setBorder(GuiConstants.BDR_INNER_MAIN);

		return infPanel;
	}

	/**
	 * Sets up a panel displaying the buttons of this dialog.
	 * @return an instance of {@code javax.swing.Box}.
	 */
	private Component setupButtonPane() {
		JButton btnFromHistory =new JButton(STR_FROM_HISTORY);
		btnFromHistory.addActionListener(this);
		JButton btnFromFile =new JButton(STR_FROM_FILE);
		btnFromFile.addActionListener(this);
		JButton btnToFile =new JButton(STR_TO_FILE);
		btnToFile.addActionListener(this);
		JButton btnDel =new JButton(STR_DELETE);
		btnDel.addActionListener(this);
		JButton btnCancel =new JButton(STR_CLOSE);
		btnCancel.addActionListener(this);

		Box box =Box.createHorizontalBox();
		{
			box.setBorder(GuiConstants.BDR_SOUTH_BOX);
			box.add(btnFromHistory);
			box.add(btnFromFile);
			box.add(btnToFile);
			box.add(Box.createHorizontalGlue());
			box.add(btnDel);
			box.add(btnCancel);
		}

		return box;
	}

	/**
	 *	Handles the button for selecting a session from the history.
	 */
	private void actHn_FromHistory() {
		// The selection is stored in the field even when it is null, so getSesHistory returns null
		// after a failed attempt.
		selectedSesHis =getSelectedHistory();
		if (selectedSesHis !=null) {
			isOk =true;
			setVisible(false);
		}
		else {
			PopupMessage.message(this, STR_SELECT_ONE_OF_HISTORY);
		}
	}

	/**
	 * Returns session-history corresponding to selected row of the table.
	 */
	private SesHistory getSelectedHistory() {
		SesHistory selected =null;

		int selRowCnt =tblSesHis.getSelectedRowCount();
		// Only a single selected row counts; zero or several rows yield null.
		if (selRowCnt ==1) {
			int selRow =tblSesHis.getSelectedRow();
			// Converts the view index to the model index, needed because the table may be sorted.
			selRow =tblSesHis.convertRowIndexToModel(selRow);
			selected =tmSesHis.getSesHistory(selRow);
		}
		return selected;
	}

	/**
	 * Handles the button for loading a session from a file.
	 */
	private void actHn_FromFile() {
		SesHistoryFileDialog dialog =SesHistoryFileDialog.getInstance();
		selectedSesHis =dialog.loadFromFile(this);
		// A null result means the user cancelled or nothing was loaded; the dialog then stays open
		// and isOk is left unchanged.
		if (selectedSesHis ==null) {
			return;
		}

		isOk =true;
		setVisible(false);
	}

	/**
	 * Handles the button for saving the selected session to a file.
	 */
	private void actHn_ToFile() {
		SesHistory selected =getSelectedHistory();
		if (selected !=null) {
			SesHistoryFileDialog dialog =SesHistoryFileDialog.getInstance();
			dialog.saveToFile(this, selected);
		}
		else {
			PopupMessage.message(this, STR_SELECT_ONE_OF_HISTORY);
		}
	}

	/**
	 * Handles the button for deleting selected rows.
	 */
	private void actHn_Delete() {
		int[] selRows =tblSesHis.getSelectedRows();

		// Any number of rows may be deleted at once, unlike loading and saving, which need exactly
		// one.
		if (selRows !=null && 1 <=selRows.length) {
			boolean isOk =PopupMessage.confirmation(this, STR_DELETE_SELECTION);
			if (! isOk) {
				return;
			}

			// Converts selection-rows to model-rows
			int[] delRows =new int[selRows.length];
			for (int i =0; i < selRows.length; i++) {
				// Model indices are collected before any removal, since deleting would shift the
				// view rows.
				delRows[i] =tblSesHis.convertRowIndexToModel(selRows[i]);
			}
			tmSesHis.deleteRows(delRows);
		}
		else {
			PopupMessage.message(this, STR_NO_SELECTION_TO_DELETE);
		}
	}

	/**
	 *	Handles the button for closing this dialog.
	 */
	private void actHn_Close() {
		// Closing always reports no choice, even if a row is selected.
		isOk =false;
		setVisible(false);
	}

	// End of class
}
