/*
 * Creates stream performers from console actions, one at a time through a new-stream dialog or in
 * batches read from an IO settings file or handed in for a restart, and saves the current
 * performers' IO settings to a file. The entry methods pack their arguments into a CmdData and run
 * processAppCommand on the command thread, which dispatches to cmdHn_NewStream or
 * cmdHn_NewStreams. A batch checks each SegmentIo's first input, sets up available ones through
 * setupStream, drops unavailable ones and keeps network inputs not yet found. It repeats after
 * refreshing remote stream lists for as long as the user confirms.
 */
package com.bralevio.gui.console;

import com.bralevio.api.stream.DeviceInfo;
import com.bralevio.api.stream.DeviceInfoManager;
import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.IoType;
import com.bralevio.api.stream.MixerSourceManager;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamException;
import com.bralevio.api.stream.StreamInfoManager;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.system.ExternalConsole;
import com.bralevio.api.system.MfsNode;
import com.bralevio.api.system.SystemException;
import com.bralevio.api.util.Log;
import com.bralevio.gui.MfsGui;
import com.bralevio.gui.dialog.stream.NewStreamDialog;
import com.bralevio.gui.misc.CommandExecutor;
import com.bralevio.gui.misc.GuiUtilities;
import com.bralevio.gui.misc.PopupMessage;
import com.bralevio.protocol.StreamInfo;

import java.awt.Component;
import java.awt.Cursor;
import java.io.File;
import java.util.HashSet;
import java.util.List;

public class ActHnStream {

    private static final String STR_INVALID_IO = Messages.getString( "ActHnStream.0" ); //$NON-NLS-1$
    private static final String STR_NO_STREAMS = Messages.getString( "ActHnStream.1" ); //$NON-NLS-1$
    private static final String STR_THE_NEXT_TURN = Messages.getString( "ActHnStream.2" ); //$NON-NLS-1$

    private static final String FSTR_DEV_UNAVAILABLE = Messages.getString( "ActHnStream.3" ); //$NON-NLS-1$
    private static final String FSTR_FILE_CANT_READ = Messages.getString( "ActHnStream.4" ); //$NON-NLS-1$

    private static final String CMD_NEW_STREAM = "CMD_NEW_STREAM"; //$NON-NLS-1$
    private static final String CMD_NEW_STREAMS = "CMD_NEW_STREAMS"; //$NON-NLS-1$


    /**
     * Remembers both windows' cursors and restores them in finally, so an exception in a handler
     * cannot leave the wait cursor showing. A command string matching neither constant only flips
     * the cursor.
     */
    public void processAppCommand( String cmd, Object obj ) {

        MfsGui mfsGui = MfsGui.getInstance();
        Console console = Console.getInstance();
        Cursor mfCursor = mfsGui.getCursor();
        Cursor csCursor = console.getCursor();

        mfsGui.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
        console.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
        try {
            if ( cmd.equals( CMD_NEW_STREAM ) ) {
                cmdHn_NewStream( obj );
            } else if ( cmd.equals( CMD_NEW_STREAMS ) ) {
                cmdHn_NewStreams( obj );
            }
        } finally {
            mfsGui.setCursor( mfCursor );
            console.setCursor( csCursor );
        }
    }


    private ConsoleTree consTree = null;
    /**
     * Shared dialog for a plain new stream; a file-source stream gets its own dialog built for
     * that file.
     */
    private NewStreamDialog dlgNewStm = null;


    ActHnStream( MfsGui mfsGui ) {

        dlgNewStm = new NewStreamDialog( mfsGui );
    }


    void setSystemConsole( ConsoleTree consTree ) {

        this.consTree = consTree;
    }


    /**
     * Neither file nor SegmentIos is set, so cmdHn_NewStream shows the shared dialog.
     */
    void newStream( Component parent ) {

        CmdData cmdDat = new CmdData( parent, null, null );

        CommandExecutor.useCommandThread(
                () -> { processAppCommand( CMD_NEW_STREAM, cmdDat ); }
        );
    }


    /**
     * The file is set, so cmdHn_NewStream builds a dialog for that file instead of using the
     * shared one.
     */
    void newFileSourceStream( Component parent, File file ) {

        CmdData cmdDat = new CmdData( parent, file, null );

        CommandExecutor.useCommandThread(
                () -> { processAppCommand( CMD_NEW_STREAM, cmdDat ); }
        );
    }


    /**
     * With no SegmentIos, cmdHn_NewStreams asks the user for a settings file to load.
     */
    void importIO( Component parent ) {

        CmdData cmdDat = new CmdData( parent, null, null );

        CommandExecutor.useCommandThread(
                () -> { processAppCommand( CMD_NEW_STREAMS, cmdDat ); }
        );
    }


