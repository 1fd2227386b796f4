/*
 * Maps an <iconad> element onto four public attributes: small icon, selected small icon, large
 * icon and link. sanitize reports true only when all four are non-empty. It checks them in order
 * and stops at the first empty one; null counts as empty through TextUtils.isEmpty.
 */
package de.meldalio.fuelcompanion.model;

import android.text.TextUtils;

import net.selsavik.android.lib.datadownloading.model.KwModel;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "iconad", strict = false)
public class IconAd extends KwModel {

    @Attribute(name = "iconsmall", required = false)
    public String iconSmall;

    @Attribute(name = "iconsmallselected", required = false)
    public String iconSmallSelected;

    @Attribute(name = "iconlarge", required = false)
    public String iconLarge;

    @Attribute(name = "link", required = false)
    public String link;

    @Override
    public boolean sanitize() {
        boolean result = true;
        if (TextUtils.isEmpty(iconSmall)) {
            result = false;
        } else if (TextUtils.isEmpty(iconSmallSelected)) {
            result = false;
        } else if (TextUtils.isEmpty(iconLarge)) {
            result = false;
        } else if (TextUtils.isEmpty(link)) {
            result = false;
        }
        return result;
    }
}
