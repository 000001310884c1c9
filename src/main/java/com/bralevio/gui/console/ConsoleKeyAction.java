/*
 * Adds debug keyboard shortcuts to the console. Each one writes a titled section to Log. register
 * binds every keystroke in KEY_ACTIONS to an instance named after its action. When a key fires,
 * actionPerformed dispatches on that name to one handler. The handlers list shared resources, comm
 * objects, message connections and session properties, print the thread tree, request garbage
 * collection or print help. Each handler wraps its title between beginLogTitle and endLogTitle
 * before writing its data.
 */
package com.bralevio.gui.console;

import com.bralevio.api.session.SessionOwner;
import com.bralevio.api.system.MessageConnectionStatus;
import com.bralevio.api.system.MfsNode;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.util.Log;
import com.bralevio.api.util.ThreadTree;
import com.bralevio.protocol.ResourceStatus;
import com.bralevio.protocol.SessionProperty;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.UUID;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class ConsoleKeyAction extends AbstractAction {

  private static final String ACT_SHARED_RESOURCE = "SHARED_RESOURCE"; //$NON-NLS-1$
  private static final String ACT_LOCAL_COM_OBJ = "LOCAL_COM_OBJ"; //$NON-NLS-1$
  private static final String ACT_MESSAGE_CONNECTION = "MESSAGE_CONNECTION"; //$NON-NLS-1$
  private static final String ACT_SES_PROP_LIST = "SES_PROP_LIST"; //$NON-NLS-1$
  private static final String ACT_THREAD_TREE = "THREAD_TREE"; //$NON-NLS-1$
  private static final String ACT_GARBAGE_COLLECTION = "GARBAGE_COLLECTION"; //$NON-NLS-1$
  private static final String ACT_KEY_ACT_HELP = "KEY_ACT_HELP"; //$NON-NLS-1$

  /**
   * Each row pairs a keystroke string for KeyStroke.getKeyStroke with an action name. The name is
   * both the input-map key and the Action NAME that actionPerformed compares, so a new row also
   * needs a branch there.
   */
  private static final String[][] KEY_ACTIONS = new String[][] {
    {"ctrl R", ACT_SHARED_RESOURCE} //$NON-NLS-1$
    , {"ctrl L", ACT_LOCAL_COM_OBJ} //$NON-NLS-1$
    , {"ctrl M", ACT_MESSAGE_CONNECTION} //$NON-NLS-1$
    , {"ctrl S", ACT_SES_PROP_LIST} //$NON-NLS-1$
    , {"alt T", ACT_THREAD_TREE} //$NON-NLS-1$
    , {"alt G", ACT_GARBAGE_COLLECTION} //$NON-NLS-1$
    , {"alt H", ACT_KEY_ACT_HELP} //$NON-NLS-1$
  };

  /**
   * Printed line by line in this order by the help action: seven message lines followed by a
   * one-space line.
   */
  private static final String[] KEY_ACT_HLPS = new String[] {
    Messages.getString("ConsoleKeyAction.0") //$NON-NLS-1$
    , Messages.getString("ConsoleKeyAction.1") //$NON-NLS-1$
    , Messages.getString("ConsoleKeyAction.2") //$NON-NLS-1$
    , Messages.getString("ConsoleKeyAction.3") //$NON-NLS-1$
    , Messages.getString("ConsoleKeyAction.4") //$NON-NLS-1$
    , Messages.getString("ConsoleKeyAction.5") //$NON-NLS-1$
    , Messages.getString("ConsoleKeyAction.6") //$NON-NLS-1$
    , " " //$NON-NLS-1$
  };

  private static final String STR_SHARED_RESOURCE_LIST = Messages.getString("ConsoleKeyAction.7"); //$NON-NLS-1$
  private static final String STR_LOCAL_COM_OBJ_LIST = Messages.getString("ConsoleKeyAction.8"); //$NON-NLS-1$
  private static final String STR_MESSAGE_CONNECTION_LIST = Messages.getString("ConsoleKeyAction.9"); //$NON-NLS-1$
  private static final String STR_SES_PROP_LIST = Messages.getString("ConsoleKeyAction.10"); //$NON-NLS-1$
  private static final String STR_THREAD_TREE = Messages.getString("ConsoleKeyAction.11"); //$NON-NLS-1$
  private static final String STR_GARBAGE_COLLECTION = Messages.getString("ConsoleKeyAction.12"); //$NON-NLS-1$
  private static final String STR_KEYBOARD_ACTION_LIST = Messages.getString("ConsoleKeyAction.13"); //$NON-NLS-1$

  /**
   * Fills with the node name or address and then the node UUID.
   */
  private static final String FSTR_NODE_NAME_AND_ID = Messages.getString("ConsoleKeyAction.14"); //$NON-NLS-1$
  private static final String FSTR_CONNECTION_TYPE = Messages.getString("ConsoleKeyAction.15"); //$NON-NLS-1$
  private static final String FSTR_USER_NAME = Messages.getString("ConsoleKeyAction.16"); //$NON-NLS-1$
  /**
   * Filled with three ints in order: incoming packets, outgoing packets, idle time.
   */
  private static final String STR_IN_OUT_IDLE = Messages.getString("ConsoleKeyAction.17"); //$NON-NLS-1$

  /**
   * Session name first, then the owner id in readable form in parentheses.
   */
  private static final String STR_SES_AND_OWN = "%s (%s)"; //$NON-NLS-1$

  //=================================================================================
  // static methods
  // ----------------------------------------------------------------
  public static void register(final JComponent comp) {
    // WHEN_IN_FOCUSED_WINDOW makes the keys fire while any component in the window has focus.
    // Calling this again on the same component replaces the same entries.
    final InputMap inputMap = comp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    final ActionMap actionMap = comp.getActionMap();

    for (int i = 0; i < KEY_ACTIONS.length; i++) {
      final String stroke = KEY_ACTIONS[i][0];
      final String actName = KEY_ACTIONS[i][1];

      // KeyStroke.getKeyStroke returns null for a string it cannot parse.
      inputMap.put(KeyStroke.getKeyStroke(stroke), actName);
      actionMap.put(actName, new ConsoleKeyAction(actName));
    }//for
  }

  //=================================================================================
  // constructors
  // ----------------------------------------------------------------
  ConsoleKeyAction(final String actName) {
    // The name is stored as the Action NAME and read back in actionPerformed to choose the
    // handler.
    super(actName);
  }

  //=================================================================================
  // implementation of AbstractAction
  // ----------------------------------------------------------------
  @Override
  public void actionPerformed(final ActionEvent ev) {
    // A name that matches no branch does nothing.
    final String actName = (String) this.getValue(AbstractAction.NAME);

         if (actName.equals(ACT_SHARED_RESOURCE)) this.actHn_SharedResource();
    else if (actName.equals(ACT_LOCAL_COM_OBJ)) this.actHn_ActiveComObj();
    else if (actName.equals(ACT_MESSAGE_CONNECTION)) this.actHn_MessageConnectionStatus();
    else if (actName.equals(ACT_SES_PROP_LIST)) this.actHn_SessionPropertyList();
    else if (actName.equals(ACT_THREAD_TREE)) this.actHn_ThreadTree();
    else if (actName.equals(ACT_GARBAGE_COLLECTION)) this.actHn_GarbageCollection();
    else if (actName.equals(ACT_KEY_ACT_HELP)) this.actHn_KeyActHelp();
  }

  //=================================================================================
  // actions
  // ----------------------------------------------------------------
  private void actHn_SharedResource() {
    // The title block is closed before the list, so the line header applies to the title line
    // only.
    this.beginLogTitle(STR_SHARED_RESOURCE_LIST);
    this.endLogTitle();

    final MfsNode mfs = MfsNode.getInstance();
    final List<ResourceStatus> lsResStat = mfs.getSharedResourceStatusList();
    for (final ResourceStatus resStat : lsResStat) {
      Log.message(Log.ITEM_POINT, resStat.toString());
    }//for
  }

  private void actHn_ActiveComObj() {
    this.beginLogTitle(STR_LOCAL_COM_OBJ_LIST);
    this.endLogTitle();

    final MfsNode mfs = MfsNode.getInstance();
    final List<String> lsMpName = mfs.getCommObjectNameList();
    for (final String coName : lsMpName) {
      Log.message(Log.ITEM_POINT, coName);
    }//for

    // A blank line ends this list.
    Log.message();
  }

  private void actHn_MessageConnectionStatus() {
    this.beginLogTitle(STR_MESSAGE_CONNECTION_LIST);
    this.endLogTitle();

    final MfsNode mfs = MfsNode.getInstance();
    final List<MessageConnectionStatus> lsMsgConStat = mfs.getMessageConnectionStatusList();
    for (final MessageConnectionStatus stat : lsMsgConStat) {
      this.printMsgConStat(stat);
    }//for
  }

  /**
   * Writes one block per connection, with a starred heading line, data lines and a blank line
   * after it.
   */
  private void printMsgConStat(final MessageConnectionStatus stat) {
    final String nameOrAddr = stat.getNodeNameOrAddress();
    final UUID nodeId = stat.getNodeId();
    final String type = stat.getType();
    final String userName = stat.getUserName();
    final int inPkts = stat.getNumIncomingPackets();
    final int outPkts = stat.getNumOutgoingPackets();
    final int idleTime = stat.getIdleTime();

    Log.message(Log.ITEM_STAR, String.format(FSTR_NODE_NAME_AND_ID, nameOrAddr, nodeId));
    Log.message(Log.ITEM_DATA, String.format(FSTR_CONNECTION_TYPE, type));
    // The user name line appears only when the connection has a user name.
    if (userName != null) Log.message(Log.ITEM_DATA, String.format(FSTR_USER_NAME, userName));
    Log.message(Log.ITEM_DATA, String.format(STR_IN_OUT_IDLE, inPkts, outPkts, idleTime));
    Log.message();
  }

  private void actHn_SessionPropertyList() {
    this.beginLogTitle(STR_SES_PROP_LIST);
    this.endLogTitle();

    final List<SessionProperty> lsRegProp = SessionOwner.getRegisteredSessionPropertyList();
    for (final SessionProperty regProp : lsRegProp) {
      final String sesName = regProp.getSessionName();
      // The owner id string is parsed into an ObjectId to get its readable form for the log line.
      final ObjectId ownId = new ObjectId(regProp.getOwnerIdAsString());
      final String strOwnLoc = ownId.getReadableForm();
      Log.message(Log.ITEM_POINT, String.format(STR_SES_AND_OWN, sesName, strOwnLoc));
    }//for
  }

  private void actHn_ThreadTree() {
    this.beginLogTitle(STR_THREAD_TREE);
    this.endLogTitle();

    ThreadTree.print(false);
  }

  private void actHn_GarbageCollection() {
    this.beginLogTitle(STR_GARBAGE_COLLECTION);
    this.endLogTitle();

    // System.gc only requests a collection, and the JVM may ignore it.
    System.gc();
  }

  private void actHn_KeyActHelp() {
    this.beginLogTitle(STR_KEYBOARD_ACTION_LIST);
    this.endLogTitle();

    for (final String help : KEY_ACT_HLPS) {
      Log.message(help);
    }//for
  }

  //=================================================================================
  // private methods
  // ----------------------------------------------------------------
  private void beginLogTitle(final String title) {
    // Must be paired with endLogTitle, which clears the line header set here. Otherwise every
    // later log line would carry the header.
    Log.message();
    Log.message(Log.LINE_SEPARATOR);
    Log.setLineHeader(Log.LINE_HEADER);
    Log.message(title);
  }

  private void endLogTitle() {
    // Clearing the header before the separator keeps the separator and the following list lines
    // unprefixed.
    Log.setLineHeader(null);
    Log.message(Log.LINE_SEPARATOR);
    Log.message();
  }

}//class
