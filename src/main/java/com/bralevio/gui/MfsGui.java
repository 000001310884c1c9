/*
 * Main application frame, kept as a singleton. setup(args, appComp) stores the AppComponent,
 * starts CommandExecutor, builds the instance and queues CMD_SETUP_SYSTEM on the command thread.
 * setupSystem shows the splash, creates the Console, checks -localIPAddress:, builds the GUI and
 * VisualPanelManager, links the menus and creates the ShutdownController. It then schedules
 * loadSavedSettings on the Swing event thread, which applies saved settings, handles -settingFile:
 * and calls AppComponent.startup. The visual-panel, window-settings, reboot and shutdown methods
 * need setupSystem to have finished, because their collaborators are created there.
 */
package com.bralevio.gui;

import com.bralevio.api.stream.PreferredPlayoutModule;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.system.SystemException;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.ObjectIo;
import com.bralevio.core.message.ConnectionManager;
import com.bralevio.gui.console.Console;
import com.bralevio.gui.console.ConsoleMenu;
import com.bralevio.gui.console.WindowSettings;
import com.bralevio.gui.dialog.session.SesHistory;
import com.bralevio.gui.menu.DefaultMainMenu;
import com.bralevio.gui.menu.MainMenu;
import com.bralevio.gui.misc.CommandExecutor;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.GuiUtilities;
import com.bralevio.gui.misc.PopupMessage;
import com.bralevio.gui.visual.VisualPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JFrame;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * MfsGui は、Midfield システムが提供する GUI アプリケーションのメイン・フレームである.
 */
public class MfsGui extends JFrame {

    // ///////////////////////////////////////////////////////////////////
    // Definitions
    // ///////////////////////////////////////////////////////////////////

    // 定数定義(General)

    public static final int EXIT_STAT_SUCCESS = 0;
    /**
     * Exit status passed to System.exit when setupSystem throws.
     */
    public static final int EXIT_STAT_SETUP_FAILURE = -1;
    public static final int EXIT_STAT_SHUTDOWN_FAILURE = -2;

    // メッセージなど

    private static final String STR_ERR_LOCAL_IP_ADDRESS_0;
    static {
        // Warning shown when the -localIPAddress: argument has no value.
        STR_ERR_LOCAL_IP_ADDRESS_0 = Messages
                .getString("MidField.2");
    }

    private static final String STR_ERR_LOCAL_IP_ADDRESS_1;
    static {
        // The UnknownHostException message is appended to this prefix.
        STR_ERR_LOCAL_IP_ADDRESS_1 = Messages
                .getString("MidField.3");
    }

    private static final String FSTR_FAILED_TO_LOAD_MFVC;
    static {
        // Format string that receives the exception message when a session file fails to load.
        FSTR_FAILED_TO_LOAD_MFVC = Messages
                .getString("MidField.1");
    }

    private static final String FSTR_FAILED_TO_LOAD_MFIO;
    static {
        // Format string that receives the exception message when a stream file fails to load.
        FSTR_FAILED_TO_LOAD_MFIO = Messages.getString("MidField.4");
    }

    /**
     * 使用する lookAndFeel クラス名 ("javax.swing.plaf.nimbus.NimbusLookAndFeel")である.
     */
    private static final String LF_CLASS_NAME = "javax.swing.plaf.nimbus.NimbusLookAndFeel";

    /**
     * UIDefaults の "defaultFont" キーコードである
     */
    private static final String LF_KEY_DEFAULT_FONT = "defaultFont";

    // 静的変数

    private static MfsGui theInstance = null;
    /**
     * Assigned by setup; getAppComponent and isRestrictedOperationMode return or use it, so they
     * need setup to have run first.
     */
    private static AppComponent theAppComp = null;

    // 静的ファクトリメソッド定義

    public static void setup(String[] args, AppComponent appComp) {
        // Stored before the instance is built, so setupSystem and setupGui can read it through
        // getAppComponent.
        theAppComp = appComp;
        CommandExecutor.startup();

        // The instance is published before setup work is queued, so code reached from the command
        // thread can find it with getInstance.
        theInstance = new MfsGui(args);
        theInstance.setup();
    }

    // 静的メソッド定義

    public static MfsGui getInstance() {
        // Null until setup has been called.
        return theInstance;
    }

    public static AppComponent getAppComponent() {
        return theAppComp;
    }

    public static boolean isRestrictedOperationMode() {
        // Fails with NullPointerException if setup has not stored a component yet.
        boolean isRestricted = theAppComp.isRestrictedOperationMode();
        return isRestricted;
    }

    // 定数定義 : CMD subCmd

