/*
 * Shows a modal dialog that lists studio statuses on the left and shows details of the selected
 * one on the right. The constructor builds every component once through setupGui, and showDialog
 * refills the list and clears the details on each opening. Selecting a list entry reaches
 * evHn_StudioSelected through valueChanged, which rewrites the labels and the user list. Because
 * the dialog is modal, showDialog blocks until the Close button hides it.
 */
package com.bralevio.gui.dialog.session;

import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.protocol.StudioInfo;
import com.bralevio.protocol.StudioStatus;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class StudioDialog extends JDialog implements ListSelectionListener, ActionListener {

	/**
	 * These three captions are package-private, unlike the string constants below, so they are
	 * visible to other classes in this package.
	 */
	static final String STR_SESSION_NAME = Messages.getString("StudioDialog.9");


	static final String STR_STUDIO_NAME = Messages.getString("StudioDialog.4");

	static final String STR_STUDIO_ID = Messages.getString("StudioDialog.10");


	//
	// Constants - string
	//

	private static final String STR_STUDIO_LIST = Messages.getString("StudioDialog.0");

	private static final String STR_STUDIO_STAT = Messages.getString("StudioDialog.1");

	/**
	 * One of these two texts fills the status field, chosen by the usage status's isOccupied flag.
	 */
	private static final String STR_STUDIO_OCCUPIED = Messages.getString("StudioDialog.7");

	private static final String STR_STUDIO_AVAILABLE = Messages.getString("StudioDialog.8");

	private static final String STR_STUDIO_USERS = Messages.getString("StudioDialog.5");

	private static final String STR_CLOSE = Messages.getString("StudioDialog.3");
	

	//
	// Constants - dimension
	//

	private static final Dimension DIM_DIALOG = new Dimension(640, 400);


	//
	// GUI resources
	//

	private DefaultListModel<StudioStatus> mdlStudioStat = null;
	/**
	 * Its selection is the only thing that fills the detail labels and the user list.
	 */
	private JList<StudioStatus> lstStudioStat = null;
	private JLabel labStudioName = null;
	private JLabel labStudioId = null;
	private JLabel labStudioStat = null;
	private JLabel labSesName = null;
	private JLabel labUserList = null;
	private DefaultListModel<String> mdlUserList = null;


	//
	// Public Methods
	//

	/**
	 * (interface "ListSelectionListener") Event handler (JList)
	 *
	 * @param   ev		event ID
	 */
	@Override
	public void valueChanged(ListSelectionEvent ev)
	{
		// Null when nothing is selected, for example while the model is being emptied, so the
		// details are left as they are.
		StudioStatus studioStat = lstStudioStat.getSelectedValue();
		if (studioStat != null) {
			evHn_StudioSelected(studioStat);
		}
	}

	/**
	 * (interface "ActionListener") Event handler (JComponent)
	 *
	 * @param   ev		event ID
	 */
	@Override
	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();
		// A JButton's action command defaults to its text, so this matches the Close button as
		// long as its label stays STR_CLOSE.
		if (cmd.equals(STR_CLOSE)) {
			actHn_Close();
		}
	}

	//
	// Constructor
	//

	/**
	 * @param	dlgOwner	dialog owner
	 */
	StudioDialog(Frame dlgOwner)
	{
		// The true flag makes the dialog modal.
		super(dlgOwner, STR_STUDIO_LIST, true);

		// Creates the models and labels that showDialog and the handlers use, so it must run
		// before any other method.
		setupGui();
	}


	//
	// Package methods
	//

	/**
	 * Shows this dialog.
	 *
	 * @param	parent		parent component
	 */
	void showDialog(Component parent, StudioStatus[] array)
	{
		// Emptying the model first keeps entries from an earlier opening from piling up; the array
		// must not be null, and an empty one leaves the list empty.
		mdlStudioStat.removeAllElements();
		for (StudioStatus studioStat : array) {
			mdlStudioStat.addElement(studioStat);
		}
		// After a refill nothing is selected, so old details are blanked.
		clearStudioInfo();

		setLocationRelativeTo(parent);
		// Blocks here until actHn_Close hides the dialog.
		setVisible(true);
	}


	//
	// Private methods
	//

	/**
	 * Sets up dialog GUI.
	 */
	private void setupGui()
	{
		Component titlePane = setupTitlePane();
		Component mainPane = setupMainPane();
		Component btnPane = setupButtonPane();

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(titlePane, BorderLayout.NORTH);
		contentPane.add(mainPane, BorderLayout.CENTER);
		contentPane.add(btnPane, BorderLayout.SOUTH);

		setSize(DIM_DIALOG);
		// With the size equal to the minimum, the dialog cannot be shrunk below 640 by 400.
		setMinimumSize(DIM_DIALOG);
	}

	private Component setupTitlePane()
	{
		JLabel labTitle = new JLabel(STR_STUDIO_LIST);
		labTitle.setFont(GuiConstants.FONT_TITLE_20PT);

		Box box = Box.createHorizontalBox();
		box.add(labTitle);

		box.setBorder(GuiConstants.BDR_NORTH_PANE);
		return box;
	}

	private Component setupMainPane()
	{
		Component listPanel = setupStudioListPanel();
		Component infoPanel = setupStudioInfoPanel();

		// One row and two columns give the list and the info panel equal widths.
		GridLayout layout = new GridLayout(1, 2);
		JPanel panel = new JPanel(layout);
		panel.add(listPanel);
		panel.add(infoPanel);

		panel.setBorder(GuiConstants.BDR_EMPTY_LR24);
		return panel;
	}

	private Component setupStudioListPanel()
	{
		// (Center) JScrollPane --> JList
		mdlStudioStat = new DefaultListModel<StudioStatus>();
		lstStudioStat = new JList<StudioStatus>(mdlStudioStat);
		// Single selection makes getSelectedValue identify exactly one studio.
		lstStudioStat.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		lstStudioStat.addListSelectionListener(this);

		JScrollPane lstPane = new JScrollPane(lstStudioStat);
		lstPane.setBorder(GuiConstants.BDR_EMPTY_ETCHED_8);

		JPanel listPanel = new JPanel(new BorderLayout());
		listPanel.add(lstPane, BorderLayout.CENTER);

		return listPanel;
	}

	private Component setupStudioInfoPanel()
	{
		//
		// (North of infoPanel) GridBagLayout
		//
		JPanel pnlGrid = new JPanel(new GridBagLayout());
		GridBagConstraints gbcL = new GridBagConstraints();		// Left side
		GridBagConstraints gbcR = new GridBagConstraints();		// Right side
		gbcR.fill = GridBagConstraints.BOTH;
		gbcL.fill = GridBagConstraints.BOTH;

		// (Name of the studio)
		gbcR.gridy = GridBagConstraints.RELATIVE;
		// With gridx fixed and gridy RELATIVE, each add lands below the last component in that
		// column, so captions stack in column 0 and values in column 1.
		gbcL.gridy = GridBagConstraints.RELATIVE;
		gbcL.gridx = 0;
		gbcL.gridwidth = 1;
		gbcR.gridx = 1;
		// Only the value column takes extra width.
		gbcR.weightx = 1;
		gbcL.insets = gbcR.insets = GuiConstants.INSETS_T08_B01_LR08;

		labStudioName = new JLabel("");
		pnlGrid.add(new JLabel(STR_STUDIO_NAME), gbcL);
		pnlGrid.add(labStudioName, gbcR);

		// (ID of the studio)
		labStudioId = new JLabel("");
		pnlGrid.add(new JLabel(STR_STUDIO_ID), gbcL);
		pnlGrid.add(labStudioId, gbcR);

		// (Status of the studio)
		labStudioStat = new JLabel("");
		pnlGrid.add(new JLabel(STR_STUDIO_STAT), gbcL);
		pnlGrid.add(labStudioStat, gbcR);

		// (Session name)
		labSesName = new JLabel("");
		pnlGrid.add(new JLabel(STR_SESSION_NAME), gbcL);
		pnlGrid.add(labSesName, gbcR);

		//
		// (Center of infoPanel) JLabel and JScrollPane
		//
		labUserList = new JLabel(STR_STUDIO_USERS);
		// The users caption spans both columns with a larger top gap; this changes gbcL, so any
		// row added after it would inherit these settings.
		gbcL.insets = GuiConstants.INSETS_T16_B01_LR08;
		gbcL.weightx = 1;
		gbcL.gridwidth = 2;
		pnlGrid.add(labUserList, gbcL);

		mdlUserList = new DefaultListModel<String>();
		// Only the model is kept in a field, because filling it is all the handlers need.
		JList<String> lstUsers = new JList<String>(mdlUserList);
		lstUsers.setBackground(GuiConstants.CLR_TEXT_BACKGROUND);

		JScrollPane lstPane = new JScrollPane(lstUsers);
		lstPane.setBorder(GuiConstants.BDR_EMPTY_ETCHED_8);

		JPanel infoPanel = new JPanel(new BorderLayout());
		infoPanel.add(pnlGrid, BorderLayout.NORTH);
		infoPanel.add(lstPane, BorderLayout.CENTER);

		return infoPanel;
	}

	private Component setupButtonPane()
	{
		JButton btnClose = new JButton(STR_CLOSE);
		btnClose.addActionListener(this);

		// Layout the button
		JPanel panel = new JPanel();
		panel.add(btnClose);

		panel.setBorder(GuiConstants.BDR_SOUTH_PANE);
		return panel;
	}

	/**
	 * Clears the studio information.
	 */
	private void clearStudioInfo()
	{
		labStudioName.setText("");
		labStudioId.setText("");
		labStudioStat.setText("");
		labSesName.setText("");

		// Re-enabled because the previous selection may have been the open studio, which disables
		// it.
		labUserList.setEnabled(true);
		mdlUserList.removeAllElements();
	}

	/**
	 * Studio is selected in the list.
	 */
	private void evHn_StudioSelected(StudioStatus studioStat)
	{
		// The user list is only appended to below, so clearing first stops users of the previous
		// studio from staying.
		clearStudioInfo();

		StudioInfo studioInf = studioStat.getStudioInfo();
		labStudioName.setText(studioInf.getStudioName());

		String studioId = studioInf.getStudioId();
		labStudioId.setText(studioId);

		// Shows the available text unless the usage status reports the studio as occupied.
		String stat = STR_STUDIO_AVAILABLE;
		boolean isOccupied = studioStat.getUsageStatus().isOccupied();
		if (isOccupied) {
			stat = STR_STUDIO_OCCUPIED;
		}
		labStudioStat.setText(stat);

		labSesName.setText(studioStat.getUsageStatus().getSessionName());

		// The open studio has no user list
		String openStudioId = StudioInfo.getOpenStudioInfo().getStudioId();
		// The open studio is recognized by its id matching StudioInfo.getOpenStudioInfo; for it
		// the caption is disabled and the list stays empty from clearStudioInfo.
		if (!openStudioId.equals(studioId)) {
			labUserList.setEnabled(true);
			String[] users = studioInf.getUserNames();
			// A null user array leaves the list empty.
			if (users != null) {
				for (String name : users) {
					mdlUserList.addElement(name);
				}
			}
		}
		else {
			labUserList.setEnabled(false);
		}
	}

	/**
	 * Closes dialog.
	 */
	private void actHn_Close()
	{
		// Hiding rather than disposing returns control to showDialog's caller and keeps the dialog
		// for the next opening.
		setVisible(false);
	}
}
