/*
 * Supplies a CCScene: the cached static scene if it is set, or otherwise a new scene holding a
 * fresh IntroScene layer.
 */
package com.ralverix.spiderrider.scenes;

import org.cocos2d.layers.CCScene;

public class NodeScene extends CCScene
{
    private static CCScene scene = null;

    public static CCScene scene()
    {
        CCScene scene;
        if (NodeScene.scene == null)
        {
            scene = CCScene.node();
            IntroScene introLayer = new IntroScene();
            scene.addChild(introLayer);
        }
        else
        {
            scene = NodeScene.scene;
        }
        return scene;
    }
}
