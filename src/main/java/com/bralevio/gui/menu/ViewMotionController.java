/*
 * A four-state machine that animates a view between shown and hidden. A click in a settled state
 * starts a transition and subscribes to a shared tick timer. In a transition state, each action
 * event moves the visible rate toward its target and passes it to the performer. The final step
 * unsubscribes and settles the state.
 */
package com.bralevio.gui.menu;

import com.bralevio.gui.misc.TickTimer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * メニュー可視/不可視制御クラス
 */
public class ViewMotionController
		implements ActionListener{

	/**
	 * メニューの可視ステータス
	 */
	private enum ViewStat {
		VISIBLE,
		INVISIBLE,
		TO_VISIBLE,
		TO_INVISIBLE
	}

	/**
	 * メニューアニメーション間隔
	 */
	private int motionInterval = 0;

	/**
	 * メニューアニメーション加速度
	 */
	private double motionAcceleration = 0;

	/**
	 * モーションのパフォーマ
	 */
	private ViewMotionPerformer performer = null;

	/** 可視率 */
	private double visiblePercent = 0;

	/**
	 * 可視ステータス
	 */
	private ViewStat viewStat = ViewStat.VISIBLE;

	/**
	 * コンストラクタ
	 * @param motionInterval		モーションインターバル
	 * @param motionAcceleration	モーション加速度
	 * @param performer				パフォーマ
	 * @param isVisible				可視モード
	 */
	public ViewMotionController(int motionInterval,
							double motionAcceleration,
							ViewMotionPerformer performer,
							boolean isVisible) {

		this.motionInterval = motionInterval;
		this.motionAcceleration = motionAcceleration;
		this.performer = performer;
		if (isVisible) {
			viewStat = ViewStat.VISIBLE;
		} else {
			viewStat = ViewStat.INVISIBLE;
		}

	}


	/**
	 * アクションイベントハンドラ
	 * @param	ev		イベント
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {

		switch (viewStat) {

		case INVISIBLE:
			actHn_ActionInInvisible();
			break;

		case VISIBLE:
			actHn_ActionInVisible();
			break;

		case TO_INVISIBLE:
			actHn_TimerUpdateInToInvisible();
			break;

		case TO_VISIBLE:
			actHn_TimerUpdateInToVisible();
			break;

		default:
			break;

		}

	}

	/**
	 * 不可視状態に遷移する。
	 */
	void toInvisible() {
		// Ignored unless fully visible, so a transition already in progress is never restarted.
		if (viewStat == ViewStat.VISIBLE)
			actHn_ActionInVisible();
	}

	/**
	 * 可視状態に遷移する。
	 */
	void toVisible() {
		if (viewStat == ViewStat.INVISIBLE)
			actHn_ActionInInvisible();
	}

	/**
	 * 状態＝可視時のアクションイベントハンドラ
	 * ・メニューを非表示にする。
	 * ・モーションタイマを起動する。
	 */
	private void actHn_ActionInVisible() {

		// startViewMotion runs before the first tick so the performer can capture the full size it
		// scales against.
		visiblePercent = 1.0;	// 可視率セット

		// アニメーションの実装
		performer.startViewMotion();
		viewStat = ViewStat.TO_INVISIBLE;
		TickTimer tickTimer =
				TickTimer.getInstance(motionInterval);
		// From here on, timer ticks arrive at this same actionPerformed. Any other action event
		// during the transition, such as another title click, also advances the animation one
		// step.
		tickTimer.addActionListener(this);

	}

	/**
	 * 状態＝不可視時のアクションイベントハンドラ
	 * ・メニューを表示する。
	 * ・モーションタイマを起動する。
	 */
	private void actHn_ActionInInvisible() {

		visiblePercent = 0.0;	// 可視率セット

		// アニメーションの実装
		performer.startViewMotion();
		viewStat = ViewStat.TO_VISIBLE;
		TickTimer tickTimer =
				TickTimer.getInstance(motionInterval);
		tickTimer.addActionListener(this);

	}

	/**
	 * モーション動作時のタイマイベントハンドラ
	 * ・画像出力を更新する。
	 * ・必要ならタイマを停止する。
	 */
	private void actHn_TimerUpdateInToVisible() {

		// 可視率を求める
		double delta = (1.0 - visiblePercent) * motionAcceleration;
		// Each tick covers 0.4 of the remaining distance: 0 → 0.4 → 0.64 → 0.784, and so on. The
		// gap is 0.6^n, so after 10 ticks it drops below 0.01 and the rate snaps to 1.0. The snap
		// lets the end test below pass after a short, fixed number of ticks.
		visiblePercent += delta;
		if (visiblePercent > 0.99) {
			visiblePercent = 1.0;
		}
		// アニメーションの実装
		performer.updateMotionImage(visiblePercent);

		// 必要なら限界まで行ったらタイマを停止
		if (visiblePercent >= 1.0) {
			TickTimer tickTimer =
					TickTimer.getInstance(motionInterval);
			// Removal asks for the timer by the same interval used when subscribing. The state
			// becomes VISIBLE only after that, so the next click starts a collapse.
			tickTimer.removeActionListener(this);
			viewStat = ViewStat.VISIBLE;
		}

	}

	/**
	 * モーション動作時のタイマイベントハンドラ
	 * ・画像出力を更新する。
	 * ・必要ならタイマを停止する。
	 */
	private void actHn_TimerUpdateInToInvisible() {

		// 可視率を求める
		double delta = visiblePercent * motionAcceleration;
		// Mirror of the opening: the rate shrinks by 0.4 of itself per tick, 1.0 → 0.6 → 0.36,
		// falling below 0.01 after 10 ticks and snapping to 0.0.
		visiblePercent -= delta;
		if (visiblePercent < 0.01) {
			visiblePercent = 0.0;
		}
		// アニメーションの実装
		performer.updateMotionImage(visiblePercent);

		// 必要なら限界まで行ったらタイマを停止
		if (visiblePercent <= 0.0) {
			TickTimer tickTimer =
					TickTimer.getInstance(motionInterval);
			tickTimer.removeActionListener(this);
			viewStat = ViewStat.INVISIBLE;
		}

	}

}
