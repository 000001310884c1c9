/*
 * A one-row Swing strip that edits the mixer's video box: one pair of triangle buttons rotates
 * where the box is placed, another rotates the videos inside it, and two sliders set its
 * transparency and its space ratio. Button clicks reach actionPerformed and slider moves reach
 * stateChanged, and both forward to the VideoBox built in the constructor. Placement, alpha and
 * ratio changes are also written to the VideoMixer's current layout. Other mixer code calls the
 * package methods, which mostly delegate to the box; the ratio and alpha setters only move a
 * slider, and the resulting change event performs the update. Sliders hold integer percentages, so
 * doubles are scaled by 100 on the way in and divided by 100 on the way out.
 */
package com.bralevio.gui.control;

import com.bralevio.api.stream.MixerController;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.TriangleButton;
import com.bralevio.protocol.MixerInputInfo;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ミキサー設定GUIの動画一覧領域、及び動画枠領域が関係するGUI操作を司るクラス.<br>
 * ・動画枠領域に表示する動画の操作に対するGUI操作を受け取り、実際のミキサーの動画に対する操作を行わせるクラス.<br>
 *
 */
public class VideoMixerControl extends Box implements ActionListener, ChangeListener
{

	// ===== 各コンポーネントに設定する文字列.
	private static final String STR_BOX_POSITION = Messages.getString("VideoMixer.2"); //$NON-NLS-1$
	private static final String STR_VID_ROTATION = Messages.getString("VideoMixer.1"); //$NON-NLS-1$
	private static final String STR_TRANSPARENCY = Messages.getString("VideoMixer.8"); //$NON-NLS-1$
	private static final String STR_BOX_SIZE = Messages.getString("VideoMixer.10"); //$NON-NLS-1$

	// ===== 各コンポーネントに設定するコマンド文字列.
	private static final String CMD_BOX_POS_LEFT = "BOX_POS_LEFT"; //$NON-NLS-1$
	/**
	 * Each command string is both handed to a TriangleButton in setupGui and matched in
	 * actionPerformed, so the two uses must stay identical.
	 */
	private static final String CMD_BOX_POS_RIGHT = "BOX_POS_RIGHT"; //$NON-NLS-1$
	private static final String CMD_VID_ROT_LEFT = "VID_ROT_LEFT"; //$NON-NLS-1$
	private static final String CMD_VID_ROT_RIGHT = "VID_ROT_RIGHT"; //$NON-NLS-1$

	// ===== 設定に関する定数群.
	/** 動画枠の広さ割合に関する設定値(最小). */
	static final double BOX_SPACE_RATIO_MIN = 0.20;
	/** 動画枠の広さ割合に関する設定値(最大). */
	static final double BOX_SPACE_RATIO_MAX = 0.99;
	/** 動画枠の広さ割合に関する設定値(初期値). */
	static final double BOX_SPACE_RATIO_DEF = 0.30;
	/** 動画枠の透過度に関する設定値(最小). */
	static final double BOX_ALPHA_VALUE_MIN = 0.00;
	/** 動画枠の透過度に関する設定値(最大). */
	static final double BOX_ALPHA_VALUE_MAX = 1.00;
	/** 動画枠の透過度に関する設定値(初期値). */
	static final double BOX_ALPHA_VALUE_DEF = 1.00;
	/** 動画枠の広さ割合に関する変化量設定値. */
	private static final double BOX_SPACE_RATIO_DELTA = 0.02;
	/** 動画枠の透過度に関する変化量設定値. */
	private static final double BOX_ALPHA_VALUE_DELTA = 0.04;

	/** 各コンポーネント群の間にとる水平方向のスペース(px). */
	private static final int HOR_STRUT = 16;
	/** スライダー自体のサイズ. */
	private static final Dimension DIM_SLIDER_SIZE = new Dimension(185, 24);

	// =====
	/** このGUIを使用するミキサー. */
	private VideoMixer vidMix = null;
	/** 動画枠の透過度を設定するスライダー. */
	private JSlider sldAlphaValue = null;
	/** 動画枠の広さ割合を設定するスライダー. */
	private JSlider sldSpaceRatio = null;
	/** 動画枠を表示操作する領域. */
	private VideoBox vidBox = null;