    /**
     * setup MFS-GUI domain
     */
    private static final String CMD_SETUP_SYSTEM = "CMD_SETUP_SYSTEM";

    // 変数定義

    private String[] cmdArgs = null;

    /**
     * コンソール・フレームである.
     */
    private Console console = null;

    /**
     * Created near the end of setupSystem, so reboot and shutdown depend on setup having
     * completed.
     */
    private ShutdownController shutdownCtlr = null;

    /**
     * メイン・ウインドウに表示するメイン・メニューである.
     */
    private MainMenu mainMenu = null;

    /**
     * メイン・ウインドウ中央に配置されるビジュアル・パネル・ペインである.
     */
    private VisualPanelPane vpPane = null;

    /**
     * Non-null exactly while full-screen mode is on; that frame holds this frame's content pane.
     */
    private FullScreenFrame fullScreen = null;

    /**
     * メイン・ウインドウ左側に配置される VisualPanelSelector である.
     */
    private VisualPanelSelector vpSelector = null;

    /**
     * Built after setupGui, because it needs both vpPane and vpSelector.
     */
    private VisualPanelManager visPnlMgr = null;

    // / ライフサイクル ////////////////////////////////////////////////

    // 公開メソッド

    public void setup() {
        // Setup runs on the command thread rather than the caller's thread.
        CommandExecutor.useCommandThread(() -> processAppCommand(CMD_SETUP_SYSTEM, null));
    }

    public void reboot() {
        shutdownCtlr.reboot();
    }

    public void shutdown() {
        shutdownCtlr.shutdown();
    }

    // / public メソッド定義 ////////////////////////////////////////////

    public void addNewRenderablePerformer(StreamPerformer pfmr) {
        // This method and the ones below delegate to visPnlMgr, which exists only after
        // setupSystem.
        visPnlMgr.addNewRenderablePerformer(pfmr);
    }

    public VisualPanel getVisualPanel(String exForm) {
        VisualPanel visPnl = visPnlMgr.getVisualPanel(exForm);
        return visPnl;
    }

    public void setSelectedVisualPanel(String exForm) {
        visPnlMgr.setSelectedVisualPanel(exForm);
    }

    public void moveToMainPane(String exForm) {
        visPnlMgr.moveToMainPane(exForm);
    }

    public void moveToVisualPanelSelector(String exForm) {
        visPnlMgr.moveToVisualPanelSelector(exForm);
    }

    public void moveToAnotherWindow(String exForm) {
        visPnlMgr.moveToAnotherWindow(exForm);
    }

    public void loadWindowSettings(WindowSettings settings) {
        // Null bounds keep the centered placement set by setupGui.
        Rectangle bounds = settings.getMidFieldPosition();

        if (bounds != null) {
            this.setBounds(bounds);
        }

        PreferredPlayoutModule.PlayoutModule module = settings.getPlayoutModule();
        vpPane.setPlayoutModule(module);

        boolean visible = settings.isMidFieldVisible();
        setVisible(visible);

        // The console restores its own window from the same settings object.
        console.loadWindowSettings(settings);
    }

    public void saveWindowSettings(WindowSettings settings) {
        Rectangle rect = this.getBounds();
        settings.setMidFieldPosition(rect);

        PreferredPlayoutModule.PlayoutModule module = vpPane.getPlayoutModule();
        settings.setPlayoutModule(module);

        // In full-screen mode FullScreenFrame has hidden this frame, so false is stored.
        boolean visible = isVisible();
        settings.setMidFieldVisible(visible);
    }

    public boolean isFullScreenMode() {
        boolean isFullScreen = false;

        // The screen mode is derived only from whether fullScreen is set.
        if (fullScreen != null) {
            isFullScreen = true;
        }

        return isFullScreen;
    }

    public void switchScreenMode() {
        if (fullScreen == null) {
            // The new frame takes over the content pane and hides this frame; fullScreen is still
            // null during that call, so only this frame is hidden.
            fullScreen = new FullScreenFrame(this);
        } else {
            // The content pane is moved back before the reference is cleared, so isFullScreenMode
            // stays true until the restore is done.
            fullScreen.restoreSourceFrame();
            fullScreen = null;
        }
    }

    @Override
    public void setVisible(boolean isVisible) {
        // In full-screen mode the full-screen frame follows the same visibility as this frame.
        if (fullScreen != null) {
            fullScreen.setVisible(isVisible);
        }

        super.setVisible(isVisible);
    }

    public void processAppCommand(String cmd, Object obj) {
        // Any command other than CMD_SETUP_SYSTEM is ignored.
        if (cmd.equals(CMD_SETUP_SYSTEM)) {
            cmdHn_SetupSystem();
        }

        return;
    }

