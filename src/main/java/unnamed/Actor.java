/*
 * Runs most of the game's lightweight objects, each picked by the integer type: item pickups,
 * timed effects, hazards that hurt the hero on contact, floating numbers and map trigger areas.
 * Objects are built from a level record (the short[] constructor) or from a type code with a
 * position and a direction-or-countdown value, the latter mostly through the static spawn helpers
 * that pass them to GameScreen.addMonster. update holds the per-type behaviour, and render draws
 * the object and advances its animation. Overlap tests depend on computeBounds having shifted
 * sprite rectangles to world coordinates after the last move. Tile collision goes through
 * moveAndCollide, whose working values sit in static fields shared by every Actor.
 */
package unnamed;

/**
 * animationByType, tileWidth, tileHeight and zoneTiers are not declared in this class and no
 * superclass is named, so they come from these two interfaces.
 */
public class Actor implements AnimationIds, LevelData {
	public boolean isActive;
	public boolean alive;
	/**
	 * Screen position from the last drawAt: posX/posY minus the camera offset passed in.
	 */
	public int drawX;
	public int drawY;
	/**
	 * Passed to the sprite on every draw and bounds call; also read as a direction (0 or 1) by
	 * several update cases, while applyEffect sets bits 0x10 and 0x20 in it.
	 */
	public int facing;
	public int flags;
	public int prevAnimation;
	public int linkedId;
	public int animation;
	public int frame;
	public int subFrame;
	public int tickCount;
	/**
	 * Holds sprite.getFlagsAt(animation), the same value isAnimationFinished and advanceFrame use
	 * as the frame count.
	 */
	public int frameDuration;
	public String label;
	/**
	 * World rectangle as {left, top, right, bottom}, with edges inclusive as rectsOverlap tests
	 * them. Null until computeBounds allocates it, except for type 63, whose record constructor
	 * fills it.
	 */
	public int[] bounds;
	/**
	 * Two further sprite rectangles (parts 1 and 2) in world coordinates; overlapsEntity tests
	 * them instead of the body.
	 */
	public int[][] extraBounds;
	/**
	 * Sprite part -1 in world coordinates; checkHit compares it with probeBounds.
	 */
	public int[] shadowBounds;
	public boolean boundsDirty;
	public Sprite2 sprite;
	public Actor[] children;
	public int velocityX;
	public int velocityY;
	public int accelerationX;
	public int gravity;
	public int posX;
	public int posY;
	public boolean onGround;
	public boolean hidden;
	public boolean bounced;
	public boolean needsSync;
	public boolean expired;
	public boolean usesGravity;
	public int health;
	public int targetId;
	public int timer;
	public boolean dead;
	public int reservedA;
	public int reservedB;
	public int mode;
	public int reservedC;
	public boolean locked;
	public boolean wallHit;
	public boolean initialized;
	public int angleLimit;
	public int lifeTicks;
	/**
	 * Scratch values for moveAndCollide, shared by all instances; they keep whatever the last call
	 * left in them.
	 */
	static int maxSteps;
	static int stepsY;
	static int stepsX;
	public int param1;
	public int param2;
	public int countdown;
	public int rate;
	/**
	 * When non-null, computeBounds returns this array unchanged and skips the sprite lookups.
	 */
	public int[] cachedBounds;
	/**
	 * Allocated here as four zeros; checkHit reads it as the rectangle to test against.
	 */
	public static int[] probeBounds;
	protected boolean looping;
	public boolean mirrored;
	public int subtype;
	public int type;
	public int accumulated;
	public int layer;
	public int linkedEntity;
	public short portalMap;
	/**
	 * Positive values stop render from advancing the animation for that many calls; see render.
	 */
	protected int pauseTicks;
	public static boolean blockedY;
	public static boolean blockedX;
	/**
	 * Row-major tile indexes, column + row * Effects.mapWidth, with 16-pixel tiles in
	 * moveAndCollide.
	 */
	public static int tileIndex;
	public static int tileEnd;
	static int signY;
	static int signX;
	static int stepCount;
	static int moveY;
	static int moveX;
	public static final int[] shadeTable;

	static {
		Actor.maxSteps = 0;
		Actor.stepsY = 0;
		Actor.stepsX = 0;
		Actor.probeBounds = new int[4];
		Actor.blockedY = false;
		Actor.blockedX = false;
		Actor.tileIndex = 0;
		Actor.tileEnd = 0;
		Actor.signY = 0;
		Actor.signX = 0;
		Actor.stepCount = 0;
		Actor.moveY = 0;
		Actor.moveX = 0;
		shadeTable = new int[] { 170, 136, 102, 51 };
	}

	/**
	 * Every constructor repeats this same block of defaults, so a changed default has to be
	 * changed in all three.
	 */
	public Actor() {
		this.isActive = true;
		this.alive = true;
		this.prevAnimation = -1;
		this.linkedId = -1;
		this.animation = -1;
		this.boundsDirty = false;
		this.onGround = true;
		this.hidden = false;
		this.bounced = false;
		this.needsSync = false;
		this.expired = false;
		this.usesGravity = true;
		this.timer = 0;
		this.dead = false;
		this.reservedA = 0;
		this.reservedB = 0;
		this.reservedC = 0;
		this.locked = false;
		this.initialized = false;
		this.angleLimit = 90;
		this.accumulated = 0;
		this.linkedEntity = -1;
		this.pauseTicks = 0;
	}

	/**
	 * Reads a level record: [0] type, [1] subtype, [2] x, [3] y, [5] animation, [6] facing with
	 * bit 0 as mirrored, [7] linked entity. Type 63 also reads [4] and [9] to [18], so its record
	 * needs at least 19 entries.
	 */
	public Actor(short[] walkingfoot) {
		this.isActive = true;
		this.alive = true;
		this.prevAnimation = -1;
		this.linkedId = -1;
		this.animation = -1;
		this.boundsDirty = false;
		this.onGround = true;
		this.hidden = false;
		this.bounced = false;
		this.needsSync = false;
		this.expired = false;
		this.usesGravity = true;
		this.timer = 0;
		this.dead = false;
		this.reservedA = 0;
		this.reservedB = 0;
		this.reservedC = 0;
		this.locked = false;
		this.initialized = false;
		this.angleLimit = 90;
		this.accumulated = 0;
		this.linkedEntity = -1;
		this.pauseTicks = 0;
		// A null record leaves only the defaults, with type 0 and no sprite.
		if (walkingfoot != null) {
			this.isActive = true;
			this.type = walkingfoot[0];
			this.subtype = walkingfoot[1];
			this.posX = walkingfoot[2];
			this.posY = walkingfoot[3];
			this.health = 200;
			this.mirrored = ((walkingfoot[6] & 0x1) != 0x0);
			this.facing = walkingfoot[6];
			this.linkedEntity = walkingfoot[7];
			switch (this.type) {
				// For a trigger the record gives x, y, width and height, stored directly as a
				// world rectangle; the short casts wrap sums above 32767. Its movement fields are
				// reused as event data that enterLink reads.
				case 63: {
					this.bounds = new int[4];
					this.bounds[0] = walkingfoot[2];
					this.bounds[1] = walkingfoot[3];
					this.bounds[2] = (short) (walkingfoot[9] + walkingfoot[2]);
					this.bounds[3] = (short) (walkingfoot[10] + walkingfoot[3]);
					this.targetId = walkingfoot[4];
					this.animation = walkingfoot[5];
					this.flags = walkingfoot[6];
					this.linkedEntity = walkingfoot[11];
					this.param1 = walkingfoot[12];
					this.param2 = walkingfoot[13];
					this.mode = walkingfoot[14];
					this.accelerationX = walkingfoot[15];
					this.gravity = walkingfoot[16];
					this.rate = walkingfoot[17];
					this.portalMap = walkingfoot[18];
					break;
				}
				default: {
					// Other record types must map to a sprite id; -1 means the type has no sprite
					// and is rejected with an Error.
					if (Actor.animationByType[this.type] == -1) {
						throw new Error("不可能");
					}
					this.sprite = GameCanvas.getSprite(Actor.animationByType[this.type]);
					break;
				}
			}
			// Called after the sprite is set so frameDuration is read from it; a type 63 trigger
			// has no sprite, so its frameDuration stays 0.
			this.setAnimation(walkingfoot[5], true);
		}
	}

