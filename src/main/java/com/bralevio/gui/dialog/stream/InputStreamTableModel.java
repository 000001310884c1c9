/*
 * Table model behind the live input table. It keeps one InputStreamInfo per row in an ArrayList
 * and exposes three columns: the selection Boolean, the description and the source host.
 * addSourceStreamData appends rows and skips any stream whose first IoParam has a stream name
 * already listed. clearLiveStreamList removes all rows at once. Radio buttons added between two
 * clears share one ButtonGroup. The owner interfaces let the cell renderer and editors get a row's
 * radio button and its outline combo model.
 */
package com.bralevio.gui.dialog.stream;

import com.bralevio.api.stream.IoParam;
import com.bralevio.gui.misc.JComboBoxModelOwner;
import com.bralevio.gui.misc.JRadioButtonOwner;
import com.bralevio.protocol.StreamInfo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JRadioButton;
import javax.swing.table.AbstractTableModel;

/**
 * ライブ入力の情報です。<br>
 * 映像を送信するノードを選択します。
 */
public class InputStreamTableModel extends AbstractTableModel implements JRadioButtonOwner, JComboBoxModelOwner {

    /** ヘッダ 選択用 文字列 */
    private static final String STR_HDR_NONE = " "; //$NON-NLS-1$

    /** ヘッダ 記述 文字列 */
    private static final String STR_HDR_DESCRIPTION = Messages
            .getString("TMInStream.0"); //$NON-NLS-1$

    /** ヘッダ ソース */
    private static final String STR_HDR_SOURCE = Messages
            .getString("TMInStream.1"); //$NON-NLS-1$

    /** 列見出し */
    private static final String[] COL_HEADER = new String[] {
        STR_HDR_NONE,
        STR_HDR_DESCRIPTION,
        STR_HDR_SOURCE
    };

    /** 入力項目 */
    private List<InputStreamInfo> lsInStmInf = null;

    /** 入力選択のグループ */
    private ButtonGroup btnGrp = null;

    /**
     * 行数を返します。<br>
     * 行数は変化する可能性があるので注意が必要です。
     * 
     * @see javax.swing.table.TableModel#getRowCount()
     */
    @Override
    public int getRowCount() {

        // Rows can be cleared and added between two calls, so a count read earlier may already be
        // out of date.
        int size = lsInStmInf.size();
        return size;

    }

    /*
     * (非 Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    @Override
    public int getColumnCount() {

        return COL_HEADER.length;

    }

    /*
     * (非 Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(int row, int col) {

        Object obj = null;
        int size = lsInStmInf.size();
        // A row at or past the end returns null instead of throwing, for example an index that is
        // stale after a clear; a column number of 3 or more also returns null.
        if (size <= row) {
            return obj;
        }

        InputStreamInfo inStmInf = lsInStmInf.get(row);

        // 各列に応じた値を設定
        if (col == 0) {
            // The boolean is autoboxed to Boolean, which is why getColumnClass reports Boolean for
            // column 0 when rows exist.
            obj = inStmInf.isSelected();
        } else if (col == 1) {
            obj = inStmInf.getDescription();
        } else if (col == 2) {
            obj = inStmInf.getSourceHost();
        }

        return obj;

    }

    /*
     * (非 Javadoc)
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    @Override
    public String getColumnName(int col) {

        return COL_HEADER[col];

    }

    /*
     * (非 Javadoc)
     * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
     */
    @Override
    public Class<?> getColumnClass(int col) {

        // With no rows every column reports String; otherwise the class of row 0's value is used
        // for that column.
        Class<?> cls = String.class;
        int size = lsInStmInf.size();
        if (size > 0) {
            Object obj = getValueAt(0, col);
            cls = obj.getClass();
        }
        return cls;

    }

    /*
     * (非 Javadoc)
     * @see javax.swing.table.TableModel#isCellEditable(int, int)
     */
    @Override
    public boolean isCellEditable(int row, int col) {

        boolean editable = false;

        // Column 1 is editable only so that its combo editor can open and show the outline;
        // setValueAt ignores column 1, so choosing an entry changes nothing.
        if ((col == 0) || (col == 1)) {
            editable = true;
        }

        return editable;

    }

    /*
     * (非 Javadoc)
     * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
     */
    @Override
    public void setValueAt(Object value, int row, int col) {

        int size = lsInStmInf.size();
        if (size > row) {

            InputStreamInfo inStmInf = lsInStmInf.get(row);

            if (col == 0) {
                // Column 0 values must be Boolean for this cast; other columns and rows past the
                // end are ignored.
                Boolean bIsSelected = (Boolean)value;
                inStmInf.setSelected(bIsSelected);
            }
        }

    }

