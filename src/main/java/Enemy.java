/*
 * Drives one enemy or boss: it follows a list of path segments in units of 1/1024 px, fires bullet
 * patterns at segment ends, checks contact with the player, and, once hit points run out, spawns
 * explosions. init fills the path and the per-type size, hit points and reward; update is the
 * per-frame step that calls spawnProjectiles and collidesWithPlayer; render draws the current
 * frame and plays the hit flash. update and render share frame, frameIndex and beingHit: while
 * beingHit is set, update stops animating and render steps the hit frames. Types 7 and 8 are
 * bosses with looping paths, their own hit test and a countdown of explosions, and type 7 becomes
 * type 8 when its countdown ends.
 */
import javax.microedition.lcdui.Graphics;

public final class Enemy
{
  public boolean alive;
  public int enemyType;
  /**
   * Position in 1/1024 px; every reader divides by 1024 to get pixels, and update adds each move
   * step here.
   */
  public int posX;
  public int posY;
  public int enemyWidth;
  public int enemyHeight;
  /**
   * Row of path being followed; stepCounter counts updates within that row.
   */
  public int pathIndex;
  public int[][] path;
  public int stepCounter;
  /**
   * Pattern fired while spawnPending is set: either a row of game.bulletPatterns or a one-shot
   * aimed pattern built in update.
   */
  public int[] shotData = null;
  public SpriteSheet anim;
  public int hitPoints;
  public GameModel game;
  public int frame;
  public int frameCount;
  public int frameIndex;
  public int explosionCountdown;
  public int reward = 0;
  /**
   * Pixels an enemy may drift past a screen edge before update retires it.
   */
  public int margin;
  public int appearScrollY;
  /**
   * While true, update stops advancing the animation and render plays hit frames instead; the type
   * 2, 3, 7 and 8 branches of render clear it when their hit frames end.
   */
  public boolean beingHit;
  public int totalShots;
  /**
   * shotIndex and shotTimer carry a timed pattern's progress from one spawnProjectiles call to the
   * next.
   */
  public int shotIndex;
  public int shotTimer;
  
/**
 * The array holds a row count at index 0, then 7 ints per segment: steps, direction index, speed,
 * pattern group (0 none, 50 aimed), pattern or shot type, sprite frame and frame count.
 * appearScrollY is the scroll position at which the enemy comes into play.
 */
public final void init(int x, int y, int appearScrollY, int[] array, int width,int height,int type,GameModel game)
  {
	this.appearScrollY=appearScrollY;	
    posX = x * 1024;
    posY = y * 1024;
    this.explosionCountdown = 0;
    this.margin = 10;
    // array[0] is the row count, so row r is copied from array[7r + 1] through array[7r + 7].
    int row = array[0];
    this.path = new int[row][7];

    for(row = 0; row < this.path.length; ++row)
    {
      this.path[row][0] = array[row * 7 + 1];
      this.path[row][1] = array[row * 7 + 2];
      this.path[row][2] = array[row * 7 + 3];
      this.path[row][3] = array[row * 7 + 4];
      this.path[row][4] = array[row * 7 + 5];
      this.path[row][5] = array[row * 7 + 6];
      this.path[row][6] = array[row * 7 + 7];
    }

    // The first segment supplies the starting sprite row and frame count.
    this.frame = this.path[0][5];
    this.frameIndex = 0;
    this.frameCount = this.path[0][6];
    this.stepCounter = 0;
    this.pathIndex = 0;
    this.enemyWidth = width;
    this.enemyHeight = height;
    this.enemyType = type;
    this.game = game;
    this.alive = true;
    // Types 0, 7 and 8 take no entry from enemySheets. Bosses 7 and 8 draw with bossSheet
    // instead, and type N otherwise uses enemySheets[N - 1].
    if(type != 0&&type != 7&&type != 8)
    {
        this.anim = this.game.enemySheets[this.enemyType - 1];
    }
    else {
    	this.anim = null;
    }

    this.totalShots = 0;
    
    // These cases override the width and height passed in. hitPoints is the starting value that
    // must fall to zero or below before the enemy dies, and reward is added to the score at that
    // point.
    switch(type)
    {
      case 0:
        this.enemyWidth = 6;
        this.enemyHeight = 6;
        break;
      case 1:
    	this.enemyWidth = 28;
        this.enemyHeight = 28;
        this.reward = 100;
        this.hitPoints = 4;
        break;
      case 2:
    	this.enemyWidth = 30;
        this.enemyHeight = 30;
        this.hitPoints = 8;
        this.reward = 100;
        break;
      case 3:
        this.enemyWidth = 50;
        this.enemyHeight = 48;
        this.hitPoints = 130;
        this.reward = 300;
        break;
      case 4:
    	this.enemyWidth = 20;
        this.enemyHeight = 20;
        this.hitPoints = 3;
        this.reward = 100;
        break;
      case 5:
    	this.enemyWidth = 23;
        this.enemyHeight = 26;
        this.hitPoints = 4;
        this.reward = 100;
        break;
      case 6:
    	this.enemyWidth = 32;
        this.enemyHeight = 38;
        this.hitPoints = 120;
        this.reward = 200;
        break;
      case 7:
    	this.enemyWidth = 176;
        this.enemyHeight = 96;
        this.hitPoints = 2000;
        this.totalShots = 0;
        // For bosses, explosionCountdown counts the explosion updates played after hitPoints runs
        // out: 20 for type 7, 30 for type 8.
        this.explosionCountdown = 20;
        this.reward = 500;
        break;
      case 8:
    	this.enemyWidth = 90;
        this.enemyHeight = 96;
        this.hitPoints = 1200;
        this.totalShots = 0;
        this.explosionCountdown = 30;
        this.reward = 500;
        break;
      default:
        break;
    }

    this.shotIndex = 0;
    this.shotTimer = 0;
    // update fires only when shotData is also non-null; init leaves shotData as it was.
    this.spawnPending = true;
    this.beingHit = false;
  }

