// Stand-in for the Cocos2d-x engine's Cocos2dxJavascriptJavaBridge: not the real engine (no JavaScript runs);
// evalString keeps every script it was given in `scripts`, so a run or test can show what the JavaScript
// side received (clear it with scripts.clear()).
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());

    public static void evalString(String value) {
        // Scripts are only stored, in call order; the engine would run each one in its JavaScript
        // runtime.
        scripts.add(value);
    }
}
