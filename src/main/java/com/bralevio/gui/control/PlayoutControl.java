package com.bralevio.gui.control;

import com.bralevio.api.event.PerformerStateEvent;
import com.bralevio.api.event.SegmentEvent;
import com.bralevio.api.event.StreamEvent;
import com.bralevio.api.event.StreamEventListener;
import com.bralevio.api.stream.IoChecker;
import com.bralevio.api.stream.IoFormat;
import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.IoType;
import com.bralevio.api.stream.PerformerController;
import com.bralevio.api.stream.PerformerState;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamException;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.util.Log;
import com.bralevio.gui.MfsGui;
import com.bralevio.gui.console.Console;
import com.bralevio.gui.misc.CloseButton;
import com.bralevio.gui.misc.CommandExecutor;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.PopupMessage;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class PlayoutControl extends JPanel
							implements ActionListener, StreamEventListener {

	public static final int HOR_STRUT = 8; // strut for Horizontal Box
	public static final int HOR_DOUBLE_STRUT = 16;

// Constant for this class
	private static final String  STR_CANT_EXEC =   Messages.getString("PlayoutControl.2"); //$NON-NLS-1$
	private static final String  STR_CANT_RESET =  Messages.getString("PlayoutControl.3"); //$NON-NLS-1$

	private static final String CMD_PLAYOUT    = "CMD_PLAYOUT";    //$NON-NLS-1$
	private static final String CMD_CLOSE      = "CMD_CLOSE";      //$NON-NLS-1$

// Core objects in upper layer
	private StreamPerformer pfmr = null;
	private PerformerController pfmrCtlr = null;
	private Console console = null;

// GUI components
	private PlayoutButton btnPlayout = null;
	private AudioPanelVolume audPanelVol = null;	 // null if no audio stream
	private SeekBar seekBar = null;					// null if unseekable

// Command handler (action event)

	/** Action event listener. Call sub menu handler in the command executor */
	@Override
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();
		CommandExecutor.useCommandThread (()-> processAppCommand(cmd, null));
	}

	/** Sub menu handler to process command requested by user */
	public void processAppCommand(String command, Object object) {
		try {
			// Unknown commands fall through without action.
			if (command.equals(CMD_PLAYOUT)) cmdHn_Playout();
			else if (command.equals(CMD_CLOSE)) cmdHn_Close();
		}
		catch (StreamException ex) {
			String msg = String.format(STR_CANT_EXEC, command, ex.getMessage());
			Log.warning(msg);
			// Assumes the panel sits in a JFrame; another top-level container would fail this
			// cast.
			JFrame owner = (JFrame)getTopLevelAncestor();
			PopupMessage.warning(owner, msg);
		}
	}

// Event handler (listener)

	/** Forward the stream event to the EDT. */
	@Override
	public void update(StreamEvent ev) {
		final StreamEvent stmEv = ev;
		// Performer events may come from non-EDT threads; Swing components are touched only on the
		// EDT.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {   updateOnEdt(stmEv);   }
		});
	}

	/** Process actual update internal components on EDT  */
	void updateOnEdt(StreamEvent ev) {
		if (ev instanceof PerformerStateEvent) evHn_PerformerState((PerformerStateEvent)ev);
		else if (ev instanceof SegmentEvent) evHn_Segment((SegmentEvent)ev);
	}


// Constructor

	public PlayoutControl(StreamPerformer pfmr) {

		this.pfmr = pfmr;
		this.pfmrCtlr = this.pfmr.getPerformerController();
		this.console = Console.getInstance();
		// Registration happens before the GUI exists, so an event could reach handlers while
		// btnPlayout is still null; they check it.
		this.pfmr.addStreamEventListener(this);

		setupGui();
	}