	/**
	 * [shared]
	 * アクションリスナとしての仕事をするメソッド.
	 */
	@Override
	public void actionPerformed(ActionEvent ev)
	{
		// コマンド文字列を取得.
		final String command = ev.getActionCommand();
		// コマンド文字列で処理を振り分け.
		if (command.equals(CMD_BOX_POS_LEFT)) {
			// A command that matches none of the four strings is ignored.
			this.actHn_BoxPositionLeft();
		} else if (command.equals(CMD_BOX_POS_RIGHT)) {
			this.actHn_BoxPositionRight();
		} else if (command.equals(CMD_VID_ROT_LEFT)) {
			this.actHn_VideoRotationLeft();
		} else if (command.equals(CMD_VID_ROT_RIGHT)) {
			this.actHn_VideoRotationRight();
		}
	}//actionPerformed()

	/**
	 * [shared]
	 * 変化リスナとしての仕事をするメソッド.
	 */
	@Override
	public void stateChanged(ChangeEvent ev)
	{
		// 変化を引き起こした対象を取得.
		final Object objSrc = ev.getSource();
		// 各コンポーネントでの変化で処理を振り分け.
		if (objSrc == sldAlphaValue) {
			// Sources are compared by identity, so only the two sliders made in setupGui reach a
			// handler. This also runs when the setters below call setValue, but a setValue that
			// leaves the value unchanged fires no event.
			this.evHn_SetVideoBoxAlphaValue();
		} else if (objSrc == sldSpaceRatio) {
			this.evHn_SetVideoBoxSpaceRatio();
		}
	}//stateChanged()

	/**
	 * ミキサー設定GUIの動画一覧領域、及び動画枠領域が関係するGUI操作を司るクラス.<br>
	 */
	VideoMixerControl(VideoMixer vidMix, MixerController mixCtlr)
	{
		// X_AXIS places all controls in a single row, in the order they are added.
		super(BoxLayout.X_AXIS);

		//! 動画ミキサーを初期化.
		this.vidMix = vidMix;

		//!! ユーザ側動画枠が表示される領域を取得.
		final Dimension mixSize = this.vidMix.getMixingVideoSize();     // GUIで表示されるサイズを取得.
		// vidMix must be assigned first because the mixing size is read from it. The button and
		// slider handlers later use vidBox and vidMix without null checks.
		this.vidBox = new VideoBox(this.vidMix, mixSize, mixCtlr);

		// GUIをセットアップ.
		this.setupGui();
	}//Constructor

	/**
	 * ユーザ IDテーブルを更新する.
	 */
	void updateVidInMapArray(MixerInputInfo[] curInfArray)
	{
		// ユーザ IDテーブルの情報更新.
		this.vidBox.updateVidInMapArray(curInfArray);
	}

	/**
	 * 現在の動画位置及び領域のインデックスを取得する.
	 */
	int getIndexAndRect(int mixX, int mixY, Rectangle vidRect)
	{
		// ミキサー表示領域での座標動作位置から、各枠内領域の動画インデックスを取得.
		final int index = this.vidBox.getVideoIndexAndRect(mixX, mixY, vidRect);

		// インデックスを返す.
		return index;
	}

	/**
	 * 動画枠の配置位置をローテーションする.
	 */
	void rotateVideoBoxLocation(int direction)
	{
		// The sign is inverted here: a negative direction runs the right-arrow handler, which
		// rotates the box by +1, and zero or positive runs the left one (-1). Either way the new
		// index is recorded in the current layout.
		if (direction < 0) {
			this.actHn_BoxPositionRight();
		} else {
			this.actHn_BoxPositionLeft();
		}
	}//rotateVideoBoxLocation()

	/**
	 * 動画枠の動画ローテーションをする.
	 */
	void rotateVideoBoxInput(int direction)
	{
		// Unlike placement, the direction passes through unchanged and nothing is recorded in the
		// current layout.
		this.vidBox.rotateVideoBoxInput(direction);
	}//rotateVideoBoxInput()

