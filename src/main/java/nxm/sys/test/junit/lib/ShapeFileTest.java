/*
 * Checks the shape reader against a world country fixture. It covers the shape count, one shape's
 * attribute table, point containment, nearness within a distance, and lookups of every shape near
 * or containing a point. setUp opens a fresh reader before each test and tearDown closes it, so
 * the shp field is usable only between them. Tests pick shapes by fixed index into getShapes(),
 * and the assertions tie index 20 to Brazil, 119 to Mexico and 208 to the United States.
 */
package nxm.sys.test.junit.lib;

import java.util.List;

import nxm.sys.lib.Midas;
import nxm.sys.lib.Position;
import nxm.sys.lib.ShapeFile;
import nxm.sys.lib.ShapeFile.Shape;
import nxm.sys.test.junit.NMTestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Tests for nxm.sys.lib.ShapeFile.
 */
public class ShapeFileTest extends NMTestCase
{
	/**
	 * The reader every test method queries, replaced by setUp before each test.
	 */
	private ShapeFile shp;

	/**
	 * Constructor for ShapeFileTest
	 * @param methodName name of the method being tested
	 */
	public ShapeFileTest(String methodName) {
		this(methodName,null);
	}
	/**
	 * Constructor for ShapeFileTest
	 * @param methodName name of the method being tested
	 * @param midas an existing Midas
	 */
	public ShapeFileTest(String methodName, Midas midas) {
		super(methodName,midas);
	}
	/**
	 * Sets up the test fixture. (Called before every test case method.)
	 */
	@Override
	@Before
	public void setUp() {
		shp = new ShapeFile(getMidasContext(), urlSysTest + "worldtestfile.shp");
		// The reader is opened here so that each test can query it straight away.
		shp.open();
	}

	/**
	 * Tests ShapeFile.getAllShapes.
	 */
	@Test
	public void testGetAllShapes() {
		List<Shape> shapes = shp.getAllShapes();
		// The fixture is expected to yield exactly 246 shapes.
		assertEquals(urlSysTest + "worldtestfile.shp should hold 246 shapes", 246, shapes.size());
	}

	/**
	 * Tests Shape.getDataTable.
	 */
	@Test
	public void testGetDataTable(){
		// Codes and names compare as Strings, while POPULATION, LONGITUDE and LATITUDE compare as
		// Doubles, so the table must hold those fields as numbers rather than text.
		Shape shape = shp.getShapes()[20];
		assertEquals("FIPS is BR", "BR",shape.getDataTable().get("FIPS"));
		assertEquals("country code is BR","BR",shape.getDataTable().get("CODE"));
		assertEquals("3 letter country code is BRA","BRA",shape.getDataTable().get("CODE_3"));
		assertEquals("Country name is Brazil","Brazil",shape.getDataTable().get("NAME"));
		assertEquals("Brazil POPULATION=186830759.0",186830759.0,shape.getDataTable().get("POPULATION"));
		assertEquals("Brazil LONGITUDE=-53.089",-53.089,shape.getDataTable().get("LONGITUDE"));
		assertEquals("Brazil LATITUDE=-10.772",-10.772,shape.getDataTable().get("LATITUDE"));
	}

    /**
     * Tests Shape.contains().
     */
    @Test
    public void testContains() {
        Position pos = new Position();
        // Latitude -10.0 and longitude -45.0 lie inside Brazil's polygon and outside the United
        // States one.
        pos.setGeo(0, -10.0, -45.0);
        assertTrue("The point is within Brazil", shp.getShapes()[20].contains(pos));
        assertFalse("The point is not within the United States", shp.getShapes()[208].contains(pos));
    }

	@Test
	public void testIsNear()
	{
		Shape shapeUS = shp.getShapes()[208];
		Shape shapeMex = shp.getShapes()[119];
		Shape shapeBra = shp.getShapes()[20];

		// This offshore point is outside the US polygon yet within 10000, a distance the assertion
		// message gives in meters.
		Position pos = Position.fromGeo(0,35.7,-75.5);
		assertTrue("Shape is not within the polygon", !shapeUS.contains(pos));
		assertTrue("Position is within 10000 meters",shapeUS.isNear(pos,10000));

		// This point is far from the US, so it is neither inside nor near.
		pos = Position.fromGeo(0,-33,32);
		assertFalse("Position is not in US",shapeUS.isNear(pos,10000));
		assertFalse("Position is not within 10000 meters",shapeUS.isNear(pos,10000));
		pos = Position.fromGeo(0, -10.0, -45.0);
                assertTrue("The point is within Brazil", shapeBra.contains(pos));
                assertTrue("The point is within Brazil and is near as well.", shp.getShapes()[20].contains(pos));

		// This point lies inside neither the Mexico nor the US polygon but within 10000 of both,
		// so nearness is tested apart from containment.
		pos = Position.fromGeo(0,25.971,-97.124);
		assertFalse("The point is not in Mexico", shapeMex.contains(pos));
		assertFalse("The point is not in the U.S.", shapeUS.contains(pos));
		assertTrue("The point is near the U.S.", shapeUS.isNear(pos, 10000));
		assertTrue("The point is near Mexico.", shapeMex.isNear(pos,10000));
                pos = Position.fromGeo(0,-45,-147);
                assertFalse("The point is not contained in the U.S.", shapeUS.contains(pos));
                assertFalse("The point is not near the U.S.", shapeUS.isNear(pos,10000));

		// check for crossing the date boundary
		pos = Position.fromGeo(0,-45,-179.9);
		// Longitudes close to -180 test the date-line boundary. These southern points must be
		// neither inside nor near the US shape.
		assertFalse("The point is not contained in the U.S.", shapeUS.contains(pos));
                assertFalse("The point is not near the U.S.", shapeUS.isNear(pos,10000));
                pos = Position.fromGeo(0,-45,-179.12);
		assertFalse("The point is not contained in the U.S.", shapeUS.contains(pos));
                assertFalse("The point is not near the U.S.", shapeUS.isNear(pos,10000));
	}
        