    // パッケージ・プライベート・メソッド定義：一般
    void loadSavedSettings() {
        // Null means no saved settings; the frame is then simply shown at the centered default
        // position.
        WindowSettings settings = WindowSettings.loadWindowSettings();
        boolean isDone = false;

        if (settings != null) {
            isDone = true;
            loadWindowSettings(settings);
        }

        if (isDone == false) {
            setVisible(true);
        }

        vpPane.resetStandardMixerFormat();

        String fileName = null;

        // The first "-settingFile:" argument is used; for example "-settingFile:s.mfvc" gives
        // "s.mfvc" and restarts a session, and a name with any other ending is ignored.
        for (String arg : cmdArgs) {
            if (arg.startsWith("-settingFile:")) {
                fileName = arg.substring("-settingFile:".length());

                break;
            }
        }

        if (fileName != null) {
            if (fileName.endsWith("mfvc")) {
                restartSession(fileName);
            } else if (fileName.endsWith("mfio")) {
                restartStreams(fileName);
            }
        }

        SystemProperty sp = SystemProperty.getCurrentProperty();
        if (sp.isSysLogDebug()) {
            // for debug
            ConnectionManager conMgr = ConnectionManager.getInstance();
            conMgr.dbgPrintTimeoutValues();
        }

        AppComponent appComp = MfsGui.getAppComponent();
        // Called last, after the window is visible and any session or streams have been restarted.
        appComp.startup();
    }

    void restartSession(String fileName) {
        try {
            // Any exception, whether from reading, JSON parsing or the cast, becomes a warning
            // popup, and nothing is rethrown.
            SesHistory sesHis = (SesHistory) ObjectIo.loadAsJson(fileName,
                    SesHistory.class);

            ConsoleMenu cnsMenu = console.getConsoleMenu();
            cnsMenu.restartSession(this, sesHis);
        } catch (Exception ex) {
            String msg = String.format(FSTR_FAILED_TO_LOAD_MFVC, ex.getMessage());
            PopupMessage.warning(this, msg);
        }
    }

    /**
     * ファイルに保存されたストリーム情報からストリームを再開する
     *
     * @param fileName SegmentIo[] Json を含むファイル名
     */
    void restartStreams(String fileName) {
        try {
            SegmentIo[] segIoArray = (SegmentIo[]) ObjectIo.loadAsJson(fileName,
                    SegmentIo[].class);

            // The console menu performs the actual restart of the loaded segments.
            ConsoleMenu cnsMenu = console.getConsoleMenu();
            cnsMenu.restartStreams(this, segIoArray);
        } catch (Exception ex) {
            String msg = String.format(FSTR_FAILED_TO_LOAD_MFIO, ex.getMessage());
            PopupMessage.warning(this, msg);
        }
    }

    // accessor/modifier

    VisualPanelPane getVisualPanelPane() {
        return vpPane;
    }

    VisualPanelWrapper getVisuslPanelWrapperInMainPane() {
        VisualPanelWrapper visPnlWrp = vpPane.getCurrentVisPnlWrapper();
        return visPnlWrp;
    }

    // 非公開メソッド

    private MfsGui(String[] args) {
        // These arguments are searched later by checkLocalIPAddressInCommandLine and
        // loadSavedSettings.
        cmdArgs = args;
    }

    private void cmdHn_SetupSystem() {
        // A setup failure shows the cause in a dialog and then ends the process with
        // EXIT_STAT_SETUP_FAILURE.
        try {
            setupSystem();
        } catch (Exception ex) {
            PopupMessage.confirmation(null, SystemException.getMessageWithCause(ex));

            System.exit(EXIT_STAT_SETUP_FAILURE);
        }
    }

