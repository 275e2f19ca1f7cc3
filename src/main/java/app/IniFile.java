/*
 * Keeps an ordered list of named sections read from INI-style text and lets callers look up, set,
 * remove, copy and compare entries by section name, ignoring case, then write them back out. When
 * a line starts with '[', load hands its reader to a new Section, which reads its own entries and
 * returns, through getLastLine, the line it stopped on; load then tests that line as the next
 * header. Lines before the first header are skipped. Name lookups act on the first match, while
 * clearSection, removeKey and removeSection act on every match.
 */
package app;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

public class IniFile {
 /**
  * Sections are kept in file order, and two can share a name because addSection and copySection
  * never check for one.
  */
 Vector sections; 
 /**
  * This is the target of save() and deleteFile; when it is null, the constructor loads nothing and
  * save() writes nothing.
  */
 String filePath;
  public IniFile() {
      sections = new Vector();
  }
 /**
  * Specifies a file path
  */
  public IniFile(String fileName) {
        this();
    filePath = fileName;
    if (filePath == null) return;
    InputStream is = null;
    try {
        is = new FileInputStream(resolvePath(fileName));
    }
    catch (Exception e) {
        // A file that cannot be opened leaves the object empty but keeps filePath, so a later
        // save() creates the file.
        return;
    }
    if (is != null) load(is);
    try {
        is.close();
    }
    catch (IOException ioe) { }
  }

  /**
   * Loads from a stream.
   */
  public IniFile(InputStream is) {
        this();
    if (is != null) load(is);
  }
  public void load(InputStream is) {
    BufferedReader br = new BufferedReader(new InputStreamReader(is));
    String buf;
    Section sec;
    try {
      while((buf = br.readLine()) != null) {
        if (buf.trim().length() == 0) continue;
        if (buf.charAt(0) == ';' || buf.startsWith("//")) 
            buf += "=";

        while (buf != null && buf.charAt(0) == '[') {
          int x = buf.indexOf(']');
          String sectionName;
          // For example, "[Net]" gives x=4 and the name "Net"; "[Net" with no ']' also gives
          // "Net", taken from the rest of the line.
          if (x < 0) sectionName = buf.substring(1).trim();
          else sectionName = buf.substring(1, x).trim();
          sections.addElement(sec = new Section(sectionName, br));
          // If the returned line is another header, the inner loop builds the next section at once
          // without another readLine; a null ends both loops.
          buf = sec.getLastLine(); // read ahead 
        }
      }
    }
    catch (IOException ioe) {
    }
  }
  /**
   * Returns the live Vector, so changes made by callers alter this object.
   */
  public Vector getSections() {
      return sections; 
  }
  public String getValue(String sectionName, String key) {
    for (int i = 0; i < sections.size(); i++) {
      Section s = (Section)sections.elementAt(i);  
      if (s.getSectionName().equalsIgnoreCase(sectionName)) { 
          return s.get(key); 
      } 
    }
    return null; 
  }
  public Section getSection(String sectionName) {
    for (int i = 0; i < sections.size(); i++) {
      Section s = (Section)sections.elementAt(i);  
      if (s.getSectionName().equalsIgnoreCase(sectionName)) return s;
    }
    return null; 
  }
  /**
   * An index at or past the end gives null instead of throwing.
   */
  public Section getSectionAt(int i) {
      if (i >= sections.size()) return null;

      return (Section) sections.elementAt(i);
  }
  public void setInt(String sectionName, String key, int num) {
    setValue(sectionName, key, String.valueOf(num));
  }
  /**
   * Only the first section whose name matches is updated; when none matches, a new section holding
   * just this key is appended.
   */
  public void setValue(String sectionName, String key, String value) {
    int i = 0;
    for (i = 0; i < sections.size(); i++) {
      Section s = (Section)sections.elementAt(i);  
      if (s.getSectionName().equalsIgnoreCase(sectionName)) {
        s.put(key, value); 
        return;
      } 
    }
    if (i >= sections.size()) {
      Section s = new Section (sectionName);
      s.put(key, value); 
      this.addSection(s);
    }
     
  }
  public void addSection(Section sec) {
      sections.addElement(sec);
  }
  public void removeSection(String sectionName) {
    for (int i = 0; i < sections.size(); i++) {
      Section s = (Section)sections.elementAt(i);  
      if (s.getSectionName().equalsIgnoreCase(sectionName)) {
        // For example, with sections [A, a, B] and name "A": index 0 is removed, i drops to -1 and
        // returns to 0, "a" now sits there and is removed, and then B is checked.
        sections.removeElementAt(i--); // the next one has moved to i
      } 
    }
  }
  public void clearSection(String sectionName) {
    for (int i = 0; i < sections.size(); i++) {
      Section s = (Section)sections.elementAt(i);  
      if (s.getSectionName().equalsIgnoreCase(sectionName)) {
        s.clear();
      } 
    }
  }
  public void clear(Section s) {
      s.clear();
  }
  /**
   * Sections are compared by identity, not by name, so a different Section object with the same
   * name stays.
   */
  public void removeReference(Object sec) {
	int i;
    for (i = 0; i < sections.size(); i++) {
      Object s = sections.elementAt(i);  
      if (sec == s) {
        sections.removeElementAt(i);
      } 
    }
  }
  public void removeKey(String sectionName, String key) {
    for (int i = 0; i < sections.size(); i++) {
      Section s = (Section)sections.elementAt(i);  
      if (s.getSectionName().equalsIgnoreCase(sectionName)) {
        s.remove(key);
      } 
    }
  }
  /**
   * The name prefix test is case-sensitive while the value test is not; sections without the key
   * are passed over.
   */
  public Section findSection(String namePrefix, String key, String value) {
    for (int i = 0; i < sections.size(); i++) {
      Section s = (Section)sections.elementAt(i);  
      String valueFound = null;
      if (s.getSectionName().startsWith(namePrefix)) {
        if ((valueFound = s.get(key)) != null) {
          if (valueFound.equalsIgnoreCase(value))
		    return s;
        }
      } 
    }
    return null;
  }
  public boolean copySection(IniFile srcIniFile, String secName) {
	  Section s = srcIniFile.getSection(secName);
	  if (s == null) return false;

	  // The new section takes secName as passed, so its case may differ from the source's; it is
	  // appended even when this file already has that name.
	  Section newSec = new Section(secName);
	  for (Enumeration e = s.keys ();e.hasMoreElements();) {
	      String key = (String)e.nextElement();
	      newSec.put(key, s.get(key));
	  }
	  addSection(newSec);
	  return true;
  }
  /**
   * The prefix test is case-sensitive, unlike the name lookups.
   */
  public int countSectionsWithPrefix(String prefix) {
	int count = 0;
    for (int i = 0; i < sections.size(); i++) {
      Section s = (Section)sections.elementAt(i);  
      if (s.getSectionName().startsWith(prefix)) {
		count ++;
      } 
    }
	return count;
  }
  public void save() {
    if (filePath != null)  
       save(filePath); 
  }

