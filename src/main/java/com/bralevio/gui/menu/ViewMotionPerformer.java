package com.bralevio.gui.menu;

/**
 * ビューモーションをするクラスのインタフェース
 */
public interface ViewMotionPerformer {

	/**
	 * アニメーション処理開始
	 */
	public void startViewMotion();

	/**
	 * モーション画像更新
	 * @param visibleRate		可視率
	 */
	public void updateMotionImage(double visibleRate);

}
