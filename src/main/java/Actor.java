/*
 * Models one projectile on a 176 by 208 pixel field, keeping its position in fixed point scaled by
 * 1024 and its size in whole pixels. init resets every field and picks a sprite row and frame
 * count from type and, for types 6, 8 and 11, from direction. moveAndHit steps the actor along its
 * direction and tests it against owner's enemies, updating the shared kill count and score. move
 * applies turn, counts down bursts that spawn child bullets through spawnChildren, and tests the
 * player through hitsPlayer. draw renders the next animation frame from one of owner's two sprite
 * sheets, and a false active flag marks the actor as finished.
 */
import javax.microedition.lcdui.Graphics;

public final class Actor {

    public int posX; // fixed point, scaled by 1024
    public int posY; // fixed point, scaled by 1024
    /**
     * Pixels, not fixed point; collision and bounds code multiply width and height by 1024 before
     * comparing with positions.
     */
    public int width;
    public int height;
    /**
     * Chooses the sprite setup in init and the behaviour of the hit, move and draw methods; type 7
     * takes a separate branch in each of them.
     */
    public int type;
    public GameModel owner;
    public boolean active;
    public int spriteRow;
    public int frame;
    public int frameCount;
    /**
     * Multiplied by a direction table entry to give the per-step displacement; for type 7, move
     * counts it down as a lifetime instead.
     */
    public int speed;
    /**
     * Lets move fire a loaded pattern; spawnChildren clears it after an untimed burst so the burst
     * runs once.
     */
    public boolean canSpawn;
    public int velX = 0;
    public int velY = 0;
    /**
     * move adds turn * turnScale to the table index; moveAndHit ignores it.
     */
    public int turn;
    public int direction; // index into the 32-entry direction tables
    /**
     * init always sets 8, so each unit of turn shifts the heading by a quarter of the 32 table
     * entries.
     */
    public int turnScale;
    /**
     * Age at which move retires the actor and loads its burst pattern; 0 means the actor never
     * bursts.
     */
    public int spawnTime;
    public int age;
    /**
     * patternRow and patternCol are 1-based indexes into owner.bulletPatterns.
     */
    public int patternRow;
    public int patternCol;
    public int[] pattern; /* spawn pattern */
    /**
     * Counts hitsPlayer calls for type 7; each call lengthens the reach below posY by 20 pixels.
     */
    public int beamTime = 0;
    public int overlayFrame;

