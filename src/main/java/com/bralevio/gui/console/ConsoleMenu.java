/*
 * Builds and drives the console's menu bar: a subclass supplies the bar through createJMenuBar and
 * fills its menus with createJMenuItems and createViewSwitchMenu, and each item sends its action
 * command back to actionPerformed. doActionOnEdt dispatches on that command string, which equals
 * the item's localized label, to the session handler, the stream handler or the Console window,
 * and passes any unmatched command to the subclass's doAppActionOnEdt. setup must run before any
 * action fires, because those handlers start as null. changeMenuState passes the session state on
 * to the main and popup menus and enables only the session items that suit that state.
 */
package com.bralevio.gui.console;

import com.bralevio.api.stream.SegmentIo;
import com.bralevio.gui.PopupMenuOfVisPnlPane;
import com.bralevio.gui.dialog.session.SesHistory;
import com.bralevio.gui.menu.MainMenu;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public abstract class ConsoleMenu implements ActionListener, MenuListener {
	/**
	 * Each label is also the action command of its item, and doActionOnEdt compares commands with
	 * equals in a fixed order. If two keys resolve to the same text, the earlier branch always
	 * wins.
	 */
	public static final 	String			STR_MT_SYSTEM					= Messages.getString ("ConsoleMenu.8");	// $NON-NLS-1$
	public static final	String			STR_MI_SYSTEM_PROPERTY		= Messages.getString ("ConsoleMenu.16");	// $NON-NLS-1$
	public static final	String			STR_MI_VERSION_INFO			= Messages.getString ("ConsoleMenu.12");	// $NON-NLS-1$
	public static final 	String			STR_MT_SESSION					= Messages.getString ("ConsoleMenu.0");	// $NON-NLS-1$
	public static final	String			STR_MI_OPEN_AND_JOIN			= Messages.getString ("ConsoleMenu.1");	// $NON-NLS-1$
	public static final	String			STR_MI_JOIN_SES				= Messages.getString ("ConsoleMenu.3");	// $NON-NLS-1$
	public static final	String			STR_MI_SES_HISTORY			= Messages.getString ("ConsoleMenu.9");	// $NON-NLS-1$  
	public static final	String			STR_MI_RELAY_SERVER			= Messages.getString ("ConsoleMenu.24");	// $NON-NLS-1$  
	public static final	String			STR_MI_MESSAGE_EXCHANGE		= Messages.getString ("ConsoleMenu.4");	// $NON-NLS-1$  
	public static final	String			STR_MI_SAVE_SETTINGS			= Messages.getString ("ConsoleMenu.10");	// $NON-NLS-1$  
	public static final	String			STR_MI_OUTGOING_STREAM		= Messages.getString ("ConsoleMenu.6");	// $NON-NLS-1$  
	public static final	String			STR_MI_INCOMING_STREAM		= Messages.getString ("ConsoleMenu.7");	// $NON-NLS-1$  
	public static final	String			STR_MI_CLOSE_SES				= Messages.getString ("ConsoleMenu.2");	// $NON-NLS-1$  
	public static final 	String			STR_MT_AUDIO_AND_VIDEO		= Messages.getString ("ConsoleMenu.5");	// $NON-NLS-1$  
	public static final	String			STR_MI_SETUP_NEW_IO			= Messages.getString ("ConsoleMenu.11");	// $NON-NLS-1$  
	public static final	String			STR_MI_IMPORT_IO				= Messages.getString ("ConsoleMenu.17");	// $NON-NLS-1$  
	public static final	String			STR_MI_EXPORT_IO				= Messages.getString ("ConsoleMenu.23");	// $NON-NLS-1$  
	public static final	String			STR_MI_SOURCE_NODE			= Messages.getString ("ConsoleMenu.14");	// $NON-NLS-1$  
	public static final 	String			STR_MT_VIEW_SWITCH			= Messages.getString ("ConsoleMenu.25");	// $NON-NLS-1$  
	public static final	String			STR_MI_MAIN_WINDOW			= Messages.getString ("ConsoleMenu.22");	// $NON-NLS-1$  
	public static final	String			STR_MI_RESOURCE_MONITOR		= Messages.getString ("ConsoleMenu.13");	// $NON-NLS-1$  
	public static final	String			STR_MI_CONSOLE				= Messages.getString ("ConsoleMenu.15");	// $NON-NLS-1$  
	public static final	String			STR_MI_SCREEN_MODE			= Messages.getString ("ConsoleMenu.21");	// $NON-NLS-1$  


	/**
	 * Full layout of the session menu in display order. Each empty string becomes a separator in
	 * createJMenuItem rather than an item.
	 */
	protected static final String [] MENU_SESSION							= new String [] {
																								STR_MI_OPEN_AND_JOIN,
																								STR_MI_JOIN_SES,
																								STR_MI_SES_HISTORY,
																								STR_MI_RELAY_SERVER,
																								"", 														// $NON-NLS-1$
																								STR_MI_MESSAGE_EXCHANGE,
																								STR_MI_SAVE_SETTINGS,
																								STR_MI_OUTGOING_STREAM,
																								STR_MI_INCOMING_STREAM,
																								"",														// $NON-NLS-1$
																								STR_MI_CLOSE_SES	};	
	/**
	 * Session items left enabled while no session is open; every other item in the session menu is
	 * disabled by setVisibleMenuItem.
	 */
	protected static final String [] MENU_SESSION_IN_OUT_OF_SESSION = new String [] {
																								STR_MI_OPEN_AND_JOIN,
																								STR_MI_JOIN_SES,
																								STR_MI_SES_HISTORY,
																								STR_MI_RELAY_SERVER	};
	/**
	 * Session items left enabled while a session is open, so the open and join entries are
	 * disabled in that state.
	 */
	protected static final String [] MENU_SESSION_IN_SESSION				= new String [] {
																								STR_MI_MESSAGE_EXCHANGE,
																								STR_MI_OUTGOING_STREAM,
																								STR_MI_INCOMING_STREAM,
																								STR_MI_SAVE_SETTINGS,
																								STR_MI_CLOSE_SES	};
	protected static final String [] MENU_OP_AND_SETTINGS					= new String [] {
																								STR_MI_SETUP_NEW_IO,
																								STR_MI_IMPORT_IO,
																								STR_MI_EXPORT_IO,
																								STR_MI_SOURCE_NODE 	}; 
	protected static final String [] MENU_VIEW_SWITCH 						= new String [] {
																								STR_MI_SCREEN_MODE	};
	protected static final String		 MENU_SPACE 								= "  ";													// $NON-NLS-1$
 

	public static enum 	MenuState {
		OUT_OF_SESSION,
		IN_SESSION,																															
	}


	/**
	 * Starts as null and must be assigned by a subclass before changeMenuState is called, because
	 * setVisibleMenuItem reads its components.
	 */
	protected	JMenu			 			mnSes						= null;

	private Console					mainWnd					= null;
	private	ActHnStream				actHnStm	   			= null;
	private	ActHnSession			actHnSes					= null;
	private	MainMenu		 			mainMenu					= null;
	private	PopupMenuOfVisPnlPane 	popupMenu		  		= null;
	private	MenuState				menuStat					= null;	
	private	JMenuBar					menuBar					= null;
	private	JCheckBoxMenuItem		chkResMon		  		= null;
	private	JCheckBoxMenuItem		chkMainWnd		  		= null;


	protected abstract JMenuBar createJMenuBar();					
	protected abstract void doAppActionOnEdt (String cmd, Component parent);

	
	/**
	 * createJMenuBar runs from this constructor, before subclass field initializers and
	 * constructor bodies have run, so an override cannot rely on the subclass's own instance
	 * fields.
	 */
	public ConsoleMenu () {
		menuStat = MenuState.OUT_OF_SESSION;
		menuBar  = createJMenuBar ();
	}


	/**
	 * Stores the three collaborators that doActionOnEdt, restartSession and restartStreams call.
	 * It must be called before any menu action or restart.
	 */
	public void setup (
					Console	mainWnd,
					ActHnSession	actHnSes,
					ActHnStream		actHnStm
	) {		// PRE: mainWnd != null		  POST: FIELD mainWnd = arg mainWnd
		this.mainWnd  = mainWnd;
		this.actHnSes = actHnSes;
		this.actHnStm = actHnStm;
	}

	
	public void setMainMenu (MainMenu	 mainMenu)			{ this.mainMenu   = mainMenu; 	  }
	public void setPopupMenuOfVisPnlPane (PopupMenuOfVisPnlPane	 popupMenu)	{ this.popupMenu  = popupMenu; 	  }


	/**
	 * Delegates to the session handler; setup must have supplied it.
	 */
	public void restartSession (
					Component	 parent,
					SesHistory	 sesHis
	) {	
		actHnSes.restartSession (parent, sesHis);
	}


	/**
	 * Delegates to the stream handler's automatic restart with the given segment I/O array; setup
	 * must have supplied the handler.
	 */
	public void restartStreams (
					Component		 parent,
					SegmentIo []	 segIos
	) {	
		actHnStm.restartAuto (parent, segIos);
	}


	/**
	 * The main menu is optional and skipped when unset, while the popup menu is always told. The
	 * session menu is then re-enabled item by item from the list that matches the state.
	 */
	public void changeMenuState (MenuState	menuStat)	{	
		if ( mainMenu != null)
			mainMenu.changeMenuState (menuStat);
		popupMenu.changeMenuState (menuStat);

		// POST: Effect of performance of menu operations on state of menu items

		switch (menuStat) {																			 	
		 	case OUT_OF_SESSION:																			
				setVisibleMenuItem (mnSes,  MENU_SESSION_IN_OUT_OF_SESSION);				
			 	break;																						
			case IN_SESSION: 																				
				setVisibleMenuItem (mnSes,  MENU_SESSION_IN_SESSION);								
				break;																						
			default:																							
				break;																						
		}																								
	}																									
	


	/**
	 * Dispatches by label text, because createJMenuItem sets each command to its label and the
	 * check box items keep their text as their command. Commands are grouped by the system,
	 * session, audio and video, and view menus, and anything unmatched goes to the subclass.
	 */
	public void doActionOnEdt (String cmd, Component parent) {
		// PRE: cmd != null	  POST: Action corresponding to cmd has performed
		
		if (cmd.equals (STR_MI_SYSTEM_PROPERTY))				mainWnd.actHn_SystemProperty (parent); 	
		else if (cmd.equals (STR_MI_VERSION_INFO))			mainWnd.actHn_VersionIfno ();    	
		
		else if (cmd.equals (STR_MI_OPEN_AND_JOIN))    			actHnSes.openSession 		(parent);		
		else if (cmd.equals (STR_MI_JOIN_SES))  						actHnSes.joinSession 		(parent);
		else if (cmd.equals (STR_MI_SES_HISTORY))  					actHnSes.sessionHistory 	(parent);
		else if (cmd.equals (STR_MI_RELAY_SERVER))  					actHnSes.relayServer		(parent);
		else if (cmd.equals (STR_MI_MESSAGE_EXCHANGE))  		actHnSes.messageExchange	(parent);
		else if (cmd.equals (STR_MI_SAVE_SETTINGS))  			actHnSes.saveSettings		(parent);
		else if (cmd.equals (STR_MI_OUTGOING_STREAM))  			actHnSes.outgoingStream		(parent);
		else if (cmd.equals (STR_MI_INCOMING_STREAM))  			actHnSes.incomingStream		(parent);
		else if (cmd.equals (STR_MI_CLOSE_SES))  					actHnSes.closeSession		(parent);
				
		else if (cmd.equals (STR_MI_SETUP_NEW_IO))  				actHnStm.newStream	 		(parent);
		else if (cmd.equals (STR_MI_IMPORT_IO))  					actHnStm.importIO	 			(parent);
		else if (cmd.equals (STR_MI_EXPORT_IO))  					actHnStm.exportIO	 			(parent);
		else if (cmd.equals (STR_MI_SOURCE_NODE))				mainWnd.actHn_EditAddressList	(parent);
				
		else if (cmd.equals (STR_MI_MAIN_WINDOW))  			mainWnd.actHn_MainWindow		();
		else if (cmd.equals (STR_MI_RESOURCE_MONITOR))  		mainWnd.actHn_ResourceMonitor	();
		else if (cmd.equals (STR_MI_CONSOLE))  					mainWnd.actHn_Console		  	();
		else if (cmd.equals (STR_MI_SCREEN_MODE))  				mainWnd.actHn_ScreenMode		();
		
		else doAppActionOnEdt (cmd, parent);
	}
	
	
	/**
	 * The Console window is passed as the parent for any dialogs that the chosen handler opens.
	 */
	public void actionPerformed (ActionEvent ev) {		   
		String cmd = ev.getActionCommand ();
		doActionOnEdt (cmd, mainWnd);
	}
	
	
	public	void menuCanceled (MenuEvent  ev) { }
	 
	
	public	void menuDeselected (MenuEvent  ev) { }
	
	
	/**
	 * Refreshes the check boxes from the window's actual visibility each time the view menu opens,
	 * so their ticks match windows that were shown or hidden by other means.
	 */
	public	void menuSelected (MenuEvent  ev) {
		evHn_ViewSwitch ();
	}
	

	JMenuBar getMenuBar ()
	{ return menuBar; }
	
	/**
	 * Registers this object as the menu's listener so that menuSelected can sync the check boxes,
	 * and registers it as the action listener of both items. This method must run before the view
	 * menu is opened, because evHn_ViewSwitch uses both check boxes.
	 */
	protected void createViewSwitchMenu (JMenu mnView) {
		
		mnView.addMenuListener (this);
		 
		chkMainWnd = new JCheckBoxMenuItem (STR_MI_MAIN_WINDOW);
		chkMainWnd.addActionListener (this);
		mnView.add (chkMainWnd);		

		
		chkResMon = new JCheckBoxMenuItem (STR_MI_RESOURCE_MONITOR);
		chkResMon.addActionListener (this);
		mnView.add (chkResMon);		
	}
	
	
	/**
	 * Adds the labels in array order; an empty label adds a separator at that position.
	 */
	protected void createJMenuItems (String [] strLabels, JMenu menu) {
		// PRE: menu != null  POST: Items labeled strLabels were added into menu
		for (String label : strLabels)
			createJMenuItem (label, menu);
	}
	
	
	/**
	 * Only enables or disables items and never hides them. Separators are not JMenuItems, so they
	 * are skipped; an item is enabled only if its text exactly equals one of the strings given.
	 */
	protected void setVisibleMenuItem (
					JMenu		menu, 
					String []	strItems
	) {		// PRE: menu, strItem != null   POST: Enabled state of the items was set
			
		for (Component comp : menu.getMenuComponents ()) {
			if (comp instanceof JMenuItem) {
				JMenuItem	jmItem  = (JMenuItem) comp;
				boolean		itemVis = false;
				
				String text = jmItem.getText ();
				for (String strItem : strItems) {
					if (text.equals (strItem)) {
						itemVis = true;
						break;
					}
				}
				// Items missing from the list are disabled, so passing an empty array disables
				// every item in the menu.
				jmItem.setEnabled (itemVis);
			}	
		}	
	}	
	
	
	private void createJMenuItem (String label, JMenu menu) {
		// A zero-length label marks a separator, as the empty entries in the session menu array
		// show.
		if (label.length () > 0) {
			JMenuItem jmItem = null;
			
			jmItem = new JMenuItem (label);
			// Setting the command to the label is what lets doActionOnEdt recognise the item.
			jmItem.setActionCommand (label);
			jmItem.addActionListener (this);
			menu.add (jmItem);		
		}
		else
			menu.addSeparator ();
	}
	

	/**
	 * Mirrors the current visibility of the resource monitor and the main window into the check
	 * boxes without firing their actions.
	 */
	private void evHn_ViewSwitch () {
		chkResMon.setSelected (mainWnd.isResourceMonitorVisible ());
		chkMainWnd.setSelected (mainWnd.isMainWindowVisible ());
	}
}
