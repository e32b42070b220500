/*
 * Loads the task records from /text/Task.tbd into a static array and answers lookups on it.
 * loadTasks must run first, since the finders do not check for a null array. findAvailableTasks
 * combines the table with the player's quests in GameCanvas.itemTable and the hero's level to
 * offer up to three tasks for an NPC.
 */
package unnamed;

import java.io.DataInputStream;

public class TaskRegistry {
	private static ItemData[] tasks;
	public static boolean loadTasks() {
		try{
			// Fields arrive as DataInputStream's big-endian values and modified UTF-8 strings, so
			// this read sequence must match the file byte for byte; one skipped or extra read
			// shifts every later field.
			DataInputStream is = GameCanvas.resources.openDataStream("/text/Task.tbd");          
			int totalEntries = is.readInt();
			tasks = new ItemData[totalEntries];
			for (int i = 0; i < totalEntries; i++) {
				short taskId = is.readShort();
				String name = is.readUTF();
				byte taskKind = is.readByte();
				boolean npcNeeded = is.readByte() == 1;
				short prerequisiteId = is.readShort();
				short requiredLevel = is.readShort();
				short reputationReq = is.readShort();
				String description_p = is.readUTF();
				short npcId_t = is.readShort();
				String description_t = is.readUTF();
				short rewardItemId = is.readShort();
				short rewardCount = is.readShort();
				short greenExpReward = is.readShort();
				short monsterId_m = is.readByte();
				byte monsterCount_m = is.readByte();
				byte targetKind = is.readByte();
				String mapName_m = is.readUTF();
				short targetX = is.readShort();
				short targetY = is.readShort();
				short targetWidth = is.readShort();
				short targetHeight = is.readShort();
				// this text field is read but not kept
				is.readUTF();
				short targetItemId = is.readShort();
				short targetItemCount = is.readShort();
				short acceptDialogFirst = is.readShort();
				short acceptDialogLast = is.readShort();
				short finishDialogFirst = is.readShort();
				short finishDialogLast = is.readShort();
				String finishText = is.readUTF();
				
				// The ItemData constructor takes these values in a different order than they are
				// read, so check this argument list against that constructor, not against the
				// reads above.
				tasks[i] = new ItemData(taskId, name, taskKind, npcNeeded, reputationReq, description_p,
						acceptDialogFirst, acceptDialogLast, npcId_t, description_t,
						finishDialogFirst, finishDialogLast, rewardItemId, rewardCount, greenExpReward,
						targetKind, mapName_m, targetX, targetY, targetWidth, targetHeight,
						targetItemId, targetItemCount, prerequisiteId, requiredLevel,
						monsterId_m, monsterCount_m, finishText);
			
			}
			is.close();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return false;
	}
	public static ItemData findTask(short taskId) {
		for (short i = 0; i < tasks.length; i++) {
			if (tasks[i] == null)
				continue;
			if (tasks[i].getId() == taskId) {
				return tasks[i];
			}
		}
		return null;
	}
	
	public static ItemData findTaskByGroup(short group) {
		for (short i = 0; i < tasks.length; i++) {
			if (tasks[i] == null)
				continue;
			// getPrice is the value matched against the group here and against npcId in
			// findAvailableTasks.
			if (tasks[i].getPrice() == group) {
				return tasks[i];
			}
		}
		return null;
	}
	
	public static ItemData[] findAvailableTasks(short npcId) {
		// The result always has three slots. Slots left unfilled stay null, and the first three
		// qualifying tasks in table order win.
		ItemData[] ts = new ItemData[3];
		byte index = 0;
		Quest[] playerTasks = GameCanvas.itemTable.getByCategory(npcId);
		
		for (short i = 0; i < tasks.length; i++) {
			if (tasks[i] == null)
				continue;
			if (tasks[i].getPrice() == npcId) {
				boolean exist = false;
				for (short j = 0; j < playerTasks.length; j++) {
					if (playerTasks[j].getData().getId() == tasks[i].getId()) {
						exist = true;
					}
				}
				//not exists
				if(!exist){
					// A required level takes priority; the prerequisite is only checked when
					// no level requirement is set, and a task with neither is never offered.
					if (tasks[i].getRequiredFlag() != -1){
						//如果玩家到达了任务所需的等级
						if(GameScreen.hero.level >= tasks[i].getRequiredFlag()){
							ts[index] = tasks[i];
							index++;
						}
					//or need a valid prerequisite
					}else if(tasks[i].getPrerequisiteId() !=-1){
						Quest pre = GameCanvas.itemTable.findByItemId(tasks[i].getPrerequisiteId());
						//如果有前置任务，并且前置任务做完
						if(pre != null && pre.state == 3){
							ts[index] = tasks[i];
							index++;
						}	
					}
					//if 3 tasks found, return directly
					if (index==3) {
						return ts;
					}
				}
			}
		}
		return ts;
	}
}