	/**
	 * direction becomes facing for type 30 and countdown for types 31 to 38 and 64. Types without
	 * a case here, such as 27 and 35, keep a null sprite until drawAt loads one.
	 */
	public Actor(final int kt, final int x, final int y, final int direction) {
		this.isActive = true;
		this.alive = true;
		this.prevAnimation = -1;
		this.linkedId = -1;
		this.animation = -1;
		this.boundsDirty = false;
		this.onGround = true;
		this.hidden = false;
		this.bounced = false;
		this.needsSync = false;
		this.expired = false;
		this.usesGravity = true;
		this.timer = 0;
		this.dead = false;
		this.reservedA = 0;
		this.reservedB = 0;
		this.reservedC = 0;
		this.locked = false;
		this.initialized = false;
		this.angleLimit = 90;
		this.accumulated = 0;
		this.linkedEntity = -1;
		this.pauseTicks = 0;
		this.subtype = -1;
		this.type = kt;
		this.posX = x;
		this.posY = y;
		// Runs before any sprite is assigned, so frameDuration is not read here; the cases that
		// call setAnimation(0, false) again read it and make animation 0 play once instead of
		// looping.
		this.setAnimation(0, true);
		this.initialized = true;
		switch (this.type) {
			case 26: {
				this.sprite = GameCanvas.getSprite(8);
				this.setAnimation(0, false);
				break;
			}
			case 28: {
				this.sprite = GameCanvas.getSprite(12);
				break;
			}
			case 29: {
				this.sprite = GameCanvas.getSprite(24);
				this.setAnimation(0, false);
				break;
			}
			case 30: {
				this.sprite = GameCanvas.getSprite(26);
				this.setAnimation(0, false);
				this.facing = direction;
				this.wallHit = false;
				break;
			}
			case 31: {
				this.countdown = direction;
				this.timer = 0;
				this.sprite = GameCanvas.getSprite(39);
				break;
			}
			case 32: {
				this.countdown = direction;
				this.timer = 0;
				this.sprite = GameCanvas.getSprite(40);
				break;
			}
			case 33: {
				this.countdown = direction;
				this.timer = 0;
				this.sprite = GameCanvas.getSprite(47);
				this.setAnimation(0, false);
				break;
			}
			case 34: {
				this.countdown = direction;
				this.timer = 0;
				this.sprite = GameCanvas.getSprite(38);
				this.onGround = false;
				break;
			}
			case 36: {
				this.countdown = direction;
				this.timer = 0;
				this.sprite = GameCanvas.getSprite(54);
				this.setAnimation(0, false);
				break;
			}
			case 37: {
				this.countdown = direction;
				this.timer = 0;
				this.sprite = GameCanvas.getSprite(56);
				break;
			}
			case 38: {
				this.countdown = direction;
				this.timer = 0;
				this.sprite = GameCanvas.getSprite(57);
				this.setAnimation(0, false);
				break;
			}
			case 64: {
				this.countdown = direction;
				this.timer = 0;
				this.sprite = GameCanvas.getSprite(37);
				break;
			}
		}
	}

	/**
	 * Drops the rectangles and sprite, then releases each child recursively and clears its slot
	 * before dropping the array.
	 */
	public void release() {
		this.bounds = null;
		this.cachedBounds = null;
		this.extraBounds = null;
		this.shadowBounds = null;
		this.sprite = null;
		if (this.children != null) {
			for (int i = 0; i < this.children.length; ++i) {
				if (this.children[i] != null) {
					this.children[i].release();
				}
				this.children[i] = null;
			}
		}
		this.children = null;
	}

	/**
	 * Takes the Manhattan distance from a point one tile right of and below the camera, in whole
	 * tiles per axis; only within 10 tiles does it refresh the bounds and test shadowBounds
	 * against probeBounds.
	 */
	public boolean checkHit() {
		int dx = this.posX - (Camera.x + Actor.tileWidth);
		int dy = this.posY - (Camera.y + Actor.tileHeight);
		if (dx < 0) {
			dx = -dx;
		}
		if (dy < 0) {
			dy = -dy;
		}
		// only test actors within a few tiles of the camera
		if (dx / Actor.tileWidth + dy / Actor.tileHeight <= 10) {
			this.computeBounds();
			return rectsOverlap(Actor.probeBounds, this.shadowBounds);
		}
		return false;
	}

	/**
	 * Saves the old animation in prevAnimation and restarts at frame 0, tick 0. boundsDirty marks
	 * the rectangles as out of date for the new pose.
	 */
	public void setAnimation(final int anim, final boolean loop) {
		this.prevAnimation = this.animation;
		this.animation = anim;
		this.subFrame = (this.frame = 0);
		this.tickCount = 0;
		this.looping = loop;
		if (this.sprite != null) {
			this.frameDuration = this.sprite.getFlagsAt(this.animation);
		}
		this.boundsDirty = true;
	}

	public int getAnimation() {
		return this.animation;
	}

	/**
	 * Finished means on the last frame and either that frame has a tick count of 0 or subFrame has
	 * reached count - 1. Example: with 4 frames and 3 ticks on the last one, it is true once frame
	 * is 3 and subFrame is 2. No sprite counts as finished.
	 */
	public boolean isAnimationFinished() {
		if (this.sprite == null) {
			return true;
		}
		if (this.frame != this.sprite.getFlagsAt(this.animation) - 1) {
			return false;
		}
		final int k = this.sprite.getIndexAt(this.animation, this.frame);
		return k == 0 || this.subFrame == k - 1;
	}

	/**
	 * Loads the sprite on first draw when the type maps to one. The camera offset is passed
	 * through, and the resulting screen position is kept in drawX/drawY.
	 */
	protected void drawAt(final int tx, final int ty) {
		if (this.sprite == null && Actor.animationByType[this.type] != -1) {
			this.sprite = GameCanvas.getSprite(Actor.animationByType[this.type]);
			if (this.sprite == null) {
				return;
			}
		}
		// A negative subFrame switches to a whole-animation image, and a negative animation as
		// well switches to drawSequence; computeBounds makes the same three-way choice.
		if (this.subFrame >= 0) {
			this.sprite.paint(GameCanvas.screen, this.animation, this.frame, this.posX, this.posY, this.facing, tx, ty);
		}
		else if (this.animation >= 0) {
			this.sprite.drawImage(GameCanvas.screen, this.animation, this.posX, this.posY, this.facing);
		}
		else if (this.frame >= 0) {
			this.sprite.drawSequence(GameCanvas.screen, this.frame, this.posX, this.posY, this.facing, tx, ty);
		}
		this.drawX = this.posX - tx;
		this.drawY = this.posY - ty;
	}

