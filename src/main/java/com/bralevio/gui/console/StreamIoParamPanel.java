/*
 * Builds a read-only Swing panel that shows a stream performer's input and output parameters,
 * either as an outline or in full, with two radio buttons to switch between them. Both
 * constructors first store the header strings, then build the GUI, then call updateIOParamLines.
 * That order matters: the update uses the buttons and text area that setupGui creates, and it
 * bakes the header strings into both cached texts. actionPerformed then only swaps one cached text
 * into the text area.
 */
package com.bralevio.gui.console;

import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.system.ObjectId;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.ReadableSegmentIo;
import com.bralevio.protocol.PerformerInfo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A panel to show IO parameter of a stream performer.
 */
@SuppressWarnings("serial")
public class StreamIoParamPanel
extends JPanel
implements ActionListener {

    // Instance variables --------------------
    private JTextArea txtSegInfo = null;
    private JRadioButton rbOutline = null;
    private JRadioButton rbAll = null;

    /**
     * Header texts for both views. strUpperMp stays null when there is no upper performer, and
     * appendHeader then leaves out the sender line.
     */
    private String strNodeOa = null;
    private String strUpperMp = null;
    /**
     * Cached view texts. Each updateIOParamLines call rebuilds both; the constructors call it
     * once.
     */
    private String outline = null;
    private String all = null;

    // Constants --------------------
    private static final String STR_OUTLINE = Messages.getString("PnlStmIOParameter.0"); //$NON-NLS-1$
    private static final String STR_ALL = Messages.getString("PnlStmIOParameter.1"); //$NON-NLS-1$
    private static final String STR_STREAM_NAME = Messages.getString("PnlStmIOParameter.2"); //$NON-NLS-1$
    private static final String STR_SENDER_NAME = Messages.getString("PnlStmIOParameter.3"); //$NON-NLS-1$

    private static final String STR_PARAM_LINE = "%s\n"; //$NON-NLS-1$
    /**
     * Joins two upper performer IDs. For example, readable IDs A and B become "A, B".
     */
    private static final String STR_UPPER_MPS = "%s, %s"; //$NON-NLS-1$


    // Constructors --------------------
    /**
     * Creates an instance using a remote stream performer information.
     * @param spInf a remote stream performer information.
     */
    public StreamIoParamPanel(final PerformerInfo spInf) {
        ObjectId nodeOa = spInf.getPerformerId();
        strNodeOa = nodeOa.getReadableForm();

        ObjectId upperId = spInf.getUpperPerformerId();
        // A remote performer may have no upper performer. In that case strUpperMp stays null.
        if (upperId != null) {
            strUpperMp = upperId.getReadableForm();
        }

        // Must run before updateIOParamLines, which clicks rbOutline and so writes into
        // txtSegInfo.
        this.setupGui();

        this.updateIOParamLines(spInf.getInputParamList(),
                spInf.getOutputParamList());
    }

    /**
     * Creates an instance using a local stream performer.
     * @param pfmr a local stream performer.
     */
    public StreamIoParamPanel(final StreamPerformer pfmr) {
        ObjectId oa = pfmr.getObjectId();
        strNodeOa = oa.getReadableForm();

        PerformerInfo[] infArray = pfmr.getUpperInfoArray();
        // Sender text is built only for exactly one or two upper infos. Zero, or three or more,
        // leaves strUpperMp null, so no sender line is shown.
        if (infArray.length == 1) {
            strUpperMp = infArray[0].getUpperPerformerId().getReadableForm();
        }
        else if (infArray.length == 2){
            strUpperMp = String.format(STR_UPPER_MPS,
                    infArray[0].getUpperPerformerId().getReadableForm(),
                    infArray[1].getUpperPerformerId().getReadableForm());
        }

        this.setupGui();

        this.updateIOParamLines(pfmr.getSegmentIo().getInputParamList(),
                pfmr.getSegmentIo().getOutputParamList());
    }

    // Methods --------------------

    /**
     * Updates the IO parameter lines on this panel.
     * @param lsInPrm input parameter list.
     * @param lsOutPrm output parameter list.
     */
    public void updateIOParamLines(final List<IoParam> lsInPrm,
                                   final List<IoParam> lsOutPrm) {
        final ReadableSegmentIo rSegIo
            = new ReadableSegmentIo(lsInPrm, lsOutPrm);
        final String[] params = rSegIo.getReadableParameters();
        final String[] lines = rSegIo.getReadableOutline(true);

        // Both texts are rendered up front, so switching views later does no formatting.
        this.all = createAll(params);
        this.outline = createOutline(lines);
        // doClick fires an action event even when outline is already selected. Every update
        // therefore resets the display to the new outline.
        this.rbOutline.doClick();
    }

    @Override
    public void actionPerformed(final ActionEvent ev) {
        final String command = ev.getActionCommand();

        // No action command is set on the buttons, so each command equals its button label. Any
        // other command leaves the text unchanged but still resets the caret.
        if (command.equals(STR_OUTLINE)) {
            this.txtSegInfo.setText(this.outline);
        }
        else if (command.equals(STR_ALL)) {
            this.txtSegInfo.setText(this.all);
        }
        // Moving the caret to the start scrolls the view back to the top after each text swap.
        this.txtSegInfo.setCaretPosition(0);
    }

    // Private methods --------------------
    private void setupGui() {

        final JComponent north = this.createNorthButtonBox();
        north.setBorder(GuiConstants.BDR_CONS_TAB_NORTH);

        this.txtSegInfo = new JTextArea();
        this.txtSegInfo.setEditable(false);
        this.txtSegInfo.setFont(GuiConstants.FONT_TEXT_12PT);
        final JScrollPane pane = new JScrollPane(this.txtSegInfo);
        pane.setBorder(GuiConstants.BDR_CONS_TAB_CCTRL);

        this.setLayout(new BorderLayout());
        this.add(north, BorderLayout.NORTH);
        this.add(pane, BorderLayout.CENTER);
    }

    private Box createNorthButtonBox() {
        this.rbOutline = new JRadioButton(STR_OUTLINE);
        this.rbAll = new JRadioButton(STR_ALL);
        this.rbOutline.addActionListener(this);
        this.rbAll.addActionListener(this);

        // The group keeps exactly one of the two views selected.
        final ButtonGroup btnGrp = new ButtonGroup();
        btnGrp.add(this.rbOutline);
        btnGrp.add(this.rbAll);

        final Box box = Box.createHorizontalBox();
        box.add(this.rbOutline);
        box.add(this.rbAll);
        // The glue pushes both buttons to the left edge.
        box.add(Box.createHorizontalGlue());
        return box;
    }


    private String createAll(final String[] lines) {
        final StringBuilder sb = new StringBuilder();
        this.appendHeader(sb, this.strNodeOa, this.strUpperMp);

        for (final String line : lines) {
            // Each parameter is passed as an argument to the format, so every line ends in a
            // newline just as in createOutline.
            sb.append(String.format(STR_PARAM_LINE, line));
        }
        return sb.toString();
    }

    private String createOutline(final String[] lines) {
        final StringBuilder sb = new StringBuilder();
        this.appendHeader(sb, this.strNodeOa, this.strUpperMp);

        for (final String line : lines) {
            sb.append(line + "\n"); //$NON-NLS-1$
        }
        return sb.toString();
    }

    private void appendHeader(final StringBuilder sb,
                              final String strmpLoc,
                              final String strUpperLoc) {
        // The header opens and closes with a newline. For example, an object ID "X" with no upper
        // performer yields a newline, the formatted stream name line, then a newline.
        sb.append("\n"); //$NON-NLS-1$
        // The stream name is skipped when it is null or empty. The sender text is skipped only
        // when it is null.
        if ((strmpLoc != null) && (strmpLoc.length() > 0)) {
            sb.append(String.format(STR_STREAM_NAME, strmpLoc));
        }

        if (strUpperLoc != null) {
            sb.append(String.format(STR_SENDER_NAME, strUpperLoc));
        }
        sb.append("\n"); //$NON-NLS-1$
    }
}