// System utilities

	/** return true when media is playing */
	boolean isPlaying() {
		boolean isPlaying = false;
		PerformerState stat = pfmr.getPerformerState();
		if (stat == PerformerState.STARTED) isPlaying = true;
		return isPlaying;
	}

	/** Construct the components on upper layer */
	private void setupGui() {

		SegmentIo segIo = pfmr.getSegmentIo();
		Box box = Box.createHorizontalBox();
		box.setBorder(GuiConstants.BDR_EMPTY_4);
		btnPlayout = setupPlayoutButton();
		box.add(btnPlayout);
		box.add(Box.createHorizontalStrut(HOR_STRUT));
		boolean isToSysMix = IoChecker.isConnectedToSystemMixer(segIo);
		// A volume panel is added only for locally rendered audio; audio sent to the system mixer
		// is controlled there, leaving audPanelVol null.
		if (IoChecker.hasRenderableAudio(segIo) && !isToSysMix) {
			String objId = AudioVolume.getObjectId(segIo);
			audPanelVol = new AudioPanelVolume(objId, pfmrCtlr);
			box.add(audPanelVol);
		}
		box.add(Box.createHorizontalGlue());
		setLayout(new BorderLayout());
		add(box, BorderLayout.NORTH);
	}

	/** Setup button to control play-out */
	private PlayoutButton setupPlayoutButton() {
		PlayoutButton btn = new PlayoutButton(!isPlaying());
		btn.setActionCommand(CMD_PLAYOUT);
		btn.addActionListener(this);
		return btn;
	}

	/** Setup button to stop (close) the play out */
	private CloseButton setupCloseButton() {
		CloseButton btn = new CloseButton(true);
		btn.setActionCommand(CMD_CLOSE);
		btn.addActionListener(this);
		btn.setContentAreaFilled(false);
		btn.setBorderPainted(false);
		return btn;
	}

	/** Setup seek bar. 1) Create the bar, 2) Move to SOUTH, 3) Adjust gui */
	private void setupSeekBar() {
		seekBar = new SeekBar(this, pfmr.getSegmentIo(), pfmrCtlr);
		seekBar.setBorder(GuiConstants.BDR_EMPTY_4);
		seekBar.setVisible(false);
		// Stays hidden after setup; this method does not make it visible.
		seekBar.setupSeekBar();
		add(seekBar, BorderLayout.SOUTH);
		this.revalidate();
		this.repaint();
	}

	/** Command handler for play-out button */
	private void cmdHn_Playout() throws StreamException {
		PerformerState stat = pfmr.getPerformerState();
		if (stat == PerformerState.STARTED) pfmr.stop();
		else pfmr.start();
	}

	/** Command handler for play-out stop (close) button */
	private void cmdHn_Close() {
		MfsGui mfsGui = MfsGui.getInstance();
		// In full screen, close only leaves full screen mode; the performer is deleted only in
		// windowed mode.
		if (mfsGui.isFullScreenMode()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {  mfsGui.switchScreenMode();  }
			});
		}
		else pfmr.delete();
	}


	/** Event handler for performer state change. Act per event state value.  */
	private void evHn_PerformerState(PerformerStateEvent ev) {
		PerformerState curStat = ev.getCurrentState();
		switch (curStat) {
			case IDLE:
				evHn_PerformerState_IDLE();
				break;
			case OPENED:
				evHn_PerformerState_OPENED(ev);
				break;
			case STARTED:
				evHn_PerformerState_STARTED(ev);
				break;
			case FINAL:
				evHn_PerformerState_FINAL();
				break;
			default:
				// nothing to do
		}
	}

	/** Event handler PerformerState.OPENED */
	private void evHn_PerformerState_OPENED(PerformerStateEvent ev) {
		PerformerState preStat = ev.getPreviousState();
		// IDLE to OPENED is the first open, so one-time setup runs here; any other path into
		// OPENED means playback stopped.
		if (preStat == PerformerState.IDLE) {
			SegmentIo segIo = pfmr.getSegmentIo();
			boolean isVolZero = AudioVolume.isDefaultVolumeZero(segIo);
			if (isVolZero && audPanelVol != null) {
				audPanelVol.setVisible(true);
				audPanelVol.setAudioVolume(0.0);
			}
			// The seek bar is created only once the performer is open, because seekability is
			// known only after that.
			if (pfmrCtlr.isSeekable()) setupSeekBar();
		}
		else {
			if (seekBar != null) seekBar.stopSeekMotion();
			// Stopped, so the button shows the play triangle.
			if (btnPlayout != null) btnPlayout.setPlayoutState(true);
		}
	}

	/** Event handler PerformerState.STARTED (OPENED -> STARTED) */
	private void evHn_PerformerState_STARTED(PerformerStateEvent ev) {
		PerformerState preStat = ev.getPreviousState();
		// Only OPENED to STARTED updates the button; it then shows pause and the seek bar starts
		// moving.
		if (preStat == PerformerState.OPENED) {
			if (btnPlayout != null) {
				btnPlayout.setPlayoutState(false);
				if (seekBar != null) seekBar.startSeekMotion();
			}
		}
	}

	/** Event handler PerformerState.IDLE */
	private void evHn_PerformerState_IDLE() {
		if (seekBar != null) seekBar.stopSeekMotion();
	}

	/** Event handler PerformerState.FINAL  */
	private void evHn_PerformerState_FINAL() {
		if (seekBar != null) seekBar.stopSeekMotion();
		// FINAL is terminal; the listener is dropped so the deleted performer no longer holds this
		// panel.
		pfmr.removeStreamEventListener(this);
		if (audPanelVol != null)   audPanelVol.removePeerInstance();
	}


	/** Event handler for segment event. Handles an event when necessary. */
	private void evHn_Segment(SegmentEvent ev) {
		int evCode = ev.getEventCode();
		switch (evCode) {
			// Only this one event code is acted on; all others return immediately.
			case SegmentEvent.EC_END_OF_STREAM:
				break;
			default:
				return;
		}
		SegmentIo segIo = pfmr.getSegmentIo();
		List<IoParam> lsInPrm = segIo.getInputParamList();
		// Only the first input is inspected; an empty input list would throw here.
		IoParam inPrm = lsInPrm.get(0);
		IoType inType = inPrm.getIoType();
		IoFormat inIOFmt = inPrm.getIoFormat();
		// Rewind applies only to M2TS file input.
		if ((inType == IoType.FILE) && (inIOFmt == IoFormat.M2TS)) rewindStream();
	}

	/** Reset and restart the stream. */
	private void rewindStream() {
		try {
			// Close, open and start must run in this order; the state events they raise drive the
			// handlers above again.
			pfmr.close();
			pfmr.open();
			pfmr.start();
			// Mute is reset after restart so the rewound stream comes back with the panel's mute
			// state reset.
			if (audPanelVol != null) audPanelVol.resetMute();
		}
		catch (StreamException ex) {
			String msg = String.format(STR_CANT_RESET, ex.getMessage());
			Log.warning(msg);
			PopupMessage.warning(null, msg);
		}
	}

}
