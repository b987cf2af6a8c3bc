/*
 * Drives the main window's buttons against workflow files in a temporary folder and checks each
 * button's dialog text and the files it leaves behind. Gui.click returns the message of the dialog
 * a click opens, or null when none opens, so a null result means the action finished without a
 * message.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NAME_HANDLERTest {

	@TempDir
	Path folder;
	NAME_HANDLER window;

	/**
	 * A fresh window for each test, pointed at that test's empty folder.
	 */
	@BeforeEach
	void open() {
		window = new NAME_HANDLER();
		NAME_HANDLER.txtPath.setText(folder.toString());
	}

	String click(String button) throws Exception {
		return Gui.click(Gui.button(window, button));
	}

	/**
	 * Writes a minimal workflow whose root holds the given elements, replacing any earlier file of
	 * that name.
	 */
	Path write(String name, String... elements) throws Exception {
		return Files.writeString(folder.resolve(name), "<Workflow>" + String.join("", elements) + "</Workflow>");
	}

	/**
	 * Sorted names of the folder's entries; Set equality lets them compare directly with Set.of.
	 */
	Set<String> names(Path path) {
		return new TreeSet<String>(Arrays.asList(path.toFile().list()));
	}

	/**
	 * Versions 01 and 09, so raising them tests both a plain step and a carry into the second
	 * digit.
	 */
	void jobFiles() throws Exception {
		write("4711_001_V01.wfd");
		write("4711_001_V09.lbl");
	}

	// The button renames the job files to names, and fails on a folder that does not exist
	void renames(String button, String job, Set<String> names) throws Exception {
		assertEquals(job + " succesfully", click(button));
		assertEquals(names, names(folder));
		// Pointing at a folder that does not exist makes the listing fail, which must show the
		// failure message.
		NAME_HANDLER.txtPath.setText(folder.resolve("none").toString());
		assertEquals(job + " failed", click(button));
	}

	@Test
	void versionUpRaisesTheVersionInItsWidth() throws Exception {
		jobFiles();
		renames("Version UP", "Version UP", Set.of("4711_001_V02.wfd", "4711_001_V10.lbl"));
	}

	@Test
	void changePcNeedsANewPc() throws Exception {
		jobFiles();
		// Without a new PC the button refuses to rename anything.
		assertEquals("Fill all the data", click("Change PC"));
		((JTextField) Gui.button(window, "Change PC").getParent().getComponent(6)).setText("0815");
		renames("Change PC", "PC Renamed", Set.of("0815_001_V01.wfd", "0815_001_V09.lbl"));
	}

	@Test
	void changeStyle() throws Exception {
		jobFiles();
		window.comboBox.setSelectedItem("CBS");
		renames("Change Style", "Style Renamed", Set.of("4711_CBS_V01.wfd", "4711_CBS_V09.lbl"));
	}

	@Test
	void linkExternalWorkflowsKeepsTheLinksNotInTheFolder() throws Exception {
		Path main = write("4711_001_V01.wfd", "<ExternalWorkflow path=\"C:\\Jobs\\Common_001_V01.wfd\"/>");
		write("Common_001_V01.wfd");
		assertEquals("File(s) Linked succesfully", click("Link Ext. WorkFlow"));
		// The link now holds the real path of the file in the folder, since canonical paths
		// resolve any links in the temporary folder's path.
		assertTrue(Files.readString(main).contains("path=\"" + folder.toRealPath().resolve("Common_001_V01.wfd")));
		write("4711_001_V01.wfd", "<ExternalWorkflow path=\"C:\\Jobs\\Other.wfd\"/>");
		// A link whose file is not in the folder is named in the error, and the workflow keeps its
		// old path.
		assertTrue(click("Link Ext. WorkFlow").contains("Other.wfd"));
		assertTrue(Files.readString(main).contains("path=\"C:\\Jobs\\Other.wfd\""));
	}

	@Test
	void checkVariablesNamesWhatAWorkflowLacks() throws Exception {
		write("A.wfd", "<Variable name=\"Name\"/><Variable name=\"Street\"/>");
		write("B.wfd", "<Variable name=\"Name\"/>");
		assertEquals("Discrepant variables:\nB.wfd lacks: Street", click("Check Disc. Variables"));
		// The same names in a different order count as agreement.
		write("B.wfd", "<Variable name=\"Street\"/><Variable name=\"Name\"/>");
		assertEquals("The variables of all workflows agree.", click("Check Disc. Variables"));
	}

	@Test
	void checkMissingFontsOpensTheLogInOnlyWhenAFontIsMissing() throws Exception {
		write("A.wfd", "<Font name=\"DejaVuSans\"/>", "<Font name=\"DejaVuSerif\"/>");
		Gui.copyFont("DejaVuSans", folder);
		// While DejaVuSerif is absent no dialog opens; a Login window is shown instead, which the
		// test closes itself.
		assertNull(click("Check Missing Fonts "));
		Arrays.stream(Window.getWindows()).filter(login -> login instanceof Login && login.isShowing()).findFirst()
				.orElseThrow().dispose();
		Gui.copyFont("DejaVuSerif", folder);
		assertEquals("You already have all the fonts.", click("Check Missing Fonts "));
	}

	@Test
	void missingFontsAreNamedOnce() {
		// Repeats and lines that do not match drop out, leaving the names in first-seen order.
		assertEquals(List.of("A", "B"), MainController.getInstance()
				.getMissingFontsNames("Font 'A' not found\nFont 'C' loaded\nFont 'B' not found\nFont 'A' not found\n"));
	}

	@Test
	void generatePdfsMakesTheProofAndWithoutOnlyApprovalThePdf() throws Exception {
		write("A.wfd");
		write("B.wfd");
		Gui.button(window, "Only Approval").setSelected(true);
		// Only approval PDFs appear while Only Approval is selected.
		assertNull(click("Generate PDFs"));
		assertEquals(Set.of("A.wfd", "A_Approval.pdf", "B.wfd", "B_Approval.pdf"), names(folder));
		Gui.button(window, "Only Approval").setSelected(false);
		assertNull(click("Generate PDFs"));
		assertEquals(Set.of("A.pdf", "A.wfd", "A_Approval.pdf", "B.pdf", "B.wfd", "B_Approval.pdf"), names(folder));
		assertTrue(Files.readString(folder.resolve("A_Approval.pdf")).contains("(A.wfd APPROVAL)"));
	}

	@Test
	void exportFontsCopiesTheFontsFound() throws Exception {
		write("A.wfd", "<Font name=\"DejaVuSans\"/>", "<Font name=\"DejaVuSerif\"/>");
		Gui.copyFont("DejaVuSans", folder);
		assertEquals("Fonts exported succesfully", click("Export Fonts"));
		// Only the font present in the folder ends up in Fonts.
		assertEquals(Set.of("DejaVuSans.ttf"), names(folder.resolve("Fonts")));
	}

	@Test
	void checkNlFontsNamesAFontThatCannotBeRead() throws Exception {
		Gui.copyFont("DejaVuSans", folder);
		assertEquals("All fonts support NL.", click("Check NL Fonts"));
		Files.writeString(folder.resolve("Broken.ttf"), "no font");
		// The unreadable file is reported by name rather than stopping the check.
		assertEquals("Fonts that do not support NL:\nBroken.ttf (cannot be read)", click("Check NL Fonts"));
	}

	/**
	 * Maps each zip entry's name to its content, in stored order.
	 */
	Map<String, String> entries(String zip) throws Exception {
		Map<String, String> entries = new LinkedHashMap<String, String>();
		try (ZipInputStream stream = new ZipInputStream(Files.newInputStream(folder.resolve(zip)))) {
			for (ZipEntry entry; (entry = stream.getNextEntry()) != null;)
				entries.put(entry.getName(), new String(stream.readAllBytes()));
		}
		return entries;
	}

	@Test
	void createZipFilesZipsTheProofsAndTheWorkflowsLinkedInsideTheZip() throws Exception {
		Path main = write("A.wfd", "<ExternalWorkflow path=\"C:\\Jobs\\B.wfd\"/>");
		write("B.wfd");
		String original = Files.readString(main);
		assertEquals("File(s) Created succesfully", click("Create Zip Files"));
		assertEquals(Set.of("A_Approval.pdf", "B_Approval.pdf"), entries("Approval.zip").keySet());
		Map<String, String> locations = entries("Locations.zip");
		assertEquals(Set.of("A.wfd", "B.wfd"), locations.keySet());
		// Inside the zip the link is cut to the bare name, so it resolves beside the copy.
		assertTrue(locations.get("A.wfd").contains("<ExternalWorkflow path=\"B.wfd\"/>"));
		// The workflow in the folder itself stays unchanged.
		assertEquals(original, Files.readString(main));
		// After zipping, the Locations folder and the approval PDFs are gone, leaving the
		// workflows and the two zips.
		assertEquals(Set.of("A.wfd", "Approval.zip", "B.wfd", "Locations.zip"), names(folder));
	}
}
