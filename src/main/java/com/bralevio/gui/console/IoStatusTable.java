package com.bralevio.gui.console;

import com.bralevio.protocol.IoStatus;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

/**
 * JTable class for status information of streaming action.
 */
public class IoStatusTable extends JPanel 
{

	private List<IoStatus>	lsIoStat = null;
	private TmIoStatus 	tmIoStat = null;
	private JTable 		tblIoStat = null;
	
	/**
	 * Standard constructor.
	 */
	public IoStatusTable(boolean isInput)
	{
		lsIoStat = new ArrayList<>();
		tmIoStat = new TmIoStatus(this, isInput);
		// The sorter only reorders the view; model row indexes still match lsIoStat order.
		RowSorter<TmIoStatus> rowSorter = new TableRowSorter<>(tmIoStat);
		tblIoStat = new JTable(tmIoStat);
		tblIoStat.setRowSorter(rowSorter);
		tblIoStat.setRowSelectionAllowed(false);
		tblIoStat.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		DefaultTableColumnModel tcm = (DefaultTableColumnModel)tblIoStat.getColumnModel();
		tmIoStat.setColumnWidth(tcm);

		//  ---------------------------------------------
		//  setting of alignment of column datas 
		//  ---------------------------------------------
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.RIGHT);

		TableColumn column = null;
		// The column indexes assume the layout set by TmIoStatus; input tables have at least 9
		// columns, output at least 6.
		column = tcm.getColumn(3);
		column.setCellRenderer(renderer);
		column = tcm.getColumn(4);
		column.setCellRenderer(renderer);
		column = tcm.getColumn(5);
		column.setCellRenderer(renderer);
		if(isInput) {
			column = tcm.getColumn(7);
			column.setCellRenderer(renderer);
			column = tcm.getColumn(8);
			column.setCellRenderer(renderer);
		}

		setLayout(new BorderLayout());
		add(tblIoStat.getTableHeader(), BorderLayout.NORTH);
		add(tblIoStat, BorderLayout.CENTER);
	}
	
	/**
	 * Updates status of segment connection.
	 * @param ioStat : IoStatus (connection status)
	 */
	public synchronized void updateStatus(IoStatus ioStat)
	{
		boolean isMatched = false;
		int index = 0;
		int size = lsIoStat.size();
		for (int n=0; n < size; n++) {
			IoStatus tgtConStat = lsIoStat.get(n);
			// Rows are keyed by stream name plus source and destination node ID.
			isMatched = isMatched(ioStat, tgtConStat);
			if(isMatched) {
				index = n;
				break;
			}
		}
		if(isMatched) {
			lsIoStat.set(index, ioStat);
			// An existing row is replaced in place, so the row count does not change.
			tmIoStat.fireTableRowsUpdated(index, index);
		} else {
			lsIoStat.add(ioStat);
			// A new row fires a full data change, so the sorter and the view resync.
			tmIoStat.fireTableDataChanged();
		}
	}

	/**
	 * Clears all instance data.
	 */
	public synchronized void clearAllStatus()
	{
		lsIoStat.clear();
		tmIoStat.fireTableDataChanged();
	}

	/**
	 * Returns row count.
     * @return int : size of table data set
	 */
	synchronized int getRowCount() 
	{
		int rowCnt = lsIoStat.size();
		return rowCnt;
	}
	
	/**
	 * Returns content of specified row.
     * @param row : index number of row
     * @return content of specified row.
	 */
	synchronized IoStatus getIoStatus(int row)
	{
		IoStatus stat = null;
		int size = lsIoStat.size();
		// Rows past the end give null rather than an exception; a negative row still throws.
		if (size > row) {
			stat = lsIoStat.get(row);
		}
		return stat;
	}
	
	/**
	 * Returns TRUE if specified two IoStat objects are matched named objects.
	 * @param ioStat1 : IoStatus (segment status)
	 * @param ioStat2 : IoStatus (segment status)
	 * @return TRUE if specified two IoStat objects are matched, 
	 * 			otherwise FALSE.
	 */
	private boolean isMatched(IoStatus ioStat1, IoStatus ioStat2)
	{
		boolean isMatched = false;
		String ioName = ioStat1.getStreamName();
		String srcNodeId = ioStat1.getSourceNodeId();
		String dstNodeId = ioStat1.getDestinationNodeId();
		// All three IDs of ioStat1 must be non-null, or this throws.
		if (ioName.equals(ioStat2.getStreamName()) &&
			srcNodeId.equals(ioStat2.getSourceNodeId()) &&
			dstNodeId.equals(ioStat2.getDestinationNodeId())) {
			isMatched = true;
		}
		return isMatched;
	}
	
}
