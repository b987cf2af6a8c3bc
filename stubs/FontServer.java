// Stand-in for the FTP font server: Apache FtpServer with one user whose home is a fonts folder.
// Usage: FontServer <port> <user> <password> <fonts folder>
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

public class FontServer {

	public static FtpServer start(int port, String user, String password, String fonts) throws FtpException {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		BaseUser account = new BaseUser();
		account.setName(user);
		account.setPassword(password);
		account.setHomeDirectory(fonts);
		factory.getUserManager().save(account);
		FtpServer server = factory.createServer();
		server.start();
		return server;
	}

	public static void main(String[] args) throws FtpException {
		start(Integer.parseInt(args[0]), args[1], args[2], args[3]);
	}
}
