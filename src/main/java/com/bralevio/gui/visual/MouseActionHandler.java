/*
 * Turns primary-button presses, drags and releases, plus plain pointer moves, over a visual panel
 * into arrangement calls on a VideoMixer, and picks the stream canvas cursor from what the mixer
 * reports under the pointer. mouseMoved converts the pointer to mixer coordinates, stores the
 * pointed video number and rectangle, and sets isOnVidBox. mousePressed reads isOnVidBox to choose
 * between video-box and tile-pane arrangement and stores that choice in isArrangingVidBox, which
 * mouseDragged, mouseReleased and stopTileOperation then follow. The move, press, drag and release
 * handlers do nothing until setVideoMixer has been called and SharedMixerChecker reports control,
 * and all of them reuse the mixPt and ctlPt buffers.
 */
package com.bralevio.gui.visual;

import com.bralevio.api.stream.SharedMixerChecker;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.gui.MfsGui;
import com.bralevio.gui.VisualPanelPane;
import com.bralevio.gui.console.Console;
import com.bralevio.gui.control.AudioMixer;
import com.bralevio.gui.control.CursorType;
import com.bralevio.gui.control.VideoMixer;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.GuiUtilities;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class MouseActionHandler implements MouseListener, MouseMotionListener {

    /**
     * Passed as the second argument of GuiUtilities.createCursor when the four rotate cursors are
     * built in the static block.
     */
    private static final String STR_DIR_UP = "DIR_UP";
    private static final String STR_DIR_LEFT = "DIR_LEFT";
    private static final String STR_DIR_DOWN = "DIR_DOWN";
    private static final String STR_DIR_RIGHT = "DIR_RIGHT";

    /**
     * Shared by every handler instance and built once; the first five are predefined AWT cursors
     * and the four rotate cursors come from GuiUtilities.createCursor.
     */
    private static Cursor cursorPointComponent = null;
    private static Cursor cursorSelectTile = null;
    private static Cursor cursorArrangeVertical = null;
    private static Cursor cursorArrangeHorizontal = null;
    private static Cursor cursorLocateVideoBox = null;
    private static Cursor cursorRotateUp = null;
    private static Cursor cursorRotateLeft = null;
    private static Cursor cursorRotateDown = null;
    private static Cursor cursorRotateRight = null;

    static {
        cursorPointComponent = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
        cursorSelectTile = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
        cursorArrangeVertical = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
        cursorArrangeHorizontal = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
        cursorLocateVideoBox = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);

        cursorRotateUp
                = GuiUtilities.createCursor(GuiConstants.CURSOR_DIR_UP, STR_DIR_UP);
        cursorRotateLeft
                = GuiUtilities.createCursor(GuiConstants.CURSOR_DIR_LEFT, STR_DIR_LEFT);
        cursorRotateDown
                = GuiUtilities.createCursor(GuiConstants.CURSOR_DIR_DOWN, STR_DIR_DOWN);
        cursorRotateRight
                = GuiUtilities.createCursor(GuiConstants.CURSOR_DIR_RIGHT, STR_DIR_RIGHT);
    }

    private VisualPanel visPnl = null;
    private VideoMixer vidMix = null;
    /**
     * Read once in setVideoMixer and not refreshed here, so later mixer size changes are not seen
     * by the coordinate conversions.
     */
    private Dimension mixSize = null;
    private AudioMixer audMix = null;
    /**
     * Last cursor type applied to the canvas; it starts null, so the first
     * setMouseCursorOfStreamCanvas call always sets a cursor.
     */
    private CursorType csType = null;
    /**
     * -1 means no target video; each hit-tested move sets it from getIndexAndRect, and the cursor
     * helpers reset it to -1 for action cursors.
     */
    private int curVidNum = -1;
    /**
     * Filled by getIndexAndRect in mixer coordinates; getPointedVideoRectangle scales a copy of
     * it, so it stays in mixer coordinates.
     */
    private Rectangle pointedVidRect = null;
    private Point mixPt = null;
    private Point ctlPt = null;
    /**
     * isOnVidBox follows the latest hit-tested move, while isArrangingVidBox is fixed by a press
     * and holds for the drag and release that follow.
     */
    private boolean isOnVidBox = false;
    private boolean isArrangingVidBox = false;

    /**
     * Both paths end the method, so a click has no effect; presses and releases do the work.
     */
    @Override
    public void mouseClicked(MouseEvent ev) {
        // Discard any action except the primary button pressed
        if (ev.getButton() != MouseEvent.BUTTON1) {
            return;
        }
    }

    @Override
    public void mouseEntered(MouseEvent ev) {
        // Nothing to be done here
    }

    @Override
    public void mouseExited(MouseEvent ev) {
        // Nothing to be done here
    }

    // MouseListener member
    @Override
    public void mousePressed(MouseEvent ev) {
        // If the target video mixer object is not still allocated, nothing to be done
        if (vidMix == null) {
            return;
        }

        // If the video mixer is not under control,
        // no operation can be performed.
        if (!SharedMixerChecker.isUnderControl()) {
            return;
        }

        // Discard any action other than the primary button pressed
        if (ev.getButton() != MouseEvent.BUTTON1) {
            return;
        }

        // isOnVidBox is not updated while dragging, so this uses the hit test from the last plain
        // move; video-box work uses mixer coordinates and tile-pane work uses control coordinates.
        if (isOnVidBox) {
            isArrangingVidBox = true;
            convertToMixerPoint(ev.getComponent(), mixPt);
            vidMix.startArrangementOnVideoBox(mixPt);

        } else { // (!isOnVidBox)
            // Cleared even when restricted mode then skips the tile-pane start, so a later release
            // or drag takes the tile-pane branch, which restricted mode also blocks.
            isArrangingVidBox = false;
            if (!MfsGui.isRestrictedOperationMode()) {
                convertToControlPoint(ev.getComponent(), ctlPt);
                vidMix.startArrangementOnTilePane(ctlPt);
            }
        }
    }

    // MouseListener member
    @Override
    public void mouseReleased(MouseEvent ev) {
        // If the target video mixer object is not still allocated, nothing to be done
        if (vidMix == null) {
            return;
        }

        // If the video mixer is not under control,
        // no operation can be performed.
        if (!SharedMixerChecker.isUnderControl()) {
            return;
        }

        // Discard any action other than the primary button released
        if (ev.getButton() != MouseEvent.BUTTON1) {
            return;
        }

        // Follows the kind chosen at press time rather than the current isOnVidBox, so a release
        // over another area still ends the same arrangement; unlike the drag path, stopping on a
        // video box is not blocked by restricted mode.
        if (isArrangingVidBox) {
            convertToMixerPoint(ev.getComponent(), mixPt);
            vidMix.stopArrangementOnVideoBox(mixPt);
        } else { // (!isArrangingVideoBox)
            if (!MfsGui.isRestrictedOperationMode()) {
                convertToControlPoint(ev.getComponent(), ctlPt);
                vidMix.stopArrangementOnTilePane(ctlPt);
            }
        }
    }

    @Override
    public void mouseDragged(MouseEvent ev) {
        // If the target video mixer object is not still allocated, nothing to be done
        if (vidMix == null) {
            return;
        }

        // If the video mixer is not under control,
        // no operation can be performed.
        if (!SharedMixerChecker.isUnderControl()) {
            return;
        }

        // Dragging is only handled outside the restricted operation mode
        if (isArrangingVidBox) {
            if (!MfsGui.isRestrictedOperationMode()) {
                convertToMixerPoint(ev.getComponent(), mixPt);
                vidMix.doingArrangementOnVideoBox(mixPt);
            }
        } else { // (!isArrangingVideoBox)
            if (!MfsGui.isRestrictedOperationMode()) {
                convertToControlPoint(ev.getComponent(), ctlPt);
                vidMix.doingArrangementOnTilePane(ctlPt);
            }
        }

        // Recorded on every drag that passes the two checks above, including drags in restricted
        // mode, because no button check is made here.
        visPnl.setLatestDraggedTime(System.currentTimeMillis());
    }

    // MouseMotionListener member
    @Override
    public synchronized void mouseMoved(MouseEvent ev) {
        // If the target video mixer object is not still allocated, nothing to be done
        if (vidMix == null) {
            return;
        }

        // If the video mixer is not under control,
        // no operation can be performed.
        if (!SharedMixerChecker.isUnderControl()) {
            return;
        }

        // Unlike the other handlers this one is synchronized and has no button check; it refreshes
        // curVidNum, pointedVidRect and isOnVidBox.
        evHn_MouseMovedOnVideoMixer(ev);
    }

    /**
     * Registers itself on the panel and allocates the buffers that each conversion reuses;
     * setSourceComponent must be called before any event arrives, and setVideoMixer before the
     * handlers act.
     */
    public MouseActionHandler(VisualPanel visPnl) {
        this.visPnl = visPnl;
        this.visPnl.setMouseActionHandler(this);
        pointedVidRect = new Rectangle();
        mixPt = new Point();
        ctlPt = new Point();
    }

    void setSourceComponent(Component source) {
        source.addMouseListener(this);
        source.addMouseMotionListener(this);
    }

    /**
     * The argument must be non-null because its mixing size is read at once and cached in mixSize.
     */
    void setVideoMixer(VideoMixer vidMix) {
        this.vidMix = vidMix;
        mixSize = this.vidMix.getMixingVideoSize();
    }

    void setAudioMixer(AudioMixer audMix) {
        this.audMix = audMix;
    }

    int getTargetVideoNumber() {
        return curVidNum;
    }

    /**
     * Maps the video number to a performer id through the video mixer, then that id to an audio
     * number through the audio mixer; returns -1 when no audio mixer is set or the video has no
     * performer id.
     */
    int getAssociateAudioNumber(int vidNum) {
        int audNum = -1;
        if (audMix == null) {
            // Not bound at initial time
            return audNum;
        }

        String objId = vidMix.getMixerInputPerformerId(vidNum);
        if (objId == null) {
            return audNum;
        }

        audNum = audMix.getAudioNumberByObjectId(objId);
        return audNum;
    }

    String getVideoInputObjectId(int vidNum) {
        String objId = null;
        if (vidMix == null) {
            return objId;
        }
        objId = vidMix.getVideoPerformerIdByVideoNumber(vidNum);
        return objId;
    }

    String getAudioInputObjectId(int audNum) {
        String objId = null;
        if (audMix == null) {
            return objId;
        }

        objId = audMix.getAudioObjectIdByAudioNumber(audNum);
        return objId;
    }

    /**
     * Example: mixSize 1920x1080, mixing rect (10,20,960,540) and pointed rect (400,200,320,180)
     * give (400*960/1920+10, 200*540/1080+20, 160, 90) = (210,120,160,90); each product is taken
     * before the integer division, which truncates.
     */
    Rectangle getPointedVideoRectangle() {
        if (curVidNum < 0) {
            return null;
        }
        Rectangle mixVidRect = visPnl.getMixingVideoRect();
        Rectangle rect = new Rectangle(pointedVidRect);
        // The scaling works on a copy, so repeated calls without a mouse move give the same result.
        rect.x = rect.x * mixVidRect.width / mixSize.width + mixVidRect.x;
        rect.y = rect.y * mixVidRect.height / mixSize.height + mixVidRect.y;
        rect.width = rect.width * mixVidRect.width / mixSize.width;
        rect.height = rect.height * mixVidRect.height / mixSize.height;
        return rect;
    }

    /**
     * Toggles placement: a panel whose parent is a VisualPanelPane goes to the selector, any other
     * goes to the main pane, both identified by the performer's object id string.
     */
    void switchViewPane() {
        StreamPerformer pfmr = visPnl.getPerformer();
        String exForm = pfmr.getObjectIdAsString();
        // Move this object between the selector and the main pane
        Component parent = visPnl.getParent();
        MfsGui mfsGui = MfsGui.getInstance();
        if (parent instanceof VisualPanelPane) {
            mfsGui.moveToVisualPanelSelector(exForm);
        } else {
            mfsGui.moveToMainPane(exForm);
        }
    }

    void anotherWindow() {
        StreamPerformer pfmr = visPnl.getPerformer();
        String exForm = pfmr.getObjectIdAsString();
        MfsGui mfsGui = MfsGui.getInstance();
        mfsGui.moveToAnotherWindow(exForm);
    }

    int getNumVideoInputParams() {
        int num = vidMix.getNumInputParams();
        return num;
    }

    void refreshLocalMixerSettings() {
        vidMix.refreshLocalMixerSettings();
    }

    boolean isMouseOnVideoBox() {
        return isOnVidBox;
    }

    /**
     * Ends the arrangement latched by the last press without checking control, button or
     * restricted mode, and reads the current pointer position from the given component.
     */
    void stopTileOperation(Component comp) {
        if (vidMix == null) {
            return;
        }

        if (isArrangingVidBox) {
            convertToMixerPoint(comp, mixPt);
            vidMix.stopArrangementOnVideoBox(mixPt);
        } else { // (!isArrangingVideoBox)
            convertToControlPoint(comp, ctlPt);
            vidMix.stopArrangementOnTilePane(ctlPt);
        }
    }

    private void evHn_MouseMovedOnVideoMixer(MouseEvent ev) {
        // If the control size has been already initialized as zero,
        // the tile panel cannot be handled valid.
        Dimension ctlSize = vidMix.getControlSize();
        // Both dimensions must be zero to take this path; it selects the panel's node in the
        // console and skips hit testing, so the previous curVidNum and isOnVidBox stay in place.
        if (ctlSize.width == 0 && ctlSize.height == 0) {
            enableTilePane();
            return;
        }

        Component comp = ev.getComponent();
        convertToMixerPoint(comp, mixPt);

        // Get the target video index and coded rectangle
        curVidNum = vidMix.getIndexAndRect(mixPt.x, mixPt.y, pointedVidRect);
        isOnVidBox = vidMix.isOnVideoBox(mixPt.x, mixPt.y);
        if (isOnVidBox) {
            applySuitableCursorOnVideoBox();
        } else {
            applySuitableCursorOnTilePane(comp);
        }
    }

    private void enableTilePane() {
        StreamPerformer pfmr = visPnl.getPerformer();
        String exForm = pfmr.getObjectIdAsString();
        Console console = Console.getInstance();
        console.setSelectionNode(exForm);
    }

    private void applySuitableCursorOnVideoBox() {
        CursorType ctype = CursorType.POINT_COMPONENT;
        ctype = vidMix.applySuitableCursorOnVideoBox(mixPt.x, mixPt.y, curVidNum);

        // Forget the target video unless the cursor just points at a component
        if (ctype != CursorType.POINT_COMPONENT) {
            // getTargetVideoNumber then returns -1 and getPointedVideoRectangle returns null while
            // a rotate or other action cursor is shown.
            curVidNum = -1;
        }
        setMouseCursorOfStreamCanvas(ctype);
    }

    private void applySuitableCursorOnTilePane(Component comp) {
        CursorType ctype = CursorType.POINT_COMPONENT;
        convertToControlPoint(comp, ctlPt);
        ctype = vidMix.applySuitableCursorOnTilePane(ctlPt.x, ctlPt.y, curVidNum);

        // Forget the target video while a tile border is pointed
        if (ctype == CursorType.ARRANGE_HORIZONAL
                || ctype == CursorType.ARRANGE_VERTICAL) {
            // A SELECT_TILE or pointing result keeps the target video, so only the two arrange
            // cursors drop it.
            curVidNum = -1;
        }
        setMouseCursorOfStreamCanvas(ctype);
    }

    /**
     * Setting this.csType before mapping means a repeated type returns early; any type not matched
     * by a case keeps the default pointing cursor.
     */
    private void setMouseCursorOfStreamCanvas(CursorType csType) {
        // The shown cursor does not change
        if (this.csType == csType) {
            return;
        }

        // Condition: The shown cursor needs to be changed!!

        // Default to the pointing cursor
        this.csType = csType;
        Cursor cursor = cursorPointComponent;
        // In restricted mode only the rotate cursors are distinct; selecting, arranging and
        // locating all show the pointing cursor.
        if (MfsGui.isRestrictedOperationMode()) {
            switch (this.csType) {
                case POINT_COMPONENT:
                case SELECT_TILE:
                case ARRANGE_VERTICAL:
                case ARRANGE_HORIZONAL:
                case LOCATE_VIDEO_BOX:
                    cursor = cursorPointComponent;
                    break;
                case ROTATE_UP:
                    cursor = cursorRotateUp;
                    break;
                case ROTATE_LEFT:
                    cursor = cursorRotateLeft;
                    break;
                case ROTATE_DOWN:
                    cursor = cursorRotateDown;
                    break;
                case ROTATE_RIGHT:
                    cursor = cursorRotateRight;
                    break;
                default:
            }
        } else {
            switch (this.csType) {
                case POINT_COMPONENT:
                    cursor = cursorPointComponent;
                    break;
                case SELECT_TILE:
                    cursor = cursorSelectTile;
                    break;
                case ARRANGE_VERTICAL:
                    cursor = cursorArrangeVertical;
                    break;
                case ARRANGE_HORIZONAL:
                    cursor = cursorArrangeHorizontal;
                    break;
                case LOCATE_VIDEO_BOX:
                    cursor = cursorLocateVideoBox;
                    break;
                case ROTATE_UP:
                    cursor = cursorRotateUp;
                    break;
                case ROTATE_LEFT:
                    cursor = cursorRotateLeft;
                    break;
                case ROTATE_DOWN:
                    cursor = cursorRotateDown;
                    break;
                case ROTATE_RIGHT:
                    cursor = cursorRotateRight;
                    break;
                default:
            }
        }
        StreamCanvas stmCvs = visPnl.getStreamCanvas();
        stmCvs.setCursor(cursor);
    }

    /**
     * Uses the pointer position read from the component, not the event's point. Example: canvas
     * (210,120), mixing rect (10,20,960,540) and mixSize 1920x1080 give (200*1920/960,
     * 100*1080/540) = (400,200); points left of or above the rect give negative values, and a
     * zero-width or zero-height rect makes the integer division throw ArithmeticException.
     */
    private void convertToMixerPoint(Component comp, Point mixPt) {
        Point cvsPt = GuiUtilities.getMousePointOnComponent(comp);
        Rectangle mixVidRect = visPnl.getMixingVideoRect();
        mixPt.x = (cvsPt.x - mixVidRect.x) * mixSize.width / mixVidRect.width;
        mixPt.y = (cvsPt.y - mixVidRect.y) * mixSize.height / mixVidRect.height;
    }

    /**
     * Same mapping as convertToMixerPoint but scaled to the mixer's current control size, read on
     * each call; a zero control size maps every point to (0,0).
     */
    private void convertToControlPoint(Component comp, Point ctlPt) {
        Point cvsPt = GuiUtilities.getMousePointOnComponent(comp);
        Rectangle mixVidRect = visPnl.getMixingVideoRect();
        Dimension ctlSize = vidMix.getControlSize();
        ctlPt.x = (cvsPt.x - mixVidRect.x) * ctlSize.width / mixVidRect.width;
        ctlPt.y = (cvsPt.y - mixVidRect.y) * ctlSize.height / mixVidRect.height;
    }
}
