// Stand-in for the outside zip library: extracts a zip file into the working folder.
package com.ibm.qinggong.zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Unzip {
	final String zipFile;

	public Unzip(String zipFile) {
		this.zipFile = zipFile;
	}

	public void unzip() {
		File dir = new File(System.getProperty("user.dir"));
		try (ZipFile zip = new ZipFile(zipFile)) {
			String root = dir.getCanonicalPath() + File.separator;
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(dir, entry.getName());
				if (!out.getCanonicalPath().startsWith(root)) {
					System.out.println("Unzip: skipping " + entry.getName() + ", outside the folder");
					continue;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				File parent = out.getParentFile();
				if (parent != null) {
					parent.mkdirs();
				}
				try (OutputStream os = new FileOutputStream(out)) {
					zip.getInputStream(entry).transferTo(os);
				}
			}
		} catch (IOException e) {
			System.out.println("Unzip: can't extract " + zipFile + ": " + e.getMessage());
		}
	}
}
