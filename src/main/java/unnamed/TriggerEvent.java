package unnamed;

/**
 * Map event actor. eventType selects its behaviour, and the results of proximity checks are passed
 * out through the static fields.
 */
public class TriggerEvent extends Actor {

	public static boolean cancelled = false;

	public static int pendingTarget = -1;
	public static int pendingX = -1;
	public static int pendingY = -1;
	public byte animFrame;

	/**
	 * 事件初始化 依事件類型初始化存活與貼圖狀態設定
	 * 
	 * @param type
	 */
	public TriggerEvent(short[] type) {
		if (type == null) {
			return;
		}
		active = true;

		this.eventType = type[0];
		targetId = type[1];
		x = type[2];
		y = type[3];
		index = 0;

		// eventType indexes spriteIds, and a null sprite is fatal below.
		sprite = GameCanvas.getSprite(AnimationIds.spriteIds[this.eventType]);

		switch (this.eventType) {
		case 67:
		case 68:
		case 69:
		case 70:
		case 71:
		case 72: {
			// Events 67–72 read the longer record with indexes 8 and 9. Other types read only up
			// to index 6.
			paramA = type[8];
			paramB = type[9];
			computeAnimState();
			break;
		}
		case 74:
		case 75: {
			setFrame(type[5], true);
			break;
		}
		case 78:
			paramC = type[6];
			setFrame(type[5], true);
			break;
		case 76: {
			setFrame(type[5], true);
			break;
		}
		}

		if (sprite == null) {
			throw new Error("有没有的精灵");
		}

	}

	public void computeAnimState() {
		// The state stays -1, meaning no marker, unless some available task passes isUsable and
		// there is no bag entry for targetId in state 1 or lower.
		animFrame = -1;
		ItemData[] temp = TaskRegistry.findAvailableTasks((short) targetId);
		if (temp[0] != null
				&& GameCanvas.itemTable.findByKind((short) targetId, (byte) 1) == null) {
			for (short u = 0; u < temp.length; u++) {
				if (temp[u] == null) {
					continue;
				}
				if (temp[u].isUsable()) {
					animFrame = 0;
				}
			}
		}
	}

	public void act() {

		updateFrame();
		updateState();

		switch (eventType) {
		case 66:
			// cancelled is shared by all events, so the last type-66 event to act overwrites the
			// value.
			if (checkArea(tag, GameScreen.hero.tag)) {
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
			if (checkArea(tag, GameScreen.hero.tag)) {
				pendingTarget = targetId;
				pendingX = x - Camera.offsetX;
				pendingY = y - Camera.offsetY;
				ItemData temp[] = TaskRegistry.findAvailableTasks((short) targetId);
				for (short u = 0; u < temp.length; u++) {
					if (temp[u] == null) {
						continue;
					}
					// Starts at most one stackable task per frame, and only while no dialog is
					// running. add() ignores a task that is already in the bag.
					if (temp[u].isStackable() && !DialogPlayer.started) {
						DialogPlayer.firstIndex = temp[u].getMinLevel();
						DialogPlayer.lastIndex = temp[u].getSoundId();
						DialogPlayer.advance();
						GameCanvas.itemTable.add(new Quest(temp[u]));
						GameScreen.hintTimeA = System.currentTimeMillis();
						break;
					}
				}
			}
			break;
		case 73:
			if (checkArea(tag, GameScreen.hero.tag)) {
				pendingTarget = eventType;
			}
			break;
		case 78:
			if (checkArea(tag, GameScreen.hero.tag)) {
				Quest[] temp = GameCanvas.itemTable.getItems();
				// 檢查是否有正在處理的任務
				for (short u = 0; u < temp.length; u++) {
					if (temp[u] == null) {
						continue;
					}
					if (temp[u].state == 1 && temp[u].getData().getType() == 2
							&& temp[u].getData().getDuration() == paramC) {
						// Only the first matching active quest is tried. The event removes itself
						// once that quest advances.
						if (GameCanvas.itemTable.tryAdvance(-1, paramC)) {
							GameScreen.removeMonster(this);
						}
						break;
					}
				}
			}
			break;
		}

	}

	public boolean drawNode() {
		checkArea(Camera.offsetX, Camera.offsetY);

		switch (eventType) {
		case 67:
		case 68:
		case 69:
		case 70:
		case 71:
		case 72:
			// States 0 and 2 both draw row 3, and state 1 draws row 2. The -1 state draws nothing
			// but still counts as handled.
			switch (animFrame) {
			case 0:
				GameCanvas.sprites[23].draw(GameCanvas.screen, 3,
						(int) (GameScreen.frameCount % 4) + 0, x - 5, y - 60, 0,
						Camera.offsetX, Camera.offsetY);
				return true;
			case 1:
				GameCanvas.sprites[23].draw(GameCanvas.screen, 2,
						(int) (GameScreen.frameCount % 4) + 0, x - 5, y - 60, 0,
						Camera.offsetX, Camera.offsetY);
				return true;
			case 2:
				GameCanvas.sprites[23].draw(GameCanvas.screen, 3,
						(int) (GameScreen.frameCount % 4) + 0, x - 5, y - 60, 0,
						Camera.offsetX, Camera.offsetY);
				return true;
			}
			return true;
		}

		super.drawNode();
		return true;
	}

}
