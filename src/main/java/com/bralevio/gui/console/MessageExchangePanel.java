/*
 * Builds a two-part chat panel, with the member list and a bell button on the left and a message
 * log with an input field and send button in the centre. Callers refill the list with
 * updateMemberList and append incoming messages with printInterMemberMessage. The list model is
 * the state the two handlers read: send goes to every listed member, while the bell rings only the
 * selected ones. The input field and the send button share one command string, so both reach
 * actionPerformed the same way. setupGui runs in the constructor, so every component exists before
 * any other method is called.
 */
package com.bralevio.gui.console;

import com.bralevio.api.session.SessionMember;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.MessagePanel;
import com.bralevio.protocol.JoiningMemberInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Panel for exchanging messages between members.
 */
@SuppressWarnings("serial")
public class MessageExchangePanel extends JPanel implements ActionListener {

  private static final String STR_TITLE = Messages
      .getString("MessageExchangePanel.0"); //$NON-NLS-1$
  private static final String STR_MESSAGE = Messages
      .getString("MessageExchangePanel.4"); //$NON-NLS-1$
  private static final String STR_SEND = Messages
      .getString("MessageExchangePanel.1"); //$NON-NLS-1$
  private static final String STR_MEMBER_LIST = Messages
      .getString("MessageExchangePanel.2"); //$NON-NLS-1$

  private static final String STR_BELL = Messages
      .getString("MessageExchangePanel.3"); //$NON-NLS-1$

  private static final String CMD_SEND = "CMD_SEND"; //$NON-NLS-1$
  private static final String CMD_BELL = "CMD_BELL"; //$NON-NLS-1$

  /**
   * Header line of each printed message, filled with the formatted time and then the member name,
   * giving "[<time>] <name>:".
   */
  private static final String STR_TIME_MEM_NAME = "[%s] %s:"; //$NON-NLS-1$

  /**
   * Sets only the width of 180 pixels; a BorderLayout WEST region stretches its component to the
   * full height, so the 0 height has no effect.
   */
  private static final Dimension DIM_PRE_MEM_LIST = new Dimension(180, 0);

  /**
   * One formatter is shared by all instances. It resolves to minutes, so two messages in the same
   * minute show the same stamp.
   */
  private static SimpleDateFormat stdDateFormat = new SimpleDateFormat(
      "yyyy-MM-dd HH:mm"); //$NON-NLS-1$

  /**
   * Session object through which messages and bells leave this panel; it is set once, in the
   * constructor.
   */
  private SessionMember mfMem = null;

  // Member List.
  private JList<JoiningMemberInfo> lstMem = null;
  /**
   * Backs lstMem. updateMemberList replaces its contents, and actHn_Send reads it to choose
   * recipients.
   */
  private DefaultListModel<JoiningMemberInfo> lstMdlMem = null;
  // Message IO.
  private MessagePanel msgPnl = null;
  private JTextField txtInMsg = null;

  /**
   * Constructor.
   */
  MessageExchangePanel(SessionMember mfMem) {
    this.mfMem = mfMem;
    setupGui();
  }

  // Get Title.
  //
  String getTitle() {
    return STR_TITLE;
  }

  // Update Member List.
  //
  void updateMemberList(JoiningMemberInfo[] infArray) {
    // Clearing first makes the list mirror exactly the given array. An empty array leaves it
    // empty, and duplicate entries stay duplicated, so those members receive each sent message
    // more than once.
    lstMdlMem.removeAllElements();
    for (JoiningMemberInfo jmInf : infArray) {
      lstMdlMem.addElement(jmInf);
    }
  }

  // Print Inter-Member Message.
  //
  void printInterMemberMessage(String memName, String text) {
    // The stamp is the local time at which the message is printed here.
    Calendar calendar = Calendar.getInstance();
    Date curDate = calendar.getTime();
    String curTime = stdDateFormat.format(curDate);
    // Each message takes three lines: the header, then the text, then a blank separator.
    msgPnl.println(String.format(STR_TIME_MEM_NAME, curTime, memName));
    msgPnl.println(text);
    msgPnl.println(""); //$NON-NLS-1$
  }

  // java.awt.event.ActionListener
  //
  @Override
  public void actionPerformed(ActionEvent ev) {
    String cmd = ev.getActionCommand();
    // Commands other than these two are ignored.
    if (cmd.equals(CMD_SEND)) {
      actHn_Send();
    } else if (cmd.equals(CMD_BELL)) {
      actHn_Bell();
    }
  }

