/*
 * Checks that Java serialization of a WHTabPanel throws UnsupportedOperationException with a
 * message naming WHTabPanel. The panel is built with the test's Midas, nulls, an empty string and
 * zero. It is then written to a temp file and, if writing succeeds, read back. Finishing without
 * that exception, or throwing any other, fails the test.
 */
package nxm.ucl.test.junit.libg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import nxm.sys.lib.Midas;
import nxm.sys.test.junit.NMTestCase;
import nxm.ucl.libg.WHTabPanel;

public final
class
WHTabPanelTest
extends	NMTestCase
{

//	main
//=================================================================

	public
	WHTabPanelTest(final String name)
	{
		this(name,(Midas)null);
	}

	public
	WHTabPanelTest(final String name, final Midas midas)
	{
		super(name,midas);
	}

// test methods
//
//=================================================================

	public
	void
	testUnserializable()
	{
		// ----- first create an unserializable object -----
		WHTabPanel tw1 = new WHTabPanel(getMidas(),null,null,null,null,"",0);

		// ----- then try to serialize it, which should generate a UOE -----
		File	sf	=	null;
		try
		{
			// The temp file is created inside the try, so an IOException here lands in the generic
			// catch and fails the test.
			sf	=	File.createTempFile("whtabpanelserializationtest","temp");

			FileOutputStream	sfos	=	new FileOutputStream(sf);
			ObjectOutputStream	oos	=	new ObjectOutputStream(sfos);
			oos.writeObject(tw1);
			oos.flush();
			sfos.close();

			FileInputStream	sfis	=	new FileInputStream(sf);
			ObjectInputStream	ois	=	new ObjectInputStream(sfis);
			ois.readObject();
			sfis.close();
			// fail throws an Error, so the Exception catch below does not absorb it.
			fail("Expected UnsupportedOperationException when serializing WHTabPanel");
		}
		catch (UnsupportedOperationException uoe)
		{
			assertEquals(	"WHTabPanel can not serialize unserializable class",
					"java.lang.UnsupportedOperationException: nxm.ucl.libg.WHTabPanel does NOT currently support Java Serialization",uoe.toString());
		}
		catch (Exception e)
		{
			fail("Unexpected Exception during serialization:"+e);
		}
		finally	{sf.delete();}
	}

}
