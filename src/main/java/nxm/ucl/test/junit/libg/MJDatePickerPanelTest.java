/*
 * Checks that writing an MJDatePickerPanel with Java serialization throws
 * UnsupportedOperationException. setUp records whether the shell is headless, and in that case the
 * test returns early with an info message. Otherwise it writes the panel to a temp file, reads it
 * back, and compares the exception text, which names MJTimeSpinnerModel rather than the panel.
 */
package nxm.ucl.test.junit.libg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import nxm.sys.lib.Midas;
import nxm.sys.lib.Shell;
import nxm.sys.test.junit.NMTestCase;
import nxm.ucl.libg.MJDatePickerPanel;

import org.junit.Before;

public final
class
MJDatePickerPanelTest
extends	NMTestCase
{

//	main
//=================================================================

	public
	MJDatePickerPanelTest(final String name)
	{
		this(name,(Midas)null);
	}

	public
	MJDatePickerPanelTest(final String name, final Midas midas)
	{
		super(name,midas);
	}

//
//=================================================================




	private	boolean	skippingBecauseHeadless	=	false;

//
//=============================================================

	@Before
	@Override
	public
	void
	setUp()
	{
		// The flag starts false and is set only here; the test checks it to skip its body in
		// headless mode.
		if (Shell.isHeadless())
		{
			skippingBecauseHeadless	=	true;
		}
	}

//
//=============================================================

	public
	void
	testUnserializable()
	{
		if (skippingBecauseHeadless)
		{
			getMidas().info("Skipping testUnserializable because HEADLESS");
			return;
		}
		// ----- create an unserializable object -----
		MJDatePickerPanel	panel1	=	new MJDatePickerPanel(null,null,null);

		// ----- try to serialize it, which should generate a UOE -----
		File	sf	=	null;
		try
		{
			sf	=	File.createTempFile("mjdatepickerpanelserializationtest","temp");

			FileOutputStream	sfos	=	new FileOutputStream(sf);
			ObjectOutputStream	oos	=	new ObjectOutputStream(sfos);
			// The exception is expected from this write; the flush, close and read-back below run
			// only if writing succeeds.
			oos.writeObject(panel1);
			oos.flush();
			sfos.close();

			FileInputStream	sfis	=	new FileInputStream(sf);
			ObjectInputStream	ois	=	new ObjectInputStream(sfis);
			ois.readObject();
			sfis.close();
			// Reached only when no exception occurs; fail throws an Error, so the Exception catch
			// below does not absorb it.
			fail("MJDatePickerPanel serialized without an UnsupportedOperationException");
		}
		catch (UnsupportedOperationException uoe)
		{
			assertEquals(	"MJDatePickerPanel can not serialize unserializable class",
					"java.lang.UnsupportedOperationException: nxm.ucl.libg.MJTimeSpinnerModel does NOT currently support Java Serialization",uoe.toString());
		}
		catch (Exception e)
		{
			// Any other exception, such as an IOException from the temp file, fails the test.
			fail("Unexpected Exception during serialization:"+e);
		}
		finally	{sf.delete();}
	}

}
