/*
 * Serves as the main display area, holding at most one VisualPanel in the centre of a
 * BorderLayout. When it holds no panel, it shows a north box (for the main menu) and a south box
 * (holding the mixer switch box) over a painted gradient background. Adding a panel hides both
 * boxes. Removing the panel shows them again and puts the main menu back into the north box. The
 * curVisPnlWrp field is the shared state: hasVisualPanel, paintComponent and VisualPanelManager's
 * placement choices all depend on it. The pane also accepts file drops and carries the popup menu
 * that new VisualPanels receive.
 */
package com.bralevio.gui;

import com.bralevio.api.stream.PreferredPlayoutModule;
import com.bralevio.gui.menu.MainMenu;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.visual.VisualPanel;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;

import javax.swing.Box;
import javax.swing.JPanel;

//=============================================================================
/**
 *  主要表示領域として VisualPanel を表示するパネル。
 */
public class VisualPanelPane
                extends JPanel
                implements VisualPanelContainer {

//-----------------------------------------------------------------------------
//  マウス関連定数

    /** 背景色（マウスオン） */
    public static final Color ON_MOUSE_COLOR = new Color(220, 255, 220);

    /** 背景色（マウスオフ） */
    public static final Color OFF_MOUSE_COLOR = new Color( 64,  64,  64);

//-----------------------------------------------------------------------------
//  背景色定数等

    /** フェイドアウト開始色 */
    private static final Color START_COLOR = new Color(80, 80, 80);

    /** フェイドアウト終了色 */
    private static final Color END_COLOR = Color.BLACK;

//-----------------------------------------------------------------------------
//  主要データ

    /** メインメニュー */
    private MainMenu mainMenu = null;

    /** 現在の VisualPanelWrapper */
    private VisualPanelWrapper curVisPnlWrp = null;

    /** 全画面モードならtrue */
    private boolean isFullScreen = false;

    /** 北側ボックス */
    private Box northBox = null;

    /** 南側ボックス */
    private Box southBox = null;

    /** ミキサースイッチボックス */
    private MixerSwitchBox mixSWBox = null;

    /** ポップアップメニュー */
    private PopupMenuOfVisPnlPane popupMenu = null;

    /** 直前のパネルサイズ */
    private Dimension dimPreSize = new Dimension();

    /** 現在のパネルサイズ */
    private Dimension dimCurSize = new Dimension();

    /** グラデーション色 */
    private GradientPaint verGradient = null;

    /** グラデーション色 */
    private GradientPaint horGradient = null;

    /** 透明度 */
    private AlphaComposite ac05 = AlphaComposite.getInstance(
                            AlphaComposite.SRC_OVER,  0.5f);

    /** 透明度 */
    private AlphaComposite ac10 = AlphaComposite.getInstance(
                            AlphaComposite.SRC_OVER,  1.0f);

//-----------------------------------------------------------------------------
//  VisualPanelContainer

    /**
     *  指定された VisualPanelWrapper オブジェクトを登録する。
     *  このメソッドは, アプリケーションからは呼び出されない。
     *
     *  @param vpWrp 追加が要求された VisualPanelWrapper オブジェクト
     *  @param point このメソッド中では無視される
     */
    public void addVisualPanel
                    (VisualPanelWrapper vpWrp, Point point) {

        // Nothing here removes an earlier panel. VisualPanelManager.moveToMainPane moves the
        // current panel to the selector before attaching a new one here.
        curVisPnlWrp = vpWrp;

        VisualPanel visPnl = vpWrp.getVisualPanel();

        visPnl.concealVideoCanvas();

        // The boxes are hidden so the VisualPanel fills the whole pane.
        northBox.setVisible(false);
        southBox.setVisible(false);

        // The point argument is ignored; the panel always takes the CENTER slot.
        add (visPnl, BorderLayout.CENTER);

        // The pane is already displayed, so the component change needs a revalidate for layout and
        // a repaint for display.
        revalidate();
        repaint();

    }   // addVisualPanel

    /**
     *  指定された VisualPanelWrapper オブジェクトを登録抹消する。
     *  このメソッドは, アプリケーションからは呼び出されない。
     *
     *  @param vpWrp 削除が要求された VisualPanelWrapper オブジェクト
     */
    public void removeVisualPanel(VisualPanelWrapper vpWrp) {

        // The menu is reinstalled into the north box before that box is shown again. The null
        // check covers the case where setMainMenu has not yet been called.
        if (mainMenu != null) {
            mainMenu.setInVisualPanelPane(northBox);
        }

        northBox.setVisible(true);
        southBox.setVisible(true);

        // This removes the panel of the wrapper passed in, not the one stored in curVisPnlWrp.
        VisualPanel visPnl = vpWrp.getVisualPanel();
        remove(visPnl);

        revalidate();
        repaint();

        // The reference is cleared so hasVisualPanel returns false, which makes the pending
        // repaint draw the gradient background.
        curVisPnlWrp = null;

    }   //removeVisualPanel

//-----------------------------------------------------------------------------
//  保護メソッド

    /**
     *  本クラスのオブジェクトを生成する。
     */
    VisualPanelPane() {

        // setupGui creates northBox, southBox, mixSWBox and popupMenu, which the other methods use
        // without null checks.
        setupGui();

    }   //VisualPanelPane

    /**
     *  ポップアップメニューを返す。
     *
     *  @return ポップアップメニュー
     */
    PopupMenuOfVisPnlPane getPopupMenuOfVisPnlPane() { return popupMenu; }

    /**
     *  メインメニューを設定する。
     *
     *  @param mainMenu メインメニュー
     */
    void setMainMenu(MainMenu mainMenu) {

        // The menu is stored so removeVisualPanel can put it back into the north box after a panel
        // leaves.
        this.mainMenu = mainMenu;
        this.mainMenu.setInVisualPanelPane(northBox);

    }   //setMainMenu

    /**
     *  VisualPanel をもっているかどうかを返す。
     *  @return VisualPanel をもっているならばtrue, 持っていないならばfalse
     */
    boolean hasVisualPanel() {

        // The result is true exactly when a wrapper is registered, that is, between addVisualPanel
        // and removeVisualPanel.
        boolean isOk = true;

        if (curVisPnlWrp == null) isOk = false;

        return isOk;

    }   //hasVisualPanel

    /**
     *  現在のVisualPanelWrapperを返す。
     *
     *  @return 現在のVisualPanelWrapper
     */
    VisualPanelWrapper getCurrentVisPnlWrapper() {

        return curVisPnlWrp;

    }   //getCurrentVisPnlWrapper

    /**
     *  音声等の出力経路であるミキサーまたは再生モジュールを返す。
     *
     *  @return ミキサーまたは再生モジュール
     */
    PreferredPlayoutModule.PlayoutModule getPlayoutModule() {

        // The playout module getter and setter only delegate to the mixer switch box.
        return mixSWBox.getPlayoutModule();

    }   //getPlayoutModule

    /**
     *  音声等の出力経路であるミキサーまたは再生モジュールを設定する。
     *
     *  @param playoutModule ミキサーまたは再生モジュール
     */
    void setPlayoutModule(PreferredPlayoutModule.PlayoutModule playoutModule) {

        mixSWBox.setPlayoutModule(playoutModule);

    }   //setPlayoutModule

    /**
     *  ミキサーフォーマットを標準状態にリセットする。
     */
    void resetStandardMixerFormat() { mixSWBox.reset(); }

//-----------------------------------------------------------------------------
//  JPanelメソッドオーバーライド

    /**
     *  パネルの内容を描画する。
     *
     *  @param g 描画用コンテキスト
     */
    protected void paintComponent(Graphics g) {

        // With a panel present, normal JPanel painting is used. Without one, the gradient covers
        // the whole pane in place of the plain background.
        if (hasVisualPanel()) {
            super.paintComponent(g);
        }
        else {
            paintBackground((Graphics2D)g);
        }

    }   //paintComponent

//-----------------------------------------------------------------------------
//  プライベートメソッド

    /**
     *  コンポーネントの配置設定と表示形態の設定を行う。
     */
    private void setupGui() {

        // ミキサー・スイッチボックス
        mixSWBox = new MixerSwitchBox();
        // The mixer box sits inside a horizontal box within the south box, so it appears only
        // while no panel is shown.
        mixSWBox.setBorder(GuiConstants.BDR_VISPNL_SOUTH);

        Box btnBox = Box.createHorizontalBox();
        btnBox.add(mixSWBox);

        // 外側ボックス
        northBox = Box.createVerticalBox();
        southBox = Box.createVerticalBox();
        southBox.add(btnBox);

        // レイアウト
        setLayout(new BorderLayout());
        // Only NORTH and SOUTH are filled here, leaving CENTER free for addVisualPanel.
        add (northBox, BorderLayout.NORTH);
        add (southBox, BorderLayout.SOUTH);

        // ドラッグ＆ドロップの対応
        FileDropHandler fileDropHandler = new FileDropHandler();
        // Files dropped on the pane are handled by FileDropHandler, with move as the default drop
        // action.
        DropTarget dropTarget = new DropTarget(this, fileDropHandler);
        dropTarget.setDefaultActions(DnDConstants.ACTION_MOVE);
        dropTarget.setActive(true);

        // ポップアップメニュー
        popupMenu = new PopupMenuOfVisPnlPane();
        // The same popup menu is also handed to each new VisualPanel by VisualPanelManager through
        // getPopupMenuOfVisPnlPane.
        addMouseListener(popupMenu);

    }   //setupGue

    /**
     *  パネルの内容を描画する。
     *
     *  @param g2 Graphics2D
     */
    private void paintBackground(Graphics2D g2) {

        // 新しいサイズの場合はグラデーション色を算出
        getSize(dimCurSize);
        // The gradients are rebuilt only when the size changes. Because dimPreSize starts at 0x0,
        // the first paint at any non-zero size builds them.
        if (!dimPreSize.equals(dimCurSize)) {

            dimPreSize.setSize(dimCurSize);

            // The vertical gradient runs from START_COLOR on row 0 to black on the last row; for a
            // height of 480 it ends at y=479.
            verGradient = new GradientPaint(
                                0.0f, 0.0f,                 START_COLOR,
                                0.0f, (float)dimCurSize.height -1, END_COLOR);

            horGradient = new GradientPaint(
                                0.0f, 0.0f,                 START_COLOR,
                                (float)dimCurSize.width -1, 0.0f, END_COLOR);

        }

        // 描画
        g2.setPaint(verGradient);
        g2.fillRect(0, 0, dimCurSize.width, dimCurSize.height);

        // The horizontal gradient is laid over at 50% opacity, which darkens toward the right as
        // well as the bottom.
        g2.setComposite(ac05);
        g2.setPaint(horGradient);
        g2.fillRect(0, 0, dimCurSize.width, dimCurSize.height);
        // Full opacity is restored so later drawing with the same Graphics is not half
        // transparent.
        g2.setComposite(ac10);

    }   //paintBackground

}   //VisualPanelPane

//=============================================================================
