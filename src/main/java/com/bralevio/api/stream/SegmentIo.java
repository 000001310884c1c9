package com.bralevio.api.stream;

import com.bralevio.protocol.StreamInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The inputs and outputs of one stream performer ("segment"), built by the stream dialogs and
 * saved as JSON (.mfio). A plain bean: lists of IoParam and a few options. No method throws a
 * checked exception.
 * <p>
 * The configure methods replace the inputs (or outputs) of their kind; the add methods append.
 */
public class SegmentIo {

    private List<IoParam> inParams = new ArrayList<>();
    private List<IoParam> outParams = new ArrayList<>();
    private String description = null;
    private boolean liveSource = false;
    private RendererType rendererType = RendererType.DEFAULT;
    private String videoEffector = null;
    private String audioEffector = null;

    public SegmentIo() {
    }

    /** Deep copy. */
    public SegmentIo(SegmentIo other) {
        // Only the source is locked; the new object is not yet shared. Each IoParam is copied, so
        // editing the copy leaves the source unchanged.
        synchronized (other) {
            for (IoParam prm : other.inParams) {
                inParams.add(new IoParam(prm));
            }
            for (IoParam prm : other.outParams) {
                outParams.add(new IoParam(prm));
            }
            description = other.description;
            liveSource = other.liveSource;
            rendererType = other.rendererType;
            videoEffector = other.videoEffector;
            audioEffector = other.audioEffector;
        }
    }

    // ------------------------------------------------------------------ inputs

    /**
     * Sets capture devices as the inputs. Either pair may be null.
     */
    public synchronized void configureInputDevice(DeviceInfo vidDev, StreamFormat vidFmt,
                                                  DeviceInfo audDev, StreamFormat audFmt) {
        // Cleared even when both pairs are null, which leaves no inputs.
        inParams.clear();
        if (vidDev != null && vidFmt != null) {
            IoParam prm = new IoParam(IoType.DEVICE, vidFmt, vidDev.getIoName());
            prm.setDescription(vidDev.getIoName());
            inParams.add(prm);
        }
        if (audDev != null && audFmt != null) {
            IoParam prm = new IoParam(IoType.DEVICE, audFmt, audDev.getIoName());
            prm.setDescription(audDev.getIoName());
            inParams.add(prm);
        }
        // The media index is the position: video 0 and audio 1, or audio 0 when there is no video.
        numberMedia(inParams);
    }

    /**
     * Sets a media file as the input: one input per medium found in the file. A file that cannot
     * be read gives no input.
     */
    public synchronized void configureSourceFile(String fileName) {
        // A null name leaves the segment without inputs.
        inParams.clear();
        if (fileName == null) {
            return;
        }
        // One input per probed format; an empty result gives no inputs.
        List<StreamFormat> lsFmt = DeviceInfoManager.getInstance().probeFile(fileName);
        String desc = new File(fileName).getName();
        for (StreamFormat fmt : lsFmt) {
            IoParam prm = new IoParam(IoType.FILE, fmt, fileName);
            prm.setDescription(desc);
            inParams.add(prm);
        }
        numberMedia(inParams);
    }

    /**
     * Adds the inputs that receive a stream listed by a source node.
     */
    public synchronized void configureIncomingStream(StreamInfo outInf) {
        if (outInf == null) {
            return;
        }
        // Appends without clearing or renumbering the inputs.
        for (IoParam prm : outInf.restoreIoParamList()) {
            addIncomingStream(prm);
        }
    }

    /**
     * Adds an input that receives the network stream described by the parameter (an output
     * parameter of the sender, or an input parameter of a former receiver).
     */
    public synchronized void addIncomingStream(IoParam prm) {
        if (prm == null) {
            return;
        }
        // A copy, so the sender's parameter is unchanged; the preview mark belongs to the sender's
        // outputs and is dropped.
        IoParam inPrm = new IoParam(prm);
        inPrm.setIoType(IoType.NETWORK);
        inPrm.setString(IoParam.KEY_PREVIEW, null);
        inParams.add(inPrm);
    }

    /**
     * Makes this segment a new mixer: its inputs are the mixer of that name with the given
     * formats (either may be null).
     * @param desc the mixer's name; it is also its IO name and the segment's description.
     */
    public synchronized void configureStreamingMixer(String desc, StreamFormat vidMixFmt,
                                                     StreamFormat audMixFmt) {
        inParams.clear();
        if (vidMixFmt != null) {
            IoParam prm = new IoParam(IoType.MIXER, vidMixFmt, desc);
            prm.setDescription(desc);
            inParams.add(prm);
        }
        if (audMixFmt != null) {
            IoParam prm = new IoParam(IoType.MIXER, audMixFmt, desc);
            prm.setDescription(desc);
            inParams.add(prm);
        }
        numberMedia(inParams);
        description = desc;
    }