    /**
     * The given array skips the file dialog and is changed in place: checkAndSetup sets handled
     * entries to null.
     */
    void restartAuto( Component parent, SegmentIo[] segIos ) {

        CmdData cmdDat = new CmdData( parent, null, segIos );

        CommandExecutor.useCommandThread(
                () -> { processAppCommand( CMD_NEW_STREAMS, cmdDat ); }
        );
    }


    /**
     * Runs on the caller's thread, not the command thread. With performers A, B and the system
     * mixer, two SegmentIos are saved; with only the system mixer, the no-streams message is shown
     * and nothing is saved.
     */
    void exportIO( Component parent ) {

        List<StreamPerformer> lsStm = StreamPerformer.getStreamPerformerList();

        removeSystemMixer( lsStm );

        int size = lsStm.size();
        if ( size == 0 ) {
            PopupMessage.message( parent, STR_NO_STREAMS );
            return;
        }

        SegmentIo[] segIos = new SegmentIo[ size ];

        for ( int i = 0; i < size; i++) {
            StreamPerformer pfmr = lsStm.get( i );
            SegmentIo segIo = pfmr.getSegmentIo();
            // The dialog gets a new SegmentIo built from the performer's own, not the performer's
            // object itself.
            SegmentIo copy = new SegmentIo( segIo );
            segIos[ i ] = copy;
        }

        IoSettingsFileDialog dialog = IoSettingsFileDialog.getInstance();
        dialog.saveToFile( parent, segIos );
    }


    private void cmdHn_NewStream( Object obj ) {

        // A missing CmdData is reported in the focused window because there is no parent to use.
        if ( obj == null ) {
            Component parent = GuiUtilities.getFocusedWindow();
            PopupMessage.warning( parent, STR_INVALID_IO );
            return;
        }

        boolean isOk;
        CmdData cmdDat = (CmdData)obj;
        Component parent = cmdDat.getParent();
        File file = cmdDat.getFile();

        if ( file == null ) {
            isOk = dlgNewStm.showDialog( parent );

            if ( isOk ) {
                SegmentIo segIo = dlgNewStm.getSegmentIo();
                setupStream( segIo );
            }
        } else {
            MfsGui mfsGui = MfsGui.getInstance();
            NewStreamDialog dialog = new NewStreamDialog( mfsGui, file );
            isOk = dialog.showDialog( parent );

            if ( isOk ) {
                SegmentIo segIo = dialog.getSegmentIo();
                setupStream( segIo );
            }
            // The per-file dialog is disposed whether or not the user confirmed.
            dialog.dispose();
        }
    }


    /**
     * On failure, a performer that was already created is deleted so it does not stay registered
     * in an unopened state.
     */
    private void setupStream( SegmentIo segIo ) {

        StreamPerformer pfmr = null;
        try {
            // The performer is registered with the external console before open and start. If
            // newInstance itself throws, pfmr stays null and there is nothing to delete.
            pfmr = StreamPerformer.newInstance( segIo );
            MfsNode mfs = MfsNode.getInstance();
            ExternalConsole mfCons = mfs.getExternalConsole();
            mfCons.addNewStreamPerformer( pfmr );

            pfmr.open();
            pfmr.start();
        } catch ( SystemException | StreamException e ) {
            Component parent = GuiUtilities.getFocusedWindow();
            // The warning shows the exception message together with its cause, and the exception
            // is also logged.
            String exMsg = e.getMessageWithCause();
            PopupMessage.warning( parent, exMsg );
            Log.warning( e );
            if ( pfmr != null ) {
                pfmr.delete();
                pfmr = null;
            }
        }
    }


    private void cmdHn_NewStreams( Object obj ) {

        if ( obj == null ) {
            Component parent = GuiUtilities.getFocusedWindow();
            PopupMessage.warning( parent, STR_INVALID_IO );
            return;
        }

        CmdData cmdDat = (CmdData)obj;
        Component parent = cmdDat.getParent();
        SegmentIo[] segIos = cmdDat.getSegmentIos();

        if ( segIos == null ) {
            IoSettingsFileDialog dialog = IoSettingsFileDialog.getInstance();
            segIos = dialog.loadFromFile( parent );
            // A null result means nothing was loaded, so no stream is set up.
            if ( segIos == null ) {
                return;
            }
        }

        // Addresses are gathered before the loop, because checkAndSetup nulls out entries and
        // would hide their inputs.
        String[] srcAddrs = pickUpSourceAddresses( segIos );

        // Refreshing before the first pass lets network inputs match streams already announced by
        // their sources.
        refreshInputStreamList( srcAddrs );

        // Example: four entries with a present device, an unreadable file and two network inputs
        // not yet announced. The first pass sets up one and drops one, so remains is 2; the list
        // is refreshed and the user is asked. Declining abandons the two, and the loop ends when
        // none remain.
        for ( boolean nextLoop = true; nextLoop; ) {
            int remains = checkAndSetup( segIos );
            if ( remains > 0 ) {
                refreshInputStreamList( srcAddrs );
                nextLoop = PopupMessage.confirmation( parent, STR_THE_NEXT_TURN );
            } else {
                nextLoop = false;
            }
        }
    }


