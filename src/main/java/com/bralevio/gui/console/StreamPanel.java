package com.bralevio.gui.console;

import com.bralevio.api.event.FlowUpdateEvent;
import com.bralevio.api.event.IoStatusEvent;
import com.bralevio.api.event.MixerStatusEvent;
import com.bralevio.api.event.MixerUpdateEvent;
import com.bralevio.api.event.PerformerStateEvent;
import com.bralevio.api.event.RendererStatusEvent;
import com.bralevio.api.event.SegmentEvent;
import com.bralevio.api.event.StreamEvent;
import com.bralevio.api.event.StreamEventListener;
import com.bralevio.api.event.StreamExceptionEvent;
import com.bralevio.api.stream.IoChecker;
import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.IoType;
import com.bralevio.api.stream.PerformerState;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamException;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.Log;
import com.bralevio.gui.control.AudioMixer;
import com.bralevio.gui.control.VideoMixer;
import com.bralevio.gui.misc.CloseButton;
import com.bralevio.gui.misc.CommandExecutor;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.PopupMessage;
import com.bralevio.protocol.IoStatus;
import com.bralevio.protocol.PerformerInfo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.UUID;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A panel to handle stream data.
 * <p>
 * This class has a corresponding stream performer.
 * When the stream performer is finalized,
 * the corresponding stream panel is also removed from the console tree.
 * </p>
 */