    public synchronized void removeInputParams() {
        inParams.clear();
    }

    // ------------------------------------------------------------------ outputs

    /**
     * Sets the default players as the outputs: video to the stream's own viewer, audio to the
     * sound output, MIDI to the synthesizer.
     */
    public synchronized void configureDefaultRenderer() {
        // Outputs follow the current inputs, so set the inputs first. An input with no default
        // renderer gets no output, so output indexes can differ from input indexes.
        outParams.clear();
        DeviceInfoManager mgr = DeviceInfoManager.getInstance();
        for (IoParam inPrm : inParams) {
            String devName = mgr.getDefaultRendererName(inPrm.getIoFormat());
            if (devName != null) {
                outParams.add(new IoParam(IoType.DEVICE, inPrm.getStreamFormat(), devName));
            }
        }
        numberMedia(outParams);
    }

    /**
     * Sets the player the "Mixer ON/OFF" switch prefers: with the system mixer preferred and
     * running, video and audio go into it (MIDI to the synthesizer); otherwise as
     * configureDefaultRenderer.
     */
    public synchronized void configurePreferredPlayer() {
        String sysMixName = MixerSourceManager.getInstance().getSystemMixerIoName();
        // Falls back unless the system mixer is preferred and its performer exists.
        if (PreferredPlayoutModule.getPlayoutModule()
                != PreferredPlayoutModule.PlayoutModule.SYSTEM_MIXER
            || StreamPerformer.getMixerPerformer(sysMixName) == null) {
            configureDefaultRenderer();
            return;
        }
        // configureMixerInput clears the outputs and skips MIDI, so MIDI outputs are added here
        // and the whole list is renumbered, MIDI last.
        configureMixerInput(sysMixName);
        DeviceInfoManager mgr = DeviceInfoManager.getInstance();
        for (IoParam inPrm : inParams) {
            if (inPrm.isMidi()) {
                outParams.add(new IoParam(IoType.DEVICE, inPrm.getStreamFormat(),
                    mgr.getDefaultRendererName(IoFormat.MIDI)));
            }
        }
        numberMedia(outParams);
    }

    /**
     * Adds a player (or a mixer) for every input medium it can take.
     * @param devInf the player.
     * @param stmFmt the format to give it, or null for the input's own format.
     */
    public synchronized void addOutputDevice(DeviceInfo devInf, StreamFormat stmFmt) {
        if (devInf == null) {
            return;
        }
        addPlayers(devInf.getIoType(), devInf.getIoName(), stmFmt, false);
    }

    /**
     * Sets the mixer of that IO name as the output of every video and audio input.
     */
    public synchronized void configureMixerInput(String mixerIoName) {
        outParams.clear();
        addPlayers(IoType.MIXER, mixerIoName, null, false);
    }

    /**
     * Sets the network outputs (either format may be null). Transport TCP/PASSIVE until
     * setTransportProtocol says otherwise.
     */
    public synchronized void configureOutgoingStream(StreamFormat vidFmt, StreamFormat audFmt) {
        // Only network outputs are replaced; players, mixers and files stay.
        outParams.removeIf(prm -> prm.getIoType() == IoType.NETWORK);
        List<IoParam> ls = new ArrayList<>();
        if (vidFmt != null) {
            ls.add(new IoParam(IoType.NETWORK, vidFmt, null));
        }
        if (audFmt != null) {
            ls.add(new IoParam(IoType.NETWORK, audFmt, null));
        }
        numberMedia(ls);
        for (IoParam prm : ls) {
            // Defaults, reset on every call; setTransportProtocol must run after this.
            prm.setString(IoParam.KEY_PROTOCOL, ProtocolType.TCP.name());
            prm.setString(IoParam.KEY_CONNECTION_MODE, ConnectionMode.PASSIVE.name());
        }
        // Put first; this group is numbered from 0 on its own, so indexes repeat across kinds of
        // output.
        outParams.addAll(0, ls);
    }

