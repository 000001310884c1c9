/*
 * Gives a console tree node for one remote stream performer: a title row with a close button, plus
 * tabs for I/O status and I/O parameters. The id and title are taken once from the PerformerInfo
 * at construction; the title serves as both the tree node name and toString. Stream events may
 * arrive on any thread through update. They are moved to the Event Dispatch Thread with
 * invokeLater and then routed by type to handlers that refresh or clear the status tab. The close
 * button's command goes through CommandExecutor to processAppCommand, which asks the performer to
 * shrink this stream. If that throws, it logs a warning and shows a popup.
 */
package com.bralevio.gui.console;

import com.bralevio.api.event.FlowUpdateEvent;
import com.bralevio.api.event.IoStatusEvent;
import com.bralevio.api.event.PerformerStateEvent;
import com.bralevio.api.event.StreamEvent;
import com.bralevio.api.event.StreamEventListener;
import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.PerformerState;
import com.bralevio.api.stream.StreamException;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.util.Log;
import com.bralevio.gui.misc.CloseButton;
import com.bralevio.gui.misc.CommandExecutor;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.PopupMessage;
import com.bralevio.protocol.IoStatus;
import com.bralevio.protocol.PerformerInfo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Remote stream panel.
 */
@SuppressWarnings("serial")
public class RemoteStreamPanel extends JPanel implements ConsoleTreeNode,
    ActionListener, StreamEventListener {

  private static final String STR_CANT_SHRINK = Messages
      .getString("PnlNodeRemoteStream.1"); //$NON-NLS-1$

  /**
   * Title row text: the first input parameter's description, then " ... ", then the node title.
   */
  private static final String STR_TITLE_NAME = "%s ... %s"; //$NON-NLS-1$

  /**
   * Performer that the close command acts on. While it is null, actionPerformed ignores every
   * action.
   */
  private StreamPerformer pfmr = null;
  private PerformerInfo spInf = null;

  /**
   * String form of the performer id, compared with incoming status so that only this performer's
   * status reaches the tab.
   */
  private String objId = null;
  private String title = null;

  private JTabbedPane tabPane = null;
  private StreamIoParamPanel pnlIOParam = null;
  private IoStatusPanel pnlIoStat = null;

  /**
   * Constructor.
   */
  public RemoteStreamPanel(StreamPerformer pfmr, PerformerInfo spInf) {
    this.pfmr = pfmr;
    this.spInf = spInf;
    // Initialize object id / node name.
    ObjectId oid = this.spInf.getPerformerId();
    objId = oid.getObjectIdAsString();
    final String desc = oid.getNodeName();
    // The node name is built by StreamPanel.createNodeName from the input and output parameter
    // lists and the node name carried in the performer id.
    title = StreamPanel.createNodeName(this.spInf.getInputParamList(),
        this.spInf.getOutputParamList(), desc);
    // Setup this panel.
    setupGui();
  }

  // Get Title.
  //
  @Override
  public String toString() {
    return title;
  }

  // Get associated Performer.
  //
  public StreamPerformer getPerformer() {
    return pfmr;
  }

  // Get associated Performer-Info.
  //
  public PerformerInfo getPerformerInfo() {
    return spInf;
  }

  // com.bralevio.gui.console.ConsoleTreeNode
  // Get Object-Id.
  //
  @Override
  public String getAssociatedObjectId() {
    return objId;
  }


  // Get Node-Name.
  //
  @Override
  public String getTreeNodeName() {
    return title;
  }

  // java.awt.event.ActionListener
  //
  @Override
  public void actionPerformed(ActionEvent ev) {
    if (pfmr == null) {
      return;
    }
    String command = ev.getActionCommand();
    // The command string is read on the listener's thread. The work is then handed to
    // CommandExecutor.useCommandThread rather than run in the listener, with no extra object
    // passed.
    CommandExecutor.useCommandThread(() -> processAppCommand(command, null));
  }

  // Process application command extracted from Event/Command.
  //
  public void processAppCommand(String command, Object object) {
    // Only the close command is handled; any other command, and the object argument, are ignored.
    if (command.equals("CMD_CLOSE")) { //$NON-NLS-1$
      cmdHn_ShrinkStream();
    }
  }

  // com.bralevio.api.event.StreamEventListener
  //
  @Override
  public void update(StreamEvent ev) {
    final StreamEvent stmEv = ev;
    // Swing components must be changed on the Event Dispatch Thread, and this listener may be
    // called from elsewhere, so the event is captured and its handling deferred.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        updateOnEdt(stmEv);
      }
    });
  }

  // Update this area on EDT(Event Dispatch Thread).
  //
  void updateOnEdt(StreamEvent ev) {
    // Events of any other type are ignored.
    if (ev instanceof IoStatusEvent) {
      evHn_IoStatus((IoStatusEvent)ev);
    } else if (ev instanceof PerformerStateEvent) {
      evHn_PerformerState((PerformerStateEvent)ev);
    } else if (ev instanceof FlowUpdateEvent) {
      evHn_FlowUpdate((FlowUpdateEvent)ev);
    }
  }

  // Setup GUI.
  //
  private void setupGui() {
    JComponent titlePanel = setupTitlePanel();
    JComponent tabPanel = setupTabbedPanel();
    tabPanel.setBorder(GuiConstants.BDR_CONS_MAIN_PANE);
    this.setLayout(new BorderLayout());
    this.add(titlePanel, BorderLayout.NORTH);
    this.add(tabPanel, BorderLayout.CENTER);
  }

  // Setup Title Panel.
  //
  private JComponent setupTitlePanel() {
    // Title label.
    IoParam inPrm = spInf.getInputParamList().get(0);
    // Reads the first input parameter, so the performer info needs at least one input; an empty
    // list makes construction throw.
    String desc = String.format(STR_TITLE_NAME, inPrm.getDescription(), title);
    JLabel title = new JLabel(desc);
    title.setFont(GuiConstants.FONT_CONS_PANEL_TITLE);
    // Button.
    Box box = Box.createHorizontalBox();
    CloseButton btnClose = new CloseButton(true);
    // Must match the string tested in processAppCommand, or closing does nothing.
    btnClose.setActionCommand("CMD_CLOSE"); //$NON-NLS-1$
    btnClose.addActionListener(this);
    box.add(btnClose);
    // Panel.
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(title, BorderLayout.CENTER);
    panel.add(box, BorderLayout.EAST);
    return panel;
  }

  // Setup tabbed panel.
  //
  private JComponent setupTabbedPanel() {
    // Construct TabbedPane.
    tabPane = new JTabbedPane();
    // Tab-IO Status.
    pnlIoStat = new IoStatusPanel(spInf.getInputParamList(),
        spInf.getOutputParamList());
    // Tab order puts connection status first and I/O parameters second.
    tabPane.add(pnlIoStat, StreamPanel.STR_SEG_CONNECTION);
    // Tab-IO-Param.
    pnlIOParam = new StreamIoParamPanel(spInf);
    tabPane.add(pnlIOParam, StreamPanel.STR_IO_PARAMETER);
    // Panel for TabbedPane.
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(tabPane, BorderLayout.CENTER);
    return panel;
  }

  // Command handler for Close-Stream.
  //
  private void cmdHn_ShrinkStream() {
    // Shutdown stream.
    ObjectId shrinkId = spInf.getPerformerId();
    try {
      // The performer is asked to shrink using this panel's own performer id.
      pfmr.shrink(shrinkId);
    } catch (StreamException ex) {
      // The message is built from the id and the exception text, then written to the log and shown
      // as a popup over the Console instance.
      String msg = String.format(STR_CANT_SHRINK, shrinkId, ex.getMessage());
      Log.warning(msg);
      PopupMessage.warning(Console.getInstance(), msg);
    }
  }

  // Event handler for IoStatusEvent.
  //
  private void evHn_IoStatus(IoStatusEvent ev) {
    IoStatus ioStat = ev.getIoStatus();
    String target = ioStat.getPerformerIdAsString();
    // Skips status that belongs to other performers, and skips any update until the status tab
    // exists.
    if ((objId.equals(target)) && (pnlIoStat != null)) {
      pnlIoStat.updateIoStatus(ioStat);
    }
  }

  // Event handler for PerformerStateEvent.
  //
  private void evHn_PerformerState(PerformerStateEvent ev) {
    PerformerState curStat = ev.getCurrentState();
    // On STARTED, status left over from before the start is cleared; other states change nothing
    // here.
    if (curStat == PerformerState.STARTED) {
      pnlIoStat.clearAllStatus();
    }
  }

  // Event handler for FlowUpdateEvent.
  //
  private void evHn_FlowUpdate(FlowUpdateEvent ev) {
    // Status is cleared only when the flow update marks the performer info inactive; active
    // updates leave the tab as it is.
    if (!ev.getPerformerInfo().isActive()) {
      if (pnlIoStat != null) {
        pnlIoStat.clearAllStatus();
      }
    }
  }

}
