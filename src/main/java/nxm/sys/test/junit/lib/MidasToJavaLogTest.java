/*
 * Checks that MidasToJavaLog, once installed as both the Midas context's logger and the
 * process-wide default, turns Midas messages into java.util.logging records with the expected
 * level, text, source class and source method. setUp installs it and remembers both previous
 * loggers; tearDown puts them back, so each test starts from a freshly installed logger.
 * testProcessMessage temporarily swaps the filter, handlers, level and parent-handler flag of
 * MidasToJavaLog.LOG for an in-memory TempHandler plus a file handler, then restores them in a
 * finally block. The remaining tests call lifecycle methods and check only that they return or
 * throw as expected.
 */
package nxm.sys.test.junit.lib;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.FileHandler;
import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import nxm.sys.lib.BaseFile;
import nxm.sys.lib.FileName;
import nxm.sys.lib.Logger;
import nxm.sys.lib.Midas;
import nxm.sys.lib.MidasToJavaLog;
import nxm.sys.lib.Shell;
import nxm.sys.test.junit.NMTestCase;

// -----------------------------------------------------------------------------
/**
 * JUnit test class for MidasToJavaLog
 * 
 * @see nxm.sys.lib.MidasToJavaLog
 * @see nxm.sys.test.junit.NMTestCase
 * @see java.util.logging
 * 
 */
