package com.bralevio.gui;

import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.TriangleButton;
import com.bralevio.gui.visual.VisualPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

//=============================================================================
/**
 *  複数の VisualPanel を縦に並べて表示し, ロールして選択するパネル。
 */
public class VisualPanelSelector
                extends JPanel
                implements VisualPanelContainer, LayoutManager,
                           ActionListener,
                           MouseWheelListener, ComponentListener {

//-----------------------------------------------------------------------------
//  定数

    /** ROLLING_UP コマンド */
    private static final String CMD_ROLLING_UP   = "ROLLING_UP";

    /** ROLLING_DOWN コマンド */
    private static final String CMD_ROLLING_DOWN = "ROLLING_DOWN";

    /** ウィンドウサイズに対する VisualPanelSelector の幅の比率 */
    private static final int WIDTH_FRACTION = 4;

    /** VisualPanelSelector の最大幅 */
    private static final int MAX_WIDTH =
                                    GuiConstants.DEF_CONTENT_PANE_SIZE.width
                                            / WIDTH_FRACTION;

    /** VisualPanel オブジェクトの余白 */
    private static final int MARGIN = 4;

//-----------------------------------------------------------------------------
//  主要データ

    /** ロールボタン 上 */
    private TriangleButton btnUp   = null;

    /** ロールボタン 下 */
    private TriangleButton btnDown = null;

    /** VisualPanel の表示用 JPanel */
    private JPanel pnlVisPnl = null;

    /** VisualPanel の表示順を管理する List */
    private List<VisualPanel> lsVisPnl = null;

//-----------------------------------------------------------------------------
//  VisualPanelContainer

    /**
     *  指定された VisualPanelWrapper オブジェクトを登録する。
     *  このメソッドは, アプリケーションからは呼び出されない。
     *
     *  @param vpWrp 追加が要求された VisualPanelWrapper オブジェクト
     *  @param insPnt 自コンテナ内での表示位置
     */
    public void addVisualPanel
                    (VisualPanelWrapper vpWrp, Point insPnt) {

        VisualPanel visPnl = vpWrp.getVisualPanel();

        visPnl.concealVideoCanvas();
        // The selector is hidden while empty, so adding a panel makes it visible again.
        if (!isVisible()) setVisible(true);

        // List changes, layout and rolling all lock on lsVisPnl so that order and positions stay
        // consistent.
        synchronized (lsVisPnl) {
            addToVisualPanelList (visPnl, insPnt);
        }

        // The list sets the display order, while the Swing child list only makes the panel part of
        // pnlVisPnl.
        pnlVisPnl.add(visPnl);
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

        VisualPanel visPnl = vpWrp.getVisualPanel();

        synchronized (lsVisPnl) {
            lsVisPnl.remove(visPnl);
        }

        pnlVisPnl.remove(visPnl);

        pnlVisPnl.revalidate();
        pnlVisPnl.repaint();

        int count = pnlVisPnl.getComponentCount();
        // The selector hides itself once its last panel is removed.
        if (count == 0) setVisible(false);
        else {
            revalidate();
            repaint();
        }

    }   //removeVisualPanel

//-----------------------------------------------------------------------------
//  LayoutManager メソッド

    /**
     *  レイアウトの対象とするコンポーネントを登録する。このオブジェクトではこ
     *  のメソッドは不要であるが, LayoutManager インターフェースを実装している
     *  ので, 空メソッドにしている。
     *
     *  @param name コンポーネントの名前
     *  @param comp 配置するコンポーネント
     */
    public void addLayoutComponent(String name, Component comp) { }

    /**
     *  レイアウトの対象とするコンポーネントを登録抹消する。このオブジェクトで
     *  はこのメソッドは不要であるが, LayoutManager インターフェースを実装して
     *  いるので, 空メソッドにしている。
     *
     *  @param comp 配置するコンポーネント
     */
    public void removeLayoutComponent(Component comp) { }

    /**
     *  希望するレイアウトサイズを返す。本クラスでは常に null を返す。
     *
     *  @param parent コンポーネントの親コンテナ
     *
     *  @return 希望するレイアウトサイズ
     */
    public Dimension preferredLayoutSize(Container parent) {

        // Returning null is the stated behaviour of this layout manager; sizing comes from
        // componentResized setting the preferred size.
        Dimension dim = null;
        return dim;

    }   //preferredLayoutSize

    /**
     *  最小のレイアウトサイズを返す。本クラスでは常に null を返す。
     *
     *  @param parent コンポーネントの親コンテナ
     *
     *  @return 最小のレイアウトサイズ
     */
    public Dimension minimumLayoutSize(Container parent) {

        Dimension dim = null;
        return dim;

    }   //minimumLayoutSize

    /**
     *  引数のコンテナに対してレイアウトする。
     *
     *  @param parent コンポーネントの親コンテナ
     */
    public void layoutContainer(Container parent) {

        synchronized (lsVisPnl) {
            layoutContainer();
        }

    }   //layoutContainer

//-----------------------------------------------------------------------------
//  ActionListener メソッド

    /**
     *  ActionEvent を受け取る。メニュー等の動作をエミュレートする。
     *
     *  @param ev ActionEvent
     */
    public void actionPerformed(ActionEvent ev) {

        String command = ev.getActionCommand();

        if (command.equals(CMD_ROLLING_UP)) {
            actHn_RollingUp();
        }
        else if (command.equals(CMD_ROLLING_DOWN)) {
            actHn_RollingDown();
        }

    }   //actionPerformed

//-----------------------------------------------------------------------------
//  MouseWheelListener

    /**
     *  マウスホィールが動いたことをリスナーが受け取る。
     *
     *  @param ev マウスホィール動作に関するイベント
     */
    public void mouseWheelMoved(MouseWheelEvent ev) {

        // A positive rotation, with the wheel turned toward the user, rolls down; zero or negative
        // rolls up.
        if (ev.getWheelRotation() > 0) actHn_RollingDown();
        else actHn_RollingUp();

    }   //mouseWheelMoved

//-----------------------------------------------------------------------------
//  ComponentListener メソッド

    /**
     *  自コンポーネントが不可視になったことをリスナーが受け取る。
     *  このメソッドでは null 処理。
     *
     *  @param ev ComponentEvent
     */
    public void componentHidden(ComponentEvent ev) { }

    /**
     *  自コンポーネントが移動した事をリスナーが受け取る。
     *  このメソッドでは null 処理。
     *
     *  @param ev ComponentEvent
     */
    public void componentMoved(ComponentEvent ev) { }

    /**
     *  コンポーネントのサイズが変化したことをリスナーが受け取る。
     *  VisualPanelSelector の幅をイベント発生元の幅に追従させる。
     *
     *  @param ev ComponentEvent
     */
    public void componentResized(ComponentEvent ev) {

        // 当該 Component の現在のサイズ
        Component comp = (Component)ev.getSource();
        Dimension srcSize = comp.getSize();

        // 本オブジェクトのあるべき幅
        int width = srcSize.width / WIDTH_FRACTION;
        // The width is a quarter of the source width, capped at MAX_WIDTH; e.g. 1000 gives 250
        // before the cap.
        if (width > MAX_WIDTH) width = MAX_WIDTH;

        // 本オブジェクトの現在のサイズと一致するかどうか
        Dimension curSize = getSize();
        // The preferred size is set only on a real change, which avoids needless revalidation.
        if (curSize.width != width) {
            curSize.width = width;
            setPreferredSize(curSize);
            revalidate();
        }

    }   //componentResized

    /**
     *  自コンポーネントが可視になったことをリスナーが受け取る。
     *  このメソッドでは null 処理。
     *
     *  @param ev ComponentEvent
     */
    public void componentShown(ComponentEvent ev) { }

//-----------------------------------------------------------------------------
//  保護メソッド

    /**
     *  本クラスのオブジェクトを生成する。
     */
    VisualPanelSelector() {

        setupGui();

    }   //VisualPanelSelector

    /**
     *  VisualPanelSelector の可視性を切り替える。
     */
    void switchVisible() {

        if (isVisible()) setVisible(false);
        else setVisible(true);

    }   //switchVisible

//-----------------------------------------------------------------------------
//  プライベートメソッド

    /**
     *  コンポーネントの配置設定と表示形態の設定を行う。
     */
    private void setupGui() {

        // VisualPanel の表示用 JPanel
        pnlVisPnl = new JPanel();
        pnlVisPnl.setBackground(Color.BLACK);
        // The selector itself lays out pnlVisPnl, so the panels are placed from lsVisPnl order,
        // not the child order.
        pnlVisPnl.setLayout(this);
        lsVisPnl = new ArrayList<>();

        // ロールボタンの生成
        btnUp = createRollingButton(
                        TriangleButton.Direction.UP,
                        CMD_ROLLING_UP);
        btnDown = createRollingButton(
                        TriangleButton.Direction.DOWN,
                        CMD_ROLLING_DOWN);

        // コンテナへの VisualPanelSelector
        setBorder(GuiConstants.BDR_ETCHED);
        setLayout(new BorderLayout());
        add (btnUp,   BorderLayout.NORTH);
        add (pnlVisPnl, BorderLayout.CENTER);
        add (btnDown, BorderLayout.SOUTH);

        // リスナーの登録
        addMouseWheelListener(this);

        // 最初は表示しない
        setVisible(false);

        // ドラッグ＆ドロップの対応
        FileDropHandler fileDropHandler = new FileDropHandler();
        DropTarget dropTarget = new DropTarget(this, fileDropHandler);
        dropTarget.setDefaultActions(DnDConstants.ACTION_MOVE);
        dropTarget.setActive(true);

    }   //setupGue

    /**
     *  ロールボタンを生成する。
     *
     *  @param dir ボタンの向き
     *  @param cmd ボタンのコマンド
     */
    private TriangleButton createRollingButton
                                    (TriangleButton.Direction dir, String cmd) {

        TriangleButton btn = new TriangleButton(dir);
        btn.setActionCommand(cmd);
        btn.addActionListener(this);

        return btn;

    }   //createRollingButton

    /**
     *  指定の VisualPanel をリストの所定の位置へ挿入する。このメソッドでは,
     *  insPnt の y 座標のみを使用する。同じ y 座標をもつ点が複数あっ
     *  た場合は, 常に手前に置かれる。nullが指定された場合は,
     *  リストの先頭に挿入される。
     *
     *  @param visPnl 挿入すべき VisualPanel
     *  @param insPnt 挿入したい位置を示す座標値
     */
    private void addToVisualPanelList(VisualPanel visPnl, Point insPnt) {

        int nComps = lsVisPnl.size();

        // 他の VisualPanel がある場合
        if (nComps > 0 && insPnt != null) {

            boolean isInserted = false;

            for (int n = 0; n < nComps; n++) {

                VisualPanel visPnlInList = lsVisPnl.get(n);

                Point p = visPnlInList.getLocation();
                Dimension d = visPnlInList.getSize();

                // list 中にある VisualPanel の下端が
                // 指定位置を越えているならば, 直前に挿入して処理を終える
                if (insPnt.y <= p.y + d.height) {
                    isInserted = true;
                    lsVisPnl.add(n, visPnl);
                    break;
                }

            }

            // 挿入されなかった場合
            if (!isInserted) lsVisPnl.add(visPnl);

        }
        else {  // 既存の VisualPanel がない場合か指定位置がない場合
            // With no point, or an empty list, the panel goes to the head, at the top of the
            // display.
            lsVisPnl.add(0, visPnl);
        }

    }   //addToVisualPanelList

    /**
     *  表示用パネルの幅から各 VisualPanel のサイズを映像の縦横比に従って
     *  算出し, リストの順に上から配置する。表示用パネルに収まる VisualPanel
     *  は可視にし, 収まらない VisualPanel は不可視にする。
     */
    private void layoutContainer() {

        int nComps = lsVisPnl.size();
        // Skips layout when there are no panels or no usable width, which also avoids negative
        // sizes.
        if (nComps <= 0) return;

        // VisualPanelSelector のサイズ
        Dimension pane = pnlVisPnl.getSize();
        int vpWidth = pane.width - MARGIN*2;

        if (vpWidth <= 0) return;

        // 各 VisualPanel の大きさと表示位置の決定
        int vpY = MARGIN;

        for (int n = 0; n < nComps; n++) {

            VisualPanel visPnl = lsVisPnl.get(n);

            // VisualPanel のデフォルトのサイズを取得
            Dimension vid = visPnl.getDefaultVideoSize();

            // default の数値を基に VisualPanel のサイズ算出
            int vpHeight = vpWidth * vid.height / vid.width;
            int vpNextY = vpY + vpHeight + MARGIN;

            // VisualPanel が表示可能表示位置ならば, サイズ設定
            if (pane.height >= vpNextY) {

                visPnl.setLocation(MARGIN, vpY);
                visPnl.setSize(vpWidth, vpHeight);
                visPnl.setVisible(true);

            }
            else {  // VisualPanel が表示不可能表示位置ならば不可視化
                visPnl.setVisible(false);
            }

            // VisualPanel の次の表示位置を確保
            vpY = vpNextY;

        }

    }   //layoutContainer

    /**
     *  VisualPanelSelector 内の VisualPanel を1要素分繰り上げる。
     */
    private void actHn_RollingUp() {

        synchronized (lsVisPnl) {

            int nComps = lsVisPnl.size();
            // Rolling needs at least two panels; with fewer the order cannot change.
            if (nComps < 2) return;

            // リストの先頭の退避
            VisualPanel tmpVisPnl = lsVisPnl.get(0);

            // 各要素を1つ前へ詰める
            for (int i = 0; i <= nComps -2; i++ ) {
                VisualPanel newcomer = lsVisPnl.get(i +1);
                lsVisPnl.set(i, newcomer);
            }

            // リストの最後に退避した要素を加える
            lsVisPnl.set(nComps -1, tmpVisPnl);

            pnlVisPnl.revalidate();
            pnlVisPnl.repaint();

        }

    }   //actHn_RollingUp

    /**
     *  VisualPanelSelector 内の VisualPanel を1要素分繰り下げる。
     */
    private void actHn_RollingDown() {

        synchronized (lsVisPnl) {

            int nComps = lsVisPnl.size();
            if (nComps < 2) return;

            // リストの末尾の退避
            VisualPanel tmpVisPnl = lsVisPnl.get(nComps -1);

            // 各要素を1つ後ろへずらす
            for (int i = nComps -2; i >= 0; i-- ) {
                VisualPanel newcomer = lsVisPnl.get(i);
                lsVisPnl.set(i +1, newcomer);
            }

            // リストの先頭に退避した要素を加える
            lsVisPnl.set(0, tmpVisPnl);

            pnlVisPnl.revalidate();
            pnlVisPnl.repaint();

        }

    }   //actHn_RollingDown

}   //VisualPanelSelector

//=============================================================================
