import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad SDK's VservManager. It shows no ad: showAtStart sets startMainApp and hands
 * straight over to the MIDlet's constructorMainApp and startMainApp. The settings are not read.
 */
public class VservManager {

    public static boolean startMainApp = false;

    private final MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    public void showAtStart() {
        startMainApp = true;
        WhoWantsToBeAMillionaire game = (WhoWantsToBeAMillionaire) midlet;
        game.constructorMainApp();
        game.startMainApp();
    }
}
