package com.bralevio.gui;

import com.bralevio.api.event.PerformerStateEvent;
import com.bralevio.api.event.StreamEvent;
import com.bralevio.api.event.StreamEventListener;
import com.bralevio.api.stream.PerformerState;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.gui.visual.VisualPanel;

import java.util.HashMap;

import javax.swing.SwingUtilities;

//=============================================================================
/**
 *  VisualPanel オブジェクトを管理するクラス。本クラスはアプリ開発者からは
 *  直接利用されない。
 */
public class VisualPanelManager
                implements StreamEventListener {

//-----------------------------------------------------------------------------
//  主要データ

    /** VisualPanelWrapper のマップ */
    private HashMap<String,VisualPanelWrapper> mapVpWrp = null;

    /** VisualPanelPane */
    private VisualPanelPane vpPane = null;

    /** VisualPanelSelector */
    private VisualPanelSelector vpSelector = null;

//-----------------------------------------------------------------------------
//  パブリックメソッド

    /**
     *  StreamEventListener として登録したストリームオブジェクトが
     *  FINAL 状態に移行したことをリスナーが受け取る。
     *
     *  @param ev StreamEvent オブジェクト
     */
    public void update(StreamEvent ev) {

        // イベントが PerformerStateEvent のとき
        if (!(ev instanceof PerformerStateEvent)) return;
        // Only performer state changes matter here; other stream events are ignored.
        PerformerStateEvent ssEv = (PerformerStateEvent)ev;

        // 状態が FINAL 以外
        PerformerState stat = ssEv.getCurrentState();
        // Only the FINAL state triggers removal; every earlier state is ignored.
        if (stat != PerformerState.FINAL) return;

        // StreamPerformer の取得
        StreamPerformer pfmr = ssEv.getPerformer();
        if (pfmr == null) return;

        // リスナー登録の解除
        pfmr.removeStreamEventListener(this);

        // FINAL オブジェクトのID
        String exForm = pfmr.getObjectIdAsString();

        // イベント発行への処理移管
        SwingUtilities.invokeLater(new Runnable() {
            // The event may arrive on a non-Swing thread, so container changes are deferred to the
            // event dispatch thread.
            public void run() { evHn_PerformerState(exForm); }
        });

    }   //update

//-----------------------------------------------------------------------------

    /**
     *  PerformerStateEvent 発行処理の実体。本メソッドの実行時は処理
     *  スレッドがSwing処理スレッドであることを保証する。
     *
     *  @param exForm 状態 FINAL にあるオブジェクトのID
     */
    synchronized
    void evHn_PerformerState(String exForm) {

        // VisualPanelWrapper の取得
        VisualPanelWrapper vpWrp = mapVpWrp.remove(exForm);

        // VisualPanelContainer からの取り外し
        vpWrp.detachFromContainer();

    }   //evHn_PerformerState

//-----------------------------------------------------------------------------
//  保護メソッド

    /**
     *  VisualPanelManager オブジェクトを生成する。
     *
     *  @param vpPane MainPanel
     *  @param vpSelector VisualPanelSelector
     */
    VisualPanelManager
            (VisualPanelPane vpPane, VisualPanelSelector vpSelector) {

        this.vpPane = vpPane;
        this.vpSelector = vpSelector;
        mapVpWrp = new HashMap<>();

    }   //VisualPanelManager

    /**
     *  VisualPanel を生成し, 生成したオブジェクトを表示が可能な
     *  いずれかの VisualPanelContainer に割り当てる。すなわち, 本メソッ
     *  ドの実行後には VisualPanel オブジェクトと GUI コンポーネント
     *  の組み合わせが1対1で成立している。
     *  <BR>　なお, 既に同じ StreamPerformer オブジェクトに対応した
     *  VisualPanel オブジェクトが存在している場合は何もせずにただ
     *  リターンする。
     *
     *  @param pfmr 新たに登録 StreamPerformer オブジェクト
     */
    synchronized
    void addNewRenderablePerformer(StreamPerformer pfmr) {

        // オブジェクトIDの取得
        String objId = pfmr.getObjectIdAsString();

        // VisualPanelWrapper が生成済みの場合
        VisualPanelWrapper vpWrp = mapVpWrp.get(objId);
        // A performer already in the map is not wrapped again, so each performer keeps exactly one
        // VisualPanel and one wrapper.
        if (vpWrp != null) return;

        // VisualPanel 生成
        PopupMenuOfVisPnlPane pmVpPane = vpPane.getPopupMenuOfVisPnlPane();
        VisualPanel visPnl = new VisualPanel(pfmr, pmVpPane);

        // VisualPanelWrapper 生成と登録
        vpWrp = new VisualPanelWrapper(visPnl);
        // The first panel goes to the main pane; while the main pane is occupied, new panels go to
        // the selector instead.
        if (vpPane.hasVisualPanel()) {
            vpWrp.attachTo(vpSelector, null);   // VPS に移動
        }
        else {
            vpWrp.attachTo(vpPane, null);       // MainPanel に移動
        }

        // StreamPerformer 消滅時の処理用登録
        pfmr.addStreamEventListener(this);

        // VisualPanelWrapper を登録
        mapVpWrp.put(objId, vpWrp);

    }   //addNewRenderablePerformer

    /**
     *  指定された StreamPerformer に対応した VisualPanel オブジェクトを返す。
     *  見つからない場合は, null を返す。
     *
     *  @param exForm 外部形式の StreamPerformerのオブジェクトID
     *
     *  @return VisualPanel オブジェクト
     */
    synchronized
    VisualPanel getVisualPanel(String exForm) {

        VisualPanel visPnl = null;

        // VisualPanelWrapper
        VisualPanelWrapper vpWrp = mapVpWrp.get(exForm);

        if (vpWrp != null) {
            visPnl = vpWrp.getVisualPanel();
        }

        return visPnl;

    }   //getVisualPanel

//-----------------------------------------------------------------------------
//  VisualPanelContainer 移転関連
//-----------------------------------------------------------------------------

    /**
     *  指定された StreamPerformer に対応した VisualPanel が不可視で,
     *  VisualPanelSelector にある場合は, VisualPanelSelector に登録し直して
     *  見えるようにする。
     *
     *  @param exForm 外部形式の StreamPerformerのオブジェクトID
     */
    synchronized
    void setSelectedVisualPanel(String exForm) {

        // VisualPanelWrapper
        VisualPanelWrapper vpWrp = mapVpWrp.get(exForm);

        if (vpWrp == null) return;

        // VisualPanelWrapper が対応している VisualPanel
        VisualPanel visPnl = vpWrp.getVisualPanel();
        // A visible panel is left where it is; only a hidden panel is re-attached.
        if (visPnl.isVisible()) return;

        // VisualPanelWrapper
        VisualPanelContainer cont = vpWrp.getContainer();

        if (cont instanceof VisualPanelSelector) {

            VisualPanelSelector vpSelector =
                (VisualPanelSelector)cont;

            // Re-attaching to the same selector detaches and re-adds the panel, and a null point
            // puts it at the head of the list, which brings it into view.
            vpWrp.attachTo(vpSelector, null);

        }

    }   //setSelectedVisualPanel

    /**
     *  指定された StreamPerformer に対応したVisualPanelオブジェクトを,
     *  主要表示領域に移す。ただし既に主要表示領域にある場合には何もしない。
     *  <BR>　また, 主要表示領域にあった VisualPanel は
     *  VisualPanelSelector に移動する。
     *
     *  @param exForm 外部形式の StreamPerformerのオブジェクトID
     */
    synchronized
    void moveToMainPane(String exForm) {

        // VisualPanelWrapper
        VisualPanelWrapper vpWrp = mapVpWrp.get(exForm);

        if (vpWrp == null) return;

        VisualPanelContainer container = vpWrp.getContainer();

        // A panel already in the main pane is left alone, so the current main panel is not pushed
        // out.
        if (container instanceof VisualPanelPane) return;

        // 主要表示領域に VisualPanel オブジェクトが既にある場合
        VisualPanelWrapper curVpWrp = vpPane.getCurrentVisPnlWrapper();
        if (curVpWrp != null) {
            // The main pane holds one panel, so its current panel moves to the selector before the
            // new one is attached.
            curVpWrp.attachTo(vpSelector, null);    // VPS に移動
        }

        // 指定の VisualPanel を VisualPanelPane に移動
        vpWrp.attachTo(vpPane, null);

        // 指定の VisualPanel を可視にする
        VisualPanel visPnl = vpWrp.getVisualPanel();
        visPnl.setVisible (true);

    }   //moveToMainPane

    /**
     *  指定の VisualPanel を VisualPanelSelector に移動し, 可視にする。
     *
     *  @param exForm 外部形式の StreamPerformerのオブジェクトID
     */
    synchronized
    void moveToVisualPanelSelector(String exForm) {

        // VisualPanelWrapper
        VisualPanelWrapper vpWrp = mapVpWrp.get(exForm);

        if (vpWrp == null) return;

        // VisualPanel オブジェクトを VisualPanelSelector に移動
        vpWrp.attachTo(vpSelector, null);

        // 指定の VisualPanel を可視にする
        VisualPanel visPnl = vpWrp.getVisualPanel();
        visPnl.setVisible(true);

    }   //moveToVisualPanelSelector

    /**
     *  指定の VisualPanel を,
     *  新規生成されたVisualPanelFrame に移動し, VisualPanelFrameを可視にする。
     *
     *  @param exForm 外部形式の StreamPerformerのオブジェクトID
     */
    synchronized
    void moveToAnotherWindow(String exForm) {

        // VisualPanelWrapper
        VisualPanelWrapper vpWrp = mapVpWrp.get(exForm);

        if (vpWrp == null) return;

        // 新規 VisualPanelFrame を生成
        VisualPanelFrame vpFrame = new VisualPanelFrame();
        // The frame is shown before the panel is attached; addVisualPanel then packs and positions
        // it.
        vpFrame.setVisible(true);

        //VisualPanel オブジェクトを VisualPanelFrame に移動
        vpWrp.attachTo(vpFrame, null);

        // 指定の VisualPanel を可視にする
        VisualPanel visPnl = vpWrp.getVisualPanel();
        visPnl.setVisible(true);

    }   //moveToAnotherWindow

}   //VisualPanelManager

//=============================================================================
