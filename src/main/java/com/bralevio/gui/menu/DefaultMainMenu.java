/*
 * Builds a two-section sliding menu: a session section whose item list swaps between
 * out-of-session and in-session sets, and an audio/video settings section that starts collapsed. A
 * click on a section title reaches actHn_MotionMenu, which collapses the other section while the
 * title's own controller animates the clicked one. A click on an item is passed by its text to the
 * console menu, which must be supplied through setConsoleMenu first. setInVisualPanelPane colours
 * every title and item and attaches the menu panel to a host component.
 */
package com.bralevio.gui.menu;

import com.bralevio.gui.MfsGui;
import com.bralevio.gui.VisualPanelPane;
import com.bralevio.gui.console.ConsoleMenu;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.TextButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * デフォルトメインメニュークラス
 */
public class DefaultMainMenu
	implements MainMenu {

	/**
	 *  メニュータイトル: セッション
	 */
	private static final String STR_MMT_SESSION = ConsoleMenu.STR_MT_SESSION;

	/**
	 *  メニューアイテム: セッション外
	 */
	private static final String[] MMI_OUT_OF_SES = new String[] {
		ConsoleMenu.STR_MI_OPEN_AND_JOIN,
		ConsoleMenu.STR_MI_JOIN_SES,
		ConsoleMenu.STR_MI_SES_HISTORY,
		ConsoleMenu.STR_MI_RELAY_SERVER
	};

	/**
	 *  メニューアイテム: セッション中
	 */
	private static final String[] MMI_IN_SESSION = new String[] {
		ConsoleMenu.STR_MI_MESSAGE_EXCHANGE,
		ConsoleMenu.STR_MI_SAVE_SETTINGS,
		ConsoleMenu.STR_MI_OUTGOING_STREAM,
		ConsoleMenu.STR_MI_INCOMING_STREAM,
		ConsoleMenu.STR_MI_CLOSE_SES
	};

	/**
	 *  メニュータイトル: 設定関係
	 */
	private static final String STR_MMT_OP_AND_SETTINGS =
			ConsoleMenu.STR_MT_AUDIO_AND_VIDEO;

	/**
	 *  メニューアイテム: 設定関係
	 */
	private static final String[] MMI_OP_AND_SETTINGS = new String[] {
		ConsoleMenu.STR_MI_SETUP_NEW_IO,
		ConsoleMenu.STR_MI_IMPORT_IO,
		ConsoleMenu.STR_MI_EXPORT_IO,
		ConsoleMenu.STR_MI_SOURCE_NODE
	};

	/**
	 *  メニュー間隔
	 */
	private static final int STRUT_MENU_SPACE = 12;

	/**
	 *  メインメニューサイズ
	 */
	private static final Dimension DIM_MAIN_MENU =
			new Dimension(246, 226);

	/**
	 * メニュー透明度
	 */
	private static final float MENU_OPACITY = 0.95f;

	/** MFSグラフィックユーザインタフェース */
	private MfsGui mfsGui = null;

	/** コンソールメニュークラス */
	private ConsoleMenu cnsMenu = null;

	/** メニューパネル */
	private JPanel menuPanel = null;

	/** モーションメニュー: セッション */
	private MotionMenu mmSes = null;

	/** モーションメニュー: オペレーション */
	private MotionMenu mmOp = null;

	/** セッション外メニューパネル */
	private MenuPane mpOutOfSes = null;

	/** セッション中メニューパネル */
	private MenuPane mpInSes = null;

	/** モーションメニュー配列:（クリック連動用） */
	private MotionMenu[] mmArray = null;

	/** テキストボタン配列:（マウス色連動用） */
	private TextButton[] mmItemArray = null;

	/**
	 * コンストラクタ
	 */
	public DefaultMainMenu() {

		// 変数セットアップ
		mfsGui = MfsGui.getInstance();

		// ＧＵＩ生成
		setupGui();

	}

	/**
	 * コンソールメニュー設定
	 * @param cnsMenu	コンソールメニュー
	 */
	@Override
	public void setConsoleMenu(ConsoleMenu cnsMenu) {
		// Must be set before any item click, since actionPerformed forwards every item command to
		// this menu.
		this.cnsMenu = cnsMenu;
	}

	/**
	 * 入ヴィジュアルパネルペインの設定
	 * @param comp		コンポーネント
	 */
	@Override
	public void setInVisualPanelPane(JComponent comp) {

		// 境界セット
		menuPanel.setBorder(GuiConstants.BDR_VISPNL_NORTH);

		// 各色をセット（マウス位置の色など）
		for (MotionMenu mm: mmArray)
			mm.setColors(
					VisualPanelPane.ON_MOUSE_COLOR,
					Color.WHITE);
		// mmItemArray holds the buttons of all three panes, including the one not currently
		// attached, so colours set here stay right after changeMenuState swaps panes.
		for (TextButton mmItem: mmItemArray) {
			mmItem.setOnMouseColor(VisualPanelPane.ON_MOUSE_COLOR);
			mmItem.setOffMouseColor(Color.WHITE);
		}

		//コンポーネントへ追加
		comp.add(menuPanel);

	}

	/**
	 * メインメニューのステータスを変更する。
	 * @param curStat		コンソールメニューのステータス
	 */
	@Override
	public void changeMenuState(ConsoleMenu.MenuState curStat) {

		// セッション展開
		if (!mmSes.isMenuVisible())
			mmSes.doClick();

		// メニュー差し替え
		mmSes.removeMenuPane();
		// If the session section reported itself hidden, the simulated title click above starts
		// its opening animation and, through actionPerformed, collapses the settings section. The
		// old pane is removed before the new one is added. Any state other than the two handled
		// leaves the session section with no pane.
		switch (curStat) {
		case OUT_OF_SESSION:
			mmSes.setMenuPane(mpOutOfSes);
			break;
		case IN_SESSION:
			mmSes.setMenuPane(mpInSes);
			break;
		default:
			break;
		}

	}

	/**
	 * メインメニューアクションイベントハンドラ
	 * @param ev	アクションイベント
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {

		String cmd = ev.getActionCommand();
		// A command equal to a section title means a title click. Every other command is an item's
		// text and goes to the console menu together with the GUI instance.
		if (cmd.equals(STR_MMT_SESSION)) {
			actHn_MotionMenu(mmSes);
		} else if (cmd.equals(STR_MMT_OP_AND_SETTINGS)) {
			actHn_MotionMenu(mmOp);
		} else {
			// コンソールメニューのドライバを動作
			cnsMenu.doActionOnEdt(cmd, mfsGui);
		}

	}

	/**
	 * ＧＵＩコンポーネントセットアップ
	 */
	private void setupGui() {

		// メニューアイテムのリストを作成
		List<TextButton> lsMmItem = new ArrayList<TextButton>();

		// メニューパネルを作成
		mpOutOfSes = new MenuPane(MMI_OUT_OF_SES, lsMmItem, this);
		// All three panes append their buttons to the same list, so it ends with 4 + 5 + 4 = 13
		// buttons, which later becomes mmItemArray.
		mpInSes = new MenuPane(MMI_IN_SESSION, lsMmItem, this);
		MenuPane mpBoxSystem = new MenuPane(MMI_OP_AND_SETTINGS, lsMmItem, this);

		// モーションメニューを生成
		mmSes = new MotionMenu(STR_MMT_SESSION, mpOutOfSes);
		mmSes.addActionListener(this);

		mmOp = new MotionMenu(STR_MMT_OP_AND_SETTINGS, mpBoxSystem);
		mmOp.addActionListener(this);
		// The controller starts in the visible state, so this starts collapsing the settings
		// section at once while the session section stays open.
		mmOp.toInvisible();
		// Both sections are listed here so actHn_MotionMenu can close whichever one was not
		// clicked.
		mmArray = new MotionMenu[2];
		mmArray[0] = mmSes;
		mmArray[1] = mmOp;

		// メニューアイテムの配列化
		mmItemArray = new TextButton[lsMmItem.size()];
		lsMmItem.toArray(mmItemArray);

		// メニューボックス作成
		Box box = Box.createVerticalBox();
		box.add(Box.createVerticalStrut(STRUT_MENU_SPACE));
		box.add(mmSes);
		box.add(Box.createVerticalStrut(STRUT_MENU_SPACE));
		box.add(mmOp);

		// パネルにボックスをセット
		menuPanel = new JPanel(new BorderLayout());
		menuPanel.add(box, BorderLayout.NORTH);
		// The panel paints no background of its own and keeps a fixed preferred size of 246 by
		// 226.
		menuPanel.setPreferredSize(DIM_MAIN_MENU);
		menuPanel.setOpaque(false);

	}

	/**
	 * メインメニューがクリックされたときの動作
	 * ・他のメニューを閉じる
	 * @param mmClicked		クリックされたメインメニュー
	 */
	private void actHn_MotionMenu(MotionMenu mmClicked) {

		// Only sections other than the clicked one are closed. The clicked section's own toggle
		// comes from its controller, which listens on the same title button.
		for (MotionMenu mm: mmArray) {
			if (mm != mmClicked)
				mm.toInvisible();
		}

	}

}
