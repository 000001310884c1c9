/*
 * Builds the input settings page of the stream dialog in one of two layouts, chosen once at
 * construction. When a File is given, it shows a single file-source panel. Otherwise it shows four
 * input panels (capture device, existing stream, media file and mixer) that radio buttons switch
 * through a CardLayout. The current panel is kept in inListCreator, and updateSegmentIo delegates
 * to it, so the segment input is filled from the visible choice. Radio button clicks arrive at
 * actionPerformed, which swaps the visible card and the delegate together.
 */
package com.bralevio.gui.dialog.stream;

import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.system.SystemException;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.TextRadioButton;
import com.bralevio.protocol.StreamInfo;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SettingInputPanel extends SettingBasePanel
        implements ActionListener {

    private static final String TITLE_INPUT = Messages.getString("DlgNewStream.2");
    private static final String STR_IN_DEVICE = Messages.getString("PnlStmInput.0");
    private static final String STR_IN_STREAM = Messages.getString("PnlStmInput.1");
    private static final String STR_IN_FILE = Messages.getString("PnlStmInput.2");
    private static final String STR_IN_MIXER = Messages.getString("SettingInputPanel.0");
    private static final String CMD_IN_DEVICE = "CMD_IN_DEVICE";
    private static final String CMD_IN_STREAM = "CMD_IN_STREAM";
    private static final String CMD_IN_FILE = "CMD_IN_FILE";
    private static final String CMD_IN_MIXER = "CMD_IN_MIXER";
    
    private JPanel pnlInput = null;
    private CardLayout clInput = null;
    /**
     * Panel that currently fills in the SegmentIo. In the new-stream layout it always matches the
     * visible card, and otherwise it is the file-source panel.
     */
    private IoListCreator inListCreator = null;
    private File inFile = null;

    private CaptureDevicePanel pnlInCapDev = null;
    private InputStreamPanel pnlInLiveStm = null;
    private InputMediaFilePanel pnlInMediaFile = null;
    private InputMixerPanel pnlInMixer = null;
    private InputFileSourcePanel pnlInFileSrc = null;

    @Override
    public void actionPerformed(ActionEvent ev) {
        Object srcObj = ev.getSource();
        String command = ev.getActionCommand();
    
        // Only radio button events switch the input type, and a command that matches none of the
        // four constants leaves the page unchanged.
        if(srcObj instanceof JRadioButton) {
            // Switch the input type according to the pressed radio button
            actHn_IoTypeSelected(command);
        }
    }

    SettingInputPanel(File inFile) {
        // inFile must be set before setupGui, because setupMainPanel reads it to pick the layout.
        this.inFile = inFile;
        setupGui();
    }

    /**
     * Valid only in the new-stream layout, because with a file source these panels are never
     * created and stay null. The media file panel is not refreshed here.
     */
    void refresh() {
        pnlInCapDev.refresh();
        pnlInLiveStm.refresh();
        pnlInMixer.refresh();
    }

    void addSourceStreamData(StreamInfo outInf) {
        pnlInLiveStm.addSourceStreamData(outInf);
    }

    /**
     * Delegates to whichever input panel is current, so the result depends on the last selected
     * radio button. Its SystemException passes through unchanged.
     */
    void updateSegmentIo(SegmentIo segIo) throws SystemException {
        inListCreator.updateSegmentIo(segIo);
    }

    @Override
    protected Component setupMainPanel() {
        Component comp = null;
        if(inFile != null) {
            // If a source file is specified, display the setting GUI
            // for a file source stream
            comp = setupGuiForFileSourceStream(inFile);
        } else {
            // Screen display suitable for newly generating a stream
            comp = setupGuiForNewStream();
        }

        return comp;
    }

    @Override
    protected String getTitleString() {
        return TITLE_INPUT;
    }

    private Component setupGuiForFileSourceStream(File file) {
        pnlInFileSrc = new InputFileSourcePanel(file);
        // The file-source panel is the only delegate in this layout, since no radio buttons exist
        // to change it.
        inListCreator = pnlInFileSrc;
    
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(pnlInFileSrc, BorderLayout.CENTER);
    
        return panel;
    }
    
    /**
     * 入力データの種別をラジオボタンを使用して選択可能とする GUI を生成します。
     * Correspond to capture devices, streams, media files and mixers as data types.
     * 選択された状態に対して、その選択状態に対応したパネルを表示させます。
     * 
     * @return 入力設定用のパネル
     */
    private Component setupGuiForNewStream() {
        // Create radio button
        JLabel labTitle = new JLabel(TITLE_INPUT);
        labTitle.setFont(GuiConstants.FONT_TITLE_20PT);
        TextRadioButton rbInDev = new TextRadioButton(STR_IN_DEVICE, GuiConstants.FONT_ITEM_18PT, CMD_IN_DEVICE, this);
        TextRadioButton rbInStm = new TextRadioButton(STR_IN_STREAM, GuiConstants.FONT_ITEM_18PT, CMD_IN_STREAM, this);
        TextRadioButton rbInFile = new TextRadioButton(STR_IN_FILE, GuiConstants.FONT_ITEM_18PT, CMD_IN_FILE, this);
        TextRadioButton rbInMixer = new TextRadioButton(STR_IN_MIXER, GuiConstants.FONT_ITEM_18PT, CMD_IN_MIXER, this);
    
        // Mutual exclusion processing of check status
        ButtonGroup bg = new ButtonGroup();
        bg.add(rbInDev.getRadioButton());
        bg.add(rbInStm.getRadioButton());
        bg.add(rbInFile.getRadioButton());
        bg.add(rbInMixer.getRadioButton());

        // Combine radio buttons into one panel
        Box box = Box.createHorizontalBox();
        box.add(labTitle);
        box.add(rbInDev);
        box.add(rbInStm);
        box.add(rbInFile);
        box.add(rbInMixer);

        // 複数のパネル使用して、選択されたパネルだけを表示させる構造を作成する。
        // パネルレイアウトは CardLayout を使用することにする。
        pnlInCapDev = new CaptureDevicePanel();
        pnlInLiveStm = new InputStreamPanel();
        pnlInMediaFile = new InputMediaFilePanel();
        pnlInMixer = new InputMixerPanel();
        clInput = new CardLayout();
        pnlInput = new JPanel(clInput);
        // Each card is registered under the same string used as its radio button's action command,
        // which lets actHn_IoTypeSelected pass the command straight to CardLayout.show.
        pnlInput.add(pnlInCapDev, CMD_IN_DEVICE);
        pnlInput.add(pnlInLiveStm, CMD_IN_STREAM);
        pnlInput.add(pnlInMediaFile, CMD_IN_FILE);
        pnlInput.add(pnlInMixer, CMD_IN_MIXER);
    
        // setSelected does not fire an action event, so the delegate is set by hand to match. The
        // CardLayout already shows the first card added, which is the capture device panel.
        rbInDev.getRadioButton().setSelected(true);
        inListCreator = pnlInCapDev;
        
        setTitleComponent(box);
        
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(pnlInput, BorderLayout.CENTER);
        
        return panel;
    }

    /**
     * 入力パネルに対する設定 I/O種別 のラジオボタンが選択された場合の処理を実行します。
     * 入力種別の切り替えは CardLayout のレイアウト機能を利用する。
     * 
     * @param command  アクションコマンド文字列(ラジオボタンとして選択されたドメインを示す)
     */
    private void actHn_IoTypeSelected(String command) {
        // Each branch updates the delegate and the card together to keep them in step. For
        // example, CMD_IN_MIXER makes pnlInMixer both the visible card and the source for
        // updateSegmentIo.
        if(command.equals(CMD_IN_DEVICE)) {
            // キャプチャデバイスが選択された場合
            inListCreator = pnlInCapDev;
            clInput.show(pnlInput, command);
        } else if(command.equals(CMD_IN_STREAM)) {
            // 既存ストリームが選択された場合
            inListCreator = pnlInLiveStm;
            clInput.show(pnlInput, command);
        } else if(command.equals(CMD_IN_FILE)) {
            // メディアファイルが選択された場合
            inListCreator = pnlInMediaFile;
            clInput.show(pnlInput, command);
        } else if(command.equals(CMD_IN_MIXER)) {
            // ミキサーが選択された場合
            inListCreator = pnlInMixer;
            clInput.show(pnlInput, command);
        }
    }

}
