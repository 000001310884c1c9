/*
 * Stacks one fixed-height text button per item string and wires each to a given listener. It
 * records the pane's natural size once, at construction, so animation code can use that size while
 * the pane is shrunk or detached.
 */
package com.bralevio.gui.menu;

import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.TextButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JWindow;

/**
 * メニューパネルクラス
 */
public class MenuPane
	extends JPanel {

	/**
	 * メニューボタンの高さ
	 */
	private static final int MENU_BUTTON_HEIGHT = 26;	// テキストボタンの高さ

	/**
	 * テキストの左マージン
	 */
	private static final int LEFT_MARGIN_OF_TEXT = 10;

	/**
	 * 大きさ
	 */
	private Dimension dimPref = null;

	/**
	 * コンストラクタ
	 * @param items			テキストボタンとなる文字列の配列
	 * @param lsMmItem		メニューアイテムリスト（マウスインジケータに依存する機能用）
	 * @param listener		マウス部分を動作させるリスナ
	 */
	MenuPane(String[] items, List<TextButton> lsMmItem, ActionListener listener) {

		// ボックスにメニューボタンをセット
		Box box = Box.createVerticalBox();
		for (String item: items) {
			TextButton btn = createMenuButton(item, listener);
			box.add(btn);
			// Each button is also appended to the caller's list, which lets the owner recolour
			// items across several panes.
			lsMmItem.add(btn);
		}

		// パネルにボックスをセット
		setLayout(new BorderLayout());
		add(box, BorderLayout.NORTH);

		// 透明化
		setOpaque(false);

		// メニューパネルサイズの固定
		fixMenuPaneSize();

	}

	/**
	 * メニューパネルの大きさを取得する。
	 * @return	メニューパネルの大きさ
	 */
	Dimension getMenuPaneSize() {
		return dimPref;
	}

	/**
	 * メニューボタンを作成する。
	 * @param item			メニューの項目
	 * @param listener		テキストボタンに設定するリスナ
	 * @return				作成されたメニューボタン
	 */
	private TextButton createMenuButton(String item, ActionListener listener) {
		TextButton btn = new TextButton(item, LEFT_MARGIN_OF_TEXT);
		btn.setFont(GuiConstants.FONT_MENU_ITEM);
		Dimension dim = btn.getPreferredSize();
		// Only the height is forced; the width stays the button's own preferred width.
		dim.height = MENU_BUTTON_HEIGHT;
		btn.setPreferredSize(dim);
		btn.addActionListener(listener);
		return btn;
	}

	/**
	 * メニューパネルの大きさを固定する。
	 */
	private void fixMenuPaneSize() {
		// Packing inside a throwaway window lays the pane out at its preferred size without
		// showing it; the size is read, then the pane is detached and the window disposed. With
		// five items and no insets the height is 5 × 26 = 130.
		JWindow window = new JWindow();
		window.add(this);
		window.pack();
		dimPref = getSize();
		window.remove(this);
		window.dispose();
	}

}
