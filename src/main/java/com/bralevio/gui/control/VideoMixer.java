/*
 * Builds the video mixer's tile-control panel and video box control, and keeps the mixer
 * controller in step with which inputs sit in tiles and which in the video box. New input lists
 * arrive through updateVidInfoArray, which reuses or creates one VideoMixerInput row per input.
 * Layout switches, tile grid edits, drops and pause changes all end in updateAllVideoRects. That
 * method first puts every input in the box, then walks the current layout's tile grid, sends each
 * tile's rectangle to the controller and takes tiled inputs out of the box, and finally tells the
 * audio mixer which videos are tiled. setupGui creates layCont, vidMixCtl and vidBoxArranger, so
 * it runs in the constructor before any other use, and curLayout must be set before anything reads
 * the tile pane.
 */
package com.bralevio.gui.control;

import com.bralevio.api.stream.IoFormat;
import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.MixerController;
import com.bralevio.api.stream.PerformerState;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamException;
import com.bralevio.api.stream.StreamFormat;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.stream.TileRect;
import com.bralevio.api.stream.VideoFormat;
import com.bralevio.api.util.Log;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.protocol.MixerInputInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class VideoMixer
{
	/**
	 * Title text of the tile-control panel, looked up by message key.
	 */
	private static final String STR_VIDEO_MIXER =
								Messages.getString("VideoMixer.0"); //$NON-NLS-1$

	// Default video size to display in this component.
	private static final Dimension DEF_MIXING_VIDEO_SIZE =
										new Dimension(640, 480);

	/**
	 * Width 400 for the scrolling list of input rows; height 0 leaves the height to the layout.
	 */
	private static final Dimension DIM_VIDEO_LIST_SIZE =
										new Dimension(400, 0);
	/**
	 * Height 290 for the whole tile-control panel; width 0 leaves the width to the layout.
	 */
	private static final Dimension DIM_VIDEO_TILE_SIZE =
										new Dimension(0, 290);

	// Video mixer controller.
	private MixerController mixCtlr = null;

	// Size used for video mixing.
	private Dimension mixSize = null;

	// Audio mixer to be set volume.
	private AudioMixer audMix = null;

	// List of MixerInputInfo.
	private MixerInputInfo[] curInfArray = null;

	// List of the names of the video inputs that are tiled in its tile pane.
	private List<String> lsTiledVideoName = null;

	// Component of the tile control.
	private JComponent compTileCtl = null;

	// Video inputs box.
	private Box vidMixInBox = null;

	// Tile pane to display in this component.
	private ArrangableLayout curLayout = null;

	// Tile layout container of this layout.
	private LayoutContainer layCont = null;

	// Tile control panel.
	private TileControl tileCtl = null;

	// Video mixer control component.
	private VideoMixerControl vidMixCtl = null;

	// Object to arrange video boxes.
	private VideoBoxArranger vidBoxArranger = null;

	// Interpolation method code.
	private int ipMethod = 1;

	// In running this application, true if video-in-video is paused to
	// update coordinates of videos in the video box.
	private boolean isPausedInVideoBox = false;

	public VideoMixer(SegmentIo segIo, MixerController mixCtlr)
	{
		do
		{
			this.mixCtlr = mixCtlr;

			// mixSize must be known before setupGui, because the VideoBoxArranger built there
			// receives it.
			this.mixSize = getMixingVideoSize(segIo);
			this.lsTiledVideoName = new ArrayList<String>();

			setupGui();
		}
		while(false);
	}

	public JComponent getVideoTileControl()
	{
		return compTileCtl;
	}

	public JComponent getVideoBoxControl()
	{
		return vidMixCtl;
	}

	public void setAudioMixer(AudioMixer audMix)
	{
		this.audMix = audMix;
	}

	public int getNumLayouts()
	{
		int num = layCont.getNumLayouts();
		return num;
	}

	/**
	 * Returns 0 until an input list has been delivered, or after a null list.
	 */
	public int getNumInputParams()
	{
		int num = 0;

		do
		{
			if(curInfArray == null){ break; }

			num = curInfArray.length;
		}
		while(false);

		return num;
	}

	/**
	 * Linear scan in which a later match overwrites an earlier one, so with duplicate stream names
	 * the last index wins. The result is -1 for a null list or no match. ioName must be non-null,
	 * since equals is called on it.
	 */
	public synchronized int getSrcIndexByIoName(String ioName)
	{
		int srcIndex = -1;

		do
		{
			if(curInfArray == null){ break; }

			for(int i=0; i<curInfArray.length; i++)
			{
				MixerInputInfo inf = curInfArray[i];
				if(ioName.equals(inf.getStreamName())){
					srcIndex = i;
				}
			}
		}
		while(false);

		return srcIndex;
	}

	/**
	 * Returns null for a negative number, a missing list or a number past the end.
	 */
	public String getMixerInputPerformerId(int vidNum)
	{
		String pfmrId = null;

		do
		{
			if(vidNum < 0){ break; }
			if(curInfArray == null){ break; }

			if(vidNum < curInfArray.length)
			{
				MixerInputInfo inf = curInfArray[vidNum];
				pfmrId = inf.getImportPerformerId();
			}
		}
		while(false);

		return pfmrId;
	}

	/**
	 * Returns null when the list is missing or empty, or when vidNum is at or past its end.
	 */
	public String getVideoPerformerIdByVideoNumber(int vidNum)
	{
		String pfmrId = null;

		do
		{
			if(curInfArray == null){ break; }
			if(curInfArray.length == 0){ break; }
			if(curInfArray.length <= vidNum){ break; }

			MixerInputInfo inf = curInfArray[vidNum];
			pfmrId = inf.getImportPerformerId();
		}
		while(false);

		return pfmrId;
	}

	/**
	 * With no saved data, a default layout is created and ipMethod keeps its current value.
	 * Otherwise the stored interpolation method and layouts are restored.
	 */
	public void loadLayoutData()
	{
		do
		{
			VideoMixerData vidMixDat = VideoMixerData.loadData();
			if(vidMixDat == null)
			{
				layCont.newDefaultLayout();
				break;
			}
			ipMethod = vidMixDat.getInterpolationMethod();

			LayoutData[] layDatArray =
					vidMixDat.getLayoutDataArray();

			layCont.setupByLayoutDataArray(
							layDatArray
						);
		}
		while(false);
	}

	/**
	 * Pushes the stored method, loaded or the default 1, to the controller without changing it.
	 */
	public void resetInterpolationMethod()
	{
		do
		{
			mixCtlr.setInterpolationMethod(ipMethod);
		}
		while(false);
	}

	/**
	 * Counterpart of loadLayoutData: writes the interpolation method and every layout from
	 * layCont.
	 */
	public void saveData()
	{
		do
		{
			VideoMixerData vidMixDat =
					new VideoMixerData();

			vidMixDat.setInterpolationMethod(ipMethod);

			LayoutData[] layDatArray = layCont.getLayoutDataArray();
			vidMixDat.setLayoutDataArray(layDatArray);

			VideoMixerData.saveData(vidMixDat);
		}
		while(false);
	}

	public Dimension getMixingVideoSize()
	{
		return mixSize;
	}

	/**
	 * Size of the current layout's tile pane component, so curLayout must be non-null.
	 */
	public Dimension getControlSize()
	{
		TilePane tilePane = curLayout.getTilePane();
		Dimension ctlSize = tilePane.getSize();
		return ctlSize;
	}

	/**
	 * Coordinates are in mixing-video space; cursor choice is left to the box arranger.
	 */
	public CursorType applySuitableCursorOnVideoBox(
		int mixX,
		int mixY,
		int vidNum
	) {
		CursorType ctype = vidBoxArranger.applySuitableCursor(
								mixX, mixY, vidNum
							);
		return ctype;
	}

	/**
	 * Drag on the video box: start, then any number of doing calls, then stop, all forwarded to
	 * the same arranger.
	 */
	public void startArrangementOnVideoBox(Point mixPt)
	{
		vidBoxArranger.startArrangement(mixPt);
	}

	public void doingArrangementOnVideoBox(Point mixPt)
	{
		vidBoxArranger.doingArrangement(mixPt);
	}

	public void stopArrangementOnVideoBox(Point mixPt)
	{
		vidBoxArranger.stopArrangement(mixPt);
	}

	/**
	 * Same as the video box variant, but uses the current tile pane's arranger and tile pane
	 * coordinates.
	 */
	public CursorType applySuitableCursorOnTilePane(
		int ctlX,
		int ctlY,
		int vidNum
	) {
		TilePane tilePane = curLayout.getTilePane();
		TileArranger tileArranger = tilePane.getTileArranger();

		CursorType ctype = tileArranger.applySuitableCursor(
								ctlX, ctlY, vidNum
							);
		return ctype;
	}

	public void startArrangementOnTilePane(Point ctlPt)
	{
		TilePane tilePane = curLayout.getTilePane();
		TileArranger tileArranger = tilePane.getTileArranger();

		tileArranger.startArrangement(ctlPt);
	}

	public void doingArrangementOnTilePane(Point ctlPt)
	{
		TilePane tilePane = curLayout.getTilePane();
		TileArranger tileArranger = tilePane.getTileArranger();

		tileArranger.doingArrangement(ctlPt);
	}

	public void stopArrangementOnTilePane(Point ctlPt)
	{
		TilePane tilePane = curLayout.getTilePane();
		TileArranger tileArranger = tilePane.getTileArranger();

		tileArranger.stopArrangement(ctlPt);
	}

	public synchronized void updateVidInfoArray(MixerInputInfo[] newInfArray)
	{
		curInfArray = newInfArray;

		// The old rows are captured before removeAll so that getVideoMixerInput can match and
		// reuse them by performer ID. Rows left unmatched are simply not added back.
		Component[] curComps = vidMixInBox.getComponents();

		vidMixInBox.removeAll(); // Remove all components in this Box.
		do
		{
			if(newInfArray == null){ break; }
			if(newInfArray.length <= 0){ break; }

			for(int index=0; index<newInfArray.length; index++)
			{
				MixerInputInfo newInf = newInfArray[index];

				VideoMixerInput vidMixIn = getVideoMixerInput(
												index, newInf, curComps
											);
				vidMixInBox.add(vidMixIn);
			}
		}
		while(false);

		// Swing needs revalidate and repaint after the container's children change.
		vidMixInBox.revalidate();
		vidMixInBox.repaint();

		// Both the box control and the layouts receive the new array before rectangles are
		// recomputed, because updateAllVideoRects indexes curInfArray by tile video index.
		vidMixCtl.updateVidInMapArray(curInfArray);
		layCont.updateVidInMapArray(curInfArray);

		updateAllVideoRects();
	}

	public int getIndexAndRect(int mixX, int mixY, Rectangle vidRect)
	{
		int index = -1;

		do
		{
			// A point on the video box takes precedence over the tile pane beneath it; vidRect is
			// filled in as an output parameter.
			if(isOnVideoBox(mixX, mixY))
			{
				index = vidMixCtl.getIndexAndRect(mixX, mixY, vidRect);
				break;
			}

			TilePane tilePane = curLayout.getTilePane();
			index = tilePane.getVideoIndexAndRect(
						mixX, mixY, vidRect
					);
		}
		while(false);

		return index;
	}

	public Tile.InnerPane updateDragOverPoint(int mixX, int mixY)
	{
		TilePane tilePane = curLayout.getTilePane();
		Tile.InnerPane pane = tilePane.updateDragOverPoint(
								mixX, mixY
							);
		return pane;
	}

	public boolean isOnVideoBox(int mixX, int mixY)
	{
		boolean isOn = vidMixCtl.isOn(mixX, mixY);
		return isOn;
	}

	public void attachVideoToTile(int srcIndex, int tileNumber)
	{
		TilePane tilePane = curLayout.getTilePane();
		Point mixP = tilePane.getPointByTileNumber(tileNumber);

		do
		{
			// A tile number with no point sends the input to the video box instead.
			if(mixP != null)
			{
				attachVideoToVideoTile(srcIndex, mixP.x, mixP.y);
				break;
			}

			attachVideoToVideoBox(srcIndex);
		}
		while(false);
	}

	public void attachDroppedVideoToPoint(int srcIndex, int mixX, int mixY)
	{
		TilePane tilePane = curLayout.getTilePane();

		tilePane.attachDroppedVideoToPoint(
						srcIndex, mixX, mixY
					);

		updateAllVideoRects();
	}

	public void attachVideoToVideoTile(int srcIndex, int mixX, int mixY)
	{
		TilePane tilePane = curLayout.getTilePane();
		// false marks a direct attach, unlike attachDroppedVideoToPoint, which goes through the
		// tile pane's drop path.
		boolean isDroppedVideo = false;

		tilePane.attachVideoToVideoTile(
						srcIndex, mixX, mixY, isDroppedVideo
					);

		updateAllVideoRects();
	}

	public void attachVideoToVideoBox(int srcIndex)
	{
		TilePane tilePane = curLayout.getTilePane();
		// -1 is passed as the destination index in the box.
		int dstIndex = -1;

		tilePane.attachVideoToVideoBox(srcIndex, dstIndex);

		updateAllVideoRects();
	}

	public void refreshLocalMixerSettings()
	{
		updateAllVideoRects();
	}

	public void rotateVideoBoxLocation(int direction)
	{
		vidMixCtl.rotateVideoBoxLocation(direction);
	}

	public void rotateVideoBoxInput(int direction)
	{
		vidMixCtl.rotateVideoBoxInput(direction);
	}

	public boolean changeVideoBoxSpaceRatio(int direction)
	{
		boolean isInRange = vidMixCtl.changeVideoBoxSpaceRatio(
								direction
							);
		return isInRange;
	}

	public double getVideoBoxAlphaValue()
	{
		double value = vidMixCtl.getVideoBoxAlphaValue();
		return value;
	}

	public void setVideoBoxAlphaValue(double value)
	{
		vidMixCtl.setVideoBoxAlphaValue(value);
	}

	public void changeVideoBoxAlphaValue(int direction)
	{
		vidMixCtl.changeVideoBoxAlphaValue(direction);
	}

	public synchronized void setPausedInVideoBox(boolean isPausedInVideoBox)
	{
		do
		{
			// Does nothing when the flag is unchanged.
			if(this.isPausedInVideoBox == isPausedInVideoBox){ break; }

			this.isPausedInVideoBox = isPausedInVideoBox;

			// On resume, every input's performer that is only opened is started; with no input
			// list the flag still changes and nothing is started.
			if(!this.isPausedInVideoBox)
			{
				if(curInfArray == null){ break; }

				for(int index=0; index<curInfArray.length; index++)
				{
					updateInputProcessing(index, true);
				}

				break;
			}

			// On pause, recomputing the rectangles starts each tiled input again through
			// appendVideoRectsInfo.
			updateAllVideoRects();
		}
		while(false);
	}

	public int getInterpolationMethod()
	{
		return ipMethod;
	}

	public void setInterpolationMethod(int method)
	{
		do
		{
			// Stored as well as sent, so saveData persists the chosen method.
			ipMethod = method;
			mixCtlr.setInterpolationMethod(method);
		}
		while(false);
	}

	public void insertRow()
	{
		do
		{
			// Each grid edit below is followed by updateAllVideoRects so the controller receives
			// the new tile rectangles.
			if(curLayout == null){ break; }

			TilePane tilePane = curLayout.getTilePane();
			tilePane.insertRow();
			updateAllVideoRects();
		}
		while(false);
	}

	public void insertColumn()
	{
		do
		{
			if(curLayout == null){ break; }

			TilePane tilePane = curLayout.getTilePane();
			tilePane.insertColumn();
			updateAllVideoRects();
		}
		while(false);
	}

	public void removeRow()
	{
		do
		{
			if(curLayout == null){ break; }

			TilePane tilePane = curLayout.getTilePane();
			tilePane.removeRow();
			updateAllVideoRects();
		}
		while(false);
	}

	public void removeColumn()
	{
		do
		{
			if(curLayout == null){ break; }

			TilePane tilePane = curLayout.getTilePane();
			tilePane.removeColumn();
			updateAllVideoRects();
		}
		while(false);
	}

	public void mergeVideoTile()
	{
		do
		{
			if(curLayout == null){ break; }

			TilePane tilePane = curLayout.getTilePane();
			tilePane.mergeTile();
			updateAllVideoRects();
		}
		while(false);
	}

	public void splitVideoTile()
	{
		do
		{
			if(curLayout == null){ break; }

			TilePane tilePane = curLayout.getTilePane();
			tilePane.splitTile();
			updateAllVideoRects();
		}
		while(false);
	}

	public void selectLayout(int layoutNumber)
	{
		do
		{
			ArrangableLayout layout =
						layCont.getArrangableLayout(layoutNumber);
			// An unknown layout number is ignored.
			if(layout == null){ break; }

			layout.selectLayout();
		}
		while(false);
	}

	ArrangableLayout getCurrentLayout()
	{
		return curLayout;
	}

	MixerInputInfo[] getCurrentInputInfoArray()
	{
		return curInfArray;
	}

	void setCurrentLayout(ArrangableLayout arrLayout)
	{
		do
		{
			// Reselecting the current layout does nothing. Otherwise the layout's space ratio,
			// alpha and box location are applied to the box control before rectangles are rebuilt.
			if(curLayout == arrLayout){ break; }

			curLayout = arrLayout;
			TilePane tilePane = curLayout.getTilePane();

			double ratio = curLayout.getBoxSpaceRatio();
			vidMixCtl.setSpaceRatio(ratio);

			double alpha = curLayout.getBoxAlphaValue();
			vidMixCtl.setVideoBoxAlphaValue(alpha);

			int boxLocIndex = curLayout.getBoxLocation();
			vidMixCtl.setVideoBoxLocation(boxLocIndex);

			// Tile rectangles are refreshed first, because updateAllVideoRects reads them.
			tilePane.updateVideoTileRects();
			updateAllVideoRects();
		}
		while(false);
	}

	synchronized void updateAllVideoRects()
	{
		do
		{
			int num = getNumInputParams();
			// The controller is told the input count before any tile or box input is set.
			mixCtlr.verifyNumVideoInputs(num);

			// Every input starts in the box; tiles later pull theirs out through
			// setToVideoBox(index, false), so any input not in a tile ends up in the box.
			vidMixCtl.setAllInputsToVideoBox();

			// Cleared so that names from the previous pass do not linger.
			lsTiledVideoName.clear();

			TilePane tilePane = curLayout.getTilePane();

			ArrayList<TileRect> lsTileRect =
								new ArrayList<TileRect>();

			appendAllVideoRectsInfo(tilePane, lsTileRect);

			// The list is in row-major grid order, one entry per available tile, including empty
			// tiles.
			mixCtlr.setVideoTileList(lsTileRect);

			// Box inputs are laid out only after the tiles have claimed theirs.
			vidMixCtl.updateAllVideoBoxInputs();

			// The audio mixer is optional; without it, volumes are left alone.
			if(audMix != null)
			{
				int n = lsTiledVideoName.size();
				String[] tiledVidNames = new String[n];
				lsTiledVideoName.toArray(tiledVidNames);

				audMix.setVolumeOnForTiledVideos(tiledVidNames);
			}
		}
		while(false);
	}

	void deleteLayout(ArrangableLayout delLayout)
	{
		do
		{
			layCont.deleteLayout(delLayout);
		}
		while(false);
	}

	int getVideoIndexInVideoBox(int mixX, int mixY)
	{
		int index = vidMixCtl.getVideoIndexInVideoBox(mixX, mixY);
		return index;
	}

	void insertVideoToVideoBox(int srcIndex, int dstIndex)
	{
		vidMixCtl.insertVideoToVideoBox(srcIndex, dstIndex);
	}

	boolean isPausedInVideoBox()
	{
		return isPausedInVideoBox;
	}

	/**
	 * Starts an OPENED performer when isOn and stops a STARTED one when not; performers in any
	 * other state, and unknown IDs, are left as they are. index must lie within curInfArray.
	 */
	void updateInputProcessing(int index, boolean isOn)
	{
		do
		{
			MixerInputInfo inf = curInfArray[index];
			if(inf == null){ break; }

			String objId = inf.getImportPerformerId();
			StreamPerformer pfmr =
						StreamPerformer.getStreamPerformerById(objId);
			if(pfmr == null){ break; }

			try
			{
				PerformerState stat = pfmr.getPerformerState();
				if(isOn && (stat == PerformerState.OPENED))
				{
					pfmr.start();
					break;
				}

				if( !isOn && (stat == PerformerState.STARTED))
				{
					pfmr.stop();
					break;
				}
			}
			catch(StreamException  ex)
			{
				// Stream errors are only logged, so a failed start or stop leaves the state as it
				// was.
				Log.debug(ex);
			}
		}
		while(false);
	}

	/**
	 * Uses the width and height of the first video input; with no video input the result stays
	 * 640x480.
	 */
	private Dimension getMixingVideoSize(SegmentIo segIo)
	{
		// Copy so that the shared default is never modified.
		Dimension mixSize = new Dimension(DEF_MIXING_VIDEO_SIZE);

		do
		{
			List<IoParam> lsInPrm = segIo.getInputParamList();
			for(IoParam inPrm : lsInPrm)
			{
				IoFormat inFmt = inPrm.getIoFormat();
				if( !StreamFormat.isVideoFormat(inFmt) ){ continue; }

				VideoFormat vidFmt =
					(VideoFormat)inPrm.getStreamFormat();

				mixSize.setSize(
					vidFmt.getWidth(), vidFmt.getHeight()
				);
				// Stops at the first video input, so later video inputs never change the size.
				break;
			}
		}
		while(false);

		return mixSize;
	}

	private void setupGui()
	{
		do
		{
			JLabel label = new JLabel(STR_VIDEO_MIXER);
			label.setFont(GuiConstants.FONT_TITLE_16PT);
			label.setBorder(GuiConstants.BDR_CONS_TAB_TITLE);

			vidMixInBox = Box.createVerticalBox();

			JScrollPane scrollPane = new JScrollPane(
											vidMixInBox,
											JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
											JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
										);

			scrollPane.setBorder(GuiConstants.BDR_CONS_TAB_COMPBOX);

			scrollPane.setMinimumSize(DIM_VIDEO_LIST_SIZE);
			scrollPane.setPreferredSize(DIM_VIDEO_LIST_SIZE);

			// Creates layCont, which must exist before the box control and before the layouts are
			// used.
			JComponent cmpSelector = setupLayoutSelector();
			cmpSelector.setBorder(GuiConstants.BDR_CONS_TAB_COMPBOX);

			compTileCtl = new JPanel(new BorderLayout());

			compTileCtl.add(label, BorderLayout.NORTH);
			compTileCtl.add(scrollPane, BorderLayout.WEST);
			compTileCtl.add(cmpSelector, BorderLayout.CENTER);
			compTileCtl.setMinimumSize(DIM_VIDEO_TILE_SIZE);
			compTileCtl.setPreferredSize(DIM_VIDEO_TILE_SIZE);

			// Built after mixSize is known, so the arranger gets the final mixing size.
			vidMixCtl = new VideoMixerControl(
									this, mixCtlr
								);
			vidBoxArranger = new VideoBoxArranger(
									mixSize, vidMixCtl
								);
		}
		while(false);
	}

	private JComponent setupLayoutSelector()
	{
		JComponent footPanel = null;

		do
		{
			layCont = new LayoutContainer(this);

			Component cmpLayoutContainer = layCont.setupGui();

			tileCtl = new TileControl(this);

			Box box = Box.createVerticalBox();

			box.add(cmpLayoutContainer);
			box.add(tileCtl);

			footPanel = new JPanel(new BorderLayout());
			footPanel.add(box, BorderLayout.NORTH);
		}
		while(false);

		return footPanel;
	}

	private VideoMixerInput getVideoMixerInput(
		int					index,
		MixerInputInfo		inf,
		Component[]			curComps
	)
	{
		VideoMixerInput vidMixIn = null;

		do
		{
			for(int i=0; i<curComps.length; i++)
			{
				// Null entries are rows already claimed by an earlier input in this update.
				if(curComps[i] == null){ continue; }

				// The cast relies on the box holding only VideoMixerInput rows, which
				// updateVidInfoArray ensures.
				VideoMixerInput vmi = (VideoMixerInput)curComps[i];

				String objId = inf.getImportPerformerId();
				String target = vmi.getPerformerId();

				if(objId.equals(target))
				{
					vidMixIn = vmi;
					// Clearing the slot keeps two inputs from claiming the same row.
					curComps[i] = null;
					break;
				}
			}

			if(vidMixIn == null)
			{
				String vidName = getVideoName(inf);

				String objId = inf.getImportPerformerId();

				vidMixIn = new VideoMixerInput(
									mixCtlr,
									index,
									vidName,
									objId
								);
				break;
			}

			// A reused row gets its new position in the list, e.g. a row that was index 2 becomes
			// 0 when the earlier inputs are removed.
			vidMixIn.resetVideoIndex(index);
		}
		while(false);

		return vidMixIn;
	}

	private String getVideoName(MixerInputInfo inf)
	{
		// The description is preferred; the stream name is used only when there is none.
		String vidName = inf.getDescription();
		if(vidName == null){
			vidName = inf.getStreamName();
		}

		return vidName;
	}

	private void appendAllVideoRectsInfo(
		TilePane tilePane,
		ArrayList<TileRect> lsTileRect
	) {
		do
		{
			TileArray tileArray = tilePane.getTileArray();
			int rows = tileArray.getNumRows();
			int cols = tileArray.getNumColumns();

			for(int row=0; row<rows; row++)
			{
				for(int col=0; col<cols; col++)
				{
					Tile tile = tileArray.getTile(row, col);
					// Tiles that report themselves unavailable add neither a rectangle nor an
					// input.
					if( !tile.isAvailable() ){ continue; }

					appendVideoRectsInfo(tile, lsTileRect);
				}
			}
		}
		while(false);
	}

	private void appendVideoRectsInfo(
		Tile tile,
		ArrayList<TileRect> lsTileRect
	) {
		do
		{
			Rectangle vidRect = tile.getVideoRect();

			TileRect rect = new TileRect();

			rect.setSelected(tile.isSelected());
			rect.setRect(vidRect);

			lsTileRect.add(rect);

			int index = tile.getVideoIndex();
			// Inside do-while(false), continue ends the block like break: an empty tile still adds
			// its rectangle but assigns no input.
			if(index < 0){ continue; }

			mixCtlr.setVideoTileInput(
				tile.getPerformerId(), // Performer ID.
				vidRect				   // Video rectangle.
			);

			// Takes this input out of the box, undoing the reset at the start of
			// updateAllVideoRects.
			vidMixCtl.setToVideoBox(index, false);

			MixerInputInfo inf = curInfArray[index];
			String vidName = getVideoName(inf);

			lsTiledVideoName.add(vidName);

			// While paused, tiled inputs are kept running so that their tiles stay live.
			if(isPausedInVideoBox())
			{
				updateInputProcessing(index, true);
			}
		}
		while(false);
	}
}
