/*
 * Holds one grid cell's state for the tile panel: a logical rectangle (initially column, row, 1,
 * 1), a pixel rectangle on the control panel, a pixel rectangle on the mixer, a video index (-1
 * for none) with a performer id, and availability and selection flags. Selection changes through
 * updateSelection for a drag rectangle and through toggleSelection for a click, and only while the
 * tile is available. getPaneByMixerPoint classifies mixer coordinates into edge or center panes
 * for zoom and move handling, and drawTile paints the control rectangle. Setters copy bounds into
 * the tile's own Rectangle objects, while getters return those objects directly, so a caller that
 * mutates a returned rectangle changes the tile.
 */
package com.bralevio.gui.control;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * タイルパネル上の一セレクションです.
 * <br>セレクタは、自身の状態を保持し、マウスをクリックしたり、右クリックメニューなどの選択によって状態が変化します。
 */
public class Tile
{
	/**
	 * マウスによるビデオのズーム、移動操作のエリアを示します.
	 */
	public enum InnerPane {TOP, BOTTOM, LEFT, RIGHT, CENTER}
	
	// ビデオ表示矩形の判定に加えるマージン
	static final int BDR_WIDTH = 0;
	/**
	 * Formats the index with two digits, for example 3 as "#03".
	 */
	private static final String STR_INDEX = "#%02d"; //$NON-NLS-1$
	
	private static final Color SELECTED_TILE_COLOR_WITHOUT_VIDEO = new Color(60, 72, 72);
	private static final Color SELECTED_TILE_COLOR_WITH_VIDEO = new Color(180, 180, 180);
	
	private static final Color NORMAL_TILE_COLOR_WITHOUT_VIDEO = new Color(30, 36, 36);
	private static final Color NORMAL_TILE_COLOR_WITH_VIDEO = new Color(130, 130, 130);
	
	/**
	 * Edge panes are min(PANE_MARGIN, side / PANE_DIVISION) - 1 pixels wide, so they shrink on
	 * small videos.
	 */
	private static final int PANE_MARGIN = 32; // マウス操作パネルの端からの幅【ピクセル】
	private static final int PANE_DIVISION = 4; // 端のエリアの幅の上限が、一辺【ピクセル】の何等分に相当するかを保持します
	
	
	private boolean isAvailable = true; // 選択の利用可能フラグ
	private boolean isSelected = false; // 選択状態
	
	/**
	 * Rectangles stay null with the no-argument constructor; setters, hit tests and drawing
	 * dereference them, so those tiles cannot use them.
	 */
	private Rectangle logRect = null; // 論理座標
	private Rectangle ctlRect = null; // コントロールパネルに対する選択矩形の位置と大きさ（画素単位）
	private Rectangle vidRect = null; // ミキサ上の表示座標【ピクセル】
	
