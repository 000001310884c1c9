/*
 * Shows the live input streams in a sortable table, with a radio button column, an outline combo
 * column and a host column, plus Refresh and Source Node buttons. refresh cancels open cell edits
 * and ignores calls that come within 500 ms of the last accepted one. Otherwise it empties the
 * table model and asks StreamInfoManager to refresh its source stream list, and rows come back
 * through addSourceStreamData. updateSegmentIo replaces the inputs on a SegmentIo with the
 * selected row's stream. These three methods are synchronized on the panel, so they never run at
 * the same time.
 */
package com.bralevio.gui.dialog.stream;

import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamInfoManager;
import com.bralevio.gui.console.Console;
import com.bralevio.gui.dialog.property.StmSourceNodeTable;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.GuiUtilities;
import com.bralevio.gui.misc.JComboBoxCellEditor;
import com.bralevio.gui.misc.JRadioButtonCellEditor;
import com.bralevio.gui.misc.JRadioButtonCellRenderer;
import com.bralevio.protocol.StreamInfo;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

/**
 * 映像と音声の入力ストリームのパネルです。<br>
 * ライブ配信映像の一覧をテーブルに表示します。
 */
public class InputStreamPanel extends JPanel implements IoListCreator,
        ActionListener {

    /** UDP トランスポート名 */
    static final String STR_TRANSPORT_UDP = "UDP"; //$NON-NLS-1$

    /** リフレッシュを受け付ける最小間隔[ms] */
    private static final int REFRESH_INTERVAL_TIME = 500;

    /** 更新ボタン */
    private static final String STR_REFRESH = Messages.getString("PnlInStream.0"); //$NON-NLS-1$

    /** 送信元ノードボタン */
    private static final String STR_SOURCE_NODE = Messages
            .getString("PnlInStream.1"); //$NON-NLS-1$

    /** ボタン間 */
    private static final int HORIZONTAL_STRUT = 48;

    /** ライブストリーム情報テーブル */
    private JTable tblInLiveStm = null;

    /** ライブ入力情報のテーブルモデル */
    private InputStreamTableModel tmInLiveStm = null;

    /** 選択チェックボタンのセルエディタ */
    private JRadioButtonCellEditor ceSelection = null;

    /** 概要表示コンボボックスのセルエディタ */
    private JComboBoxCellEditor ceOutline = null;

    /** 前回リフレッシュした時刻 */
    private long preTime = 0;

    /*
     * (非 Javadoc)
     * @see com.bralevio.gui.dialog.stream.IoListCreator#updateSegmentIo(com.bralevio.api.stream.SegmentIo)
     */
    @Override
    public synchronized void updateSegmentIo(SegmentIo segIo) {

        // Existing inputs are removed first so that segIo ends up holding only the current
        // selection; with no row selected it is left with no input.
        segIo.removeInputParams();

        int rowCnt = tmInLiveStm.getRowCount();
        // Rows are walked in model order, so sorting the view does not change which streams are
        // picked. All radio buttons added since the last clear share one ButtonGroup, so at most
        // one row is selected.
        for (int row = 0; row < rowCnt; row ++) {

            if (tmInLiveStm.isSelected(row)) {

                StreamInfo outInf = tmInLiveStm.getOutputInformation(row);
                segIo.configureIncomingStream(outInf);

            }

        }

    }

    /*
     * (非 Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent event) {

        String command = event.getActionCommand();
        // Both buttons use their label text as the action command, and that text is what is
        // matched here.
        if (command.equals(STR_REFRESH)) {
            actHn_Refresh();

        } else if (command.equals(STR_SOURCE_NODE)) {
            actHn_SourceNode();
        }

    }

    /**
     * コンストラクタ
     */
    InputStreamPanel() {

        // テーブル描画
        setLayout(new BorderLayout());
        // createTablePanel assigns the table model and both cell editors, which refresh
        // dereferences, so it has to run during construction.
        add(createTablePanel(), BorderLayout.CENTER);
        add(createSouthBox(), BorderLayout.SOUTH);

    }

    /**
     * 入力情報をリフレッシュします。
     */
    synchronized void refresh() {

        // 編集モードを解除
        ceSelection.cancelCellEditing();
        // Editing is cancelled before the interval check, so even a refresh that is ignored still
        // discards any open cell edit.
        ceOutline.cancelCellEditing();

        // 連続したリフレッシュは無視する
        long curTime = System.currentTimeMillis();
        // preTime starts at 0, so the first call always goes through. Example: with preTime at
        // 1000, a call at 1400 gives 400 ≤ 500 and is ignored without moving preTime, while a call
        // at 1501 gives 501, proceeds and sets preTime to 1501.
        if (curTime - preTime <= REFRESH_INTERVAL_TIME) {
            return;
        }
        preTime = curTime;

        // テーブルをクリア
        tmInLiveStm.clearLiveStreamList();

        // 再度ストリーム情報を拾う
        StreamInfoManager manager = StreamInfoManager.getInstance();
        // After the clear above, the table stays empty until rows are added again through
        // addSourceStreamData.
        manager.refreshSourceStreamInfoList();

    }

    /**
     * 入力ストリーム情報を追加します。
     * 
     * @param outInf 追加するストリーム情報
     */
    synchronized void addSourceStreamData(StreamInfo outInf) {

        // The model silently drops a stream whose name is already in the list.
        tmInLiveStm.addSourceStreamData(outInf);

    }

    /**
     * テーブルの描画要素を作ります。
     * 
     * @return テーブルの描画要素
     */
    private JPanel createTablePanel() {

        // テーブルモデル
        tmInLiveStm = new InputStreamTableModel();

        // テーブルソータ
        RowSorter<InputStreamTableModel> rowSorter = new
                TableRowSorter<InputStreamTableModel>(tmInLiveStm);

        // テーブル生成
        tblInLiveStm = new JTable(tmInLiveStm);
        // The same sorter is also handed to the selection renderer and editor and to the outline
        // editor below.
        tblInLiveStm.setRowSorter(rowSorter);
        tblInLiveStm.createDefaultColumnsFromModel();
        // Row highlighting is switched off because a row is picked with its radio button, not by
        // selecting the row.
        tblInLiveStm.setRowSelectionAllowed(false);
        tblInLiveStm.setRowHeight(28);

        // 第1カラムにチェック描画
        // 列を取得して幅を調整
        DefaultTableColumnModel columnModel = null;
        columnModel =
                (DefaultTableColumnModel)tblInLiveStm.getColumnModel();
        // Column 0 is the selection column because the model returns the row's Boolean selection
        // state for column 0.
        TableColumn selectionColumn = columnModel.getColumn(0);
        selectionColumn.setResizable(false);
        selectionColumn.setMaxWidth(24);

        // セレクションボタンのGUI
        JRadioButtonCellRenderer
            crSelection = new JRadioButtonCellRenderer(tmInLiveStm, rowSorter);
        ceSelection = new JRadioButtonCellEditor(tmInLiveStm, rowSorter);
        selectionColumn.setCellRenderer(crSelection);
        selectionColumn.setCellEditor(ceSelection);

        // 送信設定項目の編集領域
        ceOutline = new JComboBoxCellEditor(tmInLiveStm, rowSorter, false);
        // Column 1 shows the description as plain text. Its editor is a combo box, which the model
        // makes editable, and the combo box shows the row's outline model.
        TableColumn outlineColumn = columnModel.getColumn(1);
        outlineColumn.setCellEditor(ceOutline);

        // テーブルパネル
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(tblInLiveStm), BorderLayout.CENTER);
        panel.setBorder(GuiConstants.BDR_INNER_MAIN);

        return panel;

    }


    /**
     * ボタン（更新、送信元ノード）を作成します。
     * 
     * @return ボタンボックス
     */
    private Box createSouthBox() {

        // リフレッシュボタン
        JButton btnRefresh = new JButton(STR_REFRESH);
        // The action command equals the label so that actionPerformed can tell the two buttons
        // apart by that string.
        btnRefresh.setActionCommand(STR_REFRESH);
        btnRefresh.addActionListener(this);
        // 送信元ノードボタン
        JButton btnSrcHost = new JButton(STR_SOURCE_NODE);
        btnSrcHost.setActionCommand(STR_SOURCE_NODE);
        btnSrcHost.addActionListener(this);

        // ボタン横並び
        Box box = Box.createHorizontalBox();
        box.add(btnRefresh);
        box.add(btnSrcHost);
        box.setBorder(GuiConstants.BDR_INNER_FUNC);

        return box;

    }

    /**
     * リフレッシュ
     */
    private void actHn_Refresh() {

        refresh();

    }

    /**
     * 送信元ノードの設定ダイアログを表示し、設定されたらリフレッシュします。
     */
    private void actHn_SourceNode() {

        Window window = GuiUtilities.getFocusedWindow();
        Console console = Console.getInstance();
        boolean isOk = console
                .showSystemPropertyDialog(window, StmSourceNodeTable.NODE_NAME);
        // The list is refreshed only when the dialog reports success, and even then the 500 ms
        // interval check in refresh can ignore the call.
        if (isOk) {
            refresh();
        }

    }

}
