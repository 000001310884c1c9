/*
 * Turns mouse input on a TilePane into either selecting tiles by click or drag rectangle, or
 * dragging a column or row border to change ratios. Mouse movement picks a cursor mode through
 * applySuitableCursor (vertical border, horizontal border, or tile selection) and stores it in
 * csType. Press, drag and release then dispatch on csType to matching start, doing and stop
 * methods. A border drag keeps the ratio array and border index taken at press, and on every drag
 * event it passes the total offset from the press point, so the pane recomputes from that starting
 * state rather than accumulating steps. selectedRect is shared with callers through
 * getSelectedRect, and the stop methods return the cursor to POINT_COMPONENT.
 */
package com.bralevio.gui.control;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class TileArranger implements MouseListener, MouseMotionListener
{
	private TilePane tilePane = null; // 親のタイルパネル

	private Point startPoint = null; // ドラッグ開始位置の座標
	private Rectangle selectedRect = null; // 選択矩形（ドラッグでの範囲選択用）

	/**
	 * Serves both as the displayed cursor and as the operation mode for press, drag and release;
	 * it changes only through setMouseCursorOfTilePane.
	 */
	private CursorType csType = CursorType.POINT_COMPONENT; // マウスカーソル
	/**
	 * Both border fields are set when a border drag starts and read on each drag event until the
	 * next one starts.
	 */
	private int borderIndex = -1; // ドラッグ中の矢印操作で、選択された境界線の番号
	private int[] baseRatios = null; // ドラッグ中の矢印操作で、開始時の比率一覧

	
	/**
	 * タイルパネルと関連づけます.
	 */
	TileArranger(TilePane tilePane)
	{
		// タイルパネルと関連づけ、イベントリスナを登録
		this.tilePane = tilePane;
		// The arranger registers itself on construction, so creating it is enough to receive the
		// pane's events.
		this.tilePane.addMouseListener(this);
		this.tilePane.addMouseMotionListener(this);

		startPoint = new Point();
		selectedRect = new Rectangle();

	}	// method-end


	///////////////////////////////////////////////////////////
	////////////////  マウスに対するイベントハンドラ  //////////////
	///////////////////////////////////////////////////////////

	/**
	 * マウスをクリックされた時に発生します.
	 */
	@Override
	public void mouseClicked(MouseEvent ev)
	{
		// クリックのイベントは利用しない
	}	// method-end


	/**
	 * マウスが進入した時に発生します.
	 */
	@Override
	public void mouseEntered(MouseEvent ev)
	{
		// マウスホバーのイベントは利用しない
	}	// method-end


	/**
	 * マウスが退出した時に発生します.
	 */
	@Override
	public void mouseExited(MouseEvent ev)
	{
		// 通常カーソル以外なら、カーソルを戻す
		if (csType != CursorType.POINT_COMPONENT) setMouseCursorOfTilePane(CursorType.POINT_COMPONENT);

	}	// method-end


	/**
	 * マウスが押下された時に発生します.
	 */
	@Override
	public void mousePressed(MouseEvent ev)
	{
		// 左ボタン時のみ、マウスを押下時の座標で操作開始
		if(ev.getButton() == MouseEvent.BUTTON1)
		{
			// Only the left button starts an operation; other buttons fall through to the popup
			// check.
			Point point = ev.getPoint();
			startArrangement(point);
		}
		// The popup trigger is checked separately, so it does not depend on the button check
		// above.
		if (ev.isPopupTrigger()) tilePane.popupVideoSelectionMenu();

	}	// method-end

	
	/**
	 * マウスが離された時に発生します.
	 */
	@Override
	public void mouseReleased(MouseEvent ev)
	{
		// 左ボタン時のみ、マウスを離した時の座標で操作停止
		if(ev.getButton() == MouseEvent.BUTTON1)
		{
			Point point = ev.getPoint();
			stopArrangement(point);
		}
		// Checked on press and on release, because platforms differ on which event reports the
		// popup trigger.
		if (ev.isPopupTrigger()) tilePane.popupVideoSelectionMenu();
		
	}	// method-end


	/**
	 * マウスのドラッグ時に発生します.
	 */
	@Override
	public void mouseDragged(MouseEvent ev)
	{
		// 現在の座標でドラッグ操作中
		Point point = ev.getPoint();
		// Dispatched whatever the button, since doingArrangement relies only on the mode chosen at
		// the last movement or press.
		doingArrangement(point);

	}	// method-end


	/**
	 * マウスの移動時に発生します.
	 */
	@Override
	public void mouseMoved(MouseEvent ev)
	{
		int ctlX = ev.getX();
		int ctlY = ev.getY();
		// Passing -1 means a point off the borders gives SELECT_TILE, so plain movement never
		// yields POINT_COMPONENT.
		applySuitableCursor(ctlX, ctlY, -1);
	}	// method-end
	
	///////////////////////////////////////////////////////////
	////////////////  公開メソッド群   ////////////
	///////////////////////////////////////////////////////////
	
	/**
	 * 指定したコンポーネント座標に応じたカーソルに変更します.
	 * @param ctlX イベントのコンポーネントに対するX座標
	 * @param ctlY イベントのコンポーネントに対するY座標
	 * @param vidNum ビデオ番号（0以上なら選択用カーソルにしない）
	 * @return カーソルのタイプ
	 */
	CursorType applySuitableCursor(int ctlX, int ctlY, int vidNum)
	{
		CursorType ctype = CursorType.POINT_COMPONENT;
		
		// The vertical border is tested first, so where a column border and a row border cross,
		// column resizing wins.
		if(tilePane.getVerticalBorderIndex(ctlX, ctlY) >= 0) ctype = CursorType.ARRANGE_VERTICAL;
		else if(tilePane.getHorizontalBorderIndex(ctlX, ctlY) >= 0) ctype = CursorType.ARRANGE_HORIZONAL;
		else if (vidNum >= 0) ctype = CursorType.POINT_COMPONENT;
		else ctype = CursorType.SELECT_TILE;

		// The mode is stored even when the caller only needs the return value.
		setMouseCursorOfTilePane(ctype);
		return ctype;
		
	}	// method-end
	
	
	/**
	 * ボタン押下時に、各カーソル状態に応じた処理をします.
	 * @param ctlPt 起点の座標
	 */
	void startArrangement(Point ctlPt)
	{
		switch (csType)
		{
		// POINT_COMPONENT also starts a selection, so a press right after an operation still
		// records the start point.
		case POINT_COMPONENT:
		case SELECT_TILE:
			startSelectTile(ctlPt);
			break;
			
		case ARRANGE_VERTICAL:
			startArrangeVerRatio(ctlPt);
			break;
			
		case ARRANGE_HORIZONAL:
			startArrangeHorRatio(ctlPt);
			break;
			
		default:
			break;
		}
		
	}	// method-end
	
	
	/**
	 * ボタン押下中に、各カーソル状態に応じた処理をします.
	 * @param ctlPt 現在のカーソル座標
	 */
	void doingArrangement(Point ctlPt)
	{
		switch (csType)
		{
		// POINT_COMPONENT reaches the default branch, so dragging does nothing until a movement
		// sets another mode.
		case SELECT_TILE:
			selectingTile(ctlPt);
			break;
			
		case ARRANGE_VERTICAL:
			arrangingVerRatio(ctlPt);
			break;
			
		case ARRANGE_HORIZONAL:
			arrangingHorRatio(ctlPt);
			break;
			
		default:
			break;
		}
		
	}	// method-end
	
	
	/**
	 * ボタンを離した時に、各カーソル状態に応じた処理をします.
	 * @param ctlPt 停止時の座標
	 */
	void stopArrangement(Point ctlPt)
	{
		switch (csType)
		{
		// Release in either mode finishes selection, including the single-click toggle.
		case POINT_COMPONENT:
		case SELECT_TILE:
			stopSelectTile(ctlPt);
			break;
			
		case ARRANGE_VERTICAL:
			stopArrangeVerRatio(ctlPt);
			break;
			
		case ARRANGE_HORIZONAL:
			stopArrangeHorRatio(ctlPt);
			break;
			
		default:
			break;
		}
		
	}	// method-end
	
	
	Rectangle getSelectedRect()
	{
		return selectedRect;
	}	// method-end
	
	
	void clearSelectedRect()
	{
		// Emptying the rectangle leaves no drag-selection area for later reads through
		// getSelectedRect.
		selectedRect.setBounds(0, 0, 0, 0);
	}	// method-end
	
	

	///////////////////////////////////////////////////////////
	////////////////  いくつかのプライベートメソッド群  ///////////
	///////////////////////////////////////////////////////////
	

	/**
	 * 現在の状態に合わせてマウスカーソルを変更します.
	 */
	private void setMouseCursorOfTilePane(CursorType csType)
	{
		// 必要ないなら何もしない
		if (this.csType == csType) return;
		
		// 新しく設定
		this.csType = csType;
		// Column borders (vertical lines) get the east-west resize cursor, and row borders get the
		// north-south one.
		int type = Cursor.DEFAULT_CURSOR;
		switch (this.csType)
		{
		case SELECT_TILE:
			type = Cursor.CROSSHAIR_CURSOR;
			break;
			
		case ARRANGE_VERTICAL:
			type = Cursor.E_RESIZE_CURSOR;
			break;
			
		case ARRANGE_HORIZONAL:
			type = Cursor.N_RESIZE_CURSOR;
			break;
			
		default:
			type = Cursor.DEFAULT_CURSOR;
			break;
		}
		tilePane.setCursor(Cursor.getPredefinedCursor(type));
		
	}	// method-end
	
	
	/**
	 * タイル選択を開始します.
	 * <br>点の座標を求め、選択矩形の位置を含め、ボタン押下中の初期値を表現するものに更新します。
	 * @param point マウスの座標(タイルパネルに対する相対値)
	 */
	private void startSelectTile(Point point)
	{
		// マウスボタンが押下された時の座標を記憶
		startPoint.setLocation(point);
		
		// 選択矩形の更新
		double x = startPoint.getX();
		double y = startPoint.getY();
		// Starts as a zero-size rectangle at the press point, so a release without a drag still
		// passes the same-point test in stopSelectTile.
		selectedRect.setRect(x, y, 0, 0);
		
	}	// method-end
	
	
	/**
	 * タイル選択中の位置に応じて選択矩形の見た目の更新をします.
	 * <br>処理は過去の位置と現在の位置から矩形を求め、それに伴う選択矩形の見た目を更新します。
	 * @param point マウスの座標(タイルパネルに対する相対値)
	 */
	private void selectingTile(Point point)
	{
		// 選択対象となる矩形サイズにする
		setSelectedRect(startPoint, point, selectedRect);
		
		// タイルを更新し、選択矩形に含まれるタイルを選択状態にする
		tilePane.updateSelection(selectedRect);
		// The selection is updated on every drag event, before the pane is refreshed with the
		// current layout.
		tilePane.updateByCurrentLayout(); 
		
	}	// method-end
	
	
	/**
	 * タイル選択終了に伴い選択範囲・選択矩形の更新をします.
	 * <br>点（単クリック）の場合、そのトグル指定を行います。
	 * @param point マウスの座標(タイルパネルに対する相対値)
	 */
	private void stopSelectTile(Point point)
	{
		// 過去の点と、現在の点が同一かをチェック
		int x = point.x;
		int y = point.y;
		boolean isSelected = false;
		
		// 同一の場合、各タイルをチェック
		if ((startPoint.x == x) && (startPoint.y == y))
		{
			// 選択指定をセットし、結果を取得
			selectedRect.setRect(x, y, 1, 1);
			// On a click without movement, the rectangle becomes 1x1 at the point and the pane
			// toggles the tile there; if nothing ends up selected, the rectangle is cleared.
			isSelected = tilePane.toggleSelection(x, y);
			
			// 選択対象でないなら選択矩形を消去
			if(! isSelected) selectedRect.setRect(0, 0, 0, 0);
		}
		
		// タイルの表示を更新し、カーソルを戻す
		tilePane.updateByCurrentLayout();
		// Returns to POINT_COMPONENT, so the next drag selects only after a mouse movement sets
		// SELECT_TILE.
		setMouseCursorOfTilePane(CursorType.POINT_COMPONENT);
		
	}	// method-end
	
	
	/**
	 * 指定された始点・終点に基づいて、選択矩形を設定します.
	 * <br>マウスは始点や終点に関わらず任意の方向にドラッグされるので、その時点用の矩形を計算します。
	 * @param pntStart 過去の座標(タイルパネルに対する相対値)
	 * @param pntCur 現在の座標(タイルパネルに対する相対値)
	 * @param rect 求められた選択矩形
	 */
	private void setSelectedRect(Point pntStart, Point pntCur, Rectangle rect)
	{
		// 始点と終点の座標
		double sx = pntStart.getX();
		double sy = pntStart.getY();
		double cx = pntCur.getX();
		double cy = pntCur.getY();
		// The rectangle is normalised to a top-left origin and non-negative size; for example,
		// start (50, 40) and current (20, 70) give x 20, y 40, width 30, height 30.
		double x = 0, y = 0, width = 0, height = 0; // 成果の矩形
		
		// 始点に対して終点が右下方向
		if ((cx >= sx) && (cy >= sy))
		{
			x = sx;
			y = sy;
			width = cx - sx;
			height = cy - sy;
		}
		
		// 始点に対して終点が右上方向
		else if ((cx >= sx) && (cy < sy))
		{
			x = sx;
			y = cy;
			width = cx - sx;
			height = sy - cy;
		}
		
		// 始点に対して終点が左下方向
		else if ((cx < sx) && (cy >= sy))
		{
			x = cx;
			y = sy;
			width = sx - cx;
			height = cy - sy;
		}
		
		// 始点に対して終点が左上方向
		else
		{
			x = cx;
			y = cy;
			width = sx - cx;
			height = sy - cy;
		}

		// The result always goes to the selectedRect field; the only caller passes that same
		// object as rect.
		selectedRect.setRect(x, y, width, height);

	}	// method-end
	
	
	/**
	 * タイル比率の左右比率調節を開始（境界矩形上で最初のボタン押下に相当）します.
	 * <br>現在「X座標」「境界識別番号」「比率配列」の初期値を適用します。
	 * @param point マウスの座標(タイルパネルに対する相対値)
	 */
	private void startArrangeVerRatio(Point point)
	{
		startPoint.setLocation(point);
		// The index is looked up again at the press point, which mouseMoved already found to lie
		// on a column border.
		borderIndex = tilePane.getVerticalBorderIndex(startPoint.x, startPoint.y);
		// This ratio array, taken at press, is the base every later adjustment starts from.
		baseRatios = tilePane.getColumnRatioArrayCopy();
		
	}	// method-end
	
	
	/**
	 * 左右比率調節中に処理するたびに、タイルの左右比率を調整します.
	 * <br>開始時からのX方向の移動量で左右比率を変更します。
	 * @param point マウスの座標(タイルパネルに対する相対値)
	 */
	private void arrangingVerRatio(Point point)
	{
		// Offset from the press point, not from the last event; for example, a press at x 200 and
		// a current x of 230 pass +30.
		int mxDiff = point.x - startPoint.x;
		tilePane.adjustVerticalRatio(baseRatios, borderIndex, mxDiff);
		
	}	// method-end
	
	
	/**
	 * 左右比率調節を終了し、カーソルを戻します.
	 * @param point マウスの座標(タイルパネルに対する相対値)
	 */
	private void stopArrangeVerRatio(Point point)
	{
		// 通常カーソルに戻す
		setMouseCursorOfTilePane(CursorType.POINT_COMPONENT);
		
	}	// method-end
	
	
	/**
	 * タイル比率の上下比率調節を開始（境界矩形上で最初のボタン押下に相当）します.
	 * <br>現在「Y座標」「境界識別番号」「比率配列」の初期値を適用します。
	 * @param point マウスの座標(タイルパネルに対する相対値)
	 */
	private void startArrangeHorRatio(Point point)
	{
		startPoint.setLocation(point);
		borderIndex = tilePane.getHorizontalBorderIndex(startPoint.x, startPoint.y);
		baseRatios = tilePane.getRowRatioArrayCopy();

	}	// method-end
	
	
	/**
	 * 上下比率調節中にドラッグの座標が変わるたびに処理します.
	 * <br>開始時からのY方向の移動量で上下比率を変更します。
	 * @param point マウスの座標(タイルパネルに対する相対値)
	 */
	private void arrangingHorRatio(Point point)
	{
		// As with columns, the offset is the total vertical distance from the press point, applied
		// to the row ratios taken at press.
		int myDiff = point.y - startPoint.y;
		tilePane.adjustHorizontalRatio(baseRatios, borderIndex, myDiff);
	}	// method-end
	
	
	/**
	 * 上下比率調節を終了し、カーソルを戻します.
	 * @param point マウスの座標(タイルパネルに対する相対値)
	 */
	private void stopArrangeHorRatio(Point point)
	{
		// 通常カーソルに戻す
		setMouseCursorOfTilePane(CursorType.POINT_COMPONENT);
		
	}	// method-end

}
