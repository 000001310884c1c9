package com.bralevio.api.session;

import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.IoType;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamFormat;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.system.ExternalConsole;
import com.bralevio.api.system.MfsException;
import com.bralevio.api.system.MfsNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The performers of the session's streams: senders, receivers and mixers.
 */
final class SessionStreams {

    private static final String FSTR_CANNOT_OPEN =
        Messages.getString("SessionStreams.0"); //$NON-NLS-1$

    private SessionStreams() {
    }

    /** Makes a performer, hands it to the console, opens and starts it. */
    static StreamPerformer newPerformer(SegmentIo segIo) throws MfsException {
        // The performer is made before anything else, so the catch below has something to delete
        // if open or start fails.
        StreamPerformer pfmr = StreamPerformer.newInstance(segIo);
        MfsNode node = MfsNode.getInstance();
        ExternalConsole console = (node != null) ? node.getExternalConsole() : null;
        if (console != null) {
            // The performer is registered with the console before it is opened, so it is already
            // registered when open or start throws. Without a node or a console, registration is
            // skipped and the performer still runs.
            console.addNewStreamPerformer(pfmr);
        }
        try {
            pfmr.open();
            pfmr.start();
        } catch (MfsException ex) {
            // A performer that failed is deleted, never returned. The caller gets only the
            // SessionException, which names the segment's description and wraps the cause.
            pfmr.delete();
            throw new SessionException(String.format(FSTR_CANNOT_OPEN, segIo.getDescription()),
                ex);
        }
        return pfmr;
    }

    /** The network outputs of a sender (after open they tell receivers where to connect). */
    static List<IoParam> getNetworkOutputs(SegmentIo segIo) {
        // The outputs keep the order of the output list. The result is an empty list, never null,
        // when the sender has no network outputs.
        List<IoParam> list = new ArrayList<>();
        for (IoParam prm : segIo.getOutputParamList()) {
            if (prm.getIoType() == IoType.NETWORK) {
                list.add(prm);
            }
        }
        return list;
    }

    /** The IO name of a mixer performer. */
    static String getMixerIoName(StreamPerformer mixer) {
        // A mixer's IO name is the stream name of its first input. A mixer segment with no inputs
        // throws IndexOutOfBoundsException here.
        return mixer.getSegmentIo().getInputParamList().get(0).getStreamName();
    }

    /**
     * Makes the I/O of a receiver of some of a sender's network outputs.
     * @param srcOuts the network outputs of the sender.
     * @param vidTarget where video goes: the IO name of a mixer, "" for the default renderer,
     *     null to leave video out.
     * @param audTarget the same for audio.
     * @param preferred instead of the default renderer, the player the Mixer ON/OFF switch
     *     prefers (the system mixer when it is on).
     * @return the I/O, or null when nothing is left to receive.
     */
    static SegmentIo newReceiverIo(List<IoParam> srcOuts, String vidTarget, String audTarget,
            boolean preferred) {
        SegmentIo rcvIo = new SegmentIo();
        List<String> targets = new ArrayList<>();
        for (IoParam prm : srcOuts) {
            // Video codings go to vidTarget. Every other coding, audio or MIDI, goes to audTarget.
            String target = StreamFormat.isVideoFormat(prm.getIoFormat()) ? vidTarget : audTarget;
            // A null target drops that output. An input and its target are added together, so
            // targets stays parallel to the incoming streams.
            if (target != null) {
                rcvIo.addIncomingStream(prm);
                targets.add(target);
            }
        }
        // Both targets null, or an empty srcOuts, leave nothing to receive.
        if (targets.isEmpty()) {
            return null;
        }
        // One "" target sends the whole receiver to a renderer, and the mixer names in the other
        // targets are then not used.
        if (!targets.contains("")) { //$NON-NLS-1$
            // The mixer input is configured from the first target. The loop below then points each
            // output at its own target.
            rcvIo.configureMixerInput(targets.get(0));
            // one output per input, in the same order; each goes to its own mixer
            List<IoParam> outs = rcvIo.getOutputParamList();
            // The loop is bounded by both sizes, so a difference in counts cannot index past
            // either list.
            for (int i = 0; i < outs.size() && i < targets.size(); i++) {
                outs.get(i).setString(IoParam.KEY_STREAM_NAME, targets.get(i));
            }
        } else if (preferred) {
            rcvIo.configurePreferredPlayer();
        } else {
            rcvIo.configureDefaultRenderer();
        }
        return rcvIo;
    }
}
