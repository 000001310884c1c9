/*
 * Runs performers over the first camera. One performer paints to a canvas and goes through its
 * states until it is deleted. Another is used to check that bad segments and wrong call orders are
 * refused. A third feeds a running mixer, whose controller places it into a tile. choosePlayer
 * copies what the output page does, picking a player from the device list for the segment. Frames
 * and events come in on other threads, so the tests poll with StreamTestSupport.await, and
 * countLit counts non-black pixels to tell whether a region holds a picture.
 */
package com.bralevio.api.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralevio.api.event.MixerUpdateEvent;
import com.bralevio.api.event.PerformerStateEvent;
import com.bralevio.api.event.StreamEventListener;
import com.bralevio.api.viewer.VideoCanvas;
import com.bralevio.gui.dialog.stream.OutputPlayerPanel;
import com.bralevio.protocol.MixerInputInfo;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.DefaultComboBoxModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Performers from the camera: the canvas, the state machine and the mixer wiring. */
class StreamPerformerTest {

    @BeforeEach
    void setUp() throws Exception {
        StreamTestSupport.useTempHome();
    }

    @AfterEach
    void tearDown() {
        StreamTestSupport.cleanup();
    }

    /** The output page picks the player from the list offered for the input. */
    private static void choosePlayer(SegmentIo segIo, String ioName) {
        // If no entry matches ioName, the model keeps its first entry selected, because
        // DefaultComboBoxModel selects the first element added.
        DefaultComboBoxModel<Object> cbm = new DefaultComboBoxModel<>();
        for (DeviceInfo devInf : DeviceInfoManager.getInstance().getOutputDeviceInfoList(segIo)) {
            cbm.addElement(devInf);
            if (devInf.getIoName().equals(ioName)) {
                cbm.setSelectedItem(devInf);
            }
        }
        // The panel writes the selected player into segIo as its output.
        new OutputPlayerPanel(cbm).updateSegmentIo(segIo);
    }

    @Test
    void cameraStreamPaintsFramesAndGoesThroughItsStates() throws Exception {
        SegmentIo segIo = new SegmentIo();
        // A null audio device and format make the segment video only.
        segIo.configureInputDevice(StreamTestSupport.camera(),
            new VideoFormat(IoFormat.RGB24, 320, 240, 30), null, null);
        choosePlayer(segIo, "Video Renderer"); //$NON-NLS-1$
        StreamPerformer pfmr = StreamPerformer.newInstance(segIo);
        VideoCanvas cvs = pfmr.getVideoCanvas();
        assertNotNull(cvs);

        // States are kept in a CopyOnWriteArrayList because events are added while the test thread
        // reads the list.
        List<PerformerState> states = new CopyOnWriteArrayList<>();
        // Like VisualPanelManager: a listener that leaves while FINAL is delivered.
        StreamEventListener leaving = new StreamEventListener() {
            @Override
            public void update(com.bralevio.api.event.StreamEvent ev) {
                if (ev instanceof PerformerStateEvent
                    && ((PerformerStateEvent) ev).getCurrentState() == PerformerState.FINAL) {
                    pfmr.removeStreamEventListener(this);
                }
            }
        };
        pfmr.addStreamEventListener(leaving);
        pfmr.addStreamEventListener(ev -> {
            if (ev instanceof PerformerStateEvent) {
                states.add(((PerformerStateEvent) ev).getCurrentState());
            }
        });
        pfmr.open();
        pfmr.start();
        // More than 3 frames ensures the canvas holds a picture before it is painted.
        StreamTestSupport.await("frames", () -> cvs.getNumFrames() > 3); //$NON-NLS-1$

        // 320x240 fitted into 160x160: 160x120 at y 20, black above.
        cvs.setSize(160, 160);
        // The scale is min(160/320, 160/240) = 0.5, giving 160x120, centred at y (160-120)/2 = 20.
        // So (80,10) lies in the black band, and most of the 19200 pixels in the band at y 20 must
        // be lit.
        BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        cvs.paint(img.getGraphics());
        assertEquals(0, img.getRGB(80, 10) & 0xFFFFFF);
        assertTrue(countLit(img, new Rectangle(0, 20, 160, 120)) > 1000);

        pfmr.delete();
        // A second delete must neither throw nor add states.
        pfmr.delete();
        StreamTestSupport.await("FINAL", () -> states.contains(PerformerState.FINAL)); //$NON-NLS-1$
        // Deleting a started performer steps back through OPENED and IDLE before FINAL.
        assertEquals(List.of(PerformerState.OPENED, PerformerState.STARTED, PerformerState.OPENED,
            PerformerState.IDLE, PerformerState.FINAL), states);
        assertTrue(StreamPerformer.getStreamPerformerList().isEmpty());
        // A deleted performer is gone from the list and refuses to open again.
        assertThrows(StreamException.class, pfmr::open);
    }