@SuppressWarnings("serial")
public class StreamPanel
extends JPanel
implements ConsoleTreeNode, ActionListener, StreamEventListener {

    // Instance variables --------------------
    /** console tree to which this panel belongs. */
    private ConsoleTree consTree = null;

    /** stream performer associated with this panel. */
    private StreamPerformer pfmr = null;

    /**
     * tree node corresponding to this panel, which is to be added
     * to the console tree in the end of {@link #setup()}.
     */
    private DefaultMutableTreeNode dmtNode = null;

    /**
     * object ID of the stream performer associated with this panel.
     * The value is set in {@link #setup()} as a cache.
     */
    private String objId = null;

    /**
     * name of this panel.
     * The value is set in {@link #setup()} as a cache.
     */
    private String nodeName = null;

    // GUI components
    private JTabbedPane tabPane = null;
    private StreamControlPanel stmCtlPnl = null;
    private IoStatusPanel ioStatPnl = null;
    private StreamRendererStatPanel stmRenPnl = null;
    private StreamIoParamPanel stmIOPnl = null;

    // Constants --------------------
    static final String STR_CLOSE = Messages.getString("StreamPanel.2"); //$NON-NLS-1$
    static final String CMD_CLOSE = "CMD_CLOSE"; //$NON-NLS-1$

    static final String STR_CONTROL = Messages.getString("PnlNodeStream.3"); //$NON-NLS-1$

    static final String STR_IO_PARAMETER = Messages.getString("PnlNodeStream.0"); //$NON-NLS-1$
    static final String STR_SEG_CONNECTION = Messages.getString("PnlNodeStream.1"); //$NON-NLS-1$
    static final String STR_RENDERER = Messages.getString("PnlNodeStream.2"); //$NON-NLS-1$

    private static final String STR_CANT_RESET = Messages.getString("PnlNodeStream.7"); //$NON-NLS-1$
    private static final String STR_DEVICE_STATE = Messages.getString("PnlNodeStream.9"); //$NON-NLS-1$

    private static final String STR_NODE_NAME_RELAY = Messages.getString("StreamPanel.0"); //$NON-NLS-1$
    private static final String STR_NODE_NAME_SOURCE = Messages.getString("StreamPanel.1"); //$NON-NLS-1$
    private static final String STR_NODE_NAME_SINK = Messages.getString("StreamPanel.3"); //$NON-NLS-1$
    private static final String STR_NODE_NAME_MIX_IN = Messages.getString("StreamPanel.4"); //$NON-NLS-1$


    /**
     * Creates a name of this panel, compatible with {@link #nodeName}.
     * @param lsInPrm input parameter list of the corresponding stream
     *                performer.
     * @param lsOutPrm output parameter list of the corresponding stream
     *                performer.
     * @param desc
     *            basic descriptive name of this panel
     *            in case a proper name can not be determined.
     *            This is basically a {@link SegmentIo#getDescription()}.
     * @return The node name.
     *              {@code desc} if not determined.
     */
    static String createNodeName(final List<IoParam> lsInPrm,
                                 final List<IoParam> lsOutPrm,
                                 final String desc) {
        // Only the first input and first output parameters decide the name. Both lists must be
        // non-empty, or get(0) throws IndexOutOfBoundsException.
        final IoParam inPrm0 = lsInPrm.get(0);
        final IoType inType = inPrm0.getIoType();
        final IoParam outPrm0 = lsOutPrm.get(0);
        final IoType outType = outPrm0.getIoType();

        String nameFmt = null; // for String.format()
        if (outType == IoType.NETWORK) {
            if (inType == IoType.NETWORK) {
                // Network --> Network
                nameFmt = STR_NODE_NAME_RELAY;
            }
            else {
                // Generator --> Network
                nameFmt = STR_NODE_NAME_SOURCE;
            }
        }
        else if (outType == IoType.MIXER) {
            // Any output to a mixer uses the mix-in name, whatever the input type is.
            nameFmt = STR_NODE_NAME_MIX_IN;
        }
        else {
            // A non-network output fed by a non-network input leaves nameFmt null, so the plain
            // description is used.
            if (inType == IoType.NETWORK) {
                // Network --> Renderer
                nameFmt = STR_NODE_NAME_SINK;
            }
        }

        String nodeName = null;
        if (nameFmt != null) {
            // desc is the only argument given to the chosen format.
            nodeName = String.format(nameFmt, desc);
        }
        else {
            nodeName = desc;
        }

        return nodeName;
    }


    // ****************************************
    // Override methods
    // ****************************************

    @Override
    public String toString() {
        // This is null until setup() runs; the tree node shows this panel through toString().
        return this.nodeName;
    }

    @Override
    public String getAssociatedObjectId() {
        return this.objId;
    }

    @Override
    public String getTreeNodeName() {
        return this.nodeName;
    }

    @Override
    public void actionPerformed(final ActionEvent ev) {
        // Commands are ignored when there is no performer to act on.
        if (this.pfmr == null) {
            return;
        }

        final String command = ev.getActionCommand();
        // The command is handed to CommandExecutor instead of running on the calling thread.
        CommandExecutor.useCommandThread(new Runnable() {
            @Override
            public void run() {
                StreamPanel.this.processAppCommand(command, null);
            }
        });
    }

    /**
     * Executes a specific application command.
     * @param command command or function to execute.
     * @param object object to operate. Can be {@code null}.
     */
    public void processAppCommand(final String command, final Object object) {
        if (command.equals(CMD_CLOSE)) {
            this.cmdHn_Close();
        }
    }


    @Override
    public void update(final StreamEvent ev) {
        final StreamEvent stmEv = ev;
        // Performer events may arrive on any thread, so every GUI change is deferred to the EDT.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                StreamPanel.this.updateOnEdt(stmEv);
            }
        });
    }

    /**
     * Updates GUI on EDT.
     * @param ev a stream event.
     */
    void updateOnEdt(final StreamEvent ev) {
        // The first matching instanceof wins, so a subtype must be tested before any supertype it
        // extends. MixerStatusEvent is consumed without any action.
        if (ev instanceof IoStatusEvent) {
            this.evHn_IoStatus((IoStatusEvent) ev);
        }
        else if (ev instanceof RendererStatusEvent) {
            this.evHn_RendererStatus((RendererStatusEvent) ev);
        }
        else if (ev instanceof MixerStatusEvent) { // intentionally ignored
        }
        else if (ev instanceof PerformerStateEvent) {
            this.evHn_PerformerState((PerformerStateEvent) ev);
        }
        else if (ev instanceof SegmentEvent) {
            this.evHn_Segment((SegmentEvent) ev);
        }
        else if (ev instanceof FlowUpdateEvent) {
            this.evHn_FlowUpdate((FlowUpdateEvent) ev);
        }
        else if (ev instanceof MixerUpdateEvent) {
            this.evHn_MixerUpdate((MixerUpdateEvent) ev);
        }
        else if (ev instanceof StreamExceptionEvent) {
            this.evHn_StreamException((StreamExceptionEvent) ev);
        }
        else {
            // Event types not listed here are logged as errors.
            Log.error(ev.toString());
        }
    }

    // Methods --------------------
    /**
     * Creates an instance using an associated stream performer.
     * The caller must call {@link #setup()} so that the GUI of this instance
     * starts for operation by an end-user.
     * @param consTree console tree to which this panel belongs.
     * @param pfmr stream performer associated with this panel.
     */
    StreamPanel(final ConsoleTree consTree, final StreamPerformer pfmr) {
        this.consTree = consTree;
        this.pfmr = pfmr;
    }

    /**
     * Sets up this panel and registers this object as an event listener
     * to the corresponding stream performer ({@link StreamPerformer} object).
     * <p>
     * This method also creates a node to contain this panel for
     * the console tree and adds it to the same.
     */
    void setup() {
        // The ID and name are cached before the GUI is built. The listener is registered only
        // after setupGui, so handlers find the sub-panels already created. The tree node is added
        // last.
        this.objId = this.pfmr.getObjectIdAsString();
        final SegmentIo segIo  = this.pfmr.getSegmentIo();
        final String desc = segIo.getDescription();
        this.nodeName = createNodeName(
                segIo.getInputParamList(),
                segIo.getOutputParamList(),
                desc);

        // Prepare modules.
        this.setupGui();
        this.pfmr.addStreamEventListener(this);

        this.dmtNode = new DefaultMutableTreeNode(this);
        final PerformerInfo[] infArray = this.pfmr.getUpperInfoArray();
        // With exactly one upper performer, the node goes under that performer's node. With none
        // or several, it goes to the tree's default place.
        if (infArray.length == 1) {
            // This local variable shadows the objId field and holds the upper performer's ID.
            final String objId
                = infArray[0].getUpperPerformerIdAsString();
            this.consTree.addConsolePanel(objId, this.dmtNode);
        }
        else {
            this.consTree.addConsolePanel(this.dmtNode);
        }
    }

    /**
     * Returns the stream performer used by this panel.
     * @return a stream performer.
     */
    StreamPerformer getPerformer() {
        return this.pfmr;
    }


    /**
     * Returns the video mixer of {@link StreamControlPanel} in this instance.
     * @return video mixer.
     *         {@code null} if the control panel does not exist.
     */
    VideoMixer getVideoMixer() {
        VideoMixer vidMix = null;
        if (this.stmCtlPnl != null) {
            vidMix = this.stmCtlPnl.getVideoMixer();
        }
        return vidMix;
    }

    /**
     * Returns the audio mixer of {@link StreamControlPanel} in this instance.
     * @return audio mixer.
     *         {@code null} if the control panel does not exist.
     */
    AudioMixer getAudioMixer() {
        AudioMixer audMix = null;
        if (this.stmCtlPnl != null) {
            audMix = this.stmCtlPnl.getAudioMixer();
        }
        return audMix;
    }

    // Private methods --------------------

    private void setupGui() {

        final JComponent titlePanel = this.setupTitlePanel();
        final JComponent tabPanel = this.setupTabbedPanel();
        tabPanel.setBorder(GuiConstants.BDR_CONS_MAIN_PANE);
        final JSeparator separator = new JSeparator();
        separator.setBorder(GuiConstants.BDR_EMPTY_TB4);

        this.setLayout(new BorderLayout());
        this.add(titlePanel, BorderLayout.NORTH);
        this.add(tabPanel, BorderLayout.CENTER);
        this.add(separator, BorderLayout.SOUTH);
    }

    private JComponent setupTitlePanel() {
        final SegmentIo segIo = this.pfmr.getSegmentIo();
        final String desc = segIo.getDescription();
        final JLabel title = new JLabel(desc);
        title.setFont(GuiConstants.FONT_CONS_PANEL_TITLE);

        final Box box = Box.createHorizontalBox();
        final CloseButton btnClose = new CloseButton(true);
        btnClose.setActionCommand(CMD_CLOSE);
        btnClose.addActionListener(this);
        box.add(btnClose);

        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(title, BorderLayout.CENTER);
        panel.add(box, BorderLayout.EAST);
        return panel;
    }

    private JComponent setupTabbedPanel() {
        this.tabPane = new JTabbedPane();
        // Relay performers get no control tab. stmCtlPnl then stays null, the mixer getters return
        // null and mixer updates are dropped.
        final boolean isRlyPfmr = this.pfmr.isRelayPerformer();
        if (! isRlyPfmr) {
            this.stmCtlPnl = new StreamControlPanel(this, this.pfmr);
            this.tabPane.add(this.stmCtlPnl, STR_CONTROL);
        }

        final SegmentIo segIo = this.pfmr.getSegmentIo();
        final boolean hasInStm = IoChecker.hasInputStream(segIo);
        final boolean hasOutStm = IoChecker.hasOutputStream(segIo);
        // ioStatPnl stays null when there is neither an input nor an output stream; every handler
        // checks it before use.
        if (hasInStm || hasOutStm) {
            this.ioStatPnl = new IoStatusPanel(
                    segIo.getInputParamList(),
                    segIo.getOutputParamList());
            this.tabPane.add(this.ioStatPnl, STR_SEG_CONNECTION);
        }

        final boolean hasVid = IoChecker.hasRenderableVideo(segIo);
        final boolean hasAud = IoChecker.hasRenderableAudio(segIo);
        if (hasVid || hasAud) {
            this.stmRenPnl = new StreamRendererStatPanel(this.pfmr,
                    hasVid, hasAud);
            this.tabPane.add(this.stmRenPnl, STR_RENDERER);
        }

        // "IO Parameter" tab to display stream performer information is
        // always displayed.
        this.stmIOPnl = new StreamIoParamPanel(this.pfmr);
        // Because this panel is always created, evHn_PerformerState uses stmIOPnl without a null
        // check.
        this.tabPane.add(this.stmIOPnl, STR_IO_PARAMETER);

        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(this.tabPane, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Handles {@link #CMD_CLOSE} GUI command.
     */
    private void cmdHn_Close() {
        // The panel is not removed here. It leaves the tree when the FINAL state event arrives.
        this.pfmr.delete();
    }

    /**
     * Handles an {@link IoStatusEvent}.
     * @param ev a stream event.
     */
    private void evHn_IoStatus(final IoStatusEvent ev) {
        final IoStatus ioStat = ev.getIoStatus();
        final String target = ioStat.getPerformerIdAsString();
        final String objId = this.pfmr.getObjectIdAsString();
        // IO status events also carry other performers' IDs; only this performer's own status is
        // shown.
        if (objId.equals(target)) {
            if (this.ioStatPnl != null) {
                this.ioStatPnl.updateIoStatus(ioStat);
            }
        }
    }

    /**
     * Handles a {@link RendererStatusEvent}.
     * @param ev a stream event.
     */
    private void evHn_RendererStatus(final RendererStatusEvent ev) {
        if (this.stmRenPnl != null) {
            this.stmRenPnl.updateStatus(ev);
        }
    }

    /**
     * Handles a {@link PerformerStateEvent}.
     * @param ev a stream event.
     */
    private void evHn_PerformerState(final PerformerStateEvent ev) {
        final PerformerState curStat = ev.getCurrentState();
        // STARTED clears old IO counters. OPENED re-reads the parameter lists, which also switches
        // the view back to the outline. FINAL removes this panel's node.
        if (curStat == PerformerState.STARTED) {
            if (this.ioStatPnl != null) {
                this.ioStatPnl.clearAllStatus();
            }
        }
        else if (curStat == PerformerState.OPENED) {
            this.stmIOPnl.updateIOParamLines(
                    this.pfmr.getSegmentIo().getInputParamList(),
                    this.pfmr.getSegmentIo().getOutputParamList());
        }
        else if (curStat == PerformerState.FINAL) {
            this.consTree.removeConsolePanel(this.dmtNode);
        }
    }

    /**
     * Handles a {@link SegmentEvent}.
     * @param ev a stream event.
     */
    private void evHn_Segment(final SegmentEvent ev) {
        final int evCode = ev.getEventCode();
        // Codes not listed below fall to the default case and are logged as errors.
        switch (evCode) {
        // --------------- Message
        case SegmentEvent.EC_MESSAGE:
            Log.message(ev.toString());
            break;

        // --------------- Reset stream
        case SegmentEvent.EC_RESET_STREAM:
            // This runs on the EDT, because handlers are reached only through updateOnEdt.
            this.resetStream();
            Log.message(STR_DEVICE_STATE + ev.toString());
            break;

        // --------------- Device state warning
        case SegmentEvent.EC_DEVICE_WARNING:
            final String msg = STR_DEVICE_STATE + ev.toString();
            Log.message(msg);
            PopupMessage.warning(this, msg);
            break;

        // --------------- Ignored
        case SegmentEvent.EC_END_OF_STREAM:
        case -335478527:
        case -335478526:
            break;

        // --------------- Warning
        case SegmentEvent.EC_WARNING:
            Log.warning(ev.toString());
            break;

        case -335478525:
        case -335478524:
        case -335478523:
            Log.warning(ev.toString());
            break;

        // --------------- Error
        case SegmentEvent.EC_ERROR:
            Log.error(ev.toString());
            break;

        // --------------- Debug
        case SegmentEvent.EC_DEBUG:
            Log.debug(ev.toString());
            break;

        // --------------- Default
        default:
            Log.error(ev.toString());
            break;
        }

    }

    /**
     * Resets the stream.
     * This method executes sequence:
     * {@link StreamPerformer#close()} ->
     * {@link StreamPerformer#open()} ->
     * {@link StreamPerformer#start()}.
     */
    private void resetStream() {
        try {
            // The steps must run in this order. A failure at any step skips the rest and leaves
            // the performer in whatever state it reached. The exception is reported and not
            // rethrown.
            this.pfmr.close();
            this.pfmr.open();
            this.pfmr.start();
        }
        catch (final StreamException ex) {
            final String msg= String.format(STR_CANT_RESET, ex.getMessage());
            Log.warning(msg);
            PopupMessage.warning(this, msg);
        }
    }

    /**
     * Handles a {@link FlowUpdateEvent}.
     * @param ev a stream event.
     */
    private void evHn_FlowUpdate(final FlowUpdateEvent ev) {
        final PerformerInfo spInf = ev.getPerformerInfo();
        final ObjectId srcId = spInf.getPerformerId();
        // Flow updates from the local node never change the tree; only remote performers get a
        // RemoteStreamPanel.
        final boolean isLocal = this.evHnFlowUpdate_isLocalNode(srcId);

        if (! isLocal) {
            this.evHnFlowUpdate_updateConsoleTree(spInf);
        }

        // An inactive flow clears the IO status whether the source is local or remote.
        if (spInf.isActive() == false) {
            if (this.ioStatPnl != null) {
                this.ioStatPnl.clearAllStatus();
            }
        }
    }


    private boolean evHnFlowUpdate_isLocalNode(final ObjectId srcId) {
        boolean isLocal = false;
        final SystemProperty sysProp = SystemProperty.getCurrentProperty();
        final UUID localNodeId = sysProp.getNodeId();
        final UUID srcNodeId = srcId.getNodeId();
        // Nodes are compared by UUID; the local node ID must not be null.
        if (localNodeId.equals(srcNodeId)) {
            isLocal = true;
        }
        return isLocal;
    }

    private void evHnFlowUpdate_updateConsoleTree(final PerformerInfo spInf) {
        // The upper ID is dereferenced below, so a flow update must carry one.
        final ObjectId upperId = spInf.getUpperPerformerId();
        final ObjectId srcId = spInf.getPerformerId();
        final String srcStmId = srcId.getObjectIdAsString();
        final JComponent comp = this.consTree.getConsolePanel(srcStmId);
        // The cast assumes any panel registered under a remote stream ID is a RemoteStreamPanel;
        // anything else throws ClassCastException.
        RemoteStreamPanel pnlEx = (RemoteStreamPanel) comp;
        final String upperObjId = upperId.getObjectIdAsString();

        if (spInf.isActive()) {
            // A panel is created once per remote performer ID. Repeated active updates for the
            // same ID change nothing.
            if (pnlEx == null) {
                pnlEx = new RemoteStreamPanel(this.pfmr, spInf);
                // The remote panel receives this performer's events until the flow turns inactive,
                // when it is unregistered again.
                this.pfmr.addStreamEventListener(pnlEx);
                final DefaultMutableTreeNode newNode =
                    new DefaultMutableTreeNode(pnlEx);
                this.consTree.addConsolePanel(upperObjId, newNode);
            }
        }
        else {
            if (pnlEx != null) {
                this.pfmr.removeStreamEventListener(pnlEx);
                this.consTree.removeConsolePanelByComObjName(
                        upperObjId, srcStmId);
            }
        }
    }

    /**
     * Handles a {@link MixerUpdateEvent}.
     * @param ev a stream event.
     */
    private void evHn_MixerUpdate(final MixerUpdateEvent ev) {
        if (this.stmCtlPnl != null) {
            this.stmCtlPnl.updateMixerInput(ev);
        }
    }

    /**
     * Handles a {@link StreamExceptionEvent}.
     * @param ev a stream event.
     */
    private void evHn_StreamException(final StreamExceptionEvent ev) {
        Log.error(ev.toString());
    }
}
