/*
 * MIDlet entry point. The constructor builds one GameCanvas and one GameThread on the same Display
 * and records the static instance that getInstance returns, and startApp starts both. quit clears
 * canvas.alive. destroyApp then drops both references and clears the display, and the platform is
 * told the MIDlet is destroyed.
 */
package Hunter;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Hunter_2 extends MIDlet{
	protected Display display = null;
	private GameCanvas canvas = null;
	GameThread gameThread=null;
	private static Hunter_2 instance = null;
	public Hunter_2() 
	{
		display = Display.getDisplay(this);	
		canvas = new GameCanvas(display,this);		
		instance = this;
		gameThread=new GameThread(display, canvas,this);
	}

	public void startApp()
	{
		canvas.start();	
		gameThread.start();
	}
	public static Hunter_2 getInstance()
	{
        return instance;
    }	
	/**
	 * canvas.alive must be cleared before destroyApp, because destroyApp drops the canvas
	 * reference.
	 */
	public void quit()
	{
		canvas.alive=false;
		System.out.println("1");
		destroyApp(true);
		System.out.println("2");
		notifyDestroyed();
		System.out.println("3");
	}	
		public void pauseApp()
	{}
	
	public void destroyApp(boolean unconditional)
	{
		System.out.println("4");
		canvas=null;
		System.out.println("5");
		gameThread=null;
		System.out.println("6");		
		display.setCurrent(null);
		System.out.println("7");
		notifyDestroyed();
		System.out.println("8");
	}
}
