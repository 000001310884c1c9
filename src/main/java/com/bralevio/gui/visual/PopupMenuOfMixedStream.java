package com.bralevio.gui.visual;

import com.bralevio.api.session.SessionMember;
import com.bralevio.api.stream.MixerController;
import com.bralevio.api.stream.PerformerController;
import com.bralevio.api.stream.SharedMixerChecker;
import com.bralevio.api.stream.StreamException;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.gui.AppComponent;
import com.bralevio.gui.MfsGui;
import com.bralevio.gui.PopupMenuOfVisPnlPane;
import com.bralevio.gui.control.VideoMixer;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;

/**
 * The Class PopupMenuOfMixedStream.
 */
public class PopupMenuOfMixedStream extends PopupMenuOfVisualPanel
{
	//about GUI object
	
	/** The Constant ITEM_GET_SVM_CTL. */
	private static final String ITEM_GET_SVM_CTL = Messages.getString("PopupMixerControl.0"); //$NON-NLS-1$
	
	
	// about Command, ActionCommand
	
	/** The Constant CMD_GET_SVM_CTL. */
	private static final String CMD_GET_SVM_CTL = "GET_CTL_SVM"; //$NON-NLS-1$

	
	// about this class
	
	/** The Performer controller. */
	private PerformerController pfmrCtlr = null;
	
	/** The current video number. */
	private int curVidNum = -1;			// parameter

	/** The current audio number. */
	private int curAudNum = -1;			// parameter
	
	
	
	/** The menu item "Get Mixer Control" (shared video mixer). */
	private JMenuItem  itemGetCtl = null;
	
	/** The popup menu for tile control. */
	private PopupTileControl puTileCtl = null;

	/** The popup menu for video box control. */
	private PopupVideoBoxControl puBoxCtl = null;

	
	
	/* (非 Javadoc)
	 * @see com.bralevio.gui.visual.PopupMenuOfVisualPanel#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent ev)
	{
		// Only the shared-mixer command is handled here; every other command falls through to the
		// base class, so new base commands need no change in this method.
		String  cmd = ev.getActionCommand();
		
		if(cmd.equals(CMD_GET_SVM_CTL))
		{
			actHn_GetSharedVideoMixerControl();
		}
		else
		{
			super.actionPerformed(ev);						// common commands
		}
	}
	
	
	/**
	 * Instantiates a new popup menu of mixed stream.
	 *
	 * @param pfmr for this popup menu
	 * @param pmVpPane for this popup menu
	 */
	PopupMenuOfMixedStream(StreamPerformer pfmr, PopupMenuOfVisPnlPane pmVpPane)
	{
		super(pfmr, pmVpPane);
		
		// Cached once here, so cmdHn_Start, cmdHn_Stop and cmdHn_Close always use the controller
		// of the performer given at construction.
		pfmrCtlr = pfmr.getPerformerController();
		
		// create popup menu items to acquire "shared video mixer control"
		this.itemGetCtl = new JMenuItem(ITEM_GET_SVM_CTL);
		this.itemGetCtl.setActionCommand(CMD_GET_SVM_CTL);
		this.itemGetCtl.addActionListener(this);
		
		// Both tile and box popups are created together, which is why setVideoMixer checks only
		// puTileCtl before setting up both.
		this.puTileCtl = new PopupTileControl();
		this.puBoxCtl = new PopupVideoBoxControl();
	}

	/* (非 Javadoc)
	 * @see com.bralevio.gui.visual.PopupMenuOfVisualPanel#setVideoMixer(com.bralevio.gui.control.VideoMixer)
	 */
	@Override
	void setVideoMixer(VideoMixer vidMix)
	{
		// Guards a call made before construction has finished; after the constructor both popups
		// are non-null.
		if(puTileCtl != null)
		{
			puTileCtl.setup(vidMix);
			puBoxCtl.setup(vidMix);
		}
	}
	
	/* (非 Javadoc)
	 * @see com.bralevio.gui.visual.PopupMenuOfVisualPanel#addMenuItemsByStreamType(java.awt.event.MouseEvent)
	 */
	@Override
	protected void addMenuItemsByStreamType(MouseEvent ev)
	{
		// Control is checked on every popup, so the menu follows whether this member holds the
		// shared mixer control at that moment.
		boolean  hasCtl = SharedMixerChecker.isUnderControl();

		if(hasCtl)
		{
			addMenuItemsWithMixerControl(ev);
		}
		else
		{
			addMenuItemsWithoutMixerControl(ev);
		}
	}

	/* (非 Javadoc)
	 * @see com.bralevio.gui.visual.PopupMenuOfVisualPanel#cmdHn_Start()
	 */
	@Override
	protected void cmdHn_Start() throws StreamException
	{
		// curVidNum and curAudNum are stored by the last popup built with mixer control; they
		// start at -1, so a command run before such a popup looks up index -1.
		String  vidObjId = mactHn.getVideoInputObjectId(curVidNum);
		String  audObjId = mactHn.getAudioInputObjectId(curAudNum);

		MixerController  mixCtlr = pfmrCtlr.getMixerController();
		
		// Each input is acted on only if its object id and the mixer controller both exist; a
		// missing audio id still lets the video input start.
		if((vidObjId != null)&&(mixCtlr != null))
		{
			mixCtlr.startVideoInput(vidObjId);
		}
		
		if((audObjId != null)&&(mixCtlr != null))
		{
			mixCtlr.startAudioInput(audObjId);
		}
	}

