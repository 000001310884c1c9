package com.bralevio.gui.control;

import com.bralevio.api.stream.IoChecker;
import com.bralevio.api.stream.IoFormat;
import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.IoType;
import com.bralevio.api.stream.MixerController;
import com.bralevio.api.stream.PerformerController;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamFormat;
import com.bralevio.protocol.MixerInputInfo;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Mute button plus 0..100 volume slider. A non-negative audNum drives one mixer input (objId);
 * otherwise it drives the whole performer.
 */
public class AudioVolume extends Box implements AudioVolumePeer,
		ChangeListener, ActionListener {

	//--------------------- class methods and variables ---------------------

	public static final Dimension DIM_VOLUME_SLIDER_FULL = new Dimension(120, 24);

	public static final Dimension DIM_VOLUME_SLIDER_SMALL = new Dimension(50, 24);

	/** about slider volume of audio **/
	public static final int VOLUME_INIT = 50, VOLUME_MAX = 100;


	/** judge default volume of segIo is zero or not. **/
	public static boolean isDefaultVolumeZero(SegmentIo segIo) {
		// True only when the segment has renderable audio fed by a DEVICE input and also has an
		// output stream.
		boolean isZero = false;
		boolean hasAudDev = false;
		if(IoChecker.hasRenderableAudio(segIo)) {
			for(IoParam inPrm : segIo.getInputParamList()) {
				if(inPrm.getIoType() == IoType.DEVICE) {
					hasAudDev = true;
					break;
				}
			}
		}
		if(!hasAudDev) return isZero;
		boolean isOutStm = IoChecker.hasOutputStream(segIo);
		if(! isOutStm) return isZero;
		isZero = true;
		return isZero;
	}

	public static String getObjectId(SegmentIo segIo) {
		String objId = null;
		for(IoParam inPrm : segIo.getInputParamList()) {
			IoFormat inFmt = inPrm.getIoFormat();
			IoType ioType = inPrm.getIoType();
			if(! StreamFormat.isAudioFormat(inFmt) && inFmt != IoFormat.DVSD && inFmt != IoFormat.M2TS &&
					ioType != IoType.FILE) continue;
			objId = inPrm.getSourceObjectIdAsString();
			break;
		}
		return objId;
	}

	public static String getAudioName(MixerInputInfo inf) {
		String audName = inf.getDescription();
		// Falls back to the stream name when there is no description.
		if(audName == null) audName = inf.getStreamName();
		return audName;
	}

	/**
	 * Shared by every instance and guarded by the class-level synchronized methods. Putting the
	 * same objId again replaces the earlier peer.
	 */
	private static Map<String, AudioVolumePeer> mapPeer = new HashMap<String, AudioVolumePeer>();

	public static synchronized void addPeerInstance(String objId, AudioVolumePeer peer) {
		mapPeer.put(objId, peer);
	}

	public static synchronized AudioVolumePeer getAudioVolumePeer(String objId) {
		AudioVolumePeer peer = mapPeer.get(objId);
		return peer;
	}

	public static synchronized void removePeerInstance(String objId) {
		mapPeer.remove(objId);
	}

	//------------------- instance methods -----------------------------

	/** constructor **/
	public AudioVolume() {
		super(BoxLayout.X_AXIS);
		setupGui();
	}

	/** about SldVol to Full or Small size **/
	public void setVisibleAll(boolean isAll) {
		if(isAll) sldVol.setPreferredSize(DIM_VOLUME_SLIDER_FULL);
		else sldVol.setPreferredSize(DIM_VOLUME_SLIDER_SMALL);
	}

	/** about btnVol reset **/
	public void resetMute() {
		// Toggling twice returns to the starting state and pushes it to the controller again. If
		// on, the slider volume is re-applied; if muted, 0.0 is sent again.
		actHn_ToggleMute();
		actHn_ToggleMute();
	}

	/** position of slider refrect in mixer volume by Mixing **/
	public void setAudioVolume(double vol) {
		// Maps 0.0..1.0 onto the 0..100 slider and truncates the fraction, e.g. 0.376 gives 37.
		sldVol.setValue((int)(vol * 100));
	}

	// API

	@Override
	public int getVolumeSliderValue() {
		int pos = sldVol.getValue();
		return pos;
	}

	@Override
	public boolean getMuteButtonState() {
		boolean isOn = btnVol.isVolumeOn();
		return isOn;
	}

	@Override
	public void setVolumeSliderValue(int pos) {
		// The listener is detached so this programmatic move does not push a volume back to the
		// controller.
		sldVol.removeChangeListener(this);
		sldVol.setValue(pos);
		sldVol.addChangeListener(this);
	}

	@Override
	public void setMuteButtonState(boolean isOn) {
		btnVol.setVolumeOn(isOn);
	}

	/** on slider moved, set the volume by the slider position **/
	@Override
	public void stateChanged(ChangeEvent ev) {
		Object objSrc = ev.getSource();
		if(objSrc == sldVol)
			evHn_SetVolumeBySliderPosition();
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		Object objSrc = ev.getSource();
		if(objSrc == btnVol)
			actHn_ToggleMute();
	}


	// protected area

	/** on audio slider moved, set the audio volume. return slider value **/
	protected int evHn_SetVolumeBySliderPosition() {
		int pos = 0;
		// With no controller nothing is applied and 0 is returned.
		if(pfmrCtlr == null) return pos;
		pos = sldVol.getValue();
		// Slider position 50 gives volume 0.5.
		double vol = pos / 100.0;
		// While muted, slider moves only change the position; unmuting applies it.
		if(btnVol.isVolumeOn()) {
			if(audNum >= 0) {		//set each audio volume
				// mixer volume only
				MixerController mixCtlr = pfmrCtlr.getMixerController();
				if(mixCtlr != null)
					mixCtlr.setAudioMixerVolume(objId, vol);
			} else {		//set all audio volume
				pfmrCtlr.setAudioVolume(vol);
			}
		}
		return pos;
	}

	/** volume button ON-OFF, and set Audio to the place using volume variable **/
	protected void actHn_ToggleMute() {
		if(pfmrCtlr == null) return;
		if(btnVol.isVolumeOn()) {
			btnVol.setVolumeOn(false);
			// 0.0 means mute
			if(audNum >= 0) {		//set each audio volume
				// mixer volume only
				MixerController mixCtlr = pfmrCtlr.getMixerController();
				if(mixCtlr != null)
					mixCtlr.setAudioMixerVolume(objId, 0.);
			} else {		//set all audio volume
				pfmrCtlr.setAudioVolume(0.);
			}
		} else {
			btnVol.setVolumeOn(true);
			// Unmuting restores the level from the current slider position.
			evHn_SetVolumeBySliderPosition();
		}
	}


	//protected area
	/** the button for mute **/
	protected VolumeButton btnVol = null;
	/** the slider for volume change **/
	protected JSlider sldVol = null;
	/** object id of the audio source **/
	protected String objId = null;
	protected PerformerController pfmrCtlr = null;
	/** non-negative means the mixer volume of objId is controlled **/
	protected int audNum = -1;

	// local area

	private void setupGui() {
		btnVol = new VolumeButton(true);		//mute button, initially volume on
		btnVol.addActionListener(this);

		sldVol = new JSlider(JSlider.HORIZONTAL, 0, VOLUME_MAX, VOLUME_INIT);
		sldVol.addChangeListener(this);
		sldVol.setPreferredSize(DIM_VOLUME_SLIDER_FULL);
		sldVol.setMaximumSize(DIM_VOLUME_SLIDER_FULL);
		sldVol.setFocusable(false);

		add(btnVol);
		add(sldVol);
	}

}
