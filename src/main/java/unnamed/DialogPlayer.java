/*
 * Plays a range of story dialog entries, paging each entry's text into two lines of at most 12
 * characters per advance call. Callers set firstIndex and lastIndex, and lastIndex is never shown,
 * so the range 3 to 5 plays entries 3 and 4. When the range ends it may switch GameScreen into
 * menu mode, fires any pending event and refreshes quest markers.
 */
package unnamed;

public class DialogPlayer {
 
	public static int firstIndex = -1;
	public static int lastIndex = -1;
	public static int currentIndex = 0;
	
	public static boolean started = false;
	public static boolean paused = false;
	
	public static int lineIndex = 0;
	

	//story dialog
	//speaker, content
	public static String[][] entries;
	public static String firstLine= null;
	public static String secondLine= null;
	public static String entryName= null;
	
	
	public static void advance(){
		// A -1 in either bound means no dialog is queued, so the call changes nothing.
		if(firstIndex == -1 || lastIndex == -1) return;
		
		if(!started){
			started = true;
			lineIndex = 0;
			currentIndex = firstIndex;
		}
		
		if(currentIndex == lastIndex){
			started = false;
			GameCanvas.needsReload = false;
			ItemData task = TaskRegistry.findTaskByGroup((short)TriggerEvent.pendingTarget);
			if(task != null){
				GameScreen.screenMode = 2;
				GameScreen.menuPage = 0;
				GameScreen.selectedIndex = 0;
			}
			
			//apply event
			if(GameCanvas.pendingEvent != -1 ) {
				GameCanvas.applyEvent(GameCanvas.pendingEvent, null);
				GameCanvas.pendingEvent = -1;
			}
			if(GameCanvas.stage == 2){
				for(short i=0;i<GameScreen.monsters.length; i++){
					if(GameScreen.monsters[i] ==null) continue;
					switch (GameScreen.monsters[i].subtype) {
					case 7:
					case 10:
					case 11:
					case 12:
					case 14:
					case 15:
						((TriggerEvent)GameScreen.monsters[i]).refreshQuestMarker();
						break;
					default:
						break;
					}
				}
			}
			
			return;
		}
		
		firstLine = null;
		secondLine = null;
		entryName = entries[currentIndex][0];
		int line1Offset = 0;
		// each line shows at most 12 characters, two lines per page
		int max = 12;
		int total = entries[currentIndex][1].length();
		// Page lineIndex covers characters 24*lineIndex up to 24*lineIndex+24. For a 30-character
		// text, page 0 gives 0–11 and 12–23, and page 1 gives 24–29 with no second line. Page 2
		// yields nothing, so the next entry begins.
		if(total > max*lineIndex*2){
			int fewer = 0;
			if(total >max*(lineIndex*2+1)){
				fewer = max*(lineIndex*2+1);
			}else{
				fewer = total;
			}
			firstLine = entries[currentIndex][1].substring(max*lineIndex*2,fewer);
		}
		if(total >max*(lineIndex*2+1)){
			int fewer = 0;
			if(total >max*(lineIndex*2+2)){
				fewer = max*(lineIndex*2+2);
			}else{
				fewer = total;
			}
			secondLine = entries[currentIndex][1].substring(max*(lineIndex*2+1), fewer);
		}
		if(firstLine == null && secondLine == null ){
			currentIndex++;
			lineIndex =0;
			advance();
		}else{
			lineIndex++;
		}
		
	}
	
}
