/*
 * Plays one short visual effect at a fixed point, chosen by type 1 to 4: init sets the frame count
 * and image, update decides when alive turns false, and render draws the current frame. For types
 * 2, 3 and 4 only render advances frameIndex, so their lifetime is counted in drawn frames, while
 * type 1 ends on update's age. Type 3 also raises the player's flashActive and lowers it when it
 * ends.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Effect
{
  public boolean alive;
  public int x;
  public int y;
  public int effectType;
  public Image effectImage;
  public GameModel game;
  public int age;
  public int frameIndex;
  public int frameCount;

  public final void init(int x, int y, int type, GameModel game)
  {
    this.x = x;
    this.y = y;
    this.effectType = type;
    this.game = game;
    switch(type)
    {
      case 1:
    	  this.frameCount = 22;
    	  this.effectImage = this.game.boomImages[0];
    	  break;
      case 2:
    	  // frameCount is read again only by the type 2 draw, which it offsets right by 45 / 2 =
    	  // 22 px.
    	  this.frameCount = 45;
    	  break;
      case 3:
    	  this.frameCount = 38;
    	  this.game.player.flashActive = true;
    	  break;
      case 4:
    		  this.frameCount = 16;
    	      this.effectImage = this.game.targetImage;

    }

    this.alive = true;
    this.age = 0;
    this.frameIndex = 0;
  }

  public final void update()
  {
    ++this.age;
    switch(this.effectType)
    {
      case 1:
        if(this.age >= 4)
        {
          this.alive = false;
        }
        break;
      case 2:
        // Only render's modulo-7 step brings frameIndex to 6.
        if(this.frameIndex == 6)
        {
          this.alive = false;
        }
        break;
      case 3:
        // The level ending also stops it, so flashActive is cleared then too.
        if(this.frameIndex != 14
        		&& !GameScreen.levelDone)
        {
          break;
        }

        this.alive = false;
        this.game.player.flashActive = false;
        break;
      case 4:
    	  if(this.frameIndex > 1)
          {
            this.alive = false;
          }
    }

  }

  public final void render(Graphics g)
  {
    switch(this.effectType)
    {
      case 1:
    	  // Each age shows another slice of one image: the clip stays at x, y while the image
    	  // shifts left by 0, 15, 36 and 58 px.
    	  switch(this.age)
          {
            case 0:
              g.setClip(this.x, this.y, 14, 14);
              g.drawImage(this.effectImage, this.x, this.y, 0);
              break;
            case 1:
              g.setClip(this.x, this.y, 20, 20);
              g.drawImage(this.effectImage, this.x-15, this.y, 0);
              break;
            case 2:
              g.setClip(this.x, this.y,22, 22);
              g.drawImage(this.effectImage, this.x-36, this.y, 0);
              break;
            case 3:
              g.setClip(this.x, this.y,20, 20);
              g.drawImage(this.effectImage, this.x-58, this.y, 0);
              break;
          }
          break;
      case 2:
    	  this.frameIndex = ++this.frameIndex % 7;
    	  this.game.bombSheet.draw(0, this.frameIndex, this.x + this.frameCount / 2, this.y, g);
    	  break;
      case 3:
    	  try {
    		  this.frameIndex = ++this.frameIndex % 15;
    		  this.game.effectSheet.draw(0, this.frameIndex, this.x, this.y, g);
    		} catch (Exception ex) {
    			System.out.println(ex.getMessage());
    		           			
    		}
    		          
    	      
            break;
      case 4:
		    	 if(this.frameIndex ==0){
		    		 g.setClip(this.x, this.y, 16, 16);
			         g.drawImage(this.effectImage, this.x, this.y, 0);
		    	 }
			     else if(this.frameIndex ==1){
			         g.setClip(this.x, this.y, 10, 10);
			         g.drawImage(this.effectImage, this.x-17,this.y-6, 0);

			     }
			     // update ends type 4 once this passes 1, after frames 0 and 1 are drawn.
			     this.frameIndex++;     
      }

  }
}