	private int index = -1; // ビデオ配列中のインデックス（-1の時ビデオなし）
	private String pfmrId = null; // パフォーマID
	
	
	Tile()
	{
	}
	
	
	Tile(int row, int col)
	{
		index = -1;
		pfmrId = null;
		// Rectangle takes x first, so the column becomes x and the row becomes y.
		logRect = new Rectangle(col, row, 1, 1);
		vidRect = new Rectangle();
		ctlRect = new Rectangle();
	}
	
	
	/**
	 * ビデオ番号をリセットして、ビデオなしにします.
	 */
	void resetVideoIndex()
	{
		index = -1;
		pfmrId = null;
	}
	
	
	/**
	 * 選択の有効/無効状態を返します.
	 */
	boolean isAvailable()
	{
		return isAvailable;
	}
	
	
	/**
	 * 選択された状態かを返します.
	 */
	boolean isSelected()
	{
		return isSelected;
	}
	
	
	/**
	 * 論理矩形を取得返します.
	 */
	Rectangle getLogicalRect()
	{
		return logRect;
	}
	
	
	/**
	 * コントロールに対する矩形を取得返します.
	 */
	Rectangle getControlRect()
	{
		return ctlRect;
	}
	
	
	/**
	 * ビデオ表示に対する矩形を取得返します.
	 */
	Rectangle getVideoRect()
	{
		return vidRect;
	}
	
	
	/**
	 * ビデオインデックスを返します.
	 */
	int getVideoIndex()
	{
		return index;
	}
	
	
	/**
	 * パフォーマIDを返します.
	 */
	String getPerformerId()
	{
		return pfmrId;
	}
	
	
	/**
	 * 有効フラグをセットします.
	 */
	void setAvailable(boolean isAvailable)
	{
		this.isAvailable = isAvailable;
	}	// method-end
	
	
	/**
	 * 選択状態をセットします.
	 */
	void setSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
	}	// method-end
	
	
	/**
	 * 論理矩形をセットします.
	 * @param logRect 新しい論理矩形
	 */
	void setLogicalRect(Rectangle logRect)
	{
		// Copies the values; the caller's rectangle is not retained.
		this.logRect.setBounds(logRect);
	}	// method-end
	
	
	/**
	 * コントロール表示に対する矩形サイズをセットします.
	 */
	void setControlRect(Rectangle ctlRect)
	{
		this.ctlRect.setBounds(ctlRect);
	}	// method-end
	
	
	/**
	 * ミキサ上の矩形サイズ【ピクセル】をセットします.
	 * @param newRect 新しい矩形サイズ【ピクセル】
	 */
	void setVideoRect(Rectangle newRect)
	{
		vidRect.setBounds(newRect);
	}	// method-end
	
	
	/**
	 * ビデオインデックスをセットします.
	 * @param index 新しいビデオインデックス配列中のインデックス
	 */
	void setVideoIndex(int index)
	{
		this.index = index;
	}	// method-end
	
	
	/**
	 * パフォーマIDをセットします.
	 * @param pfmrId 新しいパフォーマID
	 */
	void setPerformerId(String pfmrId)
	{
		this.pfmrId = pfmrId;
	}	// method-end
	
	
	/**
	 * コントロール上の選択矩形と、オブジェクトの矩形が重なる位置にあるかを返します.
	 * @param rect コントロール上の選択矩形
	 * @return true:タイルと重なる位置、false:重ならない位置
	 */
	boolean intersectsControlRect(Rectangle rect)
	{
		boolean isIntersected = false;
		isIntersected = ctlRect.intersects(rect);
		return isIntersected;
	}	// method-end
	
	
	/**
	 * 論理座標上の選択矩形と、オブジェクトの矩形が重なる位置にあるかを返します.
	 * @param rect 論理座標上の選択矩形
	 * @return true:タイルと重なる位置、false:重ならない位置
	 */
	boolean intersectsLogicalRect(Rectangle rect)
	{
		boolean isIntersected = false;
		isIntersected = logRect.intersects(rect);
		return isIntersected;
	}	// method-end
	
	
	/**
	 * マウス座標がビデオ表示の矩形内であるかをチェックします.
	 * @param mixX マウス座標のミキサ領域に対するX座標
	 * @param mixY マウス座標のミキサ領域に対するY座標
	 * @return true:ビデオ表示領域内、false:ビデオ表示領域外
	 */
	boolean containsPointInVideoRect(int mixX, int mixY)
	{
		boolean isIn = false;
		// The rectangle is grown by BDR_WIDTH only for this test and then restored, so the stored
		// size never changes; Rectangle.contains excludes the right and bottom edges.
		vidRect.width += BDR_WIDTH;
		vidRect.height += BDR_WIDTH;
		isIn = vidRect.contains(mixX, mixY);
		vidRect.width -= BDR_WIDTH;
		vidRect.height -= BDR_WIDTH;
		return isIn;
	}	// method-end
	
	
	/**
	 * ミキサ領域に対するマウス座標から、ビデオコントロールの領域タイプを返します.
	 * @param mixX マウス座標のミキサ領域に対するX座標
	 * @param mixY マウス座標のミキサ領域に対するY座標
	 * @return ビデオ領域の上下左右・中央の何れか。ビデオ表示領域外ならnull。
	 */
	InnerPane getPaneByMixerPoint(int mixX, int mixY)
	{
		// 戻り値
		InnerPane pane = null;
		
		// ビデオ表示領域外なら何もしない
		if(containsPointInVideoRect(mixX, mixY) == false) return pane; 
		
		// マージンとビデオサイズ調整
		int width = vidRect.width + BDR_WIDTH;
		int height =  vidRect.height + BDR_WIDTH;
		
		// 上下左右のパネルの境界マージン
		int horMargin = Math.min(PANE_MARGIN, width / PANE_DIVISION) - 1; // 縦の境界の端からのマージン
		int verMargin = Math.min(PANE_MARGIN, height / PANE_DIVISION) - 1; // 横の境界の端からのマージン
		
		// マウス座標と、パネル判定を行う
		if(mixX < vidRect.x + horMargin) pane = InnerPane.LEFT;
		else if(mixX > vidRect.x + width - horMargin) pane = InnerPane.RIGHT;
		else if(mixY < vidRect.y + verMargin) pane = InnerPane.TOP;
		else if(mixY > vidRect.y + height - verMargin) pane = InnerPane.BOTTOM;
		else pane = InnerPane.CENTER;
		
		return pane;
	}	// method-end
	
	
	/**
	 * マウスのクリックによる選択時の処理を行います（矩形範囲で、その部分と交わるものを選択）.
	 * @param selectedRect 選択されている矩形の領域
	 */
	void updateSelection(Rectangle selectedRect)
	{
		// An available tile becomes selected when it meets the rectangle and deselected otherwise;
		// an unavailable tile keeps its state.
		if(ctlRect.intersects(selectedRect))
		{
			if((isSelected == false) && (isAvailable))
			{
				isSelected = true;
			}
		}
		else if((isSelected == true) && (isAvailable))
		{
			isSelected = false;
		}
		
	}	// method-end
	
	
	/**
	 * マウスのクリックによる選択形態の制御を行います（マウスのクリック点を含む選択形態を反転）.
	 * @param x マウスのクリックしたX座標（ピクセル単位）
	 * @param y マウスのクリックしたY座標（ピクセル単位）
	 * @return 選択、有効時true
	 */
	boolean toggleSelection(int x, int y)
	{
		// A click inside flips an available tile, and a click outside deselects it; the returned
		// value is the resulting state, unchanged for an unavailable tile.
		if(ctlRect.contains(x, y))
		{
			if(isAvailable)
			{
				if(isSelected == false)
				{
					isSelected = true;
				}
				else
				{
					isSelected = false;
				}
			}
		}
		else if((isSelected == true) && (isAvailable))
		{
			isSelected = false;
		}
		
		return isSelected;
		
	}	// method-end
	
	
	/**
	 * セレクタのコントロール用の矩形を描画します.
	 */
	void drawTile(Graphics2D g2d, Dimension dimMgn)
	{
		// A non-negative index means a video is assigned, which picks the lighter colour pair and
		// adds the index label.
		if(index >= 0)
		{
			// 選択中か否かで描画色を変える
			if(isSelected) g2d.setColor(SELECTED_TILE_COLOR_WITH_VIDEO);
			else g2d.setColor(NORMAL_TILE_COLOR_WITH_VIDEO);
			
			// 枠とインデックス番号を描画
			g2d.fill3DRect(ctlRect.x, ctlRect.y, ctlRect.width, ctlRect.height, true);
			g2d.setColor(Color.WHITE);
			// The label is offset by dimMgn from the rectangle's top-left corner, and drawString
			// treats y as the text baseline.
			g2d.drawString(String.format(STR_INDEX, index), ctlRect.x + dimMgn.width, ctlRect.y + dimMgn.height);
		}
		else
		{
			// 選択中か否かで描画色を変える
			if(isSelected) g2d.setColor(SELECTED_TILE_COLOR_WITHOUT_VIDEO);
			else g2d.setColor(NORMAL_TILE_COLOR_WITHOUT_VIDEO);
			
			// 枠だけ描画
			g2d.fill3DRect(ctlRect.x, ctlRect.y, ctlRect.width, ctlRect.height, true);
		}
		
	}	// method-end

}
