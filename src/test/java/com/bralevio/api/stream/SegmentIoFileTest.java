/*
 * Builds three segments the way the dialogs do and checks them in two ways. The segments are a
 * camera-and-microphone device segment with a renderer, a streaming mixer that sends over UDP
 * multicast, and a segment that receives a network stream into the system mixer. One test saves
 * the array as JSON to a .mfio file and reads it back, comparing by equality, concrete format
 * classes and copies. The other test asks IoChecker what each segment does. Every test runs
 * against a temporary user.home that tearDown restores after deleting all performers.
 */
package com.bralevio.api.stream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralevio.api.util.ObjectIo;
import com.bralevio.protocol.PerformerIo;
import com.bralevio.protocol.StreamInfo;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Segments as the dialogs build them: saved to .mfio and read back; what IoChecker says of them. */
class SegmentIoFileTest {

    @BeforeEach
    void setUp() throws Exception {
        StreamTestSupport.useTempHome();
    }

    @AfterEach
    void tearDown() {
        StreamTestSupport.cleanup();
    }

    /**
     * Returns the segments in the order device, mixer, receiver; both tests index the array by
     * that order.
     */
    private static SegmentIo[] buildSegments() {
        DeviceInfoManager mgr = DeviceInfoManager.getInstance();
        SegmentIo dev = new SegmentIo();
        // The audio input is the first listed audio device, so the test needs at least one camera
        // and one audio input, or get(0) throws.
        dev.configureInputDevice(StreamTestSupport.camera(),
            new VideoFormat(IoFormat.RGB24, 640, 480, 30),
            mgr.getInputAudioDeviceInfoList().get(0),
            new AudioFormat(IoFormat.PCM, 2, 16, 48000, 50.0));
        dev.configureDefaultRenderer();
        dev.setVideoEffector("Grayscale&Mirror"); //$NON-NLS-1$
        dev.setDescription("desk"); //$NON-NLS-1$
        dev.setLiveSource(true);
        dev.setRendererType(RendererType.IMMEDIATE);

        SegmentIo mix = new SegmentIo();
        mix.configureStreamingMixer("studio", new VideoFormat(IoFormat.RGB24, 320, 240, 15), //$NON-NLS-1$
            new AudioFormat(IoFormat.PCM, 1, 16, 44100, 50.0));
        // Sends the mixer's second offered video format and its first audio format, so the result
        // depends on the order configureStreamingMixer lists its output formats.
        mix.configureOutgoingStream(mix.getOutputVideoFormatList().get(1),
            mix.getOutputAudioFormatList().get(0));
        mix.setTransportProtocol(ProtocolType.UDP, ConnectionMode.PASSIVE);
        mix.setMulticastAddress("239.1.2.3"); //$NON-NLS-1$
        mix.setPreviewer(IoType.DEVICE, "Video Renderer"); //$NON-NLS-1$

        // Describes a remote MJPG 320x240 stream at 15 fps with its source address and port as
        // string keys; wrapped in a StreamInfo, this is the input that configureIncomingStream
        // consumes.
        IoParam sent = new IoParam(IoType.NETWORK, new VideoFormat(IoFormat.MJPG, 320, 240, 15),
            "S#1@127.0.0.1"); //$NON-NLS-1$
        sent.setString(IoParam.KEY_SOURCE_NODE_ADDRESS, "127.0.0.1"); //$NON-NLS-1$
        sent.setString(IoParam.KEY_PORT, "40000"); //$NON-NLS-1$
        SegmentIo rcv = new SegmentIo();
        rcv.configureIncomingStream(new StreamInfo(List.of(sent)));
        // Connects the receiver by the system mixer's own IO name, which
        // IoChecker.isConnectedToSystemMixer later recognises.
        rcv.configureMixerInput(MixerSourceManager.getInstance().getSystemMixerIoName());
        return new SegmentIo[] {dev, mix, rcv};
    }

    @Test
    void mfioFileReadsBackIntoEqualSegmentIos(@TempDir Path dir) throws Exception {
        SegmentIo[] segIos = buildSegments();
        // The file is written under a name joined with '\' and read under one built by
        // Path.resolve, so the test passes only where ObjectIo maps both spellings to the same
        // file.
        ObjectIo.saveAsJson(dir.toString() + "\\streams.mfio", segIos); //$NON-NLS-1$
        SegmentIo[] read = (SegmentIo[]) ObjectIo.loadAsJson(
            dir.resolve("streams.mfio").toString(), SegmentIo[].class); //$NON-NLS-1$

        // Compares element by element with SegmentIo.equals, so every configured setting must
        // survive the JSON round trip.
        assertArrayEquals(segIos, read);
        // The stream format must come back as the concrete VideoFormat class, not only as its
        // declared base type.
        assertEquals(VideoFormat.class,
            read[0].getInputParamList().get(0).getStreamFormat().getClass());
        // The address given to setMulticastAddress must show up under KEY_MULTICAST_ADDRESS in the
        // mixer's first output parameter.
        assertEquals("239.1.2.3", read[1].getOutputParamList().get(0) //$NON-NLS-1$
            .getString(IoParam.KEY_MULTICAST_ADDRESS));
        // Wrapping the mixer segment in a PerformerIo and restoring it must also give an equal
        // segment.
        assertEquals(segIos[1], new PerformerIo(segIos[1]).restoreSegmentIo());
        SegmentIo copy = new SegmentIo(read[2]);
        assertEquals(read[2], copy);
        // Changing only the copy's description makes the two unequal, so description takes part in
        // equals and the change does not reach read[2].
        copy.setDescription("other"); //$NON-NLS-1$
        assertFalse(read[2].equals(copy));
    }

    @Test
    void checkerTellsWhatTheSegmentsDo() {
        SegmentIo[] s = buildSegments();
        // The device segment renders both video and audio locally but sends nothing out.
        assertTrue(IoChecker.hasRenderableVideo(s[0]));
        assertTrue(IoChecker.hasRenderableAudio(s[0]));
        assertFalse(IoChecker.hasOutputStream(s[0]));
        // The mixer sends and previews its video; its audio preview goes to the sound output.
        assertTrue(IoChecker.isVideoMixerSource(s[1]) && IoChecker.isAudioMixerSource(s[1]));
        assertFalse(IoChecker.isSystemMixer(s[1]));
        assertTrue(IoChecker.hasOutputStream(s[1]) && IoChecker.hasRenderableVideo(s[1]));
        // Index 3 relies on the order in which the mixer segment lists its output parameters.
        assertEquals("Audio Renderer", s[1].getOutputParamList().get(3).getStreamName()); //$NON-NLS-1$
        // Received and fed to the system mixer: no own canvas.
        assertTrue(IoChecker.hasInputStream(s[2]) && IoChecker.isConnectedToSystemMixer(s[2]));
        // Feeding the system mixer leaves the receiver without a video renderer, and it is not the
        // sink of a remote video mixer.
        assertFalse(IoChecker.hasRenderableVideo(s[2]));
        assertFalse(IoChecker.isSinkOfRemoteVideoMixer(s[2]));
        assertEquals("desk", s[0].getDescription()); //$NON-NLS-1$
        assertEquals("studio", s[1].getDescription()); //$NON-NLS-1$
    }
}
