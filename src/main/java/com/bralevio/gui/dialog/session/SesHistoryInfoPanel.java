/*
 * Shows one SesHistory read-only: session, studio and relay server names, the user with role and
 * join and leave times, and the option flags with media output formats. The constructor builds a
 * two-column GridBag form once through setupGui. updateHistory then fills the labels from the
 * history's member and session properties. Option flags are shown by enabling or disabling labels
 * with fixed text, and the format labels appear only when a video mixer was used.
 */
package com.bralevio.gui.dialog.session;

import com.bralevio.api.session.MemberProperty;
import com.bralevio.api.stream.IoParam;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.protocol.SessionProperty;
import com.bralevio.protocol.StreamInfo;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SesHistoryInfoPanel extends JPanel {
	private static final String STR_RELAY_SERVER = Messages.getString("SesHistoryInfoPanel.6");
	private static final String STR_USER = Messages.getString("SesHistoryInfoPanel.2");

	private static final String STR_SES_MEMBER = Messages.getString("SesHistoryInfoPanel.4");
	private static final String STR_JOIN_TIME = Messages.getString("SesHistoryInfoPanel.0");
	private static final String STR_LEAVE_TIME = Messages.getString("SesHistoryInfoPanel.1");

	private static final String STR_OPTION_SETTINGS = Messages.getString("SesHistoryInfoPanel.9");
	private static final String STR_AUTO_RECV = Messages.getString("SesHistoryInfoPanel.8");
	private static final String STR_SVM_USED = Messages.getString("SesHistoryInfoPanel.7");
	private static final String STR_PVM_USED = Messages.getString("SesHistoryInfoPanel.10");

	/**
	 * Takes the member name and the role, in that order.
	 */
	private static final String FSTR_USER_AND_ROLE = Messages.getString("SesHistoryInfoPanel.5");
	private static final String FSTR_VM_OUT_FORMAT = Messages.getString("SesHistoryInfoPanel.11");
	private static final String FSTR_AM_OUT_FORMAT = Messages.getString("SesHistoryInfoPanel.12");

	// GUI parts for session history
	private JLabel labSesName = null;
	private JLabel labStudioNameAndNo = null;
	private JLabel labPortalSvr = null;
	private JLabel labUserAndRole = null;
	private JLabel labJoinTime = null;
	private JLabel labLeaveTime = null;
	private JLabel labAutoRecv = null;
	private JLabel labSvmUsed = null;
	private JLabel labPvmUsed = null;
	/**
	 * Format labels; their text is set and their visibility switched in updateOptionSettings.
	 */
	private JLabel labVidFmt = null, labAudFmt = null;

	//------------------------------------------------------------
	// Constructor
	//------------------------------------------------------------

	SesHistoryInfoPanel() {
		setupGui();
	}

	//------------------------------------------------------------
	// Utility methods for parent
	//------------------------------------------------------------

	void updateHistory(SesHistory sesHis) {
		// A null history is ignored, leaving the previous contents on screen.
		if( sesHis ==  null ) { return; }

		// get properties recorded in the history
		MemberProperty memProp = sesHis.getMemberProperty();
		// The history must have a member property; the session property comes from it.
		SessionProperty sesProp = memProp.getSessionProperty();

		updateSesInfo(sesProp);
		updateUserInfo(sesHis, memProp);
		updateOptionSettings(sesProp, memProp);
	}

	//------------------------------------------------------------
	// Utility methods for internal use
	//------------------------------------------------------------

	private void updateSesInfo(SessionProperty sesProp) {
		labSesName.setText(sesProp.getSessionName());
		labStudioNameAndNo.setText(sesProp.getStudioName());
		// The portal server name is shown beside the relay server caption.
		labPortalSvr.setText(sesProp.getPortalServerName());
	}

	private void updateUserInfo(SesHistory sesHis, MemberProperty memProp) {
		// The role shown is always the session-member text.
		String role = STR_SES_MEMBER;
		labUserAndRole.setText(String.format(FSTR_USER_AND_ROLE,
				memProp.getMemberName(), role));
		labJoinTime.setText(sesHis.getJoinTime());
		labLeaveTime.setText(sesHis.getLeaveTime());
	}

	private void updateOptionSettings(
			SessionProperty sesProp, MemberProperty memProp) {
		// set auto receive
		labAutoRecv.setEnabled(memProp.isAutoReceive());

		// set shared video/audio mixer
		boolean isSvmUsed = memProp.isSharedVideoMixerUsed();
		// An enabled label marks the option as used; a disabled one is greyed out.
		labSvmUsed.setEnabled(isSvmUsed);

		// set private video/audio mixer
		boolean isPvmUsed = memProp.isPrivateVideoMixerUsed();
		labPvmUsed.setEnabled(isPvmUsed);

		// set description of media output format
		IoParam vidOutMap = null;
		IoParam audOutMap = null;
		// When the shared mixer is used, the video format comes from the session export output,
		// but the audio format still comes from the private audio mixer.
		if( isSvmUsed ) {
			StreamInfo vidOutInf = sesProp.getExportOutput();
			vidOutMap = vidOutInf.restoreVideoParam();

			StreamInfo audOutInf = memProp.getMemberRuntimeInfo().getPrivateAudioMixerOutputInfo();
			audOutMap = audOutInf.restoreAudioParam();
		} else if( isPvmUsed ) {
			StreamInfo vidOutInf = memProp.getMemberRuntimeInfo().getPrivateVideoMixerOutputInfo();
			vidOutMap = vidOutInf.restoreVideoParam();

			StreamInfo audOutInf = memProp.getMemberRuntimeInfo().getPrivateAudioMixerOutputInfo();
			audOutMap = audOutInf.restoreAudioParam();
		}

		// Both maps stay null when neither mixer was used, which hides both format labels; e.g.
		// shared off and private on takes the video and audio formats from the private mixer
		// outputs.
		if( vidOutMap != null ) {
			labVidFmt.setText(String.format(FSTR_VM_OUT_FORMAT, vidOutMap.getStreamFormat().toString()));
			labVidFmt.setVisible(true);
		} else {
			labVidFmt.setVisible(false);
		}

		if( audOutMap != null ) {
			labAudFmt.setText(String.format(FSTR_AM_OUT_FORMAT, audOutMap.getStreamFormat().toString()));
			labAudFmt.setVisible(true);
		} else {
			labAudFmt.setVisible(false);
		}
	}

	//------------------------------------------------------------
	// GUI setup
	//------------------------------------------------------------

	private void setupGui() {
		JPanel pnlGrid = new JPanel(new GridBagLayout());
		// gbcL places captions in column 0 and gbcR places values in column 1; with gridy RELATIVE
		// each caption and value pair lands on the next row.
		GridBagConstraints gbcL = new GridBagConstraints();
		GridBagConstraints gbcR = new GridBagConstraints();

		// prepare GridBagConstraints
		gbcR.fill = GridBagConstraints.BOTH;
		gbcL.fill = GridBagConstraints.BOTH;
		gbcR.gridy = GridBagConstraints.RELATIVE;
		gbcL.gridy = GridBagConstraints.RELATIVE;
		gbcL.gridx = 0;
		gbcL.gridwidth = 1;

		// setup components
		gbcR.gridx = 1;
		// Only the value column takes extra width when the panel widens.
		gbcR.weightx = 1.0;

		setupGuiforSesInfo(pnlGrid, gbcL, gbcR);
		setupGuiforUserInfo(pnlGrid, gbcL, gbcR);
		setupGuiforOptionSettings(pnlGrid, gbcL, gbcR);

		// add grid panel
		this.setLayout(new BorderLayout());
		// Placed at NORTH so the rows keep their preferred height and stay at the top.
		this.add(pnlGrid, BorderLayout.NORTH);
	}

	private void setupGuiforSesInfo(JPanel pnlGrid, GridBagConstraints gbcL, GridBagConstraints gbcR) {
		// Each group starts with a larger-top inset, and later rows in the group use the smaller
		// one.
		gbcL.insets = gbcR.insets = GuiConstants.INSETS_T24_B01_LR08;

		labSesName = new JLabel("");
		// The session and studio captions are shared with StudioDialog.
		pnlGrid.add(new JLabel(StudioDialog.STR_SESSION_NAME), gbcL);
		pnlGrid.add(labSesName, gbcR);

		gbcL.insets = gbcR.insets = GuiConstants.INSETS_T04_B01_LR08;

		labStudioNameAndNo = new JLabel("");
		pnlGrid.add(new JLabel(StudioDialog.STR_STUDIO_NAME), gbcL);
		pnlGrid.add(labStudioNameAndNo, gbcR);

		labPortalSvr = new JLabel("");
		pnlGrid.add(new JLabel(STR_RELAY_SERVER), gbcL);
		pnlGrid.add(labPortalSvr, gbcR);
	}

	private void setupGuiforUserInfo(
			JPanel pnlGrid, GridBagConstraints gbcL, GridBagConstraints gbcR) {
		gbcL.insets = gbcR.insets = GuiConstants.INSETS_T16_B01_LR08;
		labUserAndRole = new JLabel("");
		pnlGrid.add(new JLabel(STR_USER), gbcL);
		pnlGrid.add(labUserAndRole, gbcR);

		gbcL.insets = gbcR.insets = GuiConstants.INSETS_T04_B01_LR08;
		labJoinTime = new JLabel("");
		pnlGrid.add(new JLabel(STR_JOIN_TIME), gbcL);
		pnlGrid.add(labJoinTime, gbcR);

		labLeaveTime = new JLabel("");
		pnlGrid.add(new JLabel(STR_LEAVE_TIME),  gbcL);
		pnlGrid.add(labLeaveTime, gbcR);
	}

	private void setupGuiforOptionSettings(
			JPanel pnlGrid, GridBagConstraints gbcL, GridBagConstraints gbcR) {
		gbcL.insets = gbcR.insets = GuiConstants.INSETS_T16_B01_LR08;

		gbcL.weightx = 1.0;
		// From here gbcL spans both columns with full weight; every option label below is added
		// with gbcL alone, so each fills a whole row.
		gbcL.gridwidth = 2;
		pnlGrid.add(new JLabel(STR_OPTION_SETTINGS), gbcL);

		gbcL.insets = gbcR.insets = GuiConstants.INSETS_T04_B01_LR08;
		labAutoRecv = new JLabel(STR_AUTO_RECV);
		// Starts disabled and is enabled by updateHistory when the option was used.
		labAutoRecv.setEnabled(false);
		pnlGrid.add(labAutoRecv, gbcL);

		// The larger inset separates the mixer flags from the auto-receive row.
		gbcL.insets = gbcR.insets = GuiConstants.INSETS_T16_B01_LR08;
		labSvmUsed = new JLabel(STR_SVM_USED);
		labSvmUsed.setEnabled(false);
		pnlGrid.add(labSvmUsed, gbcL);

		gbcL.insets = gbcR.insets = GuiConstants.INSETS_T04_B01_LR08;
		labPvmUsed = new JLabel(STR_PVM_USED);
		labPvmUsed.setEnabled(false);
		pnlGrid.add(labPvmUsed, gbcL);

		labVidFmt = new JLabel("");
		// Hidden until updateHistory finds a video format to show.
		labVidFmt.setVisible(false);
		pnlGrid.add(labVidFmt,  gbcL);

		labAudFmt = new JLabel("");
		// Hidden until updateHistory finds an audio format to show.
		labAudFmt.setVisible(false);
		pnlGrid.add(labAudFmt,  gbcL);
	}

}