    /**
     * Sets the output file (either format may be null): video frames go to the file as the
     * engine writes them, audio as WAV.
     */
    public synchronized void configureOutputFile(String filePath, StreamFormat vidFmt,
                                                 StreamFormat audFmt) {
        // Only file outputs are replaced; the new ones go first, numbered from 0.
        outParams.removeIf(prm -> prm.getIoType() == IoType.FILE);
        List<IoParam> ls = new ArrayList<>();
        if (vidFmt != null) {
            ls.add(new IoParam(IoType.FILE, vidFmt, filePath));
        }
        if (audFmt != null) {
            ls.add(new IoParam(IoType.FILE, audFmt, filePath));
        }
        numberMedia(ls);
        outParams.addAll(0, ls);
    }

    public synchronized void setTransportProtocol(ProtocolType type, ConnectionMode mode) {
        for (IoParam prm : outParams) {
            if (prm.getIoType() == IoType.NETWORK) {
                // Null removes the setting; only network outputs present now are changed.
                prm.setString(IoParam.KEY_PROTOCOL, (type == null) ? null : type.name());
                prm.setString(IoParam.KEY_CONNECTION_MODE, (mode == null) ? null : mode.name());
            }
        }
    }

    public synchronized void setMulticastAddress(String mcAddr) {
        for (IoParam prm : outParams) {
            if (prm.getIoType() == IoType.NETWORK) {
                prm.setString(IoParam.KEY_MULTICAST_ADDRESS, mcAddr);
            }
        }
    }

    /**
     * Adds a local preview of the input next to the other outputs.
     * @param ioType DEVICE (a player) or MIXER.
     * @param ioName the player's or the mixer's IO name.
     */
    public synchronized void setPreviewer(IoType ioType, String ioName) {
        if (ioName == null || (ioType != IoType.DEVICE && ioType != IoType.MIXER)) {
            return;
        }
        // One previewer at a time: earlier preview outputs are removed first.
        outParams.removeIf(IoParam::isPreview);
        addPlayers(ioType, ioName, null, true);
    }

    public synchronized void removeOutputParams() {
        outParams.clear();
    }

    private void addPlayers(IoType ioType, String ioName, StreamFormat stmFmt, boolean isPreview) {
        DeviceInfoManager mgr = DeviceInfoManager.getInstance();
        // Only a DEVICE is looked up; for a mixer or an unknown player devInf is null and the
        // support check is skipped.
        DeviceInfo devInf = (ioType == IoType.DEVICE) ? mgr.getOutputDevice(ioName) : null;
        List<IoParam> ls = new ArrayList<>();
        for (IoParam inPrm : inParams) {
            IoFormat inFmt = inPrm.getIoFormat();
            if (inFmt == null) {
                continue;
            }
            String outName = ioName;
            if (ioType == IoType.MIXER) {
                // Mixers take no MIDI.
                if (inFmt == IoFormat.MIDI) {
                    continue;
                }
            } else if (devInf != null && !devInf.supports(inFmt)) {
                // A video player plays the stream's sound on the sound output.
                if (!devInf.hasVideo() || inFmt == IoFormat.MIDI) {
                    continue;
                }
                outName = mgr.getDefaultRendererName(inFmt);
            }
            StreamFormat fmt = inPrm.getStreamFormat();
            // The given format applies only to inputs of its kind: a video format leaves audio
            // inputs at their own format.
            if (stmFmt != null && sameKind(stmFmt.getIoFormat(), inFmt)) {
                fmt = stmFmt;
            }
            IoParam outPrm = new IoParam(ioType, fmt, outName);
            if (isPreview) {
                outPrm.setString(IoParam.KEY_PREVIEW, Boolean.TRUE.toString());
            }
            ls.add(outPrm);
        }
        // Numbered within this batch only, then appended after the existing outputs.
        numberMedia(ls);
        outParams.addAll(ls);
    }

    private static boolean sameKind(IoFormat f1, IoFormat f2) {
        // MIDI matches only MIDI; otherwise video matches video and any other format matches any
        // other.
        if (f1 == IoFormat.MIDI || f2 == IoFormat.MIDI) {
            return f1 == f2;
        }
        return StreamFormat.isVideoFormat(f1) == StreamFormat.isVideoFormat(f2);
    }

    private static void numberMedia(List<IoParam> ls) {
        // For example three outputs get "0", "1" and "2".
        for (int i = 0; i < ls.size(); i++) {
            ls.get(i).setString(IoParam.KEY_MEDIA_INDEX, Integer.toString(i));
        }
    }

    // ------------------------------------------------------------------ options

