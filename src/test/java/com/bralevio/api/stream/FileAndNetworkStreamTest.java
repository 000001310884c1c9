/*
 * Contains two stream tests, each run with a temporary home set up before it and the stream info
 * service stopped after it. The first writes a short WAV file, plays it through a performer and
 * checks its total time, seeking, the end-of-stream event and seeking again while it plays. The
 * second runs once per ConnectionMode: it sends a small camera stream over TCP on loopback, finds
 * it through the stream info service, receives it in a second performer, and checks the frames and
 * the sender's flow reports as the receiver is attached and then cut off.
 */
package com.bralevio.api.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralevio.api.event.FlowUpdateEvent;
import com.bralevio.api.event.SegmentEvent;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.gui.dialog.stream.OutputStreamPanel;
import com.bralevio.protocol.PerformerInfo;
import com.bralevio.protocol.StreamInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.DefaultComboBoxModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/** A file played to its end and seeked; a network stream between two performers on loopback. */
class FileAndNetworkStreamTest {

    @BeforeEach
    void setUp() throws Exception {
        StreamTestSupport.useTempHome();
    }

    @AfterEach
    void tearDown() {
        // Stops the service that the network test starts, so the next test begins without it.
        StreamInfoManager.getInstance().stopService();
        StreamTestSupport.cleanup();
    }

