package com.bralevio.gui;

import com.bralevio.gui.console.ConsoleMenu;
import com.bralevio.gui.dialog.property.SystemPropertyPanel;

import java.awt.Image;

/**
 * Midfield のアプリケーション・ドメインに依存したインターフェースである.
 * 本インターフェースの実装クラスは、 Midfield 向けの各種情報を一つの Java クラスとして、
 * 集約するものである.
 */
public interface AppComponent {

    /**
     * 本メソッドは、アプリケーション名文字列を取得する.
     */
    public String getApplicationName();

    /**
     * 本メソッドは、アプリケーションのバージョン文字列を取得する.
     */
    public String getVersion();

    /**
     * 本メソッドは、Midfield アプリケーションのメイン・ウインドウのタイトル文字列を取得する.
     */
    public String getWindowTitle();

    /**
     * アプリケーションのステータス情報 (アプリケーション名、バージョン情報など) を出力する.
     */
    public void printApplicationStatus();

    /**
     * アプリケーション・ドメインに依存する初期化処理を行う.
     */
    public void initialize();

    /**
     * Midfield アプリケーションの GUI の準備が完了した後に呼ばれる.
     */
    public void startup();

    /**
     * アプリケーション・ドメインに依存する終了処理を行う.
     */
    public void cleanup();

    /**
     * 本メソッドは、アプリケーションのアイコン画像列を返す.
     */
    public Image[] getIconImages();

    /**
     * Midfield アプリケーションのバージョン・ダイアログを表示する.
     */
    public void showVersionDialog();

    /**
     * Midfield アプリケーションのスプラッシュ・ウインドウを新規生成し、返す.
     */
    public SplashWindow newSplashWindow();

    /**
     * "システム設定" ダイアログのパネル・インスタンスを新規生成し、返す.
     */
    public SystemPropertyPanel newSystemPropertyPanel();

    /**
     * コンソール・メニューを新規生成し、返す.
     */
    public ConsoleMenu newConsoleMenu();

    /**
     * ファイルが移動されたときに自動で巻き戻すなら、本メソッドは true を返す.
     */
    public boolean isAutoRewindOnFileMoved();

    /**
     * No. of tiled video パラメータが 0 に設定されたとき、音声を有効にするなら
     * 本メソッドは true を返す.
     */
    public boolean isVolumeOnForZeroTiledVideo();

    /**
     * 現在のオペレーション・モードが制限状態なら本メソッドは true を返す.
     */
    public boolean isRestrictedOperationMode();

    /**
     * オペレーション・モードの制限状態を設定する.
     */
    public void setRestrictedOperationMode(boolean restricted);

    /**
     * メイン・ウインドウに、モーション・メニューを表示するなら true を、そうでないなら false を返す.
     */
    public boolean useMotionMenuInMainWindow();

    /**
     * セッション・メニューを使用するなら true を、そうでないなら false を返す.
     */
    public boolean useSessionMenu();

}
