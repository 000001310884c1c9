/*
 * Keeps an ordered list of WMV formats beside a CodecWmvEncodeParams panel and moves formats
 * between them and a SystemProperty. setSystemProperty fills the list model and selects the first
 * row, and that selection event loads the format into the parameter panel. updateSettings writes
 * the panel's values over the selected row; updateSystemProperty calls it before copying the whole
 * list into the property. Buttons carry fixed action commands, which actionPerformed routes to
 * handlers that add, delete, move or update rows. The list, its model and the parameter panel are
 * created in setupMainPanel, so the other methods depend on that having run.
 */
package com.bralevio.gui.dialog.property;

import com.bralevio.api.stream.WmvFormat;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.GuiUtilities;
import com.bralevio.gui.misc.PopupMessage;
import com.bralevio.gui.misc.TriangleButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * WMV エンコード用のフォーマットを設定する処理を実装したクラス。
 * 
 */
public class CodecWmvEncoder extends PropertyPanel
        implements ListSelectionListener, ActionListener
{
    // リソース文字列
    private static final String TITLE_PANEL = Messages
            .getString("PnlStmWMVEncoder.0");
    private static final String STR_FMT_WMV_LIST = Messages
            .getString("PnlStmWMVEncoder.1");
    private static final String STR_FMT_WMV_PARAMS = Messages
            .getString("PnlStmWMVEncoder.2");
    private static final String STR_FMT_NEW = Messages
            .getString("PnlStmWMVEncoder.3");
    private static final String STR_FMT_DELETE = Messages
            .getString("PnlStmWMVEncoder.4");
    private static final String STR_NEW_FORMAT = Messages
            .getString("PnlStmWMVEncoder.5");
    private static final String STR_FMT_UPDATE = Messages
            .getString("PnlStmWMVEncoder.6");
    private static final String FSTR_WRONG_VALUE = Messages
            .getString("CodecWmvEncoder.0");

    /**
     * Each button gets one of these commands explicitly, so the routing in actionPerformed does
     * not depend on the localized button captions.
     */
    private static final String CMD_FMT_NEW = "NEW";
    private static final String CMD_FMT_DELETE = "DELETE";
    private static final String CMD_FMT_UP = "UP";
    private static final String CMD_FMT_DOWN = "DOWN";
    private static final String CMD_FMT_UPDATE = "UPDATE";

    // UI 設定変数
    private static final int DIM_LIST_WIDTH = 200;

    // フィールド
    private JList<WmvFormat> lstWMVFmt = null;
    /**
     * The model is the only store of formats: the list handlers and updateSystemProperty read and
     * write it, and the JList shows its order.
     */
    private DefaultListModel<WmvFormat> dlmWMVFmt = null;
    private CodecWmvEncodeParams wmvProp = null;

    private JButton btnNew = null;
    private JButton btnDelete = null;
    private TriangleButton btnUp = null;
    private TriangleButton btnDown = null;
    private JButton btnUpdate = null;

    /**
     * コンストラクター
     * 
     */
    public CodecWmvEncoder()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return TITLE_PANEL;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSystemProperty(SystemProperty p)
    {
        // A null array returns early and leaves the current list untouched, while an empty array
        // clears it.
        WmvFormat[] wmvFmts = p.getEncWmvFormatArray();
        if (wmvFmts == null)
            return;
        // 現在のリストを削除し、新しく設定する。
        dlmWMVFmt.clear();
        // Selecting row 0 after the refill fires valueChanged, which loads that format into
        // wmvProp; if the array was empty, index 0 does not exist and JList leaves the selection
        // empty.
        for (WmvFormat wmvFmt : wmvFmts)
            dlmWMVFmt.addElement(wmvFmt);
        // 最上位 (0 インデックスの行) を選択する。
        lstWMVFmt.setSelectedIndex(0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateSystemProperty(SystemProperty p)
    {
        // 選択中のフォーマットを設定領域の値で更新する。
        updateSettings();

        // If updateSettings throws NumberFormatException because a field does not parse, the
        // property is left unchanged; an empty model is stored as null rather than as an empty
        // array.
        int size = dlmWMVFmt.size();
        WmvFormat[] wmvFmts = null;
        if (size > 0) {
            wmvFmts = new WmvFormat[size];
            for (int i = 0; i < size; i++)
                wmvFmts[i] = dlmWMVFmt.elementAt(i);
        }
        p.setEncWmvFormatArray(wmvFmts);
    }

    /**
     * このオブジェクトが {@link ListSelectionListener} インターフェースを実装して いるので
     * {@inheritDoc}
     */
    @Override
    public void valueChanged(ListSelectionEvent ev)
    {
        // Events sent while the selection is still changing are skipped, so the fields are
        // reloaded once for each final selection.
        boolean isAdjusting = ev.getValueIsAdjusting();
        if (isAdjusting)
            return;

        WmvFormat wmvFmt = lstWMVFmt.getSelectedValue();
        // Null means no row is selected, for example after the last row is deleted; the fields
        // then keep their previous values.
        if (wmvFmt == null)
            return;
        wmvProp.setWmvFormat(wmvFmt);
    }

    /**
     * このオブジェクトが {@link ActionListener} インターフェースを実装して いるので
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent ev)
    {
        // A command that matches none of the tests is ignored.
        String command = ev.getActionCommand();
        if (command.equals(CMD_FMT_NEW))
            actHn_New();
        else if (command.equals(CMD_FMT_DELETE))
            actHn_Delete();
        else if (command.equals(CMD_FMT_UP))
            actHn_Up();
        else if (command.equals(CMD_FMT_DOWN))
            actHn_Down();
        else if (command.equals(CMD_FMT_UPDATE))
            actHn_Update();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Component setupMainPanel()
    {
        // GridLayout(1, 2) gives the list panel and the settings panel equal halves of the width,
        // with the list on the left.
        JPanel panel = new JPanel(new GridLayout(1, 2));
        panel.setBorder(GuiConstants.BDR_SP_TABBED_INNER);
        panel.add(createFormatListPanel());
        panel.add(createSettingsPanel());
        return panel;
    }

    /*
     * Create format list panel.
     */
    private JPanel createFormatListPanel()
    {
        dlmWMVFmt = new DefaultListModel<>();
        lstWMVFmt = new JList<WmvFormat>(dlmWMVFmt);
        // This listener is registered before any rows exist, so every later selection change,
        // including those made by the handlers below, reloads the parameter panel.
        lstWMVFmt.addListSelectionListener(this);

        JPanel pnlCenter = new JPanel(new BorderLayout());
        pnlCenter.setBorder(GuiUtilities.createTitledEtchedBorder(
                STR_FMT_WMV_LIST));
        pnlCenter.add(new JScrollPane(lstWMVFmt), BorderLayout.CENTER);
        // DIM_LIST_WIDTH becomes both the maximum and the preferred width of the list panel, while
        // the height keeps the value read from getMaximumSize.
        Dimension dim = pnlCenter.getMaximumSize();
        dim.width = DIM_LIST_WIDTH;
        pnlCenter.setMaximumSize(dim);
        pnlCenter.setPreferredSize(dim);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(pnlCenter, BorderLayout.CENTER);
        panel.add(createFormatListButtonBox(), BorderLayout.SOUTH);

        return panel;
    }

    /*
     * Create box that manipulates format list.
     */
    private Box createFormatListButtonBox()
    {
        // Create buttons.
        btnNew = new JButton(STR_FMT_NEW);
        btnNew.setActionCommand(CMD_FMT_NEW);
        btnDelete = new JButton(STR_FMT_DELETE);
        btnDelete.setActionCommand(CMD_FMT_DELETE);
        btnUp = new TriangleButton(TriangleButton.Direction.UP);
        btnUp.setActionCommand(CMD_FMT_UP);
        btnUp.setPreferredSize(GuiConstants.DIM_NORMAL_ICON_BUTTON);
        btnUp.setMaximumSize(GuiConstants.DIM_NORMAL_ICON_BUTTON);
        btnDown = new TriangleButton(TriangleButton.Direction.DOWN);
        btnDown.setActionCommand(CMD_FMT_DOWN);
        btnDown.setPreferredSize(GuiConstants.DIM_NORMAL_ICON_BUTTON);
        btnDown.setMaximumSize(GuiConstants.DIM_NORMAL_ICON_BUTTON);

        // Add me as a listener
        btnNew.addActionListener(this);
        btnDelete.addActionListener(this);
        btnUp.addActionListener(this);
        btnDown.addActionListener(this);

        // Arrange in a box.
        Box box = Box.createHorizontalBox();
        box.setBorder(GuiConstants.BDR_EMPTY_8);
        // Equal glue at both ends and between the two groups centers the New/Delete pair and the
        // arrow pair, with the free space shared evenly around them.
        box.add(Box.createHorizontalGlue());
        box.add(btnNew);
        box.add(btnDelete);
        box.add(Box.createHorizontalGlue());
        box.add(btnUp);
        box.add(btnDown);
        box.add(Box.createHorizontalGlue());

        return box;
    }

    /*
     * Create WMV settings panel.
     */
    private JPanel createSettingsPanel()
    {
        // wmvProp handles its own VBR/CBR radio buttons; this class only reads and writes its
        // values through setWmvFormat and getVideoFormat.
        wmvProp = new CodecWmvEncodeParams();
        wmvProp.setBorder(GuiUtilities.createTitledEtchedBorder(
                STR_FMT_WMV_PARAMS));

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(wmvProp, BorderLayout.CENTER);
        panel.add(createSettingsButtonBox(), BorderLayout.SOUTH);

        return panel;
    }

    /*
     * Create settings update button box.
     */
    private Box createSettingsButtonBox()
    {
        btnUpdate = new JButton(STR_FMT_UPDATE);
        btnUpdate.setActionCommand(CMD_FMT_UPDATE);
        btnUpdate.addActionListener(this);
        Box box = Box.createHorizontalBox();
        box.setBorder(GuiConstants.BDR_EMPTY_8);
        box.add(Box.createHorizontalGlue());
        box.add(btnUpdate);
        box.add(Box.createHorizontalGlue());

        return box;
    }

    /**
     * {@link #btnNew}イベントのハンドラ -
     * リストからアイテムが選択されている場合は、その1つ下に新規フォーマットを挿入する。
     * アイテムが選択されていない場合は、先頭アイテムの1つ下に挿入する。
     * アイテムが全く無い場合は、リストの先頭に挿入する。
     */
    private void actHn_New()
    {
        // With 5 rows and row 2 selected, the new format goes to index 3; with 5 rows and none
        // selected, to index 1; with an empty list, the index stays 0. Selecting it fires
        // valueChanged, which loads the new format's values into the fields.
        int index = lstWMVFmt.getSelectedIndex();
        if (index < 0) // アイテムが全く選択されていない
            index = 0; // 先頭位置を基準にする
        int count = dlmWMVFmt.size();
        if (count > 0) // リストにアイテムが存在する
            index++;

        WmvFormat wmvFmt = new WmvFormat();
        wmvFmt.setDescription(STR_NEW_FORMAT);
        dlmWMVFmt.add(index, wmvFmt);
        lstWMVFmt.setSelectedIndex(index);
    }

    /**
     * {@link #btnDelete}イベントのハンドラ -
     * リストからアイテムが選択されている場合は、そのアイテムをリストから削除する。
     */
    private void actHn_Delete()
    {
        // アイテムが選択されていない場合は削除できるアイテムが存在しないので何もしない。
        int index = lstWMVFmt.getSelectedIndex();
        if (index == -1)
            return;

        // 指定アイテムがリストから削除されるので、次の選択アイテムは以下のようにする。
        // ・リストの最後の要素が選択された場合 ... その一つ上を選択する。
        // ・上記以外の場合 ... そのインデックス位置を選択する。
        dlmWMVFmt.remove(index);
        // Removing the selected row clears the selection. Trace: with 3 rows, deleting index 2
        // leaves size 2, so index equals size and row 1 is selected; deleting index 0 instead
        // selects row 0, which was row 1 before. Once the last row is gone, nothing is selected
        // and the fields keep their values.
        int nextIndex = index;
        int size = dlmWMVFmt.getSize();
        if (size != 0) { // リストがまだ空ではない
            if (index == size) // 最終要素が選択された
                nextIndex = index - 1; // インデックスを一つ上へ
            lstWMVFmt.setSelectedIndex(nextIndex);
        }
    }

    /**
     * {@link #btnUp}イベントのハンドラ - リストからアイテムが選択されている場合は、
     * そのアイテムをリスト内で一つ上の位置へ移動させる。 一番上のインデックスの行が選択されている場合は何もしない。
     * アイテムが選択されていない場合も何もしない。
     */
    private void actHn_Up()
    {
        // 選択アイテムインデックスが取得できない場合、もしくは一番上の行が選択された場合は
        // 移動させることはできないので何もしない。
        int index = lstWMVFmt.getSelectedIndex();
        // Index 0 has no row above it, and -1 means nothing is selected.
        if (index <= 0)
            return;

        // 選択アイテムを一つ上に移動し、さらに選択アイテムを一つ上に移動させる。
        WmvFormat elem = dlmWMVFmt.remove(index);
        // A move is a remove followed by an insert one place earlier; the row is selected again
        // because removing it dropped its selection, and this also reloads the fields from the
        // moved format.
        index--;
        dlmWMVFmt.add(index, elem);
        lstWMVFmt.setSelectedIndex(index);
    }

    /**
     * {@link #btnDown}イベントのハンドラ - リストからアイテムが選択されている場合は、
     * そのアイテムをリスト内で一つ下の位置へ移動させる。 一番下のインデックスの行が選択されている場合は何もしない。
     * アイテムが選択されていない場合も何もしない。
     */
    private void actHn_Down()
    {
        // 選択アイテムインデックスが取得できない場合、もしくは一番下の行が選択された場合は
        // 移動させることはできないので何もしない。
        int index = lstWMVFmt.getSelectedIndex();
        int size = dlmWMVFmt.size();
        // size - 1 is the last row; on an empty list size - 1 is -1, which the first test already
        // covers.
        if (index == -1 || index == size - 1)
            return;

        // 選択アイテムを一つ下に移動し、さらに選択アイテムを一つ下に移動させる。
        WmvFormat elem = dlmWMVFmt.remove(index);
        index++;
        dlmWMVFmt.add(index, elem);
        lstWMVFmt.setSelectedIndex(index);
    }

    /**
     * {@link #btnUpdate}イベントのハンドラ - 設定領域の値を選択アイテムに設定する。
     * 設定項目が正しくない場合は、更新しない。
     */
    private void actHn_Update()
    {
        // Any exception from parsing or building the format is shown as a warning, with its
        // message inserted into FSTR_WRONG_VALUE, and the selected row keeps its old format
        // because the exception comes before the model is set.
        try {
            updateSettings();
        } catch (Exception ex) {
            String msg = String.format(FSTR_WRONG_VALUE, ex.getMessage());
            PopupMessage.warning(this, msg);
        }
    }

    /*
     * Update settings with panel.
     */
    private void updateSettings()
    {
        int index = lstWMVFmt.getSelectedIndex();
        // Without a selection the field values are discarded; otherwise the selected row is
        // replaced by a new WmvFormat built from the fields, and the JList repaints that row from
        // the model.
        if (index != -1) {
            WmvFormat wmvFmt = wmvProp.getVideoFormat();
            dlmWMVFmt.set(index, wmvFmt);
        }
    }
}
