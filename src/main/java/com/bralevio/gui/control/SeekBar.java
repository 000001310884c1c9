/*
 * Shows a performer's playback position as a seek slider, a repeat checkbox and an "elapsed/total"
 * H:MM:SS label. setupSeekBar must run first: it reads the total media time and enables seeking
 * only when that time is positive and the segment is not a file-to-DV-network case.
 * startSeekMotion and stopSeekMotion attach and detach this panel as a listener of the TickTimer
 * obtained with getInstance(100). On each tick the position is mapped onto the 0..SEEK_PRECISION
 * slider range, the label is refreshed, and playback rewinds at the end when repeat is checked.
 * Mouse press, drag and release replace the slider's own handlers: press pauses the tick updates
 * while playing, drag moves the knob, and release converts the slider value back to milliseconds
 * and sets the performer position.
 */
package com.bralevio.gui.control;

import com.bralevio.api.stream.IoFormat;
import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.IoType;
import com.bralevio.api.stream.PerformerController;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.gui.misc.TickTimer;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.plaf.SliderUI;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 *  パフォーマ制御パネルのシークバーを制御するクラスです.
 *
 */
public class SeekBar extends JPanel implements ActionListener, MouseListener, MouseMotionListener
{
	private static final String STR_REPEAT = Messages.getString("SeekBar.0"); //$NON-NLS-1$
	private static final String STR_HMS_TIME = "%d:%02d:%02d"; // H:MM:SS //$NON-NLS-1$
							
	/**
	 * Slider range is 0..SEEK_PRECISION, and a position maps to pos * SEEK_PRECISION / total; for
	 * example, 900000 ms of 3600000 ms gives 2500.
	 */
	private static final int SEEK_PRECISION = 10000;
	/**
	 * Pixel gap assumed on each side of the track; used only when no BasicSliderUI is available.
	 */
	private static final int DEFAULT_GAP_WIDTH = 8;
	
	private PlayoutControl ctlPnl = null; // 親の再生制御パネル
	private SegmentIo segIo = null; // セグメントの入出力情報
	private PerformerController pfmrCtlr = null; // パフォーマオブジェクトを制御するコントローラ
	
	/**
	 * Becomes true only in setupSeekBar when the total time is positive; until then
	 * startSeekMotion and stopSeekMotion do nothing.
	 */
	private boolean doSeekMotion = false; // シークバーが動作中かフラグで保持します
	
	private long totalMediaTime = 0; // シークバーが示す全時間【ミリ秒】
	private String totalHMS = null; // 全時間【HH:MM:SS】を示す文字列
	
	private JCheckBox chkRpt = null; // リピートマークのチェックボックス
	private JSlider sldSeek = null; // シークバーのスライダ
	private JLabel txtHMS = null; // スライダーの横の時分秒表記「hh:mm:ss」を示す領域
	
