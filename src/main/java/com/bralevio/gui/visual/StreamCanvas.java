/*
 * Panel that hosts a stream's video canvas, or stands in for one, and wires mouse, popup,
 * drag-and-drop and wheel handling onto whichever component takes input. The constructor reads the
 * segment IO, then setup looks for a video canvas among the output parameters. If one is found it
 * fills the panel centre and receives the handlers; otherwise the panel itself receives them.
 * Streams that are a video-mixer source or a remote mixer's sink also get tile drag-and-drop and
 * wheel handling, and setVideoMixer later passes the mixer to those two handlers.
 */
package com.bralevio.gui.visual;

import com.bralevio.api.stream.IoChecker;
import com.bralevio.api.stream.IoFormat;
import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamFormat;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.viewer.VideoCanvas;
import com.bralevio.gui.FileDropHandler;
import com.bralevio.gui.control.VideoMixer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;

import javax.swing.JPanel;

/**
 * Stream Canvas class which is a component class of Visual Panel.
 * This class has a video output component for showing video image
 * in a Visual Panel.
 */
public class StreamCanvas extends JPanel
{
  /* Constants */
  // Size of StreamCanvas target
  private static final Dimension  DIM_DEFAULT = new Dimension( 320, 240 );
  
  
  /* Variables */
  // Segment Io
  private SegmentIo       segIo = null;
  private String          descSegIo = null;
  
  // VideoCanvas
  private VideoCanvas     vidCvs = null;
  
  // Handlers
  private DragAndDropHandler dndHn = null;
  /**
   * dndHn and wheelHn are created only for mixed-video streams that have a canvas, and stay null
   * otherwise.
   */
  private MouseWheelHandler  wheelHn = null;
  
  
//--------------------------------
// Constructor
//--------------------------------
  StreamCanvas( StreamPerformer pfmr, VisualPanel visPnl, PopupMenuOfVisualPanel popCtl )
  {
    // segIo is read before setup because getVideoCanvas and setupWithVideoCanvas both use it.
    segIo = pfmr.getSegmentIo();
    descSegIo = segIo.getDescription();
    
    setup( pfmr, visPnl, popCtl );
  }
  
  
//--------------------------------
// Operations
//--------------------------------
  void concealVideoCanvas()
  {
    // Shrinks the canvas to one pixel at (2,2) rather than removing it, so it stays in the panel;
    // with no canvas this does nothing.
    if( vidCvs != null )
    {
      vidCvs.setSize( 1, 1 );
      vidCvs.setLocation( 2, 2 );
    }
  }
  

