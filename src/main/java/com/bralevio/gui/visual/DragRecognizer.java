/*
 * Starts a tile drag on the mixer canvas and also serves as the transferred data. A left-button
 * gesture over a video stores its index, builds a cursor from a screen capture of that video,
 * passes the cursor to DragAndDropHandler and starts the drag with that handler as listener. As
 * Transferable it offers one flavor and returns the stored index for any request. One shared Robot
 * takes the captures; if it cannot be created, an error popup appears at class load and the
 * default move cursor is used.
 */
package com.bralevio.gui.visual;

import com.bralevio.api.stream.SharedMixerChecker;
import com.bralevio.gui.misc.PopupMessage;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;

/*
 DragGestureListener の実装。Transferable の実装もある。

 Drag の始点に立てられる。
*/
public class DragRecognizer implements Transferable, DragGestureListener {
	
    private static final String STR_IMAGE_CURSOR = "IMAGE CURSOR";
	
    private static Robot robot = null;
    static {
	try {
	    robot = new Robot();

	} catch (AWTException ex) {
	    PopupMessage.error(null, ex.getMessage());
	}
    }
	
    private MouseActionHandler mactHn = null;
    private DragAndDropHandler dndHn = null;
    /**
     * Index of the dragged video, -1 until a gesture finds one; returned boxed as Integer by
     * getTransferData.
     */
    private int vidNum = -1;
	
    ////////////////////////////////////////////////////////////////
    // Transferable                                               // 
    ////////////////////////////////////////////////////////////////
	
    /*
     * Called from DragSourceContext
     * 渡すデータのフレーバー
     */
    public DataFlavor[] getTransferDataFlavors() {
		
	// 何のフレーバーを持っているか
	DataFlavor[] df = new DataFlavor[1];
	df[0] = DragAndDropHandler.TILED_VIDEO_FLAVOR;
		
	return df;
    }
	
    /*
     * Dropで受け取るものが持つフレーバーをサポートしているかどうかを得る
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
		
	boolean isSupported = false;
		
	// Match  
	String flavorName = flavor.getHumanPresentableName();
	// Only the human-presentable name is compared, not the MIME type.
	if (flavorName.equals(DragAndDropHandler.STR_FLAVOR_VIDEO_RECT)) {
	    isSupported = true;
	}
		
	return isSupported;
    }
	
    /*
     * Called from DragSourceContext
     * 渡すデータを生で
     */
    public Object getTransferData(DataFlavor flavor) {
		
	return vidNum; 		
    }
	
    /*
     * DragGestureRecognizer で Trigger が引かれたときに Drag が開始されたことが通知される。
     */
    public void dragGestureRecognized(DragGestureEvent ev) {
		
	// Drags start only while SharedMixerChecker reports the mixer under control.
	if (!SharedMixerChecker.isUnderControl()) return;
		
	// Eventの調査
	InputEvent inEv = ev.getTriggerEvent();
	int modifiers = inEv.getModifiersEx();
	// The left button must be held in the triggering event; other buttons start no drag.
	if ((modifiers & InputEvent.BUTTON1_DOWN_MASK) != InputEvent.BUTTON1_DOWN_MASK) return;		
		
	// 配列Indexを得る
	vidNum = mactHn.getTargetVideoNumber();
	// A negative number means no video lies under the pointer.
	if (vidNum < 0) return;
		
	// 座標の取得
	Rectangle vidRect = mactHn.getPointedVideoRectangle();
	if (vidRect == null) return;

	// カーソルを作成
	Cursor cursor = createImageCursor(ev.getComponent(), vidRect);
		
	// 色変え用に参照を渡す
	dndHn.setImageCursor(cursor);
		
	mactHn.stopTileOperation(ev.getComponent());

	// ドラッグ開始。このメソッドはすぐに帰ってくる。ドロップされた後なら、dragDropEndが呼ばれる。
	ev.startDrag(cursor, this, dndHn);
    }


    ////////////////////////////////////////////////////////////////
    // Default Methods                                            // 
    ////////////////////////////////////////////////////////////////

    DragRecognizer(MouseActionHandler mactHn, DragAndDropHandler dndHn) {
	this.mactHn = mactHn;
	this.dndHn = dndHn;
		
	vidNum = -1;
    }

    // 画面のビデオ領域をキャプチャしてカーソル画像にする
    private Cursor createImageCursor(Component comp, Rectangle vidRect) {
		
	// Default
	Cursor cursor = DragSource.DefaultMoveDrop;
		
	if (robot == null) return cursor; // can't create
		
	// create cursor
	Point origin = comp.getLocationOnScreen();

	origin.x += vidRect.x;
	origin.y += vidRect.y;
	int width = (int)vidRect.getWidth(),
	    height = (int)vidRect.getHeight();

	// Captures a square of the shorter side, centred on the video: a 320x240 rect at (10,20) gives
	// length 240 taken from origin+50, origin+20.
	int length = (width < height) ? width : height; 
		
	BufferedImage srcImg 
	    = robot.createScreenCapture(new Rectangle(origin.x + width / 2 - length / 2,
						     origin.y + height / 2 - length / 2,
						     length, length));
		
	Toolkit tk = Toolkit.getDefaultToolkit();
	// The capture is scaled into the toolkit's preferred cursor size and framed with a dark gray
	// 3D border.
	Dimension best = tk.getBestCursorSize(length, length);
		
	BufferedImage csImg = new BufferedImage(best.width, best.height, BufferedImage.TYPE_INT_RGB);
		
	// draw border
	Graphics2D g2d = (Graphics2D)csImg.getGraphics();
	g2d.setColor(Color.DARK_GRAY);
		
	g2d.drawImage(srcImg, 0, 0, best.width, best.height, null);
	g2d.draw3DRect(0, 0, best.width - 1, best.height - 1, true); 
		
	g2d.dispose();
		
	// generate
	Point pos = new Point(csImg.getWidth() / 2, csImg.getHeight() / 2);
	cursor = tk.createCustomCursor(csImg, pos, STR_IMAGE_CURSOR);
		
	return cursor;
    }
}
