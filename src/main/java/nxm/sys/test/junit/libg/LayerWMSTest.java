package nxm.sys.test.junit.libg;

import nxm.sys.lib.Midas;
import nxm.sys.lib.Table;
import nxm.sys.libg.LayerWMS;
import nxm.sys.test.junit.NMTestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * This is a set of tests for the public methods in the LayerWMS class.
 *
 */
public class LayerWMSTest extends NMTestCase {
	

	private LayerWMS lwms;
	/**
	 * 
	 * @param methodName name of a test method for this test class to instantiate
	 */
	public LayerWMSTest(String methodName) {
		this(methodName,null);
	}
	/**
	 * 
	 * @param methodName name of a test method for this test class to instantiate
	 * @param midas mainwin
	 */
	public LayerWMSTest(String methodName,Midas midas) {
		super(methodName,midas);
	}
	
	/**
	 * Sets up the test fixture. Called before every test case method.
	 */
	@Override
	@Before
	public void setUp() {
		lwms = new LayerWMS();
		

	}
	
	@Test
	public void testSetByNameCRSs() {
		String crs84Name = "CRS:84";
		String epsg4269Name = "EPSG:4269";
		String epsg4326Name = "EPSG:4326";
		
		Table crs84Table = new Table("{NAME=\"CRS:84\",X=\"longitude\",Y=\"latitude\",Z=\"none\",ALLOW=\"true\"}");
		Table crs83Table = new Table("{NAME=\"CRS:83\",X=\"longitude\",Y=\"latitude\",Z=\"none\",ALLOW=\"true\"}");
		Table crs27Table = new Table("{NAME=\"CRS:27\",X=\"longitude\",Y=\"latitude\",Z=\"none\",ALLOW=\"true\"}");
		Table crs88Table = new Table("{NAME=\"CRS:88\",X=\"none\",Y=\"none\",Z=\"altitude\",ALLOW=\"true\"}");
		// The two EPSG entries put latitude on X; the CRS entries put longitude on X.
		Table epsg4269Table = new Table("{NAME=\"EPSG:4269\",X=\"latitude\",Y=\"longitude\",Z=\"none\",ALLOW=\"true\"}");
		Table epsg4326Table = new Table("{NAME=\"EPSG:4326\",X=\"latitude\",Y=\"longitude\",Z=\"none\",ALLOW=\"true\"}");
		
		// Each call to setByNameCRSs replaces the whole CRS table, and entries are keyed CRS_n in
		// the order given.
		String expTblStr = "";
		
		lwms.setByNameCRSs(crs84Name);
		expTblStr = "{CRS_0="+crs84Table.toString()+"}";
		assertEquals(lwms.getCoordRefSystems().toString(), expTblStr.toString());

		lwms.setByNameCRSs(crs84Name+","+epsg4269Name+","+epsg4326Name);
		expTblStr = "{CRS_0="+crs84Table.toString()+",CRS_1="+epsg4269Table.toString()+",CRS_2="+epsg4326Table.toString()+"}";
		assertEquals(lwms.getCoordRefSystems().toString(), expTblStr.toString());

		// An empty name list yields the full default set, in this fixed order with EPSG:4326
		// first; the assertion compares exact toString output.
		lwms.setByNameCRSs("");
		expTblStr = "{CRS_0="+epsg4326Table.toString()+",CRS_1="+crs84Table.toString()+",CRS_2="+crs83Table.toString()+",CRS_3="+crs27Table.toString()+",CRS_4="+crs88Table.toString()+",CRS_5="+epsg4269Table.toString()+"}";
		assertEquals(lwms.getCoordRefSystems().toString(), expTblStr.toString());
		
		
		
	}
	
	
	@After
    public void  tearDown() {
		// Runs after each test so that the layer's resources are released.
		lwms.close();
	}

}
