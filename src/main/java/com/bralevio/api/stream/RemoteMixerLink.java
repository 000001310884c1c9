package com.bralevio.api.stream;

import com.bralevio.api.util.Log;
import com.bralevio.protocol.MixerUpdateReport;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Carries the controls of a remote mixer over the stream ports: layouts (at most one request
 * under way per mixer control, the latest layout wins), input start/stop/delete, and the list of
 * the mixer's inputs.
 */
final class RemoteMixerLink {

    static final String TYPE_MIXER_LAYOUT = "mixerLayout"; //$NON-NLS-1$
    static final String TYPE_MIXER_INPUT = "mixerInput"; //$NON-NLS-1$
    static final String TYPE_MIXER_INPUTS = "mixerInputs"; //$NON-NLS-1$
    static final String KEY_PERFORMER_ID = "performerId"; //$NON-NLS-1$
    static final String KEY_INPUT_ID = "inputId"; //$NON-NLS-1$
    static final String KEY_OP = "op"; //$NON-NLS-1$
    static final String KEY_LAYOUT = "layout"; //$NON-NLS-1$
    static final String KEY_REPORT = "report"; //$NON-NLS-1$
    static final String OP_START = "start"; //$NON-NLS-1$
    static final String OP_STOP = "stop"; //$NON-NLS-1$
    static final String OP_DELETE = "delete"; //$NON-NLS-1$

    /**
     * Daemon threads, so queued sends never keep the process alive; idle threads are reused.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread th = new Thread(r, "RemoteMixer"); //$NON-NLS-1$
        th.setDaemon(true);
        return th;
    });

    /**
     * One flag per control, set while a layout send is queued but not yet started.
     */
    private static final java.util.Map<MixerController, AtomicBoolean> PENDING =
        new java.util.concurrent.ConcurrentHashMap<>();

    private RemoteMixerLink() {
    }

    /** Sends the latest layout of the control to its mixer soon (returns at once). */
    static void layoutChanged(MixerController ctlr) {
        AtomicBoolean pending = PENDING.computeIfAbsent(ctlr, k -> new AtomicBoolean());
        // A task is already queued and reads the layout only when it runs, so it carries this
        // change too.
        if (!pending.compareAndSet(false, true)) {
            return;
        }
        EXECUTOR.execute(() -> {
            // Sends for one control run one at a time, so layouts reach the mixer in the order
            // they were read.
            synchronized (pending) {
                // Cleared before the layout is read, so a change made during this send queues one
                // more task rather than being lost.
                pending.set(false);
                JsonObject req = newRequest(TYPE_MIXER_LAYOUT, ctlr.getRemotePerformerId());
                req.add(KEY_LAYOUT, StreamControl.GSON.toJsonTree(
                    new MixerLayoutData(ctlr.getLayout())));
                send(ctlr.getRemoteAddress(), req);
            }
        });
    }

    /** Asks the mixer's node to start, stop or delete one of the mixer's inputs. */
    static void controlInput(MixerController ctlr, String inputId, String op) {
        JsonObject req = newRequest(TYPE_MIXER_INPUT, ctlr.getRemotePerformerId());
        req.addProperty(KEY_INPUT_ID, inputId);
        req.addProperty(KEY_OP, op);
        // Built on the caller's thread, sent on the pool; failures are only logged.
        EXECUTOR.execute(() -> send(ctlr.getRemoteAddress(), req));
    }

    /** @return the inputs of a remote mixer, or null when its node does not answer. */
    static MixerUpdateReport requestInputs(String addr, String mixPfmrId) {
        try {
            JsonObject ans = StreamControl.request(addr, newRequest(TYPE_MIXER_INPUTS, mixPfmrId));
            JsonElement elem = ans.get(KEY_REPORT);
            // An answer without a report is treated like no answer.
            return (elem == null) ? null
                : StreamControl.GSON.fromJson(elem, MixerUpdateReport.class);
        } catch (IOException | RuntimeException ex) {
            Log.debug(addr + ": " + ex); //$NON-NLS-1$
            return null;
        }
    }

    /** Runs a task on the link's threads (for work that waits on other nodes). */
    static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    /** Forgets a control (its performer was deleted). */
    static void forget(MixerController ctlr) {
        // A task already queued for the control still runs.
        PENDING.remove(ctlr);
    }

    private static JsonObject newRequest(String type, String pfmrId) {
        JsonObject req = new JsonObject();
        req.addProperty(StreamControl.KEY_TYPE, type);
        req.addProperty(KEY_PERFORMER_ID, pfmrId);
        return req;
    }

    /**
     * Errors in the answer and failures to connect are only logged; the caller gets no result.
     */
    private static void send(String addr, JsonObject req) {
        try {
            JsonObject ans = StreamControl.request(addr, req);
            if (ans.has(StreamControl.KEY_ERROR)) {
                Log.warning(ans.get(StreamControl.KEY_ERROR).getAsString());
            }
        } catch (IOException | RuntimeException ex) {
            Log.warning(addr + ": " + ex.getMessage()); //$NON-NLS-1$
        }
    }

    /** Answers the requests of the sinks of this node's mixers. */
    static JsonObject handleRequest(String type, JsonObject req) {
        String pfmrId = req.has(KEY_PERFORMER_ID) ? req.get(KEY_PERFORMER_ID).getAsString() : null;
        StreamPerformer pfmr = StreamPerformer.getStreamPerformerById(pfmrId);
        MixerController ctlr = (pfmr == null) ? null
            : pfmr.getPerformerController().getMixerController();
        // Only a mixer running on this node answers; a remote control's request is refused with an
        // error naming the id.
        if (ctlr == null || ctlr.isRemote()) {
            return StreamControl.error(String.format(
                Messages.getString("RemoteMixerLink.0"), pfmrId)); //$NON-NLS-1$
        }
        JsonObject ans = new JsonObject();
        if (TYPE_MIXER_LAYOUT.equals(type)) {
            ctlr.applyLayout(StreamControl.GSON.fromJson(req.get(KEY_LAYOUT),
                MixerLayoutData.class));
        } else if (TYPE_MIXER_INPUT.equals(type)) {
            try {
                MixerController.controlLocalInput(req.get(KEY_INPUT_ID).getAsString(),
                    req.get(KEY_OP).getAsString());
            } catch (StreamException ex) {
                return StreamControl.error(ex.getMessageWithCause());
            }
        } else {
            // Any type other than layout or input gets the input list; a performer without a
            // pipeline gives an empty report.
            Pipeline pl = pfmr.getPipeline();
            MixerUpdateReport report = (pl == null) ? new MixerUpdateReport()
                : pl.getMixerUpdateReport();
            ans.add(KEY_REPORT, StreamControl.GSON.toJsonTree(report));
        }
        return ans;
    }
}
