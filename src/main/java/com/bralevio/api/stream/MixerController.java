package com.bralevio.api.stream;

import com.bralevio.api.event.MixerUpdateEvent;
import com.bralevio.api.util.Log;
import com.bralevio.protocol.MixerInputInfo;
import com.bralevio.protocol.MixerUpdateReport;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The controls of a mixing performer: where each input is drawn (tiles or the picture-in-picture
 * box), alpha, interpolation, captions and the audio volumes; and starting, stopping and closing
 * its inputs. Rectangles are in mixer pixels. The setters only store the layout and return at
 * once (they are called on the EDT during mouse drags); the mixer draws from the latest layout.
 */
public class MixerController {

    /** Nearest neighbour interpolation. */
    public static final int IP_NEAREST = 0;
    /** Bilinear interpolation. */
    public static final int IP_BILINEAR = 1;
    /** Bicubic interpolation. */
    public static final int IP_BICUBIC = 2;

    private final StreamPerformer pfmr;
    /** For the sink of a remote mixer: the mixer's node address and performer id; else null. */
    private final String remoteAddr;
    private final String remotePfmrId;

    /**
     * Guards every mutable field below. Each setter edits them and calls changed() under it, so a
     * published Layout never mixes two edits.
     */
    private final Object lock = new Object();
    private List<TileRect> lsTile = new ArrayList<>();
    private final Map<String, Placement> mapPlace = new HashMap<>();
    private final Map<String, String> mapTelop = new HashMap<>();
    private final Map<String, Double> mapVolume = new HashMap<>();
    private String baseBoxType = null;
    private Rectangle baseBox = new Rectangle();
    private double alpha = 1.0;
    private int ipMethod = IP_BILINEAR;
    private int numVideoInputs = 0;
    /**
     * Raised once per changed() call, so each Layout published carries a larger number than the
     * one before it.
     */
    private long version = 0;

    /** The controls of a mixer of this node. */
    MixerController(StreamPerformer pfmr) {
        this(pfmr, null, null);
    }

    /**
     * The controls of a mixer of another performer (maybe on another node) whose output the
     * performer receives: changes go to that mixer.
     */
    MixerController(StreamPerformer pfmr, String remoteAddr, String remotePfmrId) {
        this.pfmr = pfmr;
        this.remoteAddr = remoteAddr;
        this.remotePfmrId = remotePfmrId;
    }

    /** @return true when the mixer controlled is not this performer's own. */
    boolean isRemote() {
        return remotePfmrId != null;
    }

    String getRemoteAddress() {
        return remoteAddr;
    }

    String getRemotePerformerId() {
        return remotePfmrId;
    }

    /** Where one video input is drawn. */
    static final class Placement {
        final Rectangle rect;
        final boolean inBox;
        final double ioRatio;
        final int numReflectionLines;

        Placement(Rectangle rect, boolean inBox, double ioRatio, int numReflectionLines) {
            this.rect = new Rectangle(rect);
            this.inBox = inBox;
            this.ioRatio = ioRatio;
            this.numReflectionLines = numReflectionLines;
        }
    }

    /** An unchanging copy of the layout for the mixer. */
    static final class Layout {
        final List<TileRect> tiles;
        final Map<String, Placement> places;
        final Map<String, String> telops;
        final Map<String, Double> volumes;
        final String baseBoxType;
        final Rectangle baseBox;
        final double alpha;
        final int ipMethod;
        final int numVideoInputs;
        final long version;

        Layout(MixerController c) {
            tiles = new ArrayList<>(c.lsTile);
            places = new HashMap<>(c.mapPlace);
            telops = new HashMap<>(c.mapTelop);
            volumes = new HashMap<>(c.mapVolume);
            baseBoxType = c.baseBoxType;
            baseBox = new Rectangle(c.baseBox);
            alpha = c.alpha;
            ipMethod = c.ipMethod;
            numVideoInputs = c.numVideoInputs;
            version = c.version;
        }
    }

    /**
     * Declared after the fields it copies because initializers run in order; placed earlier, it
     * would copy nulls. Volatile so the mixer reads the latest snapshot without taking the lock.
     */
    private volatile Layout layout = new Layout(this);

    /** Stores a change and lets the mixer know; called with the lock held. */
    private void changed() {
        // Raised before the snapshot so that the new Layout carries the new number.
        version++;
        layout = new Layout(this);
        // A remote controller only forwards the change; the local pipeline is never told.
        if (isRemote()) {
            RemoteMixerLink.layoutChanged(this);
            return;
        }
        // Without a pipeline, the change is kept only in layout for whoever reads it later.
        Pipeline pl = pfmr.getPipeline();
        if (pl != null) {
            pl.mixerLayoutChanged();
        }
    }

