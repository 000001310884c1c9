/*
 * Handles the console's session actions: opening, joining, restarting from a saved history,
 * choosing outgoing and incoming streams, closing, and saving the current member's settings as a
 * history. Each public entry point wraps its parent component (and, for a restart, a history) in a
 * CmdData and passes a Runnable to CommandExecutor.useCommandThread; that Runnable calls
 * processAppCommand, which switches on the command string to a private cmdHn_ handler. The
 * handlers collect parameters through five dialogs that are built once in the constructor and
 * reused. They then act on the application-wide SessionMember through helpers that report failures
 * in popups and return false instead of throwing. setSystemConsole must be called before any
 * command runs, because processAppCommand and messageExchange use the console fields without a
 * null check.
 */
package com.bralevio.gui.console;

import com.bralevio.api.session.MemberProperty;
import com.bralevio.api.session.SessionException;
import com.bralevio.api.session.SessionMember;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.system.AuthenticationData;
import com.bralevio.api.system.SystemException;
import com.bralevio.api.util.Log;
import com.bralevio.core.message.ConnectionManager;
import com.bralevio.core.message.MessageConnection;
import com.bralevio.gui.MfsGui;
import com.bralevio.gui.dialog.netio.IncomingStreamDialog;
import com.bralevio.gui.dialog.netio.OutgoingStreamDialog;
import com.bralevio.gui.dialog.property.SesRelayServerTable;
import com.bralevio.gui.dialog.session.JoinSesDialog;
import com.bralevio.gui.dialog.session.OpenSesDialog;
import com.bralevio.gui.dialog.session.SesHistory;
import com.bralevio.gui.dialog.session.SesHistoryFileDialog;
import com.bralevio.gui.dialog.session.SesHistoryTableDialog;
import com.bralevio.gui.misc.CommandExecutor;
import com.bralevio.gui.misc.PopupMessage;
import com.bralevio.protocol.PerformerIo;
import com.bralevio.protocol.SessionProperty;
import com.bralevio.protocol.SourcePerformerInfo;
import com.bralevio.protocol.StudioInfo;
import com.bralevio.protocol.StudioStatus;

import java.awt.Component;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;

/**
 * セッション処理に関係するアクションやコマンドの処理ハンドラ．
 * 
 */
public class ActHnSession {

    /** メンバがすでにセッションに参加しているときのメッセージ */
    private static final String STR_MEMBER_ALREADY_JOINED =
            Messages.getString("ActHnSession.1"); //$NON-NLS-1$

    /** セッションが閉じられているときのメッセージ */
    private static final String STR_SESSION_IS_CLOSED =
            Messages.getString("ActHnSession.2"); //$NON-NLS-1$

    /** セッションをクローズする確認のためのメッセージ */
    private static final String STR_CLOSE_SESSION =
            Messages.getString("ActHnSession.3"); //$NON-NLS-1$

    /** 利用可能なスタジオがないときのメッセージ */
    private static final String STR_NO_AVAIL_STUDIOS =
            Messages.getString("ActHnSession.5"); //$NON-NLS-1$

    /** 利用可能なオープンスペースがないときのメッセージ */
    private static final String STR_NO_AVAIL_OPEN_SPACE =
            Messages.getString("ActHnSession.6"); //$NON-NLS-1$

    /** すでにセッションが実行中のときのメッセージ */
    private static final String FSTR_HAS_ALREADY_OPENED =
            Messages.getString("ActHnSession.4"); //$NON-NLS-1$

    /** 該当セッションが存在しないときのメッセージ */
    private static final String FSTR_NO_SESSION =
            Messages.getString("ActHnSession.7"); //$NON-NLS-1$

    /** セッションを開始するコマンドの識別子 */
    private static final String CMD_OPEN_SESSION = "CMD_OPEN_SESSION"; //$NON-NLS-1$

    /** 通信セッションに参加するコマンドの識別子 */
    private static final String CMD_JOIN_SESSION = "CMD_JOIN_SESSION"; //$NON-NLS-1$

    /** セッションを選択して再開するコマンドの識別子 */
    private static final String CMD_SESSION_HISTORY = "CMD_SESSION_HISTORY"; //$NON-NLS-1$

    /** セッションを再開するコマンドの識別子 */
    private static final String CMD_RESTART_SESSION = "CMD_RESTART_SESSION"; //$NON-NLS-1$

    /** 自端末演者から送出するストリームを設定するコマンドの識別子 */
    private static final String CMD_OUTGOING_STREAM = "CMD_OUTGOING_STREAM"; //$NON-NLS-1$

    /** 他端末演者からストリームを受信するコマンドの識別子 */
    private static final String CMD_INCOMING_STREAM = "CMD_INCOMING_STREAM"; //$NON-NLS-1$

    /** セッションを終了するコマンドを示す識別子 */
    private static final String CMD_CLOSE_SESSION = "CMD_CLOSE_SESSION"; //$NON-NLS-1$

/*----*/

    /** コマンド処理ハンドラに渡すデータ */
    private static class CmdData {
        /**
         * Component passed to every dialog and popup the handler opens for this command.
         */
        private Component       parent = null; // 入力ダイアログの親
        /**
         * Null for every command except a restart; the history browser fills it in before handing
         * the same CmdData on to the restart handler.
         */
        private SesHistory      sesHis = null; // 再開に使われるセッション履歴