    @Test
    void fileStreamSeeksAndEndsWithEndOfStream(@TempDir Path dir) throws Exception {
        // 0.8 s of a 16 bit mono tone at 8000 Hz.
        byte[] pcm = new byte[8000 * 8 / 10 * 2];
        // Example: pcm has 12800 bytes, which is 6400 samples of 0.1 ms each (0.8 s). Sample i is
        // 8000·sin(2π·440·i/8000), a 440 Hz tone, stored low byte first to match the little-endian
        // format below.
        for (int i = 0; i < pcm.length / 2; i++) {
            short v = (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 8000));
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        javax.sound.sampled.AudioFormat fmt =
            new javax.sound.sampled.AudioFormat(8000, 16, 1, true, false);
        File wav = dir.resolve("tone.wav").toFile(); //$NON-NLS-1$
        // The length is given in frames: 12800 bytes / 2 bytes per mono 16-bit frame = 6400
        // frames.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), fmt,
            pcm.length / 2), AudioFileFormat.Type.WAVE, wav);

        SegmentIo segIo = new SegmentIo();
        segIo.configureSourceFile(wav.getPath());
        // The WAV file must be recognised as a file input in PCM format before a renderer is
        // added.
        assertEquals(IoType.FILE, segIo.getInputParamList().get(0).getIoType());
        assertEquals(IoFormat.PCM, segIo.getInputParamList().get(0).getIoFormat());
        segIo.configureDefaultRenderer();
        assertTrue(IoChecker.hasRenderableAudio(segIo));
        StreamPerformer pfmr = StreamPerformer.newInstance(segIo);
        // A copy-on-write list, because the listener may add codes from another thread while the
        // test reads them.
        List<Integer> codes = new CopyOnWriteArrayList<>();
        pfmr.addStreamEventListener(ev -> {
            if (ev instanceof SegmentEvent) {
                codes.add(((SegmentEvent) ev).getEventCode());
            }
        });
        PerformerController ctlr = pfmr.getPerformerController();
        pfmr.open();
        assertTrue(ctlr.isSeekable());
        long total = ctlr.getMediaTotalTime();
        // Expected about 6400 / 8000 s = 800 ms, with 50 ms of tolerance.
        assertTrue(Math.abs(total - 800) < 50, "total " + total); //$NON-NLS-1$
        pfmr.start();
        // Seeks to 200 ms before the end, so the end-of-stream event arrives quickly.
        ctlr.setMediaPosition(total - 200);
        StreamTestSupport.await("end of stream", //$NON-NLS-1$
            () -> codes.contains(SegmentEvent.EC_END_OF_STREAM));
        // At the end, the position equals the total and the performer stays STARTED rather than
        // stopping.
        assertEquals(total, ctlr.getMediaPosition());
        assertEquals(PerformerState.STARTED, pfmr.getPerformerState());

        // Repeat: back to the start while started plays on.
        ctlr.setMediaPosition(0);
        Thread.sleep(100);
        // After a seek back to 0 while started, playback continues, so 100 ms later the position
        // is short of the total.
        assertTrue(ctlr.getMediaPosition() < total);
    }

    @ParameterizedTest
    @EnumSource(ConnectionMode.class)
    void senderAndReceiverOnLoopbackCarryFrames(ConnectionMode mode) throws Exception {
        // A free stream port (the program may run beside the tests).
        SystemProperty.getCurrentProperty().setStmStreamPortNumber(StreamTestSupport.freePort());
        StreamInfoManager mgr = StreamInfoManager.getInstance();
        mgr.startService();

        SegmentIo sndIo = new SegmentIo();
        // Captures at 160×120 RGB24 and 15 frames per second, a small frame size that the
        // receiver's width check below relies on.
        sndIo.configureInputDevice(StreamTestSupport.camera(),
            new VideoFormat(IoFormat.RGB24, 160, 120, 15), null, null);
        sndIo.setDescription("camera one"); //$NON-NLS-1$
        // The output page of the wizard: first offered format, TCP.
        OutputStreamPanel pnl = new OutputStreamPanel(new DefaultComboBoxModel<Object>());
        // The wizard's output page picks the first format it offers; the transport is then set
        // with the mode under test.
        pnl.adjustToInput(sndIo, false);
        pnl.updateSegmentIo(sndIo);
        sndIo.setTransportProtocol(ProtocolType.TCP, mode);
        StreamPerformer sender = StreamPerformer.newInstance(sndIo);
        List<PerformerInfo> flows = new CopyOnWriteArrayList<>();
        sender.addStreamEventListener(ev -> {
            if (ev instanceof FlowUpdateEvent) {
                flows.add(((FlowUpdateEvent) ev).getPerformerInfo());
            }
        });
        sender.open();
        sender.start();

        // The node's own address (the program may have set one when it ran before in this JVM).
        String node = SystemProperty.getCurrentProperty().getSysLocalIpAddress();
        node = (node == null) ? "127.0.0.1" : node; //$NON-NLS-1$
        // Asks only this node for its streams, and the sender is the only one, so exactly one
        // StreamInfo is expected.
        mgr.refreshSourceStreamInfoList(new String[] {node});
        List<StreamInfo> lsInf = mgr.getSourceStreamInfoList();
        assertEquals(1, lsInf.size());
        // The first parameter carries the sender's description and the address of the source node.
        IoParam prm = lsInf.get(0).restoreIoParamList().get(0);
        assertEquals("camera one", prm.getDescription()); //$NON-NLS-1$
        assertEquals(node, prm.getString("sourceNodeAddress")); //$NON-NLS-1$

        SegmentIo rcvIo = new SegmentIo();
        // The receiver is built from the listed StreamInfo, so its upper info must name the
        // sender's id.
        rcvIo.configureIncomingStream(lsInf.get(0));
        rcvIo.configureDefaultRenderer();
        assertTrue(IoChecker.hasInputStream(rcvIo));
        StreamPerformer receiver = StreamPerformer.newInstance(rcvIo);
        assertEquals(sender.getObjectIdAsString(),
            receiver.getUpperInfoArray()[0].getUpperPerformerIdAsString());
        receiver.open();
        receiver.start();
        StreamTestSupport.await("frames received", //$NON-NLS-1$
            () -> receiver.getVideoCanvas().getNumFrames() > 2);
        // The received frame keeps the sender's width of 160.
        assertEquals(160, receiver.getVideoCanvas().getFrame().getWidth());

        String rcvId = receiver.getObjectIdAsString();
        // The first flow report is an active flow toward the receiver.
        StreamTestSupport.await("flow", () -> flows.size() == 1); //$NON-NLS-1$
        assertEquals(rcvId, flows.get(0).getPerformerId().getObjectIdAsString());
        assertTrue(flows.get(0).isActive());

        // Cutting off the receiver by its id produces a second, inactive flow report.
        sender.shrink(receiver.getObjectId());
        StreamTestSupport.await("flow ended", () -> flows.size() == 2); //$NON-NLS-1$
        assertTrue(!flows.get(1).isActive());
    }
}