	/* (非 Javadoc)
	 * @see com.bralevio.gui.visual.PopupMenuOfVisualPanel#cmdHn_Stop()
	 */
	@Override
	protected void cmdHn_Stop() throws StreamException
	{
		String  vidObjId = mactHn.getVideoInputObjectId(curVidNum);
		String  audObjId = mactHn.getAudioInputObjectId(curAudNum);
		
		MixerController  mixCtlr = pfmrCtlr.getMixerController();
		
		if((vidObjId != null)&&(mixCtlr != null))
		{
			mixCtlr.stopVideoInput(vidObjId);
		}
		
		if((audObjId != null)&&(mixCtlr != null))
		{
			mixCtlr.stopAudioInput(audObjId);
		}
	}
	
	/* (非 Javadoc)
	 * @see com.bralevio.gui.visual.PopupMenuOfVisualPanel#cmdHn_Close()
	 */
	@Override
	protected void cmdHn_Close()
	{
		// Unlike start and stop, close looks up an id only for a non-negative number and leaves it
		// null otherwise, so nothing is deleted for -1.
		String  vidObjId = null;
		
		if(curVidNum >= 0)
		{
			vidObjId = mactHn.getVideoInputObjectId(curVidNum);
		}
		
		String  audObjId = null;
		
		if(curAudNum >= 0)
		{
			audObjId = mactHn.getAudioInputObjectId(curAudNum);
		}
		
		MixerController  mixCtlr = pfmrCtlr.getMixerController();
		
		if((vidObjId != null)&&(mixCtlr != null))
		{
			mixCtlr.deleteVideoInput(vidObjId);
		}
		
		if((audObjId != null)&&(mixCtlr != null))
		{
			mixCtlr.deleteAudioInput(audObjId);
		}
	}
	
	
	
	/**
	 * Adds menu items used while this member has the mixer control.
	 *
	 * @param ev as mouse event
	 */
	private void addMenuItemsWithMixerControl(MouseEvent ev)
	{
		// Over a video box the box controls are shown; anywhere else the tile controls are shown,
		// never both.
		boolean  isOn = mactHn.isMouseOnVideoBox();
		
		if(isOn)
		{
			if(puBoxCtl != null)
			{
				puBoxCtl.addComponentsToPopupMenu(popup);
				popup.addSeparator();
			}
		}
		else
		{
			if(puTileCtl != null)
			{
				puTileCtl.addComponentsToPopupMenu(popup);
				popup.addSeparator();
			}
		}
		
		pmVpPane.addSystemMenuTo(popup);
		popup.addSeparator();
		
		AppComponent  appComp = MfsGui.getAppComponent();
		
		if(appComp.useSessionMenu())
		{
			pmVpPane.addSessionMenuTo(popup);
			popup.addSeparator();
		}
		
		// Stored in fields so the later start, stop or close command acts on the input the menu
		// was opened for.
		this.curVidNum = getTargetVideoNumber();
		this.curAudNum = getAssociateAudioNumber(curVidNum);
		
		setupComponentsForInput(curVidNum, curAudNum);
		
		// Close is offered only when the pointer targets a video input; with -1 there is no input
		// to delete.
		if(curVidNum >= 0)
		{
			popup.add(itemClose);										// [close] (stream)
			popup.addSeparator();
		}
	}
	
	/**
	 * Gets the target video number.
	 *
	 * @return the target video number
	 */
	private int getTargetVideoNumber()
	{
		int  vidNum = -1;
		vidNum = mactHn.getTargetVideoNumber();
		return vidNum;
	}
	
	/**
	 * Gets the associate audio number.
	 *
	 * @param vidNum specifies the video number
	 * @return the associate audio number
	 */
	private int getAssociateAudioNumber(int vidNum)
	{
		int  audNum = -1;
		
		// With no target video (-1) the audio number stays -1 and mactHn is not asked.
		if(vidNum >= 0)
		{
			audNum = mactHn.getAssociateAudioNumber(vidNum);
		}
		
		return audNum;
	}
	
	/**
	 * Adds menu items for the input specified by <code>vidNum</code> and
	 * <code>audNum</code>. This method does nothing if <code>vidNum</code>
	 * is less than 0.
	 *
	 * @param vidNum specifies the video number
	 * @param audNum specifies the audio number
	 */
	private void setupComponentsForInput(int vidNum, int audNum)
	{
		// Without a target video no volume, start or stop items are added.
		if(vidNum < 0)
		{
			return;
		}
		
		if(audNum >= 0)
		{
			String  objId;
			objId = mactHn.getAudioInputObjectId(audNum);
			
			// The volume menu is added only when the audio input has an object id; start and stop
			// are added either way.
			if(objId != null)
			{
				puAudVol.resetByPeer(objId, pfmrCtlr, audNum);
				popup.add(menuAudVol);
			}
		}
		
		// Both start and stop are always offered here, unlike the single-stream menu, which shows
		// only the one that fits the state.
		popup.add(itemStart);		// control performance of current stream
		popup.add(itemStop);
	}
	

	/**
	 * Adds menu items used while this member does not have the mixer control.
	 *
	 * @param ev as mouse event
	 */
	private void addMenuItemsWithoutMixerControl(MouseEvent ev)
	{		
		popup.add(itemGetCtl);										// Get mixer control
		popup.addSeparator();
		
		pmVpPane.addSystemMenuTo(popup);
		popup.addSeparator();
		
		AppComponent  appComp = MfsGui.getAppComponent();
		
		if(appComp.useSessionMenu())
		{
			pmVpPane.addSessionMenuTo(popup);
			popup.addSeparator();
		}
	}
	
	
	
	/**
	 * Actions process for [Get mixer control].
	 */
	private void actHn_GetSharedVideoMixerControl()
	{
		// After taking the shared mixer control, the local mixer settings are refreshed so the
		// view follows the newly held control.
		SessionMember  member = SessionMember.getInstance();
		member.getSharedMixerControl();
		
		mactHn.refreshLocalMixerSettings();
	}
	
}
