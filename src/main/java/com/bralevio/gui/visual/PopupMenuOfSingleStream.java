package com.bralevio.gui.visual;

import com.bralevio.api.stream.PerformerController;
import com.bralevio.api.stream.PerformerState;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamException;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.gui.AppComponent;
import com.bralevio.gui.MfsGui;
import com.bralevio.gui.PopupMenuOfVisPnlPane;
import com.bralevio.gui.control.AudioVolume;
import com.bralevio.gui.control.VideoMixer;

import java.awt.event.MouseEvent;

/**
 * The Class PopupMenuOfSingleStream.
 */
public class PopupMenuOfSingleStream extends PopupMenuOfVisualPanel
{
	/**
	 * Instantiates a new popup menu of single stream.
	 *
	 * @param pfmr for this popup menu
	 * @param pmVpPane for this popup menu
	 */
	PopupMenuOfSingleStream(StreamPerformer pfmr, PopupMenuOfVisPnlPane pmVpPane)
	{
		super(pfmr, pmVpPane);
	}

	/* (非 Javadoc)
	 * @see com.bralevio.gui.visual.PopupMenuOfVisualPanel#setVideoMixer(com.bralevio.gui.control.VideoMixer)
	 */
	@Override
	void setVideoMixer(VideoMixer vidMix)
	{
		// no videoMixer
	}

	/* (非 Javadoc)
	 * @see com.bralevio.gui.visual.PopupMenuOfVisualPanel#addMenuItemsByStreamType(java.awt.event.MouseEvent)
	 */
	@Override
	protected void addMenuItemsByStreamType(MouseEvent ev)
	{
			// Order of sections: system menu, optional session menu, volume and start or stop,
			// then close, each followed by a separator.
			this.pmVpPane.addSystemMenuTo(popup);
			popup.addSeparator();

			AppComponent  appComp = MfsGui.getAppComponent();

			if(appComp.useSessionMenu())
			{
				this.pmVpPane.addSessionMenuTo(popup);
				popup.addSeparator();
			}

			setupComponentsForPerformer();

			this.popup.add(itemClose);
			this.popup.addSeparator();
	}

	/* (非 Javadoc)
	 * @see com.bralevio.gui.visual.PopupMenuOfVisualPanel#cmdHn_Start()
	 */
	@Override
	protected void cmdHn_Start() throws StreamException
	{
		// pfmr is the performer given at construction; these handlers act on it directly, not on a
		// mixer input.
		if(pfmr != null)
		{
			pfmr.start();
		}
	}

	/* (非 Javadoc)
	 * @see com.bralevio.gui.visual.PopupMenuOfVisualPanel#cmdHn_Stop()
	 */
	@Override
	protected void cmdHn_Stop() throws StreamException
	{
		if(pfmr != null)
		{
			pfmr.stop();
		}
	}

	/* (非 Javadoc)
	 * @see com.bralevio.gui.visual.PopupMenuOfVisualPanel#cmdHn_Close()
	 */
	@Override
	protected void cmdHn_Close()
	{
		if(pfmr != null)
		{
			pfmr.delete();
		}
	}
	
	
	/**
	 * Adds menu items for the performer of this popup menu: the volume menu
	 * if the performer has renderable audio, and the start or stop item
	 * depending on the performer state.
	 */
	private void setupComponentsForPerformer()
	{
		// pfmr is used here without a null check, unlike in the command handlers.
		PerformerController  pfmrCtlr = pfmr.getPerformerController();
		
		boolean  hasRendAud = pfmrCtlr.hasRenderableAudio();
		
		if(hasRendAud)
		{
			SegmentIo  segIo = pfmr.getSegmentIo();
			String  objId = AudioVolume.getObjectId(segIo);
			
			// -1 is passed as the audio number, since a single stream has no numbered mixer input,
			// unlike the mixed-stream menu.
			this.puAudVol.resetByPeer(objId, pfmrCtlr, -1);
			
			this.popup.add(menuAudVol);					// [Volume] (stream)
		}
		
		PerformerState  stat = pfmr.getPerformerState();
		
		// Only STARTED shows Stop; every other state, including stopped or not yet started, shows
		// Start.
		if(stat == PerformerState.STARTED)
		{
			this.popup.add(itemStop);
		}
		else
		{
			this.popup.add(itemStart);		// control performance of current stream
		}
	}
	
}
