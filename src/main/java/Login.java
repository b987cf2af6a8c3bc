/*
 * Shows a small login dialog and, once the user presses Enter in the password field or clicks
 * SUBMIT, connects to an FTP server and logs in with the typed credentials. Both triggers run the
 * same sequence. isLoggedIn judges success from the server's reply lines. On success,
 * MainController works out the missing font names from the console text of the folder that
 * NAME_HANDLER.getPath returns. It then downloads them through the same logged-in client. The
 * dialog closes after a download or when nothing is missing, and stays open after a rejected login
 * so the user can retry.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class Login extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	JPanel panel;
	JLabel user_label = new JLabel();
	JLabel password_label;
	JLabel message;

	JTextField userName_text;
	JPasswordField password_text;
	JButton submit, cancel;

	/**
	 * x and y place the dialog's top-left corner; NAME_HANDLER passes the point it computed just
	 * right of its own frame.
	 */
	Login(int x, int y) {
		user_label.setText("User Name :");

		userName_text = new JTextField();
		password_label = new JLabel();
		password_label.setText("Password :");
		
		password_text = new JPasswordField();
		// Enter released in the password field repeats the whole SUBMIT sequence of
		// actionPerformed, so both paths must be changed together.
		password_text.addKeyListener(new KeyAdapter() {
		
			public void keyReleased(KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.VK_ENTER) {
					String user = userName_text.getText();
					String pass = password_text.getText();
					String server = System.getProperty("ftp.server", "ftp.fontserver.example");
					// Integer.getInteger falls back to FTP.DEFAULT_PORT (21) when the ftp.port
					// system property is absent or not a number.
					int port = Integer.getInteger("ftp.port", FTP.DEFAULT_PORT);

					try {
						FTPClient ftpClient = new FTPClient();
						try {
							ftpClient.connect(server, port);
							ftpClient.login(user, pass);
						} catch (IOException e) {
							e.printStackTrace();
						}

						if (isLoggedIn(ftpClient)) {
							List<String> fonts = MainController.getInstance().getMissingFontsNames(
									MainController.getInstance().getConsoleText(NAME_HANDLER.getPath()));
							// The font list is recomputed here from the current path text, so a
							// path edited after the dialog opened is the one used.
							if (!fonts.isEmpty()) {
								MainController.getInstance().DownloadMissingFonts(ftpClient, fonts,
										NAME_HANDLER.getPath());
								dispose();
							} else {
								JOptionPane.showMessageDialog(null, "You have all the fonts already.", "INFO",
										JOptionPane.INFORMATION_MESSAGE);
								dispose();
							}

						} else {
							JOptionPane.showMessageDialog(null, "User or Password are wrong.", "ERROR",
									JOptionPane.ERROR_MESSAGE);
						}

					} catch (Exception e) {
						JOptionPane.showMessageDialog(null, e.toString(), "ERROR", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		submit = new JButton("SUBMIT");


		// With a non-zero row count, GridLayout derives the columns from the component count: six
		// components over 3 rows gives 2 columns, pairing each label with its field.
		panel = new JPanel(new GridLayout(3, 1));
		panel.add(user_label);
		panel.add(userName_text);
		panel.add(password_label);
		panel.add(password_text);
		message = new JLabel();
		panel.add(message);
		panel.add(submit);
		submit.addActionListener(this);
		getContentPane().add(panel, BorderLayout.CENTER);
		setTitle("Please Login Here !");
		setSize(300, 100);
	    setLocation(x, y);
		// The dialog is shown from the constructor, so constructing it is enough to display it.
		setVisible(true);
	}

	public void actionPerformed(ActionEvent ae) {

		String user = userName_text.getText();
		String pass = password_text.getText();
		String server = System.getProperty("ftp.server", "ftp.fontserver.example");
		int port = Integer.getInteger("ftp.port", FTP.DEFAULT_PORT);

		try {
			FTPClient ftpClient = new FTPClient();
			try {
				ftpClient.connect(server, port);
				ftpClient.login(user, pass);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (isLoggedIn(ftpClient)) {
				List<String> fonts = MainController.getInstance()
						.getMissingFontsNames(MainController.getInstance().getConsoleText(NAME_HANDLER.getPath()));
				if (!fonts.isEmpty()) {
					MainController.getInstance().DownloadMissingFonts(ftpClient, fonts, NAME_HANDLER.getPath());
					dispose();
				} else {
					JOptionPane.showMessageDialog(null, "You already have all the fonts.", "INFO",
							JOptionPane.INFORMATION_MESSAGE);
					dispose();
				}

			} else {
				JOptionPane.showMessageDialog(null, "User or Password are wrong.", "ERROR",
						JOptionPane.ERROR_MESSAGE);
			}

		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, e.toString(), "ERROR", JOptionPane.ERROR_MESSAGE);
		}
	}

	// A successful login is recognised by the server's 230 reply
	public static boolean isLoggedIn(FTPClient ftpClient) {
		boolean status = false;
		// Success means any reply line starts with "230"; for {"230 User logged in"} this returns
		// true, for {"530 Login incorrect"} false, and a null or empty reply array gives false.
		String[] replies = ftpClient.getReplyStrings();
		if (replies != null && replies.length > 0) {
			for (String aReply : replies) {
				if (aReply.startsWith("230")) {
					// No break follows, but later lines never reset status, so one matching line
					// is enough.
					status = true;
				}
			}
		}
		return status;
	}
}
