package com.bralevio.gui.menu;

import com.bralevio.gui.console.ConsoleMenu;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * メインメニューインタフェース
 */
public interface MainMenu
	extends ActionListener {

	/**
	 * コンソールメニュー設定
	 * @param cnsMenu	コンソールメニュー
	 */
	public void setConsoleMenu(ConsoleMenu cnsMenu);

	/**
	 * 入ヴィジュアルパネルペインの設定
	 * @param comp		コンポーネント
	 */
	public void setInVisualPanelPane(JComponent comp);

	/**
	 * メインメニューのステータスを変更する。
	 * @param curStat		コンソールメニューのステータス
	 */
	public void changeMenuState(ConsoleMenu.MenuState curStat);

}
