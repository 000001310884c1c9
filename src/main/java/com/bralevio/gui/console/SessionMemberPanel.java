/*
 * Console panel for one session member, with a title and close button above tabs for message
 * exchange, member properties and session properties. After construction, setup must be called. It
 * derives the id and node name, builds the GUI, subscribes to the member's session events and adds
 * a tree node. Events reach update on the caller's thread, which first records a session history
 * when the member drops from an active session and then queues the event for the Swing event
 * thread. There, updateOnEdt dispatches by event type to handlers that switch menu state, remove
 * the panel, log member and stream lists, print messages or show a warning popup. The panel is
 * removed from the tree only when an OUT_OF_SESSION state event arrives.
 */
package com.bralevio.gui.console;

import com.bralevio.api.event.InterMemberMessageEvent;
import com.bralevio.api.event.MemberUpdateReportEvent;
import com.bralevio.api.event.PerformerUpdateReportEvent;
import com.bralevio.api.event.RingBellEvent;
import com.bralevio.api.event.SessionEvent;
import com.bralevio.api.event.SessionEventListener;
import com.bralevio.api.event.SessionExceptionEvent;
import com.bralevio.api.event.SessionMemberStateEvent;
import com.bralevio.api.session.MemberProperty;
import com.bralevio.api.session.SessionException;
import com.bralevio.api.session.SessionMember;
import com.bralevio.api.session.SessionMemberState;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.util.Log;
import com.bralevio.gui.MfsGui;
import com.bralevio.gui.dialog.session.SesHistory;
import com.bralevio.gui.misc.CloseButton;
import com.bralevio.gui.misc.CommandExecutor;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.PopupMessage;
import com.bralevio.protocol.JoiningMemberInfo;
import com.bralevio.protocol.MemberUpdateReport;
import com.bralevio.protocol.PerformerIo;
import com.bralevio.protocol.PerformerUpdateReport;
import com.bralevio.protocol.SessionProperty;
import com.bralevio.protocol.SourcePerformerInfo;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

