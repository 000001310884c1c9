/*
 * A popup AudioVolume that keeps its slider and mute state in step with the AudioVolumePeer
 * registered for the same object id: resetByPeer rebinds it and copies the peer's state in, and
 * slider or mute changes are pushed back to that peer.
 */
package com.bralevio.gui.visual;

import com.bralevio.api.stream.PerformerController;
import com.bralevio.gui.control.AudioVolume;
import com.bralevio.gui.control.AudioVolumePeer;

public class PopupAudioVolume extends AudioVolume {

    /**
     * The fields are set first because the peer is looked up by this.objId; when no peer exists,
     * the slider and mute button keep their previous state.
     */
    public void resetByPeer(String objId, PerformerController pfmrCtlr, int audNum) {
        this.objId = objId;
        this.pfmrCtlr = pfmrCtlr;
        this.audNum = audNum;

        AudioVolumePeer peer = AudioVolume.getAudioVolumePeer(this.objId);
        if (peer != null) {
            int pos = peer.getVolumeSliderValue();
            setVolumeSliderValue(pos);
            boolean isOn = peer.getMuteButtonState();
            setMuteButtonState(isOn);
        }
    }

    @Override
    protected int evHn_SetVolumeBySliderPosition() {
        int pos = super.evHn_SetVolumeBySliderPosition();

        AudioVolumePeer peer = AudioVolume.getAudioVolumePeer(objId);
        if (peer != null) {
            peer.setVolumeSliderValue(pos);
        }

        return pos;
    }

    @Override
    protected void actHn_ToggleMute() {
        super.actHn_ToggleMute();

        AudioVolumePeer peer = AudioVolume.getAudioVolumePeer(objId);
        if (peer != null) {
            peer.setMuteButtonState(btnVol.isVolumeOn());
        }
    }
}