    private void setupSystem() throws SystemException,
            FileNotFoundException, IOException {

        AppComponent appComp = MfsGui.getAppComponent();
        SplashWindow splash = appComp.newSplashWindow();

        // The splash stays up for the whole setup and is stopped before saved settings are loaded.
        splash.start();

        // The look and feel is set before Console and the main-window components are created.
        setLookAndFeel();
        console = Console.newInstance();
        console.setMidField(this);
        // Runs before console.setup, so a valid address is already set in SystemProperty when the
        // console starts.
        checkLocalIPAddressInCommandLine();
        setupGui();

        visPnlMgr = new VisualPanelManager(vpPane, vpSelector);

        console.setup(cmdArgs);

        ConsoleMenu cnsMenu = console.getConsoleMenu();

        // mainMenu exists only when the AppComponent enables the motion menu, so the two menus are
        // linked only in that case.
        if (mainMenu != null) {
            mainMenu.setConsoleMenu(cnsMenu);
            cnsMenu.setMainMenu(mainMenu);
        }

        PopupMenuOfVisPnlPane pm = vpPane.getPopupMenuOfVisPnlPane();
        cnsMenu.setPopupMenuOfVisPnlPane(pm);

        shutdownCtlr = new ShutdownController(this, console);

        splash.stop();

        // Settings are applied on the Swing event thread, because this method runs on the command
        // thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                loadSavedSettings();
            }

        });

        return;
    }

    private void setLookAndFeel() {
        try {
            LookAndFeel lf = UIManager.getLookAndFeel();
            String lfClassName = lf.getClass().getCanonicalName();

            // Nimbus is installed only when a different look and feel is active; the default font
            // is set either way.
            if (lfClassName.equals(LF_CLASS_NAME) == false) {
                UIManager.setLookAndFeel(LF_CLASS_NAME);
            }

            UIDefaults uiDef = UIManager.getLookAndFeelDefaults();
            uiDef.put(LF_KEY_DEFAULT_FONT, GuiConstants.FONT_GUI_DEFAULT);
            SwingUtilities.updateComponentTreeUI(this);
        } catch (Exception ex) {
            // A look-and-feel failure only warns, and setup continues.
            PopupMessage.warning(null, ex);
        }
        return;
    }

    private void checkLocalIPAddressInCommandLine()
            throws SystemException, FileNotFoundException, IOException {

        String localAddr = null;

        // The first "-localIPAddress:" argument is used; for example "-localIPAddress:" gives an
        // empty value and warning 0.
        for (int i = 0; i < cmdArgs.length; i++) {
            if (cmdArgs[i].startsWith("-localIPAddress:")) {
                localAddr = cmdArgs[i].substring("-localIPAddress:".length());

                break;
            }
        }

        // コマンドラインの指定なしなら処理を抜ける
        if (localAddr == null) {
            return;
        }

        if (localAddr.length() < 1) {
            PopupMessage.warning(null,
                    STR_ERR_LOCAL_IP_ADDRESS_0);

            return;
        }

        try {
            // Resolution is used only as a check, and the address is discarded; an unresolvable
            // value warns and leaves the property unchanged.
            InetAddress.getByName(localAddr);
        } catch (UnknownHostException ex) {
            PopupMessage.warning(null,
                    STR_ERR_LOCAL_IP_ADDRESS_1
                            + ex.getMessage());

            return;
        }

        // OK
        SystemProperty sp = SystemProperty.getCurrentProperty();
        // The raw argument text, not the resolved address, is stored and then applied.
        sp.setSysLocalIpAddress(localAddr);
        SystemProperty.applyUpdates();
    }

    /**
     * メイン・ウインドウの GUI を構築する.
     */
    private void setupGui() {

        // Created before the main menu, because setMainMenu is called on vpPane.
        vpPane = new VisualPanelPane();
        vpSelector = new VisualPanelSelector();

        AppComponent appComp = MfsGui.getAppComponent();

        if (appComp.useMotionMenuInMainWindow()) {
            mainMenu = new DefaultMainMenu();
            vpPane.setMainMenu(mainMenu);
        }

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(vpPane, BorderLayout.CENTER);
        contentPane.add(vpSelector, BorderLayout.WEST);
        contentPane.setPreferredSize(GuiConstants.DEF_CONTENT_PANE_SIZE);
        contentPane.setMinimumSize(GuiConstants.DEF_CONTENT_PANE_SIZE);
        // The selector is notified when the content pane is resized.
        contentPane.addComponentListener(vpSelector);

        // 画面設定
        String title = appComp.getWindowTitle();
        setTitle(title);
        setIconImages(GuiUtilities.createIconList());
        // Closing this window does not dispose it or exit by itself.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        // サイズを自動設定する
        pack();

        // PreferedSize : 現在のサイズとする
        Dimension curSize = this.getSize();
        // The packed size becomes the preferred size.
        this.setPreferredSize(curSize);

        // MinimumSize : システム既定値
        this.setMinimumSize(GuiConstants.MIN_WINDOW_SIZE);

        // 画面の中央に配置
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // Centers the packed window; for example a 1920x1080 screen and a 1280x720 window give a
        // location of (320, 180).
        Dimension dimScr = toolkit.getScreenSize();
        this.setLocation(
                (dimScr.width - curSize.width) / 2,
                (dimScr.height - curSize.height) / 2);

        return;
    }

}