  /**
   * This getter and getVideoCanvasSize read the video canvas directly, so they need a stream that
   * produced one.
   */
  Dimension getDefaultVideoSize()
  {
    Dimension dimDef = vidCvs.getDefaultVideoSize();
    
    return dimDef;
  }

  
  Dimension getVideoCanvasSize()
  {
    Dimension cvsSize = vidCvs.getSize();
    
    return cvsSize;
  }

  
  /**
   * Relies on the mixed-video branch of setupWithVideoCanvas having created both handlers.
   */
  void setVideoMixer( VideoMixer vidMix )
  {
    dndHn.setVideoMixer( vidMix );
    wheelHn.setVideoMixer( vidMix );
  }
  

//--------------------------------
// Internal Process
//--------------------------------
  private void setup( StreamPerformer pfmr, VisualPanel visPnl, PopupMenuOfVisualPanel popCtl )
  {
    // Setup Layout
    setLayout( new BorderLayout() );
    // Black fills any area the canvas does not cover, and the whole panel when there is no canvas.
    setBackground( Color.BLACK );
    
    // Get VideoCanvas
    vidCvs = getVideoCanvas( pfmr );
    
    if( vidCvs == null )
    {
      setupWithoutVideoCanvas( visPnl, popCtl );
    }
    else
    {
      add( vidCvs, BorderLayout.CENTER );
      setupWithVideoCanvas( visPnl, popCtl );
    }
    
  }
  
  
  private VideoCanvas getVideoCanvas( StreamPerformer pfmr )
  {
    VideoCanvas vidCvs = null;
    
    // Create VideoCanvas
    for( IoParam outMap : segIo.getOutputParamList() )
    {
      vidCvs = createVideoCanvas( pfmr, outMap );
      
      if( vidCvs != null )
        break;
    }
    
    return vidCvs;
  }
  
  
  /**
   * Every call also sets the panel's preferred size, so the size left in force comes from the last
   * parameter tried.
   */
  private VideoCanvas createVideoCanvas( StreamPerformer pfmr, IoParam outMap )
  {
    VideoCanvas vidCvs = null;
    
    // If IoFormat is Audio, does not have VideoCanvas
    IoFormat outFmt  = outMap.getIoFormat();
    // Audio outputs get the 320x240 default and no canvas, so a later non-audio parameter can
    // still supply one.
    if( StreamFormat.isAudioFormat( outFmt ) )
    {
      setPreferredSize( DIM_DEFAULT );
      return vidCvs;
    }
    
    // Typical Stream
    vidCvs = pfmr.getVideoCanvas();
    
    // When the performer gives no canvas, the panel also falls back to 320x240.
    if( vidCvs == null )
    {
      setPreferredSize( DIM_DEFAULT );
      return vidCvs;
    }
    
    Dimension dimVidCvs = vidCvs.getDefaultVideoSize();
    // The panel's preferred size follows the canvas's default video size when the canvas reports
    // one.
    if( dimVidCvs != null )
    {
      setPreferredSize( dimVidCvs );
    }
    else
    {
      setPreferredSize( DIM_DEFAULT );
    }   

    return vidCvs;
  }
  
  
  private void setupWithoutVideoCanvas( VisualPanel visPnl, PopupMenuOfVisualPanel popCtl )
  {
    // Register Mouse Event Handler
    MouseActionHandler mactHn = new MouseActionHandler( visPnl );
    // With no canvas, the panel itself is the source for mouse actions, popup clicks and wheel
    // events, and it also accepts file drops.
    mactHn.setSourceComponent( this );
    
    // Popup Menu
    addMouseListener( popCtl );
    addMouseWheelListener( popCtl );
    
    // External Resource
    setupFileDropHandler( this );
  }
  
  
  private void setupFileDropHandler( Component comp )
  {
    // Set File DropTarget
    FileDropHandler fileDropHn = new FileDropHandler();
    // Constructing the DropTarget with the component attaches it to that component, and setActive
    // lets it accept drops at once with move as the default action.
    DropTarget fileDropTgt = new DropTarget( comp, fileDropHn );
    fileDropTgt.setDefaultActions( DnDConstants.ACTION_MOVE );
    fileDropTgt.setActive( true );
  }
  
  
  private void setupWithVideoCanvas( VisualPanel visPnl, PopupMenuOfVisualPanel popCtl )
  {
    // Create MouseActionHandler
    MouseActionHandler mactHn = new MouseActionHandler( visPnl );
    mactHn.setSourceComponent( vidCvs );
    
    // Popup Menu
    vidCvs.addMouseListener( popCtl );
    vidCvs.addMouseWheelListener( popCtl );
    
    // This is the same test VisualPanel uses to pick the mixed-stream popup, so the drag and wheel
    // handlers exist exactly when that popup is in use.
    if( IoChecker.isVideoMixerSource( segIo ) ||
        IoChecker.isSinkOfRemoteVideoMixer( segIo ) )
    {
      // Mixed Video
      // FileDropHandler
      FileDropHandler   fileDropHn = new FileDropHandler();
      // DragAndDropHandler
      dndHn = new DragAndDropHandler( visPnl, fileDropHn );
      // Drops on the canvas go to the drag-and-drop handler, which is given the file-drop handler;
      // no separate file DropTarget is attached to the canvas in this branch.
      DropTarget vidDropTgt = new DropTarget( vidCvs, dndHn );
      vidDropTgt.setDefaultActions( DnDConstants.ACTION_MOVE );
      vidDropTgt.setActive( true );
      
      // DragGestureRecognizer
      DragRecognizer dragRec = new DragRecognizer( mactHn, dndHn );
      // Drag gestures that start on the canvas go to DragRecognizer, which holds both the mouse
      // action handler and the drag-and-drop handler.
      DragSource dragSrc = new DragSource();
      dragSrc.createDefaultDragGestureRecognizer
              ( vidCvs, DnDConstants.ACTION_MOVE, dragRec );

      // MouseWheelHandler
      wheelHn = new MouseWheelHandler();
      // The canvas now has two wheel listeners, the popup control and this handler, and each wheel
      // event reaches both.
      vidCvs.addMouseWheelListener( wheelHn );
    }
    else
    {
      setupFileDropHandler( vidCvs );
    }
    
  }

}