        /**
         * Either value may be null; nothing here checks them.
         */
        CmdData(Component parent, SesHistory sesHis) {
            this.parent = parent;
            this.sesHis = sesHis;
        }

        Component getParent() {
            return this.parent;
        }

        SesHistory getSesHistory() {
            return this.sesHis;
        }

        /**
         * Used only by cmdHn_SessionHistory, so one CmdData instance carries the history the user
         * picked into cmdHn_RestartSession.
         */
        void setSesHistory(SesHistory sesHis) {
            this.sesHis = sesHis;
        }
    }

/*----*/

    /** メイン画面のインスタンス */
    private MfsGui          mfsGui = null;

    /** コンソールのインスタンス */
    private Console         console = null;

    /** コンソールのツリーパネルのインスタンス */
    private ConsoleTree     consTree = null;

    /** セッションオープン時のパラメータ入力ダイアログ */
    private OpenSesDialog           dlgOpenSes = null;

    /** セッション参加時のパラメータ入力ダイアログ */
    private JoinSesDialog           dlgJoinSes = null;

    /** セッション再開時のパラメータ入力ダイアログ */
    private SesHistoryTableDialog   dlgSesHis = null;

    /** 送出ストリーム設定時のパラメータ入力ダイアログ */
    private OutgoingStreamDialog    dlgOutStm = null;

    /** 受信ストリーム設定時のパラメータ入力ダイアログ */
    private IncomingStreamDialog    dlgInStm = null;

/*================================================================
 * Constructors
 */
    /**
     * コンストラクタ．
     * 
     * @param mfsGui アプリケーションメイン
     */
    ActHnSession(MfsGui mfsGui) {
        // Every dialog below is owned by the main window and created once, so each command reuses
        // the same dialog object rather than building a new one.
        this.mfsGui = mfsGui;

        this.dlgOpenSes = new OpenSesDialog(this.mfsGui);
        this.dlgJoinSes = new JoinSesDialog(this.mfsGui);
        this.dlgSesHis = new SesHistoryTableDialog(this.mfsGui);

        this.dlgInStm = new IncomingStreamDialog(this.mfsGui);
        this.dlgOutStm = new OutgoingStreamDialog(this.mfsGui);
    }

/*================================================================
 * public
 */
    /**
     * コンソールインスタンスを設定する．
     * 
     * @param console システムコンソール
     * @param consTree コンソールのツリーパネル
     */
    void setSystemConsole(Console console, ConsoleTree consTree) {
        // Both values are read without null checks by processAppCommand (console cursor and enable
        // state) and by messageExchange (tree selection), so this call has to come before either
        // is used.
        this.console = console;
        this.consTree = consTree;
    }

    /**
     * セッションをオープンする．
     * 
     * @param parent 親コンポーネント
     */
    void openSession(final Component parent) {
        // The parent is captured in a final CmdData so the anonymous Runnable can read it after
        // this method returns.
        final CmdData cmdDat = new CmdData(parent, null);
        // The dialog work and the session calls are not done here; they run inside the Runnable
        // that CommandExecutor is given, through processAppCommand.
        CommandExecutor.useCommandThread (
            new Runnable() {
                public void run() {
                    processAppCommand (CMD_OPEN_SESSION, cmdDat);
                }
            }
        );
    }

    /**
     * セッションに参加する．
     * 
     * @param parent 親コンポーネント
     */
    void joinSession(final Component parent) {
        final CmdData cmdDat = new CmdData(parent, null);
        CommandExecutor.useCommandThread (
            new Runnable() {
                public void run() {
                    processAppCommand (CMD_JOIN_SESSION, cmdDat);
                }
            }
        );
    }

    /**
     * セッション履歴を表示する．
     * 
     * @param parent 親コンポーネント
     */
    void sessionHistory(final Component parent) {
        final CmdData cmdDat = new CmdData(parent, null);
        CommandExecutor.useCommandThread (
            new Runnable() {
                public void run() {
                    processAppCommand (CMD_SESSION_HISTORY, cmdDat);
                }
            }
        );
    }

    /**
     * 指定セッション履歴を使ってセッションを再開する．
     * 
     * @param parent 親コンポーネント
     * @param sesHis セッション履歴
     */
    void restartSession(final Component parent, final SesHistory sesHis) {
        // Unlike the other entry points, this one supplies the history up front, so the restart
        // skips the history table dialog.
        final CmdData cmdDat = new CmdData(parent, sesHis);
        CommandExecutor.useCommandThread (
            new Runnable() {
                public void run() {
                    processAppCommand (CMD_RESTART_SESSION, cmdDat);
                }
            }
        );
    }

    /**
     * 送出ストリームを設定する．
     * 
     * @param parent 親コンポーネント
     */
    void outgoingStream(final Component parent) {
        final CmdData cmdDat = new CmdData(parent, null);
        CommandExecutor.useCommandThread (
            new Runnable() {
                public void run() {
                    processAppCommand (CMD_OUTGOING_STREAM, cmdDat);
                }
            }
        );
    }

