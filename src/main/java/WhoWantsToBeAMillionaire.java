/*
 * MIDlet entry point that shows an ad screen before the game. Until VservManager.startMainApp is
 * true, startApp builds the ad settings table once and hands it to VservManager.showAtStart. After
 * that, startApp starts a thread on the MillionaireCanvas singleton and makes the canvas the
 * current display. constructorMainApp stores this MIDlet in instance and in the canvas.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class WhoWantsToBeAMillionaire extends MIDlet {
	
	private Display display;
	public static WhoWantsToBeAMillionaire instance;
	private static MillionaireCanvas gameScreen;

	static Hashtable configHashTable;
	static MIDlet vservMidlet;

	/**
	 * Keeps repeated startApp calls from creating the ad manager more than once before the game
	 * starts.
	 */
	static boolean isStartInstanceRunning = false;
	
    public void startMainApp() {
        try  {
            display = Display.getDisplay(this) ;
            Thread mainAppThread = new Thread( MillionaireCanvas.getInstance() ) ;
            mainAppThread.start() ; // this calls MillionaireCanvas.run( )
            display.setCurrent( MillionaireCanvas.getInstance() ) ;
        }
        catch ( Exception ex ) {
        }
    }
    public void pauseMainApp() {
    	
    }
    
    public void destroyApp(boolean unconditional) 
    {
        // Clear any cached data with the Garbage Collector.
        System.gc() ;
        // Uses instance, so constructorMainApp must have run first.
        Display.getDisplay(instance).setCurrent(null) ;
    }
    public void pauseApp() {
        // Pause is forwarded only once the game has started.
        if(!VservManager.startMainApp) return;
        pauseMainApp();
    }
    public void constructorMainApp() {
        try  {
            instance = this ;
            gameScreen = MillionaireCanvas.getInstance() ;
            MillionaireCanvas.midlet = this ;
    	} catch ( Exception ex ) { }
    }

    protected void startApp() {
    	if(VservManager.startMainApp){
    		startMainApp();
    		return;
    	}
    	if(isStartInstanceRunning){
    		return;
    	}
    	isStartInstanceRunning = true;
		
		// Settings are passed as string key/value pairs; supportedScreens lists width x height
		// sizes separated by '|'.
		configHashTable = new Hashtable();
		configHashTable.put("staticAdOnlyOnFailure", "false");
		configHashTable.put("staticAdTemplate", "staticAd_start.txt");
		configHashTable.put("zoneId","YOUR_ZONE_ID");
		configHashTable.put("viewMandatory", "true");
		configHashTable.put("staticAdPosition", "0");
		configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
		configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
		configHashTable.put("showAds", "true");
		
		
		VservManager vservManager = new VservManager(this, configHashTable);
		vservManager.showAtStart();
		
    }
}
