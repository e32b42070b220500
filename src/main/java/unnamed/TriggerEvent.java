/*
 * Builds map event actors from a short array and checks each one against the hero's bounds every
 * frame. Task givers offer and accept tasks and show a marker. A collect point advances a matching
 * bag entry and removes itself. Other types only flag overlap, and results leave through the
 * static fields.
 */
package unnamed;

/**
 * Map event actor. type selects its behaviour, and the results of proximity checks are passed
 * out through the static fields.
 */
public class TriggerEvent extends Actor {

	public static boolean cancelled = false;

	public static int pendingTarget = -1;
	public static int popupX = -1;
	public static int popupY = -1;
	public byte questMarker;
	public int questItemId;

	/**
	 * 事件初始化 依事件類型初始化存活與貼圖狀態設定
	 * 
	 * @param type
	 */
	public TriggerEvent(short[] type) {
		// A null array leaves the actor with no type, position or sprite.
		if (type == null) {
			return;
		}
		isActive = true;

		// Array layout: [0] type, [1] subtype, [2] and [3] position, [5] animation, [6] quest item
		// for type 78, [8] and [9] parameters for types 67 to 72.
		this.type = type[0];
		subtype = type[1];
		posX = type[2];
		posY = type[3];
		animation = 0;

		// type indexes animationByType, and a null sprite is fatal below.
		sprite = GameCanvas.getSprite(AnimationIds.animationByType[this.type]);

		switch (this.type) {
		case 67:
		case 68:
		case 69:
		case 70:
		case 71:
		case 72: {
			param1 = type[8];
			param2 = type[9];
			refreshQuestMarker();
			break;
		}
		case 74:
		case 75: {
			setAnimation(type[5], true);
			break;
		}
		case 78:
			questItemId = type[6];
			setAnimation(type[5], true);
			break;
		case 76: {
			setAnimation(type[5], true);
			break;
		}
		}

		if (sprite == null) {
			throw new Error("有没有的精灵");
		}

	}

	public void refreshQuestMarker() {
		// The state stays -1, meaning no marker, unless some available task passes isUsable and
		// there is no bag entry for subtype in state 1 or lower.
		questMarker = -1;
		ItemData[] temp = TaskRegistry.findAvailableTasks((short) subtype);
		if (temp[0] != null
				&& GameCanvas.itemTable.findByKind((short) subtype, (byte) 1) == null) {
			for (short u = 0; u < temp.length; u++) {
				if (temp[u] == null) {
					continue;
				}
				if (temp[u].isUsable()) {
					questMarker = 0;
				}
			}
		}
	}

	public void update() {

		advanceFrame();
		computeBounds();

		switch (type) {
		case 66:
			if (rectsOverlap(bounds, GameScreen.hero.bounds)) {
				cancelled = true;
			} else {
				cancelled = false;
			}
			break;
		case 67:
		case 68:
		case 69:
		case 70:
		case 71:
		case 72:
			if (rectsOverlap(bounds, GameScreen.hero.bounds)) {
				// The popup position is turned from map into screen coordinates by subtracting the
				// camera position.
				pendingTarget = subtype;
				popupX = posX - Camera.x;
				popupY = posY - Camera.y;
				ItemData temp[] = TaskRegistry.findAvailableTasks((short) subtype);
				for (short u = 0; u < temp.length; u++) {
					if (temp[u] == null) {
						continue;
					}
					// Only the first stackable available task is taken, and only while no dialog
					// is running. Later frames of overlap add nothing, because the bag rejects a
					// data id it already holds.
					if (temp[u].isStackable() && !DialogPlayer.started) {
						DialogPlayer.firstIndex = temp[u].getMinLevel();
						DialogPlayer.lastIndex = temp[u].getSoundId();
						DialogPlayer.advance();
						GameCanvas.itemTable.add(new Quest(temp[u]));
						GameScreen.questAcceptTime = System.currentTimeMillis();
						break;
					}
				}
			}
			break;
		case 73:
			if (rectsOverlap(bounds, GameScreen.hero.bounds)) {
				// Set on overlap but not cleared when the hero leaves.
				pendingTarget = type;
			}
			break;
		case 78:
			if (rectsOverlap(bounds, GameScreen.hero.bounds)) {
				Quest[] temp = GameCanvas.itemTable.getItems();
				// 檢查是否有正在處理的任務
				for (short u = 0; u < temp.length; u++) {
					if (temp[u] == null) {
						continue;
					}
					if (temp[u].state == 1 && temp[u].getData().getType() == 2
							&& temp[u].getData().getDuration() == questItemId) {
						// Passing -1 as monsterType routes tryAdvance to its item branches. The
						// event removes itself only when that call returns true.
						if (GameCanvas.itemTable.tryAdvance(-1, questItemId)) {
							GameScreen.removeActor(this);
						}
						// Stops after the first matching entry, whether or not it completed.
						break;
					}
				}
			}
			break;
		}

	}

	public boolean render() {
		drawAt(Camera.x, Camera.y);

		switch (type) {
		case 67:
		case 68:
		case 69:
		case 70:
		case 71:
		case 72:
			// Markers 0 and 2 draw animation 3 and marker 1 draws animation 2 of sprite 23,
			// cycling four frames, 5 pixels left of and 60 above the actor. A marker of -1 draws
			// nothing. These types return without calling super.render().
			switch (questMarker) {
			case 0:
				GameCanvas.sprites[23].paint(GameCanvas.screen, 3,
						(int) (GameScreen.frameCount % 4), posX - 5, posY - 60, 0,
						Camera.x, Camera.y);
				return true;
			case 1:
				GameCanvas.sprites[23].paint(GameCanvas.screen, 2,
						(int) (GameScreen.frameCount % 4), posX - 5, posY - 60, 0,
						Camera.x, Camera.y);
				return true;
			case 2:
				GameCanvas.sprites[23].paint(GameCanvas.screen, 3,
						(int) (GameScreen.frameCount % 4), posX - 5, posY - 60, 0,
						Camera.x, Camera.y);
				return true;
			}
			return true;
		}

		super.render();
		return true;
	}

}
