package com.bralevio.gui.misc;

import com.bralevio.api.stream.AudioFormat;
import com.bralevio.api.stream.IoFormat;
import com.bralevio.api.system.SystemProperty;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Edits the audio format of the mixer: channels, bits per sample and sampling rate. The coding
 * and the packet rate are kept from the format last set. It starts with the audio mixer format
 * of the current system property.
 */
@SuppressWarnings("serial")
public class AudioMixerFormatPanel extends JPanel {

    private static final String STR_AUDIO_MIXER_FORMAT = Messages.getString("AudioMixerFormatPanel.0"); //$NON-NLS-1$
    private static final String STR_CHANNELS = Messages.getString("AudioMixerFormatPanel.1"); //$NON-NLS-1$
    private static final String STR_BITS = Messages.getString("AudioMixerFormatPanel.2"); //$NON-NLS-1$
    private static final String STR_SAMPLING_RATE = Messages.getString("AudioMixerFormatPanel.3"); //$NON-NLS-1$

    /**
     * The choices offered. setAudioFormat adds any other value it is given, for example 11025 Hz,
     * to the list.
     */
    private static final Integer[] CHANNELS = { 1, 2 };
    private static final Integer[] BITS = { 8, 16 };
    private static final Integer[] SAMPLING_RATES = { 48000, 44100, 32000, 22050, 16000, 8000 };

    private JComboBox<Integer> cbChannels = null;
    private JComboBox<Integer> cbBits = null;
    private JComboBox<Integer> cbSamplingRate = null;
    private IoFormat ioFormat = null;
    /**
     * Not editable here. It is kept from the last format set and passed back unchanged.
     */
    private double packetRate = 0.0;

    public AudioMixerFormatPanel() {
        cbChannels = new JComboBox<Integer>(CHANNELS);
        cbBits = new JComboBox<Integer>(BITS);
        cbSamplingRate = new JComboBox<Integer>(SAMPLING_RATES);
        layoutComponents();

        // Must come after the combo boxes are created, since it selects values in them.
        setAudioFormat(SystemProperty.getCurrentProperty().getSysAudioMixerFormat());
    }

    /** The format shown. */
    public AudioFormat getAudioFormat() {
        // Coding and packet rate come from the last setAudioFormat. Only channels, bits and rate
        // come from the combos.
        return new AudioFormat(ioFormat,
                (Integer) cbChannels.getSelectedItem(),
                (Integer) cbBits.getSelectedItem(),
                (Integer) cbSamplingRate.getSelectedItem(),
                packetRate);
    }

    /** Shows the format; a value that is not in a list is added to it. */
    public void setAudioFormat(AudioFormat audFmt) {
        // Stored so that getAudioFormat can return them unchanged.
        ioFormat = audFmt.getIoFormat();
        packetRate = audFmt.getPacketRate();
        VideoMixerFormatBox.selectOrAdd(cbChannels, audFmt.getChannels());
        VideoMixerFormatBox.selectOrAdd(cbBits, audFmt.getBitsPerSample());
        VideoMixerFormatBox.selectOrAdd(cbSamplingRate, audFmt.getSampleRate());
    }

    private void layoutComponents() {
        setLayout(new GridBagLayout());
        GridBagConstraints gbcL = new GridBagConstraints();
        GridBagConstraints gbcR = new GridBagConstraints();
        gbcL.fill = GridBagConstraints.BOTH;
        // With no fill the combo boxes keep their preferred width, left aligned.
        gbcR.anchor = GridBagConstraints.WEST;
        gbcR.gridy = gbcL.gridy = GridBagConstraints.RELATIVE;
        gbcL.gridx = 0;
        gbcR.gridx = 1;
        // the value column takes the spare width, the combo boxes keep theirs
        gbcR.weightx = 1.0;

        // the heading takes both columns
        gbcL.gridwidth = 2;
        gbcL.insets = GuiConstants.INSETS_TB01_LR00;
        add(new JLabel(STR_AUDIO_MIXER_FORMAT), gbcL);

        gbcL.gridwidth = 1;
        gbcL.insets = gbcR.insets = GuiConstants.INSETS_TB01_LR08;
        add(new JLabel(STR_CHANNELS), gbcL);
        add(cbChannels, gbcR);
        add(new JLabel(STR_BITS), gbcL);
        add(cbBits, gbcR);
        add(new JLabel(STR_SAMPLING_RATE), gbcL);
        add(cbSamplingRate, gbcR);
    }
}
