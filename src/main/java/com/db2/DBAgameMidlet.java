/*
 * Serves as the MIDlet entry point: the first startApp creates a GameView on the display, shows it
 * and starts its thread, and bRunning keeps later resumes from building a second view. The static
 * instance lets exit and gotoURL reach the running MIDlet from anywhere; exit clears
 * GameView.running before notifying destruction and then drops instance.
 */
package com.db2;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameView;

public class DBAgameMidlet extends MIDlet{
	
	public static DBAgameMidlet instance;
	public boolean bRunning=false;
	GameView canvas;
	public static Display display;

	public DBAgameMidlet(){
		instance = this;
	}
	
	public  static String getProperty(String s){
		return s;
	}
	protected void pauseApp() {

	}

	protected void startApp(){
		if(!bRunning){
			bRunning = true;
			display = Display.getDisplay(this);
			canvas = new GameView(display);
			display.setCurrent(canvas);
			canvas.startThread();
		}
	}

	protected void destroyApp(boolean unconditional){
		
	}
	public void exit(){
		try {
			GameView.running=false;
			instance.destroyApp(true);
			instance.notifyDestroyed();
			instance = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void gotoURL(String url){
		try {
			instance.pauseApp();
			instance.platformRequest(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	public void openWap() {
		try {
			this.platformRequest("http://wap.portal.example/game?cpId=CP_ID&contentID=CONTENT_ID");
		} catch (ConnectionNotFoundException e) {

			e.printStackTrace();
		}
	}


}
