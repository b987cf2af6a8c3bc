/*
 * Main window of a Swing tool that works on one folder typed into the path field. The Version UP,
 * Change PC and Change Style buttons list files in the folder that match *.wfd* or *.lbl, ignoring
 * case. They ask MainController for one new name per file and rename each file in place. The
 * workflow buttons pass the folder's files and their canonical paths to MainController for
 * linking, zipping, PDF generation and variable checks. Other buttons check or export fonts, and a
 * font check that finds missing fonts opens a Login dialog. The path field and the x and y
 * coordinates are static so Login can read them: main sets x and y after the frame is shown, and
 * getPath only works once the constructor has assigned txtPath.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.xml.sax.SAXException;

public class NAME_HANDLER extends JFrame {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	public static JTextField txtPath;
	/**
	 * Screen point for the Login dialog, set by main: with the frame at 100,100, size 722 by 510
	 * and a right inset of 8, x = 100 + 722 + 8 = 830 and y = 100 + 255 = 355.
	 */
	public static int x = 0, y = 0;
	private JTextField txtPc;
	private JRadioButton onlyApproval;

	JComboBox<String> comboBox;

	public static void main(String[] args) {

		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					NAME_HANDLER frame = new NAME_HANDLER();
					frame.setVisible(true);
					frame.setTitle("GMC Tool");
					// Read after setVisible so position, size and insets are those of the
					// displayed window.
					x = frame.getX() + frame.getWidth() + frame.getInsets().right;
					y = frame.getY() + frame.getHeight() / 2;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}

	public NAME_HANDLER() {

		// This instance is captured by most listeners below; the font-related listeners call
		// getInstance again.
		MainController controller = MainController.getInstance();
		
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 722, 510);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// A null layout means every component below is placed only by its setBounds call.
		contentPanel.setLayout(null);

		txtPath = new JTextField();
		txtPath.setBounds(131, 11, 565, 20);
		contentPanel.add(txtPath);
		txtPath.setColumns(10);

		JLabel lblPath = new JLabel("Path of File:");
		lblPath.setBounds(10, 14, 117, 14);
		contentPanel.add(lblPath);

		JPanel panel = new JPanel();
		panel.setBackground(new Color(255, 228, 181));
		panel.setBounds(10, 55, 686, 123);
		contentPanel.add(panel);
		panel.setLayout(null);
		
		JButton btnChangeStyle = new JButton("Change Style");
		btnChangeStyle.setBounds(344, 95, 112, 23);
		panel.add(btnChangeStyle);
		
		JButton btnPC = new JButton("Change PC");
		btnPC.setBounds(466, 95, 108, 23);
		panel.add(btnPC);

		JButton okButton = new JButton("Version UP");
		okButton.setBounds(579, 95, 97, 23);
		panel.add(okButton);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {

				String path = txtPath.getText();
				File folder = new File(path);
				// "*.wfd*" accepts any name whose extension begins with wfd, such as "a.wfd" or
				// "a.wfdx". IOCase.INSENSITIVE also accepts "A.LBL".
				FileFilter fileFilter = new WildcardFileFilter(Arrays.asList("*.wfd*", "*.lbl"), IOCase.INSENSITIVE);
				File[] listOfFiles = folder.listFiles(fileFilter);
				// listFiles returns null when the path is not a readable directory, so the rename
				// is refused before any file is touched.
				if (listOfFiles == null) {
					JOptionPane.showMessageDialog(null, "Version UP failed", "ERROR", JOptionPane.ERROR_MESSAGE);
					return;
				}

				// The new names are matched to files by index, so this relies on one name per file
				// in the same order as listOfFiles.
				List<String> paths = controller.getFilename(listOfFiles, path);

				String newFilePath = path + File.separator;

				boolean good = true;

				for (int i = 0; i < listOfFiles.length; i++) {
					File oldfile = listOfFiles[i];
					File newfile = new File(newFilePath + paths.get(i));

					// Renaming stops at the first failure; files renamed before it keep their new
					// names.
					if (!oldfile.renameTo(newfile)) {
						good = false;
						break;
					}
				}

				if (good)
					JOptionPane.showMessageDialog(null, "Version UP succesfully", "SUCCESFUL",
							JOptionPane.INFORMATION_MESSAGE);
				else
					JOptionPane.showMessageDialog(null, "Version UP failed", "ERROR", JOptionPane.ERROR_MESSAGE);
			}
		});
		okButton.setActionCommand("OK");
		// Makes Enter anywhere in the window trigger Version UP.
		getRootPane().setDefaultButton(okButton);

		JLabel lblFileNamesHandler = new JLabel("File Names Handler");
		lblFileNamesHandler.setBounds(10, 11, 117, 14);
		panel.add(lblFileNamesHandler);
		
		JLabel lblNewPc = new JLabel("New PC:");
		lblNewPc.setBounds(10, 39, 71, 14);
		panel.add(lblNewPc);
		
		JLabel lblNewStyle = new JLabel("New Style:");
		lblNewStyle.setBounds(10, 67, 71, 14);
		panel.add(lblNewStyle);
		
		txtPc = new JTextField();
		txtPc.setBounds(120, 36, 298, 20);
		panel.add(txtPc);
		txtPc.setColumns(10);
		
	    comboBox = new JComboBox<String>();
		comboBox.setBounds(120, 67, 109, 20);
		panel.add(comboBox);
		// DefaultComboBoxModel selects the first item of a non-empty array, so the Change Style
		// listener always finds a selected item.
		comboBox.setModel(new DefaultComboBoxModel<String>(new String[] {"001", "002", "003", "004", "005", "006", "007", "008", "009", "010", "CBS"}));
		
			btnPC.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					
					// Both the PC text and the path must be non-empty; otherwise nothing is
					// renamed and "Fill all the data" is shown.
					if(!txtPc.getText().isEmpty() && !txtPath.getText().isEmpty()){
						String pc = txtPc.getText();
						String path = txtPath.getText();
						File folder = new File(path);
						FileFilter fileFilter = new WildcardFileFilter(Arrays.asList("*.wfd*", "*.lbl"), IOCase.INSENSITIVE);
						File[] listOfFiles = folder.listFiles(fileFilter);
						if (listOfFiles == null) {
							JOptionPane.showMessageDialog(null, "PC Renamed failed", "ERROR", JOptionPane.ERROR_MESSAGE);
							return;
						}
						
						// Same index-aligned renaming as Version UP, with the typed PC value
						// passed to MainController to build each new name.
						List<String> paths = controller.getFilename_CHANGE_PC(listOfFiles, pc);

						String newFilePath = path + File.separator;

						boolean good = true;

						for (int i = 0; i < listOfFiles.length; i++) {
							File oldfile = listOfFiles[i];
							File newfile = new File(newFilePath + paths.get(i));

							if (!oldfile.renameTo(newfile)) {
								good = false;
								break;
							}
						}	
						
						if (good)
							JOptionPane.showMessageDialog(null, "PC Renamed succesfully", "SUCCESFUL", JOptionPane.INFORMATION_MESSAGE);
						else
							JOptionPane.showMessageDialog(null, "PC Renamed failed", "ERROR", JOptionPane.ERROR_MESSAGE);
					}
					else JOptionPane.showMessageDialog(null, "Fill all the data", "ERROR", JOptionPane.ERROR_MESSAGE);
				}
				
			});
			
			btnChangeStyle.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					
					// Each style in the list is non-empty, so in practice only an empty path
					// reaches the "Fill all the data" branch.
					if(!comboBox.getSelectedItem().toString().isEmpty() && !txtPath.getText().isEmpty()){
						String style = comboBox.getSelectedItem().toString();
						String path = txtPath.getText();
						File folder = new File(path);
						FileFilter fileFilter = new WildcardFileFilter(Arrays.asList("*.wfd*", "*.lbl"), IOCase.INSENSITIVE);
						File[] listOfFiles = folder.listFiles(fileFilter);
						if (listOfFiles == null) {
							JOptionPane.showMessageDialog(null, "Style Renamed failed", "ERROR", JOptionPane.ERROR_MESSAGE);
							return;
						}
						
						List<String> paths = controller.getFilename_CHANGE_STYLE(listOfFiles, style);

						String newFilePath = path + File.separator;

						boolean good = true;

						for (int i = 0; i < listOfFiles.length; i++) {
							File oldfile = listOfFiles[i];
							File newfile = new File(newFilePath + paths.get(i));

							if (!oldfile.renameTo(newfile)) {
								good = false;
								break;
							}
						}
						
						if (good)
							JOptionPane.showMessageDialog(null, "Style Renamed succesfully", "SUCCESFUL", JOptionPane.INFORMATION_MESSAGE);
						else
							JOptionPane.showMessageDialog(null, "Style Renamed failed", "ERROR", JOptionPane.ERROR_MESSAGE);
					}
					else JOptionPane.showMessageDialog(null, "Fill all the data", "ERROR", JOptionPane.ERROR_MESSAGE);
				}
				
			});

		JPanel panel_1 = new JPanel();
		panel_1.setBorder(new LineBorder(Color.BLACK));
		panel_1.setBounds(10, 189, 686, 238);
		contentPanel.add(panel_1);
		panel_1.setLayout(null);

		JLabel lblWorkflowsWork = new JLabel("Workflow Work");
		lblWorkflowsWork.setBounds(10, 11, 109, 14);
		panel_1.add(lblWorkflowsWork);

		JButton btnCreateZipFiles = new JButton("Create Zip Files");
		btnCreateZipFiles.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				String path = txtPath.getText();
				List<File> listOfFiles;
				try {

					// The steps run in order, and any exception jumps to the catch.
					// deleteZippedFiles therefore runs only after linking and both zip steps
					// succeeded.
					listOfFiles = controller.getFiles_directory(path);
					List<String> paths = controller.getCanonicalPaths(listOfFiles, path);
					controller.update_prod_Zip(paths, path);
					controller.zipApproval(path);
					controller.zipLocations(path);
					controller.deleteZippedFiles(path);

					JOptionPane.showMessageDialog(null, "File(s) Created succesfully", "SUCCESFUL",
							JOptionPane.INFORMATION_MESSAGE);
				} catch (IOException | TransformerException | ParserConfigurationException | SAXException
						| InterruptedException e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(null, e.toString(), "ERROR", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		btnCreateZipFiles.setBounds(445, 91, 141, 23);
		panel_1.add(btnCreateZipFiles);

		JButton btnGeneratePdf = new JButton("Generate PDFs");
		btnGeneratePdf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {


				String path = txtPath.getText();
				List<File> listOfFiles = new ArrayList<File>();
				try {
					// A listing failure is shown to the user, but the method continues with the
					// empty list, so PDF generation still runs.
					listOfFiles = controller.getFiles_directory(path);
				} catch (IOException e2) {
					e2.printStackTrace();
					JOptionPane.showMessageDialog(null, e2.toString(), "ERROR", JOptionPane.ERROR_MESSAGE);
				}
				List<String> paths = new ArrayList<String>();
				try {
					paths = controller.getCanonicalPaths(listOfFiles, path);
				} catch (IOException e2) {
					e2.printStackTrace();
				}

				try {
					// onlyApproval is assigned later in the constructor but read only on click,
					// when it is already set. Any PDF failure is only printed, so no message
					// appears.
					controller.CreatePDf(paths, path, onlyApproval.isSelected());
				} catch (IOException | InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		});
		btnGeneratePdf.setBounds(269, 91, 166, 23);
		panel_1.add(btnGeneratePdf);

		JButton btnLinkExtWorkflow = new JButton("Link Ext. WorkFlow");
		btnLinkExtWorkflow.setBounds(100, 91, 159, 23);
		panel_1.add(btnLinkExtWorkflow);

		JButton btnCheckMissingFonts = new JButton("Check Missing Fonts ");
		btnCheckMissingFonts.setBounds(182, 56, 166, 23);
		panel_1.add(btnCheckMissingFonts);

		JButton btnExportFonts = new JButton("Export Fonts");
		btnExportFonts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				try {
					// Uses a fresh getInstance call rather than the captured controller, and
					// passes the path text unchanged.
					MainController.getInstance().FontsExport(txtPath.getText());
				} catch (IOException | InterruptedException e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(null, e.toString(), "ERROR", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		btnExportFonts.setBounds(358, 57, 141, 23);
		panel_1.add(btnExportFonts);
		
		// The radio button belongs to no ButtonGroup, so clicking it toggles it on and off like a
		// check box.
		onlyApproval = new JRadioButton("Only Approval");
		onlyApproval.setBounds(269, 121, 109, 23);
		panel_1.add(onlyApproval);

		JButton btnCheckList = new JButton("Check Disc. Variables");
		btnCheckList.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				try {

					String path = txtPath.getText();
					// Files come from getFiles_directory, not the wildcard filter used by the
					// rename buttons. Any exception, including a bad path, ends in one error
					// dialog.
					List<File> listOfFiles = controller.getFiles_directory(path);
					List<String> paths = controller.getCanonicalPaths(listOfFiles, path);

					controller.checkVariables(paths, path);

				} catch (Exception e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(null, e.toString(), "ERROR", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		btnCheckList.setBounds(100, 125, 159, 23);
		panel_1.add(btnCheckList);
		
		JButton btnCheckNlFonts = new JButton("Check NL Fonts");
		btnCheckNlFonts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				controller.checkNLFonts(txtPath.getText());
			}
		});
		btnCheckNlFonts.setBounds(445, 121, 141, 23);
		panel_1.add(btnCheckNlFonts);

		btnCheckMissingFonts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The empty default is replaced only on success; on an exception the handler
				// returns after the error dialog, so Login is never opened on a failed check.
				List<String> fonts = new ArrayList<String>();
				try {
					fonts = MainController.getInstance()
							.getMissingFontsNames(MainController.getInstance().getConsoleText(txtPath.getText()));
				} catch (Exception e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(null, e.toString(), "ERROR", JOptionPane.ERROR_MESSAGE);
					return;
				}
				if (!fonts.isEmpty()) {
					// Opens the dialog at the x, y point computed in main. Login repeats the
					// missing-font check before downloading.
					new Login(x, y);
				}

				else {
					JOptionPane.showMessageDialog(null, "You already have all the fonts.", "INFO",
							JOptionPane.INFORMATION_MESSAGE);
				}
			}
		});

		btnLinkExtWorkflow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				try {

					String path = txtPath.getText();
					List<File> listOfFiles = controller.getFiles_directory(path);
					List<String> paths = controller.getCanonicalPaths(listOfFiles, path);
					// Same listing and canonical-path steps as the other workflow buttons, then
					// update_prod does the linking.
					boolean linked = controller.update_prod(paths, path);
					if (!linked)
						JOptionPane.showMessageDialog(null, "File(s) Linked succesfully", "SUCCESFUL",
								JOptionPane.INFORMATION_MESSAGE);

				} catch (Exception e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(null, e.toString(), "ERROR", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);

			JButton cancelButton = new JButton("Close");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Disposes only this frame; the EXIT_ON_CLOSE set above applies to the
					// window's own close control.
					dispose();
				}
			});
			cancelButton.setActionCommand("Close");
			buttonPane.add(cancelButton);

		}

	}

	public static String getPath() {
		// Static access to the path field for Login; txtPath is null until a NAME_HANDLER has been
		// constructed.
		return txtPath.getText();
	}
}
