package com.bralevio.gui.visual;

import com.bralevio.api.stream.StreamException;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.util.Log;
import com.bralevio.gui.FullScreenFrame;
import com.bralevio.gui.MfsGui;
import com.bralevio.gui.PopupMenuOfVisPnlPane;
import com.bralevio.gui.VisualPanelContainer;
import com.bralevio.gui.VisualPanelFrame;
import com.bralevio.gui.VisualPanelPane;
import com.bralevio.gui.VisualPanelSelector;
import com.bralevio.gui.console.Console;
import com.bralevio.gui.control.VideoMixer;
import com.bralevio.gui.misc.CommandExecutor;
import com.bralevio.gui.misc.PopupMessage;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The Class PopupMenuOfVisualPanel.
 */
public abstract class PopupMenuOfVisualPanel implements
		MouseListener, MouseWheelListener, ActionListener
{
	//about string (text) for GUI
	
	/** The string "Start". */
	private static final String ITEM_START   = Messages.getString("PopupMenuOfVisualPanel.0"); //$NON-NLS-1$
	
	/** The string "Stop". */
	private static final String ITEM_STOP    = Messages.getString("PopupMenuOfVisualPanel.2"); //$NON-NLS-1$
	
	/** The string "Close". */
	private static final String ITEM_CLOSE   = Messages.getString("PopupMenuOfVisualPanel.4"); //$NON-NLS-1$
	
	/** The string "Volume". */
	private static final String ITEM_VOLUME  = Messages.getString("PopupMenuOfVisualPanel.1"); //$NON-NLS-1$
	
	
	/** The item "To main view". */
	private static final String ITEM_TO_MAIN    = Messages.getString("PopupMenuOfVisualPanel.7"); //$NON-NLS-1$
	
	/** The item "To list view". */
	private static final String ITEM_TO_LIST    = Messages.getString("PopupMenuOfVisualPanel.8"); //$NON-NLS-1$
	
	/** The item "To another window". */
	private static final String ITEM_TO_ANOTHER = Messages.getString("PopupMenuOfVisualPanel.3"); //$NON-NLS-1$
	
	/** The item "Window view". */
	private static final String ITEM_WINDOW_VIEW     = Messages.getString("PopupMenuOfVisualPanel.6"); //$NON-NLS-1$
	
	/** The item "Full screen view". */
	private static final String ITEM_FULLSCREEN_VIEW = Messages.getString("PopupMenuOfVisualPanel.9"); //$NON-NLS-1$
	
	
	/** The format string of the message shown when a command cannot be executed. */
	private static final String STR_CANT_EXEC = Messages.getString("PopupMenuOfVisualPanel.5"); //$NON-NLS-1$
	
	
	//about action command
	
	/** The Constant CMD_START. */
	private static final String CMD_START = "START"; //$NON-NLS-1$
	
	/** The Constant CMD_STOP. */
	private static final String CMD_STOP = "STOP"; //$NON-NLS-1$
	
	/** The Constant CMD_SWITCH_VIEW_PANE. */
	private static final String CMD_SWITCH_VIEW_PANE = "SWITCH_VIEW_PANE"; //$NON-NLS-1$
	
	/** The Constant CMD_TO_ANOTHER_WINDOW. */
	private static final String CMD_TO_ANOTHER_WINDOW = "TO_ANOTHER_WINDOW"; //$NON-NLS-1$
	
	/** The Constant CMD_CLOSE. */
	private static final String CMD_CLOSE = "CLOSE"; //$NON-NLS-1$
	
	
	
	// about this class
	
	/** The stream performer. */
	protected StreamPerformer pfmr = null;		// source of this popup menu
	
	/** The popUpMenu handler of visual panel pane. */
	protected PopupMenuOfVisPnlPane pmVpPane = null;	
	
	/** The mouse action handler. */
	protected MouseActionHandler mactHn = null;
	
	
	/** The popup menu. */
	protected JPopupMenu  popup = null;

	/** The menu for audio volume. */
	protected JMenu  menuAudVol = null;
	
	/** The popup menu for audio volume. */
	protected PopupAudioVolume puAudVol = null;
	

	/** The item for [start] control. */
	protected JMenuItem  itemStart = null;
	
	/** The item for [stop] control. */
	protected JMenuItem  itemStop = null;

	/** The item for [Switch to main View]. */
	protected JMenuItem  itemToMain = null;
	
	/** The item for [Switch to list view]. */
	protected JMenuItem  itemToList = null;
	
	/** The item for [Switch to another window]. */
	protected JMenuItem  itemToAnother = null;
	

	/** The item for [Close]. */
	protected JMenuItem  itemClose = null;
	
	
	/** The customized console. */
	private Console console = null;

	
	/** The flag of "wheel moved event occurred" */
	private boolean wheelMoved = false;
	

	/* (非 Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent ev)
	{
		// A click on the Volume menu itself toggles mute; the volume popup inside it handles level
		// changes.
		Object  srcObj = ev.getSource();
		
		// mute ON/OFF
		if(srcObj == menuAudVol)
		{
			puAudVol.actHn_ToggleMute();
		}
	}
	
	/* (非 Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent ev)
	{
		// |_|_|
	}
	
	/* (非 Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent ev)
	{
		// |_|_|
	}
	
	/* (非 Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent ev)
	{
		// Each press clears the flag, so a wheel move only blocks the popup for the press and
		// release in which it happened.
		wheelMoved = false;
		// Platforms differ on which event reports the popup trigger.
		mouseReleased(ev);
	}
	
	/* (非 Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent ev)
	{
		// Checked before anything else, so no menu appears in restricted mode even on a popup
		// trigger.
		if(MfsGui.isRestrictedOperationMode())
		{
			// no popup menu while the application is in restricted operation mode
			return;
		}
		
		// Popup triggers are checked on press and release; a wheel move during the press
		// suppresses the menu.
		if((popup != null)&&(ev.isPopupTrigger()))
		{
			if(wheelMoved == false)			// use only not moving/rolling the WHEEL
			{
				popUpMenu(ev);				// pop up a menu
			}
		}
	}
	
	/* (非 Javadoc)
	 * @see java.awt.event.MouseWheelListener#mouseWheelMoved(java.awt.event.MouseWheelEvent)
	 */
	public void mouseWheelMoved(MouseWheelEvent e)
	{
		wheelMoved = true;
	}
	
	/* (非 Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent ev)
	{
		String  cmd = ev.getActionCommand();
		
		// View switching runs here on the event thread; start, stop and close go to the command
		// thread so stream calls do not block the GUI.
		if(cmd.equals(CMD_SWITCH_VIEW_PANE))
		{
			actHn_SwitchViewPane();
		}
		else if(cmd.equals(CMD_TO_ANOTHER_WINDOW))
		{
			actHn_AnotherWindow();
		}
		else
		{
			// Any other command, including ones this class does not know, reaches
			// processAppCommand, which ignores unknown commands.
			CommandExecutor.useCommandThread(() -> processAppCommand(cmd, null));
		}
	}
	
	/**
	 * Processes the start, stop and close commands.
	 *
	 * @param cmd as action command
	 * @param object unused
	 */
	public void processAppCommand(String cmd, Object object)
	{
		try
		{
			if(cmd.equals(CMD_START))
			{
				cmdHn_Start();
			}
			
			else if(cmd.equals(CMD_STOP))
			{
				cmdHn_Stop();
			}
			
			else if(cmd.equals(CMD_CLOSE))
			{
				cmdHn_Close();
			}
		}
		catch(StreamException ex)
		{
			// The format takes the command and the exception message; the warning is both logged
			// and shown to the user.
			String  msg = String.format(STR_CANT_EXEC, cmd, ex.getMessage());
			Log.warning(msg);

			MfsGui  mfsGui = MfsGui.getInstance();
			PopupMessage.warning(mfsGui, msg);
		}
	}
	
	
	/**
	 * Instantiates a new popup menu.
	 *
	 * @param pfmr for this popup menu
	 * @param pmVpPane for this popup menu
	 */
	PopupMenuOfVisualPanel(StreamPerformer pfmr, PopupMenuOfVisPnlPane pmVpPane)
	{
		this.pfmr = pfmr;
		this.pmVpPane = pmVpPane;
		
		// The console is fetched before setupGui, which is the last step of construction.
		console = Console.getInstance();
		
		setupGui();
	}
	
	/**
	 * Sets the mouse action handler for this popup menu.
	 *
	 * @param mactHn the new mouse action handler
	 */
	void setMouseActionHandler(MouseActionHandler  mactHn)
	{
		this.mactHn = mactHn;
	}
	
	
	/**
	 * Sets the video mixer for this popup menu.
	 *
	 * @param vidMix as the video mixer
	 */
	abstract void setVideoMixer(VideoMixer vidMix);
	
	
	/**
	 * Adds the stream-type-specified menu items to this popup menu.
	 *
	 * @param ev for popup menu
	 */
	protected abstract void addMenuItemsByStreamType(MouseEvent  ev);
	
	
	/**
	 * Command handler for 'start' command.
	 *
	 * @throws StreamException thrown if an error occurred
	 */
	protected abstract void cmdHn_Start() throws StreamException;
	
	/**
	 * Command handler for 'stop' command.
	 *
	 * @throws StreamException thrown if an error occurred
	 */
	protected abstract void cmdHn_Stop() throws StreamException;
	
	
	/**
	 * Command handler for 'close' command.
	 */
	protected abstract void cmdHn_Close();
	
	
	

	/**
	 * Sets up GUI for this popup menu (create menu, menu items, and children).
	 */
	private void setupGui()
	{
		// One popup and its items are created once and reused; popUpMenu empties and refills the
		// popup each time.
		this.popup = new JPopupMenu();
		
		// create popup menu items for tasks and controls to/for the owner selector
		this.itemStart = createPopupMenuItem(ITEM_START, CMD_START, this);
		this.itemStop  = createPopupMenuItem(ITEM_STOP, CMD_STOP, this);
		
		// create menu items to control the audio volume
		this.puAudVol = new PopupAudioVolume();
		this.menuAudVol = new JMenu(ITEM_VOLUME);
		this.menuAudVol.add(puAudVol);
		this.menuAudVol.addMouseListener(this);
		
		// create popup menu items for tasks and controls to/for the owner pane

		this.itemToMain     = createPopupMenuItem(ITEM_TO_MAIN, CMD_SWITCH_VIEW_PANE, this);
		// Main and list items share one command: switchViewPane toggles, so which item is shown
		// depends on the container.
		this.itemToList     = createPopupMenuItem(ITEM_TO_LIST, CMD_SWITCH_VIEW_PANE, this);
		this.itemToAnother  = createPopupMenuItem(ITEM_TO_ANOTHER, CMD_TO_ANOTHER_WINDOW, this);
		this.itemClose      = createPopupMenuItem(ITEM_CLOSE, CMD_CLOSE, this);
	}
	
	/**
	 * Creates an popup menu item and add a listener <code>listener</code> to it.
	 *
	 * @param text for the menu item
	 * @param cmd as action command
	 * @param listener to add to the menu item
	 * @return JMenuItem
	 */
	private JMenuItem createPopupMenuItem(String text, String cmd, ActionListener listener)
	{
		JMenuItem  item;
		
		item = new JMenuItem(text);
		item.setActionCommand(cmd);
		item.addActionListener(listener);
		
		return item;
	}
	
	/**
	 * Popup + stream-type-specified menu items.
	 *
	 * @param ev as mouse event
	 */
	private void popUpMenu(MouseEvent ev)
	{
		// always remove all current items
		this.popup.removeAll();
		
		// Without a VisualPanelContainer above the component, nothing is shown and the popup stays
		// empty from removeAll.
		VisualPanelContainer  container = getContainer(ev);
		
		if(container == null)
		{
			return;       // cannot show popup menu
		}

		// Only a VisualPanelPane gets the stream-type items; selector, frame and full-screen menus
		// offer view items only.
		if(container instanceof VisualPanelPane)
		{
			addMenuItemsOfVisualPanelPane(ev);
		}

		else if(container instanceof VisualPanelSelector)
		{
			addMenuItemsOfVisualPanelSelector(ev);

		}

		else if(container instanceof VisualPanelFrame)
		{
			addMenuItemsOfVisualPanelFrame(ev, (VisualPanelFrame) container);
		}

		else if(container instanceof FullScreenFrame)
		{
			FullScreenFrame  fullScreen = (FullScreenFrame) container;
			// The full-screen frame's source is cast to VisualPanelFrame; the frame, not this
			// class, handles VIEW_SWITCH.
			VisualPanelFrame  frame = (VisualPanelFrame) fullScreen.getSourceFrame();

			addMenuItemsOfFullScreenFrame(ev, frame);
		}

		// Shown at the mouse position relative to the component that got the event.
		popup.show(ev.getComponent(), ev.getX(), ev.getY());
	}
	
	/**
	 * Gets the container that includes the component that triggered <code>ev</code>.
	 *
	 * @param ev as mouse event to get the container
	 * @return VisualPanelContainer as the result container
	 */
	private VisualPanelContainer getContainer(MouseEvent  ev)
	{
		VisualPanelContainer  container = null;
		Component  comp = ev.getComponent();
		
		// The search starts at the parent, so the event's own component is never taken as the
		// container.
		for(comp = comp.getParent(); (comp != null); )
		{
			if(comp instanceof VisualPanelContainer)
			{
				container = (VisualPanelContainer) comp;
				break;
			}
			
			comp = comp.getParent();
		}
		
		return container;
	}
	
	/**
	 * Adds the stream-type-specified menu items to a JPopupMenu of a VisualPanelPane.
	 * @param ev as mouse event
	 */
	private void addMenuItemsOfVisualPanelPane(MouseEvent ev)
	{
		this.addMenuItemsByStreamType(ev);

		// The I/O settings menu is added only outside a session.
		if(!pmVpPane.isInSession())
		{
			// the I/O settings menu is added only outside a session
			pmVpPane.addIOSettingsMenuTo(popup);
			popup.addSeparator();
		}

		pmVpPane.addWindowMenuTo(popup);
		
		popup.add(itemToList);
		popup.add(itemToAnother);
	}
	
	/**
	 * Adds the stream-type-specified menu items to a JPopupMenu of a VisualPanelSelector.
	 * @param ev as mouse event
	 */
	private void addMenuItemsOfVisualPanelSelector(MouseEvent ev)
	{
		this.popup.add(itemToMain);
		this.popup.add(itemToAnother);
	}
	
	/**
	 * Adds the stream-type-specified menu items to a JPopupMenu of a VisualPanelFrame.
	 * @param ev as mouse event
	 */
	private void addMenuItemsOfVisualPanelFrame(MouseEvent ev, VisualPanelFrame frame)
	{
		// full screen view, and to main view items

		JMenuItem  item;

		// The frame is the listener here, so VIEW_SWITCH never reaches this class's
		// actionPerformed.
		item = createPopupMenuItem(ITEM_FULLSCREEN_VIEW, "VIEW_SWITCH", frame); 
		this.popup.add(item);
		this.popup.add(itemToMain);
	}
	
	/**
	 * Adds the stream-type-specified menu items to a JPopupMenu of a FullScreenFrame.
	 * @param ev as mouse event
	 */
	private void addMenuItemsOfFullScreenFrame(MouseEvent ev, VisualPanelFrame frame)
	{
		// window view item

		JMenuItem  item;

		item = createPopupMenuItem(ITEM_WINDOW_VIEW, "VIEW_SWITCH", frame);
		this.popup.add(item);
	}
	
	/**
	 * Actions process for [Switch to main/list view]. (fulfillment of [Switch between main and list views])
	 */
	private void actHn_SwitchViewPane()
	{
		mactHn.switchViewPane();
	}
	
	/**
	 * Actions process for [To another window]. 
	 */
	private void actHn_AnotherWindow()
	{
		mactHn.anotherWindow();
	}

}
