package tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The BuildProps class parses property/value pairs for a
 * specified option <b>Opt</b> out of:
 * 		<tt>nxm/<b>opt</b>/cfg/build.props</tt>.
 * <p>
 * If the optional argument VNAME is passed, the property
 * is printed out preceded by 'set VNAME=' for use by the
 * Windows shell scripts.
 *
 * <pre>
 * Usage: [-p] <b>PROPERTY</b> [<b>Opt</b> [<b>VNAME</b>]]
 *   gets the value of the <b>PROPERTY</b> from the build.props
 *   file of the <b>Opt</b> option tree (default is SYS).
 *
 *   -p  translates any path separators in the prop to
 *       that of the current system.
 *
 *   If optional VNAME is specified it will print out the
 *   property value in a 'set VNAME=' syntax (used by
 *   the Windows shell scripts).
 * </pre>
 */
public final
class
BuildProps
extends	Properties
{

// members
//
//=================================================================

	private	static final	long	serialVersionUID	=	2011051700292L;



/**
 * This is the maximum nested level of
 * property variable expansion allowed.
 *
 */
	private	static final	int	MAX_NESTED_LEVEL	=	10;


	/**
	 * Computed at class initialisation, for example "64bit". It must stay above PREPEND_SUFFIXES
	 * and APPEND_SUFFIXES, because static fields initialise in textual order and those arrays
	 * would otherwise see null. With the suffix order used, the arch-specific prepend lands first
	 * and the arch-specific append lands last.
	 */
	private	static final	String	ARCH_BIT	=	BuildProps.getArchType()+"bit";


//
//=================================================================

	/**
	 * Order is important.
	 */
	static final	String[]	PREPEND_SUFFIXES	=	{
			".prepend."+ARCH_BIT,
			".prepend"
		};

	/**
	 * Order is important.
	 */
	static final	String[]	APPEND_SUFFIXES	=	{
			".append",
			".append."+ARCH_BIT
		};

// cached, shared, property files sorted by option
//
//=================================================================

	/**
	 * Hashtable of all <b>Opt</b> [<code>BuildProps</code>].
	 *
	 */
	private static Hashtable<String,BuildProps>	allBuildProps	=	new Hashtable<String,BuildProps>();

	/**
	 * The time the property file was last modified.
	 *
	 */
	private	long	lastModified		=	0;

	/**
	 * This is the property file we are caching.
	 *
	 */
	private	File 	propertyFile;

	/**
	 * The upper case option tree name.
	 *
	 */
	private	final	String	optNameUC;


//
//=================================================================
// constructor (private)
//

	/**
	 * Private constructor so we can do some caching magic on
	 * the big ole property file...
	 * <p>
	 * Properties cached stick around until {@link #clearCache()} is called.
	 * <p>
	 * Properties cached are re-checked for updates (via 'lastModified()')
	 * everytime the data is need by the caller.
	 *
	 * @param opt The option tree name.
	 * @param ref The reference option (must have a 'getOptPath(String,String)'
	 * method).
	 * @throws RuntimeExecption If unable to load the properties file, if any.
	 * @see	#getPropsFor(String)
	 */
	private
	BuildProps(final String opt, final Object ref)
	{
		// SYS falls back to the JVM system properties; every other tree falls back to the SYS
		// instance, which is loaded and cached first if needed. Keys in this file win over those
		// defaults.
		super(opt.equalsIgnoreCase("SYS") ? System.getProperties() : getPropsFor("SYS"));

		// The cache key is upper case while the file path uses lower case, so "sys" and "SYS"
		// share one instance.
		optNameUC	=	opt.toUpperCase();

		String	fileName	=	null;

		try
		{
			// Default location: for opt "Sys" this is NMROOT/nxm/sys/cfg/build.props.
			fileName	=	getNmRoot() + File.separator + "nxm" + File.separator
						+	opt.toLowerCase() + File.separator + "cfg" + File.separator + "build.props";
			// ----- 'getOptPath' is looked up by reflection on the reference option -----
			if (ref != null)
			{
				Method getOptPathMethod	=	ref.getClass().getMethod("getOptPath",String.class,String.class);
				// The reflected result is concatenated directly with "build.props", so getOptPath
				// must return a path ending in a separator.
				fileName	=	getOptPathMethod.invoke(ref,opt,"cfg")+"build.props";
			}

			propertyFile	=	new File(fileName);
			// A missing file is not an error. lastModified stays 0, so a file created later is
			// loaded by checkForChanges.
			if (propertyFile.exists())
			{
				lastModified = propertyFile.lastModified();
				load(new FileInputStream(propertyFile));
			}
		}
		catch (Exception e)
		{
			// Any failure, including a missing getOptPath method, ends here before the cache
			// insert, so nothing is cached for this tree.
			throw new RuntimeException("Unable to load properties file for the [" + optNameUC + "] option tree.",e);
		}

		// These are put after the file is loaded, so they replace same-named file entries at
		// construction. The instance registers itself in the cache only after this point.
		put("nmroot",getNmRoot());
		put("nmlibpath",getNmLibPath());

		// ----- put this new guy in the cache -----
		allBuildProps.put(optNameUC,this);
	}


	/**
	 * Instances already handed out keep working; only later getPropsFor calls build and read new
	 * ones.
	 */
	public
	static
	void
	clearCache()
	{
		allBuildProps.clear();
	}


	/**
	 * Used to set 'nmroot' property.
	 * <p>
	 * Note: This method will exit with an error message
	 * is the JVM property 'NMROOT' is not present.
	 *
	 * @return	The <b>NMROOT</b> (never <code>null</code>).
	 */
	private
	static
	String
	getNmRoot()
	{
		/*
		 * 'NMROOT' MUST be set because
		 * we use it everywhere.
		 */
		String nmroot	=	System.getProperty("NMROOT");
		if (nmroot == null)
		{
			String	errmsg	=	"ERROR: The value of NMROOT is undefined. Try running this application again with '-DNMROOT=???' specified (where ??? is the path to your NMROOT).";
			System.err.println(errmsg);
			// Pauses three seconds, then exits the JVM with status -1; an interrupt only shortens
			// the pause.
			try { Thread.sleep(3000);} catch (InterruptedException ie) {/* don't care */}
			System.exit(-1);

			// ----- we won't get here -----
			throw new RuntimeException(errmsg);
		}

		return nmroot;
	}

	/**
	 * Used to set 'nmlibpath' property.
	 *
	 * @return	The <b>NMROOT</b> jars path.
	 *
	 * @deprecated
	 */
	@Deprecated	private
	static
	String
	getNmLibPath()
	{
		// Joined with File.pathSeparator, for example "a.jar:b.jar" on Unix. The result is an
		// empty string when no jars are found.
		File[] jars = getNmLibs();
		StringBuffer classpath = new StringBuffer();

		if (jars.length > 0) {
				classpath.append(jars[0]);
				for (int i = 1; i < jars.length; i++) {
					classpath.append(File.pathSeparator);
					classpath.append(jars[i]);
				}
		}

		return classpath.toString();
	}

	/**
	 * Find all JAR files under <b>NMROOT</b>
	 *
	 * @return All jar files under <b>NMROOT</b>.
	 *
	 * @deprecated
	 */
	@Deprecated	private
	static
	File[]
	getNmLibs()
	{
		// ----- find all jars under NMROOT -----

		File    nxmDir  = new File(getNmRoot() + File.separator + "nxm");
		File[]  optDirs = nxmDir.listFiles();
		ArrayList<String>	dirs	=	new ArrayList<String>();
		// Keyed by file name, so a jar found in several directories keeps the copy from the last
		// directory searched. The Hashtable gives the returned array no defined order.
		Hashtable<String,File>	jars	=	new Hashtable<String,File>();

		// add all top level non-NXM specific jars
		FilenameFilter filter = new FilenameFilter()
		{
		public boolean accept(File dir, String name)
		{
				// Only top-level .jar files are taken, and any name starting with "nxm-" is
				// excluded.
				return name.endsWith(".jar") && !name.startsWith("nxm-");
		}
		};

		dirs.add(getNmRoot() + File.separator + "jars");
		// listFiles returns null when NMROOT/nxm is not a readable directory; the option jars are
		// then skipped.
		if (optDirs != null) {
			for (File dir : optDirs) {
				// Every entry under nxm is added, including plain files; the isDirectory check
				// below drops those.
				dirs.add(dir.getAbsolutePath() + File.separator + "jars");
			}
		}
		dirs.add(System.getProperty("javahome") + File.separator + "lib");

		// ----- perform lookup -----
		for (String dir : dirs) {
				File jarDir = new File(dir);
				if (jarDir.exists() && jarDir.isDirectory()) {
						File[] files = jarDir.listFiles(filter);
						for (File file : files)
							jars.put(file.getName(),file);
				}
		}
		// ----- convert collection of jars to an array -----
		return jars.values().toArray(new File[0]);
	}

//
//=================================================================
//

	/**
	 * This forces the caches to reload if
	 * the file has changed.
	 *
	 */
	private
	void
	checkForChanges()
	{
			try
			{
				//remember, files changed since this time must be reloaded
				if (propertyFile.lastModified() > lastModified)
				{
					if (propertyFile.exists())
					{
							lastModified = propertyFile.lastModified();
							load(new FileInputStream(propertyFile));
					}
				}
			}
			catch (Exception e)
			{
				// On failure only a warning is printed and the previously loaded values remain in
				// use.
				warn("BuildProps.checkForChanges: unable to check for changes to properties file: "+propertyFile);
				e.printStackTrace(System.err);
			}
	}

//
//===============================================================================
// system prop static methods
//

	/**
	 * Returns the value of a property from the 'SYS' name
	 * property file.
	 *
	 * @param	prop	The property name to get the value of.
	 * @return		The value of the property.
	 */
	public
	static final
	String
	getSysProp(final String prop)
	{
		return getPropFor("SYS",prop);
	}


	/**
	 * Just like <tt>getSysProp</tt>, but converts
	 * path separators to those of the current system.
	 *
	 * @param	prop	The property name to get the value of.
	 * @return		The value of the property as a system path.
	 */
	public
	static final
	String
	getSysPath(final String prop)
	{
		return getPathFor("SYS",prop);
	}


//
//===============================================================================
// public static methods
//

	/**
	 * Returns the value of a <code>prop</code> property from the
	 * specified <code>opt</code> name property file.
	 * <p>
	 * Effectively, a cached <code>BuildProps.getProperty(prop)</code> call.
	 *
	 * @param	opt		The option tree name to get property from.
	 * @param	prop	The property name to get the value of.
	 * @return			The value of the property.
	 *
	 * @see #getProperty(String)
	 */
	public
	static final
	String
	getPropFor(final String opt, final String prop)
	{
		return getPropFor(opt,prop,null);
	}

	/**
	 * Returns the value of a <code>prop</code> property from the
	 * specified <code>opt</code> name property file.
	 * <p>
	 * Effectively, a cached <code>BuildProps.getProperty(prop)</code> call.
	 *
	 * @param	opt		The option tree name to get property from.
	 * @param	prop	The property name to get the value of.
	 * @param	ref		The reference option, to anchor <code>opt</code>
	 * @return			The value of the property.
	 *
	 * @see #getProperty(String)
	 */
	public
	static final
	String
	getPropFor(final String opt, final String prop, final Object ref)
	{
		return getPropsFor(opt,ref).getProperty(prop);
	}

	/**
	 * Just like <tt>getPropFor</tt>, but converts
	 * path separators to those of the current system.
	 *
	 * @param	opt		The option tree name to get the property from.
	 * @param	prop	The property name to get the value of.
	 * @return			The value of the property as a system path.
	 *
	 * @see #getProperty(String)
	 */
	public
	static final
	String
	getPathFor(final String opt, final String prop)
	{
		return getPathFor(opt,prop,null);
	}

	/**
	 * Just like <tt>getPropFor</tt>, but converts
	 * path separators to those of the current system.
	 *
	 * @param	opt		The option tree name to get the property from.
	 * @param	prop	The property name to get the value of.
	 * @param	ref		The reference option, to anchor <code>opt</code>
	 * @return			The value of the property as a system path.
	 *
	 * @see #getProperty(String)
	 */
	public
	static final
	String
	getPathFor(final String opt, final String prop, final Object ref)
	{
		return getPropsFor(opt,ref).getPath(prop);
	}

	/**
	 * Returns the BuildProps properties for the <b>opt</b> option tree
	 * <p>
	 * The returned BuildProps object is cached for future requests.
	 * <p>
	 * Note, the BuildProps returned from this method use the SYS properties
	 * (or, for SYS itself, the System properties) as defaults; properties in
	 * the build.props file take precedence over those with the same name.
	 *
	 * @param opt The option tree name.
	 * @return The loaded properties for the tree.
	 * @throws RuntimeExecption If unable to load the properties file, if any.
	 */
	public
	static final
	BuildProps
	getPropsFor(final String opt)
	{
		return getPropsFor(opt,null);
	}

	/**
	 * Returns the BuildProps properties for the <b>opt</b> option tree
	 * <p>
	 * The returned BuildProps object is cached for future requests.
	 * <p>
	 * Note, the BuildProps returned from this method use the SYS properties
	 * (or, for SYS itself, the System properties) as defaults; properties in
	 * the build.props file take precedence over those with the same name.
	 *
	 * @param opt The option tree name.
	 * @param ref The reference option (must have a 'getOptPath(String,String)'
	 * method).
	 * @return The loaded properties for the tree.
	 * @throws RuntimeExecption If unable to load the properties file, if any.
	 */
	public
	static final
	BuildProps
	getPropsFor(final String opt, Object ref)
	{
		if(opt == null)
			throw new NullPointerException("option tree cannot be null!");

		//get the correct build props file
		BuildProps props = allBuildProps.get(opt.toUpperCase());
		// ref is used only when the instance is first built; a cached instance ignores the ref of
		// later calls. Cached instances are rechecked against the file on every fetch.
		if (props == null)
			props = new BuildProps(opt, ref);
		else
			props.checkForChanges();

		return props;
	}

//
//===============================================================================
//

	/**
	 * Expands property variables.
	 *
	 * @param value The value from the property.
	 * @param nestedLevel	The nested level.
	 * @return The new, property expanded, value.
	 */
	private
	String expandVariables(String value, int nestedLevel)
	{
		if (value == null)
			return value;

		int valueLength		=	value.length();
		// lastIndexOf accepts a start index at or past the end, so the first search covers the
		// whole string.
		int searchFrom		=	valueLength;

		while (true)
		{
			// Variables are resolved from right to left. Substituted text sits after the new
			// search point, so it is never rescanned at this level. Example: with a=x, "${a}/y"
			// expands to "x/y".
			int varStartIdx	=	value.lastIndexOf('$',searchFrom);
			if (varStartIdx >= 0)
			{
				String	varValue	=	null;
				int	endChar	=	varStartIdx;
				if (	(varStartIdx + 1 < valueLength)
					&&	(value.charAt(varStartIdx + 1) == '{')
				)
				{
					// ----- traditional ${} style -----
					endChar	=	value.indexOf('}',varStartIdx);
					// indexOf returns -1 when there is no closing brace, which this check catches.
					if (endChar < varStartIdx + 1)
					{
						// ----- missing closing '}' in variable expansion syntax -----
						throw new RuntimeException("Error loading property. Syntax Error: Can not evaluate variable: Missing '}' character in ( "+value+" ).");
					}

					String	varName	=	value.substring(varStartIdx + 2,endChar);
					// Each nested lookup raises the level by one. A self-referencing variable
					// therefore fails after MAX_NESTED_LEVEL steps instead of recursing forever.
					if (nestedLevel >= MAX_NESTED_LEVEL)
					{
						throw new RuntimeException(	"Error loading property. Too many nested levels ["+nestedLevel+"] trying to expand variable(s) "+
										"in property ["+varName+"] from value ["+value+"]. Check for any recursive property variables to expand.");
					}
					// ----- recursive call to expand variables in this variable value -----
					varValue	=	getProperty(varName,nestedLevel+1);
					if (varValue == null)
					{
						throw new RuntimeException("Error loading property. Unknown variable '${"+varName+"}'.");
					}
					// Moves past the '}' so the tail copied below starts right after the variable.
					endChar++;
				}
				else if (searchFrom >= 1)
				{
					// ----- not a ${} variable, left as is -----
					endChar	=	varStartIdx + searchFrom + 1;
				}
				else
				{
					// ----- no more variables to expand -----
					searchFrom	=	varStartIdx - 1;
					continue;
				}

				// Only a ${...} match sets varValue; a bare '$' leaves value unchanged.
				if (varValue != null)
				{
					// ----- append the text following the variable -----
					if (endChar < valueLength)
					{
						varValue	=	varValue + value.substring(endChar);
					}

					// Nothing precedes the variable, so the rebuilt string is final.
					if (varStartIdx == 0)
					{
						// ----- just use current variable value result -----
						value	=	varValue;
						break;
					}
					else
					{
						// valueLength must track the rebuilt string, because the brace and tail
						// checks for earlier variables use it.
						value	=	value.substring(0,varStartIdx) + varValue;
						valueLength	= value.length();
					}
				}

				// ----- continue searching before this '$' -----
				searchFrom	=	varStartIdx - 1;
			}
			else	break;
		}

		return value;
	}

//
//===============================================================================
// propety file instance methods
//

	/**
	 * First parameter is a property name; it returns that property
	 * name's value in string form if it has been loaded
	 * into the properties object otherwise it returns null.
	 * <p>
	 * Note: we override this so that it will always automatically first
	 * get new properties done to file.
	 * <p>
	 * Delegates to {@link #getProperty(String,int)} with 0 as nestedLevel.
	 *
	 * @param key The name of the property to get.
	 * @return the value of the property or null if it is not defined.
	 */
	public	final
	String
	getProperty(String key)
	{
		return getProperty(key,0);
	}


	/**
	 * First parameter is a property name; it returns that property
	 * name's value in string form if it has been loaded
	 * into the properties object otherwise it returns null.
	 * <p>
	 * This always first loads any new properties from the file.
	 * <p>
	 * This method also will automatically expand any property
	 * variables contained in the property's value.
	 * <p>
	 * Any properties begining with 'env.' will be automatically
	 * looked up from the system properties as well.
	 *
	 * @param key The name of the property to get.
	 * @param nestedLevel	The nested level of variable expansion.
	 *
	 * @return the value of the property or null if it is not defined.
	 *
	 * @throws RuntimeException if there are an error expanding the value of the property.
	 */
	private final
	String
	getProperty(String key, int nestedLevel)
	{
		// ----- read the variable -----
		String prop	=	null;
		// A null key throws inside this try, so it yields a warning and null rather than an
		// exception.
		try
		{
			if (key.startsWith("env."))
			{
				// "env." keys bypass this file and its defaults; for example, "env.HOME" reads
				// System.getProperty("HOME").
				prop	=	System.getProperty(key.substring(4));
			}
			else
			{
				// ----- get any properties changes on file since we last checked them -----
				checkForChanges();
				prop	=	super.getProperty(key);

			}
		}
		catch (RuntimeException re)
			{ warn("Unable to get '"+key+"' property. "+re.getMessage());
			  prop	=	null;
			}

		// Expansion is outside the try, so syntax errors, unknown variables and excessive nesting
		// reach the caller.
		return expandVariables(prop,nestedLevel);
	}

	/**
	 * Like <code>getProperty</code> but appends
	 * the properties together that match the suffixes.
	 * <p>
	 * Returns <code>null</code> if the property <code>key</code>
	 * is no there under the <b>optNameUC</b> option tree of if the value
	 * for all the prepend, key and append properties is empty.
	 * <p>
	 * Note, <code>nulls</code> are allowed for <code>prependSuffixes</code>
	 * and <code>appendSuffixes</code> and will result in the same value as if
	 * you had called the normal <code>getProperty(String)</code> method.
	 * <p>
	 * Note: This call will automatically expand any property
	 * variables contained in the property's value.
	 * <p>
	 * Note, the suffix array maybe used any number of times and in any order
	 * in subsequent calls.
	 *
	 * @param key The name of the property to get.
	 * @param prependSuffixes Optional array of suffixes to prepend, null if none.
	 * @param appendSuffixes Optional array of suffixes to append, null if none.
	 *
	 * @return the value of the property or null if it is not defined.
	 *
	 * @throws RuntimeException if there are an error expanding the value of the property.
	 *
	 * @see getProperty(String)
	 */
	public final
	String
	getProperty(String key, String[] prependSuffixes, String[] appendSuffixes)
	{
		// Each piece tries "<OPT>.key<suffix>" before "key<suffix>". With main's arrays on 64-bit,
		// the order is .prepend.64bit, .prepend, the key, .append, then .append.64bit, all joined
		// by spaces. Empty values are skipped.
		String	optDotKey = optNameUC + '.' + key;
		StringBuilder	sb	=	new StringBuilder();
		String	val;

		if (prependSuffixes != null)
			for (String suffix : prependSuffixes)
			{
				if (	(val = getProperty(optDotKey+suffix)) == null
					&&	(val = getProperty(key+suffix)) == null
				)
					continue;

				if (val.length() > 0)
					sb.append(val).append(' ');
			}


		// The empty statement means nothing is added when neither name is defined.
		if (	(val = getProperty(optDotKey)) == null
			&&	(val = getProperty(key)) == null
		);
		else if (val.length() > 0)
			sb.append(val);

		if (appendSuffixes != null)
			for (String suffix : appendSuffixes)
			{
				if (	(val = getProperty(optDotKey+suffix)) == null
					&&	(val = getProperty(key+suffix)) == null
				)
					continue;

				if (val.length() > 0)
					sb.append(' ').append(val);
			}

		// Returns null, not an empty string, when no piece contributed text.
		return sb.length() == 0 ? null : sb.toString();
	}

	/**
	 * First parameter is a property name; it returns that property
	 * name's path value in string form if it has been loaded
	 * into the properties object otherwise it returns null.
	 * <p>
	 * Note: this always automatically first
	 * gets new properties. The path value returned will
	 * automatically be its path correct for the OS its running under.
	 *
	 * @param key The name of the property to get.
	 *
	 * @return the value of the property
	 * or null if it is not defined.
	 *
	 * @see	#getProperty(String)
	 */
	public final
	String
	getPath(String key)
	{
		return getPath(key,null);
	}

	/**
	 * Just like <tt>getPath(String)</tt> but with a default value.
	 * <p>
	 * If no value can be found for the property, or the value for the
	 * property is <code>null</code>, the default value is returned
	 * instead.
	 *
	 * @param key The name of the property to get.
	 * @param def Default value, if the value for the property is
	 * not found or is <code>null</code>.
	 *
	 * @return the value of the property, or <code>def</code> if none can be found.
	 *
	 * @see	#getProperty(String)
	 */
	public final
	String
	getPath(String key, String def)
	{
		// The two-argument Properties.getProperty returns def when the lookup gives null.
		String	prop	=	getProperty(key,def);
		if (prop != null)
		{
			// Both '/' and '\' become the local separator; "a\b/c" gives "a/b/c" on Unix. On
			// Windows the replacement is escaped, because replaceAll treats a lone backslash in
			// the replacement as an escape.
			if (!File.separator.equals("\\"))
			{	prop	=	prop.replaceAll("[\\\\/]",File.separator);	}
			else
			{
				prop	=	prop.replaceAll("[\\\\/]","\\\\");
			}
		}
		return prop;
	}


	/**
	 * Simple method to wrap warnings.
	 *
	 */
	private
	static
	final
	void
	warn(final CharSequence msg)
	{
		System.err.println("WARN: "+msg);
	}

	/**
	 * Ask the OS what arch type we are running on.
	 *
	 * @return Gets either 32 or 64 bit value.
	 */
	@SuppressWarnings("nls")
	static
	String
	getArchType()
	{
		// This runs during class initialisation through ARCH_BIT, so any warning below appears
		// when the class loads. Unrecognised os.arch values are treated as 32-bit.
		String	bits	=	System.getProperty("sun.arch.data.model");
		if (bits == null || bits.length() == 0 || bits.equalsIgnoreCase("unknown"))
		{
			// ----- must figure it out -----
			String	arch	=	System.getProperty("os.arch");
			if      (arch.equals ("i386"))		bits	=	"32";
			else if (arch.equals ("x86"))		bits	=	"32";
			else if (arch.equals ("ppc"))		bits	=	"32";
			else if (arch.equals ("arm"))		bits	=	"32";
			else if (arch.equals ("sparc"))		bits	=	"64";
			else if (arch.equals ("amd64"))		bits	=	"64";
			else if (arch.equals ("alpha"))		bits	=	"64";
			else if (arch.equals ("x86_64"))	bits	=	"64";
			else
			{
				// ----- unknown arch, fall back to 32 -----
				warn("Could not determine if '" + arch + "' was 32-Bit or 64-Bit, assuming 32-Bit.");
				bits	=	"32";
			}
		}
		return bits;
	}




// usage
//
//=================================================================

	/**
	 * <pre>
	 * Usage:
	 *
	 *   [-p] PROPERTY [OPTION [VNAME]]
	 *
	 * reads the OPTION build.props file
	 * and prints the PROPERTY value to stdout.
	 *
	 *   -p  translates any path separators in the prop to
	 *       that of the current system.
	 *
	 *   If optional VNAME is specified it will print out the
	 *   property value in a 'set VNAME=' syntax (used by
	 *   the Windows shell scripts).
	 * </pre>
	 *
	 */
	public static
	void
	main(String[] args)
	{
		// ----- prep variables -----
		boolean	error	=	false;
		boolean	convert	=	false;

		String	prop	=	null;
		// Lower case is fine here, because lookups upper-case the name for the cache.
		String	opt	=	"sys";
		// ----- command line parsing -----
		if (args == null || args.length == 0)
		{
			// ----- The user gave no args at all. -----
			System.err.println("ERROR: No property specified.");
			error	=	true;
		}
		else
		{
			// Meaning depends on the argument count. With three arguments, the third is OPT when
			// -p is given and VNAME otherwise. Four arguments are accepted only with -p.
			if (args.length == 1)
			{
				// ----- THEY JUST PROVIDED THE PROPERTY -----
				prop	=	args[0];
			}
			else if (args.length == 2)
			{
				if (args[0].equals("-p"))
				{
					convert	=	true;
					prop	=	args[1];
				}
				else
				{
					prop	=	args[0];
					opt	=	args[1];
				}
			}
			else if (args.length == 3)
			{
				if (args[0].equals("-p"))
				{
					convert	=	true;
					prop	=	args[1];
					opt	=	args[2];
				}
				else
				{
					prop	=	args[0];
					opt	=	args[1];
					// Printed without a newline, so the value printed later completes the "set
					// VNAME=" line.
					System.out.print("set " + args[2] + "=");
				}
			}
			else if (args.length == 4 && args[0].equals("-p"))
			{
				convert	=	true;
				prop	=	args[1];
				opt	=	args[2];
				System.out.print("set " + args[3] + "=");
			}
			else
			{
				System.err.println("ERROR: Invalid number of arguments.");
				error	=	true;
			}
		}

		// ----- spit out help or property given -----
		if (!error)
		{
			// ----- get access to prop file of specified opt and get prop -----
			String	value;

			// ----- convert path default, others as requested -----
			if (convert)
			{
				// The -p form does a plain lookup with no prepend or append suffixes.
				value	=	getPathFor(opt,prop);
			}
			else
			{
				// An undefined property prints as "null".
				value	=	getPropsFor(opt).getProperty(prop,PREPEND_SUFFIXES,APPEND_SUFFIXES);
			}

			// ----- spit out the Props -----
			System.out.println(value);
		}
		else
		{
			// ----- spit out the usage information -----
			System.err.println();
			System.err.println("tools.BuildProps usage: [-p] PROPERTY [OPT [VNAME]]");
			System.err.println("  Gets the value of the <PROPERTY> from the build.props");
			System.err.println("  file of the <OPT> option tree (default is SYS).");
			System.err.println();
			System.err.println("  -p  Translates any path separators in the prop to");
			System.err.println("      that of the current system.");
			System.err.println("");
			System.err.println("      If optional VNAME is specified it will print out the");
			System.err.println("      property value in a 'set VNAME=' syntax (used by");
			System.err.println("      the Windows shell scripts).");

			// Exits with status -1 after the usage text so calling scripts can detect the failure.
			System.exit(-1);
		}
	}
}