    /**
     * 受信ストリームを設定する．
     * 
     * @param parent 親コンポーネント
     */
    void incomingStream(final Component parent) {
        final CmdData cmdDat = new CmdData(parent, null);
        CommandExecutor.useCommandThread (
            new Runnable() {
                public void run() {
                    processAppCommand (CMD_INCOMING_STREAM, cmdDat);
                }
            }
        );
    }

    /**
     * セッションを閉じる．
     * 
     * @param parent 親コンポーネント
     */
    void closeSession(final Component parent) {
        final CmdData cmdDat = new CmdData(parent, null);
        CommandExecutor.useCommandThread (
            new Runnable() {
                public void run() {
                    processAppCommand (CMD_CLOSE_SESSION, cmdDat);
                }
            }
        );
    }

    /**
     * 利用可能なリレーサーバを表示する．
     * 
     * @param parent 親コンポーネント
     */
    void relayServer(Component parent) {
        // The parent argument is not used; the property dialog is opened against the singleton
        // main window and console rather than this handler's fields.
        final MfsGui mfsGui = MfsGui.getInstance();
        Console console = Console.getInstance();
        console.showSystemPropertyDialog (mfsGui, SesRelayServerTable.NODE_NAME);
    }

    /**
     * メッセージ表示パネルをアクティブにする．
     * 
     * @param parent 親コンポーネント
     */
    void messageExchange(Component parent) {
        // With no current member there is no node to select, so the method returns without showing
        // the console.
        SessionMember mfMem = SessionMember.getInstance();
        if (mfMem == null) {
            return;
        }

        this.console.setVisible(true);
        // The member's object id string is the key that selects its node in the console tree.
        String exForm = mfMem.getObjectIdAsString();
        this.consTree.setSelectionNode (exForm);
    }

    /**
     * セッションの設定を保存する．
     * 
     * @param parent 親コンポーネント
     */
    void saveSettings(Component parent) {
        // Without a member there is nothing to save, and no dialog is shown.
        SessionMember mfMem = SessionMember.getInstance();
        if (mfMem == null) {
            return;
        }

        // 設定情報を収集
        MemberProperty memProp = mfMem.getMemberProperty();
        // One SegmentIo is collected for each local source performer, in array order; an empty
        // array saves a history with an empty list.
        List<SegmentIo> lsSegIo = new ArrayList<SegmentIo>();

        SourcePerformerInfo[] srcPfmrInfArray =
                mfMem.getLocalSourcePerformerInfoArray();

        for (SourcePerformerInfo srcPfmrInf : srcPfmrInfArray) {
            PerformerIo pfmrIo = srcPfmrInf.getPerformerIo();
            // restoreSegmentIo rebuilds the stream setting from the running performer, so the
            // saved history can be replayed later by setupNewOutgoingPerformer for each entry.
            SegmentIo segIo = pfmrIo.restoreSegmentIo();
            lsSegIo.add (segIo);
        }

        // セッション履歴を保存ダイアログで保存
        SesHistory sesHis = new SesHistory (memProp, lsSegIo);
        // The history holds the member property and the stream list, the same two values
        // cmdHn_RestartSession reads back through getMemberProperty and getSegmentIoList.
        SesHistoryFileDialog dialog = SesHistoryFileDialog.getInstance();
        dialog.saveToFile (parent, sesHis);
    }

    /**
     * セッションの終了確認をする．
     * 
     * @param parent 親コンポーネント
     * @return 終了確認ならtrue．セッションが閉じられていれば無条件でtrueを返す．
     */
    boolean confirmClosingSession(Component parent) {
        // Starts as true so that, when no session is open, closing goes ahead without asking the
        // user.
        boolean isOk = true;
        if (SessionMember.isInSession()) {
            isOk = PopupMessage.confirmation (parent, STR_CLOSE_SESSION);
        }
        return isOk;
    }

    /**
     * セッション参加中ならそのセッションを終了する．
     */
    void leaveAndCloseSession() {
        // This path asks for no confirmation and does not disable the windows, unlike
        // cmdHn_CloseSession; a caller that needs the user's consent uses confirmClosingSession
        // first.
        SessionMember mfMem = SessionMember.getInstance();
        if (mfMem != null) {
            mfMem.leaveSession();
        }
    }

/*================================================================
 * Command Management
 */
    /**
     * コマンドを処理する．
     * 
     * @param cmd 実行コマンド
     * @param obj コマンドデータ { 親,セッション履歴 } 
     */
    public void processAppCommand(String cmd, Object obj) {
        // カーソルをWAITにセット
        Cursor mfCursor = this.mfsGui.getCursor();
        // Both current cursors are saved before the wait cursor is set, so the finally block can
        // put back exactly what was showing, even if that was not the default cursor.
        Cursor csCursor = this.console.getCursor();
        this.mfsGui.setCursor(
                Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
        this.console.setCursor(
                Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));

        // 実行コマンド処理
        CmdData cmdDat = (CmdData) obj;
        // obj must be a CmdData; every entry point in this class builds one, and any other type
        // would throw ClassCastException here, before the try block.
        Component parent = cmdDat.getParent();
        try {
            // A command string that matches no case falls through with no action, but the cursors
            // are still restored.
            switch (cmd) {
                case CMD_OPEN_SESSION:
                    cmdHn_OpenSession (parent);
                    break;
                case CMD_JOIN_SESSION:
                    cmdHn_JoinSession (parent);
                    break;
                case CMD_SESSION_HISTORY:
                    cmdHn_SessionHistory (cmdDat);
                    break;
                case CMD_RESTART_SESSION:
                    cmdHn_RestartSession (cmdDat);
                    break;
                case CMD_OUTGOING_STREAM:
                    cmdHn_OutgoingStream (parent);
                    break;
                case CMD_INCOMING_STREAM:
                    cmdHn_IncomingStream (parent);
                    break;
                case CMD_CLOSE_SESSION:
                    cmdHn_CloseSession (parent);
                    break;
            }
        } catch (Exception ex) {
            // Any exception from a handler is printed and logged here and goes no further, so the
            // command thread never sees it and the cursors are always reset.
            ex.printStackTrace();
            Log.error (ex);
        } finally {
            // カーソルはもとに戻す
            this.mfsGui.setCursor (mfCursor);
            // Runs on both the normal path and the exception path.
            this.console.setCursor (csCursor);
        }
    }
/*
 * End of processAppCommand(String,Object)
 *===========================================================================*/

