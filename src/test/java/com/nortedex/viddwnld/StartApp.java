/*
 * Runs as a plain Java program: main hands the class to JUnit so that Robolectric's runner can
 * start MainActivity. The single test then prints the home screen's title, blinking text, card
 * labels, address bar and menu items, and asserts nothing.
 */
package com.nortedex.viddwnld;

import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.nortedex.viddwnld.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app under Robolectric, the phone here, and prints its home screen (see README). Not a test. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Each failure's stack trace is printed first; the exit code is then 0 when showHome ran
     * without failure and 1 otherwise.
     */
    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void showHome() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs the work posted to the main looper, so the printed views reflect the finished
        // start.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Title: " + activity.getTitle());
        System.out.println("Blinking: " + activity.blinkText.getText());
        // The cards are the children of fkCard's parent, and each card's first child is its label.
        ViewGroup cards = (ViewGroup) activity.fkCard.getParent();
        for (int i = 0; i < cards.getChildCount(); i++) {
            System.out.println("Card: " + ((TextView) ((ViewGroup) cards.getChildAt(i)).getChildAt(0)).getText());
        }
        System.out.println("Address bar: \"" + activity.addressBar.getText() + "\"");
        Menu menu = ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Items the activity has hidden are still listed, marked as hidden.
            System.out.println("Menu item: " + menu.getItem(i).getTitle() + (menu.getItem(i).isVisible() ? "" : " (hidden)"));
        }
    }
}
