/*
 * Shows a modal dialog that lists the streams offered in the session so the user can tick which
 * ones to receive. On each showing, the result flag is reset and the table is rebuilt from
 * SessionMember's source list. Sources whose performer id matches one of the local sources are
 * dropped unless the checkbox is ticked. The receive and cancel buttons set the flag and hide the
 * dialog, which ends the blocking showDialog call. Only then should getSourceNodeList be called,
 * to read the ticked rows back from the table model.
 */
package com.bralevio.gui.dialog.netio;

import com.bralevio.api.session.SessionMember;
import com.bralevio.api.util.Constants;
import com.bralevio.api.util.Log;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.JComboBoxCellEditor;
import com.bralevio.protocol.SourcePerformerInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

/**
 * 受信画面。ユーザ操作からの入力を扱う
 */
public class IncomingStreamDialog extends JDialog implements ActionListener
{
	// メッセージ文字列
	private static final String STR_NEW_INCOMING_STREAM	= Messages.getString("IncomingStreamDialog.0");	// ダイアログタイトル
	private static final String STR_INCOMING_STREAM		= Messages.getString("IncomingStreamDialog.1");	// 着信ストリーム
	private static final String STR_OUT_STM_FROM_LOCAL	= Messages.getString("IncomingStreamDialog.4");	// 自分自身から送出されているストリームを表示する
	private static final String STR_RECEIVE				= Messages.getString("IncomingStreamDialog.3");	// 受信開始ボタン

	// テーブルの列幅指定
	private static final int STATE_COL_MAX_WIDTH	= 100;	// 「受信状態」列

	// 画面部品
	private JTable tblInLiveStm						= null;
	private IncomingStreamTableModel tmInStm		= null;
	private JComboBoxCellEditor ceOutline			= null;	// アウトラインのセルエディタ（コンボボックス）
	private JCheckBox chkLocalSrc					= null;	// 「自分自身から送出されているストリームを表示する」チェックボックス

	// 状態変数
	private boolean isOk							= false;

	/**
	 * コンストラクタ
	 * @param owner 親フレーム
	 */
	public IncomingStreamDialog(Frame owner)
	{
		// The true flag makes the dialog modal, so setVisible(true) blocks until a button handler
		// hides it, and only then does showDialog return the final isOk.
		super(owner, STR_NEW_INCOMING_STREAM, true);	// ウィンドウ表示はModality有
		this.setupGui();
	}