    /**
     * セッションを開く．
     * 
     * @param parent 親コンポーネント
     */
    private void cmdHn_OpenSession(Component parent) {
        // 重複セッション参加はできない
        if (SessionMember.isInSession()) {
            // A second session cannot be opened while this client is a member of one, so the user
            // is told and no dialog appears.
            PopupMessage.message (parent, STR_MEMBER_ALREADY_JOINED);
            return;
        }

        // セッションオープンに必要なパラメータ入力
        boolean isOk = this.dlgOpenSes.showDialog (parent);
        if (!isOk) {
            // セッションオープンなしで退出
            return;
        }
        // A confirmed dialog can still return a null property, and that ends the command silently.
        SessionProperty sesProp = this.dlgOpenSes.getSesProperty();
        if (sesProp == null) {
            return;
        }

        // 通信セッションに参加するパラメータ入力（-1: 取消，1: 送出ストリームも設定）
        int resultCode = this.dlgJoinSes.showDialog (parent, sesProp);
        // The join dialog is given the new session property, so the member joins the session being
        // opened; any code other than -1 and 1 (for example 0) joins without asking for an
        // outgoing stream.
        if (resultCode == -1) {
            // 通信セッションに参加できないので，この場合はセッションオープンもなしで退出
            return;
        }
        // The open dialog's result has already been read but nothing has been created yet, so
        // leaving here changes no state.
        MemberProperty memProp = this.dlgJoinSes.getMemberProperty();
        if (memProp == null) {
            return;
        }

        // ストリームの出力を設定する（オープン時のみ）
        SegmentIo segIo = null;
        // If the stream dialog is cancelled, segIo stays null and the session still opens, just
        // without a sender.
        if (resultCode == 1) {
            isOk = this.dlgOutStm.showDialog (parent);
            if (isOk) {
                segIo = this.dlgOutStm.getSegmentIo();
            }
        }

        // ここまできたら実行
        // (1) アプリ全体のセッションマスターを設定
        boolean result = setupNewSession (sesProp);
        // If the session master cannot be set up, the failure has already been shown by
        // setupNewSession and no member is created.
        if (!result) {
            return;
        }

        // (2) メンバをオープン・参加させる
        result = newSessionMember (memProp);
        if (!result) {
            // The session master exists but the member could not join, so the close path runs; it
            // shows its own confirmation, or a "closed" message if the session is not active.
            cmdHn_CloseSession (parent);
            return;
        }

        // (3) 送出演者を追加
        if (segIo != null) {
            // Runs only after a member exists, because setupNewOutgoingPerformer does nothing when
            // SessionMember.getInstance() returns null.
            setupNewOutgoingPerformer (segIo);
        }
    }

    /**
     * セッションに参加する．
     * 
     * @param parent 親コンポーネント
     */
    private void cmdHn_JoinSession(Component parent) {
        // 重複セッション参加はできない
        if (SessionMember.isInSession()) {
            // Same guard as opening: only one session membership at a time.
            PopupMessage.message (parent, STR_MEMBER_ALREADY_JOINED);
            return;
        }

        // セッションに参加するためのパラメータ入力（-1: 取消，1: 送出ストリームも設定）
        int resultCode = this.dlgJoinSes.showDialog (parent);
        // With no session property passed in, the join dialog collects the target session itself.
        if (resultCode == -1) {
            // 通信セッションに参加できないので退出
            return;
        }
        MemberProperty memProp = this.dlgJoinSes.getMemberProperty();
        if (memProp == null) {
            return;
        }

        // ストリームの出力を設定する（参加時のみ．複数可能．）
        List<SegmentIo> lsSegIo = new ArrayList<SegmentIo>();
        // The list holds at most one entry from this dialog, but it is built as a list so the loop
        // below matches the restart path.
        if (resultCode == 1) {
            boolean isOk = this.dlgOutStm.showDialog (parent);
            if (isOk) {
                SegmentIo segIo = this.dlgOutStm.getSegmentIo();
                lsSegIo.add (segIo);
            }
        }

        // 参加の実行
        // (1) メンバを参加させる
        boolean result = newSessionMember (memProp);
        // On failure newSessionMember has already deleted the partial member and shown a warning,
        // so no streams are added.
        if (!result) {
            return;
        }

        // (2) 送出演者を追加（必要数だけ）
        for (SegmentIo segIo : lsSegIo) {
            // Streams are added only after the join succeeded, so the member instance exists when
            // each one is set up.
            setupNewOutgoingPerformer (segIo);
        }
    }

