import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

// Test helper: finds a button, clicks it and closes the modal dialog that the click opens
class Gui {

	static AbstractButton button(Container container, String text) {
		for (Component component : container.getComponents()) {
			if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText()))
				return (AbstractButton) component;
			AbstractButton button = component instanceof Container ? button((Container) component, text) : null;
			if (button != null)
				return button;
		}
		return null;
	}

	// The message of the dialog that the click opened, after closing it; null when it opened none
	static String click(AbstractButton button) throws Exception {
		Thread click = new Thread(button::doClick);
		click.start();
		while (true) {
			boolean done = !click.isAlive();
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing())
					for (Component component : ((JDialog) window).getContentPane().getComponents())
						if (component instanceof JOptionPane) {
							SwingUtilities.invokeAndWait(window::dispose);
							click.join();
							return String.valueOf(((JOptionPane) component).getMessage());
						}
			if (done)
				return null;
			Thread.sleep(50);
		}
	}

	static void copyFont(String name, Path folder) throws Exception {
		Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu", name + ".ttf"), folder.resolve(name + ".ttf"));
	}
}
