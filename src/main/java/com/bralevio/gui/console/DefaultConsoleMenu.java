/*
 * Assembles the console menu bar from labels, item arrays and helpers inherited from ConsoleMenu.
 * It adds the system, session, audio-and-video and view-switch menus in that order, then pads
 * every menu title.
 */
package com.bralevio.gui.console;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * デフォルトのコンソール・メニュー. ConsoleMenu のラベル配列からメニュー・バーを組み立てる.
 */
public class DefaultConsoleMenu extends ConsoleMenu {

	/**
	 * Runs inside the ConsoleMenu constructor: uses no instance field of this class.
	 */
	protected JMenuBar createJMenuBar () {
		JMenuBar	menuBar = new JMenuBar ();

		JMenu		mnSys	= new JMenu (STR_MT_SYSTEM);
		createJMenuItems (new String [] { STR_MI_SYSTEM_PROPERTY, "", STR_MI_VERSION_INFO }, mnSys);	//$NON-NLS-1$
		menuBar.add (mnSys);

		// mnSes is an inherited field, so the base class keeps this session menu.
		mnSes = new JMenu (STR_MT_SESSION);
		createJMenuItems (MENU_SESSION, mnSes);
		// Applies the MENU_SESSION_IN_OUT_OF_SESSION visibility set to the session menu's items.
		setVisibleMenuItem (mnSes, MENU_SESSION_IN_OUT_OF_SESSION);
		menuBar.add (mnSes);

		JMenu		mnOp	= new JMenu (STR_MT_AUDIO_AND_VIDEO);
		createJMenuItems (MENU_OP_AND_SETTINGS, mnOp);
		menuBar.add (mnOp);

		JMenu		mnView	= new JMenu (STR_MT_VIEW_SWITCH);
		// The view-switch entries come first, then a separator, then the fixed view items.
		createViewSwitchMenu (mnView);
		mnView.addSeparator ();
		createJMenuItems (MENU_VIEW_SWITCH, mnView);
		menuBar.add (mnView);

		// Runs after all four menus are added, so each title gets exactly one MENU_SPACE on each
		// side.
		for (int i = 0; i < menuBar.getMenuCount (); i++) {
			JMenu menu = menuBar.getMenu (i);
			menu.setText (MENU_SPACE + menu.getText () + MENU_SPACE);
		}
		return menuBar;
	}


	/**
	 * The default menu has no application-specific items.
	 */
	protected void doAppActionOnEdt (String cmd, Component parent) {
	}
}