  /**
   * Pattern layout: [0] delay (0 means fire everything at once), [1] shots per wave, [2] speed,
   * [3] waves, [4] speed scale, [5..7] each bullet's spawn time, pattern row and column, then a
   * direction and shot-type pair per shot starting at index 8.
   */
  public final void spawnProjectiles(boolean timerMethod, int[] pattern)
  {
    int delay = pattern[0];
    int shotCount = pattern[1];
    int speed = pattern[2];
    int waves = pattern[3];
    int scale = pattern[4];
    int spawnTime = pattern[5];
    int patternRow = pattern[6];
    int patternCol = pattern[7];
    int shotWidth = 0;
    int shotHeight = 0;
    Actor bullet;
    int wave;
    // With timerMethod false, every wave and shot of the pattern is released in this one call.
    if(!timerMethod)
    {
      for(wave = 0; wave < waves; ++wave)
      {
        for(int shot = 0; shot < shotCount; ++shot)
        {
          // In this mode, a null from takeEnemyBullet drops the shot instead of retrying it.
          if((bullet = this.game.takeEnemyBullet()) != null)
          {
            // The size comes from the shot type at pattern[2 * shot + 9]; an unlisted type keeps
            // the previous shot's size, or 0 x 0 for the first.
            switch(pattern[shot * 2 + 9])
            {
              case 0:
                shotWidth = 5;
                shotHeight = 24;
                break;
              case 1:
                shotWidth = 11;
                shotHeight = 11;
                break;
              case 2:
                shotWidth = 16;
                shotHeight = 16;
                break;
              case 3:
                shotWidth = 22;
                shotHeight = 22;
                break;
              case 4:
                shotWidth = 16;
                shotHeight = 16;
                break;
              case 5:
                shotWidth = 10;
                shotHeight = 10;
                break;
              case 6:
                shotWidth = 16;
                shotHeight = 16;
                break;
              case 7:
                shotWidth = 24;
                shotHeight = 24;
                break;
              case 8:
                shotWidth = 16;
                shotHeight = 16;
                break;
              case 9:
                shotWidth = 20;
                shotHeight = 20;
                break;
              case 10:
                shotWidth = 10;
                shotHeight = 10;
                break;
              case 11:
                shotWidth = 10;
                shotHeight = 10;
                break;
            }
            
            // Aimed patterns (group 50) always travel at speed 10, replacing the 4 stored in the
            // pattern built by update.
            if(this.path[this.pathIndex][3] == 50)
            {
                speed = 10;
            }

            // Bullets start at the enemy's horizontal centre, half its height above posY, except
            // type 7, which starts 50 px below posY.
            if(pattern[shot * 2 + 9] != 7){
                bullet.init(this.posX / 1024 + this.enemyWidth / 2, this.posY / 1024 - this.enemyHeight / 2, wave, pattern[shot * 2 + 8], speed, spawnTime, patternRow, patternCol, shotWidth, shotHeight, pattern[shot * 2 + 9], this.game);
                bullet.turnScale = scale;
            }else{
                bullet.init(this.posX / 1024 + this.enemyWidth / 2, this.posY / 1024 +50, wave, pattern[shot * 2 + 8], speed, spawnTime, patternRow, patternCol, shotWidth, shotHeight, pattern[shot * 2 + 9], this.game);
                bullet.turnScale = scale;
            }
            this.game.enemyBullets.addElement(bullet);
          }
        }

        // Clearing this means the pattern fires once, and update must set spawnPending again at a
        // later segment end.
        this.spawnPending = false;
      }

    }
    else
    {
      // Each wave pass either fires one shot or ticks the timer. With delay 3, two calls tick the
      // timer to 1 and then 2, and the third call sees delay - 1 = 2, fires and resets it; with
      // several waves, one call makes that many passes.
      for(wave = 0; wave < waves; ++wave)
      {
        if(this.shotIndex < shotCount)
        {
          if(this.shotTimer == delay - 1)
          {
            // This table differs from the one above and has no case 0, so an unlisted type keeps a
            // size set earlier in this call, or 0 x 0.
            switch(pattern[this.shotIndex * 2 + 9])
            {
              case 1:
                shotWidth = 8;
                shotHeight = 8;
                break;
              case 2:
                shotWidth = 12;
                shotHeight = 8;
                break;
              case 3:
                shotWidth = 24;
                shotHeight = 24;
                break;
              case 4:
                shotWidth = 16;
                shotHeight = 16;
                break;
              case 5:
                shotWidth = 10;
                shotHeight = 10;
                break;
              case 6:
                shotWidth = 16;
                shotHeight = 16;
                break;
              case 7:
                shotWidth = 24;
                shotHeight = 24;
                break;
              case 8:
                shotWidth = 12;
                shotHeight = 8;
                break;
              case 9:
                shotWidth = 16;
                shotHeight = 16;
                break;
              case 10:
                shotWidth = 10;
                shotHeight = 10;
                break;
              case 11:
                shotWidth = 10;
                shotHeight = 10;
            }

            Actor newBullet;
            // If no bullet is free, neither shotIndex nor shotTimer changes, so the same shot is
            // tried again on the next call.
            if((newBullet = this.game.takeEnemyBullet()) != null)
            {
                newBullet.init(this.posX / 1024 + this.enemyWidth / 2, this.posY / 1024 - this.enemyHeight / 2, wave, pattern[this.shotIndex * 2 + 8], speed, spawnTime, patternRow, patternCol, shotWidth, shotHeight, pattern[this.shotIndex * 2 + 9], this.game);
                newBullet.turnScale = scale;
                this.game.enemyBullets.addElement(newBullet);
                // Keeps update calling back until every shot of the pattern has fired.
                this.spawnPending = true;
                ++this.shotIndex;
                this.shotTimer = 0;
            }
          }
          else
          {
            ++this.shotTimer;
          }
        }
        else
        {
          // Once all shots are out, the pattern ends and shotIndex rewinds for the next trigger.
          this.spawnPending = false;
          this.shotIndex = 0;
        }
      }

    }
  }

