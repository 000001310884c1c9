package com.bralevio.gui.dialog.property;

import com.bralevio.api.session.SharedNodeInfo;
import com.bralevio.api.system.SystemException;
import com.bralevio.api.system.SystemProperty;

import java.util.List;

/**
 * Panel that holds setup window for the information of shared nodes
 */
public class SesSharedNodeTable extends NodeInfoTable<SharedNodeInfo> {
	// STATIC CONSTANTS
	// NODE NAME(for listing)
	public static final String NODE_NAME =
			Messages.getString("SesSharedNodeTable.0"); //$NON-NLS-1$

	/**
	 * @return Node name
	 */
	@Override
	public String toString() {
		// The node name is what lists of panels display for this table.
		return NODE_NAME;
	}

	/**
	 * @see com.bralevio.gui.dialog.property.PropertyPanel#setSystemProperty(com.bralevio.api.system.SystemProperty)
	 */
	@Override
	public void setSystemProperty(SystemProperty p) {
		SharedNodeInfo[] shTerms = p.getSesSharedNodeInfoArray();
		// The table model is reloaded from the property's shared node array.
		this.mdlTermInf.update(shTerms);
	}

	/**
	 * @see com.bralevio.gui.dialog.property.PropertyPanel#updateSystemProperty(com.bralevio.api.system.SystemProperty)
	 */
	@Override
	public void updateSystemProperty(com.bralevio.api.system.SystemProperty p) throws SystemException {
		// Kill table editing
		this.nameEditor.stopCellEditing();

		// Check table contents
		this.mdlTermInf.checkNodeInfoTable();

		// Editing is stopped and the table checked first, so a value still in the editor is kept
		// and a checkNodeInfoTable SystemException leaves the property untouched.
		List<SharedNodeInfo> lsInf = this.mdlTermInf.getNodeInfoTable();
		int size = lsInf.size();
		SharedNodeInfo[] termInfArray = new SharedNodeInfo[size];
		lsInf.toArray(termInfArray);

		// 配列を取得してプロパティに設定
		p.setSesSharedNodeInfoArray(termInfArray);
	}

	/** Instantiate an object of the <code>NodeInfo</code> as initial values for an empty node.
	 * @return Object of the <code>SharedNodeInfo</code> created as an initial value for an empty node.
	 * @see com.bralevio.gui.dialog.property.NodeInfoTable#newNodeInfo()
	 */
	@Override
	protected SharedNodeInfo newNodeInfo() {
		// A new row starts with no values for the first two fields and the flag true.
		SharedNodeInfo inf = new SharedNodeInfo(null, null, true);
		return inf;
	}
}