    /**
     * Converts pixel x and y to fixed point and forces age 0, canSpawn true and no pattern. A type
     * with no case keeps its previous spriteRow, frame and frameCount, and a direction outside
     * 0..31 leaves spriteRow unchanged for types 6, 8 and 11.
     */
    public final void init(int x, int y, int turn, int direction, int speed, int spawnTime, int patternRow, int patternCol, int width, int height, int type, GameModel parent) {
        posX = x * 1024;
        posY = y * 1024;
        this.direction = direction;
        this.speed = speed;
        owner = parent;
        this.turn = turn;
        turnScale = 8;
        this.width = width;
        this.height = height;
        this.type = type;
        this.spawnTime = spawnTime;
        age = 0;
        this.patternRow = patternRow;
        this.patternCol = patternCol;
        canSpawn = true;
        pattern = null;
        overlayFrame = 0;
        switch (type) {
            case 0:
                spriteRow = 0;
                frame = 0;
                frameCount = 2;
                break;
            case 13:
                spriteRow = 1;
                frame = 0;
                frameCount = 2;
                break;
            case 12:
                spriteRow = 2;
                frame = 0;
                frameCount = 2;
                break;
            case 14:
                spriteRow = 3;
                frame = 0;
                frameCount = 2;
                break;
            case 1:
                spriteRow = 0;
                frame = 0;
                frameCount = 4;
                break;
            case 2:
                spriteRow = 1;
                frame = 0;
                frameCount = 3;
                break;
            case 3:
                spriteRow = 2;
                frame = 0;
                frameCount = 2;
                break;
            case 5:
                spriteRow = 4;
                frame = 0;
                frameCount = 2;
                break;
            case 4:
                spriteRow = 3;
                frame = 0;
                frameCount = 2;
                break;
            case 6:
                frame = 0;
                frameCount = 3;
                // Three rows cover the headings: directions 27..31 and 0..5 use row 7, 6..10 and
                // 22..26 use row 18, and 11..21 use row 6.
                switch (direction) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                        spriteRow = 7;
                        break;
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                        spriteRow = 18;
                        break;
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                        spriteRow = 6;
                        break;
                }
                break;
            case 7:
                spriteRow = 8;
                frame = 0;
                frameCount = 9;
                beamTime = 0;
                break;
            case 8:
                frame = 0;
                frameCount = 2;
                // Eight rows, each covering a run of headings; for example direction 8 falls in
                // 7..9 and gets row 13.
                switch (direction) {
                    case 0:
                    case 1:
                    case 31:
                        spriteRow = 11;
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        spriteRow = 12;
                        break;
                    case 7:
                    case 8:
                    case 9:
                        spriteRow = 13;
                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        spriteRow = 14;
                        break;
                    case 15:
                    case 16:
                    case 17:
                        spriteRow = 15;
                        break;
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                        spriteRow = 16;
                        break;
                    case 23:
                    case 24:
                    case 25:
                        spriteRow = 9;
                        break;
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                        spriteRow = 10;
                        break;
                }
                break;
            case 9:
                spriteRow = 17;
                frame = 0;
                frameCount = 4;
                break;
            case 10:
                spriteRow = 19;
                frame = 0;
                frameCount = 2;
                break;
            case 11:
                frame = 0;
                frameCount = 2;
                // Directions d and d + 16, half the table apart, always share a row; for example 9
                // and 25 both give row 21.
                switch (direction) {
                    case 0:
                    case 16:
                        spriteRow = 24;
                        break;
                    case 1:
                    case 17:
                        spriteRow = 25;
                        break;
                    case 2:
                    case 3:
                    case 18:
                    case 19:
                        spriteRow = 26;
                        break;
                    case 4:
                    case 20:
                        spriteRow = 29;

                        break;
                    case 5:
                    case 6:
                    case 21:
                    case 22:
                        spriteRow = 31;
                        break;
                    case 7:
                    case 23:
                        spriteRow = 30;
                        break;
                    case 8:
                    case 24:
                        spriteRow = 20;
                        break;
                    case 9:
                    case 25:
                        spriteRow = 21;
                        break;
                    case 10:
                    case 11:
                    case 26:
                    case 27:
                        spriteRow = 22;
                        break;
                    case 12:
                    case 28:
                        spriteRow = 23;
                        break;
                    case 13:
                    case 14:
                    case 29:
                    case 30:
                        spriteRow = 27;
                        break;
                    case 15:
                    case 31:
                        spriteRow = 28;
                        break;
                }
                break;


        }