    /** Video filters, names joined with "&amp;"; null for none. */
    public synchronized void setVideoEffector(String fltChain) {
        videoEffector = fltChain;
    }

    public synchronized String getVideoEffector() {
        return videoEffector;
    }

    /** Audio filters, names joined with "&amp;"; null for none. */
    public synchronized void setAudioEffector(String fltChain) {
        audioEffector = fltChain;
    }

    public synchronized String getAudioEffector() {
        return audioEffector;
    }

    /** Description of the segment; null to use the first input's. */
    public synchronized void setDescription(String desc) {
        description = desc;
    }

    /**
     * @return the description, or else the first input's description or name, or null.
     */
    public synchronized String getDescription() {
        // Falls back to the first input's description, then to its stream name.
        if (description != null) {
            return description;
        }
        if (!inParams.isEmpty()) {
            IoParam prm = inParams.get(0);
            String desc = prm.getDescription();
            return (desc != null) ? desc : prm.getStreamName();
        }
        return null;
    }

    /** A live source is played as it comes, without syncing to a clock. */
    public synchronized void setLiveSource(boolean isLive) {
        liveSource = isLive;
    }

    public synchronized boolean isLiveSource() {
        return liveSource;
    }

    public synchronized void setRendererType(RendererType type) {
        // The setter never stores null; the getter still maps a null field to DEFAULT.
        rendererType = (type == null) ? RendererType.DEFAULT : type;
    }

    public synchronized RendererType getRendererType() {
        return (rendererType == null) ? RendererType.DEFAULT : rendererType;
    }

    // ------------------------------------------------------------------ lists

    /** @return the inputs (the live list of this segment). */
    public synchronized List<IoParam> getInputParamList() {
        // The list itself, not a copy: changes made through it change this segment.
        return inParams;
    }

    /** @return the outputs (the live list of this segment). */
    public synchronized List<IoParam> getOutputParamList() {
        return outParams;
    }

    /**
     * @return the video formats the current inputs can be sent as.
     */
    public synchronized List<StreamFormat> getOutputVideoFormatList() {
        // Duplicates are dropped, keeping the order of first appearance.
        List<StreamFormat> ls = new ArrayList<>();
        for (IoParam prm : inParams) {
            StreamFormat fmt = prm.getStreamFormat();
            if (fmt instanceof VideoFormat) {
                addAllNew(ls, VideoFormat.getTranscodableVideo((VideoFormat) fmt));
            }
        }
        return ls;
    }

    /**
     * @return the audio (and MIDI) formats the current inputs can be sent as.
     */
    public synchronized List<StreamFormat> getOutputAudioFormatList() {
        List<StreamFormat> ls = new ArrayList<>();
        for (IoParam prm : inParams) {
            StreamFormat fmt = prm.getStreamFormat();
            if (fmt == null) {
                continue;
            }
            // MIDI is offered only in its own format.
            if (fmt.getIoFormat() == IoFormat.MIDI) {
                addAllNew(ls, List.of(fmt));
            } else if (fmt instanceof AudioFormat) {
                addAllNew(ls, AudioFormat.getTranscodableAudio((AudioFormat) fmt));
            }
        }
        return ls;
    }

    private static void addAllNew(List<StreamFormat> ls, List<StreamFormat> lsAdd) {
        // A null list adds nothing.
        if (lsAdd == null) {
            return;
        }
        for (StreamFormat fmt : lsAdd) {
            if (!ls.contains(fmt)) {
                ls.add(fmt);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SegmentIo)) {
            return false;
        }
        // Compared as copies, so no two segment locks are held at once.
        SegmentIo self = new SegmentIo(this);
        SegmentIo other = new SegmentIo((SegmentIo) obj);
        // The renderer type is read through the getter, so a null field equals DEFAULT.
        return self.inParams.equals(other.inParams)
            && self.outParams.equals(other.outParams)
            && Objects.equals(self.description, other.description)
            && self.liveSource == other.liveSource
            && self.getRendererType() == other.getRendererType()
            && Objects.equals(self.videoEffector, other.videoEffector)
            && Objects.equals(self.audioEffector, other.audioEffector);
    }

    @Override
    public synchronized int hashCode() {
        // Leaves out the effectors, which equals compares, so equal segments still hash alike.
        return Objects.hash(inParams, outParams, description, liveSource, getRendererType());
    }

    @Override
    public synchronized String toString() {
        return "SegmentIo[" + getDescription() + ", in=" + inParams + ", out=" + outParams + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }
}