	/**
	 * 動画枠の広さ割合を変更する.
	 * @param direction    変更させる方向.
	 * @return 変更結果(true: 正常,  false: 異常[指定割合を変更しきれず、最大or最小に到達しどちらの変化も与えられなかった場合]).
	 */
	boolean changeVideoBoxSpaceRatio(int direction)
	{
		// Becomes false whenever the result had to be clamped, even if the slider still moved:
		// from 21 a shrink gives 0.19, which is clamped to 0.20, so the slider goes to 20 and
		// false is returned.
		boolean isInRange = true;

		// 動画枠の広さ割合をスライダーから取得.
		double ratio = this.sldSpaceRatio.getValue() / 100.0d;

		// 変更後の動画枠の広さ割合を設定して、範囲内に収まっているかをチェック.
		if (direction > 0) {
			// A positive direction shrinks the box by 0.02 and anything else grows it. For
			// example, 30 gives 0.30 - 0.02, which is written back through Math.round as 28; the
			// rounding absorbs the floating-point error of the subtraction.
			ratio -= BOX_SPACE_RATIO_DELTA;
			if (ratio < BOX_SPACE_RATIO_MIN) {
				ratio = BOX_SPACE_RATIO_MIN;
				isInRange = false;
			}
		} else {
			// Growing stops at 0.99: from 98 the sum 1.00 is clamped, the slider is set to 99 and
			// false is returned.
			ratio += BOX_SPACE_RATIO_DELTA;
			if (ratio > BOX_SPACE_RATIO_MAX) {
				ratio = BOX_SPACE_RATIO_MAX;
				isInRange = false;
			}
		}
		// スライダーを変更.
		this.sldSpaceRatio.setValue((int)Math.round(ratio * 100.0d));

		// 範囲内チェックの結果を返す.
		return isInRange;
	}

	/**
	 * 動画枠の透過度を変更する.
	 */
	void changeVideoBoxAlphaValue(int direction)
	{
		// 動画枠の透過度をスライダーから取得.
		double alpha = this.sldAlphaValue.getValue() / 100.0d;

		// 変更後の動画枠の透過度を設定して、範囲内に収める.
		if (direction > 0) {
			// Same scheme as the ratio, with a step of 0.04 and no result: a positive direction
			// lowers alpha, e.g. 100 becomes 96, and from 2 the result -0.02 is clamped to 0.
			alpha -= BOX_ALPHA_VALUE_DELTA;
			if (alpha < BOX_ALPHA_VALUE_MIN) {
				alpha = BOX_ALPHA_VALUE_MIN;
			}
		} else {
			alpha += BOX_ALPHA_VALUE_DELTA;
			if (alpha > BOX_ALPHA_VALUE_MAX) {
				alpha = BOX_ALPHA_VALUE_MAX;
			}
		}
		// スライダーを変更.
		this.sldAlphaValue.setValue((int)Math.round(alpha * 100.0d));
	}//changeVideoBoxAlphaValue()

	/**
	 * 動画枠の広さ割合を設定.
	 * @param ratio
	 */
	void setSpaceRatio(double ratio)
	{
		// スライダーに反映させる.
		this.sldSpaceRatio.setValue((int)Math.round(ratio * 100.0d));
	}

	/**
	 * 動画枠の透過設定値を取得.
	 * @return double
	 */
	double getVideoBoxAlphaValue()
	{
		// 動画枠の透過値設定スライドバーより透過値を取得.
		final double value = (double)this.sldAlphaValue.getValue() / 100.0d;

		// 透過値を返す.
		return value;
	}

	/**
	 * 動画枠の透過設定値を設定.
	 * @param alpha
	 */
	void setVideoBoxAlphaValue(double alpha)
	{
		// スライダーに反映させる.
		this.sldAlphaValue.setValue((int)Math.round(alpha * 100.0d));
	}//setVideoBoxAlphaValue()

	/**
	 * 動画枠の位置情報を取得.
	 * @return VideoBoxLocation
	 */
	VideoBoxLocation getVideoBoxLocation()
	{
		return this.vidBox.getVideoBoxLocation();
	}

	/**
	 * 動画枠の位置情報を設定.
	 * @param boxLocIndex
	 */
	void setVideoBoxLocation(int boxLocIndex)
	{
		// 動画枠に値を設定.
		this.vidBox.setVideoBoxLocation(boxLocIndex);
		// 現在のレイアウトに動画枠操作状態を記録.
		final ArrangableLayout curLayout = this.vidMix.getCurrentLayout();
		// The index given to the box is also stored in the current layout, the same two steps the
		// placement buttons perform.
		curLayout.setBoxLocation(boxLocIndex);
	}

