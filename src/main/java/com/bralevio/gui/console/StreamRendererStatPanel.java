/*
 * Shows a stream's latest renderer statistics in read-only text fields. A video section holds
 * frame rate and dropped frames, and an audio section holds buffer duration, buffer fullness and
 * rendering data. The constructor records which sections apply and builds only those, stacked at
 * the top of the panel. updateStatus is then called with each RendererStatusEvent and writes the
 * event's numbers into the fields of the sections that were built. The two flags set in the
 * constructor keep building and updating in step.
 */
package com.bralevio.gui.console;

import com.bralevio.api.event.RendererStatusEvent;
import com.bralevio.api.stream.RendererStatus;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.gui.misc.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class StreamRendererStatPanel extends JPanel {

	// for internationalization
	//----------------------------------------------------------------

	private static final String STR_VIDEO_RENDERER = Messages.getString("PnlStmRenderer.0");
	private static final String STR_FRAME_RATE = Messages.getString("PnlStmRenderer.1");
	private static final String STR_DROPPED_FRAME = Messages.getString("PnlStmRenderer.2");

	private static final String STR_AUDIO_RENDERER = Messages.getString("PnlStmRenderer.3");
	/**
	 * The message keys are not in numeric order (duration uses key 5, fullness key 4), so look up
	 * texts by key, not by position.
	 */
	private static final String STR_LATEST_DURATION = Messages.getString("PnlStmRenderer.5");
	private static final String STR_BUFFER_FULLNESS = Messages.getString("PnlStmRenderer.4");
	private static final String STR_RENDERING_DATA = Messages.getString("PnlStmRenderer.6");

	/**
	 * Set once by the constructor. They decide both which sections setupGui builds and which
	 * fields updateStatus writes, so they must not change after construction.
	 */
	private boolean hasVid = false;
	private boolean hasAud = false;

	// GUI Components
	//----------------------------------------------------------------

	private JTextField txtFrameRate = null;
	private JTextField txtDroppedFrame = null;
	private JTextField txtLatestDuration = null;
	private JTextField txtBufferFullness = null;
	private JTextField txtRenderingData = null;

	// implementation of class
	//----------------------------------------------------------------

	public StreamRendererStatPanel(StreamPerformer pfmr, boolean hasVid, boolean hasAud) {
		super();

		this.hasVid = hasVid;
		this.hasAud = hasAud;

		setupGui(pfmr);
	}

	/**
	 * event call back
	 */
	public void updateStatus(RendererStatusEvent ev) {

		// These flag checks are what keep updates away from null fields: updating a section that
		// was never built would throw NullPointerException.
		if(hasVid)
			updateVideoRendererReport(ev);

		if(hasAud)
			updateAudioRendererReport(ev);
	}

	/**
	 * GUI initialization
	 */
	private void setupGui(StreamPerformer pfmr) {

		Box box = Box.createVerticalBox();

		if(hasVid)
			box.add(createVideoRendererReportPanel());
		if(hasAud)
			box.add(createAudioRendererReportPanel());

		// The box is placed NORTH in a BorderLayout, so the sections keep their preferred height
		// and any extra vertical space stays empty below them.
		setLayout(new BorderLayout());
		add(box, BorderLayout.NORTH);
	}

	/**
	 * Create video renderer report panel.
	 */
	private JPanel createVideoRendererReportPanel() {

		// components
		txtFrameRate = new JTextField();
		// The white background is set explicitly because a non-editable text field may otherwise
		// take the look-and-feel's non-editable background.
		txtFrameRate.setEditable(false);
		txtFrameRate.setBackground(Color.WHITE);

		txtDroppedFrame = new JTextField();
		txtDroppedFrame.setEditable(false);
		txtDroppedFrame.setBackground(Color.WHITE);

		// label / value grid
		JPanel pnlGrid = new JPanel(new GridBagLayout());
		pnlGrid.setBorder(GuiConstants.BDR_CONS_TAB_COMPBOX);

		// gbcL and gbcR are reused for every row: column 0 holds the label and column 1 the value,
		// and gridy RELATIVE puts each added pair on its own row. weightx 1 only on the value
		// column gives all extra width to the text fields, and fill BOTH stretches both cells.
		GridBagConstraints gbcL = new GridBagConstraints();
		GridBagConstraints gbcR = new GridBagConstraints();
		gbcR.fill = gbcL.fill = GridBagConstraints.BOTH;
		gbcR.gridy = gbcL.gridy = GridBagConstraints.RELATIVE;

		gbcL.gridx = 0;
		gbcL.gridwidth = 1;
		gbcR.gridx = 1;
		gbcR.weightx = 1;
		gbcR.insets = gbcL.insets = GuiConstants.INSETS_EACH_REPORT;

		pnlGrid.add(new JLabel(STR_FRAME_RATE), gbcL);
		pnlGrid.add(txtFrameRate, gbcR);

		pnlGrid.add(new JLabel(STR_DROPPED_FRAME), gbcL);
		pnlGrid.add(txtDroppedFrame, gbcR);

		// The section title sits above the grid in its own BorderLayout panel.
		JLabel label = new JLabel(STR_VIDEO_RENDERER);
		label.setFont(GuiConstants.FONT_TITLE_16PT);
		label.setBorder(GuiConstants.BDR_CONS_TAB_TITLE);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(label, BorderLayout.NORTH);
		panel.add(pnlGrid, BorderLayout.CENTER);

		return panel;
	}

	/**
	 * Create audio renderer report panel.
	 */
	private JPanel createAudioRendererReportPanel() {

		// components
		txtLatestDuration = new JTextField();
		txtLatestDuration.setEditable(false);
		txtLatestDuration.setBackground(Color.WHITE);

		txtBufferFullness = new JTextField();
		txtBufferFullness.setEditable(false);
		txtBufferFullness.setBackground(Color.WHITE);

		txtRenderingData = new JTextField();
		txtRenderingData.setEditable(false);
		txtRenderingData.setBackground(Color.WHITE);

		// label / value grid
		JPanel pnlGrid = new JPanel(new GridBagLayout());
		pnlGrid.setBorder(GuiConstants.BDR_CONS_TAB_COMPBOX);

		GridBagConstraints gbcL = new GridBagConstraints();
		GridBagConstraints gbcR = new GridBagConstraints();
		gbcR.fill = gbcL.fill = GridBagConstraints.BOTH;
		gbcR.gridy = gbcL.gridy = GridBagConstraints.RELATIVE;

		gbcL.gridx = 0;
		gbcL.gridwidth = 1;
		gbcR.gridx = 1;
		gbcR.weightx = 1;
		gbcR.insets = gbcL.insets = GuiConstants.INSETS_EACH_REPORT;

		pnlGrid.add(new JLabel(STR_LATEST_DURATION), gbcL);
		pnlGrid.add(txtLatestDuration, gbcR);

		pnlGrid.add(new JLabel(STR_BUFFER_FULLNESS), gbcL);
		pnlGrid.add(txtBufferFullness, gbcR);

		pnlGrid.add(new JLabel(STR_RENDERING_DATA), gbcL);
		pnlGrid.add(txtRenderingData, gbcR);

		JLabel label = new JLabel(STR_AUDIO_RENDERER);
		label.setFont(GuiConstants.FONT_TITLE_16PT);
		label.setBorder(GuiConstants.BDR_CONS_TAB_TITLE);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(label, BorderLayout.NORTH);
		panel.add(pnlGrid, BorderLayout.CENTER);

		return panel;
	}

	/**
	 * Update video renderer report panel.
	 */
	private void updateVideoRendererReport(RendererStatusEvent ev) {

		RendererStatus stat = ev.getRendererStatus();

		// Values are shown unformatted: Double.toString prints 29.97 as "29.97" and 30 as "30.0".
		txtFrameRate.setText( Double.toString(stat.getVidFrameRate()) );
		txtDroppedFrame.setText( Integer.toString(stat.getVidDroppedFrames()) );
	}

	/**
	 * Update audio renderer report panel.
	 */
	private void updateAudioRendererReport(RendererStatusEvent ev) {

		RendererStatus stat = ev.getRendererStatus();

		// All three values come from the one status object read from this event.
		int		duration = stat.getAudBufferDuration();
		int		fullness = stat.getAudBufferFullness();
		double	rendering = stat.getAudRenderingData();

		txtLatestDuration.setText( Integer.toString(duration) );
		txtBufferFullness.setText( Integer.toString(fullness) );
		txtRenderingData.setText( Double.toString(rendering) );
	}
}
