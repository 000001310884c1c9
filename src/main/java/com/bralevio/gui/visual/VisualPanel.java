/*
 * Top-level panel for one stream: it picks a popup-menu controller by stream kind, embeds a
 * StreamCanvas and passes the mixers it is given later on to the handlers. setMouseActionHandler
 * must supply the mouse handler before setMixers is called with any non-null mixer, because that
 * path calls the handler directly. getMixingVideoRect reads the mixing size that setMixers stores,
 * so it needs a non-null video mixer to have been set first.
 */
package com.bralevio.gui.visual;

import com.bralevio.api.stream.IoChecker;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.gui.PopupMenuOfVisPnlPane;
import com.bralevio.gui.control.AudioMixer;
import com.bralevio.gui.control.VideoMixer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * VisualPanel is display container for showing video image.
 */
public class VisualPanel extends JPanel
{
  /* Variables */
  // Stream Performer
  private StreamPerformer          pfmr   = null;
  
  // Stream Canvas
  private StreamCanvas             stmCvs = null;
  
  // Handler
  private PopupMenuOfVisualPanel   popCtl = null;
  private MouseActionHandler       mactHn      = null;
  
  // Listener for Mouse Drag
  private long    latestDraggedTime = 0;
  
  // Software Mixer
  private VideoMixer            vidMix = null;
  private AudioMixer            audMix = null;
  
  // Video Mixer
  private Dimension             mixSize = null;
  /**
   * getMixingVideoRect overwrites and returns this same instance on every call, so callers that
   * keep it see later results.
   */
  private Rectangle             mixVidRect = null;
  
  
  
//--------------------------------
// Constructor
//--------------------------------
  public VisualPanel( StreamPerformer pfmr, PopupMenuOfVisPnlPane pmVpPane )
  {
    this.pfmr = pfmr;
    this.mixVidRect = new Rectangle();

    // Handler Setup
    SegmentIo segIo = this.pfmr.getSegmentIo();
    
    // Mixer sources and sinks of a remote mixer get the mixed-stream popup, and every other stream
    // gets the single-stream one.
    if( IoChecker.isVideoMixerSource( segIo ) ||
        IoChecker.isSinkOfRemoteVideoMixer( segIo ) )
    {
      // Mixed Video
      popCtl = new PopupMenuOfMixedStream( this.pfmr, pmVpPane );
    }
    else
    {
      // Single Video
      popCtl = new PopupMenuOfSingleStream( this.pfmr, pmVpPane );
    }
    
    
    // StreamCanvas Setup
    stmCvs = new StreamCanvas( this.pfmr, this, popCtl );
    
    // Layout Setup
    setLayout( new BorderLayout() );
    add( stmCvs, BorderLayout.CENTER );
  }
  
  
//--------------------------------
// Operation
//--------------------------------
  public void setMixers( VideoMixer vidMix, AudioMixer audMix )
  {
    this.vidMix = vidMix;
    this.audMix = audMix;
    
    // mixSize is set only here, so a call with a null video mixer keeps any earlier size.
    if( this.vidMix != null )
    {
      this.mactHn.setVideoMixer( this.vidMix );
      this.stmCvs.setVideoMixer( this.vidMix );
      this.popCtl.setVideoMixer( this.vidMix );
      
      // for drawing VideoBox
      mixSize = this.vidMix.getMixingVideoSize();
    }
    
    if( this.audMix != null )
    {
      this.mactHn.setAudioMixer( this.audMix );
    }
    
    // Runs whether or not either mixer is null, passing whatever handler is currently stored.
    this.popCtl.setMouseActionHandler( this.mactHn );
  }
  

  public StreamPerformer getPerformer()
  {
    return pfmr;
  }

  
  public Dimension getDefaultVideoSize()
  {
    Dimension dimDef = stmCvs.getDefaultVideoSize();
    
    return dimDef;
  }
  
  
  public VideoMixer getVideoMixer()
  {
    return vidMix;
  }
  
  
  public AudioMixer getAudioMixer()
  {
    return audMix;
  }

  
  /**
   * Stores a time in milliseconds that other components set and read; the panel itself does not
   * use it.
   */
  public void setLatestDraggedTime( long time_ms )
  {
    this.latestDraggedTime = time_ms;
  }
  
  
  public long getLatestDraggedTime()
  {
    return latestDraggedTime;
  }
  
  
  public void concealVideoCanvas()
  {
    stmCvs.concealVideoCanvas();
  }

  
  StreamCanvas getStreamCanvas()
  {
    return stmCvs;
  }

  
  void setMouseActionHandler( MouseActionHandler mactHn )
  {
    this.mactHn = mactHn;
  }

  
  /**
   * Returns the largest rectangle with the mixing video's aspect ratio that fits inside the
   * canvas, centred along the axis with space to spare.
   */
  Rectangle getMixingVideoRect()
  {
    Dimension cvsSize = stmCvs.getVideoCanvasSize();
    
    // Fit the mixing video into the canvas keeping its aspect ratio
    float cw = cvsSize.width;
    float ch = cvsSize.height;
    float mw = mixSize.width;
    float mh = mixSize.height;
    
    // A canvas relatively narrower than the video is width-limited. For example, a 400x400 canvas
    // with a 320x180 mix compares 1.0 < 1.78, so width 400, height 180*400/320 = 225, y =
    // (400-225)/2 = 87.5 truncated to 87, and x 0.
    if( (cw / ch) < (mw / mh) )
    {
      mixVidRect.width  = cvsSize.width;
      mixVidRect.height = (int) (mh * mixVidRect.width / mw);
      mixVidRect.y      = (int) ((ch - mixVidRect.height) / 2.0F);
      mixVidRect.x      = 0;
    }
    else
    {
      // Otherwise it is height-limited. For example, a 640x360 canvas with a 320x240 mix gives
      // height 360, width 320*360/240 = 480, x = (640-480)/2 = 80, and y 0.
      mixVidRect.height = cvsSize.height;
      mixVidRect.width  = (int) (mw * mixVidRect.height / mh);
      mixVidRect.y      = 0;
      mixVidRect.x      = (int) ((cw - mixVidRect.width) / 2.0F);
    }
    
    return mixVidRect;
  }
  
}
