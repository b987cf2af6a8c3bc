/*
 * Drives a login against a local FTP server whose only font is DejaVuSerif. It checks that a wrong
 * password fetches nothing and that the right one downloads that font and reports the other as
 * absent.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoginTest {

	@TempDir
	Path folder, fonts;

	@Test
	void downloadsTheMissingFontsOnlyWithTheRightPassword() throws Exception {
		Gui.copyFont("DejaVuSerif", fonts);
		// Port 0 lets the system pick a free port, and the socket is closed again so the server
		// can bind it.
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		FtpServer server = FontServer.start(port, "fonts", "secret", fonts.toString());
		System.setProperty("ftp.server", "localhost");
		System.setProperty("ftp.port", String.valueOf(port));
		new NAME_HANDLER();
		NAME_HANDLER.txtPath.setText(folder.toString());
		// The workflow asks for one font the server holds and one it lacks.
		Files.writeString(folder.resolve("A.wfd"), "<Workflow><Font name=\"DejaVuSerif\"/><Font name=\"Unknown\"/></Workflow>");
		Login login = new Login(0, 0);
		login.userName_text.setText("fonts");
		login.password_text.setText("wrong");
		assertEquals("User or Password are wrong.", Gui.click(login.submit));
		assertFalse(Files.exists(folder.resolve("DejaVuSerif.ttf")));
		login.password_text.setText("secret");
		assertEquals("The font server does not have:\nUnknown", Gui.click(login.submit));
		assertTrue(Files.exists(folder.resolve("DejaVuSerif.ttf")));
		assertFalse(login.isShowing());
		server.stop();
	}
}
