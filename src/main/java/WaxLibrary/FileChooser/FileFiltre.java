package WaxLibrary.FileChooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Chooser filter: shows the folders and the files whose name ends in one of the extensions.
 */
public class FileFiltre extends FileFilter {

	private String[] extensions;
	private String description;

	public FileFiltre(String[] extensions, String description) {
		this.extensions = extensions;
		this.description = description;
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory())
			return true;
		String name = f.getName().toLowerCase();
		for (int i = 0; i < extensions.length; i++)
			if (name.endsWith("." + extensions[i].toLowerCase()))
				return true;
		return false;
	}

	@Override
	public String getDescription() {
		return description;
	}
}
