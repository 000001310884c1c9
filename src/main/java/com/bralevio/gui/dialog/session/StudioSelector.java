/*
 * Wraps a combo box of free studios, with a placeholder entry always first. reset fills the model,
 * and each selection change reaches actHn_StudioSelected through the action listener, which
 * records the choice in isSelected and selectedStudio. The getters read those two fields and
 * return null while the placeholder or nothing has been chosen.
 */
package com.bralevio.gui.dialog.session;

import com.bralevio.protocol.SessionProperty;
import com.bralevio.protocol.StudioInfo;
import com.bralevio.protocol.StudioStatus;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class StudioSelector implements ActionListener {

	//
	// Constants
	//

	private static final String STR_DESC_STUDIO = Messages.getString("StudioSelector.0");

	private static final String STR_SERVER_UNAVAILABLE = Messages.getString("RelayServerSelector.2");


	//
	// GUI resources
	//

	private Component baseComp = null;

	private String defSesName = null;

	private JComboBox<StudioStatus> cmbStudioStat = null;
	private DefaultComboBoxModel<StudioStatus> mdlStudioStat = null;
	/**
	 * The placeholder is built with null studio info, so it is never stored as a result, since the
	 * getters would dereference that info.
	 */
	private StudioStatus descElem = null;


	//
	// Selection results
	//

	private boolean isSelected = false;

	/**
	 * Null whenever isSelected is false.
	 */
	private StudioStatus selectedStudio = null;


	//
	// Public Methods
	//

	/**
	 * (interface "ActionListener") Event handler (JComponent)
	 *
	 * @param   ev		event ID
	 */
	@Override
	public void actionPerformed(ActionEvent ev)
	{
		// Only events from this selector's own combo box count.
		if (cmbStudioStat == ev.getSource()) {
			actHn_StudioSelected();
		}
	}

	//
	// Constructor
	//

	/**
	 * @param	baseComp	base component
	 */
	StudioSelector(Component baseComp)
	{
		this.baseComp = baseComp;
		defSesName = SessionProperty.getDefaultSessionName();

		mdlStudioStat = new DefaultComboBoxModel<StudioStatus>();
		cmbStudioStat = new JComboBox<StudioStatus>(mdlStudioStat);
		cmbStudioStat.addActionListener(this);

		descElem = new StudioStatus(null, false, null, STR_DESC_STUDIO);
	}


	//
	// Package methods
	//

	Component getComponent()
	{
		return cmbStudioStat;
	}

	void reset()
	{
		mdlStudioStat.removeAllElements();
		// Adding the first element to an empty DefaultComboBoxModel selects it, so the placeholder
		// becomes selected and the results are cleared.
		mdlStudioStat.addElement(descElem);
	}

	void reset(List<StudioStatus> lsStudioStat)
	{
		mdlStudioStat.removeAllElements();
		mdlStudioStat.addElement(descElem);

		// Add free studio
		if (lsStudioStat != null) {
			for (StudioStatus studioStat : lsStudioStat) {
				// Occupied studios are left out, so only free ones can be chosen.
				if (!studioStat.getUsageStatus().isOccupied()) {
					mdlStudioStat.addElement(studioStat);
				}
			}
		}

		int size = mdlStudioStat.getSize();
		// A size of 2 means the placeholder plus one free studio, e.g. three studios with two
		// occupied; that studio is selected, and the combo box's action event records it as the
		// result.
		if (size == 2) {
			// Select only available studio
			Object item = mdlStudioStat.getElementAt(1);
			mdlStudioStat.setSelectedItem(item);
		}
	}

	boolean isSelected()
	{
		return isSelected;
	}

	/**
	 * @return	relay server address of the selected studio / null when none
	 */
	String getRelayServerAddress()
	{
		String svrAddr = null;
		if (selectedStudio != null) {
			svrAddr = selectedStudio.getUsageStatus().getServerAddress();
		}
		return svrAddr;
	}

	String getStudioName()
	{
		String studioName = null;

		if (selectedStudio != null) {
			StudioInfo studioInf = selectedStudio.getStudioInfo();
			studioName = studioInf.getStudioName();
		}
		return studioName;
	}

	String getStudioID()
	{
		String studioID = null;
		if (selectedStudio != null) {
			StudioInfo studioInf = selectedStudio.getStudioInfo();
			studioID = studioInf.getStudioId();
		}
		return studioID;
	}


	//
	// Private methods
	//

	/**
	 * Studio is selected in the list.
	 */
	private void actHn_StudioSelected()
	{
		StudioStatus selected = (StudioStatus)cmbStudioStat.getSelectedItem();
		// Null while the model is empty, for example during removeAllElements; the previous result
		// is kept until the placeholder is re-added.
		if (selected == null) {
			return;
		}
		// Identity comparison with the one placeholder instance.
		if (selected == descElem) {
			setResults(false, null);
		}
		else {
			setResults(true, selected);
		}
	}

	private void setResults(boolean isSelected, StudioStatus studioStat)
	{
		this.isSelected = isSelected;
		selectedStudio = studioStat;
	}
}
