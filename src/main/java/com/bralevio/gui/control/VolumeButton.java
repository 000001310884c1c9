/*
 * A borderless icon button that paints a speaker shape and, while volume is on, three vertical
 * sound lines beside it. The on/off flag affects only drawing and color: setVolumeOn sets the
 * foreground color and repaints, and the mouse listener switches between hover and non-hover
 * colors only while volume is on. Clicking does not change the flag; setVolumeOn is the only way
 * to change it after construction.
 */
package com.bralevio.gui.control;

import com.bralevio.gui.misc.GuiConstants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;

/**
 * 音量オン・オフを切替可能なボタン.
 */
public class VolumeButton extends JButton implements MouseListener
{

	/**
	 * Polygon corners in pixels from the component's top-left corner, spanning x 2 to 10 and y 4
	 * to 16.
	 */
	private static final int[] XPTS_SPEAKER = {2, 6, 9, 10, 10, 9, 6, 2};
	private static final int[] YPTS_SPEAKER = {8, 7, 4, 4, 16, 16, 13, 12};
	private static final int NUM_PTS_SPEAKER = XPTS_SPEAKER.length;

	/**
	 * Each pair of points defines one vertical line; the lines at x 13, 15 and 17 are 4, 6 and 8
	 * pixels tall.
	 */
	private static final int[] XPTS_SND_0 = {13, 13};
	private static final int[] YPTS_SND_0 = {8, 12};
	private static final int[] XPTS_SND_1 = {15, 15};
	private static final int[] YPTS_SND_1 = {7, 13};
	private static final int[] XPTS_SND_2 = {17, 17};
	private static final int[] YPTS_SND_2 = {6, 14};
	private static final int NUM_PTS_SND_0 = XPTS_SND_0.length;
	private static final int NUM_PTS_SND_1 = XPTS_SND_1.length;
	private static final int NUM_PTS_SND_2 = XPTS_SND_2.length;

	// ======================================================================

	/**
	 * 音量オン・オフの状態.<br>
	 * true: オン<br>
	 * false: オフ.
	 */
	private boolean isVolumeOn = false;

	/**
	 * 音量オン・オフ状態を指定してボタンを生成
	 */
	public VolumeButton(boolean isVolumeOn)
	{
		// The constructor stores the flag without choosing a foreground color, so the icon keeps
		// the default foreground until setVolumeOn or a hover sets one.
		super();
		//! 音量表示有無状態を設定.
		this.isVolumeOn = isVolumeOn;

		//! ボタン見栄えを設定する.
		this.setPreferredSize(GuiConstants.DIM_NORMAL_ICON_BUTTON);
		this.setMaximumSize(GuiConstants.DIM_NORMAL_ICON_BUTTON);
		this.setFocusable(false);
		// The content area and border are not painted, so only the shapes drawn in paintComponent
		// are visible.
		this.setContentAreaFilled(false);
		this.setBorderPainted(false);

		// マウスの出入りに応じて色を変更する.
		this.addMouseListener(this);
	}
	
	/**
	 * 音量オン・オフ状態を取得.
	 */
	public boolean isVolumeOn()
	{
		return this.isVolumeOn;
	}
	
	/**
	 * 音量オン・オフ状態を設定.
	 */
	public void setVolumeOn(boolean isVolumeOn)
	{
		this.isVolumeOn = isVolumeOn;
		if (this.isVolumeOn) {
			//! 音量オンの場合.
			this.setForeground(GuiConstants.CLR_OFF_MOUSE);      // 音量オンの場合はマウスが乗っていない時と同じ色を使用する.
		} else {
			//! 音量オフの場合.
			this.setForeground(Color.LIGHT_GRAY);
		}
		this.repaint();
	}

	@Override
	public void paintComponent(Graphics g)
	{
		// Swing sets the graphics color to the foreground, so the color chosen in setVolumeOn and
		// the mouse handlers becomes the icon color.
		super.paintComponent(g);

		//! 描画設定を取得し、アンチエイリアスモードをオンに設定.
		Graphics2D g2d = (Graphics2D)g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); // アンチエイリアスモードと設定する.

		//! 座標データから描画（スピーカを描画）
		g2d.fillPolygon(XPTS_SPEAKER, YPTS_SPEAKER, NUM_PTS_SPEAKER);

		// 音量表示オン状態の場合
		if (this.isVolumeOn) {
			//! 座標データから描画（音量用の線を描画）
			g2d.drawLine(XPTS_SND_0[0], YPTS_SND_0[0], XPTS_SND_0[1], YPTS_SND_0[1]);
			g2d.drawLine(XPTS_SND_1[0], YPTS_SND_1[0], XPTS_SND_1[1], YPTS_SND_1[1]);
			g2d.drawLine(XPTS_SND_2[0], YPTS_SND_2[0], XPTS_SND_2[1], YPTS_SND_2[1]);
		}
	}//paintComponent()

	/**
	 * [shared]
	 * 未使用.
	 */
	@Override
	public void mouseClicked(MouseEvent ev)
	{
	}

	/**
	 * マウスポインタがボタン領域に入った際の処理.
	 */
	@Override
	public void mouseEntered(MouseEvent ev)
	{
		// 音量表示オン状態の場合
		if (this.isVolumeOn) {
			//! 文字色を変更（マウスが上に乗っている場合の色）
			this.setForeground(GuiConstants.CLR_ON_MOUSE);
		}
	}

	/**
	 * マウスポインタがボタン領域から出た際の処理.
	 */
	@Override
	public void mouseExited(MouseEvent ev)
	{
		// 音量表示オン状態の場合
		if (this.isVolumeOn) {
			//! 文字色を変更（マウスが上に乗っていない場合の色）
			this.setForeground(GuiConstants.CLR_OFF_MOUSE);
		}
	}

	/**
	 * 未使用.
	 */
	@Override
	public void mousePressed(MouseEvent ev)
	{
	}

	/**
	 * 未使用.
	 */
	@Override
	public void mouseReleased(MouseEvent ev)
	{
	}

}