    /** Performer ids of the video and audio inputs last reported to the listeners. */
    private String lastVidIds = ""; //$NON-NLS-1$
    /**
     * Both start empty, so the first report with no inputs fires nothing, and the first with
     * inputs fires both lists.
     */
    private String lastAudIds = ""; //$NON-NLS-1$

    /**
     * Tells the listeners the mixer's inputs with a MixerUpdateEvent that holds only the list(s)
     * whose inputs changed, and nothing when neither did: the GUI takes every list it gets as an
     * input added or removed.
     */
    void reportInputs(MixerUpdateReport report) {
        synchronized (lock) {
            MixerInputInfo[] vid = report.getVideoInputInfoArray();
            MixerInputInfo[] aud = report.getAudioInputInfoArray();
            String vidIds = ids(vid);
            String audIds = ids(aud);
            // Ids are compared in order, so the same inputs reported in another order also count
            // as a change.
            boolean vidNew = !vidIds.equals(lastVidIds);
            boolean audNew = !audIds.equals(lastAudIds);
            lastVidIds = vidIds;
            lastAudIds = audIds;
            if (vidNew || audNew) {
                // Fired with the lock held: a listener on this thread may call the setters again
                // because the lock is re-entrant, while other threads wait until it returns.
                pfmr.fireStreamEvent(new MixerUpdateEvent(pfmr,
                    new MixerUpdateReport(vidNew ? vid : null, audNew ? aud : null)));
            }
        }
    }

    /**
     * Each id ends with a newline, e.g. ids a and b give "a\nb\n"; a null array throws
     * NullPointerException.
     */
    private static String ids(MixerInputInfo[] infs) {
        StringBuilder sb = new StringBuilder();
        for (MixerInputInfo inf : infs) {
            sb.append(inf.getImportPerformerId()).append('\n');
        }
        return sb.toString();
    }

    /** Takes over a whole layout (sent by the sink of a remote mixer). */
    void applyLayout(MixerLayoutData data) {
        synchronized (lock) {
            // Fills the live collections in place. Published Layouts hold their own copies, so
            // they do not change.
            data.copyTo(lsTile, mapPlace, mapTelop, mapVolume);
            baseBoxType = data.getBaseBoxType();
            // getBaseBox builds a new Rectangle each time, so no rectangle is shared with data.
            baseBox = data.getBaseBox();
            // Values are taken as sent; alpha is not clamped here as it is in
            // setVideoBoxAlphaValue.
            alpha = data.getAlpha();
            ipMethod = data.getIpMethod();
            numVideoInputs = data.getNumVideoInputs();
            changed();
        }
    }

    /** @return the latest layout. */
    Layout getLayout() {
        return layout;
    }

    /**
     * Sets every available tile of the layout (empty ones too), with the selected one marked.
     */
    public void setVideoTileList(List<TileRect> lsTileRect) {
        synchronized (lock) {
            lsTile = new ArrayList<>();
            if (lsTileRect != null) {
                for (TileRect tr : lsTileRect) {
                    // Only rect and selected are copied, so later changes to the caller's
                    // TileRects do not reach the mixer.
                    TileRect copy = new TileRect();
                    copy.setRect(tr.getRect());
                    copy.setSelected(tr.isSelected());
                    lsTile.add(copy);
                }
            }
            changed();
        }
    }

    /** Draws the input in a tile. */
    public void setVideoTileInput(String pfmrId, Rectangle rect) {
        // Null arguments are ignored without raising the version or notifying anyone.
        if (pfmrId == null || rect == null) {
            return;
        }
        synchronized (lock) {
            // Same key as setVideoBoxInput, so whichever call comes last decides whether the input
            // is drawn in a tile or in the box.
            mapPlace.put(pfmrId, new Placement(rect, false, 1.0, 0));
            changed();
        }
    }

    /**
     * Sets the picture-in-picture box.
     * @param boxType "horizontal" or "vertical".
     * @param baseRect the box.
     */
    public void setVideoBaseBox(String boxType, Rectangle baseRect) {
        synchronized (lock) {
            baseBoxType = boxType;
            // Never null, because the Layout constructor copies baseBox with new
            // Rectangle(c.baseBox).
            baseBox = (baseRect == null) ? new Rectangle() : new Rectangle(baseRect);
            changed();
        }
    }

    /**
     * Draws the input in the box.
     * @param rect its place (an empty rectangle hides it).
     * @param ioRatio the share of the input's picture shown.
     * @param numLines the number of lines of the reflection drawn under it.
     */
    public void setVideoBoxInput(String pfmrId, Rectangle rect, double ioRatio, int numLines) {
        if (pfmrId == null || rect == null) {
            return;
        }
        synchronized (lock) {
            mapPlace.put(pfmrId, new Placement(rect, true, ioRatio, numLines));
            changed();
        }
    }

