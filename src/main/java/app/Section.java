/*
 * Holds one bracketed section of an INI-style text file as key/value pairs. load reads lines until
 * the next line starting with '[' or the end of input. It leaves that line in currentLine, so the
 * caller can read the next header through getLastLine. save writes the header and the entries
 * back, with keys padded to 16 characters and in Hashtable order rather than file order. Lines
 * starting with ';' or '//' are kept as keys, with empty values when they contain no '='.
 */
package app;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class Section implements Cloneable
{	
	static String copyright = "Copyright Example Corp., 1997, 1998, Example Confidential";
	protected Hashtable entries;	
	private String sectionName;
	private String currentLine;	

	public Section(String name)
	{
		sectionName = name;
		entries = new Hashtable();
	}

	/**
	 * Constructs a Section object from a reader object.
	 * @param sectionName - the name of the section.
	 * @param br - the reader object containing the desired section.
	 */		
	public Section(String sectionName,BufferedReader br)
	{
		this(sectionName);
		load(br);
	}

	/**
	 * sectionName stays null until setSectionName is called.
	 */
	public Section(BufferedReader br)
	{
		entries = new Hashtable();			
		load(br);
	}

	/**
	 * Blank lines are skipped. The value is the rest of the line after the first '=', so "nick =
	 * bob=x" gives key "nick" and value "bob=x". A line with no '=' becomes a key with an empty
	 * value. An IOException ends loading quietly and keeps whatever was read.
	 */
	private void load(BufferedReader br)
	{
		try			
		{
			String key=null;				
			StringTokenizer st = null;
			while( (currentLine=br.readLine()) != null) 
			{
				currentLine = currentLine.trim();																	
				if(currentLine.length()==0) continue; 				
				// The header line stays in currentLine for getLastLine.
				if(currentLine.charAt(0) == '[') //new section, the previous section's load is done.
					return;
				else							
				if( (st=new StringTokenizer(currentLine,"=")) != null) //tokenize the line with '=' as delimiter
				{
					if(currentLine.charAt(0) == ';' || currentLine.startsWith("//"))
						currentLine += "=";
					if(st.hasMoreTokens()==true)
						key=st.nextToken().trim();					
					String value = (st.hasMoreTokens()==true)?st.nextToken("").substring(1).trim():""; //get the rest of the line
					if(key!=null)
						entries.put(key,value);
				}
			}
		} catch(IOException e)	{	}
	}

	public void clear()
	{
		entries.clear();
	}

	public Enumeration keys()
	{
		return entries.keys();
	}

	public Enumeration elements()
	{
		return entries.elements();
	}


	protected void save(PrintWriter bw)
	{
		Object o=null;
		Enumeration keyEnum = entries.keys();
		//first print the section header, then the entries
		bw.println("[" + sectionName + "]");			
		while(keyEnum.hasMoreElements())
		{
			// Ordinary entries always print "= ", even for an empty value; comment keys print it
			// only when they have a value, so a bare comment line is written back bare.
			if((((String)(o=keyEnum.nextElement())).charAt(0) != ';') &&					
					!(((String)o).startsWith("//")))
				bw.println(pad((String)(o),16) + "= " + entries.get(o));
			else
			{
				String value = (String) entries.get(o);
				if(value.length() > 0) value = "= " + value;
				bw.println(pad((String)(o),16) + value);
			}
		}				
	}


	public String getSectionName()
	{
		return sectionName;
	}


	public void setSectionName(String sectionName)
	{
		this.sectionName = sectionName;
	}


	public String get(String key)
	{
		return (String) entries.get(key);
	}


	public void put(String key, String value)
	{		
		// Hashtable rejects nulls, so a null key or value throws NullPointerException.
		if(entries.get(key) != null) entries.remove(key);
		entries.put(key,value);
	}

	public void remove(String key)
	{
		if(entries.get(key)!= null) entries.remove(key);
	}


	/**
	 * Pads the key to width with spaces, so "nick" at 16 becomes "nick" plus 12 spaces; keys at or
	 * over the width are returned unchanged.
	 */
	private String pad(String key, int width)
	{
		String spaces = "                        "; //24 spaces
		if(width-key.length()<24&&width>key.length())
			key=key+spaces.substring(0,width - key.length());
		return key;
	}

	public String getLastLine()
	{
		return currentLine;
	}

	/**
	 * Only this section's keys are checked, so extra keys in compare are ignored and
	 * a.hasSameValues(b) can differ from b.hasSameValues(a).
	 */
	public boolean hasSameValues(Section compare)
	{
		Enumeration keyEnum = entries.keys();

		while (keyEnum.hasMoreElements()==true)
		{
			String key = (String) keyEnum.nextElement();
			if(!get(key).equals(compare.get(key)))
				return false;
		}
		return true;
	}

	public Vector differingKeys(Section compare)
	{
		Vector different = new Vector();			
		Enumeration keyEnum = entries.keys();

		while (keyEnum.hasMoreElements()==true)
		{
			String key=(String) keyEnum.nextElement();
			if(!get(key).equals(compare.get(key)))
				different.addElement(key);
		}
		return different;
	}

	/**
	 * Object.clone copies field references, so the copy shares this section's entries Hashtable,
	 * and changes made through either show in both.
	 */
	public Object copy()
	{
		try
	        {
			return clone();
	        }
		catch (CloneNotSupportedException e)
		{
			return null;
        	}
	}

}
