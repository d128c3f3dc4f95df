/*
 * Checks how UbiConstants.getDeviceName joins the maker and model and capitalises the result.
 */
package org.calranor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class UbiConstantsTest
{
    @Test
    public void deviceNameNamesTheMakerOnceAndCapitalised()
    {
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("acme X1");
        assertEquals("Acme X1", UbiConstants.getDeviceName());

        // If the model does not start with the maker, the capitalised maker is put in front of it.
        ShadowBuild.setModel("X1");
        assertEquals("Acme X1", UbiConstants.getDeviceName());

        // The prefix check is case-sensitive: a capitalised maker does not match the lower-case
        // start of the model, so the maker appears twice.
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("acme X1");
        assertEquals("Acme acme X1", UbiConstants.getDeviceName());
    }
}
