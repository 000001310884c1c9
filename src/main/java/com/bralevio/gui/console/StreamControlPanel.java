/*
 * Builds the control tab for one StreamPerformer: a playout control at the top, then a scrollable
 * box of mixer and renderer controls. The controls are chosen by IoChecker tests on the
 * performer's SegmentIo. The panel registers for stream events only where it creates a video
 * mixer. Those events are moved to the event dispatch thread, where state changes reset the
 * mixer's interpolation on start and save its data on FINAL. Mixer input reports reach the mixers
 * through updateMixerInput. A text command field sends set/get requests through the
 * PerformerController.
 */
package com.bralevio.gui.console;

import com.bralevio.api.event.MixerUpdateEvent;
import com.bralevio.api.event.PerformerStateEvent;
import com.bralevio.api.event.StreamEvent;
import com.bralevio.api.event.StreamEventListener;
import com.bralevio.api.stream.IoChecker;
import com.bralevio.api.stream.PerformerController;
import com.bralevio.api.stream.PerformerState;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamException;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.gui.control.AudioMixer;
import com.bralevio.gui.control.AudioRenderer;
import com.bralevio.gui.control.MidiRenderer;
import com.bralevio.gui.control.PlayoutControl;
import com.bralevio.gui.control.VideoMixer;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.GuiUtilities;
import com.bralevio.gui.misc.PopupMessage;
import com.bralevio.protocol.MixerInputInfo;
import com.bralevio.protocol.MixerUpdateReport;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class StreamControlPanel extends JPanel
								implements ActionListener, StreamEventListener
{
	/**
	 * Serves both as the command label text and as the text field's action command.
	 */
	private static final String STR_COMMAND = Messages.getString("PnlStmControl.18");    //$NON-NLS-1$
	private static final String CMD_SET = "set";    //$NON-NLS-1$
	private static final String CMD_GET = "get";    //$NON-NLS-1$
	
	private StreamPanel       pnlStm    = null;
	private PerformerController  pfmrCtlr = null;
	
	private VideoMixer   vidMix   = null;
	private AudioMixer   audMix   = null;
	
	private JTextField       txtCommand = null;
	
	
	public VideoMixer getVideoMixer() {
		return vidMix;
	}
	
	public AudioMixer getAudioMixer() {
		return audMix;
	}
	

	// implementation of interface ActionListener
	public void actionPerformed(ActionEvent ev) 
	{
		String command = ev.getActionCommand();
		
		if (command.equals(STR_COMMAND)) {
			actHn_Command();
		}
	}
	//
	
	
	// implementation of interface StreamEventListener
	public void update(StreamEvent ev) 
	{
		final StreamEvent stmEv = ev;
		
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {;
				updateOnEdt(stmEv);
			}
		});
	}
	
	void updateOnEdt(StreamEvent ev) 
	{
		if (ev instanceof PerformerStateEvent) {
			evHn_PerformerState((PerformerStateEvent)ev);
			
		}
	}
	//
	
	
	StreamControlPanel(StreamPanel pnlStm, StreamPerformer pfmr) 
	{
		this.pnlStm = pnlStm;
		// Fetched once, this controller is used for the mixer controllers and for set/get
		// commands.
		this.pfmrCtlr  = pfmr.getPerformerController();
		
		setupGui(pfmr);
	}

	
	/**
	 * Either mixer may be absent for this performer, so each update is applied only to a mixer
	 * that exists.
	 */
	void updateMixerInput(MixerUpdateEvent event)
	{
		MixerUpdateReport report = event.getMixerUpdateReport();
		
		if (vidMix != null) {
			MixerInputInfo[] infArray = report.getVideoInputInfoArray();
			// A null input list leaves the mixer showing its previous inputs.
			if (infArray != null) {
				vidMix.updateVidInfoArray(infArray);
			}
		}
		
		if (audMix != null) {
			MixerInputInfo[] infArray = report.getAudioInputInfoArray();
			if (infArray != null) {
				audMix.updateAudInfoArray(infArray);
			}
		}
	}

	
	private void setupGui(StreamPerformer pfmr) 
	{
		setLayout(new BorderLayout());
		
		PlayoutControl playoutCtl = new PlayoutControl(pfmr);
		playoutCtl.setBorder(GuiConstants.BDR_CONS_TAB_NCTRL);
		add(playoutCtl, BorderLayout.NORTH);
		
		
		JComponent comp = setupControlPane(pfmr);
		
		// With no controls, no scroll pane is added, and the panel shows only the playout control.
		int count = comp.getComponentCount();
		if (count < 1) {
			return;
		}

		JComponent ctlPnl = new JPanel(new BorderLayout());
		ctlPnl.add(comp, BorderLayout.CENTER);

		JScrollPane pane = new JScrollPane(ctlPnl);
		pane.setBorder(GuiConstants.BDR_CONS_TAB_CENTER);
		
		add(pane, BorderLayout.CENTER);
	}
	

	private JComponent setupControlPane(StreamPerformer pfmr) 
	{
		SegmentIo segIo = pfmr.getSegmentIo();
	
		Box box = Box.createVerticalBox();

		
		// A system mixer always gets both video and audio mixers. Otherwise, each mixer depends on
		// its own test.
		if (IoChecker.isSystemMixer(segIo)) 
		{
			setupStandardStreamMixer(pfmr, box);
			
		} else {
			
			setupStreamMixer(pfmr, segIo, box);
		}

		
		// The audio renderer is added only for renderable audio that does not come from a file
		// source.
		if (IoChecker.hasRenderableAudio(segIo) &&
			!IoChecker.hasFileSource(segIo))
		{
			box.add(new AudioRenderer(pfmr));
		}

		
		if (IoChecker.hasRenderableVideo(segIo)) {
			// nothing to do !
		}
		
		
		if (IoChecker.hasRenderableMIDI(segIo)) {
			box.add(new MidiRenderer(pfmr));
		}
			
		return box;
	}
	
	
	private void setupStandardStreamMixer(StreamPerformer pfmr, Box box) {
		vidMix = new VideoMixer(pfmr.getSegmentIo(), pfmrCtlr.getMixerController());
		box.add(vidMix.getVideoTileControl());
		box.add(vidMix.getVideoBoxControl());
		vidMix.loadLayoutData();

		// The listener is registered only where vidMix is created, so vidMix is non-null whenever
		// a state event is handled.
		pfmr.addStreamEventListener(this);		// for VideoMixer

		audMix = new AudioMixer(pfmrCtlr.getMixerController());
		box.add(audMix);
		// Links the audio mixer into the video mixer, which setupStreamMixer does only when both
		// exist.
		vidMix.setAudioMixer(audMix);
	}
	
	private void setupStreamMixer(StreamPerformer pfmr, SegmentIo segIo, Box box)
	{
		if (IoChecker.isVideoMixerSource(segIo) || 
			IoChecker.isSinkOfRemoteVideoMixer(segIo)) 
		{
			vidMix = new VideoMixer(segIo, pfmrCtlr.getMixerController());
			box.add(vidMix.getVideoTileControl());
			box.add(vidMix.getVideoBoxControl());
			vidMix.loadLayoutData();

			pfmr.addStreamEventListener(this);		// for VideoMixer
		}
			
			
		if (IoChecker.isAudioMixerSource(segIo) ||
			IoChecker.isSinkOfRemoteAudioMixer(segIo)) 
		{
			audMix = new AudioMixer(pfmrCtlr.getMixerController());
			box.add(audMix);
			
			if (vidMix != null) {
				vidMix.setAudioMixer(audMix);
			}
		}
	}
	
	
	private JComponent createCommandControl() 
	{
		JLabel label = new JLabel(STR_COMMAND);
		label.setFont(GuiConstants.FONT_TITLE_16PT);
		label.setBorder(GuiConstants.BDR_CONS_TAB_TITLE);
		
		Box labelBox = Box.createHorizontalBox();
		labelBox.add(label);
		labelBox.add(Box.createHorizontalGlue());
		
		txtCommand = new JTextField();
		// Pressing Enter in the field fires actionPerformed with STR_COMMAND, which runs
		// actHn_Command.
		txtCommand.setActionCommand(STR_COMMAND);
		txtCommand.addActionListener(this);
		GuiUtilities.setFixedHeightByPreferredSize(txtCommand);
		
		Box ctlBox = Box.createHorizontalBox();
		ctlBox.setBorder(GuiConstants.BDR_CONS_TAB_COMPBOX);
		ctlBox.add(txtCommand);
		
		Box box = Box.createVerticalBox();
		box.add(labelBox);
		box.add(ctlBox);
		
		return box;
	}

	
	private void actHn_Command() 
	{
		// The text is split on spaces. For example, "set gain 5" sets key gain to 5, and "set
		// gain" sends an empty value. Extra tokens are ignored, input with fewer than two tokens
		// does nothing, and an unknown first token is ignored.
		StringTokenizer st = new StringTokenizer(
										txtCommand.getText(), " ");    //$NON-NLS-1$
		String  strCmd = null;
		String  key    = null;
		String  value  = "";    //$NON-NLS-1$
		
		if (st.hasMoreTokens()) 
		{
			// first token is command
			strCmd = st.nextToken();
			
			if (st.hasMoreTokens()) 
			{
				// second token is key
				key = st.nextToken();
				
				try
				{
					if (strCmd.equals(CMD_SET) ) {
						
						if (st.hasMoreTokens()) {
							// third token is value
							value = st.nextToken();
						}
						
						pfmrCtlr.setValue(key, value);
						
					} else 
					if (strCmd.equals(CMD_GET) ) {
						pfmrCtlr.getValue(key);
					}
					
				} catch (StreamException ex) {
					// Controller failures appear as a warning popup over this panel.
					PopupMessage.warning(this, ex.getMessage());
				}
				
			}
		} 
	}	

	
	private void evHn_PerformerState(PerformerStateEvent ev) 
	{
		PerformerState  preStat = ev.getPreviousState();
		PerformerState  curStat = ev.getCurrentState();
		
		// Only OPENED→STARTED resets interpolation, while a move into FINAL from any state saves
		// the mixer data.
		if (preStat == PerformerState.OPENED &&
			curStat == PerformerState.STARTED) 
		{
			vidMix.resetInterpolationMethod();
			
		} else 
		if (curStat == PerformerState.FINAL) 
		{
			vidMix.saveData();
		}
	}
}
