/*
 * Runs shutdown or reboot for both windows. Closing the main window shuts down. Closing the
 * console only hides it while the main window is visible. The sequence runs on a new thread, and
 * only after the console agrees to close the session. In order, it cleans up the app component,
 * disables both windows, saves console settings, shuts down the node, disposes both windows,
 * cleans up commands and, when rebooting, re-initializes the app component.
 */
package com.bralevio.gui;

import com.bralevio.api.system.MfsNode;
import com.bralevio.gui.console.Console;
import com.bralevio.gui.misc.CommandExecutor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

public class ShutdownController extends WindowAdapter implements Runnable {

  private static final String STR_THREAD_NAME = "MidField System Shutdown Controller"; //$NON-NLS-1$


  private MfsGui          mfsGui  = null;
  private Console         console = null;
  private boolean         isReboot = false;

  @Override
public void windowClosing(WindowEvent ev) {

    Object  srcObj = ev.getSource();

    if (srcObj == mfsGui) {

      shutdown();

    } else if (srcObj == console) {

      if (mfsGui.isVisible()) {

        console.setVisible(false);

      } else {

        shutdown();
      }
    }
  }

  @Override
public void run() {

    AppComponent  appComp = MfsGui.getAppComponent();
    appComp.cleanup();


    // The Swing steps are queued with invokeLater and never awaited, so the shutdown thread keeps
    // running past them.
    SwingUtilities.invokeLater(() -> {

      mfsGui.setEnabled(false);
      console.setEnabled(false);

    });


    console.saveWindowSettings();


    MfsNode  mfs = MfsNode.getInstance();
    mfs.shutdown();



    SwingUtilities.invokeLater(() -> {

      // A main window in full screen is restored first, so that its full-screen frame goes too.
      if (mfsGui.isFullScreenMode()) {
        mfsGui.switchScreenMode();
      }
      mfsGui.dispose();
      console.dispose();

    });

    CommandExecutor.cleanup();


    if (isReboot) {

      appComp.initialize();
    }
  }




  public ShutdownController(MfsGui mfsGui, Console console) {

    this.mfsGui  = mfsGui;
    this.console = console;

    this.mfsGui.addWindowListener(this);
    this.console.addWindowListener(this);

  }




  void shutdown() {

    isReboot = false;
    startShutdown();
  }


  void reboot() {

    isReboot = true;
    startShutdown();
  }


  private void startShutdown() {

    boolean  isOk = false;

    // If the console declines, no thread starts, although isReboot has already been changed.
    isOk = console.checkCloseSession();

    if (! isOk) { return; }


    Thread    thread  = new Thread(this, STR_THREAD_NAME);
    thread.start();

  }




}
