/*
 * One row of the audio mixer: a MixInLabel, a mute toggle and a volume slider from 0 to 100 for
 * the input identified by a performer id. The row registers itself with AudioVolume under that id
 * when constructed, and as an AudioVolumePeer its slider and button can be read and set from
 * outside. The owner must call removePeerInstance when dropping the row. User changes reach
 * MixerController.setAudioMixerVolume as a factor from 0.0 to 1.0, with 0 sent on mute.
 */
package com.bralevio.gui.control;

import com.bralevio.api.session.SessionMember;
import com.bralevio.api.stream.MixerController;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.protocol.PerformerInfo;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AudioMixerInput
		extends Box
		implements AudioVolumePeer,
			ChangeListener, ActionListener {

	static final int SLIDER_WIDTH = 160;
	
	private static final Dimension DIM_VOLUME_SLIDER
			= new Dimension(SLIDER_WIDTH, 28);
	
	/**
	 * Rows start at full volume unless checkVolumeZero says otherwise.
	 */
	private static final int VOLUME_INIT = 100;
	private static final int VOLUME_MAX  = 100;

	private MixerController mixCtlr = null;
	private String  pfmrId         = null;
	private String  audName        = null;
	private int     index          = -1;
	private MixInLabel    mixLab   = null;
	private VolumeButton  btnVol   = null;
	private JSlider       sldVol   = null;

	@Override
	public int getVolumeSliderValue() {
		int pos = sldVol.getValue();
		return pos;
	}

	@Override
	public boolean getMuteButtonState() {
		// True means the volume is on, that is, not muted.
		boolean isOn = btnVol.isVolumeOn();
		return isOn;
	}

	@Override
	public void setVolumeSliderValue(int pos) {
		/* ******************************************* */
		/* Do not synchronize the volume of the input. */
		/* ******************************************* */
		sldVol.removeChangeListener(this);
		// With the listener detached, setting the value does not reach stateChanged, so nothing is
		// sent to the mixer.
		sldVol.setValue(pos);
		sldVol.addChangeListener(this);
	}

	@Override
	public void setMuteButtonState(boolean isOn) {
		btnVol.setVolumeOn(isOn);
	}
	
	@Override
	public void stateChanged(ChangeEvent ev) {
		// A negative index stops slider changes from being forwarded to the mixer.
		if (index >= 0) {
			Object objSrc = ev.getSource();
			if (objSrc == sldVol) {
				evHn_SetVolumeBySliderPosition();
			}
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent ev) {
		Object objSrc = ev.getSource();
		if (objSrc == btnVol) {
			actHn_ToggleMute();
		}
	}
	
	AudioMixerInput(
			MixerController   mixCtlr,
			int               index,
			String            audName,
			String            pfmrId) {
		super(BoxLayout.X_AXIS);
		this.mixCtlr  = mixCtlr;
		this.index    = index;
		this.audName  = audName;
		this.pfmrId   = pfmrId;
		setupGui();
		AudioVolume.addPeerInstance(this.pfmrId, this);
	}
	
	void resetAudioIndex(int index) {
		// Called when the owner reuses this row at a new position; the label is refreshed with the
		// new index.
		this.index = index;
		mixLab.resetIndexAndLabel(this.index, audName);
	}
	
	void removePeerInstance() {
		AudioVolume.removePeerInstance(pfmrId);
	}
	
	String getAudioName() {
		return audName;
	}
	
	int getAudioIndex() {
		return index;
	}
	
	String getPerformerId() {
		return pfmrId;
	}
	
	void setVolumeOn(boolean doVolumeOn) {
		// Goes through doClick so that the change runs actHn_ToggleMute and reaches the mixer. The
		// button is clicked only when its state differs, so repeated calls have no further effect.
		if (doVolumeOn) {
			if (!btnVol.isVolumeOn()) {
				btnVol.doClick();
			}
		}
		else {
			if (btnVol.isVolumeOn()) {
				btnVol.doClick();
			}
		}
	}

	private void setupGui() {
		boolean isVidIn = false;
		mixLab = new MixInLabel(
				mixCtlr, pfmrId, audName, isVidIn, index);
		
		btnVol = new VolumeButton(true);
		btnVol.addActionListener(this);
		
		sldVol = new JSlider(
				JSlider.HORIZONTAL, 0, VOLUME_MAX, VOLUME_INIT);
		sldVol.setPreferredSize(DIM_VOLUME_SLIDER);
		sldVol.addChangeListener(this);
		
		boolean isVolZero = checkVolumeZero();
		// The change listener is already attached, so setting 0 here runs stateChanged. If the
		// button is on and the index is non-negative, that sends volume 0 to the mixer.
		if (isVolZero) {
			sldVol.setValue(0);
		}
		
        add(mixLab);
		add(btnVol);
		add(sldVol);
        add(Box.createHorizontalGlue());
	}

	private boolean checkVolumeZero() {
		// Overwritten in both branches below. A performer found locally uses its segment's
		// default, and any other id is checked as a remote stream.
		boolean isVolZero = true;	// default
		
		StreamPerformer pfmr = StreamPerformer.getStreamPerformerById(pfmrId);
		
		if (pfmr != null) {
			// local
			SegmentIo segIo = pfmr.getSegmentIo();
			isVolZero = AudioVolume.isDefaultVolumeZero(segIo);
		}
		else {
			isVolZero = checkVolumeZeroOfRemoteStream(pfmrId);
		}
		
		return isVolZero;
	}
	
	private boolean checkVolumeZeroOfRemoteStream(String objId) {
		boolean isZero = false;
		
		// Without a session member, the remote stream starts at full volume. With one, it starts
		// at 0 only if its performer info is in the stream graph.
		SessionMember mfMem = SessionMember.getInstance();
		if (mfMem == null) {
			return isZero;
		}
		
		PerformerInfo spInf = mfMem.getPerformerInfoInStreamGraph(objId);
		if (spInf != null) {
			isZero = true;
		}

		return isZero;
	}
	
	private void evHn_SetVolumeBySliderPosition() {
		
		int pos = sldVol.getValue();
		// The slider position maps linearly to a gain, e.g. 75 becomes 0.75. While muted, nothing
		// is sent.
		double vol = pos / 100.0;
		
		if (btnVol.isVolumeOn()) {
			mixCtlr.setAudioMixerVolume(pfmrId, vol);
		}
	}
	
	private void actHn_ToggleMute() {
		// Muting sends 0 but leaves the slider where it is, so unmuting restores the volume for
		// that position.
		if (btnVol.isVolumeOn()) {
			btnVol.setVolumeOn(false);
			mixCtlr.setAudioMixerVolume(pfmrId, 0);
		}
		else {
			btnVol.setVolumeOn(true);
			evHn_SetVolumeBySliderPosition();
		}
	}

}
