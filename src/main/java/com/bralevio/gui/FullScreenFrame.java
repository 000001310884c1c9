package com.bralevio.gui;

import com.bralevio.gui.misc.GuiUtilities;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;

import javax.swing.JFrame;

/**
 * 本クラス "FullScreenFrame" は、システムの全画面表示を担う、特別な JFrame である.
 */
public class FullScreenFrame extends JFrame implements VisualPanelContainer {

    // ///////////////////////////////////////////////////////////////////
    // General Definitions
    // ///////////////////////////////////////////////////////////////////

    // 変数定義

    /** 全画面表示の元となるフレームへの参照 */
    private JFrame srcFrame = null;

    // / コンストラクト・デストラクト /////////////////////////////////////

    /**
     * 当該クラスのインスタンス変数を初期化する。
     */
    public FullScreenFrame(JFrame srcFrame) {
        // The full-screen frame is built on the same graphics configuration, and so the same
        // screen, as the source frame.
        super(srcFrame.getGraphicsConfiguration());
        this.srcFrame = srcFrame;

        // 属性設定
        setTitle(this.srcFrame.getTitle());
        setIconImages(GuiUtilities.createIconList());
        setUndecorated(true);
        // Maximizing is only a request to the window manager: the screen bounds are set too.
        setBounds(getGraphicsConfiguration().getBounds());
        setExtendedState(Frame.MAXIMIZED_BOTH);

        // 属性設定 - コンテントペインの取り換え
        Container contentPane = this.srcFrame.getContentPane();
        // The same content pane object is moved here, not copied. The source frame gets it back
        // only through restoreSourceFrame().
        setContentPane(contentPane);

        // 旧フレームの非表示化
        this.srcFrame.setVisible(false);

        // イベントリスナーの付与
        addWindowListener(new FullScreenWindowAdaptor());

        // 表示
        setVisible(true);
    }

    // / 公開メソッド定義 //////////////////////////////////////////////////

    public void restoreSourceFrame() {
        // Moves the pane back, relays out the source frame and shows it, then disposes this frame.
        // The instance is not reused afterwards.
        Container contentPane = getContentPane();
        srcFrame.setContentPane(contentPane);
        srcFrame.revalidate();
        srcFrame.setVisible(true);
        dispose();
    }

    public JFrame getSourceFrame() {
        return srcFrame;
    }

    // A visual panel's popup finds this frame as its container; the source frame keeps the panels.
    @Override
    public void addVisualPanel(VisualPanelWrapper vpWrp, Point pt) {
        ((VisualPanelContainer) srcFrame).addVisualPanel(vpWrp, pt);
    }

    @Override
    public void removeVisualPanel(VisualPanelWrapper vpWrp) {
        ((VisualPanelContainer) srcFrame).removeVisualPanel(vpWrp);
    }

}