        /**
         * getShapesNear takes the same leading 0, latitude, longitude and a distance. The joined
         * names are compared as one string, so the order of the returned list matters too, as in
         * "Germany,Belgium,Luxembourg".
         */
        public void testGetShapesNear() {
          List<Shape> onesNear;
          // a bunch of locations manually checked for inclusion of country
          onesNear = shp.getShapesNear(0, 46.52615215310537, 13.718178651141322, 1000);
          assertEquals("ShapeFile.getShapesNear Austria,Italy,Slovenia:","Austria,Italy,Slovenia",namesOfCountries(onesNear));
          onesNear = shp.getShapesNear(0, 50.12394222425839, 6.132168761864673, 1000);
          assertEquals("ShapeFile.getShapesNear Germany,Belgium,Luxembourg:","Germany,Belgium,Luxembourg",namesOfCountries(onesNear));
          onesNear = shp.getShapesNear(0, 69.06653867858098, 20.593441185442202, 1000);
          assertEquals("ShapeFile.getShapesNear Finland,Norway,Sweden:","Finland,Norway,Sweden",namesOfCountries(onesNear));
          onesNear = shp.getShapesNear(0, 80.79035458051912,-67.61281667308657, 20000);
          assertEquals("ShapeFile.getShapesNear Canada,Greenland:","Canada,Greenland",namesOfCountries(onesNear));
          onesNear = shp.getShapesNear(0, 65.74603520036884,-168.5977216373841, 25000);
          assertEquals("ShapeFile.getShapesNear Russia,United States:","Russia,United States",namesOfCountries(onesNear));
          onesNear = shp.getShapesNear(0, 49.16925226269752, 87.84136733749594, 1000);
          assertEquals("ShapeFile.getShapesNear China,Mongolia,Russia:","China,Mongolia,Russia",namesOfCountries(onesNear));
          onesNear = shp.getShapesNear(0, -17.506803920768824,-69.49732494515018, 1000);
          assertEquals("ShapeFile.getShapesNear Bolivia,Chile,Peru:","Bolivia,Chile,Peru",namesOfCountries(onesNear));
          onesNear = shp.getShapesNear(0, -9.066419269142337, 125.16369014040262, 1000);
          assertEquals("ShapeFile.getShapesNear Indonesia,Timor-Leste:","Indonesia,Timor-Leste",namesOfCountries(onesNear));
          // With a distance of 1 at this point, only the shape containing it is returned.
          onesNear = shp.getShapesNear(0, 19.5, -155.60613071187902, 1);
          assertEquals("ShapeFile.getShapesNear United States:","United States",namesOfCountries(onesNear));
          onesNear = shp.getShapesNear(0,23.05,120.09501056429959,10000);
          assertEquals("ShapeFile.getShapesNear Taiwan:","Taiwan",namesOfCountries(onesNear));
        }
        
        /**
         * Joins the NAME values with commas and no trailing separator. For example, [Russia,
         * United States] gives "Russia,United States", and an empty list gives "".
         */
        private String namesOfCountries(List<Shape> onesNear) {
          String countryNames = "";
          boolean waitingOnFirst = true;
          for (Shape shape : onesNear) {
            String thisCountry = shape.getDataTable().get("NAME").toString();
            if (waitingOnFirst) {
              countryNames = thisCountry;
              waitingOnFirst = false;
            } else {
              countryNames += ","+thisCountry;
            }
          }
          return countryNames;
        }

  /**
   * Tests ShapeFile.getShapesContaining().
   */
  @Test
  public void testGetShapesContaining() {
    // This point is expected to fall inside two shapes, Italy and Vatican City.
    Position vaticanCity = new Position();
    vaticanCity.setGeo(0, 41.9029, 12.4534); 
    List<Shape> shapesForVatican = shp.getShapesContaining(vaticanCity);
    assertEquals(shapesForVatican.size(), 2);
    // No order is assumed, so each name is checked in either slot, and the names are upper-cased
    // so the contains checks ignore case.
    String nameFirst = shapesForVatican.get(0).getDataTable().getS("NAME").toUpperCase();
    String nameSecond = shapesForVatican.get(1).getDataTable().getS("NAME").toUpperCase();
    assertTrue(nameFirst.contains("ITALY") || nameSecond.contains("ITALY"));
    assertTrue(nameFirst.contains("VATICAN") || nameSecond.contains("VATICAN"));
  }

  /**
	 * Tears down the test fixture. (Called after every test case method.)
	 */
	@After
	public void tearDown() {
		// Closes the reader after each test so the next setUp starts with a freshly opened one.
		shp.close();
	}
}