    /* 
     * (非 Javadoc)
     * @see com.bralevio.gui.misc.JRadioButtonOwner#getJRadioButton(int)
     */
    @Override
    public JRadioButton getJRadioButton(int row) {

        // Unlike getComboBoxModel, this does no bounds check, so a row past the end throws
        // IndexOutOfBoundsException.
        InputStreamInfo inStmInf = lsInStmInf.get(row);
        return inStmInf.getSelectionButton();

    }

    /*
     * (非 Javadoc)
     * @see com.bralevio.gui.misc.JComboBoxModelOwner#getComboBoxModel(int)
     */
    @Override
    public ComboBoxModel<Object> getComboBoxModel(int row) {

        DefaultComboBoxModel<Object> model = null;

        int size = lsInStmInf.size();
        // A row past the end gives null rather than throwing.
        if (size > row) {

            InputStreamInfo inStmInf = lsInStmInf.get(row);
            model = inStmInf.getComboBoxModel();

        }

        return model;

    }

    /**
     * コンストラクタ
     */
    InputStreamTableModel() {

        lsInStmInf = new ArrayList<InputStreamInfo>();

    }

    /**
     * ライブの入力情報を追加します。<br>
     * 同じストリーム名の情報が既にある場合は追加しません。
     * 
     * @param outInf 追加するストリーム情報
     */
    void addSourceStreamData(StreamInfo outInf) {

        // Duplicates are judged by stream name alone; see isInList.
        if (isInList(outInf)) {
            return;
        }

        // The group is created lazily, so after a clear the next row starts a new group and never
        // shares selection with buttons of removed rows.
        if (btnGrp == null) {
            btnGrp = new ButtonGroup();
        }


        // ライブ入力テーブルに入力情報を追加
        InputStreamInfo inStmInf = new InputStreamInfo(outInf, btnGrp);
        // Rows are appended in arrival order; the on-screen order comes from the table's sorter.
        lsInStmInf.add(inStmInf);

        // 再描画
        fireTableDataChanged();

    }

    /**
     * 入力一覧からライブストリームを削除します。
     */
    void clearLiveStreamList() {

        lsInStmInf.clear();
        // Dropping the reference makes the next addSourceStreamData create a new group.
        btnGrp = null;

        fireTableDataChanged();

    }

    /**
     * 選択されているかどうかを返します。
     * 
     * @param row 選択したい行
     * @return 選択されているかどうかを返します。
     */
    boolean isSelected(int row) {

        boolean isSelected = false;

        int size = lsInStmInf.size();
        // Out-of-range rows read as unselected, which keeps the loop in updateSegmentIo from
        // throwing if rows were removed.
        if (size <= row) {
            return isSelected;
        }

        InputStreamInfo inStmInf = lsInStmInf.get(row);
        isSelected = inStmInf.isSelected();

        return isSelected;

    }

    /**
     * 指定された行の送信情報を返します。<br>
     * （送信エレメントを返すメソッドではない）
     * 
     * @param row 送信情報を返したい行
     * @return 出力情報
     */
    StreamInfo getOutputInformation(int row) {

        // There is no bounds check here; updateSegmentIo calls this only for rows that isSelected
        // has just reported as selected.
        InputStreamInfo inStmInf = lsInStmInf.get(row);
        StreamInfo outInf = inStmInf.getOutputInformation();
        return outInf;

    }

    /**
     * 既存リストにあるかチェックします。
     * 
     * @param outInf 追加するストリーム情報
     * @return 存在する場合 true, そうでない場合 false
     */
    private boolean isInList(StreamInfo outInf) {

        boolean isIn = false;

        // Only the first IoParam's stream name is compared. For example, if a row with stream name
        // A exists, a new StreamInfo whose first IoParam is also named A is rejected even when its
        // host or format differs.
        IoParam outParam = outInf.restoreIoParamList().get(0);
        String targetIoName = outParam.getStreamName();

        // This is a linear scan that restores each existing row's IoParam list for every stream
        // being added.
        for (InputStreamInfo existInStmInf : lsInStmInf) {

            StreamInfo existInf = existInStmInf.getOutputInformation();
            IoParam existIoParam = existInf.restoreIoParamList()
                    .get(0);
            String existIoName = existIoParam.getStreamName();

            if (targetIoName.equals(existIoName)) {
                isIn = true;
                break;
            }

        }

        return isIn;

    }

}
