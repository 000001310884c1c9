package com.bralevio.gui.dialog.property;

import com.bralevio.api.session.RelayServerInfo;
import com.bralevio.api.system.SystemException;
import com.bralevio.api.system.SystemProperty;

import java.util.List;

/**
 * Panel that holds setup window for the information of Relay servers
 */
public class SesRelayServerTable extends NodeInfoTable<RelayServerInfo> {
	// STATIC CONSTANTS
	// NODE NAME(for listing)
	public static final String NODE_NAME =
			Messages.getString("SesRelayServerTable.0"); //$NON-NLS-1$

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
		RelayServerInfo[] rlySvrs = p.getRelayServerInfoArray();
		// The table model is reloaded from the property's relay server array.
		this.mdlTermInf.update(rlySvrs);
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
		List<RelayServerInfo> lsTermInf = this.mdlTermInf.getNodeInfoTable();
		int size = lsTermInf.size();
		RelayServerInfo[] termInfArray = new RelayServerInfo[size];
		lsTermInf.toArray(termInfArray);

		// 配列を取得してプロパティに設定
		p.setRelayServerInfoArray(termInfArray);
	}

	/** Instantiate an object of the <code>NodeInfo</code> as initial values for an empty node.
	 * @return Object of the <code>NodeInfo</code> created as an initial value for an empty node.
	 * @see com.bralevio.gui.dialog.property.NodeInfoTable#newNodeInfo()
	 */
	@Override
	protected RelayServerInfo newNodeInfo() {
		// A new row starts with no values for the first two fields and both flags true.
		RelayServerInfo termInf = new RelayServerInfo(null, null, true, true);
		return termInf;
	}
}
