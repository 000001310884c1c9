/*
 * Builds and runs the main console window: a tree of nodes on the left, and on the right a message
 * panel with a resource monitor under it. The single shared instance is made by newInstance.
 * setMidField must be called before setup(args). setup reads the debug flag, initializes the
 * MfsNode, builds the GUI, registers listeners and then activates the node. As ExternalConsole, it
 * receives new session members, owners and stream performers, possibly off the event dispatch
 * thread, and builds their panels on that thread. It also answers UserAuthenticationEvent by
 * asking for credentials and writing the result back into the event.
 */
package com.bralevio.gui.console;

import com.bralevio.api.event.SystemEvent;
import com.bralevio.api.event.SystemEventListener;
import com.bralevio.api.event.UserAuthenticationEvent;
import com.bralevio.api.session.SessionMember;
import com.bralevio.api.session.SessionOwner;
import com.bralevio.api.stream.IoChecker;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.system.ExternalConsole;
import com.bralevio.api.system.MfsNode;
import com.bralevio.api.system.SystemException;
import com.bralevio.api.util.Log;
import com.bralevio.gui.AppComponent;
import com.bralevio.gui.MfsGui;
import com.bralevio.gui.control.AudioMixer;
import com.bralevio.gui.control.VideoMixer;
import com.bralevio.gui.dialog.UserAuthenticationDialog;
import com.bralevio.gui.dialog.property.StmSourceNodeTable;
import com.bralevio.gui.dialog.property.SystemPropertyDialog;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.GuiUtilities;
import com.bralevio.gui.visual.VisualPanel;
import com.bralevio.protocol.ResourceStatus;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class Console extends JFrame implements ExternalConsole, SystemEventListener {

  public static final String OPT_SETTING_FILE_NAME = "-settingFile:"; //$NON-NLS-1$
  /**
   * Matched with startsWith in getDebugFlag, so any argument beginning with these characters
   * counts as the debug flag.
   */
  public static final String OPT_DEBUG_FLAG = "-dbg"; //$NON-NLS-1$
  public static final String OPT_LOCAL_IP_ADDRESS = "-localIPAddress:"; //$NON-NLS-1$
  public static final String STR_PLAYOUT_MODULE_NAME = Messages.getString("Console.16"); //$NON-NLS-1$

  private static final String STR_MIDFIELD_CONSOLE = Messages.getString("Console.0"); //$NON-NLS-1$
  /**
   * Tree minimum width plus 4 pixels.
   */
  private static final int INIT_DIVIDER_LOCATION = ConsoleTree.DIM_CONS_TREE_MIN.width + 4;

  //=================================================================================
  private static Console theInstance = null;

  /**
   * Each call replaces the shared instance, and getInstance returns null until the first call.
   */
  public static Console newInstance() {
    theInstance = new Console();
    return theInstance;
  }

  public static Console getInstance() {
    return theInstance;
  }

  //=================================================================================
  private MfsGui mfsGui = null;
  /**
   * Set by setup and read by getDebugFlag, which iterates it, so setup needs a non-null array.
   */
  private String[] cmdArgs = null;
  private MfsNode mfs = null;

  private ActHnSession actHnSes = null;
  private ActHnStream actHnStm = null;

  private JSplitPane horSplit = null;

  private ConsoleMenu consMenu = null;

  private ConsoleTree consTree = null;
  private JComponent consTreePane = null;

  private ResourceMonitor resMon = null;

  private ConsoleMessagePanel consMsgPnl = null;

  private SystemPropertyDialog dlgSysProp = null;

  /**
   * setupGui reads size and location from this object and passes it to the action handlers, so
   * this must be called before setup.
   */
  public void setMidField(final MfsGui mfsGui) {
    this.mfsGui = mfsGui;
  }

  /**
   * The order matters: cmdArgs is stored before getDebugFlag reads it, and the node exists before
   * the GUI is built. The message panel and resource monitor only exist after setupGui, so they
   * are cleared after it.
   */
  public void setup(final String[] args) throws SystemException {
    this.cmdArgs = args;

    final boolean isDbg = getDebugFlag();
    this.mfs = MfsNode.initialize(isDbg);
    this.mfs.setExternalConsole(this);

    this.setupGui(this.mfsGui);

    this.consMsgPnl.clear();
    this.resMon.reset();

    // Both listeners are added before activate, so the console and message panel are already
    // listening once the node is active.
    this.mfs.addSystemEventListener(this);
    this.mfs.addSystemEventListener(this.consMsgPnl);

    this.mfs.activate();
  }

  //
  // コンソール終了時の確認
  // ----------------------------------------------------------------
  public boolean checkCloseSession() {
    // The session action handler decides whether closing may go ahead, and true means it may.
    final boolean isOk = this.actHnSes.confirmClosingSession(this.mfsGui);
    return isOk;
  }

  public void leaveAndCloseSession() {
    this.actHnSes.leaveAndCloseSession();
  }

  //
  // 設定ウィンドウ復元 / 保存
  // ----------------------------------------------------------------
  public void loadWindowSettings(final WindowSettings settings) {
    final Rectangle bounds = settings.getConsolePosition();
    // With no saved bounds, the size and location copied from the main GUI in setupGui stay in
    // place.
    if (bounds != null) {
      this.setBounds(bounds);
    }

    // actHn_ResourceMonitor toggles, so the visibility check makes this step only ever show the
    // monitor, never hide it.
    if (settings.isResMonVisible() && !this.resMon.isVisible()) {
      this.actHn_ResourceMonitor();
    }

    this.setVisible(settings.isConsoleVisible());
  }

  public void saveWindowSettings() {
    // global settings
    final WindowSettings settings = new WindowSettings();
    // The main GUI writes its own fields first, then the console's fields are added to the same
    // settings object before it is saved once.
    final MfsGui mfsGui = MfsGui.getInstance();
    mfsGui.saveWindowSettings(settings);
    // local settings
    settings.setConsolePosition(this.getBounds());
    settings.setConsoleVisible(this.isVisible());
    settings.setResMonVisible(this.resMon.isVisible());

    WindowSettings.saveWindowSettings(settings);
  }

  //
  // アクセサ
  // ----------------------------------------------------------------
  public ConsoleMenu getConsoleMenu() {
    return this.consMenu;
  }

  public ConsoleMessagePanel getConsoleMessagePanel() {
    return this.consMsgPnl;
  }

  public void newPerformer(final Component parent, final File file) {
    this.actHnStm.newFileSourceStream(parent, file);
  }

  //
  // ツリーの選択
  // ----------------------------------------------------------------
  public void setSelectionConsole() {
    this.consTree.setSelectionConsole();
  }

  public void setSelectionNode(final String exForm) {
    this.consTree.setSelectionNode(exForm);
  }

  //
  // 各種プロパティ
  // ----------------------------------------------------------------
  public boolean showSystemPropertyDialog(final Component comp, final String nodeName) {
    // The properties are reloaded before the node is selected, so the dialog opens on current
    // values. The dialog's result is returned.
    this.dlgSysProp.setCurrentSystemProperty();
    this.dlgSysProp.setSelectedNode(nodeName);

    final boolean isOk = this.dlgSysProp.showDialog(comp);
    return isOk;
  }

  //
  // 同期セッション
  // セッションメンバー
  // ----------------------------------------------------------------
  public void addNewSessionMember(final SessionMember mfMem) {
    // Off the event dispatch thread, the method calls itself through invokeAndWait, so the panel
    // is built on that thread while the caller blocks. An interrupt, or an exception thrown inside
    // the call, is logged and not rethrown.
    if (SwingUtilities.isEventDispatchThread()) {
      final SessionMemberPanel memPnl = new SessionMemberPanel(this.consTree, this.consMenu, mfMem);
      memPnl.setup();
    } else {
      try {
        SwingUtilities.invokeAndWait(() -> {
          addNewSessionMember(mfMem);
        });
      } catch (final Exception ex) {
        Log.error(ex);
      }
    }
  }

  // セッションオーナー
  public String getPlayoutModuleName() {
    return STR_PLAYOUT_MODULE_NAME;
  }

  public boolean isAvailable() {
    return true;
  }

  public void addSessionOwner(final SessionOwner mfOwn) {
    // Same thread pattern as addNewSessionMember: build on the event dispatch thread, otherwise
    // re-enter through invokeAndWait and log any failure.
    if (SwingUtilities.isEventDispatchThread()) {
      final SessionOwnerPanel ownPnl = new SessionOwnerPanel(this.consTree, mfOwn);
      ownPnl.setup();
    } else {
      try {
        SwingUtilities.invokeAndWait(() -> {
          addSessionOwner(mfOwn);
        });
      } catch (final Exception ex) {
        Log.error(ex);
      }
    }
  }

  //
  // ストリームパフォーマー
  // ----------------------------------------------------------------
  @Override
  public void addNewStreamPerformer(final StreamPerformer stm) {
    // The work itself lives in addNewPerformerOnEdt, so both branches run the same code on the
    // event dispatch thread.
    if (SwingUtilities.isEventDispatchThread()) {
      addNewPerformerOnEdt(stm);
    } else {
      try {
        SwingUtilities.invokeAndWait(() -> {
          addNewPerformerOnEdt(stm);
        });
      } catch (final Exception ex) {
        Log.error(ex);
      }
    }
  }

  /**
   * Every performer gets a tree panel. Only one whose segment IO has renderable video is also
   * registered with the main GUI. Its visual panel is then looked up by the object id string and
   * given the stream panel's video and audio mixers. The lookup depends on the registration just
   * before it.
   */
  void addNewPerformerOnEdt(final StreamPerformer stm) {
    final StreamPanel stmPnl = new StreamPanel(this.consTree, stm);
    stmPnl.setup();

    final SegmentIo segIo = stm.getSegmentIo();
    if (IoChecker.hasRenderableVideo(segIo)) {

      this.mfsGui.addNewRenderablePerformer(stm);

      final String exForm = stm.getObjectIdAsString();

      final VisualPanel visPnl = this.mfsGui.getVisualPanel(exForm);
      final VideoMixer vidMix = stmPnl.getVideoMixer();
      final AudioMixer audMix = stmPnl.getAudioMixer();

      visPnl.setMixers(vidMix, audMix);
    }
  }

  //
  // 本体からのイベントリスナ
  // ----------------------------------------------------------------
  public void update(final SystemEvent ev) {
    // Every event type except user authentication is ignored.
    if (!(ev instanceof UserAuthenticationEvent)) {
      return;
    }

    final UserAuthenticationEvent uaEv = (UserAuthenticationEvent) ev;

    // invokeAndWait keeps the thread that raised the event blocked until the dialog is done, so
    // credentials or cancellation are set on the event before update returns.
    if (SwingUtilities.isEventDispatchThread()) {
      updateOnEdt(uaEv);
    } else {
      try {
        SwingUtilities.invokeAndWait(() -> {
                                       updateOnEdt(uaEv);
                                     });
      } catch (final Exception ex) {
        Log.error(ex);
      }
    }
  }

  void updateOnEdt(final UserAuthenticationEvent ev) {
    final String nodeName = ev.getPeerNodeName();
    final String defUserName = ev.getUserName();

    final UserAuthenticationDialog dialog = new UserAuthenticationDialog(this);
    // The event gets either the entered user name and password or a cancelled flag, and the dialog
    // is disposed in both cases.
    final boolean isOk = dialog.showDialog(nodeName, defUserName);
    if (isOk) {
      final String userName = dialog.getUserName();
      final String password = dialog.getPassword();
      ev.setAuthInfo(userName, password);
    } else {
      ev.setCancelled(true);
    }

    dialog.dispose();
  }

  //
  // console action helpers
  // ----------------------------------------------------------------
  void actHn_SystemProperty(final Component parent) {
    this.dlgSysProp.setCurrentSystemProperty();
    this.dlgSysProp.showDialog(parent);
  }

  void actHn_VersionIfno() {
    final AppComponent appComp = MfsGui.getAppComponent();
    appComp.showVersionDialog();
  }

  void actHn_EditAddressList(final Component parent) {
    this.showSystemPropertyDialog(parent, StmSourceNodeTable.NODE_NAME);
  }

  void actHn_MainWindow() {
    // In full-screen mode the main window's visibility is left unchanged. Otherwise it is toggled.
    if (!this.mfsGui.isFullScreenMode()) {
      final boolean isVisible = this.mfsGui.isVisible();
      this.mfsGui.setVisible(!isVisible);
    }
  }

  void actHn_Console() {
    this.setVisible(true);
  }

  void actHn_ResourceMonitor() {
    final boolean isVisible = !this.resMon.isVisible();
    this.resMon.setVisible(isVisible);
  }

  void actHn_ScreenMode() {
    // The screen mode switches only when already in full screen or when the main window is
    // showing.
    if (this.mfsGui.isFullScreenMode() || this.mfsGui.isVisible()) {
      this.mfsGui.switchScreenMode();
    }
  }

  //
  // visibility getters
  // ----------------------------------------------------------------
  boolean isMainWindowVisible() {
    final boolean isVisible = this.mfsGui.isVisible();
    return isVisible;
  }

  boolean isResourceMonitorVisible() {
    final boolean isVisible = this.resMon.isVisible();
    return isVisible;
  }

  //
  // resource monitor
  // ----------------------------------------------------------------
  void plotResourceStatus(final ResourceStatus resStat) {
    this.resMon.plotResourceState(resStat);
  }

  //=================================================================================
  // private members
  // ----------------------------------------------------------------
  private Console() {
  }

  /**
   * Stops at the first argument starting with the debug prefix. For example, {"-settingFile:a",
   * "-dbgx"} yields true at the second element.
   */
  private boolean getDebugFlag() {
    boolean isDbg = false;

    final String[] args = this.cmdArgs;
    for (int i = 0; i < args.length; i++) {
      if (args[i].startsWith(OPT_DEBUG_FLAG)) {
        isDbg = true;
        break;
      }//if
    }//for

    return isDbg;
  }

  //
  // ----------------------------------------------------------------
  private void setupGui(final MfsGui mfsGui) {
    // action handlers
    this.actHnSes = new ActHnSession(mfsGui);
    this.actHnStm = new ActHnStream(mfsGui);
    // The message panel is created early because the tree's setupGui receives it below.
    this.consMsgPnl = new ConsoleMessagePanel(this);
    JComponent comp = null;
    final JPanel consMainPane = new JPanel(new BorderLayout());
    consMainPane.setBorder(GuiConstants.BDR_EMPTY_8);
    consMainPane.add(this.consMsgPnl, BorderLayout.CENTER);

    // menu
    final AppComponent appComp = MfsGui.getAppComponent();
    // The menu is set up with both action handlers before the tree exists. The handlers get the
    // tree at the next step.
    this.consMenu = appComp.newConsoleMenu();
    this.consMenu.setup(this, this.actHnSes, this.actHnStm);

    // left panel
    this.consTree = new ConsoleTree(consMainPane);
    // The handlers receive the tree only after it is constructed, and before its GUI is built.
    this.actHnSes.setSystemConsole(this, this.consTree);
    this.actHnStm.setSystemConsole(this.consTree);
    this.consTreePane = this.consTree.setupGui(this.consMsgPnl);

    // The monitor starts hidden and is shown later only by the toggle, either from saved settings
    // or from a user action.
    this.resMon = new ResourceMonitor();
    this.resMon.setVisible(false);

    // right panel
    final JPanel rightPanel = new JPanel(new BorderLayout());
    rightPanel.add(consMainPane, BorderLayout.CENTER);
    rightPanel.add(this.resMon, BorderLayout.SOUTH);

    // horizontal split
    comp = this.consTreePane;
    this.horSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, comp, rightPanel);
    this.horSplit.setContinuousLayout(true);

    final Container contentPane = this.getContentPane();
    contentPane.setLayout(new BorderLayout());
    contentPane.add(this.horSplit, BorderLayout.CENTER);

    // Binds the debug keystrokes on the content pane for the whole focused window.
    ConsoleKeyAction.register((JComponent) contentPane);

    // console
    this.setTitle(STR_MIDFIELD_CONSOLE);
    this.setIconImages(GuiUtilities.createIconList());
    this.setJMenuBar(this.consMenu.getMenuBar());
    // The close button neither hides nor disposes the frame by itself.
    this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

    // Size, minimum size and position are copied from the main GUI window.
    final Dimension prefSize = mfsGui.getPreferredSize();
    this.setSize(prefSize);
    this.setPreferredSize(prefSize);
    this.setMinimumSize(mfsGui.getMinimumSize());
    this.setLocation(mfsGui.getX(), mfsGui.getY());

    // system property
    this.dlgSysProp = new SystemPropertyDialog(mfsGui);
    this.dlgSysProp.setCurrentSystemProperty();
    // addNotify creates native peers now rather than on first display.
    this.dlgSysProp.addNotify();

    // AWT native
    this.addNotify();
  }

}//class