  // Setup GUI.
  //
  private void setupGui() {
    JPanel pnlMemList = createMemberListPanel();
    JPanel pnlMsgIO = createMessageIOPanel();

    BorderLayout layout = new BorderLayout();
    this.setLayout(layout);
    this.setBorder(GuiConstants.BDR_CONS_TAB_CENTER);

    // The message area takes all space left over by the fixed-width member list.
    this.add(pnlMsgIO, BorderLayout.CENTER);
    this.add(pnlMemList, BorderLayout.WEST);
  }

  // Create Member List Panel.
  //
  private JPanel createMemberListPanel() {
    JLabel label = new JLabel(STR_MEMBER_LIST);
    label.setFont(GuiConstants.FONT_TITLE_16PT);
    label.setBorder(GuiConstants.BDR_CONS_TAB_NORTH);

    // The model is created during construction, so updateMemberList and actHn_Send never see it as
    // null.
    lstMdlMem = new DefaultListModel<JoiningMemberInfo>();
    lstMem = new JList<JoiningMemberInfo>(lstMdlMem);
    JScrollPane scrollPane = new JScrollPane(lstMem);
    scrollPane.setPreferredSize(DIM_PRE_MEM_LIST);

    JButton btnBell = new JButton(STR_BELL);
    btnBell.setActionCommand(CMD_BELL);
    btnBell.addActionListener(this);

    Box box = Box.createHorizontalBox();
    box.add(btnBell);
    box.setBorder(GuiConstants.BDR_CONS_TAB_SOUTH);

    BorderLayout layout = new BorderLayout();
    JPanel panel = new JPanel(layout);
    panel.add(label, BorderLayout.NORTH);
    panel.add(scrollPane, BorderLayout.CENTER);
    panel.add(box, BorderLayout.SOUTH);

    return panel;
  }

  // Create MessageIO Panel.
  //
  private JPanel createMessageIOPanel() {
    msgPnl = new MessagePanel();
    JLabel label = new JLabel(STR_MESSAGE);
    label.setFont(GuiConstants.FONT_TITLE_16PT);
    label.setBorder(GuiConstants.BDR_CONS_TAB_NORTH);

    txtInMsg = new JTextField();
    // A JTextField fires an action event when Enter is pressed, so Enter sends exactly as the
    // button does.
    txtInMsg.setActionCommand(CMD_SEND);
    txtInMsg.addActionListener(this);
    JButton btnSend = new JButton(STR_SEND);
    btnSend.setActionCommand(CMD_SEND);
    btnSend.addActionListener(this);

    Box box = Box.createHorizontalBox();
    box.add(txtInMsg);
    box.add(btnSend);
    box.setBorder(GuiConstants.BDR_CONS_TAB_SOUTH);

    BorderLayout layout = new BorderLayout();
    JPanel panel = new JPanel(layout);
    panel.add(label, BorderLayout.NORTH);
    panel.add(msgPnl, BorderLayout.CENTER);
    panel.add(box, BorderLayout.SOUTH);

    return panel;
  }

  // Action handler for Send message.
  //
  private void actHn_Send() {
    String text = txtInMsg.getText();
    // Empty input sends nothing. Text made only of spaces is not empty and is still sent.
    if ((text == null) || (text.length() < 1)) {
      return;
    }
    // Sends one dispatch per list entry, ignoring any selection, and uses each member's id string
    // as the destination. An empty list sends nothing.
    int size = lstMdlMem.size();
    for (int i = 0; i < size; i++) {
      JoiningMemberInfo jmInf = lstMdlMem.get(i);
      String dstMemId = jmInf.getMemberIdAsString();
      mfMem.dispatchInterMemberMessage(dstMemId, text);
    }
  }

  // Action handler for Ring Bell.
  //
  private void actHn_Bell() {
    // Only highlighted entries are rung; with no selection the loop runs zero times.
    List<JoiningMemberInfo> lsJmInf = lstMem.getSelectedValuesList();
    if (lsJmInf == null) {
      return;
    }
    for (JoiningMemberInfo jmInf : lsJmInf) {
      String dstMemId = jmInf.getMemberIdAsString();
      mfMem.ringRemoteBell(dstMemId);
    }
  }

}