    @Test
    void badSegmentsAndOrderAreRefused() throws Exception {
        SegmentIo noOut = new SegmentIo();
        noOut.configureInputDevice(StreamTestSupport.camera(),
            new VideoFormat(IoFormat.RGB24, 320, 240, 15), null, null);
        // A segment with no output is refused at creation.
        assertThrows(StreamException.class, () -> StreamPerformer.newInstance(noOut));

        noOut.configureDefaultRenderer();
        StreamPerformer pfmr = StreamPerformer.newInstance(noOut);
        // start before open throws and leaves the state at IDLE.
        assertThrows(StreamException.class, pfmr::start);
        assertEquals(PerformerState.IDLE, pfmr.getPerformerState());

        SegmentIo mix = new SegmentIo();
        mix.configureStreamingMixer("M", new VideoFormat(IoFormat.RGB24, 320, 240, 15), null); //$NON-NLS-1$
        mix.configureDefaultRenderer();
        StreamPerformer.newInstance(mix);
        // A second performer for the same mixer segment is refused.
        assertThrows(StreamException.class, () -> StreamPerformer.newInstance(mix));

        // A stream into a mixer that does not run cannot open.
        SegmentIo toNone = new SegmentIo(noOut);
        toNone.configureMixerInput("N"); //$NON-NLS-1$
        StreamPerformer orphan = StreamPerformer.newInstance(toNone);
        assertThrows(StreamException.class, orphan::open);
        assertEquals(PerformerState.IDLE, orphan.getPerformerState());
    }

    @Test
    void streamIntoMixerBecomesATileOfTheMixedVideo() throws Exception {
        SegmentIo mixIo = new SegmentIo();
        mixIo.configureStreamingMixer("Mixer A", new VideoFormat(IoFormat.RGB24, 320, 240, 30), //$NON-NLS-1$
            new AudioFormat(IoFormat.PCM, 2, 16, 48000, 50.0));
        mixIo.configureDefaultRenderer();
        StreamPerformer mixer = StreamPerformer.newInstance(mixIo);
        // Only a mixer performer's controller returns a MixerController; the tiles are set through
        // it below.
        MixerController mixCtlr = mixer.getPerformerController().getMixerController();
        assertNotNull(mixCtlr);
        List<MixerInputInfo[]> reports = new CopyOnWriteArrayList<>();
        // Records the video input array of each MixerUpdateEvent so the test can wait on the
        // latest report.
        mixer.addStreamEventListener(ev -> {
            if (ev instanceof MixerUpdateEvent) {
                reports.add(((MixerUpdateEvent) ev).getMixerUpdateReport().getVideoInputInfoArray());
            }
        });
        mixer.open();
        mixer.start();

        SegmentIo camIo = new SegmentIo();
        camIo.configureInputDevice(StreamTestSupport.camera(),
            new VideoFormat(IoFormat.RGB24, 320, 240, 30), null, null);
        // Choosing the mixer as player routes the camera into it, so the camera performer has no
        // canvas of its own.
        choosePlayer(camIo, "Mixer A"); //$NON-NLS-1$
        StreamPerformer cam = StreamPerformer.newInstance(camIo);
        assertEquals(null, cam.getVideoCanvas());
        cam.open();
        cam.start();
        String camId = cam.getObjectIdAsString();
        // Waits until the latest report lists exactly one input and that input is the camera's
        // performer id.
        StreamTestSupport.await("mixer input", () -> !reports.isEmpty() //$NON-NLS-1$
            && reports.get(reports.size() - 1).length == 1
            && reports.get(reports.size() - 1)[0].getImportPerformerId().equals(camId));

        // The left half is a tile holding the camera; the right half an empty tile.
        TileRect left = new TileRect();
        left.setRect(new Rectangle(0, 0, 160, 240));
        TileRect right = new TileRect();
        right.setRect(new Rectangle(160, 0, 160, 240));
        mixCtlr.setVideoTileList(List.of(left, right));
        // The camera's rectangle matches the left tile, so it is drawn into the left half.
        mixCtlr.setVideoTileInput(camId, new Rectangle(0, 0, 160, 240));
        VideoCanvas cvs = mixer.getVideoCanvas();
        // Counts 3 frames past the current count so the checked frame is drawn with the new tile
        // layout.
        long n = cvs.getNumFrames();
        StreamTestSupport.await("mixed frames", () -> cvs.getNumFrames() > n + 3); //$NON-NLS-1$
        BufferedImage frame = cvs.getFrame();
        assertEquals(320, frame.getWidth());
        // A 320x240 picture fitted into the 160x240 tile scales by min(160/320, 240/240) = 0.5 to
        // 160x120, centred at y (240-120)/2 = 60, which is the rectangle checked here.
        assertTrue(countLit(frame, new Rectangle(0, 60, 160, 120)) > 1000);

        mixCtlr.deleteVideoInput(camId);
        // Deleting the video input finalises the camera performer before the call returns, which
        // is why this is asserted without waiting.
        assertEquals(PerformerState.FINAL, cam.getPerformerState());
        StreamTestSupport.await("input gone", () -> //$NON-NLS-1$
            reports.get(reports.size() - 1).length == 0);
    }

    /**
     * Masks off alpha with 0xFFFFFF and counts pixels with any colour inside r; r must lie within
     * the image, or getRGB throws.
     */
    private static int countLit(BufferedImage img, Rectangle r) {
        int n = 0;
        for (int y = r.y; y < r.y + r.height; y++) {
            for (int x = r.x; x < r.x + r.width; x++) {
                if ((img.getRGB(x, y) & 0xFFFFFF) != 0) {
                    n++;
                }
            }
        }
        return n;
    }
}