	/**
	 * getIndexAt gives the tick count of the current frame; 0 holds that frame. Example with a
	 * count of 2: the first call raises subFrame to 1 and returns, and the second reaches 2,
	 * resets it and moves to the next frame.
	 */
	protected void advanceFrame() {
		if (this.sprite != null) {
			final int k = this.sprite.getIndexAt(this.animation, this.frame);
			if (k == 0) {
				return;
			}
			++this.subFrame;
			++this.tickCount;
			if (k > this.subFrame) {
				return;
			}
			this.subFrame = 0;
			// Type 0 holds on frame 1 of animation 5. subFrame is still reset, so the same wait
			// repeats on every following cycle.
			if (this.animation == 5 && this.frame == 1) {
				if (this.type == 0) {
					return;
				}
			}
			++this.frame;
			// A one-shot animation stays on its last frame, so the wrap below never fires for it.
			if (!this.looping && this.frame == this.sprite.getFlagsAt(this.animation)) {
				this.frame = this.sprite.getFlagsAt(this.animation) - 1;
			}
			// Only looping animations get here; they wrap to frame 0 and clear any pause.
			if (this.frame >= this.sprite.getFlagsAt(this.animation)) {
				this.frame = 0;
				this.resetPause();
			}
		}
	}

	/**
	 * Fills the rectangles relative to the actor from the sprite with zero offsets, then adds
	 * posX/posY to each corner. The arrays are allocated once and reused on later calls.
	 */
	public int[] computeBounds() {
		this.boundsDirty = false;
		if (this.cachedBounds != null) {
			this.bounds = this.cachedBounds;
			return this.cachedBounds;
		}
		if (this.bounds == null) {
			this.bounds = new int[4];
			this.extraBounds = new int[2][4];
			this.shadowBounds = new int[4];
		}
		else {
			// A trigger's bounds are already in world coordinates from its record; returning here
			// keeps them from being shifted again. Callers get null, so rectsOverlap reports no
			// overlap with it.
			switch (this.type) {
				case 63: {
					return null;
				}
			}
		}
		if (this.sprite != null) {
			switch (this.subFrame >= 0 ? 0 : (this.animation >= 0 ? 1 : (this.frame >= 0 ? 2 : -1))) {
				case 0:
					this.sprite.computeFrameBounds(this.bounds, this.animation, this.frame, 0, this.facing, 0, 0);
					break;
				case 1:
					this.sprite.setBaseBounds(this.bounds, this.animation, this.facing);
					break;
				case 2:
					this.sprite.computeSubBounds(this.bounds, this.frame, 0, this.facing, 0, 0);
					break;
			}
			// Extra rectangles use sprite parts 1 and 2, through the per-frame or whole-animation
			// lookup to match the body choice above.
			for (int i = 0; i < this.extraBounds.length; ++i) {
				if (this.subFrame < 0) {
					this.sprite.computeSubBounds(this.extraBounds[i], this.animation, 1 + i, this.facing, 0, 0);
				}
				else {
					this.sprite.computeFrameBounds(this.extraBounds[i], this.animation, this.frame, 1 + i, this.facing, 0, 0);
				}
			}
			if (this.subFrame >= 0) {
				this.sprite.computeFrameBounds(this.shadowBounds, this.animation, this.frame, -1, this.facing, 0, 0);
			}
			else {
				this.sprite.computeSubBounds(this.shadowBounds, this.animation, -1, this.facing, 0, 0);
			}
		}
		// Turns sprite-relative corners into world coordinates; for example, a part at {-10, -40,
		// 10, 0} on an actor at (100, 200) becomes {90, 160, 110, 200}.
		this.bounds[0] += this.posX;
		this.bounds[1] += this.posY;
		this.bounds[2] += this.posX;
		this.bounds[3] += this.posY;
		if (this.extraBounds != null) {
			for (int i = 0; i < this.extraBounds.length; ++i) {
				this.extraBounds[i][0] += this.posX;
				this.extraBounds[i][1] += this.posY;
				this.extraBounds[i][2] += this.posX;
				this.extraBounds[i][3] += this.posY;
			}
		}
		if (this.shadowBounds != null) {
			this.shadowBounds[0] += this.posX;
			this.shadowBounds[1] += this.posY;
			this.shadowBounds[2] += this.posX;
			this.shadowBounds[3] += this.posY;
		}
		return this.bounds;
	}

	/**
	 * The next computeBounds reallocates all three arrays and rebuilds them from the sprite.
	 */
	public void clearBounds() {
		this.bounds = null;
		this.extraBounds = null;
		this.shadowBounds = null;
	}

