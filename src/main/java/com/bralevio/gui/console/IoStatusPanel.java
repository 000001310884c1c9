package com.bralevio.gui.console;

import com.bralevio.api.stream.IoChecker;
import com.bralevio.api.stream.IoParam;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.protocol.IoStatus;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Status panel of member module's streaming action.
 */
public class IoStatusPanel extends JPanel
{
	/*  String resource section  */
	private static final String STR_SEG_CON_IN = Messages.getString("IoStatusPanel.0"); 	//$NON-NLS-1$
	private static final String STR_SEG_CON_OUT = Messages.getString("IoStatusPanel.1"); 	//$NON-NLS-1$
	
	/*	 instance attributes */
	private IoStatusTable 	pnlIoStatTblIn = null;
	private IoStatusTable 	pnlIoStatTblOut = null;

	/**
	 * Returns an instance.
	 */
	public IoStatusPanel(final List<IoParam> lsInPrm, final List<IoParam> lsOutPrm) 
	{
		setLayout(new BorderLayout());
		
		JPanel pnlMain = createMainPanel(lsInPrm, lsOutPrm);
		if(pnlMain != null) {
			add(pnlMain, BorderLayout.CENTER);
		}
	}
	
	/**
	 * Updates status for streaming action.
	 * @param ioStat : stream action status for update.
	 */
	public synchronized void updateIoStatus(final IoStatus ioStat)
	{
		boolean isReceiver = ioStat.isReceiver();
		// A receiver status with no input table falls through to the output table, if there is
		// one.
		if (isReceiver && (pnlIoStatTblIn != null)) {
			pnlIoStatTblIn.updateStatus(ioStat);
		} else if(pnlIoStatTblOut != null) {
			pnlIoStatTblOut.updateStatus(ioStat);
		}
	}

	/**
	 * Clears status for connection setting.
	 */
	public synchronized void clearAllStatus()
	{
		if (pnlIoStatTblIn != null) {
			pnlIoStatTblIn.clearAllStatus();
		}
		if (pnlIoStatTblOut != null) {
			pnlIoStatTblOut.clearAllStatus();
		}
	}
	
	/**
	 * Creates Connection Status Panel object set.
	 * @param lsInPrm : list of link setting parameter
	 * @param lsOutPrm : list of link setting parameter
	 * @return Created JPanel, or null if there is no stream
	 */
	private JPanel createMainPanel(final List<IoParam> lsInPrm, final List<IoParam> lsOutPrm)
	{
		if (IoChecker.hasStream(lsInPrm)) {
			// Each table is created only when its direction has a stream; the update methods check
			// for null.
			pnlIoStatTblIn = new IoStatusTable(true);
		}
		if(IoChecker.hasStream(lsOutPrm)) {
			pnlIoStatTblOut = new IoStatusTable(false);
		}
		// Two rows are always reserved, so a single table uses only the top half.
		JPanel panel = new JPanel(new GridLayout(2, 1));
		if (pnlIoStatTblIn != null && pnlIoStatTblOut != null) {
			panel.add(createTablePanel(pnlIoStatTblIn, STR_SEG_CON_IN));
			panel.add(createTablePanel(pnlIoStatTblOut, STR_SEG_CON_OUT));
		} else if(pnlIoStatTblIn != null) {
			panel.add(createTablePanel(pnlIoStatTblIn, STR_SEG_CON_IN));			
		} else if(pnlIoStatTblOut != null) {
			panel.add(createTablePanel(pnlIoStatTblOut, STR_SEG_CON_OUT));			
		} else {
			// No streams in either direction means no panel, and the constructor then adds
			// nothing.
			panel = null;
		}
		return panel;
	}
	
	/**
	 * Creates table status panel by the specified instance
	 * @param pnlTbl : IoStatusTable
	 * @param text : title of the table
	 * @return JPanel that can be packed-up into other panel
	 */
	private JPanel createTablePanel(IoStatusTable pnlTbl, String text)
	{
		JLabel label = new JLabel(text);
		label.setFont(GuiConstants.FONT_TITLE_16PT);
		label.setBorder(GuiConstants.BDR_CONS_TAB_TITLE);
		
		JScrollPane pane = new JScrollPane(pnlTbl);
		pane.setBorder(GuiConstants.BDR_CONS_TAB_COMPBOX);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(label, BorderLayout.NORTH);
		panel.add(pane, BorderLayout.CENTER);
		
		return panel;
	}
	
}
