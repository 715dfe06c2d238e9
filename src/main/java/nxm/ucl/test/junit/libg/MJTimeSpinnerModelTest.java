/*
 * Checks that Java serialization of a new MJTimeSpinnerModel throws UnsupportedOperationException
 * with the exact expected message. The test writes the model to a temp file and reads it back if
 * writing succeeds. Finishing without that exception, or throwing any other exception, counts as
 * failure.
 */
package nxm.ucl.test.junit.libg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import nxm.sys.lib.Midas;
import nxm.sys.test.junit.NMTestCase;
import nxm.ucl.libg.MJTimeSpinnerModel;

public final
class
MJTimeSpinnerModelTest
extends	NMTestCase
{

// main
//
//=================================================================

	public
	MJTimeSpinnerModelTest(final String name)
	{
		this(name,(Midas)null);
	}

	public
	MJTimeSpinnerModelTest(final String name, final Midas midas)
	{
		super(name,midas);
	}

//=================================================================

	public
	void
	testUnserializable()
	{
		// ----- create an unserializable object -----
		MJTimeSpinnerModel	tsm1	=	new MJTimeSpinnerModel();

		// ----- try to serialize it, which should generate a UOE -----
		File	sf	=	null;
		try
		{
			sf	=	File.createTempFile("mjtimespinnermodelserializationtest","temp");

			FileOutputStream	sfos	=	new FileOutputStream(sf);
			ObjectOutputStream	oos	=	new ObjectOutputStream(sfos);
			// The exception is expected from this write, before anything is read back.
			oos.writeObject(tsm1);
			oos.flush();
			sfos.close();

			FileInputStream	sfis	=	new FileInputStream(sf);
			ObjectInputStream	ois	=	new ObjectInputStream(sfis);
			ois.readObject();
			sfis.close();
			// fail throws an Error, which the Exception catch below does not absorb.
			fail("Expected UnsupportedOperationException during serialization");
		}
		catch (UnsupportedOperationException uoe)
		{
			// toString yields the class name, a colon and the message, so both the exception type
			// and its text must match exactly.
			assertEquals(	"MJTimeSpinnerModel can not serialize unserializable class",
					"java.lang.UnsupportedOperationException: nxm.ucl.libg.MJTimeSpinnerModel does NOT currently support Java Serialization",uoe.toString());
		}
		catch (Exception e)
		{
			fail("Unexpected Exception during serialization:"+e);
		}
		finally	{sf.delete();}
	}

}
