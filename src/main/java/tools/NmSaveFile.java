package tools;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;

/**
 * Looks up values in a saved .msf results file.
 */
public class NmSaveFile {

	private NmSaveFile() {
    }

    public static synchronized void main(String args[]) throws Exception {
		// An unset NMSF property gives the text "null", so the name becomes "null.msf", which is
		// checked for below.
		String fname  = System.getProperty("NMSF")+".msf";
	
		if (args.length == 0) {
			if (fname.equalsIgnoreCase("null.msf"))
				System.err.println("ERROR: NMSF not defined.");
			System.out.println("NMSFname="+fname+"\n");
		}
		else if (fname.equalsIgnoreCase("null.msf")) {
			System.err.println("ERROR: NMSF not defined.");
			// still output the set command, with the "NotFound" value
			outputResults(args, null);
		}
		else {
			outputResults(args, findKey((String)null, args[0]));
		}
	}

	private static final void outputResults(String [] args, String value) {
		if (value == null)
			value = "NotFound";
		if (args.length == 2)
			System.out.println("set "+args[1]+"="+value);
		else
			System.out.print(value);
	}

	static String findKey(String fname, String key) throws IOException {
		Hashtable<String, Object> tab = null;
		try {
			if (fname == null)
				fname = System.getProperty("NMSF");
			tab = readResultsTable(fname);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		return (tab == null)? null : findKey(tab, key);
	}

	private static String findKey(Hashtable<String,Object> tab, String key) {
		// Keys are stored upper-cased by fromBytes, so the lookup matches case-insensitively.
		// "A.B" looks up A, then B inside A when A holds a table.
		key = key.toUpperCase();
		Object val=null;
		String sub=null;
		int i=key.indexOf('.');
		if (i > 0) {
			sub = key.substring(i+1);
			key = key.substring(0,i);
		}
		val = tab.get(key);
		if (val != null && sub != null && val instanceof Hashtable)
			val = findKey((Hashtable)val, sub);
		return (val == null)? null : val.toString();
	}
 
	private static Hashtable<String, Object> readResultsTable(String msf) throws IOException, ClassNotFoundException {
		FileInputStream fis = new FileInputStream(msf+".msf");
		ObjectInputStream ois = new ObjectInputStream(fis);

		// The file holds three objects in a fixed order; the two strings are read only to reach
		// the byte array.
		String defTblMode = (String)ois.readObject();
		String defTblFlags = (String)ois.readObject(); 
		byte[] resBytes = (byte[])ois.readObject();
		fis.close();
		return fromBytes(resBytes, 0, resBytes.length);
	}

	private static Hashtable<String, Object> fromBytes( byte [] bytes, int start, int end ) {
		char LCURLY='{';
		char RCURLY='}';
		char EQUALS='=';
		char QUOTE='\"';
		char SPACE=' ';
		char LPAREN='(';
		char RPAREN=')';
		char COMMA=',';
		char COLON = ':';

		int i=0, j=0, la=0, ra=0;
		Object value = null; 
		String key = null;
		int keyStart=0;
		int keyEnd=0;
		int valStart=0, valEnd=0;
		int valLen=0;
		int level = 0;
		int orphanEqualsSignCount = 0;
		boolean openQuote = false;
		Hashtable<String, Object> tbl = new Hashtable<String, Object>();
		i=start;
		la=start;
		ra=end;
		if (ra-la<2) 
			return null;
		if (bytes[i] != (byte)LCURLY || bytes[ra-1] != (byte)RCURLY) {
			return null;
		}
		// Skips blanks after the opening brace and before the closing one, so la..ra covers only
		// the entry text.
		while ((i < ra-1) &&(bytes[i+1] <= (byte) SPACE)) {
			i++;
		}
		while ((i < ra-1) && (bytes[ra-2] <= (byte) SPACE)) {
			ra--;
		}
		la=i+1;
		ra=ra-1;
		i=la;
		while (i < ra) {
			keyStart = i;
			while (i < ra && bytes[i] != (byte)EQUALS) {
				i++;
			}
			if (i >= ra) {
				//skip: no more
				break;
			}
			keyEnd = i;
			j = i;
			// Trailing blanks before '=' are trimmed, so for ` "Name" = x` the key covers `"Name"`
			// and the quote check below drops both quote bytes.
			while (bytes[keyEnd-1] <= (byte) SPACE) {keyEnd--;}
			// strip quotes around the key
			if (bytes[keyStart] == (byte) QUOTE) {
				keyStart++;
				keyEnd--;
			}
			orphanEqualsSignCount = 0;
		    i++;
   		    level=0;
			openQuote = false;
			// scan the value up to the next comma outside of quotes and brackets
			while (i < ra && (level > 0 || openQuote || bytes[i] != (byte)COMMA)) {
				if (bytes[i] == (byte) QUOTE) {
					openQuote = !openQuote;
				}
				if (! openQuote) {	
					if (bytes[i] == (byte)LCURLY) {
						level++;
					}
					else if (bytes[i] == (byte)RCURLY) {
						level--;
					}
					else if (bytes[i] == (byte)LPAREN) {
						level++;
					}
					else if (bytes[i] == (byte)RPAREN) {
						level--;
					}
				    else if (bytes[i] == (byte)EQUALS && level == 0) {
				    	orphanEqualsSignCount++;
				    }
				}
				// A negative level means the scan ran into a closing bracket that it never opened,
				// so the value ends there.
				if (level < 0) {
					break;
				}
				i++;
			}
			// if key contains a value type indicator, skip past it
			char type='_';
			// A key such as `S:NAME` carries a one-character type tag; only the name after the
			// colon is kept as the key.
			if (bytes[keyStart+1] == (byte) COLON) {
				type = (char) bytes[keyStart];
				keyStart+=2;
			}
			key = new String(bytes, keyStart, keyEnd-keyStart);
			key = key.toUpperCase();

			// j still marks the '=' that ended the key, so the value starts after it and any
			// blanks that follow it; valEnd is the stopping comma, the closing bracket or ra.
			valStart=j+1;
			valEnd=i;
			while (valStart < valEnd && bytes[valStart] <= (byte) SPACE) {valStart++;}
			valLen = valEnd-valStart;

			if (valLen <= 0) {
			    tbl.put (key, "");
			}
			else {
				if (bytes[valStart] == (byte) QUOTE) {
					// A quoted value loses its first and last byte, which assumes the closing
					// quote sits right before the comma with no trailing blanks.
					tbl.put (key, (new String(bytes, valStart+1, valEnd-valStart-2)));
				}
				else if (bytes[valStart] == (byte) LCURLY) {
					// A nested table is parsed over the same array; its own first and last byte
					// must be curly braces, otherwise fromBytes gives null, which a Hashtable cannot
					// hold: the key is left out, so it reads as not found.
					value = fromBytes (bytes, valStart, valEnd);
					if (value != null) tbl.put (key, value);
				}
				else if (valLen > 2 && bytes[valStart+1] == (byte) COLON) {
					// it could be one of the type indicator characters
					value = new String(bytes, valStart+2, valLen-2);
					tbl.put (key, value);
				}
				else {
					String tmp = new String(bytes, valStart, valLen);
					tbl.put (key, tmp);
				}
			}

			if (level < 0 && i < ra && bytes[i+1] == (byte) LCURLY) {
				i++;
			}
			while (i < ra) {
				i++;
				if (bytes[i] != (byte) SPACE)
					break;
			}
		}
		return tbl;
	}

}