  /**
   * The parameter shadows the field, so saving elsewhere leaves filePath unchanged; with no
   * sections the file is deleted rather than written empty, and write errors are ignored.
   */
  public void save(String filePath) {
    File f = new File(IniFile.resolvePath(filePath));
    if (sections.size() == 0) {
      f.delete();
      return;
    }
    FileOutputStream fos = null;
    try {      
      fos = new FileOutputStream(f);
      write(fos);
      fos.close();
    }
    catch (IOException ioe) { 
    }
  }

  /**
   * Writes all sections to the stream.
   */
  public void write(OutputStream os) {
    PrintWriter pw = new PrintWriter(os, true);
    for (int i = 0; i < sections.size(); i++) {
      Section s = (Section)sections.elementAt(i);  
      s.save(pw); 
      // A blank line separates sections, with none after the last one.
      if (i < sections.size()-1)
        pw.println();
    }
    pw.flush(); 
  }
  /**
   * The check runs one way only: each section here needs a same-named section in entries with the
   * same values, extra sections in entries are ignored, and an empty file matches anything.
   */
  public boolean matches(IniFile entries) {
    Section entry1=null, entry2=null;
    for (int i = 0; i < sections.size(); i++) {
      entry1 = (Section)sections.elementAt(i);  
      if ((entry2 = entries.getSection(entry1.getSectionName())) == null)
          return false;
      if (!entry1.hasSameValues(entry2))  
          return false;
    }
    return true; 
  }
  public String getFilePath() {
      return filePath;
  }
  public void setFilePath(String filePath) {
      this.filePath = filePath;
  }
  public void deleteFile() {
      File f = new File(IniFile.resolvePath(this.filePath));
      if (f.exists()) f.delete();
  }
  /**
   * Each section is rebuilt through copySection, so the copy holds new Section objects.
   */
  public IniFile copy() {
      IniFile iniFile = new IniFile();
      iniFile.setFilePath(this.filePath);
      for (int i = 0; i < sections.size(); i++) {
        Section s = (Section)sections.elementAt(i);  
	    iniFile.copySection(this, s.getSectionName());
      }
      return iniFile;
  }
  public static String resolvePath(String filePath) {
	  // save, deleteFile and the file constructor all pass their paths through here, so a change
	  // here reaches all three.
	  return filePath; // the path is used unchanged
  }
  static String copyright = "Copyright Sample Corp., 1997, 1998, Sample Confidential";
  public static void main(String args[]) {
  }
}