    /**
     * セッション履歴を閲覧する．
     * 
     * @param cmdDat コマンドデータ
     */
    private void cmdHn_SessionHistory(CmdData cmdDat) {
        // Only the parent is read here; the history slot is empty until the user picks an entry.
        Component parent = cmdDat.getParent();

        // セッション履歴入力
        boolean isOk = this.dlgSesHis.showDialog (parent);
        if (!isOk) {
            return;
        }
        // A confirmed table dialog may still yield no selection, which ends the command.
        SesHistory sesHis = this.dlgSesHis.getSesHistory();
        if (sesHis == null) {
            return;
        }

        // セッション再開と同じ処理
        cmdDat.setSesHistory (sesHis);
        // The picked history goes through the same path as a direct restart request.
        cmdHn_RestartSession (cmdDat);
    }

    /**
     * セッションを再開する．
     * 
     * @param cmdDat コマンドデータ
     */
    private void cmdHn_RestartSession(CmdData cmdDat) {
        // The history comes from the caller or from cmdHn_SessionHistory; nothing here checks it
        // for null.
        Component parent = cmdDat.getParent();
        // Read inside the same try block as the restart steps, so SystemException and
        // SessionException from any of them end up in the single warning popup below.
        SesHistory sesHis = cmdDat.getSesHistory();
        try {
            // The member property carries the session property, which supplies the portal address
            // for the connection check and the studio and session name used to find the session.
            MemberProperty memProp = sesHis.getMemberProperty();
            List<SegmentIo> lsSegIo = sesHis.getSegmentIoList();

            // 適切なポータルサーバへの通信接続にする
            checkMessageConnection (memProp);

String DEBUG = "▼通信セッションを開始，または通信セッションに参加する．";
System.out.println(DEBUG);
DEBUG = "・アルゴリズム要検討，ソースコード確認：ActHnSession.cmdHn_RestartSession()";
System.out.println(DEBUG);

            // TODO: セッションオープンかセッション参加かを適切に判断する方法を考える．
            // セッションオーナか？（現状は常に再参加として扱う）
            boolean isOwner = false;

            if (isOwner) {
                // セッションオーナとして再入場
                reopenSession (parent, memProp, lsSegIo);
            } else {
                // セッション退出者として再参加
                rejoinSession (parent, memProp, lsSegIo);
            }

        } catch (SystemException|SessionException e) {
            // Only these two checked exception types are caught here; anything else propagates to
            // processAppCommand, which logs it without a popup.
            Log.warning (e);
            PopupMessage.warning (parent, e);
        }
    }

    /**
     * 適切なポータルサーバへの通信接続にする．
     * 
     * @param memProp メンバプロパティ
     * @exception SystemException メッセージ通信に関するエラー
     */
    private void checkMessageConnection(MemberProperty memProp)
            throws SystemException {
        // The portal address is the key that ConnectionManager uses to look up an existing message
        // connection.
        SessionProperty sesProp = memProp.getSessionProperty();
        String portalAddr = sesProp.getPortalServerAddress();

        ConnectionManager conMgr = ConnectionManager.getInstance();
        // A null result means no connection to this portal exists yet, and a new one is prepared
        // below.
        MessageConnection msgCon = conMgr.getMessageConnection (portalAddr);
        String memName = memProp.getMemberName();
        if (msgCon != null) {
            String userName = msgCon.getUserName();
            // A connection logged in under a different user name is closed; for example a
            // connection for user "a" and a member named "b" forces a reconnect, while a null user
            // name keeps the connection.
            if (userName != null && !userName.equals (memName)) {
                conMgr.closeMessageConnection (msgCon);
                msgCon = null;
            }
        }

        if (msgCon == null) {
            // The stored authentication data is cleared before preparing a connection, so the new
            // connection does not reuse the previous user's login.
            AuthenticationData.resetLatestData();

            // Runs both when no connection existed and when a mismatched one was just closed; a
            // connection with a matching or null user name is left as it is.
            conMgr.prepareMessageConnection (null, portalAddr);
        }
    }

    /**
     * セッションを再入場させる．
     * 
     * @param parent 親コンポーネント
     * @param memProp メンバプロパティ
     * @param lsSegIo 送出ストリーム
     * @exception SystemException メッセージ通信に関するエラー
     * @exception SessionException リレーサーバが割り当てられない
     */
    private void reopenSession(Component parent, MemberProperty memProp,
            List<SegmentIo> lsSegIo)
            throws SystemException, SessionException {
        // The relay server address is written into this session property by checkPropertyToReopen
        // before setupNewSession receives it.
        SessionProperty sesProp = memProp.getSessionProperty();

        // 利用可能なスタジオを確認してリレーサーバアドレスを設定
        checkPropertyToReopen (sesProp);

        // ここからは前と同じ処理
        // (1) アプリ全体のセッションマスターを設定
        boolean result = setupNewSession (sesProp);
        // Same order as opening a new session: session master first, then the member, then the
        // streams.
        if (!result) {
            return;
        }

        // (2) メンバをオープン・参加させる
        result = newSessionMember (memProp);
        // Undoes the opened session through the normal close path when the member cannot join.
        if (!result) {
            cmdHn_CloseSession (parent);
            return;
        }

        // (3) 送出演者を追加
        if (lsSegIo != null) {
            // A null list is allowed and means no outgoing streams are restored.
            for (SegmentIo segIo : lsSegIo) {
                setupNewOutgoingPerformer (segIo);
            }
        }
    }

