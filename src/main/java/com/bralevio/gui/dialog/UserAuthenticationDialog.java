package com.bralevio.gui.dialog;

import com.bralevio.api.util.Constants;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.GuiUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * ユーザ名/パスワード入力ダイアログ。
 * <p>
 * <br>
 */
public class UserAuthenticationDialog extends JDialog implements ActionListener {

	/** Title String */
	private static final String STR_DIALOG_TITLE= Messages.getString("UserAuthenticationDialog.6"); //$NON-NLS-1$
	/** String of User Name */
	private static final String STR_USER_NAME= Messages.getString("UserAuthenticationDialog.0"); //$NON-NLS-1$
	/** String of Password */
	private static final String STR_PASSWORD= Messages.getString("UserAuthenticationDialog.1"); //$NON-NLS-1$
	/** String of Enter user name */
	private static final String STR_ENTER_USER_NAME= Messages.getString("UserAuthenticationDialog.4"); //$NON-NLS-1$
	/** String of Enter password */
	private static final String STR_ENTER_PASSWORD= Messages.getString("UserAuthenticationDialog.5"); //$NON-NLS-1$

	/** Button Text: Connect */
	private static final String STR_CONNECT= Messages.getString("UserAuthenticationDialog.2"); //$NON-NLS-1$
	/** Title Text: Connect */
	private static final String STR_CONNECT_TO= Messages.getString("UserAuthenticationDialog.3"); //$NON-NLS-1$

	// Event Command
	/** Enter Key Text Field: User Name */
	private static final String CMD_USER_NAME= "CMD_USER_NAME"; //$NON-NLS-1$
	/** Enter Key Text Field: Password */
	private static final String CMD_PASSWORD= "CMD_PASSWORD"; //$NON-NLS-1$
	/** Event Command: Connect */
	private static final String CMD_CONNECT= "CMD_CONNECT"; //$NON-NLS-1$
	/** Event Command: Cancel */
	private static final String CMD_CANCEL= "CMD_CANCEL"; //$NON-NLS-1$

	/** Default Dimension of Dialog */
	public static final Dimension DEF_DIALOG_SIZE= new Dimension(420, 300);

	// GUI
	/** Text Field: User Name */
	private JTextField txtUserName= null;
	/** Password Field */
	private JPasswordField pasPassword= null;
	/** Message Label */
	private JLabel labMessage= null;

	// Value
	/** User Name */
	private String userName= ""; //$NON-NLS-1$
	/** Password */
	private String password= ""; //$NON-NLS-1$
	/** OK/Cancel State */
	private boolean isOk= false;

	/**
	 * コンストラクタ
	 *
	 * @param owner 親フレーム
	 */
	public UserAuthenticationDialog(Frame owner) {
		// Modal, so setVisible(true) in showDialog blocks until the dialog is hidden.
		super(owner, STR_DIALOG_TITLE, true);
	}

	/**
	 * ログイン用のダイアログを表示します。<br>
	 *
	 * @param nodeName	ノード名
	 * @param userName	ユーザ名（規定のユーザ名とするもの）
	 * @return true: ログインの意志あり / false: ログインの意志なし
	 */
	public boolean showDialog(String nodeName, String userName) {

		// Reset the result so an OK from an earlier showing is not reported again.
		isOk= false;

		setupGui(nodeName, userName);

		// オーナウィンドウの指定
		Window window= GuiUtilities.getFocusedWindow();
		setLocationRelativeTo(window);
		// Blocks until actHn_Connect or actHn_Cancel hides the dialog. Closing the window hides it
		// too, leaving isOk false.
		setVisible(true);

		return isOk;
	}

	/**
	 * ユーザ名を取得します。<br>
	 * @return ユーザ名
	 */
	public String getUserName() {
		return this.userName;
	}

	/**
	 * パスワードを取得します。<br>
	 * @return パスワード
	 */
	public String getPassword() {
		return this.password;
	}

	/**
	 * Action Listener<br>
	 *
	 * @param ev ActionEvent
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {
		String cmd= ev.getActionCommand();

		// Pressing Enter in either field works the same as the Connect button.
		if (cmd.equals(CMD_USER_NAME) || cmd.equals(CMD_PASSWORD) || cmd.equals(CMD_CONNECT)) {
			actHn_Connect();

		} else if (cmd.equals(CMD_CANCEL)) {
			actHn_Cancel();
		}
	}

	/**
	 * GUI のセットアップを行います。<br>
	 *
	 * @param nodeName ノード名
	 * @param userName ユーザ名
	 */
	private void setupGui(String nodeName, String userName) {
		Component titlePane= setupTitlePane(nodeName);
		Component mainPane= setupMainPane(userName);
		Component btnPane= setupButtonPane();

		Container contentPane= getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(titlePane, BorderLayout.NORTH);
		contentPane.add(mainPane, BorderLayout.CENTER);
		contentPane.add(btnPane, BorderLayout.SOUTH);

		setSize(DEF_DIALOG_SIZE);
		setMinimumSize(DEF_DIALOG_SIZE);
	}

