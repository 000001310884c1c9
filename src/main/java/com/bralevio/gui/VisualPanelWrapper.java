package com.bralevio.gui;

import com.bralevio.gui.visual.VisualPanel;

import java.awt.Point;

//=============================================================================
/**
 *   VisualPanelContainerの所有者を VisualPanel から遠ざける。このオブジェクト
 *   を成立させるためには, VisualPanelオブジェクトと自ラベルとの1対1対応を確保
 *   する必要がある。本クラスのオブジェクトが複数個成立すると, 何らかの重大な
 *   エラーが存在していることになる。VisualPanelManager に管理オブジェクトのス
 *   レッド保護も任せる。
 */
public class VisualPanelWrapper {

//-----------------------------------------------------------------------------
//  主要データ

    /** ビジュアルパネル */
    private VisualPanel visPnl = null;

    /** 所属する VisualPanelContainer */
    private transient
            VisualPanelContainer vpCntr = null;

//-----------------------------------------------------------------------------

    /**
     *  オブジェクトを生成し, 自ラベルに指定 VisualPanel オブジェクトを登録開
     *  始する。而して, その後に VisualPanel を操作する場合は必ず
     *  このラベルを介さねばならない。
     *
     *  @param visPnl 管理すべき VisualPanel オブジェクト
     */
    VisualPanelWrapper(VisualPanel visPnl) {

        this.visPnl = visPnl;
        // A wrapper belongs to at most one container at a time; vpCntr names it.
        vpCntr = null;  // 生成当初, 管理主体なし

    }   //VisualPanelWrapper

//-----------------------------------------------------------------------------

    /**
     *  自 VisualPanelWrapper を管理する VisualPanelContainer を切り替え
     *  る。新コンテナを受け入れるに先立って, 現時点のコンテナから切り離し
     *  処理を行う。
     *
     *  @param nextCntr 次の管理主体
     *  @param point コンポーネント登録時の表示場所
     */
    void attachTo
                (VisualPanelContainer nextCntr, Point point) {

        // 既存管理主体からの分離
        detachFromContainer();

        if (nextCntr != null) {

            // 新規管理主体への登録
            vpCntr = nextCntr;
            vpCntr.addVisualPanel(this, point);
        }

    }   //attachTo

//-----------------------------------------------------------------------------

    /**
     *  保持している VisualPanelContainer と VisualPanel との関係を切り離す。
     */
    void detachFromContainer() {

        if (vpCntr != null) {
            // vpCntr is cleared here, so after a detach getContainer returns null.
            vpCntr.removeVisualPanel(this);
            vpCntr = null;
        }

    }   //detachFromContainer

//-----------------------------------------------------------------------------

    /**
     *  内部にもつ VisualPanel を返す。
     *
     *  @return 内部の VisualPanel
     */
    VisualPanel getVisualPanel() {

        return visPnl;

    }   //getVisualPanel

    /**
     *  内部にもつ VisualPanelContainer を返す。
     *
     *  @return 内部の VisualPanelContainer
     */
    VisualPanelContainer getContainer() {

        return vpCntr;

    }   //getContainer

}   //VisualPanelWrapper

//=============================================================================
