/*
 * Lists this node's capture devices and players by asking the native module for its devices on
 * every call and turning each into a DeviceInfo, so no list is kept between calls. The other lists
 * filter getDeviceInfoList: video capture devices, audio or MIDI capture devices, and the players
 * that suit a segment's inputs, which merges running mixer sources with renderers and orders them
 * by the preferred playout module. File probing and default renderer names also go through the
 * native module. One shared instance is reached through getInstance.
 */
package com.bralevio.api.stream;

import com.bralevio.api.stream.PreferredPlayoutModule.PlayoutModule;
import com.bralevio.api.util.Log;
import com.bralevio.core.system.jni.JniNativeModule;
import com.bralevio.core.system.jni.NativeDevice;
import com.bralevio.core.system.jni.NativeFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The capture devices and players of this node, as the media engine offers them.
 */
public final class DeviceInfoManager {

    /**
     * Made when the class loads; the constructor is private, so this is the only instance.
     */
    private static final DeviceInfoManager INSTANCE = new DeviceInfoManager();

    private DeviceInfoManager() {
    }

    public static DeviceInfoManager getInstance() {
        return INSTANCE;
    }

    /** @return every device: capture devices first, then players. */
    public List<DeviceInfo> getDeviceInfoList() {
        // Capture devices and players gather in separate lists so that all capture devices come
        // before all players, each group keeping the engine's order.
        List<DeviceInfo> ls = new ArrayList<>();
        List<DeviceInfo> lsOut = new ArrayList<>();
        for (NativeDevice dev : JniNativeModule.getInstance().getDeviceList()) {
            DeviceInfo devInf = toDeviceInfo(dev);
            if (devInf.isOutputDevice()) {
                lsOut.add(devInf);
            } else {
                ls.add(devInf);
            }
        }
        ls.addAll(lsOut);
        return ls;
    }

    /** @return the video capture devices. */
    public List<DeviceInfo> getInputVideoDeviceInfoList() {
        List<DeviceInfo> ls = new ArrayList<>();
        for (DeviceInfo devInf : getDeviceInfoList()) {
            if (!devInf.isOutputDevice() && devInf.hasVideo()) {
                ls.add(devInf);
            }
        }
        return ls;
    }

    /** @return the audio capture devices, MIDI inputs included. */
    public List<DeviceInfo> getInputAudioDeviceInfoList() {
        List<DeviceInfo> ls = new ArrayList<>();
        for (DeviceInfo devInf : getDeviceInfoList()) {
            if (!devInf.isOutputDevice() && (devInf.hasAudio() || devInf.hasMidi())) {
                ls.add(devInf);
            }
        }
        return ls;
    }

