package com.bralevio.gui.control;

/**
 * Read and set access to a volume panel's slider and mute state. AudioVolume keeps instances of it
 * by object id.
 */
public interface AudioVolumePeer {

	/** about slider volume of audio. return slider position even if Mute. **/
	public int getVolumeSliderValue();

	/** about button state of mute. return isVolumeOn **/
	public boolean getMuteButtonState();

	/** position of slider refrect  **/
	public void setVolumeSliderValue(int pos);

	public void setMuteButtonState(boolean isOn);

}