public class SessionMemberPanel extends JPanel
								implements ConsoleTreeNode, SessionEventListener {
	
	/**
	 * Command sent by the close button and the only one processAppCommand acts on.
	 */
	static final String CMD_CLOSE = "CMD_CLOSE"; //$NON-NLS-1$
	
	
	/**
	 * Format pattern filled with the member name in setup to form nodeName.
	 */
	private static final String FSTR_NODE_NAME = 
								Messages.getString("SessionMemberPanel.12"); //$NON-NLS-1$
	
	private static final String STR_MEMBER_LIST = 
								Messages.getString("SessionMemberPanel.0"); //$NON-NLS-1$
	private static final String STR_JOINED_MEMBER = 
								Messages.getString("SessionMemberPanel.1"); //$NON-NLS-1$
	private static final String STR_LEFT_MEMBER = 
								Messages.getString("SessionMemberPanel.2"); //$NON-NLS-1$
	private static final String STR_TOTAL_MEMBERS = 
								Messages.getString("SessionMemberPanel.3"); //$NON-NLS-1$
	private static final String STR_MEMBER_INFO = 
								Messages.getString("SessionMemberPanel.4"); //$NON-NLS-1$
	
	private static final String STR_STREAM_LIST = 
								Messages.getString("SessionMemberPanel.5"); //$NON-NLS-1$
	private static final String STR_ADDED_STREAM = 
								Messages.getString("SessionMemberPanel.6"); //$NON-NLS-1$
	private static final String STR_REMOVED_STREAM = 
								Messages.getString("SessionMemberPanel.7"); //$NON-NLS-1$
	private static final String STR_TOTAL_STREAMS = 
								Messages.getString("SessionMemberPanel.8"); //$NON-NLS-1$
	private static final String STR_STREAM_INFO =
								Messages.getString("SessionMemberPanel.9"); //$NON-NLS-1$
	private static final String STR_MEMBER_POINT = 
								Messages.getString("SessionMemberPanel.10"); //$NON-NLS-1$
	
	private static final String STR_RING_RING = 
								Messages.getString("SessionMemberPanel.11"); //$NON-NLS-1$
	
	
	private ConsoleTree consTree = null;
	private ConsoleMenu consMenu = null;
	
	private SessionMember mfMem = null;

	private JTabbedPane tabPane = null;
	
	private MessageExchangePanel msgExPnl = null;
	
	private DefaultMutableTreeNode dmtNode = null;

	/**
	 * Object id string of the member, null until setup runs; returned by getAssociatedObjectId.
	 */
	private	String exForm = null;
	/**
	 * Display name used as the tree label, title text and toString result; null until setup runs.
	 */
	private String nodeName = null;
	
	
	
	/*
	 * [Override Methods]
	 */
	
	public String toString() {
		return nodeName;
	}
	
	public String getAssociatedObjectId() {
		return exForm;
	}
	
	public String getTreeNodeName() {
		return nodeName;
	}
	
	/**
	 * Any other command is ignored; cmd must not be null, since equals is called on it.
	 */
	public void processAppCommand(String cmd, Object object) {
		if (cmd.equals(CMD_CLOSE))
			cmdHn_Close();
	}
	
	/**
	 * History is saved synchronously, before the event is queued, and the method is synchronized,
	 * so concurrent events from the member are recorded one at a time.
	 */
	public synchronized void update(SessionEvent ev) {
		// セッションの履歴を保存する。
		saveHistory(ev);
		
		// EDTで更新する。
		final SessionEvent sesEv = ev;
		// invokeLater returns at once; queued events are then handled on the event thread in the
		// order they were queued.
		SwingUtilities.invokeLater(
			new Runnable() {
				public void run() {
					updateOnEdt(sesEv);
				}
			}
		);
	}
	
	/**
	 * Dispatches on the event's runtime type; a type not listed here is only written to the error
	 * log.
	 */
	void updateOnEdt(SessionEvent ev) {
		if (ev instanceof SessionMemberStateEvent) // セッションメンバーの状態が変化した
			evHn_SessionMemberState((SessionMemberStateEvent)ev);
		else if (ev instanceof MemberUpdateReportEvent) // セッションメンバーの更新情報を受け取った
			evHn_MemberUpdateReport((MemberUpdateReportEvent)ev);
		else if (ev instanceof PerformerUpdateReportEvent) // セグメント送信インスタンスの更新情報を受け取った
			evHn_PerformerUpdateReport((PerformerUpdateReportEvent)ev);
		else if (ev instanceof InterMemberMessageEvent)
			evHn_InterMemberMessage((InterMemberMessageEvent)ev); // メンバー間メッセージを受け取った
		else if (ev instanceof RingBellEvent)
			evHn_RingBell((RingBellEvent)ev);
		else if (ev instanceof SessionExceptionEvent) // セッションスレッドで例外が発生した。
			evHn_SessionException((SessionExceptionEvent)ev);
		else
			Log.error(ev.toString());
	}
	
	
	
	/*
	 * [Constructor]
	 */
	
	SessionMemberPanel(ConsoleTree consTree, ConsoleMenu consMenu, SessionMember mfMem) {
		// アプリケーションへの参照を保存する。
		this.consTree = consTree;
		this.consMenu = consMenu;
		// The constructor only stores references; the id, name, GUI, listener and tree node all
		// wait for setup.
		this.mfMem = mfMem;
	}
	
	/**
	 * nodeName must be set before setupGui, because the title label reads it. The listener is
	 * added before the panel enters the tree, so events from then on are delivered.
	 */
	void setup() {
		// 関連するオブジェクトのIDを保持する。
		exForm = mfMem.getObjectIdAsString();
		
		// ノード名を作成する。
		nodeName = String.format(FSTR_NODE_NAME, mfMem.getMemberName());
		
		// GUIを構成する。
		setupGui();
		
		// セッションメンバにリスナを登録する。
		mfMem.addSessionEventListener(this);

		// コンソールツリーに登録します。
		dmtNode = new DefaultMutableTreeNode(this);
		// The tree node carries this panel as its user object and is kept in dmtNode, so the
		// OUT_OF_SESSION handler can remove the same node later.
		consTree.addConsolePanel(dmtNode);
	}
	
	
	
	/*
	 * [Private methods]
	 */
	
	private void setupGui() {
		
		// Relies on nodeName already being set by setup.
		JComponent titlePanel = setupTitlePanel();
		
		JComponent tabPanel = setupTabbedPanel();
			tabPanel.setBorder(GuiConstants.BDR_CONS_MAIN_PANE);
		
		JSeparator separator = new JSeparator();
			separator.setBorder(GuiConstants.BDR_EMPTY_TB4);
		
		setLayout(new BorderLayout());
		add(titlePanel, BorderLayout.NORTH);
		add(tabPanel, BorderLayout.CENTER);
		add(separator, BorderLayout.SOUTH);
	}

	private JComponent setupTitlePanel() {
	
		JLabel title = new JLabel(nodeName);
		title.setFont(GuiConstants.FONT_CONS_PANEL_TITLE);
		
		CloseButton btnClose = new CloseButton(true);
		// Clicking hands the close command to CommandExecutor's command thread, so leaveSession
		// does not run on the event thread.
		btnClose.addActionListener(ev -> CommandExecutor.useCommandThread(() -> processAppCommand(CMD_CLOSE, null)));
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(title, BorderLayout.CENTER);
		panel.add(btnClose, BorderLayout.EAST);
		
		return panel;
	}
	
	private JComponent setupTabbedPanel() {
		
		tabPane = new JTabbedPane();
		
		// メッセージ交換パネルを生成する。
		msgExPnl = new MessageExchangePanel(mfMem);
		// Tab order is messages, member properties, then session properties, the last taken from
		// the member property.
		tabPane.add(msgExPnl, msgExPnl.getTitle());
		
		// セッションメンバのプロパティを取得する。
		MemberProperty memProp = mfMem.getMemberProperty();
		
		// メンバのプロパティパネルを構成する。
		MemberPropertyPanel memPropPanel = new MemberPropertyPanel(memProp);
		memPropPanel.setBorder(GuiConstants.BDR_CONS_TAB_NORTH);
		tabPane.add(memPropPanel, memPropPanel.getTitle());
		
		// セッションプロパティを取得する。
		SessionProperty sesProp = memProp.getSessionProperty();
		
		// セッションのプロパティパネルを作成する。
		SessionPropertyPanel sesPropPanel = new SessionPropertyPanel(sesProp);
		sesPropPanel.setBorder(GuiConstants.BDR_CONS_TAB_NORTH);
		tabPane.add(sesPropPanel, sesPropPanel.getTitle());
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(tabPane, BorderLayout.CENTER);
		
		return panel;
	}
	
	
	private void cmdHn_Close() {
		// Only asks the member to leave; panel removal and menu changes wait for the resulting
		// state events.
		mfMem.leaveSession();
	}
	
	// セッションから抜ける際に、セッションの履歴を保存する。
	private void saveHistory(SessionEvent ev) {
		// Only state events can trigger a history save.
		if (!(ev instanceof SessionMemberStateEvent))
			return;
		
		SessionMemberStateEvent statEv = (SessionMemberStateEvent)ev;
		SessionMemberState preStat = statEv.getPreviousState();
		SessionMemberState curStat = statEv.getCurrentState();
		
		// Saves only on the IN_SESSION to REMOVING_ALL transition; for example, JOINING to
		// REMOVING_ALL returns without saving.
		if (curStat != SessionMemberState.REMOVING_ALL ||
			preStat != SessionMemberState.IN_SESSION)
			
			return;
		
		// システムメンバを取得する。
		SessionMember mfMem = SessionMember.getInstance();
		
		// This local mfMem comes from SessionMember.getInstance() and shadows the field; when it
		// is null, no history is saved.
		if (mfMem == null)
			return;
		
		// セッションメンバのプロパティを取得する。
		MemberProperty memProp = mfMem.getMemberProperty();
		
		// セグメントI/Oリストを設定する。
		List<SegmentIo> lsSegIo = new ArrayList<SegmentIo>();
		SourcePerformerInfo[] srcPfmrInfArray = mfMem.getLocalSourcePerformerInfoArray();
		
		// One SegmentIo is restored per local source performer; an empty array yields a history
		// with an empty list.
		for (SourcePerformerInfo srcPfmrInf : srcPfmrInfArray) {
			PerformerIo pfmrIo = srcPfmrInf.getPerformerIo();
			SegmentIo segIo = pfmrIo.restoreSegmentIo();
			lsSegIo.add(segIo);
		}
		
		// セッションの履歴を作成し、保存する。
		SesHistory sesHis = new SesHistory(memProp, lsSegIo);
		// The finished history is handed to SesHistory's shared store through its static method.
		SesHistory.addSesHistoryToArray(sesHis);
	}
	
	
	
	/*
	 * [Event Handlers]
	 */

	private void evHn_SessionMemberState(SessionMemberStateEvent ev) {
		// 情報を取り出す。
		SessionMemberState preStat = ev.getPreviousState();
		SessionMemberState curStat = ev.getCurrentState();
		
		// ログに書き出す。
		Log.debug(ev.toString());
		
		// Entering IN_SESSION changes the menu only when coming from JOINING or
		// SETTING_UP_MIXER_SINK; other prior states leave the menu as it is.
		if (curStat == SessionMemberState.IN_SESSION) {
			if (preStat == SessionMemberState.JOINING ||
				preStat == SessionMemberState.SETTING_UP_MIXER_SINK)

				// メニューを変更する。
				consMenu.changeMenuState(ConsoleMenu.MenuState.IN_SESSION);
		}
		else if (curStat == SessionMemberState.OUT_OF_SESSION) {
			// A repeated OUT_OF_SESSION is ignored, so the node is not removed and the menu is not
			// reset twice.
			if (preStat == SessionMemberState.OUT_OF_SESSION)
				return;
			
			// パネルを削除する。
			consTree.removeConsolePanel(dmtNode);
			
			// メニューを変更する。
			consMenu.changeMenuState(ConsoleMenu.MenuState.OUT_OF_SESSION);
		}
	}
	
	private void evHn_MemberUpdateReport(MemberUpdateReportEvent ev) {
		// 情報を取り出す。
		MemberUpdateReport memUpdRep = ev.getMemberUpdateReport();
		
		// 入っているセッションメンバのリストを更新する。
		JoiningMemberInfo[] infArray = null;
		// Locking Log.class keeps this block of lines together against other code that also locks
		// Log.class.
		synchronized(Log.class) {
			Log.message();
			Log.message(STR_MEMBER_LIST);
			
			MemberUpdateReport.ReportType type = memUpdRep.getReportType();
			switch (type) {
			case JOIN_MEMBER_INFO:
				Log.message(STR_JOINED_MEMBER, new Object[] {
					memUpdRep.getUpdatedMemberName()});
				break;
			case LEAVE_MEMBER_INFO:
				Log.message(STR_LEFT_MEMBER, new Object[] {
					memUpdRep.getUpdatedMemberName()});
				break;
			default:
				break;
			}
			
			// セッションに入っているメンバー情報リストを取得
			infArray = memUpdRep.getJoiningMemberInfoArray();
			// A null array returns from the whole handler, so the message panel's member list is
			// left unchanged.
			if (infArray == null) {
				return;
			}
			
			// リストをだす。
			Log.message(STR_TOTAL_MEMBERS, new Object[] {
				Integer.toString(infArray.length)}
			);
			for (JoiningMemberInfo jmi : infArray) {
				Log.message(STR_MEMBER_INFO, new Object[] {
					jmi.getMemberName(),
					jmi.getMemberIdAsString()}
				);
			}
		}

		// Runs outside the lock, with the same array that was just logged.
		msgExPnl.updateMemberList(infArray);
	}
	
	private void evHn_PerformerUpdateReport(PerformerUpdateReportEvent ev) {
		// 情報を取り出す。
		PerformerUpdateReport stmUpdRep = ev.getPerformerUpdateReport();
		
		// 入っているストリームのリストをログに出す。
		SourcePerformerInfo[] infArray = null;
		synchronized(Log.class) {
			Log.message();
			Log.message(STR_STREAM_LIST);

			PerformerUpdateReport.ReportType type = stmUpdRep.getReportType();
			switch (type) {
			case ADD_SOURCE_PERFORMER_INFO:
				Log.message(STR_ADDED_STREAM, new Object[] {
					stmUpdRep.getUpdatedSourcePerformerId()});
				break;
			case REMOVE_SOURCE_PERFORMER_INFO:
			// Both remove and delete reports are logged with the same "removed" message.
			case DELETE_SOURCE_PERFORMER_INFO:
				Log.message(STR_REMOVED_STREAM, new Object[] {
					stmUpdRep.getUpdatedSourcePerformerId()});
				break;
			default:
				break;
			}
			
			// セッションに入っているストリーム情報リストを取得
			infArray = stmUpdRep.getSourcePerformerInfoArray();
			
			// On null nothing is listed; this handler updates no panel in either case.
			if (infArray == null) {
				return;
			}
			
			// リストを出す。
			Log.message(STR_TOTAL_STREAMS, new Object[] {
					Integer.toString(infArray.length)});
			for (SourcePerformerInfo ssi : infArray) {
				// Each performer gives two lines: its restored description with the performer id,
				// then the owning member's id.
				SegmentIo segIo = ssi.getPerformerIo().restoreSegmentIo();
				Log.message(STR_STREAM_INFO, new Object[] {
						segIo.getDescription(),
						ssi.getPerformerIdAsString()});
				Log.message(STR_MEMBER_POINT, new Object[] {
						ssi.getMemberIdAsString()});
			}
		}
	}
	
	private void evHn_InterMemberMessage(InterMemberMessageEvent ev) {
		// 情報を取り出して、メッセージを印刷する。
		String memName = ev.getSourceMemberName();
		String text = ev.getInterMemberMessage();
		msgExPnl.printInterMemberMessage(memName, text);
	}
	
	private void evHn_RingBell(RingBellEvent ev) {
		// ベルを鳴らす。
		String memName = ev.getSourceMemberName();
		// A bell is shown as an ordinary member message with fixed text from the sender.
		msgExPnl.printInterMemberMessage(memName, STR_RING_RING);
	}
	
	private void evHn_SessionException(SessionExceptionEvent ev) {
		SessionException ex = ev.getSesException();
		// The exception is logged and also shown as a warning popup over the main MfsGui window.
		Log.warning(ex);
		MfsGui mfsGui = MfsGui.getInstance();
		PopupMessage.warning(mfsGui, ex.getMessageWithCause());
	}
	
}