    /**
     * @return the players that suit the inputs of the segment: the running mixers (for video or
     *     audio) and the renderers. With the system mixer preferred (Mixer ON) it comes first.
     */
    public List<DeviceInfo> getOutputDeviceInfoList(SegmentIo segIo) {
        boolean hasVid = false;
        boolean hasAud = false;
        boolean hasMidi = false;
        // One pass over the inputs sets which kinds of media they carry; a segment with a video
        // input and an audio input sets both flags.
        for (IoParam prm : segIo.getInputParamList()) {
            hasVid |= prm.isVideo();
            hasAud |= prm.isAudio();
            hasMidi |= prm.isMidi();
        }
        List<DeviceInfo> lsMix = new ArrayList<>();
        // Mixers are offered only for video or audio, so a segment whose inputs carry only MIDI
        // gets renderers alone.
        if (hasVid || hasAud) {
            String myMixer = null;
            // When no input is a mixer, myMixer stays null and the equals test below never skips a
            // source; with several mixer inputs the last one's name is kept.
            for (IoParam prm : segIo.getInputParamList()) {
                if (prm.getIoType() == IoType.MIXER) {
                    myMixer = prm.getStreamName();
                }
            }
            String sysMixName = MixerSourceManager.getInstance().getSystemMixerIoName();
            for (MixerSource src : StreamPerformer.getMixerSourceList()) {
                // The segment's own mixer is left out so it is not offered as a player of itself.
                if (src.getIoName().equals(myMixer)) {
                    continue;
                }
                // The system mixer goes to the front of the mixer list, the other mixers keep
                // their order behind it.
                if (sysMixName.equals(src.getIoName())) {
                    lsMix.add(0, src);
                } else {
                    lsMix.add(src);
                }
            }
        }
        List<DeviceInfo> lsRen = new ArrayList<>();
        for (DeviceInfo devInf : getDeviceInfoList()) {
            if (!devInf.isOutputDevice()) {
                continue;
            }
            // A player qualifies when it takes at least one kind the inputs carry, e.g. audio plus
            // MIDI inputs match both an audio renderer and a MIDI synthesizer.
            if ((hasVid && devInf.hasVideo()) || (hasMidi && devInf.hasMidi())
                || (hasAud && devInf.hasAudio())) {
                lsRen.add(devInf);
            }
        }
        List<DeviceInfo> ls = new ArrayList<>();
        // With the system mixer preferred, mixers come before renderers; otherwise renderers come
        // first.
        if (PreferredPlayoutModule.getPlayoutModule() == PlayoutModule.SYSTEM_MIXER) {
            ls.addAll(lsMix);
            ls.addAll(lsRen);
        } else {
            ls.addAll(lsRen);
            ls.addAll(lsMix);
        }
        return ls;
    }

    /** @return the player of that name, or null. */
    DeviceInfo getOutputDevice(String ioName) {
        for (DeviceInfo devInf : getDeviceInfoList()) {
            if (devInf.isOutputDevice() && devInf.getIoName().equals(ioName)) {
                return devInf;
            }
        }
        return null;
    }

    /** @return the name of the player for that kind of media, or null. */
    String getDefaultRendererName(IoFormat ioFmt) {
        // Anything that is neither MIDI nor video falls through to the audio renderer.
        if (ioFmt == null) {
            return null;
        }
        if (ioFmt == IoFormat.MIDI) {
            return JniNativeModule.DEV_MIDI_SYNTHESIZER;
        }
        if (StreamFormat.isVideoFormat(ioFmt)) {
            return JniNativeModule.DEV_VIDEO_RENDERER;
        }
        return JniNativeModule.DEV_AUDIO_RENDERER;
    }

    /**
     * @return the media of a file (video, audio or MIDI formats); empty when it cannot be read.
     */
    List<StreamFormat> probeFile(String fileName) {
        List<StreamFormat> ls = new ArrayList<>();
        try {
            for (NativeFormat nf : JniNativeModule.getInstance().probeFile(fileName)) {
                ls.add(FormatConverter.toStreamFormat(nf));
            }
        } catch (IOException | RuntimeException ex) {
            Log.debug(fileName, ex);
        }
        return ls;
    }

    private static DeviceInfo toDeviceInfo(NativeDevice dev) {
        // The three output kinds become players with one media flag and no formats; every other
        // kind becomes a capture device whose engine formats are converted, a null default format
        // staying null.
        switch (dev.getKind()) {
        case NativeDevice.VIDEO_OUT:
            return new DeviceInfo(dev.getName(), true, false, false);
        case NativeDevice.AUDIO_OUT:
            return new DeviceInfo(dev.getName(), false, true, false);
        case NativeDevice.MIDI_OUT:
            return new DeviceInfo(dev.getName(), false, false, true);
        default:
            List<StreamFormat> lsFmt = new ArrayList<>();
            for (NativeFormat nf : dev.getFormatList()) {
                lsFmt.add(FormatConverter.toStreamFormat(nf));
            }
            return new DeviceInfo(dev.getName(), IoType.DEVICE, false, lsFmt,
                FormatConverter.toStreamFormat(dev.getDefaultFormat()));
        }
    }
}