  public final void update()
  {
    // Skipped while beingHit, because render steps the hit frames itself then.
    if(this.frameCount != 0 && !this.beingHit)
    {
      if(this.enemyType != 1)
      {
        this.frameIndex = ++this.frameIndex % this.frameCount;
      }
      else if(this.path[this.pathIndex][5] == 0)
      {
        this.frameIndex = ++this.frameIndex % this.frameCount;
      }
      else
      {
        // Type 1 on a non-zero sprite row steps frame itself as (++frame) % 6 + 1, keeping it
        // within 1..6 and moving by two: 3 becomes 5 and 5 becomes 6 % 6 + 1 = 1.
        this.frame = ++this.frame % 6+1;
        this.frameIndex=0;
      }
    }
    ++this.stepCounter;
    // A segment ends when stepCounter reaches its step count. That update picks the pattern and
    // advances pathIndex instead of moving, so a segment of n steps moves n - 1 times.
    if(this.stepCounter == this.path[this.pathIndex][0])
    {
      this.stepCounter = 0;
      int dx;
      int dy;
      // Pattern group and index are both 1-based into bulletPatterns.
      if(this.path[this.pathIndex][3] != 0 && this.path[this.pathIndex][3] != 50)
      {
			this.shotData = this.game.bulletPatterns[this.path[this.pathIndex][3] - 1][this.path[this.pathIndex][4] - 1];
      }else if(this.path[this.pathIndex][3] == 50){
      	 int direction = 0;
         int angle1 = 0;
         int angle2 = 0;
         //根据玩家位置进行子弹射击计算
         if(this.enemyType != 7&&this.enemyType != 8){
             dx = game.player.x * 1024 - posX;
             dy = game.player.y * 1024 - posY;
         }else{
             // For bosses, the aim is measured from the horizontal centre instead of posX.
             dx = game.player.x * 1024 - (posX + this.enemyWidth/2*1024);
             dy = game.player.y * 1024 - posY ;
         }
         // The aim picks one index of a 32-step circle where, by this mapping, 0 is +x, 8 is +y,
         // 16 is -x and 24 is -y. For example, dx = 3 and dy = 5 (both positive, dy larger) give
         // 6, near straight down.
         if(dx > 0 && dy > 0){
             if(dx>=dy){
                 direction = 3;
             }else{
                 direction = 6;
             }
         }else if(dx > 0 && dy < 0){
             if(dx>=Math.abs(dy)){
                 direction = 29;
             }else{
                 direction = 26;
             }
         }else if(dx < 0 && dy >0){
             if(Math.abs(dx)>=dy){
                 direction = 14;
             }else{
                 direction = 10;
             }
         }else if(dx < 0 && dy <0){
               if(Math.abs(dx)>=Math.abs(dy)){
                 direction = 18;
             }else{
                 direction = 22;
             }  
         }else if(dx == 0){
             if(dy >0){
                 direction = 8;
             }else{
                 direction = 24;
             }
         }else if(dy == 0){
             if(dx >0){
                 direction = 0;
             }else{
                 direction = 16;
             }
         }

         // An aimed shot is one immediate wave of one bullet: delay 0, 1 shot, speed 4 (raised to
         // 10 in spawnProjectiles), 1 wave, then the computed direction and the segment's shot
         // type.
         this.shotData = new int[10];
         this.shotData[0]=0;
         this.shotData[1]=1;
         this.shotData[2]=4;
         this.shotData[3]=1;
         this.shotData[4]=0;
         this.shotData[5]=0;
         this.shotData[6]=0;
         this.shotData[7]=0;
         this.shotData[8]=direction;
         this.shotData[9]=this.path[this.pathIndex][4];

      }
      
	  // Every segment end with a pattern group re-arms firing, so the pattern fires once per pass.
	  if(this.path[this.pathIndex][3] != 0){
        this.spawnPending = true;
      }

      // On the last row, ordinary enemies set pathIndex to length - 2, so the increment below
      // keeps them on the last row; boss 7 resumes from row 3 and boss 8 from row 1.
      if(this.pathIndex >= this.path.length - 1)
      {
        if(enemyType != 7&&this.enemyType != 8){
        	this.pathIndex = this.path.length - 2;
        }else{
            if(this.enemyType == 7)
            {
                this.pathIndex = 2;//循环
            }
            else if(this.enemyType == 8)
            {
                this.pathIndex = 0;//循环
            }
        }
      }
      ++this.pathIndex; //下一阶段轨迹
    }
    else
    {
    	if(this.enemyType != 1){
        // Refreshed on every moving step, so a new segment's sprite row takes over from its first
        // move; type 1 keeps its own frame.
        this.frame = this.path[this.pathIndex][5];
        this.frameCount = this.path[this.pathIndex][6];
      }

      	// The segment's speed times the table entry for its direction index gives the step in
      	// 1/1024 px.
      	int dx = this.path[this.pathIndex][2] * GameModel.cosTable[this.path[this.pathIndex][1]]; //移动
      	int dy = this.path[this.pathIndex][2] * GameModel.sinTable[this.path[this.pathIndex][1]];
      	this.posX += dx;
      	this.posY += dy;
    }

    // shotData[0] is the delay: 0 releases the whole pattern now, and any other value spreads the
    // shots across updates.
    if(this.spawnPending && this.shotData != null)
    {
      if(this.shotData[0] == 0)
      {
        this.spawnProjectiles(false, this.shotData);
      }
      else
      {
        this.spawnProjectiles(true, this.shotData);
      }
    }

    // Contact zeroes the player's health and energy; ordinary enemies die with it, while bosses
    // stay.
    if(!this.game.player.invincible && this.game.player.hurtTimer == 0 && this.collidesWithPlayer() && this.game.player.health > 0)
    {
        if(this.enemyType != 7&&this.enemyType != 8){
            this.alive = false;
        }

        this.game.player.health = 0;
        this.game.player.energy = 0;
    }

    // Runs on every update while hitPoints is at or below zero, not only once, so the bosses'
    // explosion countdown below advances one step per update.
    if(this.hitPoints <= 0)
    {
      this.game.score += this.reward;
      switch(this.enemyType)
      {
        case 1:
        case 4:
        case 5:
          // Types 1, 4 and 5 leave effect 1. Types 2, 3 and 6 leave effect 2 plus one spawnShot of
          // kind 0 and five of kind 1. All of these are placed one enemy height above posY.
          this.game.spawnEffect(this.posX / 1024, this.posY / 1024 - this.enemyHeight, 1);
          this.alive = false;
          break;
        case 2:
        case 3:
        case 6:
          this.game.spawnEffect(this.posX / 1024, this.posY / 1024 - this.enemyHeight, 2);
          this.game.spawnShot(this.posX / 1024 + this.enemyWidth / 2, this.posY / 1024 - this.enemyHeight / 2, 0);

          for(int i = 0; i < 5; ++i)
          {
            this.game.spawnShot(this.posX / 1024 + this.enemyWidth / 2, this.posY / 1024 - this.enemyHeight / 2, 1);
          }

          this.alive = false;
          break;
        case 7:
          // The four remainders of explosionCountdown place alternating effect types at four points
          // around the boss centre.
          --this.explosionCountdown;
          if(this.explosionCountdown >= 0)
          {
            if(this.explosionCountdown%4 == 0)
            {
                this.game.spawnEffect(this.posX / 1024 + this.enemyWidth / 2+20, this.posY / 1024 - this.enemyHeight / 2, 1);
            }
            else if(this.explosionCountdown%4 == 1)
            {
                this.game.spawnEffect(this.posX / 1024 + this.enemyWidth / 2+3-20, this.posY / 1024 - this.enemyHeight / 2, 2);
            }
            else if(this.explosionCountdown%4 == 2)
            {
                this.game.spawnEffect(this.posX / 1024 + this.enemyWidth / 2+3, this.posY / 1024 - this.enemyHeight / 2-20, 1);
            }
            else if(this.explosionCountdown%4 == 3)
            {
            	this.game.spawnEffect(this.posX / 1024 + this.enemyWidth / 2+3, this.posY / 1024 - this.enemyHeight / 2+20, 2);
            }
          }else{
              // When its countdown ends, boss 7 becomes boss 8 at x 45 using path
              // traces[7][0]. Type 8's case in init then sets the size to 90x96 and the
              // countdown to 30.
              this.init(45,this.posY / 1024, this.appearScrollY, this.game.traces[7][0],90, 90, 8, this.game);
          }
          break;
          case 8:
              --this.explosionCountdown;
              if(this.explosionCountdown >= 0){
                  if(this.explosionCountdown%4 == 0)
                  {
                      this.game.spawnEffect(this.posX / 1024 + this.enemyWidth / 2+20, this.posY / 1024 - this.enemyHeight / 2, 1);
                  }
                  else if(this.explosionCountdown%4 == 1)
                  {
                      this.game.spawnEffect(this.posX / 1024 + this.enemyWidth / 2+3-20, this.posY / 1024 - this.enemyHeight / 2, 2);
                  }
                  else if(this.explosionCountdown%4 == 2)
                  {
                      this.game.spawnEffect(this.posX / 1024 + this.enemyWidth / 2+3, this.posY / 1024 - this.enemyHeight / 2-20, 1);
                  }
                  else if(this.explosionCountdown%4 == 3)
                  {
                      this.game.spawnEffect(this.posX / 1024 + this.enemyWidth / 2+3, this.posY / 1024 - this.enemyHeight / 2+20, 2);
                  }
              }else{
                  this.alive = false;
                  this.game.levelOver = true;
              }
            // Boss 8 has a single stage: when its countdown passes zero it dies and sets
            // levelOver, and its case runs on into the empty default.
            default:
      }

      // remove all bullets of type 7
      for(int n = 0; n < this.game.enemyBullets.size(); ++n)
      {
        Actor bullet;
        if((bullet = (Actor)this.game.enemyBullets.elementAt(n)).type == 7)
        {
          bullet.active = false;
        }
      }
    }
    
    //超出屏幕后消失
    if(this.posX + (this.enemyWidth + this.margin) * 1024 < 0 || this.posX - this.margin * 1024 > 180224 || this.posY + (this.enemyHeight + this.margin) * 1024 < 0 || this.posY - this.margin * 1024 > 212992)
    {
      this.alive = false;
    }

  }