	/**
	 * ダイアログ表示
	 * @param parent 親コンポーネント
	 * @return 受信開始が選択された場合、trueを返す
	 */
	public boolean showDialog(final Component parent)
	{
		// Swing components must be used on the event dispatch thread. From any other thread,
		// invokeAndWait runs the display there and waits, and because the dialog is modal that
		// wait lasts until it is closed.
		if (SwingUtilities.isEventDispatchThread()) {
			this.showDialogOnEdt(parent);
		} else {
			final Component _parent = parent;
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						IncomingStreamDialog.this.showDialogOnEdt(_parent);
					}});
			} catch (Exception ex) {
				// If the invocation fails or is interrupted, the error is only logged and whatever
				// isOk holds is returned.
				Log.error(ex);
			}
		}
		// This is true only after the receive button; cancel, or closing the window, leaves the
		// false set in showDialogOnEdt.
		return isOk;
	}

	/**
	 * 受信対象のソースノードの一覧を返す
	 * @return 受信対象のソースノードの一覧を返す
	 */
	public List<SourcePerformerInfo> getSourceNodeList()
	{
		// The result reflects the tick state of the rows built by the latest refresh, so it is
		// meaningful after showDialog has returned true.
		List<SourcePerformerInfo> lsSrcNodeInf = tmInStm.getSelectedSourcePerformerInfoList();
		return lsSrcNodeInf;
	}

	/**
	 * イベントディスパッチスレッド上でのダイアログ表示
	 * @param parent 親コンポーネント
	 */
	void showDialogOnEdt(Component parent)
	{
		// 戻り値を初期化
		isOk = false;

		// リスト再描画
		this.refreshList();

		// ダイアログ表示
		this.setLocationRelativeTo(parent);
		// Execution waits here while the modal dialog is open; the handlers set isOk before hiding
		// it.
		this.setVisible(true);
	}

	/**
	 * GUI構築
	 */
	private void setupGui()
	{
		// The builders assign tmInStm, tblInLiveStm, ceOutline and chkLocalSrc, which refreshList
		// uses. The constructor runs this first, so those fields are set before any showing.
		Component titlePane = this.setupTitlePane();
		Component mainPane = this.setupMainPane();
		Component btnPane = this.setupButtonPane();

		Container contentPane = this.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(titlePane, BorderLayout.NORTH);
		contentPane.add(mainPane, BorderLayout.CENTER);
		contentPane.add(btnPane, BorderLayout.SOUTH);

		setSize(GuiConstants.DEF_DIALOG_WINDOW_SIZE);
		setMinimumSize(GuiConstants.DEF_DIALOG_WINDOW_SIZE);
		// addNotify makes the dialog displayable now, before its first setVisible call.
		this.addNotify();
	}

	/**
	 * タイトルビュー構築
	 */
	private Component setupTitlePane()
	{
		JLabel labTitle = new JLabel(STR_INCOMING_STREAM);
		labTitle.setFont(GuiConstants.FONT_TITLE_20PT);

		Box box = Box.createHorizontalBox();
		box.add(labTitle);
		box.setBorder(GuiConstants.BDR_NORTH_PANE);

		return box;
	}

	/**
	 * メインビュー構築
	 */
	private Component setupMainPane()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(this.createTablePanel(), BorderLayout.CENTER);
		panel.add(this.createSouthBox(), BorderLayout.SOUTH);
		panel.setBorder(GuiConstants.BDR_MAIN_PANE);

		return panel;
	}

	/**
	 * テーブルペイン構築
	 */
	private JPanel createTablePanel()
	{
		// テーブル構成情報の生成処理
		tmInStm					= new IncomingStreamTableModel();

		// ソート機能の設定
		RowSorter<IncomingStreamTableModel> rowSorter = new TableRowSorter<IncomingStreamTableModel>(tmInStm);

		tblInLiveStm			= new JTable(tmInStm);
		tblInLiveStm.setRowSorter(rowSorter);
		// This creates one column per header entry of the model, four in all, which the index
		// lookups below depend on.
		tblInLiveStm.createDefaultColumnsFromModel();		// JTableをデータ構造と同期
		// Rows cannot be selected, so clicks act only on the checkbox and combo-box cells.
		tblInLiveStm.setRowSelectionAllowed(false);			// 行単位の選択を禁止
		tblInLiveStm.setRowHeight(28);

		DefaultTableColumnModel tcm = null;
		tcm = (DefaultTableColumnModel)tblInLiveStm.getColumnModel();

		// Column indexes follow the model's header order: tick, receive state, member name,
		// outline.
		TableColumn tc0 = tcm.getColumn(0);					// チェックボックス
		tc0.setResizable(false);							// 幅の変更禁止
		tc0.setMaxWidth(24);

		TableColumn tc1 = tcm.getColumn(1);					// 「受信状態」列
		tc1.setResizable(false);							// 幅の変更禁止
		tc1.setMaxWidth(STATE_COL_MAX_WIDTH);
		tc1.setPreferredWidth(STATE_COL_MAX_WIDTH);

		// The editor gets the row sorter as well as the model, because after a sort the table's
		// view rows no longer match the model's row order.
		ceOutline = new JComboBoxCellEditor(tmInStm, rowSorter, false);

		// The model reports this column as editable, so a click opens the row's combo box.
		// However, setValueAt ignores column 3, so a pick does not change the stored outline.
		TableColumn tc3 = tcm.getColumn(3);	// OUT_PRM
		tc3.setCellEditor(ceOutline);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(tblInLiveStm), BorderLayout.CENTER);
		panel.setBorder(GuiConstants.BDR_INNER_MAIN);

		return panel;
	}

	/**
	 * サウスBox構築
	 */
	private Box createSouthBox()
	{
		// The label text doubles as the action command, which actionPerformed compares to route to
		// the refresh handler.
		chkLocalSrc = new JCheckBox(STR_OUT_STM_FROM_LOCAL);
		chkLocalSrc.setActionCommand(STR_OUT_STM_FROM_LOCAL);
		chkLocalSrc.addActionListener(this);

		Box box = Box.createHorizontalBox();
		box.add(chkLocalSrc);
		box.add(Box.createHorizontalGlue());
		box.setBorder(GuiConstants.BDR_INNER_FUNC);

		return box;
	}

	/**
	 * ボタン構築
	 */
	private Component setupButtonPane()
	{
		// No action command is set, so each button's command defaults to its label text;
		// actionPerformed depends on STR_RECEIVE and Constants.STR_CANCEL matching these labels.
		JButton btnReceive = new JButton(STR_RECEIVE);
		btnReceive.addActionListener(this);

		JButton btnCancel  = new JButton(Constants.STR_CANCEL);
		btnCancel.addActionListener(this);

		JPanel panel = new JPanel();
		panel.add(btnReceive);
		panel.add(btnCancel);
		panel.setBorder(GuiConstants.BDR_SOUTH_PANE);

		return panel;
	}

	/**
	 * 表のリフレッシュ処理
	 */
	private void refreshList()
	{
		// Any open combo editor is cancelled first, because the rows it edits are about to be
		// removed.
		ceOutline.cancelCellEditing();

		// 一覧表示している内容のクリア
		tmInStm.clearIncomingNodeInfoList();

		// ソース一覧の情報を取得
		SessionMember mfMem = SessionMember.getInstance();
		// A null array leaves the table empty, since it was already cleared above.
		SourcePerformerInfo[] array = mfMem.getSourcePerformerInfoArray();

		// ソース一覧がなければ終了
		if (array == null)
			return;

		// Example: with three sources, one of whose performer ids is in the local array, a ticked
		// box shows all three rows and an unticked box shows two.
		boolean isLocalSrcVisible = chkLocalSrc.isSelected();
		if (isLocalSrcVisible) {
			// 全てのノードをリストに追加する
			for (SourcePerformerInfo srcPfmrInf : array) {
				// Each add builds an IncomingStreamInfo, which queries SessionMember for the name
				// and receive state; every row starts unticked.
				tmInStm.addSourcePerformerInfo(srcPfmrInf);
			}
		} else {
			// 自分自身から送出しているノードを除外して一覧に追加するため、
			// 自分自身が出力しているストリームの一覧を取得する
			SourcePerformerInfo[] localSrcArray = mfMem.getLocalSourcePerformerInfoArray();

			// 該当地点から送出されているノードをリストに追加する
			for (SourcePerformerInfo srcPfmrInf : array) {
				// 自分自身から送出されているストリームかチェックする
				boolean isLocal = isLocalSourceNode(srcPfmrInf, localSrcArray);

				// 自分自身のストリーム以外をリストに追加する
				if (! isLocal) {
					tmInStm.addSourcePerformerInfo(srcPfmrInf);
				}
			}
		}
	}

	/**
	 * 対象となるソースノードが自分自身から送出されたものかを調べる
	 * @param srcPfmrInf 対象となるソースノード
	 * @param localSrcArray 自分自身から送出されたソースノードの一覧
	 * @return 対象となるソースノードが自分自身から送出されたものの場合、trueを返す
	 */
	private boolean isLocalSourceNode(SourcePerformerInfo srcPfmrInf, SourcePerformerInfo[] localSrcArray)
	{
		// The check is a linear scan comparing performer-id strings; an empty local array always
		// yields false.
		boolean isLocal = false;

		String target = srcPfmrInf.getPerformerIdAsString();
		for (SourcePerformerInfo localSrc : localSrcArray) {
			String objId = localSrc.getPerformerIdAsString();
			if (target.equals(objId)) {
				isLocal = true;
				break;
			}
		}
		return isLocal;
	}

	/**
	 * 自分環境から送出されているストリームを表示する のイベントハンドラ
	 */
	private void actHn_LocalSource()
	{
		// The rebuild creates new row objects, so ticks made before toggling the checkbox are
		// lost.
		this.refreshList();
	}

	/**
	 * 受信開始 のイベントハンドラ
	 */
	private void actHn_Receive()
	{
		isOk = true;
		this.setVisible(false);
	}

	/**
	 * キャンセル のイベントハンドラ
	 */
	private void actHn_Cancel()
	{
		isOk = false;
		this.setVisible(false);
	}

	/**
	 * アクションイベント
	 * @param ev アクションイベント
	 */
	public void actionPerformed(ActionEvent ev)
	{
		// The checkbox and both buttons share this listener; any command that matches none of the
		// three is ignored.
		String cmd = ev.getActionCommand();

		if (cmd.equals(STR_OUT_STM_FROM_LOCAL)) {
			this.actHn_LocalSource();
		} else if (cmd.equals(STR_RECEIVE)) {
			this.actHn_Receive();
		} else if (cmd.equals(Constants.STR_CANCEL)) {
			this.actHn_Cancel();
		}
	}
}
