package com.bralevio.gui.misc;

import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.IoType;
import com.bralevio.api.stream.StreamFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Text lines describing the inputs and outputs of a stream, for display.
 */
public class ReadableSegmentIo {

    private static final String STR_INPUT = Messages.getString("ReadableSegmentIo.0"); //$NON-NLS-1$
    private static final String STR_OUTPUT = Messages.getString("ReadableSegmentIo.1"); //$NON-NLS-1$
    private static final String STR_FORMAT = Messages.getString("ReadableSegmentIo.2"); //$NON-NLS-1$

    /** e.g. "[Input 1] DEVICE" */
    private static final String FSTR_PARAM_HEADER = "[%s %d] %s"; //$NON-NLS-1$
    /** e.g. "Input 1: DEVICE" */
    private static final String FSTR_OUTLINE_HEADER = "%s %d: %s"; //$NON-NLS-1$
    private static final String FSTR_KEY_VALUE = "    %s = %s"; //$NON-NLS-1$
    private static final String STR_INDENT = "    "; //$NON-NLS-1$

    private List<IoParam> lsInPrm = null;
    private List<IoParam> lsOutPrm = null;

    /**
     * @param in input parameters (null = none)
     * @param out output parameters (null = none)
     */
    public ReadableSegmentIo(List<IoParam> in, List<IoParam> out) {
        // Given lists are kept as they are, not copied, so later changes by the caller show in the
        // next call.
        lsInPrm = (in == null) ? new ArrayList<IoParam>() : in;
        lsOutPrm = (out == null) ? new ArrayList<IoParam>() : out;
    }

    /**
     * Every parameter: a header line per input and output, then its format and each key and value.
     */
    public String[] getReadableParameters() {
        List<String> lines = new ArrayList<String>();
        addParameters(lines, STR_INPUT, lsInPrm);
        addParameters(lines, STR_OUTPUT, lsOutPrm);
        // Empty when there are neither inputs nor outputs.
        return lines.toArray(new String[0]);
    }

    /**
     * One line per input and output (kind and stream name), followed by its description.
     *
     * @param isDetailed true adds the format of each, and the connection of network ones
     */
    public String[] getReadableOutline(boolean isDetailed) {
        List<String> lines = new ArrayList<String>();
        addOutline(lines, STR_INPUT, lsInPrm, isDetailed);
        addOutline(lines, STR_OUTPUT, lsOutPrm, isDetailed);
        return lines.toArray(new String[0]);
    }

    private void addParameters(List<String> lines, String label, List<IoParam> lsPrm) {
        // Inputs and outputs are numbered apart, each from 1: "[Input 1]", "[Input 2]", then
        // "[Output 1]".
        int num = 1;
        for (IoParam prm : lsPrm) {
            lines.add(String.format(FSTR_PARAM_HEADER, label, num++, prm.getIoType()));
            StreamFormat fmt = prm.getStreamFormat();
            if (fmt != null) {
                // The format is shown by its toString, under the label STR_FORMAT.
                lines.add(String.format(FSTR_KEY_VALUE, STR_FORMAT, fmt));
            }
            // Keys and values come in the map's iteration order.
            for (Map.Entry<String, String> ent : prm.getParameterMap().entrySet()) {
                lines.add(String.format(FSTR_KEY_VALUE, ent.getKey(), ent.getValue()));
            }
        }
    }

    private void addOutline(List<String> lines, String label, List<IoParam> lsPrm,
                            boolean isDetailed) {
        int num = 1;
        for (IoParam prm : lsPrm) {
            String header = String.format(FSTR_OUTLINE_HEADER, label, num++, prm.getIoType());
            String name = prm.getStreamName();
            if (name != null) {
                // Adds the stream name after a space, as in "Input 1: NETWORK name"; without a
                // name the header ends at the kind.
                header += ' ' + name;
            }
            lines.add(header);
            String desc = prm.getDescription();
            if (desc != null) {
                lines.add(STR_INDENT + desc);
            }
            if (isDetailed) {
                StreamFormat fmt = prm.getStreamFormat();
                if (fmt != null) {
                    lines.add(STR_INDENT + fmt);
                }
                // the other kinds name only the stream, which the header shows
                if (prm.getIoType() == IoType.NETWORK) {
                    // Only network inputs and outputs add a connection line.
                    lines.add(STR_INDENT + prm.getConnectionInfo());
                }
            }
        }
    }

}