  /**
   * Returns whether this enemy touches the player, comparing posX and posY against the player's
   * pixel values scaled by 1024. Ordinary enemies use one box test, with an extra one for type 1.
   * Boss 7 splits the player's position into the left, middle and right thirds of its width; boss
   * 8 tests only the middle third.
   */
  public final boolean collidesWithPlayer()
  {
    boolean hit = false;
    if(this.enemyType != 7&&this.enemyType != 8){
        // Type 1's extra test uses +10 where the general test uses +20, so it reaches 10 px
        // further up the player.
        if(this.enemyType == 1 && this.posY + this.enemyHeight >= (this.game.player.y -this.game.player.height + 10) * 1024
                 && this.posY - this.enemyHeight * 1024 < this.game.player.y * 1024
                 && this.posX + this.enemyWidth * 1024 >= this.game.player.x * 1024
                 && this.posX <= (this.game.player.x + this.game.player.width) * 1024){
        hit = true;
        }
                
        if(this.posY + this.enemyHeight >= (this.game.player.y - this.game.player.height + 20) * 1024 && this.posY - this.enemyHeight * 1024 < this.game.player.y * 1024 && this.posX + this.enemyWidth * 1024 >= this.game.player.x * 1024 && this.posX <= (this.game.player.x + this.game.player.width) * 1024){
        hit =  true;
        }
    }else{
        if(this.enemyType == 7){
            // In the middle third, which for width 176 runs from 176 / 3 = 58 to 176 * 2 / 3 = 117
            // px past posX, a plain box test applies.
            if((this.game.player.x + this.game.player.width) * 1024 >= this.posX+(this.enemyWidth/3)*1024 && this.game.player.x * 1024 <= this.posX+(this.enemyWidth*2/3)*1024){
                     if(this.posY + this.enemyHeight >= (this.game.player.y -this.game.player.height - 10) * 1024
                              && this.posY - this.enemyHeight * 1024 < this.game.player.y * 1024
                              && this.posX +(this.enemyWidth*2/3) * 1024 >= this.game.player.x * 1024
                              && this.posX+(this.enemyWidth/3)*1024 <= (this.game.player.x + this.game.player.width) * 1024) {
                                  hit = true;
                     }
          }else if((this.game.player.x + this.game.player.width) * 1024 < this.posX+(this.enemyWidth/3)*1024){
              // Left of the middle third, the hit height steps with the boss's 8 px column. For
              // example posX = 24 px gives column 3, step 20 and an offset of (6 - 3) * 20 = 60 px
              // above posY.
              int column=this.posX/1024/8;
              int step=0;
              if(column < 2){
            	   step = 10;
              }
              else if(column >= 2 && column < 5){
                  step = 20;
              }else{
            	  step = 30;
              }

              if(this.posY -(6-column)*step*1024>(this.game.player.y -this.game.player.height - 10) * 1024
                  && this.posY -(6-column)*step*1024 < this.game.player.y * 1024
                  && this.posX +(this.enemyWidth/3) * 1024 >= this.game.player.x * 1024
                  && this.posX <= (this.game.player.x + this.game.player.width) * 1024){
                  hit = true;
              }

          }else if(this.game.player.x *1024> this.posX+(this.enemyWidth*2/3)*1024){
              int columnsAway=0;
              int step=0;
                // Right of the middle third, the step uses the player's distance. With width 176,
                // 2/3 of it is 117, so player x 140 gives (140 - 117) / 8 = 2, step 20 and an
                // offset of 40 px.
                columnsAway = ((this.game.player.x-(this.enemyWidth*2/3))/8);
                if(columnsAway < 2){
                     step = 30;
                }else if(columnsAway  >= 2 && columnsAway < 5){
                    step = 20;
                }else{
                    step = 10;
                }

                // Only one vertical bound is tested here, against the offset posY.
                if(this.posY -columnsAway*step*1024>(this.game.player.y -this.game.player.height - 10) * 1024
                  && this.posX +(this.enemyWidth*2/3) * 1024 < (this.game.player.x + this.game.player.width) * 1024
                  && this.posX +this.enemyWidth * 1024 >= this.game.player.x * 1024
                 )
                {
                  hit = true;
                }

           }

        }else if(this.enemyType == 8){

                 // With width 90, the middle third runs from 30 to 60 px past posX, and only a
                 // player overlapping it can be hit.
                 if((this.game.player.x + this.game.player.width) * 1024 >= this.posX+(this.enemyWidth/3)*1024
                     && this.game.player.x * 1024 <= this.posX+(this.enemyWidth*2/3)*1024
                          && this.posY + this.enemyHeight >= (this.game.player.y -this.game.player.height - 10) * 1024
                          && this.posY - this.enemyHeight * 1024 < this.game.player.y * 1024
                          && this.posX +(this.enemyWidth*2/3) * 1024 >= this.game.player.x * 1024
                          && this.posX+(this.enemyWidth/3)*1024 <= (this.game.player.x + this.game.player.width) * 1024) {

                                  hit = true;

                   }
        }
    }

    return hit;
  }

