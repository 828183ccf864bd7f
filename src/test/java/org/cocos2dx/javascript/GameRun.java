/*
 * Boots the game in the same way as GameTestBase. After each command it idles for about one second
 * and opens every screen the program starts, so the last screen opened is reported as the front
 * one.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.rensara.util.ResUtils;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;

/**
 * The run (see README): starts the program, runs the JsBridge commands of -Dcmds in order
 * ("cmd|arg1|arg2;cmd2..."), and prints what each returned, the scripts the engine received, the
 * screen in front and the latest toast. Not a test: surefire runs it only when named with -Dtest.
 */
public class GameRun extends GameTestBase {

    @Test
    public void run() throws Exception {
        Activity front = game;
        for (String line : System.getProperty("cmds", "").split(";")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] parts = line.trim().split("\\|");
            // cmd uses the first four arguments, pads missing ones with null and drops any beyond
            // four.
            String[] args = java.util.Arrays.copyOfRange(parts, 1, parts.length);
            System.out.println(parts[0] + " -> \"" + cmd(parts[0], args) + "\"");
            // The one-second loop lets background answers, and screens started from them, arrive
            // before the next command. front keeps the latest screen opened.
            for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(10)) {
                idle();
                Activity next = openNext();
                front = next != null ? next : front;
            }
        }
        System.out.println("scripts:");
        for (String script : Cocos2dxJavascriptJavaBridge.scripts) {
            System.out.println("  " + script);
        }
        // The page is the fragment in the login frame, looked up only when the front screen is a
        // FragmentActivity.
        Fragment page = front instanceof FragmentActivity
                ? ((FragmentActivity) front).getSupportFragmentManager().findFragmentById(ResUtils.getIdId(front, "eg_new_account_login_frame")) : null;
        System.out.println("screen: " + front.getClass().getName() + (front.isFinishing() ? " (finished)" : "")
                + (page != null ? ", page " + page.getClass().getName() : ""));
        System.out.println("toast: " + toast());
    }
}
