/*
 * Keeps a layout of video tiles as a grid of Tile objects stored row by row, each tile having a
 * logical rectangle in grid cells and a control rectangle in device pixels. A merged area is owned
 * by one available tile whose logical rectangle spans several cells, while the other cells under
 * it stay in the grid marked unavailable. Selection-driven edits first turn a device-space
 * selection into a cell range with getInvolvedLogRect, then insert, remove, merge or split. The
 * adjust helpers then rewrite logical rectangles so positions and spans follow the shifted rows
 * and columns. Every edit changes all rows together, so the rows stay equal in length.
 */
package com.bralevio.gui.control;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public class TileArray
{
	/**
	 * Size of the grid built by the pane constructor: one row holding one tile.
	 */
	public final static int DEF_NUM_ROWS = 1;
	public final static int DEF_NUM_COLUMNS = 1;
	
	// タイル間の境界線を検出する幅（デバイス座標）
	private final static int TILE_BDR_DETECT_WIDTH = 2;
	
	// 映像タイル配列（外側のリスト要素が各行のタイルのリストを保持する）
	private ArrayList<ArrayList<Tile>> lsVer = null;
	
	
	TileArray()
	{
		
	}
	
	
	/**
	 * Builds the starting 1 by 1 grid, creating each Tile with its row and column index.
	 */
	TileArray( TilePane tpne )
	{
		int rowCount = DEF_NUM_ROWS;
		int colCount = DEF_NUM_COLUMNS;

		// データ構造の初期化

		lsVer = new ArrayList< ArrayList<Tile> > ();
		
		for ( int i = 0; i < rowCount; i++ )
		{
			ArrayList<Tile> lsHor = new ArrayList<Tile>();
			
			for ( int j = 0; j < colCount; j++ )
			{
				Tile tile = new Tile( i, j );
				
				lsHor.add( tile );
			}
			
			lsVer.add( lsHor );
		}		
	}


	/**
	 * Calls resetVideoIndex on every tile, available or not.
	 */
	void resetVideoIndex()
	{
		int rowCount = getNumRows();
		int colCount = getNumColumns();
		
		for ( int i = 0; i < rowCount; i++ )
		{
			List<Tile> lsHor = lsVer.get( i );
			
			for ( int j = 0; j < colCount; j++ )
			{
				Tile tile = lsHor.get( j );
				
				tile.resetVideoIndex();
			}
		}		
	}
		
	
	/**
	 * Reads row 0 only, so it relies on at least one row existing and on every row having the same
	 * length, which the insert and remove methods keep by editing all rows together.
	 */
	int getNumColumns()
	{
		List<Tile> lsHor = lsVer.get( 0 );
		int colCount = lsHor.size();
		
		return colCount;
	}
	

	int getNumRows()
	{
		int rowCount = lsVer.size();
		
		return rowCount;
	}
	
	
	/**
	 * Arguments are grid positions, not logical rectangles, so a cell covered by a merge still
	 * returns its own unavailable Tile; out-of-range values make ArrayList throw
	 * IndexOutOfBoundsException.
	 */
	Tile getTile( int lRow, int lColumn )
	{
		List<Tile> lsHor = lsVer.get( lRow );
		Tile tile = lsHor.get( lColumn );
		
		return tile;
	}
	
	
	/**
	 * With no selection (zero or negative size), or a selection that touches no tile, the row is
	 * appended at the bottom. Otherwise it goes above the top row of the cells the selection
	 * covers once it has grown over whole merged tiles.
	 */
	void insertRow( Rectangle selRect )
	{
		int insRow = 0;
		
		if ( selRect.width <= 0 || selRect.height <= 0 )
		{
			insRow = getNumRows();			
		}
		else
		{
			// 選択された領域に含まれるタイルの論理矩形の和を計算します。

			Rectangle logRect = getInvolvedLogRect( selRect );
			
			if ( logRect == null )
			{
				insRow = getNumRows();	
			}
			else
			{
				insRow = logRect.y;
			}
		}
		
		insertRow( insRow );
	}
	
	
	void insertRow( int insRow )
	{
		int rowCount = getNumRows();
		int colCount = getNumColumns();
		
		// 挿入すべき位置に１行挿入します。
		
		ArrayList<Tile> lsHor = new ArrayList<Tile>();
		for ( int i = 0; i < colCount; i++ )
		{
			Tile tile = new Tile( insRow, i );	
			
			lsHor.add( tile );
		}
		
		// The new row must be in the list before the adjust loop, because
		// adjustLogicalRectToInsertRow reads tiles of row insRow to hide the cells that a merged
		// span now crosses; rows from insRow down move one place lower.
		lsVer.add( insRow, lsHor );
		rowCount++;
		
		// 各タイルの論理矩形を調整します。
		
		for ( int i = 0; i < rowCount; i++ )
		{
			lsHor = lsVer.get( i );
			
			for ( int j = 0; j < colCount; j++ )
			{
				Tile tile = lsHor.get( j );
				
				// 行の挿入に伴って、タイルの論理矩形が影響を受ける場合は逐次修正します。
				
				// 挿入位置より下にあるタイルは、論理矩形の行を実際の行位置に合わせます。
				
				adjustLogicalRectToInsertRow( i, tile, insRow );
			}
		}
	}


	/**
	 * Column counterpart of insertRow: appends at the right edge, or inserts left of the leftmost
	 * covered column.
	 */
	void insertColumn( Rectangle selRect )
	{
		int insCol = 0;
		
		if ( selRect.width <= 0 || selRect.height <= 0 )
		{
			insCol = getNumColumns();			
		}
		else
		{
			// 選択された領域に含まれるタイルの論理矩形の和を計算します。
			
			Rectangle logRect = getInvolvedLogRect( selRect );
			
			if ( logRect == null )
			{
				insCol = getNumColumns();	
			}
			else
			{
				insCol = logRect.x;
			}
		}
		
		insertColumn( insCol );
	}
	
	
	void insertColumn( int insCol )
	{
		int rowCount = getNumRows();
		int colCount = getNumColumns();
		
		// 挿入すべき位置に１列挿入します。
		for ( int i = 0; i < rowCount; i++ )
		{
			List<Tile> lsHor = lsVer.get( i );

			Tile tile = new Tile( i, insCol );	
			// Each row gets the new cell at the same index, keeping the rows equal in length
			// before the adjust pass reads column insCol.
			lsHor.add( insCol, tile );
		}
		
		colCount++;
		// 各タイルに対し論理矩形の調整をします。

		for ( int i = 0; i < rowCount; i++ )
		{
			List<Tile> lsHor = lsVer.get( i );
			
			for ( int j = 0; j < colCount; j++ )
			{
				Tile tile = lsHor.get( j );
				
				// 列の挿入に伴って、タイルの論理矩形が影響を受ける場合は逐次修正します。
				
				// 挿入位置より右にあるタイルは、論理矩形の列を実際の列位置に合わせます。
				
				adjustLogicalRectToInsertColumn( j, tile, insCol );
			}
		}
	}
	

	/**
	 * Removes the bottom row when nothing usable is selected, otherwise every row the grown
	 * selection spans, but never the last remaining row.
	 */
	void removeRow( Rectangle selRect )
	{
		if ( selRect.width <= 0 || selRect.height <= 0 )
		{
			int rowCount = getNumRows();
			
			if ( rowCount <= 1 ) return;
			
			removeRow ( rowCount - 1 );
		}
		else
		{
			// 選択された領域に含まれるタイルの論理矩形の和を計算します。
			
			Rectangle logRect = getInvolvedLogRect( selRect );
			
			if ( logRect == null )
			{
				int rowCount = getNumRows();
				
				if ( rowCount > 1 )
				{
					removeRow( rowCount - 1 );
				}
			}
			else
			{
				// 下の行から順に削除します。
				
				int fromRow = logRect.y + logRect.height - 1;
				int toRow = logRect.y;
				
				// Going bottom-up keeps the pending indexes valid, since deleting row i only
				// shifts rows below it, which are already gone; e.g. a span with y=1 and height=2
				// removes row 2, then row 1.
				for ( int i = fromRow; i >= toRow; i-- )
				{
					//　最低１行は残る状態にして操作を抜けます。 
					
					if ( getNumRows() <= 1 ) break;
					
					removeRow( i );
				}
			}
		}
	}
	
	
	/**
	 * Logical rectangles are adjusted while the row is still present, because
	 * adjustLogicalRectToRemoveRow may hand a merged span to the tile one row down, which it finds
	 * by its pre-removal position. No guard keeps a last row here; the Rectangle overload does
	 * that.
	 */
	void removeRow( int remRow )
	{
		int rowCount = getNumRows();
		int colCount = getNumColumns();
		
		// 各タイルの論理矩形を調整して、行の数を１少なくします。

		for ( int i = 0; i < rowCount; i++ )
		{
			List<Tile> lsHor = lsVer.get( i );
			
			for ( int j = 0; j < colCount; j++ )
			{
				Tile tile = lsHor.get( j );
				
				// 行の削除に伴って、タイルの論理矩形が影響を受ける場合は逐次修正します。
				
				adjustLogicalRectToRemoveRow( tile, remRow );
			}
		}
		
		// 削除すべき行を削除します。
		
		lsVer.remove( remRow );
	}
	
	
	/**
	 * Column counterpart of removeRow: deletes right to left so pending indexes stay valid, and
	 * always leaves at least one column.
	 */
	void removeColumn( Rectangle selRect )
	{
		if ( selRect.width <= 0 || selRect.height <= 0 )
		{
			int colCount = getNumColumns();
			
			if ( colCount <= 1 ) return;
			
			removeColumn ( colCount - 1 );
		}
		else
		{
			// 選択された領域に含まれるタイルの論理矩形の和を計算します。
			
			Rectangle logRect = getInvolvedLogRect( selRect );
			
			if ( logRect == null )
			{
				int colCount = getNumColumns();
				
				if ( colCount > 1 )
				{
					removeColumn( colCount - 1 );
				}
			}
			else
			{
				// 右端の列から順に削除します。
				
				int fromCol = logRect.x + logRect.width - 1;
				int toCol = logRect.x;
				
				for ( int i = fromCol; i >= toCol; i-- )
				{
					//　最低１列は残る状態にして操作を抜けます。 
					
					if ( getNumColumns() <= 1 ) break;
					
					removeColumn( i );
				}
			}			
		}
	}
	
	/**
	 * Adjusts first, then drops index remCol from each row, so the right-neighbour lookup in
	 * adjustLogicalRectToRemoveColumn still sees the old layout.
	 */
	void removeColumn( int remCol )
	{
		int rowCount = getNumRows();
		int colCount = getNumColumns();
		
		// 各タイルの論理矩形を調整して、列の数を１少なくします。

		for ( int i = 0; i < rowCount; i++ )
		{
			List<Tile> lsHor = lsVer.get( i );
			
			for ( int j = 0; j < colCount; j++ )
			{
				Tile tile = lsHor.get( j );
				
				// 列の削除に伴って、タイルの論理矩形が影響を受ける場合は逐次修正します。
				
				adjustLogicalRectToRemoveColumn( tile, remCol );
			}
		}
		
		// 映像タイルリストから指定された列を削除します。
		
		for ( int i = 0; i < rowCount; i++ )
		{
			List<Tile> lsHor = lsVer.get( i );
			
			// 削除すべき列を削除します。
			
			lsHor.remove( remCol );
		}
	}
	
	
	/**
	 * Merges every tile whose logical rectangle meets the grown selection into the first such tile
	 * in row-major order, which takes the whole union as its logical rectangle; the other tiles
	 * are hidden, deselected and reset.
	 */
	void mergeTile( Rectangle selRect )
	{
		if ( selRect.width <= 0 || selRect.height <= 0 )
		{
			return;
		}
		else
		{
			// 選択された領域に含まれるタイルの論理矩形の和を計算します。

			Rectangle logRect = getInvolvedLogRect( selRect );
			
			if ( logRect == null )
			{
				return;
			}
			
			Tile topLeftTile = null;
			int lowestIndex = -1;
			String prfmrId = null;
			
			int rowCount = getNumRows();
			int colCount = getNumColumns();	
			
			for ( int i = 0; i < rowCount; i++ )
			{
				for ( int j = 0; j < colCount; j++ )
				{
					Tile tile = getTile( i, j );
					
					if ( ! tile.intersectsLogicalRect( logRect ) ) continue;
					
					// While no index other than -1 has been seen, each intersecting tile
					// overwrites both the index and the performer id, so the first tile that holds
					// a video supplies them; if no tile holds one, the index stays -1.
					if ( lowestIndex == -1 )
					{
						// 映像インデックスを保持しておきます。
						lowestIndex = tile.getVideoIndex();
						prfmrId = tile.getPerformerId();
					}
					
					if ( topLeftTile == null )
					{
						// 左上のタイルを保持しておきます。
						
						topLeftTile = tile;
					}
					else
					{
						// ２番目以降のタイルは無効にし、選択を解除します。
						
				        tile.setAvailable( false );						
						tile.setSelected( false );
						tile.resetVideoIndex();
					}
				}
			}
			
			// topLeftTile is null only when no tile meets logRect; the merged tile ends up
			// unselected.
			if ( topLeftTile != null )
			{
				// 左上のタイルの論理矩形を、合併した論理矩形に変更します。
				
				topLeftTile.setLogicalRect( logRect );
				
				// 左上のタイルに、保持しておいた映像インデックスを割り当てます。

				topLeftTile.setAvailable( true );
				topLeftTile.setSelected( false );
				topLeftTile.setVideoIndex( lowestIndex );
				topLeftTile.setPerformerId( prfmrId );
			}
		}
	}
	
	
	/**
	 * Works on control rectangles in device space rather than on a grown logical selection. Each
	 * tile meeting selRect is cut to one cell, made available, deselected and reset. The first
	 * tile found then gets back the video captured from the first tile that had one.
	 */
	void splitTile( Rectangle selRect )
	{
		if ( selRect.width <= 0 || selRect.height <= 0 )
		{
			return;
		}
		else
		{
			Tile topLeftTile = null;
			int lowestIndex = -1;
			String prfmrId = null;
			
			int rowCount = getNumRows();
			int colCount = getNumColumns();	

			// 同じ領域内のタイルをすべて分割します。
			
			for ( int i = 0; i < rowCount; i++ )
			{
				for ( int j = 0; j < colCount; j++ )
				{
					Tile tile = getTile( i, j );
					
					if ( ! tile.intersectsControlRect( selRect ) ) continue;
					
					if ( lowestIndex == -1 )
					{
						// 映像インデックスを保持しておきます。
						lowestIndex = tile.getVideoIndex();
						prfmrId = tile.getPerformerId();
					}
					
					if ( topLeftTile == null )
					{
						// 左上のタイルを保持しておきます。
						topLeftTile = tile;
					}
					
					// 対象となったタイルの論理矩形を１行１列に変更します。
					
					Rectangle logRect = tile.getLogicalRect();
					
					// A tile that spanned several cells is shrunk in place, and the method
					// recurses on that tile's control rectangle so the cells inside it are split
					// and made available as well.
					if ( logRect.width != 1 || logRect.height != 1 )
					{
						logRect.width = 1;
						logRect.height = 1;
						
						// 分割前のタイルの領域に含まれるタイルも分割します。
						
						Rectangle ctlRect = tile.getControlRect();
						splitTile( ctlRect );
						
					}
					
			        tile.setAvailable( true );						
					tile.setSelected( false );
					tile.resetVideoIndex();
				}
			}
			
			if ( topLeftTile != null )
			{
		        topLeftTile.setAvailable( true );						
				topLeftTile.setVideoIndex( lowestIndex );
				topLeftTile.setPerformerId( prfmrId );
			}
		}
	}
	
	
	/**
	 * Each tile sets its own selected state from the device-space selection rectangle.
	 */
	void updateSelection( Rectangle selRect )
	{
		int rowCount = getNumRows();
		int colCount = getNumColumns();
		
		// 選択領域をデバイス座標上で持っています。
		// 指定された領域に応じて各タイルの選択状態を更新します。
		
		for ( int i = 0; i < rowCount; i++ )
		{
			for ( int j = 0; j < colCount; j++ )
			{
				Tile tile = getTile( i, j );
				
				tile.updateSelection( selRect );
			}
		}		
	}
	
	/**
	 * Point selection: exactly the tiles whose control rectangle contains the point are selected,
	 * and all others are deselected, available or not.
	 */
	void updateSelection( int pntX, int pntY )
	{
		int rowCount = getNumRows();
		int colCount = getNumColumns();
		
		// 指定された点を含むタイルを選択状態にし、それ以外のタイルの選択を解除します。
		
		for ( int i = 0; i < rowCount; i++ )
		{
			for ( int j = 0; j < colCount; j++ )
			{
				Tile tile = getTile( i, j );
				
				Rectangle ctlRect = tile.getControlRect();
				
				if ( ctlRect.contains( pntX, pntY ) )
				{
					tile.setSelected( true );
				}
				else
				{
					tile.setSelected( false );
				}
			}
		}		
	}
	
	
	/**
	 * Every tile gets the toggle call even after one has returned true; the result says whether
	 * any did.
	 */
	boolean toggleSelection( int pntX, int pntY )
	{
		boolean isSelected = false;
		
		int rowCount = getNumRows();
		int colCount = getNumColumns();
		
		for ( int i = 0; i < rowCount; i++ )
		{
			for ( int j = 0; j < colCount; j++ )
			{
				Tile tile = getTile( i, j );
				
				if ( tile.toggleSelection( pntX, pntY ) )
				{
					isSelected = true;
				}
			}
		}
		
		return isSelected;
	}
	
	
	/**
	 * A hit is a point within TILE_BDR_DETECT_WIDTH pixels of an available tile's left edge and
	 * inside its height; the result is the column to the left of that edge. E.g. a tile in column
	 * 2 with control x=200, y=0, height=100 and the point (201, 50): 198 <= 201 <= 202 and 0 <= 50
	 * < 100, so 1 is returned. Column 0 has no border on its left, hidden cells are skipped so
	 * lines inside a merge are not hit, and -1 means no hit.
	 */
	int getVerticalBorderIndex( int pntX, int pntY )
	{
		int retIdx = -1;
		
		int rowCount = getNumRows();
		int colCount = getNumColumns();	
		
		// タイルの左側の境界線の近くに判定点があるかを調べます。
	
		for ( int i = 0; i < rowCount; i++ )
		{
			// 左端の列のタイルは無視します。
			
			for ( int j = 1; j < colCount; j++ )
			{
				Tile tile = getTile( i, j );
				
				// タイルが無効ならば無視します。
				
				if ( tile.isAvailable() == false ) continue;				
				
				Rectangle ctlRect = tile.getControlRect();
				
				int bdr = ctlRect.x;
				int h1 = ctlRect.y;
				int hh = ctlRect.height;
				
				int bgnX = bdr - TILE_BDR_DETECT_WIDTH;
				int endX = bdr + TILE_BDR_DETECT_WIDTH;
				
				if ( bgnX <= pntX && pntX <= endX && h1 <= pntY && pntY < h1 + hh )
				{
					retIdx = j - 1;
				
					return retIdx;					
				}
			}
		}
		
		return retIdx;
	}
	
	
	/**
	 * Row counterpart of getVerticalBorderIndex: tests the top edge of available tiles below row 0
	 * across their width and returns the row above that line, or -1.
	 */
	int getHorizontalBorderIndex( int pntX, int pntY )
	{
		int retIdx = -1;
		
		int rowCount = getNumRows();
		int colCount = getNumColumns();
	
		// タイルの上側の境界線の近くに判定点があるかを調べます。
		
		for ( int i = 1; i < rowCount; i++ )
		{
			for ( int j = 0; j < colCount; j++ )
			{
				Tile tile = getTile( i, j );
				
				// タイルが無効ならば無視します。
				if ( tile.isAvailable() == false ) continue;				

				Rectangle ctlRect = tile.getControlRect();
				
				int bdr = ctlRect.y;
				int w1 = ctlRect.x;
				int ww = ctlRect.width;
				
				int bgnY = bdr - TILE_BDR_DETECT_WIDTH;
				int endY = bdr + TILE_BDR_DETECT_WIDTH;
				
				if ( bgnY <= pntY && pntY <= endY && w1 <= pntX && pntX < w1 + ww )
				{
					retIdx = i - 1;
					
					return retIdx;					
				}
			}
		}
		
		return retIdx;
	}
	
	
	/**
	 * Gives the video to the first tile in row-major order whose index is -1 and reports whether
	 * one was found; when it returns false, the grid is left unchanged.
	 */
	boolean addNewVideo( int idx, String prfmrId )
	{
		boolean isAdded = false;
		
		int rowCount = getNumRows();
		int colCount = getNumColumns();
		
		// 映像が割り当てられていない最初のタイルに映像インデックスを割り当てます。
		
		for ( int i = 0; i < rowCount; i++ )
		{
			for ( int j = 0; j < colCount; j++ )
			{
				Tile tile = getTile( i, j );
				
				int index = tile.getVideoIndex();
				
				if ( index == -1 )
				{
					tile.setVideoIndex( idx );
					tile.setPerformerId( prfmrId );
					
					isAdded = true;
					
					return isAdded;
				}
			}
		}
		
		return isAdded;
	}
	
	
	/**
	 * Keeps tile indexes in step with a video list that lost entry delIndex: with delIndex 2, a
	 * tile at 2 is reset, 3 becomes 2, and 1 stays 1.
	 */
	void removeDeletedVideo( int delIndex )
	{
		int rowCount = getNumRows();
		int colCount = getNumColumns();
		
		// 映像インデックスが削除されたインデックスと一致するタイルは映像未割り当てにし、
		// 削除されたインデックスより大きいタイルは、インデックスを１減らします。
		
		for ( int i = 0; i < rowCount; i++ )
		{
			for ( int j = 0; j < colCount; j++ )
			{
				Tile tile = getTile( i, j );
				
				int index = tile.getVideoIndex();
				
				if ( index == delIndex )
				{
					tile.resetVideoIndex();
				}
				else
				{
					if ( index > delIndex )
					{
						tile.setVideoIndex( index - 1 );
					}
				}
			}
		}
	}
	
	
	/**
	 * Assigns idx to the first selected, available tile. If another tile already holds idx, that
	 * tile takes the selected tile's previous index and performer, a swap that keeps idx on a
	 * single tile. A negative idx skips that search, and with no selected available tile nothing
	 * changes.
	 */
	void attachVideoToSelectedTile( int idx, String prfmrId )
	{
		int rowCount = getNumRows();
		int colCount = getNumColumns();
		Tile preTile = null;
		
		// 指定された映像インデックスが既に割り当てられているタイルを記録しておきます。
		
		if ( idx >= 0 )
		{
			for ( int i = 0; i < rowCount; i++ )
			{
				for ( int j = 0; j < colCount; j++ )
				{
					Tile tile = getTile( i, j );
					
					if ( tile.getVideoIndex() == idx )
					{
						preTile = tile;
						
						break;
					}
					
				}
				
				// The inner break only leaves the column loop; this check ends the row loop.
				if ( preTile != null ) break;
			}
		}
		
		// 選択されている最初の有効なタイルに、指定された映像インデックスを割り当てます。
		
		for ( int i = 0; i < rowCount; i++ )
		{
			for ( int j = 0; j < colCount; j++ )
			{
				Tile tile = getTile( i, j );
				
				if ( tile.isSelected() == false ) continue;
				
				if ( tile.isAvailable() == false ) continue;
				
				if ( preTile != null )
				{
					// 記録したタイルには、選択されているタイルの映像インデックスを割り当てます（入れ替え）。
				
					preTile.setVideoIndex( tile.getVideoIndex() );
					preTile.setPerformerId( tile.getPerformerId() );
				}
					
				tile.setVideoIndex( idx );
				tile.setPerformerId( prfmrId );
				
				return;
			}
		}
	}
	
	
	/**
	 * Returns the first available tile whose video rectangle contains the point, or null.
	 */
	Tile getTileByPoint( int pntX, int pntY )
	{
		Tile retTile = null;
		
		int rowCount = getNumRows();
		int colCount = getNumColumns();
		
		// 指定された点を映像矩形内に含む有効なタイルを求めます。
		
		for ( int i = 0; i < rowCount; i++ )
		{
			for ( int j = 0; j < colCount; j++ )
			{
				Tile tile = getTile( i, j );
				
				if ( tile.isAvailable() == false ) continue;
				
				boolean isIn = tile.containsPointInVideoRect( pntX, pntY );
				
				if ( isIn )
				{
					retTile = tile;
					
					return retTile;
				}
			}
		}
		
		return retTile;
	}
	
	
	/**
	 * Returns the first available tile holding the index, or null; hidden tiles are never
	 * returned, even if they still carry it.
	 */
	Tile getTileByVideoIndex( int index )
	{
		Tile retTile = null;
		
		int rowCount = getNumRows();
		int colCount = getNumColumns();
		
		// 指定された映像インデックスを持つ有効なタイルを求めます。
		
		for ( int i = 0; i < rowCount; i++ )
		{
			for ( int j = 0; j < colCount; j++ )
			{
				Tile tile = getTile( i, j );
				
				if ( tile.isAvailable() == false ) continue;
				
				int idx = tile.getVideoIndex();
				
				if ( idx == index )
				{
					retTile = tile;
					
					return retTile;
				}
			}
		}
		
		return retTile;
	}
	
	
	/**
	 * Counts only available tiles, in row-major order from 0. In a 2 by 2 grid where (0,1) is
	 * hidden under a merge, 0 gives (0,0), 1 gives (1,0) and 2 gives (1,1). A negative or too
	 * large num gives null.
	 */
	Tile getTileByTileNumber( int num )
	{
		Tile retTile = null;
		int cn = 0;
		
		int rowCount = getNumRows();
		int colCount = getNumColumns();
		
		for ( int i = 0; i < rowCount; i++ )
		{
			for ( int j = 0; j < colCount; j++ )
			{
				Tile tile = getTile( i, j );
				
				if ( tile.isAvailable() == false ) continue;
				
				if ( num == cn )
				{
					retTile = tile;
					
					return retTile;
				}
				
				cn++;
			}
		}
		
		return retTile;
	}
	
	
	/**
	 * Paints only available tiles, so a merged area is drawn once, by its owning tile; dimNumMgn
	 * is passed on unchanged.
	 */
	void drawAllControlTiles( Graphics2D g2d, Dimension dimNumMgn )
	{
		int rowCount = getNumRows();
		int colCount = getNumColumns();
		
		for ( int i = 0; i < rowCount; i++ )
		{
			for ( int j = 0; j < colCount; j++ )
			{
				Tile tile = getTile( i, j );
				
				if ( tile.isAvailable() == false ) continue;
				
				tile.drawTile( g2d, dimNumMgn );
			}
		}
	}

	
	/**
	 * Runs for every tile after the new row is in the list, with row as the tile's actual row;
	 * tiles below insRow get their logical top set to that row. A span of two or more rows grows
	 * only when insRow falls strictly inside it. With y=1 and height=3, inserting at 2 gives
	 * height 4 and hides the new row's cells under the span, while inserting at 1 moves the span
	 * to y=2 unchanged.
	 */
	private void adjustLogicalRectToInsertRow( int row, Tile tile, int insRow )
	{
		Rectangle logRect = tile.getLogicalRect();
		
		if ( row > insRow )
		{
			logRect.y = row;							
		}
		
		// 挿入行が論理矩形の内部にある場合は、高さを１増やし、
		// 挿入行のうち論理矩形に含まれるタイルを無効にします。

		if ( logRect.height >= 2 )
		{
			if ( logRect.y < insRow && insRow < logRect.y + logRect.height )
			{
				logRect.height++;
				
				int left = logRect.x;
				int right = logRect.x + logRect.width - 1;
				
				for ( int i = left; i <= right; i++ )
				{
					Tile hiddenTile = getTile( insRow, i );
					
					hiddenTile.setAvailable( false );									
				}
			}
		}		
	}
	
	
	/**
	 * Column counterpart: tiles right of insCol get their logical left set to their actual column.
	 * A span two or more columns wide with insCol strictly inside grows by one and hides the new
	 * column's cells from its top row to its bottom row.
	 */
	private void adjustLogicalRectToInsertColumn( int col, Tile tile, int insCol )
	{
		Rectangle logRect = tile.getLogicalRect();
		
		if ( col > insCol )
		{
			logRect.x = col;							
		}
		
		// 挿入列が論理矩形の内部にある場合は、幅を１増やし、
		// 挿入列のうち論理矩形に含まれるタイルを無効にします。

		if ( logRect.width >= 2 )
		{
			if ( logRect.x < insCol && insCol < logRect.x + logRect.width )
			{
				logRect.width++;
				
				int top = logRect.y;
				int bottom = logRect.y + logRect.height - 1;
				
				for ( int i = top; i <= bottom; i++ )
				{
					Tile hiddenTile = getTile( i, insCol );
					
					hiddenTile.setAvailable( false );									
				}
			}
		}			
	}
	
	
	/**
	 * Runs before the row leaves the list. A span containing remRow loses one row; if remRow is
	 * its top, the tile one row down in the same column takes the reduced span, the video and
	 * performer, and becomes available, because the owner itself is deleted. E.g. a span over rows
	 * 2 to 4 minus row 2: the tile in row 3 gets height 2, and its own pass later shifts it up one
	 * row. Tiles below remRow move up one.
	 */
	private void adjustLogicalRectToRemoveRow( Tile tile, int remRow )
	{
		Rectangle logRect = tile.getLogicalRect();
			
		if ( logRect.height >= 2 )
		{
			if ( logRect.y <= remRow && remRow <= logRect.y + logRect.height - 1 )
			{
				logRect.height--;
					
				//　論理矩形の上端の行が削除される場合は、その下の行にあるタイルに
				//　論理矩形の大きさと映像インデックスを引き継ぎ、有効にします。
					
				if ( logRect.y == remRow )
				{
					Tile lTile = getTile( logRect.y + 1, logRect.x );
					Rectangle lLogRect = lTile.getLogicalRect();
						
					lLogRect.width = logRect.width;
					lLogRect.height = logRect.height;
						
					lTile.setVideoIndex( tile.getVideoIndex() );
					lTile.setPerformerId( tile.getPerformerId() );
					lTile.setAvailable( true );
				}
			}
		}
			
		if ( logRect.y > remRow )
		{
			logRect.y--;
		}
	}
	
	
	/**
	 * Column counterpart: a span that loses its left column hands its reduced size, video and
	 * performer to the tile one column to the right, which is made available; tiles right of
	 * remCol move left one.
	 */
	private void adjustLogicalRectToRemoveColumn( Tile tile, int remCol )
	{
		Rectangle logRect = tile.getLogicalRect();
			
		if ( logRect.width >= 2 )
		{
			if ( logRect.x <= remCol && remCol <= logRect.x + logRect.width - 1 )
			{
				logRect.width--;
					
				//　論理矩形の左端の列が削除される場合は、その右の列にあるタイルに
				//　論理矩形の大きさと映像インデックスを引き継ぎ、有効にします。

				if ( logRect.x == remCol )
				{
					Tile rTile = getTile( logRect.y, logRect.x + 1 );
					Rectangle rLogRect = rTile.getLogicalRect();
					
					rLogRect.width = logRect.width;
					rLogRect.height = logRect.height;
					
					rTile.setVideoIndex( tile.getVideoIndex() );
					rTile.setPerformerId( tile.getPerformerId() );
					rTile.setAvailable( true );
				}
			}
		}
			
		if ( logRect.x > remCol )
		{
		 	logRect.x--;
		}
	}
	
	
	/**
	 * Grows a device-space selection until it covers whole tiles and returns their union in grid
	 * cells, or null when it touches no tile. Each pass takes the bounding box of the control
	 * rectangles of every tile the selection meets; if that box differs from the selection, the
	 * box is tried again, pulling in a merged tile that is only partly covered. E.g. a drag inside
	 * one cell yields that cell's control rectangle, the next pass yields the same box, and the
	 * cell's logical rectangle is returned.
	 */
	private Rectangle getInvolvedLogRect( Rectangle selRect )
	{
		Rectangle logRect = null;
		
		// 選択された領域と重なるタイルの制御矩形をすべて囲む矩形を求めます。

		Point ctlMin = new Point( Integer.MAX_VALUE, Integer.MAX_VALUE );
		Point ctlMax = new Point( 0, 0 );
		
		Point logMin = new Point( Integer.MAX_VALUE, Integer.MAX_VALUE );
		Point logMax = new Point( 0, 0 );
				
		Rectangle mergedCtlRect = mergeCtlRectsInSelectedRect( selRect, ctlMin, ctlMax, logMin, logMax );
		
		// When no tile was met, the max corner stays at 0 and the min corner at Integer.MAX_VALUE,
		// giving a negative size.
		if ( mergedCtlRect.width <= 0 || mergedCtlRect.height <= 0 )
		{
			return logRect;
		}
			
		if ( selRect.equals( mergedCtlRect ) )
		{
			// 囲む矩形が選択領域と一致すれば、対象タイルの集合が確定したので、
			// それらの論理矩形を囲む矩形を返します。
							
			logRect = new Rectangle(
				logMin.x,
				logMin.y,
				logMax.x - logMin.x,
				logMax.y - logMin.y );
		}
		else
		{
			// 囲む矩形を新たな選択領域として、集合が閉じるまで再計算します。
				
			logRect = getInvolvedLogRect( mergedCtlRect );
		}
			
		return logRect;
	}
	
	
	/**
	 * Scans every tile, hidden ones included, and widens the four corner Points in place. The
	 * caller reads logMin and logMax back afterwards, while the control bounds come back as the
	 * result. Max corners are exclusive edges (x + width).
	 */
	private Rectangle mergeCtlRectsInSelectedRect( Rectangle selRect, Point ctlMin, Point ctlMax, Point logMin, Point logMax )
	{
		int rowCount = getNumRows();
		int colCount = getNumColumns();
		
		// 選択矩形と重なっている各タイルについて、制御矩形と論理矩形の
		// 最小・最大座標を更新していきます。
	
		for ( int i = 0; i < rowCount; i++ )
		{
			for ( int j = 0; j < colCount; j++ )
			{
				Tile tile = getTile( i, j );
				
				if ( tile.intersectsControlRect( selRect ) )
				{
					Rectangle ctl = tile.getControlRect();
						
					ctlMin.x = Math.min( ctlMin.x, ctl.x );
					ctlMin.y = Math.min( ctlMin.y, ctl.y );
						
					ctlMax.x = Math.max( ctlMax.x, ctl.x + ctl.width );
					ctlMax.y = Math.max( ctlMax.y, ctl.y + ctl.height );
						
					Rectangle log = tile.getLogicalRect();
						
					logMin.x = Math.min( logMin.x, log.x );
					logMin.y = Math.min( logMin.y, log.y );
						
					logMax.x = Math.max( logMax.x, log.x + log.width );
					logMax.y = Math.max( logMax.y, log.y + log.height );							
				}
			}
		}
			
		//　制御矩形を囲む矩形の計算
		Rectangle mergedCtlRect = new Rectangle(
			ctlMin.x,
			ctlMin.y,
			ctlMax.x - ctlMin.x,
			ctlMax.y - ctlMin.y			
			);	
		
		return mergedCtlRect;
	}
}
