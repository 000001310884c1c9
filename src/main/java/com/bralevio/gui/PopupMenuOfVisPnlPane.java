/*
 * Builds and shows the context menu for the visual panel pane whenever a mouse event is the
 * platform popup trigger. All menu items are created once, in setupGui. Each trigger clears the
 * single popup and refills it in this order: system items; session items if the app component uses
 * the session menu, taking the in-session or out-of-session set according to isInSes; the I/O
 * settings submenu, but only outside a session; and window items that depend on full-screen mode.
 * Window-size and screen-mode commands are handled here. Every other command, which is the item's
 * own label, goes to ConsoleMenu.doActionOnEdt.
 */
package com.bralevio.gui;

import com.bralevio.api.stream.VideoFormat;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.gui.console.Console;
import com.bralevio.gui.console.ConsoleMenu;
import com.bralevio.gui.visual.VisualPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class PopupMenuOfVisPnlPane  implements ActionListener, MouseListener {


  /**
   * Each label is also used as the item's action command, so it has to be a string the console
   * menu acts on. Otherwise the click is forwarded with nothing to match it.
   */
  private static final String[] PMI_WINDOW     = {
      ConsoleMenu.STR_MI_CONSOLE,
      ConsoleMenu.STR_MI_SYSTEM_PROPERTY
  };

  private static final String[] PMI_OUT_OF_CONF     = {
      ConsoleMenu.STR_MI_OPEN_AND_JOIN,
      ConsoleMenu.STR_MI_JOIN_SES,
      ConsoleMenu.STR_MI_SES_HISTORY,
      ConsoleMenu.STR_MI_RELAY_SERVER
  };

  private static final String[] PMI_IN_SESSION = {
      ConsoleMenu.STR_MI_MESSAGE_EXCHANGE,
      ConsoleMenu.STR_MI_SAVE_SETTINGS,
      ConsoleMenu.STR_MI_OUTGOING_STREAM,
      ConsoleMenu.STR_MI_INCOMING_STREAM,
      ConsoleMenu.STR_MI_CLOSE_SES
  };


  private static final String STR_ADJUST_WINDOW_SIZE  = Messages.getString("PopupMenuOfVisPnlPane.0"); //$NON-NLS-1$
  private static final String STR_FULL_SCREEN_VIEW    = Messages.getString("PopupMenuOfVisPnlPane.1"); //$NON-NLS-1$
  private static final String STR_WINDOW_VIEW         = Messages.getString("PopupMenuOfVisPnlPane.2"); //$NON-NLS-1$
  private static final String STR_PMT_IO_SETTINGS     = Messages.getString("PopupMenuOfVisPnlPane.3"); //$NON-NLS-1$

  private static final String[] PMI_IO_SETTINGS = {
      ConsoleMenu.STR_MI_SETUP_NEW_IO,
      ConsoleMenu.STR_MI_IMPORT_IO,
      ConsoleMenu.STR_MI_EXPORT_IO,
      ConsoleMenu.STR_MI_SOURCE_NODE
  }; 



  /**
   * Both the full-screen item and the window-view item use CMD_SWITCH_SCREEN_MODE, because one
   * handler toggles the mode in either direction.
   */
  private static final String CMD_ADJUST_WINDOW_SIZE  = "CMD_ADJUST_WINDOW_SIZE";     //$NON-NLS-1$
  private static final String CMD_SWITCH_SCREEN_MODE  = "CMD_SWITCH_SCREEN_MODE";     //$NON-NLS-1$




  private MfsGui          mfsGui    = null;
  /**
   * One popup is reused: it is emptied and refilled on every trigger.
   */
  private JPopupMenu      popupMenu = null;

  private JMenuItem[]     systemMenuItems = null;
  private JMenuItem[]     outSesMenuItems = null;
  private JMenuItem[]     inSesMenuItems  = null;

  private JMenuItem       itemAdjWin    = null;
  private JMenuItem       itemFullScrn  = null;
  private JMenuItem       itemWinView   = null;
  private JMenu           menuIO        = null;

  /**
   * Chooses which session item set is shown, and hides the I/O submenu while true. Only
   * OUT_OF_SESSION and IN_SESSION change it; other states leave it as it was.
   */
  private boolean         isInSes   = false;


  public void changeMenuState(ConsoleMenu.MenuState menuStat) {

    switch (menuStat) {

    case OUT_OF_SESSION:
      isInSes = false;
      break;

    case IN_SESSION:
      isInSes = true;
      break;

    default:
      break;
    }
  }

  public boolean isInSession() {
    return isInSes;
  }

  public void addSystemMenuTo(JPopupMenu popupMenu) {

    for (JMenuItem item : systemMenuItems) {

      popupMenu.add(item);
    }

  }

  public void addSessionMenuTo(JPopupMenu popupMenu) {

    if (isInSes) {
      for (JMenuItem item : inSesMenuItems) {

        popupMenu.add(item);
      }
      
    } else {
      
      for (JMenuItem item : outSesMenuItems) {
        
        popupMenu.add(item);
      }
    }
  }

  public void addIOSettingsMenuTo(JPopupMenu popupMenu) {
    popupMenu.add(menuIO);
  }
  
  /**
   * In full screen only the window-view item is offered; in a window, adjust-size and full-screen
   * are offered instead.
   */
  public void addWindowMenuTo(JPopupMenu popupMenu) {

    if (mfsGui.isFullScreenMode()) {

      popupMenu.add(itemWinView);

    } else {

      popupMenu.add(itemAdjWin);
      popupMenu.add(itemFullScrn);
    }
  }



  @Override
public void mouseClicked(MouseEvent ev) {
  }

  @Override
public void mouseEntered(MouseEvent ev) {
  }

  @Override
public void mouseExited(MouseEvent ev) {
  }


  /**
   * Together with mouseReleased, this opens the menu on whichever event the platform reports as
   * the trigger.
   */
  @Override
public void mousePressed(MouseEvent ev) {

    if (ev.isPopupTrigger()) {
      evHn_PopupMenu(ev);
    }
  }

  /**
   * The popup trigger is checked on press and on release, because platforms differ on which event
   * reports it.
   */
  @Override
public void mouseReleased(MouseEvent ev) {

    if (ev.isPopupTrigger()) {
      evHn_PopupMenu(ev);
    }

  }


  /**
   * 
   * This is the event handler for ActionEvent which
   * came by GUI activities.
   * <p>
   * [ADJUST WINDOW SIZE], [FULL SCREEN VIEW] and [WINDOW VIEW] are
   * handled here; all other commands are dispatched to the console menu.
   * </p>
   * @see com.bralevio.gui.console.ConsoleMenu
   */
  @Override
public void actionPerformed(ActionEvent ev) {

    String  cmd = ev.getActionCommand();

    // Anything that is not one of the two local commands is treated as a console menu label.
    switch (cmd) {

    case CMD_ADJUST_WINDOW_SIZE:
      actHn_AdjustWindowSize();
      break;

    case CMD_SWITCH_SCREEN_MODE:
      actHn_SwitchScreenMode();
      break;

    default:
      actHn_DispatchToConsole(cmd);
      break;

    }

  }






  /**
   * mfsGui is fetched before setupGui, because the window items and handlers depend on it.
   */
  PopupMenuOfVisPnlPane() {

    mfsGui = MfsGui.getInstance();

    setupGui();
    isInSes = false;
  }



  private void setupGui() {

    popupMenu           = new JPopupMenu();

    systemMenuItems     = createPopupMenuItemArray(PMI_WINDOW);
    outSesMenuItems     = createPopupMenuItemArray(PMI_OUT_OF_CONF);
    inSesMenuItems      = createPopupMenuItemArray(PMI_IN_SESSION);
    
    itemAdjWin    = createPopupMenuItem(STR_ADJUST_WINDOW_SIZE, CMD_ADJUST_WINDOW_SIZE);
    itemFullScrn  = createPopupMenuItem(STR_FULL_SCREEN_VIEW, CMD_SWITCH_SCREEN_MODE);
    itemWinView   = createPopupMenuItem(STR_WINDOW_VIEW, CMD_SWITCH_SCREEN_MODE);

    JMenuItem[]  ioMenuItems = createPopupMenuItemArray(PMI_IO_SETTINGS);
    menuIO = new JMenu(STR_PMT_IO_SETTINGS);
    
    for (JMenuItem item : ioMenuItems) {

      menuIO.add(item);
    }
  }

  /**
   * Creates one menu item per label, using the label as action command;
   * empty labels leave a null entry.
   */
  private JMenuItem[] createPopupMenuItemArray(String[] labels) {

    // The result has the same length and order as the labels, so each index matches its label.
    JMenuItem[]  items = new JMenuItem[labels.length];


    for (int i = 0; i < labels.length; ++i) {

      if (labels[i].length() > 0) {

        items[i] = createPopupMenuItem(labels[i], labels[i]);

      } else {

        items[i] = null;
      }
    }

    return items;
  }

  /**
   * Every item reports back to this listener, so all clicks pass through actionPerformed.
   */
  private JMenuItem createPopupMenuItem(String text, String cmd) {

    JMenuItem item = new JMenuItem(text);
    item.setActionCommand(cmd);
    item.addActionListener(this);

    return item;
  }


  private void evHn_PopupMenu(MouseEvent ev) {
    
    // Clearing first keeps items from the previous popup from piling up, and lets the same item
    // objects be added again. A separator follows each group except the last, the window group.
    popupMenu.removeAll();
    addSystemMenuTo(popupMenu);
    popupMenu.addSeparator();
    
    AppComponent  appComp = MfsGui.getAppComponent();
    
    if (appComp.useSessionMenu()) {
      addSessionMenuTo(popupMenu);
      popupMenu.addSeparator();
    }
    
    if (! isInSes) {
      addIOSettingsMenuTo(popupMenu);
      popupMenu.addSeparator();
    }
        
    addWindowMenuTo(popupMenu);

    // The menu opens at the mouse position, relative to the component that received the event.
    popupMenu.show(ev.getComponent(), ev.getX(), ev.getY());

  }


  /**
   * 
   * <p>[cannot be invoked while FULL SCREEN VIEW]</p>
   */
  private void actHn_AdjustWindowSize() {


    // The target size is the default video size of the panel in the main pane, or the system mixer
    // format when there is none. If the pane already has that exact size, the window drops to its
    // minimum size, so repeated use toggles. For example, a target of 1280x720 with the pane at
    // 1280x720 gives the minimum size, while a pane at 1000x600 is packed to 1280x720.
    VisualPanelPane vpPane = mfsGui.getVisualPanelPane();

    Dimension dimCur = vpPane.getSize();
    int  fitWidth    = 0;
    int  fitHeight   = 0;


    VisualPanelWrapper  visPnlWrp = mfsGui.getVisuslPanelWrapperInMainPane();

    if (visPnlWrp != null) {

      VisualPanel   visPnl = visPnlWrp.getVisualPanel();
      Dimension     dimDef = visPnl.getDefaultVideoSize();
      fitWidth  = (int) dimDef.getWidth();
      fitHeight = (int) dimDef.getHeight();


    } else {

      SystemProperty  sp     = SystemProperty.getCurrentProperty();
      VideoFormat     vidFmt = sp.getSysVideoMixerFormat();
      fitWidth  = vidFmt.getWidth();
      fitHeight = vidFmt.getHeight();
    }


    if ((dimCur.width == fitWidth) && (dimCur.height == fitHeight)) {

      mfsGui.setSize(mfsGui.getMinimumSize());

    } else {


      Dimension suitableSize = new Dimension(fitWidth, fitHeight);
      // This preferred size is what pack uses to size the whole window around the pane.
      vpPane.setPreferredSize(suitableSize);
      // The sizes fixed at setup would win over the pane's in pack.
      mfsGui.getContentPane().setPreferredSize(null);
      mfsGui.setPreferredSize(null);
      mfsGui.pack();

    }

  }


  /**
   * This is the action handler for [FULL SCREEN VIEW] and [WINDOW VIEW].
   */
  private void actHn_SwitchScreenMode() {

    mfsGui.switchScreenMode();
  }


  private void actHn_DispatchToConsole(String cmd) {

    Console   console = Console.getInstance();
    ConsoleMenu  cnsMenu = console.getConsoleMenu();


    // The console menu is always fetched afresh from the Console singleton, and mfsGui is passed
    // as the context window.
    cnsMenu.doActionOnEdt(cmd, mfsGui);

  }


}