        // Set last, after all other fields are ready.
        active = true;

    }

    /**
     * posX and posY are this actor's top-left, while e.posY is the enemy's bottom edge with the
     * enemy reaching enemyHeight / 2 above it. A type 7 enemy is split into thirds, and only the
     * middle third uses the plain box test.
     */
    public final boolean collidesWith(Enemy e) {
        boolean result = false;
        if (e.enemyType != 7) {
            if (posX + width * 1024 > e.posX && posX < e.posX + e.enemyWidth * 1024
                    && posY + height * 1024 > e.posY - e.enemyHeight * 1024 / 2 && posY < e.posY) {
                result = true;
            }
        } else if (e.enemyType == 7) {
            // For type 7 the thirds are measured from x = 0 in e.enemyWidth units, not from e.posX.
            if ((posX >= (e.enemyWidth * 1024)/3) && (posX <= (e.enemyWidth * 1024)*2/3)) {
                if (posX + width * 1024 > e.posX && posX < e.posX + e.enemyWidth * 1024
                        && posY + height * 1024 > e.posY - e.enemyHeight * 1024 / 2 && posY < e.posY) {
                    result = true;
                }
            } else if (posX < (e.enemyWidth * 1024)/3) {
                // The outer thirds only register a hit while e.totalShots is 0.
                if (e.totalShots==0)
                {

                    // column is the 8-pixel column. At posX of 24 pixels, column is 3 and step is
                    // 20, so the shot must be more than 60 pixels above e.posY.
                    int column = posX/1024/8;
                    int step;
                    if (column < 2)
                    {
                            step = 10;
                    }
                    else 
                        if ((column >= 2)&&(column < 5))
                        {
                        step = 20;
                        }
                        else 
                        {
                        step = 30;
                        }

                    // In the left third the shot must be (6 - column) * step pixels above e.posY:
                    // column 0 needs 60, column 1 needs 50, column 2 needs 80 and column 5 needs
                    // 30.
                    if ((posX + width * 1024 > e.posX )
                            && (posX < e.posX + e.enemyWidth * 1024)
                            && ((posY < e.posY - (6-column)*step*1024)))
                    {
                        result = true;
                    }
                }
            } else if (posX > (e.enemyWidth * 1024)*2/3) {
                if (e.totalShots==0)
                {
                        // Here column counts columns from the two-thirds boundary. A column of 0
                        // needs only posY < e.posY, and a column of 3 with step 20 needs 60 pixels.
                        int column = (posX-e.enemyWidth * 1024*2/3)/1024/8;
                        int step;
                        if (column < 2)
                        {
                                step = 30;
                        }
                        else 
                            if ((column >= 2)&&(column < 5))
                            {
                            step = 20;
                            }
                            else 
                            {
                            step =10;
                            }
                        // Traced further: column 1 with step 30 needs 30 pixels, column 2 with
                        // step 20 needs 40, and column 5 with step 10 needs 50. There is no lower
                        // bound, so any shot higher than that counts.
                        if ((posX + width * 1024 > e.posX )
                                && (posX < e.posX + e.enemyWidth * 1024)
                                && ((posY < e.posY - column*step*1024)))

                        {
                            result = true;
                        }
                }
            }

        }
        return result;
    }

    /**
     * Returns false whenever GameScreen.levelDone is set. The player's hit band runs from player.x
     * + hitInset to player.x + 2 * hitInset pixels.
     */
    public final boolean hitsPlayer() {
        boolean result = false;
        if (type != 7) {
            // The actor reaches height pixels upward from posY, so a hit needs player.y strictly
            // between posY - height and posY.
            if (posX + width * 1024 > (owner.player.x + owner.player.hitInset) * 1024
                    && posX < (owner.player.x + owner.player.hitInset + owner.player.hitInset) * 1024
                    && posY > owner.player.y * 1024
                    && posY - height * 1024 < owner.player.y * 1024) {
                if (!GameScreen.levelDone) {
                    result = true;
                }
            }
        } else if (type == 7) {
            // Advances on every call, hit or miss, so the reach keeps growing. The actor must
            // strictly cover the whole band, and at beamTime 5 it reaches 100 pixels below posY.
            beamTime++;
            if ((posX < (owner.player.x + owner.player.hitInset) * 1024
                    && posX + width * 1024 > (owner.player.x + owner.player.hitInset + owner.player.hitInset) * 1024
                    && posY + 20 * beamTime * 1024 > owner.player.y * 1024))
            {
                if (!GameScreen.levelDone) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Pattern layout: shotPattern[1] is the count, [2] the speed, [5] the delay, and [6] and [7]
     * the pattern row and column. A (direction, type) pair per child follows from index 8, so
     * shotPattern needs 8 + 2 * count entries. With timed true nothing happens and canSpawn stays
     * set.
     */
    public final void spawnChildren(boolean timed, int shotPattern[]) {
        int count = shotPattern[1];
        int spd = shotPattern[2];
        int delay = shotPattern[5];
        int row = shotPattern[6];
        int col = shotPattern[7];
        if (!timed) {
            for (int i = 0; i < count; i++) {
                Actor child = owner.takeEnemyBullet();
                // Each child starts at this actor's pixel position with turn 0 and a 6 by 6 size,
                // and takes the pattern delay as its spawnTime, so a non-zero delay lets it burst
                // again later.
                child.init(posX / 1024, posY / 1024, 0, shotPattern[i * 2 + 8], spd, delay, row, col, 6, 6, shotPattern[i * 2 + 9], owner);
                owner.enemyBullets.addElement(child);
            }
            canSpawn = false;
        }
    }

    /**
     * Enemies are tested in list order and the break stops at the first one hit. The shot is then
     * deactivated but still moves this step.
     */
    public final void moveAndHit() {
        for (int i = 0; i < owner.enemies.size(); i++) {
            Enemy e = (Enemy) owner.enemies.elementAt(i);
            if (collidesWith(e)) {
                e.beingHit = true;
                // Each hit shortens the enemy's hitPoints by the player's power.
                e.hitPoints -= owner.player.power;
                // Types 1 to 6 place the effect half the shot's height above posY and clear
                // isWaitingRetry; types 7 and 8 offset it 4 pixels left and up and set the flag.
                // Any other type spawns no effect.
                switch (e.enemyType) {
                    case 1:
                        owner.spawnEffect(posX / 1024, posY / 1024 - height / 2, 4);
                        GameScreen.isWaitingRetry = false;
                        break;
                    case 2:
                        owner.spawnEffect(posX / 1024, posY / 1024 - height / 2, 4);
                        GameScreen.isWaitingRetry = false;
                        break;
                    case 3:
                        owner.spawnEffect(posX / 1024, posY / 1024 - height / 2, 4);
                        GameScreen.isWaitingRetry = false;
                        break;
                    case 4:
                        owner.spawnEffect(posX / 1024, posY / 1024 - height / 2, 4);
                        GameScreen.isWaitingRetry = false;
                        break;
                    case 5:
                        owner.spawnEffect(posX / 1024, posY / 1024 - height / 2, 4);
                        GameScreen.isWaitingRetry = false;
                        break;
                    case 6:
                        owner.spawnEffect(posX / 1024, posY / 1024 - height / 2, 4);
                        GameScreen.isWaitingRetry = false;
                        break;
                    case 7:
                        owner.spawnEffect(posX / 1024 - 4, posY / 1024 - 4, 4);
                        GameScreen.isWaitingRetry = true;
                        break;
                    case 8:
                        owner.spawnEffect(posX / 1024 - 4, posY / 1024 - 4, 4);
                        GameScreen.isWaitingRetry = true;
                        break;
                }
                active = false;
                owner.killCount++;
                if (owner.killCount >= 999) {
                    owner.killCount = 999;
                }

            // The bonus is recomputed on every hit from the running count: 45 kills add 10 * 3 =
            // 30, 300 add 10 * 10 = 100, and 600 add 10 * 12 = 120. Below 10 kills nothing is
            // added.
            if (owner.killCount >= 10) {
                if (owner.killCount < 300) {
                    owner.score += 10 * (owner.killCount/15);
                }
                if ((owner.killCount >= 300)&&(owner.killCount < 500)) {
                    owner.score += 10 * (owner.killCount/30);
                }
                if ((owner.killCount >= 500)&&(owner.killCount <= 999)) {
                    owner.score += 10 * (owner.killCount/50);
                }
                if (owner.score >= 9999999) {
                    owner.score = 9999999;
                }
            }

                break;
            }
        }
        // Uses direction alone; unlike move, turn has no effect here.
        velX = speed * GameModel.cosTable[direction % 32];
        velY = speed * GameModel.sinTable[direction % 32];
        posX += velX;
        posY += velY;
        // 180224 and 212992 are 176 and 208 pixels scaled by 1024. Leaving the field also clears
        // isWaitingRetry.
        if (posX + width * 1024 < 0 || posX > 180224 || posY + height * 1024 < 0 || posY > 212992) {
            GameScreen.isWaitingRetry = false;
            active = false;
        }
    }

    public final void move() {
        if (type != 7) {
            // With turnScale 8, turn 1 and direction 4, both tables are read at entry 12.
            velX = speed * GameModel.cosTable[(turnScale * turn + direction) % 32];
            velY = speed * GameModel.sinTable[(turnScale * turn + direction) % 32];
        } else {
            // type 7 stays in place; speed counts down its lifetime
            velX = 0;
            velY = 0;
            speed -= 1;
            if (speed <= 0) {
                active = false;
            }
        }
        // Age counts only when spawnTime is set. On reaching it the actor retires and loads its
        // pattern, and the burst below fires in this same call.
        if (spawnTime != 0) {
            age++;
            if (age == spawnTime) {
                pattern = owner.bulletPatterns[patternRow - 1][patternCol - 1];
                active = false;
                canSpawn = true;
            }
        }
        posX += velX;
        posY += velY;
        // pattern[0] of 0 bursts at once; any other value passes timed true, which spawns nothing.
        if (canSpawn && spawnTime != 0 && pattern != null) {
            if (pattern[0] == 0) {
                spawnChildren(false, pattern);
            } else {
                spawnChildren(true, pattern);
            }
        }
        boolean hit = hitsPlayer();
        // A hit counts only while the player's state is not 0, it is neither invincible nor
        // hurting, and lives remain.
        if (hit && owner.player.state != 0 && !owner.player.invincible && owner.player.hurtTimer == 0 && owner.lives > 0) {

            owner.spawnEffect(posX / 1024 - owner.player.width / 2 + 3, posY / 1024 - owner.player.height + 2, 4);

            // Setting state to 0 also makes later bullets fail the state test above until
            // something changes it back.
            owner.player.state = 0;
            owner.player.actionTimer = 0;
            owner.player.frame = 0;

            active = false;
        }
        // Same field bounds as moveAndHit, but isWaitingRetry is left alone here.
        if (posX + width * 1024 < 0 || posX > 180224 || posY + height * 1024 < 0 || posY > 212992) {
            active = false;
        }
    }

    public final void draw(Graphics g) {
        // Clips to the actor's pixel rectangle, so each sheet draw shows only width by height
        // pixels.
        g.setClip(posX / 1024, posY / 1024, width, height);
        // Types 0 and 12 to 14 draw two frames from playerSheet and ignore spriteRow.
        if (type == 0) {
            frame = ++frame % 2;
            owner.playerSheet.draw(0, frame, posX / 1024, posY / 1024, g);
            return;
        }
        if (type == 12) {
            frame = ++frame % 2;
            owner.playerSheet.draw(1, frame, posX / 1024, posY / 1024, g);
            return;
        }
        if (type == 13) {
            frame = ++frame % 2;
            owner.playerSheet.draw(2, frame, posX / 1024, posY / 1024, g);
            return;
        }
        if (type == 14) {
            frame = ++frame % 2;
            owner.playerSheet.draw(3, frame, posX / 1024, posY / 1024, g);
            return;
        }
        // The frame advances before drawing, so the first drawn frame is 1 whenever frameCount is
        // above 1.
        frame = ++frame % frameCount;
        owner.bulletSheet.draw(spriteRow, frame, posX / 1024, posY / 1024, g);
        if (type == 7) {
            overlayFrame = ++overlayFrame % 2;
            // Drawn 50 pixels above the actor while the clip set above is still in force.
            owner.bulletSheet.draw(5, overlayFrame, posX / 1024, posY / 1024 - 50, g);
        }
    }
}