	/**
	 * Stays null when the installed slider UI is not a BasicSliderUI, which forces the
	 * margin-based fallback in getSliderValueByMouseLocation.
	 */
	private BasicSliderUI uiSld = null; // スライダーのUIオブジェクト
	/**
	 * Updated only in paintComponent, so it is 0 until the panel is first painted.
	 */
	private int sliderWidth = 0; // スライダーの横幅【ピクセル】
	private int sliderMargin = DEFAULT_GAP_WIDTH; // スライダーのツマミの余白【ピクセル】

	
	/**
	 * 描画時にスライダーの横幅を記憶します.
	 */
	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		// Kept for the fallback pixel-to-value computation, which needs the track width outside of
		// painting.
		sliderWidth = sldSeek.getWidth();
	}
	
	
	/**
	 * タイマーのイベントを処理します.
	 */
	@Override
	public void actionPerformed(ActionEvent ev)
	{
		evHn_SetSeekPosition();
	}	// method-end
	
	
	/**
	 * シークバーのマウスイベントの処理します.
	 */
	@Override
	public void mouseClicked(MouseEvent ev)
	{
		// ボタンクリックは何もしない
	}
	
	@Override
	public void mouseEntered(MouseEvent ev)
	{
		// マウスホバーは何もしない
	}
	
	@Override
	public void mouseExited(MouseEvent ev)
	{
		// マウスホバーは何もしない
	}

	@Override
	public void mousePressed(MouseEvent ev)
	{
		Object objSrc = ev.getSource();
		// The mouse listeners are registered only on the slider, but the source is still checked
		// before acting.
		if(objSrc == sldSeek) evHn_StartedChangingPosition(ev);
		
	}	// method-end
	
	@Override
	public void mouseReleased(MouseEvent ev)
	{
		Object objSrc = ev.getSource();
		if(objSrc == sldSeek) evHn_StoppedChangingPosition();
		
	}	// method-end
	
	@Override
	public void mouseDragged(MouseEvent ev)
	{
		Object objSrc = ev.getSource();
		if(objSrc == sldSeek) evHn_ChangingPosition(ev);
		
	}	// method-end
	
	@Override
	public void mouseMoved(MouseEvent ev)
	{
		// マウス移動は何もしない
	}	
	
	
	/**
	 * シークバーを生成します.
	 */
	SeekBar(PlayoutControl ctlPnl, SegmentIo segIo, PerformerController pfmrCtlr)
	{
		this.ctlPnl = ctlPnl;
		this.segIo = segIo;
		this.pfmrCtlr = pfmrCtlr;
		
		chkRpt = newRepeatButton();
		sldSeek = newSeekBar();
		txtHMS = new JLabel();
		
		setLayout(new BorderLayout());
		add(chkRpt, BorderLayout.WEST);
		add(sldSeek, BorderLayout.CENTER);
		add(txtHMS, BorderLayout.EAST);
	}	// method-end
	
	
	/**
	 * シークバーを初期化設定します.
	 * <br>a)入力にファイルが含まれる場合、出力に「DV→ネットワーク」があるなら設定しません。
	 * <br>b)パフォーマの総経過時間がとれるなら有効化します。
	 */
	boolean setupSeekBar()
	{
		// Returns false on the file-to-DV-network case or when no positive total time is
		// available; in both cases doSeekMotion stays false.
		boolean isOk = false; // 戻り値
		
		// 入出力のチェック(入力にファイルが含まれる場合、出力に「DV→ネットワーク」があるなら除外)
		boolean isMatch = checkFileToDVStream();
		if(isMatch) return isOk;
		
		// 時間を取得してみる。データがとれたらシークバーを表示
		totalMediaTime = pfmrCtlr.getMediaTotalTime();
		// A total of zero or less leaves the bar unshown by this method and seeking disabled.
		if(totalMediaTime > 0)
		{
			doSeekMotion = true;
			totalHMS = getHMSTime(totalMediaTime);
			setVisible(true);
			isOk = true;
		}
		return isOk;
		
	}	// method-end
	
	
	/**
	 * シークバーの経過時間の表示を開始します.
	 * <br>再生開始時に呼ばれること。
	 */
	void startSeekMotion()
	{
		// Skipped when setupSeekBar did not enable seeking.
		if(doSeekMotion == false) return;
		
		// タイマーを生成し、イベントハンドラを登録します
		TickTimer timer = TickTimer.getInstance(100);
		// Each tick calls actionPerformed, which refreshes the slider and label through
		// evHn_SetSeekPosition.
		timer.addActionListener(this);
	}	// method-end
	
	
	/**
	 * シークバーの経過時間の表示を停止します.
	 * <br>再生停止時に呼ばれること。
	 */
	void stopSeekMotion()
	{
		if(doSeekMotion == false) return;
		
		// タイマーのイベントハンドラを解除します
		TickTimer timer = TickTimer.getInstance(100);
		// Removing this listener stops refreshes, so a drag is not overwritten by timer updates.
		timer.removeActionListener(this); 
	}	// method-end
	
	
	/**
	 * リピートマークのチェックボックスを返します.
	 */
	private JCheckBox newRepeatButton()
	{
		JCheckBox chk = new JCheckBox(STR_REPEAT);
		// Repeat starts out checked, so playback rewinds at the end unless the user clears it.
		chk.setSelected(true);
		return chk;
	}	// method-end
	
	
	/**
	 * シークバーのスライダを返します.
	 */
	private JSlider newSeekBar()
	{
		// The integer range 0..SEEK_PRECISION gives a resolution independent of the media length.
		JSlider bar = new JSlider(0, SEEK_PRECISION);
		bar.setFocusable(false); // スライダーのキーを受け取れないようにする
		
		// スライダーのUIオブジェクトを記憶。あとで座標->スライダ値取得に使う
		SliderUI ui = bar.getUI();
		if(ui instanceof BasicSliderUI) this.uiSld = (BasicSliderUI)ui;
		
		// スライダー内蔵のマウスイベントを削除
		for(MouseListener listener : bar.getMouseListeners()) bar.removeMouseListener(listener);
		for(MouseMotionListener listener : bar.getMouseMotionListeners()) bar.removeMouseMotionListener(listener);
		
		// クラス自身のマウスイベントのハンドラを登録
		bar.addMouseListener(this);
		bar.addMouseMotionListener(this);
		
		return bar;
		
	}	// method-end
	
	
	/**
	 * 「入力にファイルが含まれる かつ 出力に「DV→ネットワーク」があるなら:true」を返します.
	 */
	private boolean checkFileToDVStream()
	{
		// First finds any FILE input whose format is not DVSD, stopping at the first one; if none
		// is found the answer is false without looking at outputs.
		boolean isMatch = false;
		
		// 入力にDV以外のファイルが含まれているかチェック
		for (IoParam inPrm : segIo.getInputParamList())
		{
			IoType inType = inPrm.getIoType();
			IoFormat inIOFmt = inPrm.getIoFormat();
			if ((inType == IoType.FILE) && (inIOFmt != IoFormat.DVSD))
			{
				isMatch = true;
				break;
			}
		}
		if (isMatch == false) return isMatch;
		
		// 出力に「DV→ネットワーク」があるかチェック
		isMatch = false;
		// Any NETWORK output with DVSD format makes the result true.
		for (IoParam outMap : segIo.getOutputParamList())
		{
			IoType outType = outMap.getIoType();
			IoFormat outIOFmt = outMap.getIoFormat();
			if ((outType == IoType.NETWORK) && (outIOFmt == IoFormat.DVSD)) isMatch = true;
		}
		return isMatch;
		
	}	// method-end
	
	
	/**
	 * タイマーを基に時間を取得し、全時間に対する位置を更新します.
	 */
	private void evHn_SetSeekPosition()
	{ 
		if(totalMediaTime <= 0) return;

		// 位置(ミリ秒経過)を取得し、シークバーに表示
		long pos = pfmrCtlr.getMediaPosition();
		// The multiplication is done in long before the cast; for example, pos 1800000 of total
		// 3600000 gives 5000, the midpoint.
		int posSld = (int)(pos * SEEK_PRECISION / totalMediaTime);
		sldSeek.setValue(posSld);
		
		// 全ミリ秒時間に対する時分秒も表示
		String strHMSTime = getHMSTime(pos) + "/" + totalHMS; //$NON-NLS-1$
		txtHMS.setText(strHMSTime);
		
		// 最後までいった場合、ループチェックがOnなら先頭に戻します（デバイス出力時を除く）
		if(chkRpt.isSelected()==false) return;
		// Rewinds only when the reported position equals the total exactly.
		if(totalMediaTime != pos) return;
		List<IoParam> lsOutPrm = segIo.getOutputParamList();
		// Only the first output parameter decides the device exclusion, so the output list must
		// not be empty here.
		IoParam outMap = lsOutPrm.get(0);
		IoType outType = outMap.getIoType();
		if(outType == IoType.DEVICE) return;
		pfmrCtlr.setMediaPosition(0);
	}	// method-end
	
	
	/**
	 * ミリ秒時間を「hh:mm:ss」時分秒表記の文字列に変換して返します.
	 * @param milli ミリ秒時間
	 * @return 「HH:MM:SS」を示す文字列
	 */
	private String getHMSTime(long milli)
	{
		// Integer division peels off hours, minutes and seconds, and milliseconds are dropped; for
		// example, 3725000 ms gives 1, then 2, then 5, shown as "1:02:05", with hours unpadded and
		// not limited to 24.
		long hour = milli / 3600000;
		milli %= 3600000;
		long min = milli / 60000;
		milli %= 60000;
		long sec = milli / 1000;
		String strHMS = String.format(STR_HMS_TIME, hour, min, sec); 
		return strHMS;
		
	}	// method-end
	
	
	/**
	 * スライダがマウスを押下された時の処理をします.
	 */
	private void evHn_StartedChangingPosition(MouseEvent ev)
	{
		// 再生中なら、タイマーのイベントを解除
		if(ctlPnl.isPlaying()) stopSeekMotion();
		
		// 座標から値を取得して設定
		int iVal = getSliderValueByMouseLocation(ev.getPoint());
		// The knob jumps to the pressed point at once; the performer position is set only on
		// release.
		sldSeek.setValue(iVal);
		
	}	// method-end
	
	
	/**
	 * スライダがマウスを離された時の処理をします.
	 */
	private void evHn_StoppedChangingPosition()
	{
		// スライダの値に対応する時間を、パフォーマの再生位置にセット
		int iVal = sldSeek.getValue();
		// iVal is widened to long by totalMediaTime before multiplying; for example, 2500 *
		// 3600000 / 10000 = 900000 ms.
		long lMedPos = iVal * totalMediaTime / SEEK_PRECISION;
		// The timer is reattached only afterwards, so the first tick reads the new position.
		pfmrCtlr.setMediaPosition(lMedPos);
		
		// 再生中なら、タイマーのイベントを復帰
		if(ctlPnl.isPlaying()) startSeekMotion();
		
	}	// method-end
	
	
	/**
	 * スライダをマウスドラッグされた時の処理をします.
	 */
	private void evHn_ChangingPosition(MouseEvent ev)
	{
		// 座標から値を取得して設定
		int iVal = getSliderValueByMouseLocation(ev.getPoint());
		sldSeek.setValue(iVal);
	}	// method-end
	
	
	/**
	 * マウスの座標から、スライダの値を求めます.
	 * @param mPt マウスの座標(スライダに対する相対値)
	 * @return 座標の比率から導いたスライダの値
	 */
	private int getSliderValueByMouseLocation(Point mPt)
	{
		// Maps the pointer's x coordinate to a slider value, using the UI's track geometry when
		// available and a linear fallback otherwise.
		int iVal = 0;
		
		// UIオブジェクトがあるなら、それを利用して求める
		if(uiSld != null) iVal = uiSld.valueForXPosition(mPt.x);
		
		// なければ、間隔幅で計算
		else
		{
			// Linear map over the track width minus both margins; for example, width 416, margin 8
			// and x 208 give 200 * 10000 / 400 = 5000, then the value is clamped to
			// 0..SEEK_PRECISION.
			iVal = (mPt.x - sliderMargin) * SEEK_PRECISION / (sliderWidth - sliderMargin * 2);
			if (iVal < 0) iVal = 0;
			else if (iVal > SEEK_PRECISION) iVal = SEEK_PRECISION;
		}
		
		return iVal;
		
	}	// method-end

}
