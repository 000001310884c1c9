package com.bralevio.gui.dialog.session;

import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.VideoFormat;
import com.bralevio.protocol.PerformerIo;
import com.bralevio.protocol.SessionProperty;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * This class provides GUI components for selecting the active session.
 */
public class SesPropSelector
implements ActionListener {
	//====================================================
	// consts
	/** The description item shown at the top of the drop down list. */
	private static final String STR_DESC_SES_PROP =Messages.getString("SesPropSelector.0"); //$NON-NLS-1$

	/** A message displays the drop down list is empty. */
	private static final String STR_SERVER_UNAVAILABLE =Messages.getString("RelayServerSelector.2"); //$NON-NLS-1$

	//====================================================
	// variables
	/** The base component for using the modal-dialog. */
	private Component baseComp =null;
	/** The panel showing the setup-panel of private mixing. */
	private PrivateMixerSetupPanel pnlMixSetup =null;
	/** The combo-box showing the session-property list. */
	private JComboBox<SessionProperty> cmbSesProp =null;
	/** The model of the combo-box. */
	private DefaultComboBoxModel<SessionProperty> mdlSesProp =null;
	/** The element indicates description. */
	private SessionProperty descElem =null;
	/** The flag indicates item is selected. */
	private boolean isSelected =false;
	/** The session-property selected by user. */
	private SessionProperty selectedSesProp =null;

	//====================================================
	/**
	 * {@inheritDoc}
	 * Handles selection of a drop down list item.
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {
		// The combo box fires for programmatic selection changes as well as user picks, including
		// those made by reset.
		if (cmbSesProp ==ev.getSource()) {
			actHn_SesPropSelected();
		}
	}
	/**
	 * Constructs an instance.
	 * @param baseComp the base component for using the modal-dialog.
	 */
	SesPropSelector(Component baseComp) {
		this.baseComp =baseComp;

		mdlSesProp =new DefaultComboBoxModel<SessionProperty>();
		cmbSesProp =new JComboBox<SessionProperty>(mdlSesProp);
		cmbSesProp.addActionListener(this);

		// A placeholder entry compared by identity in actHn_SesPropSelected; choosing it clears
		// the selection.
		descElem =new SessionProperty();
		descElem.setSessionName(STR_DESC_SES_PROP);
	}

	/**
	 * Sets associated private mixer setup-panel.
	 * @param pnlMixSetup - instance of {@link PrivateMixerSetupPanel}.
	 */
	void setPrivateMixerSetupPanel(PrivateMixerSetupPanel pnlMixSetup) {
		this.pnlMixSetup =pnlMixSetup;
	}

	/**
	 * Returns a component to be added on the application panel.
	 * @return an instance of {@code javax.swing.JComponent}.
	 */
	Component getComponent() {
		return cmbSesProp;
	}

	/**
	 * Resets the drop-down list with a description item.
	 */
	void reset() {
		mdlSesProp.removeAllElements();
		mdlSesProp.addElement(descElem);
	}

	/**
	 * Resets the drop-down list with the argument.
	 * @param sesProp a instance of {@link SessionProperty}
	 * to rest the drop-down list.
	 */
	void reset(SessionProperty sesProp) {
		mdlSesProp.removeAllElements();
		// Replaces the list with a single entry and no description item.
		mdlSesProp.addElement(sesProp);
	}

	/**
	 * Resets the drop-down list with the given session-properties and
	 * selects the only one if there is just one available.
	 * @param lsSesProp the list of {@link SessionProperty}
	 */
	void reset(List<SessionProperty> lsSesProp) {
		mdlSesProp.removeAllElements();
		mdlSesProp.addElement(descElem);
		if (lsSesProp !=null) {
			for (SessionProperty sesProp : lsSesProp) {
				mdlSesProp.addElement(sesProp);
			}
		}
		// A size of 2 means the description plus exactly one real entry, which is then selected
		// automatically.
		if (mdlSesProp.getSize() ==2) {
			// There is only a session-property available.
			Object obj =mdlSesProp.getElementAt(1);
			// Setting the selected item fires an action event, so selection handling and the mixer
			// panel update run as if the user had picked it.
			mdlSesProp.setSelectedItem(obj);
		}
	}

	/**
	 * Enables/disables the session-property selector.
	 * @param isEnabled - when TRUE, enables the selector.
	 */
	void setEnabled(boolean isEnabled) {
		cmbSesProp.setEnabled(isEnabled);
	}

	/**
	 * Returns the state of the selector.
	 * @return TRUE, if user has selects a session-property.
	 */
	boolean isSelected() {
		return isSelected;
	}

	/**
	 * Returns a session-property selected.
	 * @return a instance of {@link SessionProperty} selected by user.
	 */
	SessionProperty getSesProperty() {
		SessionProperty sesProp =null;

		// Returns null until a real entry has been selected, or after the description entry is
		// chosen again.
		if (this.selectedSesProp !=null) {
			sesProp =this.selectedSesProp;
		}

		return sesProp;
	}

	//====================================================
	/**
	 * Handles selection of a drop down list item.
	 */
	private void actHn_SesPropSelected() {
		SessionProperty selected =(SessionProperty)cmbSesProp.getSelectedItem();
		// A null item occurs while the model is being emptied by removeAllElements.
		if (selected ==null) {
			return;
		}

		if (selected ==descElem) {
			isSelected =false;
			this.selectedSesProp =null;

			return;
		}

		isSelected =true;
		this.selectedSesProp =selected;

		// Set output format of SVM
		boolean useSvm =this.selectedSesProp.hasSharedVideoMixer();
		if (useSvm) {
			PerformerIo pfmrIo =selectedSesProp.getSharedVideoMixerIo();
			List<IoParam> lsOutPrm =pfmrIo.getOutputParamList();
			// Only the first output parameter is used; the list is taken to hold at least one
			// entry whenever a shared video mixer is present.
			IoParam outMap =lsOutPrm.get(0);
			VideoFormat svmOutFmt =(VideoFormat)outMap.getStreamFormat();

			// pnlMixSetup must be set through setPrivateMixerSetupPanel before any real entry is
			// selected.
			pnlMixSetup.setSvmOutputFormat(svmOutFmt);
		}
		// Set state of the setup panel
		pnlMixSetup.setSelectedSvm(useSvm);
		pnlMixSetup.setSelectableSvm(useSvm);
	}

	// End of class
}