    /**
     * 再入場するセッションプロパティをチェックする．
     * 
     * @param sesProp セッションプロパティ
     * @exception SystemException メッセージ通信に関するエラー
     * @exception SessionException リレーサーバが割り当てられない
     */
    private void checkPropertyToReopen(SessionProperty sesProp)
            throws SystemException, SessionException {
        // Studio status is fetched from the same portal the history was saved against.
        String portalAddr = sesProp.getPortalServerAddress();
        List<StudioStatus> lsStudioStat = SessionMember
                .getStudioStatusList (portalAddr);
        int size = lsStudioStat.size();
        // An empty status list is reported as having no available studios, before any studio is
        // chosen.
        if (size < 1) {
            throw new SessionException (STR_NO_AVAIL_STUDIOS);
        }
        // This either returns a free studio status or throws a SessionException, so the address
        // lookup below always has a status to read.
        StudioStatus studioStat = getSuitableStudioStatus (sesProp,
                lsStudioStat);

        // 適切なリレーサーバアドレスをセット
        String svrAddr = studioStat.getUsageStatus().getServerAddress();
        // Sets the relay server of the chosen studio's current usage on the session property,
        // replacing whatever address the history held.
        sesProp.setRelayServerAddress (svrAddr);
    }

    /**
     * 適切なスタジオ利用状況を得る．
     * 
     * @param sesProp セッションプロパティ
     * @param lsStudioStat スタジオ利用状況リスト
     * @return スタジオ利用状況
     * @exception SystemException メッセージ通信に関するエラー
     * @exception SessionException リレーサーバが割り当てられない
     */
    private StudioStatus getSuitableStudioStatus(SessionProperty sesProp,
            List<StudioStatus> lsStudioStat)
            throws SystemException, SessionException {
        // Stays null only until one of the two lookups returns; both lookups throw instead of
        // returning null.
        StudioStatus result = null;

        // セッションプロパティからスタジオIDを切り出し
        String studioId = sesProp.getStudioId();

        // 属性に適した研究室状況をとっておく
        String openStudioId =
                StudioInfo.getOpenStudioInfo().getStudioId();
        // The open studio is shared by several sessions, so it is searched by session name; any
        // other studio id is looked up directly.
        if (openStudioId.equals (studioId)) {
            // セッション名を使う
            String sesName = sesProp.getSessionName();
            // Passes the session name so a second session with the same name in the open space is
            // rejected.
            result = getAvailableOpenSpace (sesName, lsStudioStat);

        } else {
            // For a dedicated studio, only its id matters and the session name is not compared.
            result = checkAvailableStudio (studioId, lsStudioStat);
        }

        return result;
    }

    /**
     * オープンサイトの研究室利用状況を取得する．
     * 
     * @param sesName セッション名
     * @param lsStudioStat スタジオ利用状況リスト
     * @return スタジオ利用状況
     * @exception SessionException 同名のセッションが存在するか，空きがない
     */
    private StudioStatus getAvailableOpenSpace(String sesName,
            List<StudioStatus> lsStudioStat) throws SessionException {
        // Stays null unless a free open-space entry is found, which leads to the no-space
        // exception below.
        StudioStatus result = null;

        // Only entries whose studio id equals the open studio id are considered; every other entry
        // is skipped.
        String openStudioId = StudioInfo.getOpenStudioInfo().getStudioId();
        // Entries are checked in list order and the loop stops at the first free one, so only
        // entries up to that point are compared against the session name.
        for (StudioStatus studioStat : lsStudioStat) {
            StudioInfo studioInf = studioStat.getStudioInfo();
            String id = studioInf.getStudioId();
            if (!openStudioId.equals (id)) {
                // このスタジオでないのでパス
                continue;
            }

            // 最初はセッション名チェック
            String name = studioStat.getUsageStatus().getSessionName();
            // An existing session with the requested name makes the restart fail rather than open
            // a duplicate.
            if (sesName.equals (name)) {
                // 存在するのでエラー
                throw new SessionException (
                        String.format (FSTR_HAS_ALREADY_OPENED, sesName));
            }

            // The first unoccupied open-space entry is taken and the search ends.
            if (!studioStat.getUsageStatus().isOccupied()) {
                // サイトが見つかった
                result = studioStat;
                break;
            }
        }

        // Reached when no open-space entry exists or every one is occupied.
        if (result == null) {
            throw new SessionException (STR_NO_AVAIL_OPEN_SPACE);
        }
        return result;
    }

