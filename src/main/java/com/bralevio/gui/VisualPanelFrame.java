/*
 * Shows one VisualPanel on its own in a top-level window and switches it between windowed and
 * full-screen display. addVisualPanel accepts only the first wrapper it is given. It puts the
 * panel in the centre of the content pane, titles the window from the performer's segment
 * description, sizes it by packing twice, and centres it on the main window unless a point is
 * passed. The fullScreen field is the only record of the display mode: non-null means full screen,
 * and isFullScreenMode, switchScreenMode, setVisible and removeVisualPanel all check it. Closing
 * the window deletes the performer, and removing the panel disposes this frame.
 */
package com.bralevio.gui;

import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.GuiUtilities;
import com.bralevio.gui.visual.VisualPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

//=============================================================================
/**
 *  VisualPanel を単独で表示するフレーム。
 */
public class VisualPanelFrame extends JFrame
    implements VisualPanelContainer, ActionListener {

//-----------------------------------------------------------------------------
//  定数

    /** VIEW_SWITCH コマンド */
    public static final String CMD_VIEW_SWITCH = "VIEW_SWITCH";

//-----------------------------------------------------------------------------
//  主要データ

    /** StreamPerformer */
    StreamPerformer pfmr = null;

    /** VisualPanelWrapper */
    private VisualPanelWrapper vpWrp = null;

    /** フルスクリーンフレーム */
    private FullScreenFrame fullScreen = null;

//-----------------------------------------------------------------------------
//  公開メソッド

    /**
     *  フルスクリーンモードかどうかを返す。
     *
     *  @return フルスクリーンモードならばtrue
     */
    public boolean isFullScreenMode() {

        // The mode is not stored anywhere else; it is derived only from whether a full-screen
        // frame currently exists.
        boolean isFullScreen = false;
        if (fullScreen != null) isFullScreen = true;

        return isFullScreen;

    }   //isFullScreenMode

    /**
     *  フルスクリーン／ウィンドウモード表示を切り替える。
     */
    public void switchScreenMode() {

        // Entering full screen builds a new FullScreenFrame and passes this frame to it as its
        // source.
        if (fullScreen == null) {
            fullScreen = new FullScreenFrame(this);
        }
        else {
            // Leaving full screen restores first and then drops the reference, so isFullScreenMode
            // returns false and the next switch creates a new full-screen frame.
            fullScreen.restoreSourceFrame();
            fullScreen = null;
        }

    }   //switchScreenMode

//-----------------------------------------------------------------------------
//  保護メソッド

    /**
     *  フレーム表示を切り替える。表示している場合にはフルスクリーンフレーム
     *  も処理する。
     *
     *  @param isVisible フレームを表示するならばtrue
     */
    public void setVisible(boolean isVisible) {

        // While full screen is active, the full-screen frame is shown or hidden together with this
        // frame so the two stay in step.
        if (fullScreen != null) {
            fullScreen.setVisible(isVisible);
        }

        super.setVisible(isVisible);

    }   //setVisible

//-----------------------------------------------------------------------------
//  コンストラクタ

    /**
     *  本クラスのオブジェクトを生成する。
     */
    public VisualPanelFrame() {

        // The icon list comes from GuiUtilities, so this window uses the same icons as the rest of
        // the GUI.
        setIconImages(GuiUtilities.createIconList());

    }   //VisualPanelFrame

//-----------------------------------------------------------------------------
//  VisualPanelContainer

    /**
     *  指定された VisualPanelWrapper オブジェクトを登録する。
     *  このメソッドは, アプリケーションからは呼び出されない。
     *
     *  @param vpWrp 追加が要求された VisualPanelWrapper オブジェクト
     *  @param point 最初に表示する位置
     */
    public void addVisualPanel
                    (VisualPanelWrapper vpWrp, Point point) {

        // Calls after the first are ignored, so the frame never holds more than one panel or
        // registers a second close listener.
        if (this.vpWrp != null) return;

        this.vpWrp = vpWrp;
        VisualPanel visPnl = this.vpWrp.getVisualPanel();

        // VisualPanel の配置
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(visPnl, BorderLayout.CENTER);

        // コンテントペインのサイズ設定
        contentPane.setPreferredSize(GuiConstants.DEF_CONTENT_PANE_SIZE);
        contentPane.setMinimumSize (GuiConstants.DEF_CONTENT_PANE_SIZE);

        // StreamPerformer の削除の設定
        pfmr = visPnl.getPerformer();
        // The close handler uses the pfmr field captured just above, so that field must be set
        // before the window can be closed.
        addWindowListener (new WindowAdapter() {
            public void windowClosing(WindowEvent ev) {
                pfmr.delete();
            }
        });

        // タイトルの設定
        SegmentIo segIo = pfmr.getSegmentIo();
        // The window title is the segment description of the performer's SegmentIo.
        String title = segIo.getDescription();
        setTitle(title);

        // フレームのサイズ設定とレイアウト
        pack(); // コンテントペインのサイズ確定

        // The size from the first pack becomes the frame's preferred size, while the minimum is
        // set separately from MIN_WINDOW_SIZE, which lets the user shrink the window below the
        // default.
        Dimension curSize = getSize();
        setPreferredSize(curSize);
        setMinimumSize (GuiConstants.MIN_WINDOW_SIZE);

        // VisualPanel のサイズ設定
        Dimension vidSize = visPnl.getDefaultVideoSize();
        // The panel starts at its default video size before the second pack fixes the final frame
        // layout.
        visPnl.setSize(vidSize);

        // フレームのサイズ設定とレイアウト
        pack(); // コンテントペインのサイズ確定

        // フレームの位置設定
        if (point == null) point = getDefaultLocation();
        // getDefaultLocation reads getSize, so the default position depends on the two packs above
        // having already run.
        setLocation (point);

        // 以上でフレームの配置設定・サイズ設定完了―――――――――――――

    }   //addVisualPanel

    /**
     *  指定された VisualPanelWrapper オブジェクトを登録抹消する。
     *  このメソッドは, アプリケーションからは呼び出されない。
     *
     *  @param vpWrp 削除が要求された VisualPanelWrapper オブジェクト
     */
    public void removeVisualPanel(VisualPanelWrapper vpWrp) {

        // Uses the stored wrapper, not the argument, and disposes the frame and its full-screen
        // frame, so this frame is never reused once its panel is removed.
        VisualPanel visPnl = this.vpWrp.getVisualPanel();
        // The panel is taken from the stored wrapper rather than the argument and removed before
        // dispose. The frame is then discarded, along with any full-screen frame, and is not
        // reused.
        Container cntr = getContentPane();
        cntr.remove(visPnl);
        if (fullScreen != null) fullScreen.dispose();
        dispose();

    }   //removeVisualPanel

//-----------------------------------------------------------------------------
//  ActionListener メソッド

    /**
     *  ActionEvent を受け取る。メニュー等の動作をエミュレートする。
     *
     *  @param ev ActionEvent
     */
    public void actionPerformed(ActionEvent ev) {

        String cmd = ev.getActionCommand();

        // Only CMD_VIEW_SWITCH triggers an action; every other command is ignored.
        if (cmd.equals(CMD_VIEW_SWITCH)) {
            switchScreenMode();
        }

    }   //actionPerformed

//-----------------------------------------------------------------------------
//  プライベートメソッド

    /**
     *  フレームの初期位置を返す。
     *
     *  @return フレームの初期位置
     */
    private Point getDefaultLocation() {

        // メインウィンドウの中心位置
        MfsGui mfsGui = MfsGui.getInstance();
        // Centre of the main window: bounds of (100,50) with size 800x600 give a centre of
        // (500,350).
        Rectangle base = mfsGui.getBounds();
        // A 640x480 frame centred on that point gets (500-320, 350-240) = (180,110).
        Point center = new Point(base.x + base.width /2,
                                 base.y + base.height/2);

        // 自フレームのサイズ
        Dimension dimFrame = getSize();

        // 自フレームの配置位置
        Point point = new Point(center.x - dimFrame.width /2,
                                center.y - dimFrame.height/2);

        // A frame larger than the space above or left of the centre would get a negative
        // coordinate, which is clamped to 0.
        if (point.x < 0) point.x = 0;
        if (point.y < 0) point.y = 0;

        return point;

    }   //getDefaultLocation

}   //VisualPanelFrame

//=============================================================================
