/*
 * Computes new names for and carries out batch jobs on a folder of .wfd workflow files through one
 * shared instance. It renames by version or name segment, relinks ExternalWorkflow paths, compares
 * Variable names, and runs an external engine on each workflow to render PDFs, export fonts or
 * report missing fonts. Folder listings go through files, which gives name-sorted regular files,
 * and XML edits go through load and relink, which parse, rewrite and save a workflow. Approval
 * PDFs and relinked copies in a Locations subfolder are packed into zips, which deleteZippedFiles
 * later clears away. Results and failures are reported in modal dialogs.
 */
import java.awt.Font;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MainController {

	/**
	 * Created lazily on the first getInstance call and then shared by every caller.
	 */
	private static MainController instance;
	/**
	 * Matches "_V" and a run of digits; group 1 holds the digits alone, so their width can be
	 * kept.
	 */
	private static final Pattern VERSION = Pattern.compile("_V(\\d+)");

	public static MainController getInstance() {
		if (instance == null)
			instance = new MainController();
		return instance;
	}

	/**
	 * Returns each file's new name in order, with its first "_V" version raised by one and
	 * zero-padded to the old width: "4711_001_V09.lbl" has "09", width 2, and becomes
	 * "4711_001_V10.lbl"; "V99" gives "V100", as the width is only a minimum. Names without a
	 * version stay as they are, and a digit run beyond int range makes parseInt throw.
	 */
	public List<String> getFilename(File[] files, String path) {
		List<String> names = new ArrayList<String>();
		for (File file : files) {
			String name = file.getName();
			Matcher version = VERSION.matcher(name);
			if (version.find()) {
				String number = version.group(1);
				name = name.substring(0, version.start(1))
						+ String.format("%0" + number.length() + "d", Integer.parseInt(number) + 1)
						+ name.substring(version.end(1));
			}
			names.add(name);
		}
		return names;
	}

	/**
	 * Replaces everything up to the first underscore, so "4711_001_V01.wfd" with "0815" gives
	 * "0815_001_V01.wfd"; a name with no underscore is unchanged. quoteReplacement keeps any "$"
	 * or "\" in the new value literal.
	 */
	public List<String> getFilename_CHANGE_PC(File[] files, String pc) {
		return rename(files, "^[^_]*_", Matcher.quoteReplacement(pc) + "_");
	}

	/**
	 * Keeps the first segment through group 1 and replaces the second, so "4711_001_V01.wfd" with
	 * "CBS" gives "4711_CBS_V01.wfd"; names with fewer than two underscores are unchanged.
	 */
	public List<String> getFilename_CHANGE_STYLE(File[] files, String style) {
		return rename(files, "^([^_]*_)[^_]*_", "$1" + Matcher.quoteReplacement(style) + "_");
	}

	private List<String> rename(File[] files, String regex, String replacement) {
		List<String> names = new ArrayList<String>();
		for (File file : files)
			names.add(file.getName().replaceFirst(regex, replacement));
		return names;
	}

	public List<File> getFiles_directory(String path) throws IOException {
		return files(path, ".wfd");
	}

	// The files of the folder whose names end with the suffix, sorted by name
	private List<File> files(String path, String suffix) throws IOException {
		// Files.list throws when the folder does not exist, and try-with-resources closes the
		// directory stream. The suffix test ignores case, an empty suffix matches every regular
		// file, and subfolders are never returned.
		try (Stream<Path> files = Files.list(Paths.get(path))) {
			return files.filter(file -> Files.isRegularFile(file)
					&& file.getFileName().toString().toLowerCase().endsWith(suffix.toLowerCase()))
					.map(Path::toFile).sorted().collect(Collectors.toList());
		}
	}

	public List<String> getCanonicalPaths(List<File> files, String path) throws IOException {
		List<String> paths = new ArrayList<String>();
		for (File file : files)
			paths.add(file.getCanonicalPath());
		return paths;
	}

	public boolean update_prod(List<String> paths, String path)
			throws IOException, TransformerException, ParserConfigurationException, SAXException {
		// Canonical, so every rewritten link is an absolute path into this folder.
		File folder = new File(path).getCanonicalFile();
		List<String> missing = new ArrayList<String>();
		// Each workflow is rewritten in place: a link whose file name exists in the folder gets
		// that path, while the others return null, keep their old path and are listed for the
		// error dialog.
		for (String workflow : paths)
			relink(workflow, new File(workflow), name -> {
				File linked = new File(folder, name);
				if (linked.isFile())
					return linked.getPath();
				missing.add(name + " (in " + new File(workflow).getName() + ")");
				return null;
			});
		if (!missing.isEmpty())
			error("External workflow(s) not in the folder:\n" + String.join("\n", missing));
		// True when any link could not be found, after the error dialog has been shown.
		return !missing.isEmpty();
	}

	public void update_prod_Zip(List<String> paths, String path)
			throws IOException, TransformerException, ParserConfigurationException, SAXException {
		// The copies go to a Locations subfolder, leaving the originals untouched.
		File locations = new File(path, "Locations");
		locations.mkdirs();
		for (String workflow : paths)
			relink(workflow, new File(locations, new File(workflow).getName()), name -> name);
	}

	// Sets the path of each ExternalWorkflow to what newPath gives for its file name (null keeps it)
	// and saves the workflow to out
	private void relink(String workflow, File out, UnaryOperator<String> newPath)
			throws IOException, TransformerException, ParserConfigurationException, SAXException {
		// The whole document is parsed before the output stream opens, which lets out be the same
		// file as workflow; opening it first would truncate the input.
		Document document = load(workflow);
		NodeList links = document.getElementsByTagName("ExternalWorkflow");
		for (int i = 0; i < links.getLength(); i++) {
			Element link = (Element) links.item(i);
			// The greedy pattern drops everything up to the last slash or backslash:
			// "C:\Jobs\Common_001_V01.wfd" becomes "Common_001_V01.wfd".
			String linked = newPath.apply(link.getAttribute("path").replaceAll(".*[/\\\\]", ""));
			if (linked != null)
				link.setAttribute("path", linked);
		}
		try (OutputStream stream = new FileOutputStream(out)) {
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(stream));
		}
	}

	private Document load(String workflow) throws IOException, ParserConfigurationException, SAXException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(workflow));
	}

	public void checkVariables(List<String> paths, String path)
			throws IOException, ParserConfigurationException, SAXException {
		// One set per workflow in the order of paths, so index i of variables belongs to
		// paths.get(i).
		List<Set<String>> variables = new ArrayList<Set<String>>();
		Set<String> all = new LinkedHashSet<String>();
		for (String workflow : paths) {
			Set<String> names = new LinkedHashSet<String>();
			NodeList nodes = load(workflow).getElementsByTagName("Variable");
			for (int i = 0; i < nodes.getLength(); i++)
				names.add(((Element) nodes.item(i)).getAttribute("name"));
			variables.add(names);
			all.addAll(names);
		}
		List<String> lacking = new ArrayList<String>();
		for (int i = 0; i < paths.size(); i++) {
			// What the union holds that this workflow lacks: with A having Name and Street and B
			// only Name, B lacks Street. Order and repeats within a workflow do not matter.
			Set<String> missing = new LinkedHashSet<String>(all);
			missing.removeAll(variables.get(i));
			if (!missing.isEmpty())
				lacking.add(new File(paths.get(i)).getName() + " lacks: " + String.join(", ", missing));
		}
		if (lacking.isEmpty())
			JOptionPane.showMessageDialog(null, "The variables of all workflows agree.", "INFO",
					JOptionPane.INFORMATION_MESSAGE);
		else
			error("Discrepant variables:\n" + String.join("\n", lacking));
	}

	// Runs the document composition engine (system property "engine") and returns what it printed
	private String engine(String... arguments) throws IOException, InterruptedException {
		List<String> command = new ArrayList<String>(Arrays.asList(arguments));
		// The program comes from the system property "engine", or a command named "engine" when it
		// is unset.
		command.add(0, System.getProperty("engine", "engine"));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// stderr is merged into stdout and read to the end before waitFor, so a process that fills
		// its pipe cannot block forever.
		String text = new String(process.getInputStream().readAllBytes());
		process.waitFor();
		return text;
	}

	public String getConsoleText(String path) throws IOException, InterruptedException {
		StringBuilder text = new StringBuilder();
		for (File workflow : getFiles_directory(path))
			text.append(engine(workflow.getPath()));
		return text.toString();
	}

	public List<String> getMissingFontsNames(String consoleText) {
		Set<String> fonts = new LinkedHashSet<String>();
		// "." stops at line ends, so each match stays within one line, and the greedy group runs
		// to the last "' not found" on that line.
		Matcher missing = Pattern.compile("Font '(.*)' not found").matcher(consoleText);
		while (missing.find())
			fonts.add(missing.group(1));
		// The set drops repeats in first-seen order: "A", "B", "A" gives [A, B].
		return new ArrayList<String>(fonts);
	}

	public void CreatePDf(List<String> paths, String path, boolean onlyApproval)
			throws IOException, InterruptedException {
		for (String workflow : paths) {
			// Drops only the last extension: "A.wfd" gives "A", so the outputs are A_Approval.pdf
			// and A.pdf in the folder path.
			String base = new File(workflow).getName().replaceFirst("\\.[^.]*$", "");
			engine(workflow, "-o", new File(path, base + "_Approval.pdf").getPath(), "-approval");
			if (!onlyApproval)
				engine(workflow, "-o", new File(path, base + ".pdf").getPath());
		}
	}

	public void FontsExport(String path) throws IOException, InterruptedException {
		for (File workflow : getFiles_directory(path))
			engine(workflow.getPath(), "-fontsexport", new File(path, "Fonts").getPath());
		JOptionPane.showMessageDialog(null, "Fonts exported succesfully", "SUCCESFUL",
				JOptionPane.INFORMATION_MESSAGE);
	}

	public void checkNLFonts(String path) {
		List<String> failing = new ArrayList<String>();
		try {
			for (File file : files(path, ".ttf")) {
				try {
					// canDisplayUpTo gives -1 only when the font can show every character of the
					// sample; any other index means at least one is missing.
					if (Font.createFont(Font.TRUETYPE_FONT, file).canDisplayUpTo("ĳëïéèóö€") != -1)
						failing.add(file.getName() + " (no NL characters)");
				} catch (Exception e) {
					failing.add(file.getName() + " (cannot be read)");
				}
			}
		} catch (IOException e) {
			error(e.toString());
			return;
		}
		if (failing.isEmpty())
			JOptionPane.showMessageDialog(null, "All fonts support NL.", "INFO", JOptionPane.INFORMATION_MESSAGE);
		else
			error("Fonts that do not support NL:\n" + String.join("\n", failing));
	}

	public void zipApproval(String path) throws IOException, InterruptedException {
		// Renders approval PDFs only, then zips every *_Approval.pdf in the folder, including any
		// that were already there.
		CreatePDf(getCanonicalPaths(getFiles_directory(path), path), path, true);
		zip(files(path, "_Approval.pdf"), new File(path, "Approval.zip"));
	}

	public void zipLocations(String path) throws IOException {
		zip(files(new File(path, "Locations").getPath(), ""), new File(path, "Locations.zip"));
	}

	private void zip(List<File> files, File zipFile) throws IOException {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
			for (File file : files) {
				zip.putNextEntry(new ZipEntry(file.getName()));
				// Entries are flat and named by file name only, and each is closed before the next
				// one starts.
				Files.copy(file.toPath(), zip);
				zip.closeEntry();
			}
		}
	}

	public void deleteZippedFiles(String path) throws IOException {
		File locations = new File(path, "Locations");
		// Files go first, because deleting a folder fails while it still holds anything.
		for (File file : files(locations.getPath(), ""))
			file.delete();
		locations.delete();
		for (File file : files(path, "_Approval.pdf"))
			file.delete();
	}

	/**
	 * Expects ftp already connected and logged in; it logs out and disconnects at the end, so the
	 * client cannot be reused. Each font is fetched as name.ttf from the server's working
	 * directory into path.
	 */
	public void DownloadMissingFonts(FTPClient ftp, List<String> fonts, String path) throws IOException {
		// Binary type keeps font bytes from line-ending translation, and passive mode has the
		// client open the data connections.
		ftp.setFileType(FTP.BINARY_FILE_TYPE);
		ftp.enterLocalPassiveMode();
		List<String> downloaded = new ArrayList<String>();
		List<String> lacking = new ArrayList<String>();
		for (String font : fonts) {
			File file = new File(path, font + ".ttf");
			boolean retrieved;
			// The stream is closed before the result is checked, so a failed download's file can
			// then be deleted.
			try (OutputStream stream = new FileOutputStream(file)) {
				retrieved = ftp.retrieveFile(font + ".ttf", stream);
			}
			if (retrieved) {
				downloaded.add(font);
			} else {
				file.delete();
				lacking.add(font);
			}
		}
		ftp.logout();
		ftp.disconnect();
		if (lacking.isEmpty())
			JOptionPane.showMessageDialog(null, "Fonts downloaded succesfully:\n" + String.join("\n", downloaded),
					"SUCCESFUL", JOptionPane.INFORMATION_MESSAGE);
		else
			error("The font server does not have:\n" + String.join("\n", lacking));
	}

	/**
	 * Modal and without a parent window, so it blocks the calling thread until dismissed.
	 */
	private void error(String message) {
		JOptionPane.showMessageDialog(null, message, "ERROR", JOptionPane.ERROR_MESSAGE);
	}
}
