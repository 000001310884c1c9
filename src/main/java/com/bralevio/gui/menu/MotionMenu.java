/*
 * A vertical box with a left-aligned title button above a menu pane, which opens and closes by
 * changing the pane's preferred height. A ViewMotionController listens on the title button and
 * drives the animation through startViewMotion and updateMotionImage. Other listeners added to the
 * title also receive each click. The pane can be swapped with removeMenuPane and setMenuPane.
 */
package com.bralevio.gui.menu;

import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.TextButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * モーションメニュークラス
 */
public class MotionMenu
	extends Box
	implements ViewMotionPerformer {

	/** メニューアニメーション間隔 */
	private static final int MOTION_INTERVAL = 16;

	/** メニューアニメーションの加速度 */
	private static final double MOTION_ACCELERATION = 0.4;

	/** メニュータイトルの高さ */
	private static final int MENU_TITLE_BUTTON_HEIGHT = 30;

	/** メニュータイトルボタン */
	private TextButton titleBtn = null;

	/** メニューパネル */
	private MenuPane menuPane = null;

	/** メニューパネルの大きさ */
	private Dimension dimMenuPane = null;

	/** モーションメニューの大きさ */
	private Dimension dimPref = null;

	/** ビューモーションコントローラ */
	private ViewMotionController viewCtlr = null;

	/**
	 * 不可視状態に遷移する。
	 */
	public void toInvisible() {
		// Takes effect only from the fully visible state; the controller ignores calls made during
		// an animation.
		viewCtlr.toInvisible();
	}

	/**
	 * 可視状態に遷移する。
	 */
	public void toVisible() {
		viewCtlr.toVisible();
	}

	/**
	 * モーションメニュータイトルにアクションリスナを追加する。
	 * @param listener		設定するアクションリスナ
	 */
	public void addActionListener(ActionListener listener) {
		titleBtn.addActionListener(listener);
	}

	/**
	 * モーションメニュータイトルからアクションリスナを削除する。
	 * @param listener		削除するアクションリスナ
	 */
	public void removeActionListener(ActionListener listener) {
		titleBtn.removeActionListener(listener);
	}

	/**
	 * アニメーション処理開始
	 */
	@Override
	public void startViewMotion() {

		// メニューサイズのセットアップ（メニュー非表示でもできるように固定サイズを使用）
		dimMenuPane = menuPane.getMenuPaneSize();

	}

	/**
	 * モーション画像更新
	 * @param visibleRate		可視率
	 */
	@Override
	public void updateMotionImage(double visibleRate) {

		// アニメーションの実装
		dimPref.width = dimMenuPane.width;
		// Height scales with the rate while width stays full; for a pane 130 high at rate 0.4 the
		// height becomes 52, and the cast drops fractions. The size saved by startViewMotion is
		// used because the pane's own size shrinks during the motion.
		dimPref.height = (int)(dimMenuPane.height * visibleRate);
		menuPane.setPreferredSize(dimPref);
		// revalidate makes the box lay out again with the new preferred size on each tick.
		revalidate();

	}

	/**
	 * コンストラクタ
	 * @param menu			メイン文字列
	 * @param menuPane		メニューパネル
	 */
	MotionMenu(String menu, MenuPane menuPane) {

		// The title is added before the pane so it sits above it in the vertical box. setupGui
		// also creates dimPref, which updateMotionImage reuses on every tick.
		super(BoxLayout.Y_AXIS);
		setupGui(menu);
		setMenuPane(menuPane);

	}

	/**
	 * テキストマウスロール色設定
	 * @param onMouse		マウスインジケータ上の色
	 * @param offMouse		マウスインジケータ外の色
	 */
	void setColors(Color onMouse, Color offMouse) {
		titleBtn.setOnMouseColor(onMouse);
		titleBtn.setOffMouseColor(offMouse);
	}

	/**
	 * メニューパネルを設定する。
	 * @param menuPane		設定するメニューパネル
	 */
	void setMenuPane(MenuPane menuPane) {

		// メニューの設定
		this.menuPane = menuPane;
		// Restores the pane to its full stored size, so a newly attached pane appears fully open
		// whatever height it had before.
		this.menuPane.setPreferredSize(menuPane.getMenuPaneSize());
		add(this.menuPane);

		// 再描画
		revalidate();
		repaint();

	}

	/**
	 * メニューパネルを削除する。
	 */
	void removeMenuPane() {

		// メニューの削除
		remove(menuPane);

		// 再描画
		revalidate();
		repaint();

	}

	/**
	 * メニュータイトルをクリックする。
	 */
	void doClick() {
		titleBtn.doClick();
	}

	/**
	 * メニューパネルが可視か否かを取得する。
	 * @return		メニューパネルが可視なら true
	 */
	boolean isMenuVisible() {
		// Reports the component's visibility flag, not the animation state.
		return menuPane.isVisible();
	}

	/**
	 * ＧＵＩ部品のセットアップ
	 */
	private void setupGui(String menu) {

		// ビューモーションコントローラ作成
		viewCtlr = new ViewMotionController(
							MOTION_INTERVAL,
							MOTION_ACCELERATION,
							this, true);

		// タイトルセトアップ
		titleBtn = new TextButton(menu, 0);
		titleBtn.setFont(GuiConstants.FONT_MENU_TITLE);
		Dimension dim = titleBtn.getPreferredSize();
		dim.height = MENU_TITLE_BUTTON_HEIGHT;
		titleBtn.setPreferredSize(dim);
		// The controller toggles the section on each title click; since it is created visible, the
		// first click starts a collapse.
		titleBtn.addActionListener(viewCtlr);		// イベントハンドラにコントローラをセット
		Box titleBox = Box.createHorizontalBox();	// 文字左寄せのため Box に一旦格納
		titleBox.add(titleBtn);
		titleBox.add(Box.createHorizontalGlue());
		add(titleBox);

		// 大きさの作成
		dimPref = new Dimension();

	}

}
