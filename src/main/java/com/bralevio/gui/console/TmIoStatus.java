/*
 * Table model that shows one row per I/O status entry held by an IoStatusTable. It asks that
 * object for the row count and for each row's IoStatus on every call, so the table reflects its
 * current contents. The constructor picks the incoming header set (nine columns, including sample
 * overflow and loss) or the outgoing one (seven columns), and that array alone fixes the column
 * count and names. getValueAt maps each column to one IoStatus getter, and setColumnWidth applies
 * preferred widths by column index.
 */
package com.bralevio.gui.console;

import com.bralevio.protocol.IoStatus;

import java.text.DecimalFormat;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class TmIoStatus extends AbstractTableModel {

	private static final String STR_IO_NAME = Messages.getString("TmIoStatus.0");
	private static final String STR_SRC_ADDR = Messages.getString("TmIoStatus.3");
	private static final String STR_DST_ADDR = Messages.getString("TmIoStatus.4");
	private static final String STR_BITRATE = Messages.getString("TmIoStatus.5");
	private static final String STR_PKT_OVERFLOW = Messages.getString("TmIoStatus.6");
	private static final String STR_PKT_LOST = Messages.getString("TmIoStatus.7");
	private static final String STR_PKT_LOSS_RATE = Messages.getString("TmIoStatus.8");
	private static final String STR_SMP_OVERFLOW = Messages.getString("TmIoStatus.9");
	private static final String STR_SMP_LOST = Messages.getString("TmIoStatus.10");
	private static final String STR_JITTER = Messages.getString("TmIoStatus.11");

	private static final String[]	HEADER_INCOMING = {
		STR_IO_NAME,
		STR_SRC_ADDR,
		STR_DST_ADDR,
		STR_BITRATE,
		STR_PKT_OVERFLOW,
		STR_PKT_LOST,
		STR_PKT_LOSS_RATE,
		STR_SMP_OVERFLOW,
		STR_SMP_LOST,
	};

	private static final String[]	HEADER_OUTGOING = {
		STR_IO_NAME,
		STR_SRC_ADDR,
		STR_DST_ADDR,
		STR_BITRATE,
		STR_PKT_OVERFLOW,
		STR_PKT_LOST,
		STR_PKT_LOSS_RATE,
	};

	/**
	 * Preferred widths indexed by column. setColumnWidth reads only the first getColumnCount
	 * entries, so the array must be at least as long as the longer header set.
	 */
	private static final int[]	COL_MIN_WIDTH = {
		132 , 116 , 116 , 80 ,
		80 , 80 , 80 , 80 , 80 , 80
	};

	/**
	 * Bit rate is shown divided by 1000 with three decimals and grouping, so 1234567 becomes
	 * "1,234.567". Counters are grouped integers, so 1234567 becomes "1,234,567".
	 */
	private static final DecimalFormat BITRATE = new DecimalFormat("###,###,##0.000");
	private static final DecimalFormat COUNTER = new DecimalFormat("###,###,##0");

	/**
	 * Package-visible source of rows; the model holds no row data of its own.
	 */
	IoStatusTable pnlIoStatTbl = null;
	private String[] colHeader = null;

	public TmIoStatus(IoStatusTable pnlIoStatTbl, boolean isInput) {
		super();

		this.pnlIoStatTbl = pnlIoStatTbl;

		if(isInput)
			this.colHeader = HEADER_INCOMING;
		else
			this.colHeader = HEADER_OUTGOING;
	}

	/**
	 * Set column width to table column model.
	 */
	public void setColumnWidth(DefaultTableColumnModel tcm) {

		// The column model must already have at least getColumnCount columns, or getColumn throws.
		int colCnt = getColumnCount();

		for(int col=0; col<colCnt; col++) {

			TableColumn tc = tcm.getColumn(col);
			tc.setPreferredWidth( COL_MIN_WIDTH[col] );
		}
	}

	/**
	 * (Override) get total row count of the table.
	 * @return the total row count.
	 */
	@Override
	public int getRowCount() {

		int size = pnlIoStatTbl.getRowCount();
		return size;
	}

	/**
	 * (Override) Get total column count of the table.
	 * @return		the total column count.
	 */
	@Override
	public int getColumnCount() {

		return colHeader.length;
	}

	/**
	 * (Override) get value of the table.
	 * @param row		Row position.
	 * @param col		Column position.
	 * @return		the value.
	 */
	@Override
	public Object getValueAt(int row, int col) {

		// "(null)" is returned when the row has no IoStatus or when the column index has no case
		// below.
		Object obj = "(null)";
		IoStatus ioStat = pnlIoStatTbl.getIoStatus(row);

		if(ioStat == null) return obj;

		switch(col) {

			case 0:
				obj = ioStat.getStreamName();
				break;

			case 1:
				obj = ioStat.getSourceNodeName();
				break;

			case 2:
				obj = ioStat.getDestinationNodeName();
				break;

			case 3:
				obj = BITRATE.format(ioStat.getBitRate() / 1000.0);
				break;

			case 4:
				obj = COUNTER.format(ioStat.getPacketBufferOverflow());
				break;

			case 5:
				obj = COUNTER.format(ioStat.getPacketLostCount());
				break;

			case 6:
				// Loss rate is the only numeric column returned as the getter's own value rather
				// than as formatted text.
				obj = ioStat.getPacketLossRate();
				break;

			case 7:
				obj = COUNTER.format(ioStat.getSampleBufferOverflow());
				break;

			case 8:
				obj = COUNTER.format(ioStat.getSampleLostCount());
				break;

			default:
				obj = "(null)";
				break;
		}

		return obj;
	}

	@Override
	public String getColumnName(int col) {

		return colHeader[col];
	}

	@Override
	public Class<?> getColumnClass(int col) {

		// The class comes from row 0's value for this column: String for the formatted columns,
		// and String of "(null)" when getIoStatus(0) returns null.
		Object obj = getValueAt(0, col);
		Class<?> cls = obj.getClass();
		return cls;
	}
}
