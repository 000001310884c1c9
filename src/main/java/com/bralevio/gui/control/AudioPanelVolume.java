/*
 * A volume control bound to one audio source id: the constructor stores the id and controller and
 * registers itself in the shared peer map, and removePeerInstance drops that entry.
 */
package com.bralevio.gui.control;

import com.bralevio.api.stream.PerformerController;

public class AudioPanelVolume extends AudioVolume {

	//-------------------- instance and class methods ---------------------------

	public AudioPanelVolume(String objId, PerformerController pfmrCtlr) {
		this.objId = objId;
		this.pfmrCtlr = pfmrCtlr;
		addPeerInstance(this.objId, this);
	}

	public void removePeerInstance() {
		removePeerInstance(this.objId);
	}

}