	/**
	 * Rectangles are {left, top, right, bottom}; a shared edge counts as an overlap. Example:
	 * {0,0,10,10} and {10,5,20,15} overlap because a[2] == b[0] passes both x tests.
	 */
	static boolean rectsOverlap(final int[] a, final int[] b) {
		if (a == null || b == null) {
			return false;
		}
		try {
			if (a[0] > b[2]) {
				return false;
			}
			if (a[2] < b[0]) {
				return false;
			}
			if (a[1] > b[3]) {
				return false;
			}
			if (a[3] < b[1]) {
				return false;
			}
			// A rectangle collapsed to a single point on either side never overlaps.
			if (a[0] == a[2] && a[1] == a[3]) {
				return false;
			}
			return (b[0] != b[2] || b[1] != b[3]) && true;
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	 * Edges count as inside. There is no null check, so r must be a four-entry rectangle.
	 */
	static boolean pointInRect(final int x, final int y, final int[] r) {
		if (x < r[0]) {
			return false;
		}
		if (x > r[2]) {
			return false;
		}
		if (y < r[1]) {
			return false;
		}
		if (y > r[3]) {
			return false;
		}
		return true;
	}

	/**
	 * Allows 20 pixels past each screen edge, so objects just outside the view still count as
	 * visible.
	 */
	public boolean isOnScreen() {
		int sx = this.posX - Camera.x;
		int sy = this.posY - Camera.y;
		if (sx < -20 || sx > GameScreen2.screenWidth + 20) {
			return false;
		}
		if (sy < -20 || sy > GameScreen2.screenHeight + 20) {
			return false;
		}
		return true;
	}

	/**
	 * Kind 0 adds stage to accumulated, kind 1 sets or clears bits in facing by stage, and kind 2
	 * removes the actor; other kinds and stages do nothing.
	 */
	public void applyEffect(final int effectType, final int stage) {
		switch (effectType) {
			case 0: {
				if (stage == 0) {
					return;
				}
				this.accumulated += stage;
				break;
			}
			case 1: {
				if (stage == 1) {
					this.facing &= ~0x20;
				}
				else if (stage == 0) {
					this.facing |= 0x20;
				}
				else if (stage == 2) {
					this.facing |= 0x10;
				}
				break;
			}
			case 2: {
				GameScreen.removeActor(this);
				break;
			}
		}
	}

	public void resetPause() {
		this.pauseTicks = 0;
	}

	/**
	 * Draws by type and then advances the animation. The only false result is for type 63, which
	 * draws nothing and does not animate.
	 */
	public boolean render() {
		switch (this.type) {
			case 34: {
				// Drawn only while both screen coordinates are positive; the label sits 30 pixels
				// above the sprite's origin.
				if (this.posX - Camera.x > 0 && this.posY - Camera.y > 0) {
					GameCanvas.screen.setColor(-16711681);
					GameCanvas.screen.drawString(this.label, this.posX - Camera.x, this.posY - Camera.y - 30, 20);
					this.drawAt(Camera.x, Camera.y);
					break;
				}
				break;
			}
			case 63: {
				return false;
			}
			case 64: {
				// A type 64 number draws health as the value and the low byte of param1 as the
				// style.
				GameScreen.drawNumberLine(GameCanvas.screen, GameCanvas.sprites, (byte)this.param1, this.health, this.posX, this.posY, Camera.x, Camera.y);
				break;
			}
			default: {
				this.drawAt(Camera.x, Camera.y);
				break;
			}
		}
		// While a reload is pending the animation is frozen, though the object was drawn above.
		if (GameCanvas.needsReload) {
			return true;
		}
		// A pause of N skips N advances: with 2, the first call leaves 1, the second reaches 0 and
		// stores -1, and the third advances again.
		if (this.pauseTicks > 0) {
			--this.pauseTicks;
			if (this.pauseTicks == 0) {
				--this.pauseTicks;
			}
		}
		else {
			this.advanceFrame();
		}
		return true;
	}

	public void setLayer(final byte layer) {
		this.layer = layer;
	}

	// Applies velocity and resolves collisions against solid map tiles; returns true on any hit.
	public boolean moveAndCollide() {
		boolean b = false;
		// Gravity users get a fixed 5 every call. Velocity gains acceleration and gravity before
		// any probe; this method only ever sets onGround to true, and while it is set, vertical
		// speed is cleared here.
		if (this.usesGravity) {
			this.gravity = 5;
		}
		// Uses the rectangle from the last computeBounds, so bounds must already exist (a null
		// array throws) and match the current position.
		final int[] bounds = this.bounds;
		this.velocityX += this.accelerationX;
		this.velocityY += this.gravity;
		if (this.onGround) {
			this.velocityY = 0;
		}
		Actor.blockedY = false;
		Actor.blockedX = false;
		// Movement is split into 15-pixel steps. Example: velocityX 40 and velocityY 0 give stepsX
		// 2, stepsY 0, maxSteps 2, so the loop below runs three times.
		Actor.stepsY = Math.abs(this.velocityY) / 15;
		Actor.stepsX = Math.abs(this.velocityX) / 15;
		Actor.maxSteps = ((Actor.stepsX > Actor.stepsY) ? Actor.stepsX : Actor.stepsY);
		Actor.stepCount = 0;
		Actor.moveY = 0;
		Actor.moveX = 0;
		Actor.signY = 0;
		Actor.signX = 0;
		// Falling or still motion is stepped with floor checks; upward motion takes one step with
		// ceiling checks.
		if (this.velocityY >= 0) {
			// Probes the tile row just under the bottom edge across the full width. Example:
			// bounds {40, 20, 70, 63} and mapWidth 100 give row 64 / 16 = 4, so indexes 402 to
			// 404.
			Actor.tileIndex = bounds[0] / 16 + (bounds[3] + 1) / 16 * Effects.mapWidth;
			Actor.tileEnd = bounds[2] / 16 + (bounds[3] + 1) / 16 * Effects.mapWidth;
			while (Actor.tileIndex <= Actor.tileEnd) {
				if (isSolidTile(Actor.tileIndex)) {
					this.gravity = 0;
					this.velocityY = 0;
					this.onGround = true;
					break;
				}
				++Actor.tileIndex;
			}
			// With no floor found, gravity is added a second time this call: from rest, velocityY
			// goes 0, 5, then 10.
			if (this.gravity != 0) {
				this.velocityY += this.gravity;
			}
			if (this.velocityY != 0) {
				Actor.signY = Math.abs(this.velocityY) / this.velocityY;
			}
			if (this.velocityX != 0) {
				Actor.signX = Math.abs(this.velocityX) / this.velocityX;
			}
			// step the movement in chunks of at most 15 pixels
			while (Actor.maxSteps >= 0) {
				if (Actor.maxSteps == 0) {
					if (!Actor.blockedY) {
						Actor.moveY = this.velocityY;
					}
					if (!Actor.blockedX) {
						Actor.moveX = this.velocityX;
					}
				}
				else {
					++Actor.stepCount;
					if (!Actor.blockedY) {
						// Only a downward speed above 15 is split; any other value is tried whole
						// on every step.
						if (this.velocityY > 15) {
							Actor.moveY = 15 * Actor.stepCount * Actor.signY;
						}
						else {
							Actor.moveY = this.velocityY;
						}
					}
					if (!Actor.blockedX) {
						if (Math.abs(this.velocityX) > 15) {
							Actor.moveX = 15 * Actor.stepCount * Actor.signX;
						}
						else {
							Actor.moveX = this.velocityX;
						}
					}
				}
				// The side probe runs down the leading column from one pixel below the top to one
				// pixel above the bottom, so the floor and ceiling rows are not hit twice.
				if (!Actor.blockedX) {
					if (Actor.signX == -1) {
						Actor.tileIndex = (bounds[0] + Actor.moveX) / 16 + (bounds[1] + 1 + Actor.moveY) / 16 * Effects.mapWidth;
						Actor.tileEnd = (bounds[0] + Actor.moveX) / 16 + (bounds[3] - 1 + Actor.moveY) / 16 * Effects.mapWidth;
						// When the tile right of the lower-left probe point is type 3 and the tile
						// above it is not, the move is raised 16 pixels and horizontal speed is
						// set to -16 in place of a wall test.
						if (isHazardTile(Actor.tileEnd + 1) && !isHazardTile(Actor.tileEnd + 1 - Effects.mapWidth)) {
							Actor.moveY -= 16;
							this.velocityX = -16;
						}
						else {
							while (Actor.tileIndex <= Actor.tileEnd) {
								if (isSolidTile(Actor.tileIndex)) {
									b = true;
									Actor.blockedX = true;
									this.accelerationX = 0;
									// Type 44 reverses direction off a wall; every other type is
									// snapped beside it.
									if (this.type == 44) {
										this.velocityX = -this.velocityX;
									}
									else {
										// Snaps the left edge to 2 pixels right of the blocking
										// tile. Example: left edge 100 with moveX -10 probes x 90;
										// 90 % 16 = 10 gives velocityX -10 - 10 + 18 = -2, so the
										// edge ends at 98, two past the tile's right side at 95.
										this.velocityX = this.velocityX - ((bounds[0] + Actor.moveX) % 16 - 16) - (this.velocityX - Actor.moveX) + 2;
									}
									Actor.moveX = this.velocityX;
									break;
								}
								Actor.tileIndex += Effects.mapWidth;
							}
						}
					}
					else if (Actor.signX == 1) {
						Actor.tileIndex = (bounds[2] + 1 + Actor.moveX) / 16 + (bounds[1] + 1 + Actor.moveY) / 16 * Effects.mapWidth;
						Actor.tileEnd = (bounds[2] + 1 + Actor.moveX) / 16 + (bounds[3] - 1 + Actor.moveY) / 16 * Effects.mapWidth;
						// Mirror of the left case: the tile left of the lower-right probe point is
						// checked, along with the tile below it rather than above.
						if (isHazardTile(Actor.tileEnd - 1) && !isHazardTile(Actor.tileEnd - 1 + Effects.mapWidth)) {
							Actor.moveY -= 16;
							this.velocityX = 16;
						}
						else {
							while (Actor.tileIndex <= Actor.tileEnd) {
								if (isSolidTile(Actor.tileIndex)) {
									b = true;
									Actor.blockedX = true;
									this.accelerationX = 0;
									if (this.type == 44) {
										this.velocityX = -this.velocityX;
									}
									else {
										// Example: right edge 100 with moveX 10 probes x 111; 111
										// % 16 = 15 gives velocityX 10 - 15 - 2 = -7, so right + 1
										// ends at 94, two short of the tile starting at 96.
										this.velocityX = this.velocityX - (bounds[2] + 1 + Actor.moveX) % 16 - (this.velocityX - Actor.moveX) - 2;
									}
									Actor.moveX = this.velocityX;
									break;
								}
								Actor.tileIndex += Effects.mapWidth;
							}
						}
					}
				}
				if (!Actor.blockedY) {
					// Probes the row under the bottom edge after this step's moves, across every
					// column the body covers.
					Actor.tileIndex = (bounds[0] + Actor.moveX) / 16 + (bounds[3] + Actor.moveY) / 16 * Effects.mapWidth;
					Actor.tileEnd = (bounds[2] + Actor.moveX) / 16 + (bounds[3] + Actor.moveY) / 16 * Effects.mapWidth;
					while (Actor.tileIndex <= Actor.tileEnd) {
						if (isSolidTile(Actor.tileIndex)) {
							Actor.blockedY = true;
							b = true;
							this.gravity = 0;
							if (this.velocityY > 2) {
								this.bounced = true;
							}
							this.onGround = true;
							// Snaps the bottom edge to one pixel above the tile. Example: bottom
							// 60 with moveY 10 probes y 70; 70 % 16 = 6 gives velocityY 10 - 6 - 1
							// = 3, so the bottom ends at 63, just above the row starting at 64.
							this.velocityY = this.velocityY - (bounds[3] + Actor.moveY) % 16 - (this.velocityY - Actor.moveY) - 1;
							// bounced stays set only for a landing above 2 whose snap still moves
							// downward.
							if (this.velocityY < 0) {
								this.bounced = false;
							}
							Actor.moveY = this.velocityY;
							// Landing also stops horizontal motion.
							this.velocityX = 0;
							break;
						}
						++Actor.tileIndex;
					}
				}
				// Once both axes are blocked, no later step can move, so stepping stops early.
				if (Actor.blockedY && Actor.blockedX) {
					break;
				}
				--Actor.maxSteps;
			}
		}
		else {
			// Upward motion is checked once with the whole velocity, not in 15-pixel steps.
			Actor.signY = -1;
			if (this.velocityX != 0) {
				Actor.signX = Math.abs(this.velocityX) / this.velocityX;
			}
			++Actor.stepCount;
			if (!Actor.blockedY) {
				Actor.moveY = this.velocityY;
			}
			if (!Actor.blockedX) {
				Actor.moveX = this.velocityX;
			}
			if (!Actor.blockedX) {
				if (Actor.signX == -1) {
					Actor.tileIndex = (bounds[0] + Actor.moveX) / 16 + (bounds[1] + 1 + Actor.moveY) / 16 * Effects.mapWidth;
					Actor.tileEnd = (bounds[0] + Actor.moveX) / 16 + (bounds[3] - 1 + Actor.moveY) / 16 * Effects.mapWidth;
					while (Actor.tileIndex <= Actor.tileEnd) {
						// Going left while rising blocks only where the tile above the hit is
						// solid too; the right side below needs just one solid tile.
						if (isSolidTile(Actor.tileIndex) && isSolidTile(Actor.tileIndex - Effects.mapWidth)) {
							b = true;
							Actor.blockedX = true;
							this.accelerationX = 0;
							// The extra 2 leaves the left edge 4 pixels clear of the tile instead
							// of the 2 used when falling.
							this.velocityX = this.velocityX - ((bounds[0] + Actor.moveX) % 16 - 16) - (this.velocityX - Actor.moveX) + 2 + 2;
							Actor.moveX = this.velocityX;
							break;
						}
						Actor.tileIndex += Effects.mapWidth;
					}
				}
				else if (Actor.signX == 1) {
					Actor.tileIndex = (bounds[2] + 1 + Actor.moveX) / 16 + (bounds[1] + 1 + Actor.moveY) / 16 * Effects.mapWidth;
					Actor.tileEnd = (bounds[2] + 1 + Actor.moveX) / 16 + (bounds[3] - 1 + Actor.moveY) / 16 * Effects.mapWidth;
					while (Actor.tileIndex <= Actor.tileEnd) {
						if (isSolidTile(Actor.tileIndex)) {
							b = true;
							Actor.blockedX = true;
							this.accelerationX = 0;
							this.velocityX = this.velocityX - (bounds[2] + 1 + Actor.moveX) % 16 - (this.velocityX - Actor.moveX) - 2 - 2;
							Actor.moveX = this.velocityX;
							break;
						}
						Actor.tileIndex += Effects.mapWidth;
					}
				}
			}
			if (!Actor.blockedY) {
				int detHt = 0;
				// Checks the top edge's row and the two rows below it, after the horizontal move.
				while (detHt < 3) {
					Actor.tileIndex = (bounds[0] + Actor.moveX) / 16 + (bounds[1] + Actor.moveY) / 16 * Effects.mapWidth + detHt * Effects.mapWidth;
					Actor.tileEnd = (bounds[2] + Actor.moveX) / 16 + (bounds[1] + Actor.moveY) / 16 * Effects.mapWidth + detHt * Effects.mapWidth;
					while (Actor.tileIndex <= Actor.tileEnd) {
						if (isSolidTile(Actor.tileIndex)) {
							// A solid tile with open tiles both above and below it does not stop
							// upward motion.
							if (!isSolidTile(Actor.tileIndex + Effects.mapWidth)) {
								if (!isSolidTile(Actor.tileIndex - Effects.mapWidth)) {
									// isolated tile: skip it and keep scanning
									++Actor.tileIndex;
									continue;
								}
							}
							b = true;
							if (this.type == 0) {
								Actor.blockedY = true;
								this.gravity = 0;
								// Puts the top edge on the tile's lower boundary. Example: top 100
								// with moveY -10 probes y 90; 90 % 16 = 10 gives velocityY -10 -
								// 10 + 16 = -4, so the top ends at 96.
								this.velocityY = this.velocityY - ((bounds[1] + Actor.moveY) % 16 - 16) - (this.velocityY - Actor.moveY);
								Actor.moveY = this.velocityY;
								break;
							}
							Actor.blockedY = true;
							this.gravity = 0;
							// Non-gravity objects other than type 0 stop dead under a ceiling
							// rather than being snapped to it.
							if (!this.usesGravity && this.type != 0) {
								this.velocityY = 0;
							}
							else {
								this.velocityY = this.velocityY - ((bounds[1] + Actor.moveY) % 16 - 16) - (this.velocityY - Actor.moveY);
							}
							Actor.moveY = this.velocityY;
							break;
						}
						else {
							++Actor.tileIndex;
						}
					}
					++detHt;
				}
			}
		}
		// A type 0 actor that strikes a wall or ceiling in the air while the hero is attacking is
		// knocked 20 pixels away from its facing, and the hero's attack flag is cleared.
		if (this.type == 0 && !this.onGround && GameScreen.hero.isAttacking && (Actor.blockedX || Actor.blockedY)) {
			if (this.facing == 0) {
				this.velocityX = -20;
			}
			else {
				this.velocityX = 20;
			}
			GameScreen.hero.isAttacking = false;
		}
		return b;
	}

	/**
	 * Indexes outside the map count as solid, so the map border blocks movement. Tile values 0, 1
	 * and 2 are solid.
	 */
	protected static boolean isSolidTile(final int tileIndex) {
		if (tileIndex < 0) {
			return true;
		}
		if (tileIndex >= Effects.mapLayer.length) {
			return true;
		}
		switch (Effects.mapLayer[tileIndex]) {
			default: {
				return false;
			}
			case 0:
			case 1:
			case 2: {
				return true;
			}
		}
	}

	/**
	 * Only tile value 3 matches; indexes outside the map count as matches too.
	 */
	protected static boolean isHazardTile(final int tileIndex) {
		if (tileIndex < 0) {
			return true;
		}
		if (tileIndex >= Effects.mapLayer.length) {
			return true;
		}
		switch (Effects.mapLayer[tileIndex]) {
			default: {
				return false;
			}
			case 3: {
				return true;
			}
		}
	}

	/**
	 * Uses the extra rectangles, computing them first if missing, against the other actor's
	 * freshly computed body. An extra rectangle with zero width or height never counts.
	 */
	public boolean overlapsEntity(final Actor ss) {
		if (ss == null) {
			return false;
		}
		if (this.extraBounds == null) {
			this.computeBounds();
		}
		for (int i = 0; i < this.extraBounds.length; ++i) {
			if (rectsOverlap(this.extraBounds[i], ss.computeBounds()) && this.extraBounds[i][0] != this.extraBounds[i][2] && this.extraBounds[i][1] != this.extraBounds[i][3]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Body against body. Unlike overlapsEntity there is no null check, so ss must be non-null.
	 */
	public boolean overlapsBody(final Actor ss) {
		if (this.bounds == null) {
			this.computeBounds();
		}
		if (rectsOverlap(this.bounds, ss.computeBounds())) {
			return true;
		}
		return false;
	}

	/**
	 * Resets the monster pool and hands it the entry chosen by linkedEntity. Then it takes the
	 * camera zone from mode and removes ss, which update passes as the trigger itself.
	 */
	public void enterLink(final Actor ss) {
		MonsterPool.reset();
		final Actor kids = MonsterPool.acquire(this.linkedEntity);
		MonsterPool.give(kids);
		GameScreen.hero.resetFlags();
		Camera.zone = (byte)this.mode;
		// -1 in either field means no flash; otherwise accelerationX and gravity are the flash
		// range and rate is its mode.
		if (this.accelerationX != -1 && this.gravity != -1) {
			GameScreen.flashStart = (short)this.accelerationX;
			GameScreen.flashEnd = (short)this.gravity;
			GameScreen.flashMode = (byte)this.rate;
			GameScreen.flashTimer = 0;
		}
		GameScreen.removeActor(ss);
	}

	/**
	 * 0 means no link. The target actor is found by id, and the hero is placed beside it once
	 * flags, shake and monsters are reset.
	 */
	public void followLink() {
		if (this.linkedEntity == 0) {
			return;
		}
		GameScreen.resetShakeOffsets();
		final Actor kids = GameCanvas.world.findActor(this.linkedEntity);
		GameScreen.hero.resetFlags();
		GameCanvas.resetMonsters();
		// The hero lands 50 pixels to the left of a target facing 1, 50 to the right otherwise,
		// and 62 pixels below it.
		if (kids.facing == 1) {
			GameScreen.hero.posX = kids.posX - 50;
			GameScreen.hero.posY = kids.posY + 62;
		}
		else {
			GameScreen.hero.posX = kids.posX + 50;
			GameScreen.hero.posY = kids.posY + 62;
		}
		Camera.recenter();
		// A target whose own link can no longer be found is removed once used.
		if (GameCanvas.world.findActor(kids.linkedEntity) == null) {
			GameScreen.removeActor(kids);
		}
	}

	/**
	 * Runs one tick of per-type behaviour. Contact tests call computeBounds first so the
	 * rectangles match the current position.
	 */
	public void update() {
		switch (this.type) {
			case 26: {
				this.computeBounds();
				if (this.overlapsEntity(GameScreen.hero)) {
					// The boss is looked up by kind 16 on first contact and cached in
					// GameScreen.boss.
					if (GameScreen.boss == null) {
						GameScreen.boss = (Fighter)GameScreen.findMonsterByKind((short)16);
					}
					if (GameScreen.boss.facing == 0) {
						GameScreen.hero.facing = 1;
						GameScreen.hero.velocityX += 10;
					}
					else {
						GameScreen.hero.facing = 0;
						GameScreen.hero.velocityX -= 10;
					}
					GameScreen.hero.needsSync = true;
					// Damage is the boss's attack minus the hero's armor, floored at 0. Example:
					// 30 - 12 = 18, and a hero with exactly 18 health dies, since only health
					// above the damage is subtracted.
					int attack = GameScreen.boss.baseAttack;
					final int baseArmor = GameScreen.hero.baseArmor;
					attack -= baseArmor;
					if (attack <= 0) {
						attack = 0;
					}
					final int health = GameScreen.hero.health;
					if (health > attack) {
						GameScreen.hero.health -= attack;
						GameScreen.hero.needsSync = true;
					}
					else {
						GameScreen.hero.dead = true;
					}
				}
				if (this.isAnimationFinished()) {
					this.alive = false;
					GameScreen.removeActor(this);
					break;
				}
				break;
			}
			case 27: {
				switch (this.mode) {
					case 0: {
						// Mode 0 falls 10 pixels a tick until y 250, then plays animation 3 once
						// and is removed when it finishes.
						if (this.posY < 250) {
							if (this.getAnimation() != 2) {
								this.setAnimation(2, false);
							}
							this.posY += 10;
						}
						else {
							if (this.getAnimation() != 3) {
								this.setAnimation(3, false);
								break;
							}
							if (this.isAnimationFinished()) {
								this.alive = false;
								GameScreen.removeActor(this);
								return;
							}
							break;
						}
						break;
					}
					case 1: {
						if (this.isAnimationFinished()) {
							this.alive = false;
							GameScreen.removeActor(this);
							return;
						}
						if (this.getAnimation() != 1) {
							this.setAnimation(1, false);
						}
						this.posX += 10;
						this.posY += 10;
						break;
					}
					case 2: {
						if (this.isAnimationFinished()) {
							this.alive = false;
							GameScreen.removeActor(this);
							return;
						}
						if (this.getAnimation() != 0) {
							this.setAnimation(0, false);
						}
						this.posX -= 10;
						this.posY += 10;
						break;
					}
				}
				this.computeBounds();
				if (this.overlapsEntity(GameScreen.hero)) {
					// A hit costs 2 health; at 2 or less the hero dies instead.
					if (GameScreen.hero.health > 2) {
						GameScreen.hero.health -= 2;
						GameScreen.hero.needsSync = true;
						GameScreen.hero.spawnDamageNumber(2, (byte)3);
						break;
					}
					GameScreen.hero.dead = true;
				}
				break;
			}
			case 28: {
				this.computeBounds();
				if (this.overlapsEntity(GameScreen.hero)) {
					// A flat 2 damage with a 10-pixel push away from the hero. The state change
					// only fires once health is below 0, not at 0.
					GameScreen.hero.health -= 2;
					if (this.facing == 0) {
						this.velocityX = 10;
						GameScreen.hero.facing = 1;
					}
					else if (this.facing == 1) {
						this.velocityX = -10;
						GameScreen.hero.facing = 0;
					}
					GameScreen.hero.needsSync = true;
					if (GameScreen.hero.health < 0) {
						GameCanvas.setState((short)6);
					}
				}
				if (this.isAnimationFinished()) {
					GameScreen.removeActor(this);
					break;
				}
				break;
			}
			case 29: {
				if (this.alive) {
					// Type 29 draws itself here as well as in render.
					this.drawAt(Camera.x, Camera.y);
					if (this.isAnimationFinished()) {
						this.alive = false;
						GameScreen.removeActor(this);
						break;
					}
				}
				break;
			}
			case 30: {
				if (!this.wallHit) {
					if (this.facing == 0) {
						this.posX += 20;
						// Moves 20 pixels a tick. The probe tile is at posX + 126 when moving
						// right and at posX when moving left.
						Actor.tileIndex = (this.posX + 126) / 16 + this.posY / 16 * Effects.mapWidth;
					}
					else {
						this.posX -= 20;
						Actor.tileIndex = this.posX / 16 + this.posY / 16 * Effects.mapWidth;
					}
					if (isSolidTile(Actor.tileIndex)) {
						this.wallHit = true;
					}
					this.computeBounds();
					if (this.overlapsBody(GameScreen.hero)) {
						GameScreen.hero.needsSync = true;
						final int health2 = GameScreen.hero.health;
						// Contact costs 20 health but never takes the hero below 1.
						if (health2 > 20) {
							GameScreen.hero.health -= 20;
						}
						else {
							GameScreen.hero.health = 1;
						}
					}
					this.drawAt(Camera.x, Camera.y);
					break;
				}
				// The update after a wall is reached removes the object.
				this.alive = false;
				GameScreen.removeActor(this);
				return;
			}
			case 34: {
				++this.timer;
				// A pickup that is not collected is removed on the call where timer passes 240.
				if (this.timer > 240) {
					GameScreen.removeActor(this);
					break;
				}
				this.computeBounds();
				// Collection needs hero contact and a false result from itemTable.tryAdvance for
				// this item.
				if (this.overlapsBody(GameScreen.hero) && !GameCanvas.itemTable.tryAdvance(-1, this.targetId)) {
					if (GameCanvas.inventory.addItem(this.targetId, 1)) {
						final Item ww = GameCanvas.inventory.getSlot(this.targetId);
						// A tier 0 item picked up where zoneTiers for the stage is 0 or 2 takes
						// its tier from the difficulty, 0 to 3.
						if (ww.tier == 0 && (LevelData.zoneTiers[GameCanvas.stage] == 0 || LevelData.zoneTiers[GameCanvas.stage] == 2)) {
							RandomUtil.randomInRange(0, 100);
							switch (GameCanvas.difficulty) {
								case 0: {
									ww.tier = 0;
									break;
								}
								case 1: {
									ww.tier = 1;
									break;
								}
								case 2: {
									ww.tier = 2;
									break;
								}
								case 3: {
									ww.tier = 3;
									break;
								}
							}
						}
						GameScreen.removeActor(this);
						return;
					}
					// A full bag leaves the pickup in place and records the time; it keeps moving
					// and can be tried again on the next touch.
					GameScreen.bagFullTime = System.currentTimeMillis();
				}
				// Collision reads the bounds computed just above and may trim velocityX/Y;
				// position then moves by the trimmed values.
				this.moveAndCollide();
				this.posX += this.velocityX;
				this.posY += this.velocityY;
				break;
			}
			case 31: {
				if (this.isAnimationFinished()) {
					GameScreen.removeActor(this);
				}
				// With timer starting at 0, this fires on the 42nd update, when timer has reached
				// 41.
				if (this.timer > 40) {
					GameScreen.removeActor(this);
				}
				++this.timer;
				break;
			}
			case 32: {
				if (this.isAnimationFinished()) {
					GameScreen.removeActor(this);
				}
				if (this.timer > 40) {
					GameScreen.removeActor(this);
				}
				++this.timer;
				break;
			}
			case 33: {
				if (this.isAnimationFinished()) {
					GameScreen.removeActor(this);
				}
				if (this.timer > 40) {
					GameScreen.removeActor(this);
				}
				++this.timer;
				break;
			}
			case 35: {
				// For the first six updates (timer 0 to 5) the object moves straight by its
				// velocity.
				if (this.timer <= 5) {
					this.posX += this.velocityX;
					this.posY += this.velocityY;
				}
				else {
					final int tx = Fighter.targetX;
					final int ty = Fighter.targetY - 25;
					final int rx = this.posX - tx;
					final int ry = this.posY - ty;
					// rotate about the target by 30 degrees, then pull closer
					this.posX = tx + (rx * 8660 + ry * 5000) / 10000;
					this.posY = ty + (ry * 8660 - rx * 5000) / 10000;
					if (this.posX < tx) {
						this.posX += 8;
					}
					else if (this.posX > tx) {
						this.posX -= 8;
					}
					if (this.posY < ty) {
						this.posY += 8;
					}
					else if (this.posY > ty) {
						this.posY -= 8;
					}
				}
				++this.timer;
				// Within 20 pixels across and 30 down of the hero, the object gives one gold and
				// is removed.
				if (!this.needsSync && Math.abs(this.posX - GameScreen.hero.posX) < 20 && Math.abs(this.posY - GameScreen.hero.posY) < 30) {
					this.timer = 0;
					this.needsSync = true;
					this.drawX = GameScreen.hero.drawX;
					this.drawY = GameScreen.hero.drawY;
					++GameScreen.hero.gold;
					GameScreen.removeActor(this);
					return;
				}
				if (this.expired) {
					GameScreen.removeActor(this);
				}
				if (this.timer > 60) {
					GameScreen.removeActor(this);
					break;
				}
				break;
			}
			case 36: {
				if (this.isAnimationFinished()) {
					GameScreen.removeActor(this);
				}
				if (this.timer > 40) {
					GameScreen.removeActor(this);
				}
				++this.timer;
				this.computeBounds();
				if (this.overlapsBody(GameScreen.hero)) {
					// Same damage rule as type 26, but against the boss found by kind 20.
					if (GameScreen.boss == null) {
						GameScreen.boss = (Fighter)GameScreen.findMonsterByKind((short)20);
					}
					GameScreen.hero.needsSync = true;
					int attack = GameScreen.boss.baseAttack;
					final int baseArmor = GameScreen.hero.baseArmor;
					attack -= baseArmor;
					if (attack <= 0) {
						attack = 0;
					}
					final int health3 = GameScreen.hero.health;
					if (health3 > attack) {
						GameScreen.hero.health -= attack;
						GameScreen.hero.needsSync = true;
						GameScreen.hero.spawnDamageNumber(attack, (byte)3);
						break;
					}
					GameScreen.hero.dead = true;
					break;
				}
				else {
					break;
				}
			}
			case 37: {
				if (this.isAnimationFinished()) {
					GameScreen.removeActor(this);
				}
				if (this.timer > 40) {
					GameScreen.removeActor(this);
				}
				++this.timer;
				break;
			}
			case 38: {
				if (this.isAnimationFinished()) {
					GameScreen.removeActor(this);
					return;
				}
				// Fixed contact damage; the object moves 25 pixels a tick in its facing direction.
				final int attack=15;
				this.computeBounds();
				if (this.overlapsBody(GameScreen.hero)) {
					if (GameScreen.hero.health > attack) {
						GameScreen.hero.health -= attack;
						GameScreen.hero.spawnDamageNumber(attack, (byte)3);
						GameScreen.hero.needsSync = true;
					}
					else {
						GameScreen.hero.dead = true;
					}
				}
				if (this.facing == 0) {
					this.posX += 25;
					break;
				}
				this.posX -= 25;
				break;
			}
			case 64: {
				// countdown starts at 15 from spawnDamageNumber, so each tick raises the number by
				// less: 11, 9, 7 and so on, then nothing once countdown goes negative. Removal
				// comes on the 11th update.
				++this.timer;
				this.countdown -= 2;
				if (this.countdown >= 0) {
					this.posY -= countdown - 2;
				}
				if (this.timer > 10) {
					GameScreen.removeActor(this);
					break;
				}
				break;
			}
			case 63: {
				// event trigger: fires when the hero walks into its area
				if (this == GameScreen.hero) {
					return;
				}
				GameScreen.hero.computeBounds();
				if (rectsOverlap(this.bounds, GameScreen.hero.bounds)) {
					switch (this.getAnimation()) {
						case 0: {
							Camera.recenter();
							// param1 holds the first dialog index plus one; 0 stops the dialog and
							// leaves the trigger in place.
							DialogPlayer.firstIndex = param1 - 1;
							if(DialogPlayer.firstIndex == -1) {
								DialogPlayer.started = false;
								return;
							}
							DialogPlayer.lastIndex = param2;
							GameScreen.hero.resetFlags();
							GameCanvas.needsReload = true;
							DialogPlayer.advance();
							// A linked event takes priority over the portal map; only one of them
							// is recorded.
							if (this.linkedEntity != 0) {
								GameCanvas.pendingEvent = this.linkedEntity;
							}
							else if (this.portalMap != 0) {
								GameCanvas.lastSlot = this.portalMap;
							}
							GameScreen.removeActor(this);
							Camera.zone = (byte)this.mode;
							break;
						}
						case 1: {
							this.enterLink(this);
							break;
						}
						case 2: {
							this.followLink();
							break;
						}
						case 3: {
							GameScreen2.gameEngine.advance();
							break;
						}
						default: {
							// Any other animation value is not a known event kind and throws an
							// Error.
							throw new Error("没有这种事件");
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Types 16 to 24 make no dust. Otherwise a type 33 effect is placed 20 pixels above the actor,
	 * with countdown -2.
	 */
	public void spawnDust() {
		if (this.type > 15 && this.type < 25) {
			return;
		}
		final Actor be = new Actor(33, this.posX, this.posY, -2);
		GameScreen.addMonster(be);
		be.posX = this.posX;
		be.posY = this.posY - 20;
	}

	/**
	 * Spawns a type 64 number 60 pixels above the actor; the 15 becomes its countdown, which sets
	 * how fast it rises.
	 */
	public void spawnDamageNumber(final int amount, final byte style) {
		final Actor tt = new Actor(64, this.posX, this.posY - 60, 15);
		GameScreen.addMonster(tt);
		// health holds the number to draw and param1 its style byte. Both are read by render for
		// type 64.
		tt.health = amount;
		tt.param1 = style;
	}

	/**
	 * A type 33-style timed effect at the hero with countdown 25, removed after its animation or
	 * 42 updates.
	 */
	public static void spawnSpark() {
		final Actor be = new Actor(31, GameScreen.hero.posX, GameScreen.hero.posY, 25);
		GameScreen.addMonster(be);
	}

	/**
	 * Timed type 37 effect 60 pixels above the actor.
	 */
	public void spawnSmoke() {
		final Actor be = new Actor(37, this.posX, this.posY - 60, 25);
		GameScreen.addMonster(be);
	}

	/**
	 * Adds a type 32 effect at the hero only when findMonsterByKind(32) returns null, which keeps
	 * it to one at a time.
	 */
	public static void spawnIfMissing() {
		if (GameScreen.findMonsterByKind((short)32) == null) {
			final Actor be = new Actor(32, GameScreen.hero.posX, GameScreen.hero.posY, 100);
			GameScreen.addMonster(be);
		}
	}

	/**
	 * id -1 means no drop. The pickup starts with a random facing and a random upward toss from
	 * randomInRange(-20, 20) and randomInRange(-30, -20), then carries the item id in targetId.
	 */
	public static void spawnDrop(final int id, final int posX, final int posY) {
		if (id == -1) {
			return;
		}
		final Actor be = new Actor(34, posX, posY, 100);
		GameScreen.addMonster(be);
		final int randomInRange = RandomUtil.randomInRange(0, 1);
		be.facing = randomInRange;
		be.velocityX = RandomUtil.randomInRange(-20, 20);
		be.velocityY = RandomUtil.randomInRange(-30, -20);
		be.targetId = id;
		// Basic equipment of kind 1 or 2 uses animation 0 and kind 0 uses animation 2; non-basic
		// items are read as EnhanceStone and use animation 1. Each of these takes the item's name
		// as its label.
		if (ItemTable.findById(id).kind == ItemKind.KIND_BASIC) {
			switch (((Equipment)ItemTable.findById(id)).getKind()) {
				case 1:
				case 2: {
					be.setAnimation(0, false);
					be.label = ((Equipment)ItemTable.findById(id)).getName();
					break;
				}
				case 0: {
					be.setAnimation(2, false);
					be.label = ((Equipment)ItemTable.findById(id)).getName();
					break;
				}
			}
		}
		else {
			be.setAnimation(1, false);
			be.label = ((EnhanceStone)ItemTable.findById(id)).getName();
		}
	}
}
