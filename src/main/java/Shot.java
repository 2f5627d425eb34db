/*
 * Moves one pickup in 1/1024 px units and applies it when it reaches the player. Type 0 raises the
 * player's weapon level and bounces off the screen edges; type 1 adds 100 to the score and turns
 * to fall straight down after five updates. render loops three frames from the sprite row set in
 * init.
 */
import javax.microedition.lcdui.Graphics;

public final class Shot
{
  public boolean alive;
  public int shotX;
  public int shotY;
  public int shotType;
  public GameModel game;
  public int frame;
  public int frameBase;
  public int direction;
  public int speed;
  public int shotWidth;
  public int shotHeight;
  public int iBounce;

  public final void init(int x, int y, int direction, int type, GameModel game)
  {
    this.shotX = x * 1024;
    this.shotY = y * 1024;
    this.shotType = type;
    this.game = game;
    switch(type)
    {
      case 0:
        this.shotWidth = 16;
        this.shotHeight = 16;
        this.frameBase = 4;
        this.frame = 0;
        this.iBounce = 0;
        break;
      case 1:
    	  this.shotWidth = 7;
          this.shotHeight = 7;
          this.frameBase = 6;
          this.frame = 0;
          this.iBounce = 0;
    }

    this.alive = true;
    this.direction = direction;
    this.speed = 4;
  }

  public final void update()
  {
    int dx = this.speed * GameModel.cosTable[this.direction];
    int dy = this.speed * GameModel.sinTable[this.direction];
    this.shotX += dx;
    this.shotY += dy;
    if(this.shotType == 0)
    {
      // Allows 11 bounces (iBounce 0 to 10); after that, the pickup keeps its last direction.
      if(this.iBounce <= 10)
      {
        if(this.shotX / 1024<=0)
        {
          // Directions run round 32 steps, so at the left edge direction 20 becomes (48 - 20) % 32
          // = 28.
          this.direction = Math.abs((48 - this.direction) % 32);
          ++this.iBounce;
        }
        else if(this.shotX / 1024>=176)
        {
          this.direction = Math.abs((16 - this.direction) % 32);
          ++this.iBounce;
        }
        else if(this.shotY / 1024>=208)
        {
          // For example, direction 8 becomes 24.
          this.direction = Math.abs((32 - this.direction) % 32);
          ++this.iBounce;
        }
        else if(this.shotY / 1024<=0)
        {
          this.direction = Math.abs((32 - this.direction) % 32);
          ++this.iBounce;
        }
      }
    }
    else if(this.shotType == 1)
    {
      ++this.iBounce;
      if(this.iBounce >= 5)
      {
        // 8 is the direction that Enemy's aiming code uses for straight down.
        this.direction = 8;
      }
    }

    // picked up by the player
    if((this.shotX / 1024 -4<= this.game.player.x + this.game.player.width && this.shotX / 1024-4 >= this.game.player.x
          - this.game.player.width && this.shotY / 1024+8 >= this.game.player.y - this.game.player.height) && this.shotY / 1024+this.shotHeight <= this.game.player.y+this.game.player.height)
    {
      // Picked up when shot x - 4 lies within player.x ± width, and the span from y + 8 to y +
      // shotHeight lies between player.y - height and player.y + height.
      this.alive = false;
      if(this.shotType == 0)
      {
        ++this.game.player.weaponLevel;
        // Capped at 3; any pickup that reaches or passes the cap scores 200, so going from level 2
        // to 3 awards 200.
        if(this.game.player.weaponLevel >= 3)
        {
          this.game.player.weaponLevel = 3;
          this.game.score += 200L;
        }
      }
      else
      {
        this.game.score += 100L;
      }
    }

    // 180224 and 212992 are 176 and 208 px times 1024; this check applies only to type 1.
    if(this.shotType == 1 && !(this.shotX + this.shotWidth * 1024 >= 0 && this.shotX <= 180224 && this.shotY + this.shotHeight * 1024 >= 0 && this.shotY <= 212992))
    {
      this.alive = false;
    }

  }

  public final void render(Graphics g)
  {
    if(this.shotType == 0)
    {
      this.frame = ++this.frame % 3;
      this.game.pickupSheet.draw(this.frameBase, this.frame, this.shotX / 1024, this.shotY / 1024, g);
    }
    else if(this.shotType == 1)
    {
      this.frame = ++this.frame % 3;
      this.game.pickupSheet.draw(this.frameBase, this.frame, this.shotX / 1024, this.shotY / 1024, g);
    }
  }
}
