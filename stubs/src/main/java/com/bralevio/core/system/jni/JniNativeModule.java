// Stand-in for the native media module (and the operating system's media framework behind it):
// a small software media engine in plain Java.
package com.bralevio.core.system.jni;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Entry of the media engine: component name lists, devices, file probing and the media graphs
 * ({@link NativeSegment}). One instance per JVM.
 */
public final class JniNativeModule {

    // Event codes (NativeSegmentListener.onEvent)
    public static final int EV_MESSAGE = 0xEC000000;
    public static final int EV_RESET = 0xEC000101;
    public static final int EV_DEVICE_WARNING = 0xEC000102;
    public static final int EV_END_OF_STREAM = 0xEC000103;
    public static final int EV_WARNING = 0xEC010000;
    public static final int EV_ERROR = 0xEC020000;
    public static final int EV_DEBUG = 0xEC030000;

    // Component ids (getInternalComponentInfoList)
    public static final int CID_SOURCE_FILTER = 0x1001;
    public static final int CID_VIDEO_EFFECT = 0x1101;
    public static final int CID_AUDIO_EFFECT = 0x1102;
    public static final int CID_VIDEO_ENCODER = 0x1201;
    public static final int CID_AUDIO_ENCODER = 0x1202;
    /** MPEG-2 video decoders (4865). */
    public static final int CID_VIDEO_DECODER = 0x1301;

    // Device names
    public static final String DEV_TEST_PATTERN_CAMERA = "Test Pattern Camera"; //$NON-NLS-1$
    public static final String DEV_TONE_GENERATOR = "Tone Generator"; //$NON-NLS-1$
    public static final String DEV_VIDEO_RENDERER = "Video Renderer"; //$NON-NLS-1$
    public static final String DEV_AUDIO_RENDERER = "Audio Renderer"; //$NON-NLS-1$
    public static final String DEV_MIDI_SYNTHESIZER = "MIDI Synthesizer"; //$NON-NLS-1$

    private static final JniNativeModule INSTANCE = new JniNativeModule();

    private JniNativeModule() {
    }

    public static JniNativeModule getInstance() {
        return INSTANCE;
    }

    /**
     * Names of the engine's components of one kind.
     * @param componentId one of the CID_* values.
     * @return a new list, or null for an unknown id.
     */
    public List<String> getInternalComponentInfoList(int componentId) {
        String[] names;
        switch (componentId) {
        case CID_SOURCE_FILTER:
            names = new String[] {"Test Pattern Source", "Tone Source", "Image File Source", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                "WAV File Source", "MIDI File Source", "Network Source"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            break;
        case CID_VIDEO_EFFECT:
            names = Effects.VIDEO_EFFECTS;
            break;
        case CID_AUDIO_EFFECT:
            names = Effects.AUDIO_EFFECTS;
            break;
        case CID_VIDEO_ENCODER:
            names = new String[] {"JPEG Encoder"}; //$NON-NLS-1$
            break;
        case CID_AUDIO_ENCODER:
            names = new String[] {"PCM Encoder"}; //$NON-NLS-1$
            break;
        case CID_VIDEO_DECODER:
            names = new String[] {"Default MPEG-2 Decoder"}; //$NON-NLS-1$
            break;
        default:
            return null;
        }
        return new ArrayList<String>(Arrays.asList(names));
    }

    /** The devices: the test-pattern camera, the tone generator and the renderers. */
    public List<NativeDevice> getDeviceList() {
        List<NativeDevice> list = new ArrayList<NativeDevice>();
        List<NativeFormat> vid = new ArrayList<NativeFormat>();
        for (int[] size : new int[][] {{640, 480}, {320, 240}, {1280, 720}}) {
            vid.add(NativeFormat.video(size[0], size[1], 30));
            vid.add(NativeFormat.video(size[0], size[1], 15));
        }
        list.add(new NativeDevice(DEV_TEST_PATTERN_CAMERA, NativeDevice.VIDEO_IN, vid));
        List<NativeFormat> aud = new ArrayList<NativeFormat>();
        for (int rate : new int[] {48000, 44100}) {
            aud.add(NativeFormat.audio(2, 16, rate));
            aud.add(NativeFormat.audio(1, 16, rate));
        }
        list.add(new NativeDevice(DEV_TONE_GENERATOR, NativeDevice.AUDIO_IN, aud));
        list.add(new NativeDevice(DEV_VIDEO_RENDERER, NativeDevice.VIDEO_OUT, new ArrayList<NativeFormat>()));
        list.add(new NativeDevice(DEV_AUDIO_RENDERER, NativeDevice.AUDIO_OUT, new ArrayList<NativeFormat>()));
        list.add(new NativeDevice(DEV_MIDI_SYNTHESIZER, NativeDevice.MIDI_OUT, new ArrayList<NativeFormat>()));
        return list;
    }

    /**
     * Reads what a file holds without opening a graph.
     * @return its formats (video with size and frame rate, audio, or MIDI).
     * @throws IOException when the JDK cannot read the file.
     */
    public List<NativeFormat> probeFile(String path) throws IOException {
        return FileSource.probe(path);
    }

    /**
     * Creates an empty media graph.
     * @param segmentId the performer id; also the input id in a mixer it feeds.
     * @param listener receives frames, events and status.
     */
    public NativeSegment createSegment(String segmentId, NativeSegmentListener listener) {
        return new NativeSegment(segmentId, listener);
    }

    /** The mixer opened under this name, or null. */
    public NativeMixer getMixer(String mixerName) {
        return NativeMixer.find(mixerName);
    }
}
