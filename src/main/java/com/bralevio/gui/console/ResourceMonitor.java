/*
 * Shows live resource graphs: CPU usage in percent on the left and segment send/receive bit rates
 * in kilobits per second on the right, both fed by plotResourceState with one ResourceStatus
 * sample at a time. Each sample appends raw or averaged values to line graphs and moves horizontal
 * lines. A "stable" line sits at the current value only when the sample's standard deviation is
 * within sdTolerance; otherwise it is parked at -1, outside the graph. The constructor builds the
 * panels before reset, because reset and propertyUpdate use the fields they create. It then
 * registers with the current SystemProperty so the tolerance and the bit-rate ceiling follow
 * property changes.
 */
package com.bralevio.gui.console;

import com.bralevio.api.event.PropertyUpdateListener;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.protocol.ResourceStatus;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ResourceMonitor extends JPanel implements PropertyUpdateListener {

	
	
	/*
	 * [Constants]
	 */
	
	private static final String STR_MONITOR = Messages.getString("PnlNodeMonitor.0"); //$NON-NLS-1$
	private static final String STR_CPU = Messages.getString("PnlNodeMonitor.1"); //$NON-NLS-1$
	private static final String STR_SEG_IO = Messages.getString("PnlNodeMonitor.3"); //$NON-NLS-1$

	private static final String STR_PERCENT = "%"; //$NON-NLS-1$
		private static final String STR_RAW_VALUE = Messages.getString("PnlMonitor.0"); //$NON-NLS-1$
		private static final String STR_MOVING_AVERAGE = Messages.getString("PnlMonitor.1"); //$NON-NLS-1$
	private static final String STR_MBPS = "Mbps"; //$NON-NLS-1$
	private static final String STR_KBPS = "Kbps"; //$NON-NLS-1$
		private static final String STR_SEND = Messages.getString("PnlMonitor.2"); //$NON-NLS-1$
		private static final String STR_RECV = Messages.getString("PnlMonitor.3"); //$NON-NLS-1$
	
	private static final Color CLR_CPU_RAW = new Color(0x64, 0x64, 0x64);
	
	private static final int DIM_PRE_HEIGHT = 124;
	private static final int LABEL_VGAP = 2;
	
	
	
	/*
	 * [Instance variables]
	 */
	
	// 標準偏差の許容値
	private double sdTolerance = 0.0;
	
	// GUI部品
	
		private MonitorPanel pnlCPURate = null;
		private MonitorPanel pnlStmIO = null;
	
		private LineGraph lgCPURaw = null;
		private LineGraph lgCPUMA = null;
		
		private LineGraph lgRcv = null;
		private LineGraph lgSnd = null;
	
		private StraightLine slCPUMax = null;
		private StraightLine slCPUStable = null;
		
		private StraightLine slStmMax = null;
		private StraightLine slRcvStable = null;
		private StraightLine slSndStable = null;
	
	
	
	/*
	 * [Constructor]
	 */
	
	public ResourceMonitor() {
		
		//GUIを構成する
		setupGui();
		
		// 初期化
		reset();

		// リスナを加える
		SystemProperty sp = SystemProperty.getCurrentProperty();
		// Registration comes last, so property callbacks only reach an instance whose graphs and
		// lines already exist.
		sp.addPropertyUpdateListener(this);
	}
	
	
	
	/*
	 * [Overrider methods]
	 */

	public String toString() {
		return STR_MONITOR;
	}
	
	
	
	/*
	 * [Common methods]
	 */
	
	public void reset() {
		// CPU
		pnlCPURate.clear();
		// Fixed at 100 to match the CPU panel's maximum set in createCPUPanel; the stream maximum
		// is instead taken from properties.
		slCPUMax.setValue(100);
		slCPUMax.setLabel("100" + STR_PERCENT); //$NON-NLS-1$
		slCPUStable.setValue(-1); // グラフの範囲外の値を設定する。
		// The CPU stable line starts hidden and only reappears once plotCPURate sees a sample
		// whose deviation is within tolerance.
		slCPUStable.setLeft(false);
		
		// セグメントI/O
		pnlStmIO.clear();
		slSndStable.setValue(-1); // グラフの範囲外の値を設定する。
		slSndStable.setLeft(true);
		slRcvStable.setValue(-1); // グラフの範囲外の値を設定する。
		slRcvStable.setLeft(false);
		
		// システムプロパティから動的なプロパティを更新する
		SystemProperty sp = SystemProperty.getCurrentProperty();
		// Reset ends by re-reading the current properties, so sdTolerance and the stream ceiling
		// are re-applied after the graphs are cleared.
		propertyUpdate(sp);
	}
	
	/**
	 * CPU is handled first, then stream I/O; each call appends its samples and redraws only its
	 * own panel.
	 */
	public void plotResourceState(ResourceStatus resStat) {
		plotCPURate(resStat);
		plotStreamIO(resStat);
	}
	
	
	
	/*
	 * [Listener methods]
	 */
	
	public void propertyUpdate(SystemProperty sp) {
		sdTolerance = sp.getSysSdToleranceValue();
		
		// 最大転送速度をキロビット/秒単位に補正する。ラベルはメガビット/秒で表示する。
		int maxVal = (int)(sp.getSysMaxBitrateOnMonitor() / 1000.0);
		// The property is in bits per second and is truncated twice: 100,000,000 becomes 100000
		// kbps with the label "100Mbps", and 1,500,000 becomes 1500 kbps but the label shows
		// "1Mbps".
		pnlStmIO.setMaxValue(maxVal);
		slStmMax.setValue(maxVal);
		slStmMax.setLabel(maxVal / 1000 + STR_MBPS);
	}
	
	
	
	/*
	 * [Private methods]
	 */

	private void setupGui() {
		// CPU状態モニタを生成
		JPanel pnlCPU = createCPUPanel();
		
		// セグメントI/O状態モニタを生成
		JPanel pnlStm = createStreamPanel();

		// 両パネルを左右に配置する
		Box box = Box.createHorizontalBox();
		// The horizontal box places the CPU monitor left of the stream monitor in adding order.
		box.add(pnlCPU);
		box.add(pnlStm);
		
		// 推奨サイズを設定する
		setPreferredSize(
			new Dimension(0, DIM_PRE_HEIGHT));
		setLayout(new BorderLayout());
		setBorder(GuiConstants.BDR_RES_MON_PANE);
		add(box, BorderLayout.CENTER);
	}
	
	private JPanel createCPUPanel() {
		// モニタ部分のパネルを生成
		pnlCPURate = new MonitorPanel();
		pnlCPURate.setMeasureLabel(STR_PERCENT);
		pnlCPURate.setMaxValue(100);
		
		// 各種ラインオブジェクトを設定
		slCPUMax = pnlCPURate.addStraightLine();
		slCPUStable = pnlCPURate.addStraightLine();
		lgCPURaw = pnlCPURate.addLineGraph();
			lgCPURaw.setLabel(STR_RAW_VALUE);
			lgCPURaw.setLineColor(CLR_CPU_RAW);
		lgCPUMA = pnlCPURate.addLineGraph();
			lgCPUMA.setLabel(STR_MOVING_AVERAGE);

		// パネル全体を構成
		BorderLayout layout = new BorderLayout();
		// Vertical gap between the title label in NORTH and the graph in CENTER.
		layout.setVgap(LABEL_VGAP);
		JPanel pnlCPU = new JPanel(layout);
		pnlCPU.setBorder(GuiConstants.BDR_RES_MON);
		pnlCPU.add(new JLabel(STR_CPU), BorderLayout.NORTH);
		pnlCPU.add(pnlCPURate, BorderLayout.CENTER);
		
		return pnlCPU;
	}
	
	private JPanel createStreamPanel() {
		// モニタ部分のパネルを生成
		pnlStmIO = new MonitorPanel();
		pnlStmIO.setMeasureLabel(STR_KBPS);

		// 各種ラインオブジェクトを設定
		slStmMax = pnlStmIO.addStraightLine();

		// The send stable line and graph are added before the receive ones, and the ceiling line
		// before both.
		slSndStable = pnlStmIO.addStraightLine();
		lgSnd = pnlStmIO.addLineGraph();
			lgSnd.setLabel(STR_SEND);
		slRcvStable = pnlStmIO.addStraightLine();
		lgRcv = pnlStmIO.addLineGraph();
			lgRcv.setLabel(STR_RECV);

		// パネル全体を構成
		JLabel title = new JLabel(STR_SEG_IO);
		BorderLayout layout = new BorderLayout();
		layout.setVgap(LABEL_VGAP);
		JPanel pnlStm = new JPanel(layout);
		pnlStm.setBorder(GuiConstants.BDR_RES_MON);
		pnlStm.add(title, BorderLayout.NORTH);
		pnlStm.add(pnlStmIO, BorderLayout.CENTER);
		
		return pnlStm;
	}
	
	private void plotCPURate(ResourceStatus resState) {
		// 生の値をプロットする。負の値は0に補正する。
		int raw = (int)resState.getCpuUsage();
		// Negative raw usage is clamped to 0 before plotting; the moving average is appended as
		// is.
		if (raw < 0)
			raw = 0;
		lgCPURaw.appendValue(raw);
		
		// 移動平均をプロットする。
		int ave = (int)resState.getCpuAverage();
		lgCPUMA.appendValue(ave);
		
		// 負荷値が安定している場合のみ、直線を表示する。
		double stdDev = resState.getCpuStandardDeviation();
		int stable = -1;
		// With a tolerance of 2.0 and an average of 40, a deviation of 1.5 puts the line at 40
		// labelled "40%". A deviation of 3.0 or -1 leaves stable at -1, which hides the line and
		// keeps the old label.
		if (stdDev >= 0 && stdDev <= sdTolerance) {
			stable = ave;
			slCPUStable.setLabel(stable + STR_PERCENT);
		}
		// Called on every sample, so an unstable sample hides a line that an earlier stable one
		// showed.
		slCPUStable.setValue(stable);
		
		// CPU利用の負荷グラフを書く。
		pnlCPURate.drawGraph();
	}
	
	private void plotStreamIO(ResourceStatus resState) {
		// Sendの値を処理する。キロビットに補正。
		int outBitRate = (int)(resState.getOutgoingBitRate() / 1000.0);
		
		// Bits per second are truncated to kilobits, so 2,345,678 is plotted as 2345. The graph
		// always gets the real value, even when the line below is hidden.
		lgSnd.appendValue(outBitRate);
		
		double outStdDev = resState.getOutgoingStandardDeviation();
		// outBitRate is reused as the line's value: it keeps the rate when stable and becomes -1,
		// off the graph, otherwise.
		if (outStdDev >= 0 && outStdDev <= sdTolerance) {
			slSndStable.setLabel(STR_SEND + outBitRate + STR_KBPS);
		}
		else
			outBitRate = -1;
		slSndStable.setValue(outBitRate);
		
		// Recvの値を処理する。キロビットに補正。
		int inBitRate = (int)(resState.getIncomingBitRate() / 1000.0);
		
		lgRcv.appendValue(inBitRate);
		
		double inStdDev = resState.getIncomingStandardDeviation();
		// Same rule as for send: the label shows the current rate only while the deviation lies
		// between 0 and sdTolerance.
		if (inStdDev >= 0 && inStdDev <= sdTolerance) {
			slRcvStable.setLabel(STR_RECV + inBitRate + STR_KBPS);
		}
		else
			inBitRate = -1;
		slRcvStable.setValue(inBitRate);
		
		// セグメントI/Oの負荷グラフを書く
		pnlStmIO.drawGraph();
	}
}