	/**
	 * タイトルペインのセットアップを行います。<br>
	 * @param nodeName ノード名
	 * @return GUIコンポーネント
	 */
	private Component setupTitlePane(String nodeName) {
		// The localized title is used as a format string, with nodeName as its only argument.
		String title= String.format(STR_CONNECT_TO, nodeName);
		JLabel labTitle= new JLabel(title);
		labTitle.setFont(GuiConstants.FONT_TITLE_16PT);

		Box box= Box.createHorizontalBox();
		box.add(labTitle);
		box.setBorder(GuiConstants.BDR_NORTH_PANE);

		return box;
	}

	/**
	 * メインペインのセットアップを行います。<br>
	 * @param userName ユーザ名
	 * @return GUIコンポーネント
	 */
	private Component setupMainPane(String userName) {
		// UserName Field の作成
		txtUserName= new JTextField();
		txtUserName.setActionCommand(CMD_USER_NAME);
		txtUserName.addActionListener(this);

		// Password Field の作成
		pasPassword= new JPasswordField();
		pasPassword.setActionCommand(CMD_PASSWORD);
		pasPassword.addActionListener(this);

		// Message Label の作成
		labMessage= new JLabel();
		labMessage.setForeground(Color.RED);

		// UserNameに事前定義が渡されている場合、UserName欄をプリセットし変更を許可しない。
		if (userName != null && userName.length() > 0) {
			txtUserName.setText(userName);
			txtUserName.setEditable(false);
			txtUserName.setFocusable(false);
		}

		Component comp= layoutComponents();

		JPanel panel= new JPanel(new BorderLayout());
		panel.add(comp, BorderLayout.NORTH);
		panel.setBorder(GuiConstants.BDR_MAIN_PANE);

		return panel;
	}

	/**
	 * メインペインの画面部分をレイアウトします。<br>
	 *
	 * @return GUIコンポーネント
	 */
	private Component layoutComponents() {
		JPanel panel= new JPanel(new GridBagLayout());
		panel.setBorder(GuiConstants.BDR_INNER_MAIN);

		GridBagConstraints col0= new GridBagConstraints();
		GridBagConstraints col1= new GridBagConstraints();

		col0.gridx= 0;
		col1.gridx= 1;

		// With gridx fixed and gridy RELATIVE, each later label/field pair goes on a new row.
		col1.gridy= col0.gridy= GridBagConstraints.RELATIVE;
		col1.fill= col0.fill= GridBagConstraints.HORIZONTAL;

		col0.insets= col1.insets= GuiConstants.INSETS_T16_B01_LR08;
		col0.gridwidth= 1;
		col1.gridwidth= 1;
		// Only the field column takes extra width; the labels stay at their preferred size.
		col1.weightx= 1.0;

		JLabel label= new JLabel(STR_USER_NAME);
		panel.add(label, col0);
		panel.add(txtUserName, col1);

		// The second row gets different insets from the first, so the new values must be set
		// before adding the password row.
		col0.insets= col1.insets= GuiConstants.INSETS_T01_B16_LR08;

		label= new JLabel(STR_PASSWORD);
		panel.add(label, col0);
		panel.add(pasPassword, col1);

		col0.insets= col1.insets= GuiConstants.INSETS_T48_BLR01;
		// The message row reuses col0 (gridx 0) and spans both columns.
		col0.gridwidth= 2;
		panel.add(labMessage, col0);

		return panel;
	}

	/**
	 * ボタンペインのセットアップを行います。<br>
	 *
	 * @return GUIコンポーネント
	 */
	private Component setupButtonPane() {
		JButton btnConnect= new JButton(STR_CONNECT);
		btnConnect.setActionCommand(CMD_CONNECT);
		btnConnect.addActionListener(this);

		JButton btnCancel= new JButton(Constants.STR_CANCEL);
		btnCancel.setActionCommand(CMD_CANCEL);
		btnCancel.addActionListener(this);

		JPanel panel= new JPanel();
		panel.add(btnConnect);
		panel.add(btnCancel);
		panel.setBorder(GuiConstants.BDR_SOUTH_PANE);

		return panel;
	}

	/**
	 * ログインボタンが押下された場合の処理を行います。<br>
	 */
	private void actHn_Connect() {
		// User name is checked before password, so the message shows the first missing value.
		// Fields are left as typed for another try.
		userName= txtUserName.getText();
		if (userName.length() < 1) {
			labMessage.setText(STR_ENTER_USER_NAME);
			return;
		}

		// The password is copied into a String so getPassword can return it after the dialog is
		// hidden.
		password= new String(pasPassword.getPassword());
		if (password.length() < 1) {
			labMessage.setText(STR_ENTER_PASSWORD);
			return;
		}

		// Set the result before hiding, because hiding the modal dialog lets showDialog return
		// isOk.
		isOk= true;
		setVisible(false);
	}

	/**
	 * キャンセルボタンが押下された場合の処理を行います。<br>
	 */
	private void actHn_Cancel() {
		// userName and password may still hold values from a rejected attempt, so callers should
		// read them only after a true result.
		isOk= false;
		setVisible(false);
	}
}