    /**
     * スタジオ利用状況リストから指定スタジオIDの空いている利用状況を得る．
     * 
     * @param studioID 割り当てるサイトのスタジオID
     * @param lsStudioStat スタジオ利用状況リスト
     * @return スタジオ利用状況
     * @exception SessionException 割り振るセッションが不適切
     */
    private StudioStatus checkAvailableStudio(String studioID,
            List<StudioStatus> lsStudioStat) throws SessionException {
        // Stays null only when no entry carries the requested id.
        StudioStatus result = null;

        // Only the first entry with a matching id is examined, because the loop either throws or
        // breaks on it.
        for (StudioStatus studioStat : lsStudioStat) {
            StudioInfo studioInf = studioStat.getStudioInfo();
            String id = studioInf.getStudioId();
            if (!studioID.equals (id)) {
                // このサイトでないのでパス
                continue;
            }

            // An occupied studio is an error that names the session already using it, so a caller
            // can see which session holds the studio.
            if (studioStat.getUsageStatus().isOccupied()) {
                // すでに割り当て済はエラー
                throw new SessionException (
                        String.format (FSTR_HAS_ALREADY_OPENED, studioStat
                                .getUsageStatus().getSessionName()));
            }

            // 最初の空き要件を満たすものを返す
            result = studioStat;
            // The matching studio is free, so it is the result.
            break;
        }

        // No entry had the requested studio id, which is reported the same way as an empty studio
        // list.
        if (result == null) {
            throw new SessionException (STR_NO_AVAIL_STUDIOS);
        }
        return result;
    }

    /**
     * 再び通信セッションに参加させる．
     * 
     * @param parent 親コンポーネント
     * @param memProp メンバプロパティ
     * @param lsSegIo 送出ストリーム
     * @exception SystemException メッセージ通信に関するエラー
     * @exception SessionException 該当するセッションが存在しない
     */
    private void rejoinSession(Component parent, MemberProperty memProp,
            List<SegmentIo> lsSegIo)
            throws SystemException, SessionException {
        // 再参加するSessionPropertyをチェック
        checkPropertyToRejoin (memProp);

        // ここからは前と同じ処理
        // (1) メンバをオープン・参加させる
        boolean result = newSessionMember (memProp);
        // No session master is set up on this path; a failed join has already shown its warning
        // and removed the member.
        if (!result) {
            return;
        }

        // (2) 送出演者を追加（必要数だけ）
        if (lsSegIo != null) {
            // Each saved outgoing stream is set up again in the order it was saved.
            for (SegmentIo segIo : lsSegIo) {
                setupNewOutgoingPerformer (segIo);
            }
        }
    }

    /**
     * 再参加するセッションプロパティをチェックする．
     * 
     * @param memProp [Note] 更新可能性あり．
     * @exception SystemException メッセージ通信に関するエラー
     * @exception SessionException 該当するセッションが存在しない
     */
    private void checkPropertyToRejoin(MemberProperty memProp)
            throws SystemException, SessionException {
        // The saved session property is used only to locate the live session; it is then replaced.
        SessionProperty sesProp = memProp.getSessionProperty();
        String portalAddr = sesProp.getPortalServerAddress();
        List<SessionProperty> lsCurProp =
                SessionMember.getSessionPropertyList (portalAddr);
        // An empty list from the portal means the saved session cannot exist there, so the error
        // names the saved session.
        int size = lsCurProp.size();
        if (size < 1) {
            throw new SessionException (
                    String.format (FSTR_NO_SESSION, sesProp.getSessionName()));
        }

        // Throws if no live session has the same studio id and session name.
        SessionProperty suitProp =
                getSuitableSessionProperty (sesProp, lsCurProp);
        // Replaces the member's session property with the one the portal reports, so joining uses
        // current server data instead of the saved copy.
        memProp.setSessionProperty (suitProp);
    }

    /**
     * セッションプロパティリストからスタジオIDとセッション名が一致するものを得る．
     * 
     * @param sesProp セッションプロパティ
     * @param lsCurProp セッションプロパティリスト
     * @return セッションプロパティ
     * @exception SessionException 該当するセッションが存在しない
     */
    private SessionProperty getSuitableSessionProperty(SessionProperty sesProp,
            List<SessionProperty> lsCurProp) throws SessionException {
        // Stays null if no entry matches on both fields.
        SessionProperty suitProp = null;

        String studioID = sesProp.getStudioId();
        String sesName = sesProp.getSessionName();
        // The first entry whose studio id and session name both equal the saved ones is taken;
        // later matches are ignored.
        for (SessionProperty curProp : lsCurProp) {
            String id = curProp.getStudioId();
            String name = curProp.getSessionName();
            // Both fields must match: a session with the same name in another studio does not
            // count.
            if (studioID.equals (id) && sesName.equals (name)) {
                suitProp = curProp;
                break;
            }
        }
        // The error text is built from the saved session name, not from any entry in the list.
        if (suitProp == null) {
            throw new SessionException (
                    String.format (FSTR_NO_SESSION, sesName));
        }
        return suitProp;
    }