    /**
     * Looks at every input param, not just the first, and collects distinct non-empty source
     * addresses of NETWORK inputs. Two inputs from the same address give one entry. Returns null
     * rather than an empty array when there are none; element order follows the HashSet.
     */
    private String[] pickUpSourceAddresses( SegmentIo[] segIos ) {

        String[] srcAddrs = null;

        HashSet<String> hsSrcAddr = new HashSet<>();

        for ( SegmentIo segIo: segIos ) {
            List<IoParam> lsInPrm = segIo.getInputParamList();
            for ( IoParam inPrm: lsInPrm ) {
                if ( inPrm.getIoType() != IoType.NETWORK ) {
                    continue;
                }
                String srcAddr = inPrm.getString( "sourceNodeAddress" ); //$NON-NLS-1$
                if ( (srcAddr != null) && (srcAddr.length() > 0) ) {
                    hsSrcAddr.add( srcAddr );
                }
            }
        }

        int size = hsSrcAddr.size();
        if ( size > 0 ) {
            srcAddrs = new String[ size ];
            hsSrcAddr.toArray( srcAddrs );
        }

        return srcAddrs;
    }


    /**
     * Does nothing for null or empty addresses, so batches without network inputs never query
     * remote nodes.
     */
    private void refreshInputStreamList( String[] srcAddrs ) {

        StreamInfoManager manager = StreamInfoManager.getInstance();

        if ( (srcAddrs != null) && (srcAddrs.length > 0) ) {
            manager.refreshSourceStreamInfoList( srcAddrs );
        }
    }


    /**
     * Null entries were handled in an earlier pass and are skipped. The result counts only entries
     * left CONFIRMING.
     */
    private int checkAndSetup( SegmentIo[] segIos ) {

        int length = segIos.length;

        for ( int i = 0; i < length; i++ ) {
            if ( segIos[ i ] != null ) {
                InputCheckResult res = checkInputParam( segIos[ i ] );
                switch ( res ) {
                case AVAILABLE:
                    // Set up and cleared, so a later pass does not create the stream twice.
                    setupStream( segIos[ i ] );
                    segIos[ i ] = null;
                    break;
                // The device and file checks have already warned the user. Other unsupported types
                // are dropped without a message.
                case UNAVAILABEL:
                    segIos[ i ] = null;
                    break;
                // CONFIRMING entries stay in the array to be checked again on the next pass.
                default:
                    break;
                }
            }
        }

        int remains = 0;
        for ( SegmentIo segIo: segIos ) {
            if ( segIo != null ) {
                remains++;
            }
        }

        return remains;
    }


    /**
     * Decides from the first input param only; the list must not be empty. A new mixer (MIXER) is
     * always set up; other types than DEVICE, FILE and NETWORK stay UNAVAILABEL and are dropped.
     */
    private InputCheckResult checkInputParam( SegmentIo segIo ) {

        InputCheckResult res = InputCheckResult.UNAVAILABEL;

        List<IoParam> lsInPrm = segIo.getInputParamList();

        // Only the first IoParam is checked.
        IoParam inPrm = lsInPrm.get( 0 );

        IoType ioType = inPrm.getIoType();
        if ( ioType.equals( IoType.DEVICE ) ) {
            res = isDeviceAvailable( inPrm );
        } else if ( ioType.equals( IoType.FILE ) ) {
            res = isFileReadable( inPrm );
        } else if ( ioType.equals( IoType.NETWORK ) ) {
            // Only a network input can come back CONFIRMING; every other branch decides at once.
            res = isStreamReceivable( inPrm, segIo );
        } else if ( ioType.equals( IoType.MIXER ) ) {
            res = InputCheckResult.AVAILABLE;
        }

        return res;
    }


