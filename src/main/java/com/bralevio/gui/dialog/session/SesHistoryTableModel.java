package com.bralevio.gui.dialog.session;

import com.bralevio.protocol.SessionProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table-model holding a list of the previous sessions.
 */
public class SesHistoryTableModel
extends AbstractTableModel {
	//====================================================
	// consts
	/** The header of the session-name column. */
	private static final String STR_HDR_SES_NAME =Messages.getString("SesHistoryTableModel.0");
	/** The header of the join-time column. */
	private static final String STR_HDR_JOIN_TIME =Messages.getString("SesHistoryTableModel.3");

	/** Headers of table columns */
	private static final String[] COL_HEADER =new String[] {
		STR_HDR_SES_NAME,
		STR_HDR_JOIN_TIME,
	};

	//====================================================
	// variables
	/** The list of session-history instances. */
	private List<SesHistory> lsSesHis =null;


	//====================================================
	// methods of TableModel
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getColumnCount() {
		// Must stay consistent with the cases handled in getValueAt; a column past index 1 would
		// show null.
		return COL_HEADER.length;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getRowCount() {
		int rows;

		// Never null, because the constructor creates the list and reloads only clear and refill
		// it.
		rows =lsSesHis.size();

		return rows;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getValueAt(int row, int col) {
		Object obj =null;
		SesHistory sesHis =lsSesHis.get(row);
		switch(col) {
		case 0: {
			SessionProperty cp =sesHis.getMemberProperty().getSessionProperty();
			obj =cp.getSessionName();
			break;
		}
		case 1: {
			// Reported as a String column by getColumnClass, whatever type the join time actually
			// has.
			obj =sesHis.getJoinTime();
			break;
		}
		default:
			// nop
		}

		return obj;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getColumnName(int col) {
		return COL_HEADER[col];
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Class<?> getColumnClass(int col) {
		Class<?> cls =String.class;
		return cls;
	}

	//====================================================
	/**
	 * Constructs an instance.
	 */
	SesHistoryTableModel() {
		lsSesHis =new ArrayList<SesHistory>();
	}

	/**
	 * Loads session-history and updates session information.
	 */
	void reloadSesHistory() {
		//Clears the existing information
		lsSesHis.clear();

		// A null array is treated as an empty history, leaving the table with no rows.
		SesHistory[] sesHisArray =SesHistory.loadSessionHistoryArray();
		if (sesHisArray !=null) {
			for (SesHistory sesHis : sesHisArray) {
				lsSesHis.add(sesHis);
			}
		}

		// Signals the table that every row may have changed, so the selection and the sort order
		// are rebuilt.
		fireTableDataChanged();
	}

	/**
	 * Returns an instance of {@link SesHistory} corresponds to the index.
	 * @param index - the index into the table model.
	 * @return an instance of {@link SesHistory} corresponds to the index.
	 */
	SesHistory getSesHistory(int index) {
		SesHistory sesHis =lsSesHis.get(index);

		return sesHis;
	}

	/**
	 * Deletes rows and updates the session history file.
	 * @param delRows the list of rows to be deleted.
	 */
	void deleteRows(int[] delRows) {
		//Removes elements from last (to avoid change indexes)
		Arrays.sort(delRows);
		// The indices were sorted ascending, so removal runs from the largest down; removing a
		// lower index first would shift the later ones, e.g. deleting 1 and 3 in the wrong order
		// would remove the original rows 1 and 4.
		for (int i =delRows.length -1; 0 <=i; --i) {
			lsSesHis.remove(delRows[i]);
		}

		fireTableDataChanged();

		{
			SesHistory[] sesHisArray =new SesHistory[lsSesHis.size()];
			lsSesHis.toArray(sesHisArray);
			// The remaining rows are written back, so deletion from the table is persisted
			// straight away.
			SesHistory.saveSessionHistoryArray(sesHisArray);
		}
	}

	// End of class
}