    /**
     * 発信ストリームを設定する．
     * 
     * @param parent 親コンポーネント
     */
    private void cmdHn_OutgoingStream(Component parent) {
        // ストリームの情報を設定する（何度でも可能）
        boolean isOk = this.dlgOutStm.showDialog (parent);
        // Can run any number of times; each confirmed dialog adds one more sender.
        if (!isOk) {
            return;
        }
        SegmentIo segIo = this.dlgOutStm.getSegmentIo();
        // Without a current member the stream is dropped silently by setupNewOutgoingPerformer.
        if (segIo == null) {
            return;
        }

        // 送出演者を追加
        setupNewOutgoingPerformer (segIo);
    }

    /**
     * 受信ストリームを設定する．
     * 
     * @param parent 親コンポーネント
     */
    private void cmdHn_IncomingStream(Component parent) {
        // 受信するストリームの送信元を選択する
        boolean isOk = this.dlgInStm.showDialog (parent);
        // Cancelling leaves every existing sink stream unchanged.
        if (!isOk) {
            return;
        }
        List<SourcePerformerInfo> lsSrcNodeInf = this.dlgInStm.getSourceNodeList();
        // A null list ends the command; an empty list just sets up nothing.
        if (lsSrcNodeInf == null) {
            return;
        }

        // 受信演者を設定
        for (SourcePerformerInfo srcPfmrInf : lsSrcNodeInf) {
            // One sink stream is set up for each chosen source; each call does nothing when no
            // member exists.
            setupNewIncomingPerformer (srcPfmrInf);
        }
    }

    /**
     * セッションを閉じる．
     * 
     * @param parent 親コンポーネント
     */
    private void cmdHn_CloseSession(Component parent) {
        // セッションが存在しないときは退出
        if (!SessionMember.isInSession()) {
            // Also reached from cmdHn_OpenSession and reopenSession when a member failed to join
            // and no session is active.
            PopupMessage.message (parent, STR_SESSION_IS_CLOSED);
            return;
        }

        // セッション退出の確認
        boolean isOk = PopupMessage.confirmation (parent, STR_CLOSE_SESSION);
        if (!isOk) {
            return;
        }

        try {
            // Both windows are disabled while leaving, so the user cannot start another command
            // until leaveSession returns.
            this.mfsGui.setEnabled (false);
            this.console.setEnabled (false);

            // セッションから退出
            SessionMember sesMem = SessionMember.getInstance();
            // getInstance is used without a null check here; isInSession returned true above.
            sesMem.leaveSession();

        } finally {
            // The finally block re-enables the windows even if leaveSession throws.
            this.mfsGui.setEnabled (true);
            this.console.setEnabled (true);
        }
    }

    /**
     * 新セッションを設定する．
     * 
     * @param sesProp セッションプロパティ
     * @return 実行されればtrue
     */
    private boolean setupNewSession(SessionProperty sesProp) {
        // Only a successful call sets this to true; a SessionException leaves it false after the
        // warning.
        boolean result = false;
        try {
            // Sets up the application-wide session master from the property; it must come before a
            // member is created in the open and reopen paths.
            SessionMember.setupNewSession (sesProp);
            result = true;

        } catch (SessionException ex) {
            Log.warning (ex);
            // The warning is always shown over the main window, not over the command's parent
            // component.
            PopupMessage.warning (this.mfsGui,
                    ex.getMessageWithCause());
        }
        return result;
    }

    /**
     * 新しいメンバを生成してセッションに参加する．
     * 
     * @param memProp セッションのメンバ属性
     * @return 実行されればtrue
     */
    private boolean newSessionMember(MemberProperty memProp) {
        // A false result tells each caller that the member was already deleted and the user
        // already warned.
        boolean result = false;
        SessionMember mfMem = null;
        try {
            // メンバ設定
            mfMem = SessionMember.newInstance (memProp);
            // The member is added to the console before joining, so the tree shows it even while
            // the join is in progress.
            Console console = Console.getInstance();
            console.addNewSessionMember (mfMem);

            // 通信セッションに参加
            mfMem.joinSession();
            // Reached only when both creation and joining finish without an exception.
            result = true;

        } catch (SystemException|SessionException e) {
            Log.warning (e);
            PopupMessage.warning (this.mfsGui,
                    e.getMessageWithCause());
            // 作成したメンバを消去
            if (mfMem != null) {
                // Deletes a member that was created but failed to join; if newInstance itself
                // threw, mfMem is still null and nothing is deleted.
                mfMem.delete();
            }
        }
        return result;
    }

    /**
     * 送出演者を新しく追加する．
     * 
     * @param segIo セッション(セグメント)入出力情報
     */
    private void setupNewOutgoingPerformer(SegmentIo segIo) {
        // Outgoing streams attach to the current member; with no member the call has no effect.
        SessionMember mfMem = SessionMember.getInstance();
        if (mfMem != null) {
            mfMem.addSourceStream (segIo);
        }
    }

    /**
     * 受信演者を新しく設定する．
     * 
     * @param srcPfmrInf ストリーム送信演者情報
     */
    private void setupNewIncomingPerformer(SourcePerformerInfo srcPfmrInf) {
        // Same rule as outgoing streams: nothing is set up unless a member exists.
        SessionMember mfMem = SessionMember.getInstance();
        if (mfMem != null) {
            mfMem.setupSinkStream (srcPfmrInf);
        }
    }

}
/*
 * End of Class ActHnSession
 *****************************************************************************/