    /**
     * Matches the param's stream name exactly against each known device's IO name and warns with
     * that name when none matches.
     */
    private InputCheckResult isDeviceAvailable( IoParam inPrm ) {

        InputCheckResult res = InputCheckResult.UNAVAILABEL;

        String inDevName = inPrm.getStreamName();
        DeviceInfoManager devMgr = DeviceInfoManager.getInstance();
        List<DeviceInfo> lsDevInf = devMgr.getDeviceInfoList();
        for ( DeviceInfo devInf: lsDevInf ) {
            String devName = devInf.getIoName();
            if ( inDevName.equals( devName ) ) {
                res = InputCheckResult.AVAILABLE;
                break;
            }
        }

        if ( res == InputCheckResult.UNAVAILABEL ) {
            Component parent = GuiUtilities.getFocusedWindow();
            PopupMessage.warning( parent, String.format(
                    FSTR_DEV_UNAVAILABLE,
                    inDevName
            ));
        }

        return res;
    }


    private InputCheckResult isFileReadable( IoParam inPrm ) {

        InputCheckResult res = InputCheckResult.UNAVAILABEL;

        String fileName = inPrm.getStreamName();
        File file = new File( fileName );
        // canRead is also false for a missing file. The warning shows the absolute path so a
        // relative name can be traced.
        if ( file.canRead() ) {
            res = InputCheckResult.AVAILABLE;
        } else {
            Component parent = GuiUtilities.getFocusedWindow();
            PopupMessage.warning( parent, String.format(
                    FSTR_FILE_CANT_READ,
                    file.getAbsoluteFile()
            ));
        }

        return res;
    }


    private InputCheckResult isStreamReceivable(
            IoParam inPrm,
            SegmentIo segIo
    ) {
        // Starting from CONFIRMING means a stream not yet announced is retried, not dropped.
        InputCheckResult res = InputCheckResult.CONFIRMING;

        String srcDesc = inPrm.getDescription();
        String srcAddr = inPrm.getString( "sourceNodeAddress" ); //$NON-NLS-1$

        StreamInfoManager manager = StreamInfoManager.getInstance();
        List<StreamInfo> lsOutInf = manager.getSourceStreamInfoList();

        StreamInfo[] outInfArray = new StreamInfo[ lsOutInf.size() ];
        lsOutInf.toArray( outInfArray );

        IoParam currentParam = null;

        for ( StreamInfo outInf: outInfArray ) {
            IoParam activeParam = outInf.restoreIoParamList().get( 0 );
            String activeSrcDesc = activeParam.getDescription();
            String activeSrcAddr = activeParam.getString( "sourceNodeAddress" ); //$NON-NLS-1$
            // A match needs both the description and the source node address to equal those of the
            // first param of an announced stream.
            if ( srcDesc.equals( activeSrcDesc ) && srcAddr.equals( activeSrcAddr ) ) {
                res = InputCheckResult.AVAILABLE;
                currentParam = activeParam;
                break;
            }
        }

        // The SegmentIo's inputs are replaced by the announced stream's param, so setup uses the
        // live source's parameters. This changes the caller's SegmentIo object.
        if ( res == InputCheckResult.AVAILABLE ) {
            segIo.removeInputParams();
            segIo.addIncomingStream( currentParam );
        }

        return res;
    }


    /**
     * Removes from the passed list, at most once, the first performer whose first input is a MIXER
     * named like the system mixer.
     */
    private void removeSystemMixer( List<StreamPerformer> lsStm ) {

        StreamPerformer target = null;

        MixerSourceManager manager = MixerSourceManager.getInstance();
        String sysMixName = manager.getSystemMixerIoName();

        for ( StreamPerformer pfmr: lsStm ) {
            SegmentIo segIo = pfmr.getSegmentIo();

            List<IoParam> lsInPrm = segIo.getInputParamList();

            // Only the first IoParam is checked.
            IoParam inPrm = lsInPrm.get( 0 );

            IoType ioType = inPrm.getIoType();
            if ( !ioType.equals( IoType.MIXER ) ) {
                continue;
            }

            String ioName = inPrm.getStreamName();
            if ( ioName.equals( sysMixName ) ) {
                target = pfmr;
                break;
            }
        }

        if ( target != null ) {
            lsStm.remove( target );
        }
    }


    /**
     * CONFIRMING marks a network input whose source stream is not listed yet and is worth
     * retrying.
     */
    private enum InputCheckResult {
        AVAILABLE,
        UNAVAILABEL,
        CONFIRMING
    };


    /**
     * Carries the parent component plus either a source file or SegmentIos; when both are null,
     * the user is asked through a dialog.
     */
    private static class CmdData {

        private Component parent = null;
        private File file = null;
        private SegmentIo[] segIos = null;

        CmdData( Component parent, File file, SegmentIo[] segIos ) {

            this.parent = parent;
            this.file = file;
            this.segIos = segIos;
        }

        Component getParent() {

            return parent;
        }


        File getFile() {

            return file;
        }


        SegmentIo[] getSegmentIos() {

            return segIos;
        }
    };
}