@SuppressWarnings("deprecation")
public final class MidasToJavaLogTest
extends NMTestCase
{
	//
	// Instance Fields
	//
	/** Midas Context */
	private Midas M;

	/** New Java Logger instance  */
	private Logger midasToJavaLogger;

	/** Logger that was set before the test  */
	private Logger originalLoggerBeforeTest;
	/**
	 * Kept apart from the context logger because setUp replaces the static default logger too.
	 */
	private Logger originalDefaultLoggerBeforeTest;

	//
	// Constructor
	//
	public MidasToJavaLogTest(String name)
	{
		this(name,null);
	}

	public MidasToJavaLogTest(String methodName,Midas midas)
	{
		super(methodName,midas);
	}

	//
	// Tests
	//
	private static final Object[] testCases =
	{
		4     , Level.INFO   , "Sample INTERACTIVE message","InteractiveTest"
	,	2     , Level.SEVERE , "Sample ERROR message"      ,"ErrorTest"
	,	1     , Level.WARNING, "Sample WARNING message"    ,"WarningTest"
	,	0     , Level.INFO   , "Sample INFO message"       ,"InfoTest"
	,	3     , Level.CONFIG , "Sample DEPRECATE message"  ,"DeprecateTest"
	,	-999  , Level.INFO   , "Sample message without type" ,"GenericTest"
	};

	@Override
	public void setUp()
	{
		M = getMidas();
		assertNotNull("Midas context must not be null",M);

		// The java.util.logging configuration is read from the system test area given by
		// urlSysTest.
		String javaUtilLoggingConfigFile = urlSysTest+"logging.properties";

		//
		// Create the MidasToJavaLog Logger
		//
		originalLoggerBeforeTest = M.getLogger();
		originalDefaultLoggerBeforeTest = Midas.getDefaultLogger();

		// After this call the context's logger is expected to be a MidasToJavaLog, which the next
		// lines assert.
		M.useMidasToJavaLog(javaUtilLoggingConfigFile);

		midasToJavaLogger = M.getLogger();
		assertNotNull("MidasToJavaLog must not be null",midasToJavaLogger);
		assertEquals(MidasToJavaLog.class,midasToJavaLogger.getClass());

		// set global logger for methods not using TK context yet
		Midas.setDefaultLogger(midasToJavaLogger);

		// Ensure the Java logger is enabled
		assertTrue("Java Logger Enabled",M.logger instanceof MidasToJavaLog);
	}

	/**
	 * Restores both loggers saved in setUp, undoing every change setUp made.
	 */
	@Override
	public void tearDown()
	{
		// reset the original logger
		M.setLogger(originalLoggerBeforeTest);

		// reset the original logger
		Midas.setDefaultLogger(originalDefaultLoggerBeforeTest);
	}

	public void testGetGlobalInstance()
	{
		// The global instance must be the very logger setUp installed.
		MidasToJavaLog globalInstance = MidasToJavaLog.getGlobalInstance();
		assertEquals(midasToJavaLogger,globalInstance);
	}

	public void testProcessMessage()
	{
		// Skipped on Gradle builds, since this test creates a log file
		if (Shell.isGradleBuild())
		{
			info("Skipping testing testProcessMessage when running from Gradle Build, as it involves creating a log file");
			return;
		}

		// The file name carries the process id from Shell.getNmPID(), so runs in different
		// processes write different files.
		FileName fn = FileName.getFileName("AUX","WRITE","nxmlogs_" + Shell.getNmPID(),"txt",null);
		String logFilePath = fn.toString();

		Handler fileHandler = null;
		TempHandler tempLogHandler = new TempHandler();

		// All four settings are saved because they are changed below and restored in the finally
		// block.
		Filter saveFilter = MidasToJavaLog.LOG.getFilter();
		Handler[] saveHandlers = MidasToJavaLog.LOG.getHandlers();
		Level saveLevel = MidasToJavaLog.LOG.getLevel();
		boolean saveParentHandlers = MidasToJavaLog.LOG.getUseParentHandlers();
		// Filter removed, handlers replaced, level ALL and parent handlers off, so every record,
		// CONFIG included, reaches only the TempHandler and the file handler.
		MidasToJavaLog.LOG.setFilter(null);
		for (Handler h : saveHandlers)
		{
			MidasToJavaLog.LOG.removeHandler(h);
		}
		MidasToJavaLog.LOG.addHandler(tempLogHandler);
		MidasToJavaLog.LOG.setLevel(Level.ALL);
		MidasToJavaLog.LOG.setUseParentHandlers(false);
		try
		{
			try
			{
				// A failure to open the file surfaces as IOException and fails the test at the
				// catch below.
				fileHandler = new FileHandler(logFilePath);
				MidasToJavaLog.LOG.addHandler(fileHandler);

				// Test logging through Midas
				for (int i = 0; i < testCases.length; i += 4)
				{
					// Each row of testCases holds a Midas severity code, the Java level it should
					// map to, the message text and a "from" name.
					int levelMidas = (int)testCases[i+0];
					Level levelJava = (Level)testCases[i+1];
					String text = (String)testCases[i+2];
					String from = (String)testCases[i+3];

					// One message from the switch plus the two sent after it.
					int expectedNumMessages = 3;

					switch (levelMidas)
					{
						case 1:
							M.warning(text);
							break;
						case 0:
							M.info(text);
							break;
						case 3:
							M.deprecate(text);
							// Depending on the DEBUG settings, there will be an additional
							// message at the end
							// TODO: Get constant NXM.DBG_DEPRECATE
							if (!M.debug(512))
							{
								expectedNumMessages--;
							}
							break;
						default:
							// Codes without their own branch (4, 2, -999) go straight to
							// message(..) with the raw code.
							M.message(text,levelMidas); // test directly calling message(..)
							break;
					}

					// write two more, one with from, one without
					M.message(text,levelMidas); // no from
					// This third call is the only one given a "from", which the j == 2 check below
					// expects as the source method name.
					M.message(text,levelMidas,from); // with from

					// Ensure all messages were received
					assertEquals("Got correct number of log messages for severity=" + levelMidas + " javaLevel=" + levelJava
						,expectedNumMessages,tempLogHandler.records.size());

					// Ensure correct messages are sent to logger
					for (int j = 0; j < tempLogHandler.records.size(); j++)
					{
						LogRecord r = tempLogHandler.records.get(j);
						assertEquals("Correct level",levelJava,r.getLevel());
						assertEquals("Correct text",text,r.getMessage());
						assertEquals("Correct class",MidasToJavaLog.LOG_CLASS,r.getSourceClassName());
						// Index 2 exists only when three records arrived.
						if (j == 2)
						{
							assertEquals("Correct method",from,r.getSourceMethodName());
						}
					}
					// Cleared per row so the size check counts only that row's records.
					tempLogHandler.records.clear();
				}
				// Checked only after all rows are logged, while the file handler is still
				// attached.
				checkLogFile(logFilePath);
			}
			catch (IOException io)
			{
				fail("Problems opening log file: " + logFilePath);
			}
		}
		finally
		{
			// Removes every current handler, including the temporary ones, before re-adding the
			// saved ones, so LOG ends with exactly its original handlers.
			MidasToJavaLog.LOG.setFilter(saveFilter);
			for(Handler h : MidasToJavaLog.LOG.getHandlers())
			{
				MidasToJavaLog.LOG.removeHandler(h);
			}
			for(Handler h : saveHandlers)
			{
				MidasToJavaLog.LOG.addHandler(h);
			}
			MidasToJavaLog.LOG.setLevel(saveLevel);
			MidasToJavaLog.LOG.setUseParentHandlers(saveParentHandlers);
			if (fileHandler != null)
			{
				// Closed before the delete below so the file is no longer held open.
				fileHandler.close();
			}

			// delete the log file
			// NOTE: Windows doesn't allow deleting open files
			BaseFile.delete(logFilePath);
		}
	}

	// check that the log file contains all expected log messages
	private void checkLogFile(String filePath)
	{
		// Reads the whole file into one string and checks that each test text appears in it
		// somewhere; counts and levels are not checked here.
		BufferedReader br = null;
		try
		{
			br = new BufferedReader(new FileReader(filePath));
			StringBuilder sb = new StringBuilder();
			String line = br.readLine();
			while (line != null)
			{
				sb.append(line);
				sb.append("/n"); //$NON-NLS-1$
				line = br.readLine();
			}
			String everything = sb.toString();
			for (int i = 0; i < testCases.length; i += 4)
			{
				String text = (String)testCases[i+2];
				boolean found = (everything.indexOf(text) > -1);
				assertTrue("Log File contains:" + text,found);
			}
		}
		catch (IOException io)
		{
			io.printStackTrace();
			fail("Error reading log file: " + io);
		}
		finally
		{
			try
			{
				if (br != null)
				{
					br.close();
				}
			}
			catch (IOException io)
			{
				fail("Error closing log file: " + io);
			}
		}
	}

	public void testGetSize()
	{
		// This logger reports -1 as its size.
		assertEquals("Log size",-1,midasToJavaLogger.getSize());
	}

	public void testClose()
	{
		midasToJavaLogger.close();
		// Asserting true only records that close() returned without throwing.
		assertTrue("No errors calling close()",true);
	}

	public void testFlush()
	{
		midasToJavaLogger.flush();
		assertTrue("No errors calling flush()",true);
	}

	public void testSaveOff()
	{
		midasToJavaLogger.saveOff();
		assertTrue("No errors calling saveOff()",true);
	}

	public void testOpen()
	{
		// The Runnable lets assertException call open(..) and check that it throws
		// UnsupportedOperationException.
		assertException("UnsupportedOperationException calling open(..)"
			,UnsupportedOperationException.class
			,new Runnable() { @Override public void run() { midasToJavaLogger.open("abc123"); }}
		);
	}

	/**
	 * Temporary Handler for junit test cases
	 */
	private static final class TempHandler
	extends Handler
	{
		/**
		 * Accumulates every record passed to publish; the test reads and clears it after each row.
		 */
		ArrayList<LogRecord> records = new ArrayList<LogRecord>();

		TempHandler()
		{
			super.setLevel(Level.ALL);
		}

		@Override
		public void close()
		{
			//NOOP
		}

		@Override
		public void flush()
		{
			//NOOP
		}

		@Override
		public void publish(LogRecord record)
		{
			// Stores each record as is, without level or filter checks, so only the logger's own
			// settings decide what arrives.
			records.add(record);
		}
	}
}
// -----------------------------------------------------------------------------
