/*
 * A CCMenu subclass that adds nothing beyond the default constructor.
 */
package com.ralverix.spiderrider.scenes;

import org.cocos2d.menus.CCMenu;

public class NMPanelMenu extends CCMenu
{
    public NMPanelMenu()
    {
        super();
    }
}