	/**
	 * 全動画入力をすべて動画枠に設定.
	 */
	void setAllInputsToVideoBox()
	{
		this.vidBox.setAllInputsToVideoBox();
	}

	/**
	 * 全ての動画枠の表示情報を更新する.
	 */
	void updateAllVideoBoxInputs()
	{
		this.vidBox.updateAllVideoBoxInputs();
	}

	/**
	 * 指定座標位置について動画枠の判定結果を返す.
	 */
	boolean isOn(int mixX, int mixY)
	{
		// 引数座標位置について動画枠に判定させる.
		final boolean isOn = this.vidBox.isOn(mixX, mixY);

		// 判定結果を返す.
		return isOn;
	}//isOn()

	/**
	 * 動画枠イメージの描画基準領域矩形を返す.
	 */
	Rectangle getBaseRectangle()
	{
		return this.vidBox.getBaseRectangle();
	}

	/**
	 * Maps a mixer-space point to a video index through the VideoBox; which value means no video
	 * is decided there.
	 */
	int getVideoIndexInVideoBox(int mixX, int mixY)
	{
		return this.vidBox.getVideoIndex(mixX, mixY);
	}

	/**
	 * 動画枠内で動画を挿入する.
	 * @param srcIndex
	 * @param dstIndex
	 */
	void insertVideoToVideoBox(int srcIndex, int dstIndex)
	{
		this.vidBox.insertVideo(srcIndex, dstIndex);
	}//insertVideoToVideoBox()

	/**
	 * 動画を動画枠に含めるかを設定する.
	 * @param index
	 * @param isIn
	 */
	void setToVideoBox(int index, boolean isIn)
	{
		this.vidBox.setToVideoBox(index, isIn);
	}

	/**
	 * GUIをセットアップする
	 */
	private void setupGui()
	{
		//! 枠線を設定.
		this.setBorder(GuiConstants.BDR_CONS_TAB_COMPBOX);

		//! 各コンポーネントを生成し配置.
		// 動画枠配置位置.
		final JLabel labPos = new JLabel(STR_BOX_POSITION);
		// Each button gets this object as listener plus a command string, so clicks come back
		// through actionPerformed.
		final TriangleButton btnPosL 
			= TriangleButton.newDefaultButton(TriangleButton.Direction.LEFT, CMD_BOX_POS_LEFT, this);
		final TriangleButton btnPosR 
			= TriangleButton.newDefaultButton(TriangleButton.Direction.RIGHT, CMD_BOX_POS_RIGHT, this);
		// 動画ローテーション.
		final JLabel labRot = new JLabel(STR_VID_ROTATION);
		final TriangleButton btnRotL 
			= TriangleButton.newDefaultButton(TriangleButton.Direction.LEFT, CMD_VID_ROT_LEFT, this);
		final TriangleButton btnRotR 
			= TriangleButton.newDefaultButton(TriangleButton.Direction.RIGHT, CMD_VID_ROT_RIGHT, this);
		// Add order is the on-screen order: strut, placement label and arrows, strut, rotation
		// label and arrows, strut, then the two slider groups.
		this.add(Box.createHorizontalStrut(HOR_STRUT)); // Strut to separate flat button from others.
		this.add(labPos);
		this.add(btnPosL);
		this.add(btnPosR);
		this.add(Box.createHorizontalStrut(HOR_STRUT)); // Strut to separate flat button from others.
		this.add(labRot);
		this.add(btnRotL);
		this.add(btnRotR);
		this.add(Box.createHorizontalStrut(HOR_STRUT)); // Strut to separate flat button from others.
		
		// 動画枠の透過スライド.
		this.sldAlphaValue 
				= this.setupSliderBox(STR_TRANSPARENCY, BOX_ALPHA_VALUE_MIN, BOX_ALPHA_VALUE_MAX, BOX_ALPHA_VALUE_DEF, this);
		// 動画枠の広さスライド.
		this.sldSpaceRatio = this.setupSliderBox(STR_BOX_SIZE, BOX_SPACE_RATIO_MIN, BOX_SPACE_RATIO_MAX, BOX_SPACE_RATIO_DEF, this);
		// Trailing glue takes up any extra width, so the controls stay packed at the left.
		this.add(Box.createHorizontalGlue());
	}//setupGui()

