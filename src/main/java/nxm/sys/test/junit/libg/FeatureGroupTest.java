package nxm.sys.test.junit.libg;

import java.awt.Color;
import java.util.Map;

import nxm.sys.inc.MidasColor;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Shell;
import nxm.sys.lib.Table;
import nxm.sys.libg.Feature;
import nxm.sys.libg.FeatureGroup;
import nxm.sys.libg.MPlot;
import nxm.sys.test.junit.NMTestCase;

public class FeatureGroupTest extends NMTestCase {

    /** Constructor for FeatureGroupTest. */
    public FeatureGroupTest (String methodName) {
        this (methodName, null);
    } // end Constructor

    /** Constructor for FeatureGroupTest. */
    public FeatureGroupTest (String methodName, Midas midas) {
        super(methodName, midas);
    } // end Constructor

    /**
     * Features get their group from setGroup before addFeature. MPlot builds one FeatureGroup per
     * distinct group name, so these 20 features yield the META_EVEN and META_ODD groups looked up
     * below.
     */
    public void testStandardUsageExample1() {

        // Opening an MPlot needs a display, so under a headless shell the test returns early and
        // passes without checking anything.
        if (Shell.isHeadless()) {
            getMidas().info("Skipping testStandardUsageExample1 because HEADLESS");
            return;
        } // end if

        MPlot MP = new MPlot("testMPlot",null);
        MP.open();

        Color regular = MidasColor.MODERATE_BLUE;
        Color darker = regular.darker();

        Feature[] metaFeats = new Feature[20];

        // Add all the features for the even numbers
        for (int ii = 0; ii < metaFeats.length ; ii+=2) {
            metaFeats[ii] = new Feature();
            metaFeats[ii].setName     ("METAFEAT"+ii);
            metaFeats[ii].setGroup    ("META_EVEN");
            MP.addFeature("METAFEAT"+ii,metaFeats[ii]);
        } // end for ii

        // Add all the features for the odd numbers
        for (int ii = 1; ii < metaFeats.length ; ii+=2) {
            metaFeats[ii] = new Feature();
            metaFeats[ii].setName     ("METAFEAT"+ii);
            metaFeats[ii].setGroup    ("META_ODD");
            MP.addFeature("METAFEAT"+ii,metaFeats[ii]);
        } // end for ii

        Map<String,FeatureGroup> featureGroups = MP.getFeatureGroups();

        Table lineTable = new Table();

        FeatureGroup evenMetaGroup = featureGroups.get("META_EVEN");  // Note: This group was created when the METAFEAT was given a group name.
        lineTable.setKey("COLOR", regular);
        evenMetaGroup.setLine(lineTable);

        Table generalAttributesTable = new Table("{ENABLE=-GLOBAL}");
        evenMetaGroup.setFeatureAttributes(generalAttributesTable);

        FeatureGroup oddMetaGroup = featureGroups.get("META_ODD");  // Note: This group was created when the METAFEAT was given a group name.
        // lineTable and generalAttributesTable are edited again after the even group has been
        // given them. The even assertions still expect regular and no GLOBAL bit, so a group must
        // take the values when they are set and not follow later edits. The odd group gets only a
        // line, so its features are expected to keep the GLOBAL bit.
        generalAttributesTable.put("ENABLE","GLOBAL");
        lineTable.setKey("COLOR", darker);
        generalAttributesTable.put("LINE",lineTable);
        oddMetaGroup.setLine(lineTable);

        // Assertions to check the features
        for (int ii = 0; ii < metaFeats.length ; ii+=2) {
            assertEquals("Even metaFeat["+ii+"] color set properly", regular, metaFeats[ii].getLine().getColor());
            // Bit 0x01 of getEnable() is what these checks read as the GLOBAL flag.
            assertEquals("Even metaFeat["+ii+"] ENABLE=-GLOBAL set properly", false, (metaFeats[ii].getEnable() & 0x01) == 1);
        } // end for ii

        // Check the features for the odd numbers
        for (int ii = 1; ii < metaFeats.length ; ii+=2) {
            assertEquals("Odd metaFeat["+ii+"] color set properly", darker, metaFeats[ii].getLine().getColor());
            assertEquals("Even metaFeat["+ii+"] ENABLE=GLOBAL set properly", true, (metaFeats[ii].getEnable() & 0x01) == 1);
        } // end for ii

    } // end testStandardUsageExample1

    public void testStandardUsageExample2() {

        if (Shell.isHeadless()) {
            getMidas().info("Skipping testStandardUsageExample2 because HEADLESS");
            return;
        } // end if

        MPlot MP = new MPlot("testMPlot",null);
        MP.open();

        Color regular = MidasColor.MODERATE_BLUE;
        Color darker = regular.darker();

        Feature[] metaFeats = new Feature[20];

        // Each feature gets its own color before it joins METAGROUP.
        for (int ii = 0; ii < metaFeats.length ; ii++) {
            metaFeats[ii] = new Feature();
            metaFeats[ii].setName("METAFEAT"+ii);
            metaFeats[ii].setGroup("METAGROUP");
            Color metaColor = ii % 2 == 0 ? regular : darker;
            metaFeats[ii].getLine().setColor(metaColor);
            MP.addFeature("METAFEAT"+ii, metaFeats[ii]);
        } // end for ii

        Map<String,FeatureGroup> featureGroups = MP.getFeatureGroups();

        FeatureGroup metaGroup = featureGroups.get("METAGROUP");
        Table generalAttributesTable = new Table("{ENABLE=-GLOBAL}");
        // Setting only ENABLE on the group must leave the per-feature colors alone. It must also
        // clear the GLOBAL bit on all 20 features, odd ones included.
        metaGroup.setFeatureAttributes(generalAttributesTable);

        // Assertions to check the features
        for (int ii = 0; ii < metaFeats.length ; ii+=2) {
            assertEquals("Even metaFeat["+ii+"] color set properly", regular, metaFeats[ii].getLine().getColor());
            assertEquals("Even metaFeat["+ii+"] ENABLE=-GLOBAL set properly", false, (metaFeats[ii].getEnable() & 0x01) == 1);
        } // end for ii

        // Check the features for the odd numbers
        for (int ii = 1; ii < metaFeats.length ; ii+=2) {
            assertEquals("Odd metaFeat["+ii+"] color set properly", darker, metaFeats[ii].getLine().getColor());
            assertEquals("Even metaFeat["+ii+"] ENABLE=GLOBAL set properly", false, (metaFeats[ii].getEnable() & 0x01) == 1);
        } // end for ii

    } // end testStandardUsageExample2

} // end FeatureGroupTest
