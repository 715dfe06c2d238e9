package nxm.sys.test.junit.libg;

import java.awt.Color;
import java.util.Arrays;

import nxm.sys.lib.Midas;
import nxm.sys.libg.MColor;
import nxm.sys.test.junit.NMTestCase;

/**
 * Tests nxm.sys.libg.MColor
 */
public final class MColorTest extends NMTestCase {
  /**
   * 
   * @param methodName name of a test method for this test class to instantiate
   */
  public MColorTest(String methodName) {
    this(methodName,null);
  }
  /**
   * 
   * @param methodName name of a test method for this test class to instantiate
   * @param midas mainwin
   */
  public MColorTest(String methodName,Midas midas) {
    super(methodName,midas);
  }
  /**
   * Test of getColor method, of class MColor.
   */
  public void testGetColor() {
  }

  /**
   * Test of getColorByIndex method, of class MColor.
   */
  public void testGetColorByIndex() {
  }

  /**
   * Test of toString method, of class MColor.
   * Tests output for black, gray, an opaque and a translucent color.
   * See {@link MColor#toString(java.awt.Color)}.
   */
  public void testToString() {
    // create array of colors to test
    Color[] inputColors = {
      Color.black,
      new Color(128, 128, 128,255),
      new Color(0x85,0x80,0xd3,0xff),
      new Color(0x85,0x80,0xd3,0x80)
    };

    // set the expected output strings for each color
    String[] resultStrings = {
      "black",
      "gray",
      "#8580d3",
      "#808580d3"
    };

    // loop through the arrays to see if the behavior matches
    for (int index = 0; index < inputColors.length; index++) {
      String expResult = resultStrings[index];
      String color2String;
      color2String = MColor.toString(inputColors[index]);

      assertEquals("Test toString should be "+expResult,expResult,color2String);
    }
  }

  /**
   * Test of reverseColorMap method, of class MColor.
   * Tests that reverse of colors of arrays of different length work
   * See {@link MColor#reverseColorMap(java.awt.Color[] colorMap)}.
   */
  public void testReverseColorMap() {
    // create array of colors to test
    Color[] inputColorsEven = {
      Color.black,
      Color.blue,
      Color.red,
      Color.yellow,
      Color.green,
      Color.white
    };

    // set the expected reverse array of colors
    Color[] ExpColorsEven = {
      Color.black,
      Color.white,
      Color.green,
      Color.yellow,
      Color.red,
      Color.blue,
    };
    Color[] inputColorsOdd = {
      Color.black,
      Color.red,
      Color.yellow,
      Color.green,
      Color.white
    };

    // set the expected reverse array of colors
    Color[] ExpColorsOdd = {
      Color.black,
      Color.white,
      Color.green,
      Color.yellow,
      Color.red,
    };
    Color[] tempEven = MColor.reverseColorMap(inputColorsEven);
    assertTrue("Reverse colors for even length array",Arrays.equals(tempEven,ExpColorsEven));
    Color[] tempOdd = MColor.reverseColorMap(inputColorsOdd);
    assertTrue("Reverse colors for odd length array",Arrays.equals(tempOdd,ExpColorsOdd));

  }

  /**
   * Test of getLegacyColor method, of class MColor.
   */
  public void testGetLegacyColor() {
    // The 0x, 0X and # prefixes must all parse the same way, with the first byte read as alpha.
    String[] inputStrings = {
      "0x7fffdd11",
      "#7fffdd11",
      "#ffffdd11",
      "0Xffffdd11",
      "#00ffdd11",
      "0X00ffdd11"
    };
    // An alpha of ff is dropped from the output, while 00 is kept, so a fully transparent color
    // keeps its alpha byte.
    String[] resultStrings = {
      "#7fffdd11",
      "#7fffdd11",
      "#ffdd11",
      "#ffdd11",
      "#00ffdd11",
      "#00ffdd11"
    };
    Color color;
    String color2String;
    for(int ii=0; ii<inputStrings.length; ii++) {
      color = MColor.getColor(inputStrings[ii]);
      color2String = MColor.toString(color);
      String expResult = resultStrings[ii];
      assertEquals("Color hex string should be '"+expResult+"'",expResult,color2String);
    }
  }

  /**
   * Test of colorDifference method, of class MColor.
   * Tests that color differences are correct for, black/white, gray/(light/dark),
   * pink/cyan, pink/magenta, pink/red, blue/green, blue/ darkerBlue.
   * See {@link MColor#colorDifference(java.awt.Color, java.awt.Color)}.
   */
  public void testColorDifference() {
    Color[] testInputPairs ={
      Color.black, Color.white,
      Color.gray, Color.lightGray,
      Color.gray, Color.darkGray,
      Color.lightGray, Color.darkGray,
      Color.pink, Color.cyan,
      Color.pink, Color.magenta,
      Color.pink, Color.red,
      Color.blue, Color.green,
      Color.blue, Color.blue.darker()
    };
    // expected RGB distance of each pair, relative to the maximum RGB distance (black/white = 1.0)
    double[] expColorDiffs = {
      1.0,
      0.25098,
      0.25098,
      0.50196,
      0.631624,
      0.435659,
      0.56034,
      0.816496,
      0.174337
    };
    // The expected values are rounded to about six digits, so an exact match cannot be used.
    double tolerance = 1.E-6;
    // Pairs are stored flat in the array, so pair ii/2 uses the entries at ii and ii+1.
    for(int ii=0; ii<testInputPairs.length; ii+=2) {
      Color color1, color2;
      color1 = testInputPairs[ii];
      color2 = testInputPairs[ii+1];
      // A color compared with itself must give exactly 0, and swapping the arguments must give the
      // same value.
      double color1Diff = MColor.colorDifference(color1,color1);
      double color12Diff = MColor.colorDifference(color1,color2);
      double color21Diff = MColor.colorDifference(color2,color1);
      assertEquals("Same color difference is zero for "+color1,0.0,color1Diff,0.0);
      assertEquals("color 1,2 difference for "+color1+" , "+color2,expColorDiffs[ii/2],color12Diff,tolerance);
      assertEquals("color 2,1 difference for "+color2+" , "+color1,expColorDiffs[ii/2],color21Diff,tolerance);
    }
  }

}