	/**
	 * Builds a label and a slider on the given box, with this object as change listener. The
	 * bounds are the doubles times 100 cast to int, so the present constants give 20..99 starting
	 * at 30 for size, and 0..100 starting at 100 for transparency.
	 */
	private JSlider setupSliderBox(String text, double minVal, double maxVal, double defVal, Box box)
	{
		// スライダーを操作するための文字列と、実際のスライダーを生成.
		final JLabel labSubAlpha = new JLabel(text);
		final JSlider slider 
				= new JSlider((int)(minVal * 100.0d), (int)(maxVal * 100.0d), (int)(defVal * 100.0d));
		// スライダーの属性を設定.
		slider.setPreferredSize(DIM_SLIDER_SIZE);
		// Capping the maximum at the preferred size keeps BoxLayout from stretching the slider
		// across spare width.
		slider.setMaximumSize(DIM_SLIDER_SIZE);
		slider.setFocusable(false);
		// コンポーネントのイベントリスナーを設定.
		slider.addChangeListener(this);
		// Boxに配置.
		box.add(labSubAlpha);
		box.add(slider);
		// スライダーをリターン.
		return slider;
	}//setupSliderBox()

	// ===== 各コンポーネントでのアクションに対するイベントハンドラ群
	/**
	 * 動画枠配置位置の◀が押された場合の処理.
	 */
	private void actHn_BoxPositionLeft()
	{
		// ローカルで位置指定させる.
		final int index = this.vidBox.rotateVideoBoxLocation(-1);
		// 現在のレイアウトに動画枠操作状態を記録.
		final ArrangableLayout curLayout = this.vidMix.getCurrentLayout();
		// The index the VideoBox returns after rotating is stored in the current layout, so the
		// layout and the box agree.
		curLayout.setBoxLocation(index);
	}//actHn_BoxPositionLeft()

	/**
	 * 動画枠配置位置の▶が押された場合の処理.
	 */
	private void actHn_BoxPositionRight()
	{
		// ローカルで位置指定させる.
		final int index = this.vidBox.rotateVideoBoxLocation(1);
		// 現在のレイアウトに動画枠操作状態を記録.
		final ArrangableLayout curLayout = this.vidMix.getCurrentLayout();
		curLayout.setBoxLocation(index);
	}//actHn_BoxPositionRight()

	/**
	 * 動画ローテーションの◀が押された場合の処理.
	 */
	private void actHn_VideoRotationLeft()
	{
		// 動画枠内の動画をローテーションさせる.
		this.vidBox.rotateVideoBoxInput(-1);
	}//actHn_VideoRotationLeft()

	/**
	 * 動画ローテーションの▶が押された場合の処理.
	 */
	private void actHn_VideoRotationRight()
	{
		// 動画枠内の動画をローテーションさせる.
		this.vidBox.rotateVideoBoxInput(1);
	}//actHn_VideoRotationRight()

	/**
	 * 動画枠の透過割合を変更.
	 */
	private void evHn_SetVideoBoxAlphaValue()
	{
		//!! 動画枠を透過.
		// 動画枠の透明度を設定.
		final double alphaValue = (double)this.sldAlphaValue.getValue() / 100.0d;
		// The slider's percent becomes a fraction, e.g. 96 gives 0.96, and the same value goes to
		// the box and into the current layout.
		this.vidBox.setVideoBoxAlphaValue(alphaValue);
		// 現在のレイアウトに動画枠操作状態を記録.
		final ArrangableLayout curLayout = this.vidMix.getCurrentLayout();
		curLayout.setBoxAlphaValue(alphaValue);
	}//evHn_SetVideoBoxAlphaValue()

	/**
	 * 動画枠の広さ割合を変更.
	 */
	private void evHn_SetVideoBoxSpaceRatio()
	{
		// 動画枠の広さ割合を設定.
		final double ratio = (double)this.sldSpaceRatio.getValue() / 100.0d;
		// Same as for alpha: e.g. slider value 28 sets the ratio 0.28 on the box and in the
		// current layout.
		this.vidBox.setVideoBoxSpaceRatio(ratio);
		// 現在のレイアウトに動画枠操作状態を記録.
		final ArrangableLayout curLayout = this.vidMix.getCurrentLayout();
		curLayout.setBoxSpaceRatio(ratio);
	}//evHn_SetVideoBoxSpaceRatio()

}
