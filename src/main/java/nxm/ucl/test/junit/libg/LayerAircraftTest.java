package nxm.ucl.test.junit.libg;

import java.awt.Color;
import java.awt.image.BufferedImage;

import nxm.sys.lib.Midas;
import nxm.sys.lib.Table;
import nxm.sys.libg.MPlot;
import nxm.sys.test.junit.NMTestCase;
import nxm.ucl.libg.LayerAircraft;

/** The aircraft layer draws each channel at its LAT/LON in its COLOR, at most once a second. */
public class LayerAircraftTest extends NMTestCase {

	public LayerAircraftTest(String name) { this(name, (Midas)null); }

	public LayerAircraftTest(String name, Midas midas) { super(name, midas); }

	static Table aircraft(double lat, double lon) {
		Table t = new Table();
		t.put("CHANNEL", "7");
		t.put("GCS", "G1");
		t.put("LAT", lat);
		t.put("LON", lon);
		t.put("ALT", 0.0);
		t.put("HEAD", 90.0);
		t.put("COLOR", "#FF0000");
		return t;
	}

	static int draw(LayerAircraft layer, int x, int y) {
		BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		// The layer draws into this image.
		layer.MP.gc = img.createGraphics();
		layer.draw(0);
		// RGB without alpha; 0 is the black of a fresh image.
		return img.getRGB(x, y) & 0xFFFFFF;
	}

	public void testDrawAndThrottle() {
		LayerAircraft layer = new LayerAircraft();
		layer.MP = new MPlot("map", null);
		layer.MP.setSize(200, 200);
		layer.MP.setXBounds(0, 20);
		// 0..20 over 200 px gives 10 px per degree.
		layer.MP.setYBounds(0, 20);

		// lon 10, lat 10 = pixel 100,100: the symbol, heading east, covers 103,100
		layer.updateAircraft(aircraft(10, 10));
		assertEquals(Color.red.getRGB() & 0xFFFFFF, draw(layer, 103, 100));

		layer.updateAircraft(aircraft(15, 5));           // within the same second: dropped
		assertEquals(Color.red.getRGB() & 0xFFFFFF, draw(layer, 103, 100));
		// Lon 5, lat 15 maps to 50,50 (y grows downward). Still black there, so the update was
		// dropped.
		assertEquals(0, draw(layer, 53, 50));
	}
}
