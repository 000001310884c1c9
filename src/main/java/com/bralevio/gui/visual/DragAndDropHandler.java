/*
 * Handles both ends of dragging a video tile over the mixer canvas. As drop target it accepts a
 * move and sends a dropped tile index to the mixer, or files to the file drop handler. As drag
 * source it tracks the pointer to pick a cursor, and when a drop fails it returns the video to the
 * video box. Canvas points are scaled into mixer video coordinates from the panel's mixing
 * rectangle and the size cached by setVideoMixer, so that call must come before any drag event,
 * and setImageCursor supplies the tile-image cursor.
 */
package com.bralevio.gui.visual;

import com.bralevio.api.util.Log;
import com.bralevio.gui.FileDropHandler;
import com.bralevio.gui.MfsGui;
import com.bralevio.gui.control.Tile;
import com.bralevio.gui.control.VideoMixer;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.GuiUtilities;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;

/*
    DnDイベントハンドラ
*/
public class DragAndDropHandler implements DropTargetListener, DragSourceListener {
    // Flavor
    public static final String STR_FLAVOR_VIDEO_RECT = "VIDEO RECT";
    /**
     * Carries an Integer video index and works only within the same JVM; DragRecognizer recognises
     * it by its human-presentable name STR_FLAVOR_VIDEO_RECT.
     */
    public static final DataFlavor TILED_VIDEO_FLAVOR =
	new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, STR_FLAVOR_VIDEO_RECT);
	
    private static final String STR_INSERT_ROW = "INSERT_ROW", STR_INSERT_COL = "INSERT_COL"; 
    /**
     * Built once at class load and shared; TOP and BOTTOM panes get the row cursor, LEFT and RIGHT
     * the column cursor.
     */
    private static Cursor cursorInsertRow = null, cursorInsertCol = null;
    static {
	cursorInsertRow = GuiUtilities.createCursor(GuiConstants.CURSOR_INSERT_ROW, STR_INSERT_ROW);
	cursorInsertCol = GuiUtilities.createCursor(GuiConstants.CURSOR_INSERT_COL, STR_INSERT_COL);
    }
	
    private VisualPanel visPnl = null; 
    private FileDropHandler fileDropHandler = null;
	
    // DnDに必要
    private VideoMixer vidMix = null;
    /**
     * Mixer video size cached when the mixer is set, used as the target scale in getPointOnMixer.
     */
    private Dimension mixSize = null;
    private Cursor cursorVidImg = null;
    /**
     * Pane the cursor was last chosen for; null means none, and updateMouseCursor skips setCursor
     * when the pane repeats.
     */
    private Tile.InnerPane dragOverPane = null;
    /**
     * Reused result of getPointOnMixer, so a point it returns is overwritten by the next
     * conversion.
     */
    private Point mixPt = null;
	
    ////////////////////////////////////////////////////////////////
    // DropTargetListener                                         // 
    ////////////////////////////////////////////////////////////////
	
    // 来場
    public void dragEnter(DropTargetDragEvent ev) { 
	// A move is accepted without checking flavors, so unsupported data is only discovered when
	// drop reads it.
	ev.acceptDrag(DnDConstants.ACTION_MOVE);
    }
    public void dragOver(DropTargetDragEvent ev) {	
    }
    public void dropActionChanged(DropTargetDragEvent ev) {	
    }
	
    // 受け入れ（自分からのDropも単に受け入れる）
    public void drop(DropTargetDropEvent ev) {
	try {
	    ev.acceptDrop(DnDConstants.ACTION_MOVE);
		
	    // Runs before dropComplete(true); if reading the data throws, the catch reports failure,
	    // so the source sees getDropSuccess false and falls back in dragDropEnd.
	    evHn_AcceptedFlavor(ev);
	    ev.dropComplete(true);

	} catch (UnsupportedFlavorException ex) {
	    ev.dropComplete(false);
	} catch (IOException ex) {
	    ev.dropComplete(false);
	}
    }
	
    // 離去
    public void dragExit(DropTargetEvent ev) {	
    }

    ////////////////////////////////////////////////////////////////
    // DragSourceListener                                         // 
    ////////////////////////////////////////////////////////////////
	
    /*
      Definitions.
      DragSource - Dragを行うコンポーネントだが、Java仕様はこれにリスナを付加させない。
      DragSourceContext - ドラッグを行う時のマウス情報
      - コンポーネント、ドラッグ時に使用するカーソル
      - ネイティブプラットホームに対応して変化するドラッグ動作カーソル。ドロップ可能/不可能でカーソル変化する。
    */	
	
    // DropTarget上のカーソルなど、マウスの情報を含めたものに関する処理
    public void dragEnter(DragSourceDragEvent ev) {	
    }
	
    public void dragOver(DragSourceDragEvent ev) {
	evHn_DragOver(ev);
    }
	
    public void dropActionChanged(DragSourceDragEvent ev) {	
    }
	
    /**
     * A false result covers both a rejected drop and a release outside any accepting target.
     */
    public void dragDropEnd(DragSourceDropEvent ev) {
	boolean success = ev.getDropSuccess();
	if (!success) {
	    try {
		// Puts the dragged video back into the video box.
		evHn_DropSomewhere(ev);
		
	    } catch (UnsupportedFlavorException ex) {
		Log.warning(ex.getMessage());
		
	    } catch (IOException ex) {
		Log.warning(ex.getMessage());
	    }
	} 
    }
	
    public void dragExit(DragSourceEvent ev) {
	// A null pane makes updateMouseCursor show the tile-image cursor, unless the cached pane is
	// already null or restricted mode is on.
	updateMouseCursor(null, ev.getDragSourceContext());
    }


    ////////////////////////////////////////////////////////////////
    // Default Methods                                            // 
    ////////////////////////////////////////////////////////////////	

	
    DragAndDropHandler(VisualPanel visPnl, FileDropHandler fileDropHandler) {
	this.visPnl = visPnl;
	this.fileDropHandler = fileDropHandler;
	mixPt = new Point();
    }
	   
    void setVideoMixer(VideoMixer vidMix) {
	// 各イベントで使う
	this.vidMix = vidMix;
	// Needs a non-null mixer; the size is read once here, so a later change in mixer size is not
	// seen.
	mixSize = this.vidMix.getMixingVideoSize();
    }
	
    void setImageCursor(Cursor cursor) {
	cursorVidImg = cursor;
    }
	
    ////////////////////////////////////////////////////////////////
    // Private Methods                                            // 
    ////////////////////////////////////////////////////////////////
	
    private void evHn_DragOver(DragSourceDragEvent ev) {
		
	DragSourceContext context = ev.getDragSourceContext();
		
	// コンポーネントとし取り出す
	Component comp = context.getComponent();
	// Pointer position relative to the component that started the drag, which getPointOnMixer
	// treats as canvas coordinates.
	Point cvsPt = GuiUtilities.getMousePointOnComponent(comp);
		
	// MixerCanvas上の座標値を取得
	Point pt = getPointOnMixer(cvsPt);
		
	// Updates the mixer's drag-over state and returns the tile pane under the point, which picks
	// the insert cursor.
	Tile.InnerPane pane = vidMix.updateDragOverPoint(pt.x, pt.y);
		
	/* 
	 *  VideoMixer を参照してカーソルを変える。	
	 */
	boolean isOnVidBox = vidMix.isOnVideoBox(pt.x, pt.y);
	// Over the video box the tile-image cursor is set directly, bypassing the pane cache.
	if (isOnVidBox) {
	    context.setCursor(cursorVidImg);
			
	} else {
	    // カーソル設定
	    updateMouseCursor(pane, context);
	}	
    }
	
    private Point getPointOnMixer(Point cvsPt) {

	Rectangle mixVidRect = visPnl.getMixingVideoRect();
		
	// ビデオサイズに対する割合で座標を変換する。
	mixPt.x = (cvsPt.x - mixVidRect.x) * mixSize.width / mixVidRect.width;
	mixPt.y = (cvsPt.y - mixVidRect.y) * mixSize.height / mixVidRect.height;

	return mixPt;
    }

    // マウスカーソルをベストマッチする内容に変更する。
    private void updateMouseCursor(Tile.InnerPane pane, DragSourceContext context) {
		
	// In restricted mode neither the cursor nor the cached pane changes.
	if (MfsGui.isRestrictedOperationMode() == true) return;

	if (dragOverPane == pane) return; // 変化なし
		
	dragOverPane = pane;
		
	// TOP or BOTTOM means inserting a row, LEFT or RIGHT a column; any other pane, null included,
	// falls back to the image cursor.
	if (dragOverPane == Tile.InnerPane.TOP ||
	    dragOverPane == Tile.InnerPane.BOTTOM) {	
	    context.setCursor(cursorInsertRow);
			
	} else if (dragOverPane == Tile.InnerPane.LEFT ||
		   dragOverPane == Tile.InnerPane.RIGHT) {
		    context.setCursor(cursorInsertCol);
		    
	} else {
	    context.setCursor(cursorVidImg);
	}
    }
	
    private void evHn_AcceptedFlavor(DropTargetDropEvent ev) throws UnsupportedFlavorException, IOException {
		
	Transferable trans = ev.getTransferable();
	DataFlavor[] flavors = trans.getTransferDataFlavors();
	// Each offered flavor is handled, so a transfer offering both video and file flavors runs both
	// handlers.
	for (int i = 0; i < flavors.length; i++) {
	    DataFlavor flavor = flavors[i];
	    if (flavor.equals(TILED_VIDEO_FLAVOR)) {
		acceptDroppedVideoFlavor(trans, ev);
	    } else if (flavor.equals(FileDropHandler.FILE_FLAVOR)) {
		fileDropHandler.acceptDroppedFileFlavor(trans);
	    }
	}
    }
		
    private void acceptDroppedVideoFlavor(Transferable trans, DropTargetDropEvent ev) throws UnsupportedFlavorException, IOException {
	Integer objIndex = (Integer) trans.getTransferData(TILED_VIDEO_FLAVOR);
	int index = objIndex.intValue();
		
	// Drop location is in the target component's coordinates, converted the same way as during
	// drag-over.
	Point cvsPt = ev.getLocation();
	// MixerCanvas上の座標値を取得
	Point mixPt = getPointOnMixer(cvsPt);
		
	// VideoMixerに通知
	vidMix.attachDroppedVideoToPoint(index, mixPt.x, mixPt.y);
    }
    private void evHn_DropSomewhere(DragSourceDropEvent ev) throws UnsupportedFlavorException, IOException {
	DragSourceContext dsc = ev.getDragSourceContext();
	Transferable trans = dsc.getTransferable();
	// The source transferable is DragRecognizer, which returns its stored video index for any
	// flavor requested.
	Integer objIndex = (Integer) trans.getTransferData(TILED_VIDEO_FLAVOR);
	int index = objIndex.intValue();
		
	vidMix.attachVideoToVideoBox(index);
    }
	
}