    /** @param value the opacity of the inputs in the box, 0 to 1. */
    public void setVideoBoxAlphaValue(double value) {
        synchronized (lock) {
            // For example 1.5 becomes 1.0 and -0.2 becomes 0.0; NaN passes through unchanged.
            alpha = Math.max(0.0, Math.min(1.0, value));
            changed();
        }
    }

    /**
     * Tells how many video inputs the caller's layout knows; inputs placed earlier that are gone
     * lose their place when the mixer has fewer inputs.
     */
    public void verifyNumVideoInputs(int num) {
        synchronized (lock) {
            numVideoInputs = num;
            Pipeline pl = pfmr.getPipeline();
            // Only a local mixer's places are pruned; numVideoInputs is stored in both cases.
            if (pl != null && !isRemote()) {
                // Drops places of ids that are no longer mixer inputs; captions and volumes of
                // those ids stay.
                mapPlace.keySet().retainAll(pl.getMixerInputIds());
            }
            changed();
        }
    }

    /** @param method 0 nearest neighbour, 1 bilinear, 2 bicubic. */
    public void setInterpolationMethod(int method) {
        synchronized (lock) {
            // Stored without a range check.
            ipMethod = method;
            changed();
        }
    }

    /** @param text the caption drawn over the input, or null for none. */
    public void setTelopString(String pfmrId, String text) {
        if (pfmrId == null) {
            return;
        }
        synchronized (lock) {
            // An empty text is removed like null, so an empty caption is never stored.
            if (text == null || text.isEmpty()) {
                mapTelop.remove(pfmrId);
            } else {
                mapTelop.put(pfmrId, text);
            }
            changed();
        }
    }

    /** @param vol the volume of the input's audio in the mix, 0 to 1. */
    public void setAudioMixerVolume(String pfmrId, double vol) {
        if (pfmrId == null) {
            return;
        }
        synchronized (lock) {
            mapVolume.put(pfmrId, Math.max(0.0, Math.min(1.0, vol)));
            changed();
        }
    }

    /** Starts the performer that feeds the video input. */
    public void startVideoInput(String pfmrId) throws StreamException {
        controlInput(pfmrId, RemoteMixerLink.OP_START);
    }

    /** Stops the performer that feeds the video input. */
    public void stopVideoInput(String pfmrId) throws StreamException {
        controlInput(pfmrId, RemoteMixerLink.OP_STOP);
    }

    /** Closes (deletes) the performer that feeds the video input. */
    public void deleteVideoInput(String pfmrId) {
        // Failures such as an unknown id are only logged at debug level and never reach the
        // caller.
        try {
            controlInput(pfmrId, RemoteMixerLink.OP_DELETE);
        } catch (StreamException ex) {
            Log.debug(ex);
        }
    }

    /** Starts the performer that feeds the audio input. */
    public void startAudioInput(String pfmrId) throws StreamException {
        // Same operation as for video: the id names the feeding performer.
        controlInput(pfmrId, RemoteMixerLink.OP_START);
    }

    /** Stops the performer that feeds the audio input. */
    public void stopAudioInput(String pfmrId) throws StreamException {
        controlInput(pfmrId, RemoteMixerLink.OP_STOP);
    }

    /** Closes (deletes) the performer that feeds the audio input. */
    public void deleteAudioInput(String pfmrId) {
        deleteVideoInput(pfmrId);
    }

    /**
     * Starts, stops or deletes an input performer; the input of a remote mixer is asked for in
     * the background.
     */
    private void controlInput(String pfmrId, String op) throws StreamException {
        if (isRemote()) {
            RemoteMixerLink.controlInput(this, pfmrId, op);
            return;
        }
        controlLocalInput(pfmrId, op);
    }

    /** Starts, stops or deletes a performer of this node that feeds a mixer. */
    static void controlLocalInput(String pfmrId, String op) throws StreamException {
        // An id with no performer on this node fails with the message of key MixerController.0.
        StreamPerformer inPfmr = StreamPerformer.getStreamPerformerById(pfmrId);
        if (inPfmr == null) {
            throw new StreamException(String.format(
                Messages.getString("MixerController.0"), pfmrId)); //$NON-NLS-1$
        }
        if (RemoteMixerLink.OP_START.equals(op)) {
            inPfmr.start();
        } else if (RemoteMixerLink.OP_STOP.equals(op)) {
            inPfmr.stop();
        } else {
            inPfmr.delete();
        }
    }
}