  /**
   * Draws at the horizontal centre. While beingHit, some types play a short hit row and then
   * clear beingHit themselves.
   */
  public final void render(Graphics g)
  {
    if(this.enemyType != 7 && this.enemyType != 8){
        
    // This branch leaves beingHit set. On row 0 it toggles frameIndex between 0 and 1; on other
    // rows it steps frame by two within 1..6, as in update.
    if(this.enemyType == 1)
    {
      if(!this.beingHit)
      {
        this.anim.draw(this.frame, this.frameIndex, this.posX / 1024 + this.enemyWidth / 2, this.posY / 1024, g);
      }
      else
      {
    	  if(this.frame== 0){
	    	  this.frameIndex = ++this.frameIndex%2;
	          this.anim.draw(this.frame, this.frameIndex, this.posX / 1024 + this.enemyWidth / 2, this.posY / 1024, g);
    	  }
          else{
        	  this.frame= ++this.frame%6+1;
        	  this.frameIndex=0;
        	  this.anim.draw(this.frame, this.frameIndex, this.posX / 1024 + this.enemyWidth / 2, this.posY / 1024, g);
          }
      }
    }
    else if(this.enemyType == 2)
    {
      if(!this.beingHit)
      {
        this.anim.draw(this.frame, this.frameIndex, this.posX / 1024 + this.enemyWidth / 2, this.posY / 1024, g);
      }
      else
      {
          // Idle rows 0..2 map to hit rows 3..5. Two frames play, then the enemy returns to row
          // 0.
          switch(this.frame)
          {
            case 0:
              this.frame = 3;
              break;
            case 1:
              this.frame = 4;
              break;
            case 2:
              this.frame = 5;
          }

          this.frameIndex = ++this.frameIndex % 2;
          this.anim.draw(this.frame, this.frameIndex, this.posX / 1024 + this.enemyWidth / 2, this.posY / 1024, g);
          if(this.frameIndex == 1)
          {
            this.beingHit = false;
            this.frame = 0;
          }
        }
      }
    else if(this.enemyType == 3)
    {
      if(!this.beingHit)
      {
        this.anim.draw(this.frame, this.frameIndex, this.posX / 1024 + this.enemyWidth / 2, this.posY / 1024, g);
      }
      else
      {
          // Plays sprite row 1 until frameIndex reaches 3, then clears beingHit and returns frame
          // to 0.
          this.frameIndex = ++this.frameIndex % 4;
          this.anim.draw(1, this.frameIndex, this.posX / 1024 + this.enemyWidth / 2, this.posY / 1024, g);
          if(this.frameIndex == 3)
          {
            this.beingHit = false;
            this.frame = 0;
          }
        }
      }
    else
    {
      if(!this.beingHit)
      {
        this.anim.draw(this.frame, this.frameIndex, this.posX / 1024 + this.enemyWidth / 2, this.posY / 1024, g);
      }
      else
      {
          // Other types loop the current row's frames while hit, and this branch leaves beingHit
          // set.
          this.frameIndex = ++this.frameIndex % this.frameCount;
          this.anim.draw(this.frame, this.frameIndex, this.posX / 1024 + this.enemyWidth / 2, this.posY / 1024, g);
      }
    }
    }else if(this.enemyType == 7||this.enemyType == 8){
        
        if(!this.beingHit)
        {
          this.game.bossSheet.draw(this.frame, this.frameIndex, this.posX / 1024 + this.enemyWidth / 2, this.posY / 1024, g);
        }
        else
        {
           // Idle rows shift to their hit rows, and the shifted values (4..7, 10, 11, 16..19,
           // 22, 23) match no case here. That keeps the shift to once per hit across repeated
           // render calls.
           switch(this.frame)
           {
           case 0:
           case 1:
           case 2:
           case 3:
           this.frame +=4;
           break;
           case 8:
           case 9:
           this.frame +=2;
           break;
           case 12:
           case 13:
           case 14:
           case 15:
           this.frame += 4;
           break;
           case 20:
           case 21:
           this.frame += 2;
           break;
           }
          // Hit frames run until frameIndex reaches 3; the row then shifts back by the same amount
          // and beingHit clears.
          this.frameIndex = ++this.frameIndex % 4;
          this.game.bossSheet.draw(this.frame, this.frameIndex, this.posX / 1024 + this.enemyWidth / 2, this.posY / 1024, g);
          if(this.frameIndex == 3)
          {
            this.beingHit = false;     
            switch(this.frame)
            {
            case 4:
            case 5:
            case 6:
            case 7:
           this.frame-=4;
            break;
            case 10:
            case 11:
            this.frame-=2;
            break;
            case 16:
            case 17:
            case 18:
            case 19:
           this.frame-=4;
            break;
            case 22:
            case 23:
            this.frame-=2;
            break;
            }
          }
        }
    }
  }

  /**
   * Set by init and by each segment end that has a pattern, and cleared by spawnProjectiles once a
   * pattern has fully fired; update fires only while it is true.
   */
  public boolean spawnPending;
}
