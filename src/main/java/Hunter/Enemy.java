/*
 * Tracks one enemy's position, blood and phase, and advances it one step per call. It has a slow
 * wandering mode (updateMovement), a fast dash mode (updateAttack) that can end by descending onto
 * a canvas target column, and a fixed ten-unit nudge (updateNudge). Each step reads shared
 * GameCanvas fields: mapEnd, targetIdx, lockIdx, shotState and targetA to targetC. When this enemy
 * is the tracked one, a step also adds to cameraOffset, so the camera moves with it. At a map edge
 * a walk always flips phase between 1 and 2. A dash either flips phase or, for some types, sends
 * the enemy back to x 0 with full blood. Range, size and max blood come from the UnitTable row for
 * its type.
 */
package Hunter;

import java.util.Random;

/**
 * Phase 1 moves right and phase 2 moves left. The camera follows only the enemy whose index
 * equals canvas.targetIdx.
 */
public class Enemy extends Thread
{
    GameCanvas canvas;
    Random random = new Random();    

    /**
     * Stage of the dash-and-descend sequence in updateAttack: 0 dashing, 1 descending toward a
     * fixed height, 2 landed. It is set back to 0 on every call made while this enemy is not the
     * target.
     */
    int moveState = 0;
    
    int phase = 0;
        // 1, walk to right 
        // 2, walk to left 
 
    int posX = 0;
	int posY = 0;
    int range = 0;
    int size = 0;
    
    int speed=0;
    /**
     * Fixed horizontal step of the walk methods; the dash methods step by speed instead.
     */
    int moveStep = 7;
    int direction = -1;
    
    int targetMode = 2;
    
    int hitCount=0;
    int type=0;
    
    int limit = 0;

    int bloodMax=0;
    int blood=0;
    
    int index = 0;
    int flag = 0;
	/**
	 * Reads range, size and max blood from UnitTable row ty, so ty must be 0 to 8. Blood starts
	 * full.
	 */
	public Enemy(GameCanvas _canvas, int x, int y, int p, int spd, int ty, int unitIndex)
	{
        posX = x;
		posY = y;
		type = ty;

        range = UnitTable.table[type][0];
        size = UnitTable.table[type][1];
        speed = spd;
        phase = p;		
		
		canvas = _canvas;
        direction = 1;
        
        // Example: posY 20 gives (110-20)*6 = 540, and a posY above 110 makes it negative.
        limit = (110-posY)*6;
        index=unitIndex;
        bloodMax=UnitTable.table[type][2];
        blood=bloodMax;
        System.out.println("blood"+bloodMax+"nowblood"+blood);	    
	}
	
	public void walkRight()
	{
		// The right turn point lies past the map end by half the range plus 20. For mapEnd 240 and
		// range 30 that is 240+15+20 = 275.
		if(posX<(canvas.mapEnd + range/2 + 20))
		{
            posX += moveStep;
            if(canvas.targetIdx == index)
            {
                canvas.cameraOffset += moveStep;
            }
            // nextInt can be negative, so the remainder runs from -14 to 14. If the shift would
            // leave 10 to 70 it is reversed: at posY 65 a shift of 10 would give 75, so 65-10 = 55
            // is used.
            int yShift = random.nextInt()%15;
            if(posY+yShift>70 || posY+yShift<10)
            {
                yShift=-yShift;
            }
            // Vertical drift is held while this enemy is at lockIdx and shotState is 1.
            if(!(canvas.lockIdx==index && canvas.shotState == 1))
            {
                posY += yShift;
            }
            if(canvas.targetIdx == index)
            {
                canvas.cameraOffset += yShift;
            }
		}
		else
		{
            // At the edge no move is made on this call; the flipped phase makes updateMovement
            // send the next call the other way.
            if(phase==1){phase=2;}
            else{phase=1;}
		}
	}

	public void walkLeft()
	{
		// The left turn point is half the range below zero, truncated by integer division: range
		// 25 gives -12.
		if(posX > (0 - range/2))
        {
            posX -= moveStep;
            if(canvas.targetIdx == index)
            {
                canvas.cameraOffset -= moveStep;
            }
            int yShift = random.nextInt()%15;
            if(posY+yShift>70 || posY+yShift<10)
            {
                yShift=-yShift;
            }
            posY += yShift;
            if(canvas.targetIdx == index)
            {
                canvas.cameraOffset += yShift;
            }
        }
		else
		{
			if(phase==1){phase=2;}
			else{phase=1;}
		}
	}

	public void dashRight()
	{
        if(posX < (canvas.mapEnd + range/2 + 20))
        {
			posX += speed;
            if(canvas.targetIdx == index)
                canvas.cameraOffset += speed;
        }
        else
        {
            // At the right edge types 2, 5, 6 and 7 turn back. Every other type restarts at x 0
            // heading right with full blood.
            if(type == 2 || type == 7 || type == 6 || type == 5)
            {
                if(phase == 1){phase=2;}
                else{phase = 1;}
            }
            else
            {
                posX = 0;
                phase = 1;
                blood = bloodMax;
            }
        }
    }

	public void dashLeft()
	{
        if(posX > (0 - range/2))
        {
			posX -= speed;
            if(canvas.targetIdx == index)
                canvas.cameraOffset -= speed;
        }
        else
        {
            // At the left edge types 1, 2 and 5 turn back. The rest restart at x 0 in phase 1 with
            // full blood.
            if(type == 1 || type==2 || type == 5)
            {
                if(phase == 1){phase=2;}
                else{phase = 1;}
            }
            else
            {
                posX = 0;
                phase = 1;		
                blood = bloodMax;
            }		
		}
	}

	public void nudgeRight()
	{		
		// Moves ten units with no edge check and no camera update, unlike the walk and dash steps.
		posX += 10;
	}

	public void nudgeLeft()
	{		
		posX -= 10;
	}
    
	public void updateMovement()
	{
        // Phase -1, set by reset, matches neither branch, so a hidden unit does not move.
        if(phase == 1)
        {
            walkRight();
        }
        else  if(phase==2)
        {
            walkLeft();
        }
	}
	
	public void updateAttack()
	{
        // Enemies other than the target only dash. Their moveState is cleared, so if one becomes
        // the target later it starts from the dash stage.
        if(index != canvas.targetIdx)
            {
                if(phase == 1){dashRight();}
                else if(phase==2){dashLeft();}
                moveState = 0;
            }
            else
            {
                if(moveState == 0)
                {
                    if(phase == 1){dashRight();}else 
                                      if(phase==2)
                                      {
                                          dashLeft();
                                      }
                    // Snaps onto the target column once it is within one step. With speed 8, posX
                    // 100 and targetC 105 the gap of 5 is within 8, so posX becomes 105 and
                    // descent begins.
                    if(type==4 || type==5)
                    {
                        if(Math.abs(canvas.targetC - posX)<=speed)
                        {
                            posX = canvas.targetC; moveState=1;
                        }
                    }
                    // Type 2 checks targetA and then targetB, so if both are within one step,
                    // targetB is kept.
                    if(type==2)
                    {
                        if(Math.abs(canvas.targetA-posX)<=speed)
                        {
                            posX=canvas.targetA;
                            moveState=1;
                        }
                        if(Math.abs(canvas.targetB-posX)<=speed)
                        {
                            posX=canvas.targetB;
                            moveState=1;
                        }
                    }

                }
                else if(moveState==1)
                {
                    // Descends by speed per call and clamps at 70 for types 4 and 5, or at 120 for
                    // type 2. At moveState 2 this method leaves the position alone.
                    if(type==4||type==5)
                    {
                        if(posY<70){posY+=speed;}
                        if(posY>=70){posY=70;moveState=2;}
                    }
                    if(type==2)
                    {
                        if(posY<120){posY+=speed;}
                        if(posY>=120){posY=120;moveState=2;}
                    }
                }
            }
	}
	/**
	 * Hides the unit (phase -1) just left of the window that phase 1 checks, where it stands still.
	 */
	public void reset()
	{
        posX = canvas.scroll - range;
        phase = -1;
	}
	/**
	 * Ten-unit steps in the phase direction, with the same phase -1 no-op as updateMovement.
	 */
	public void updateNudge()
	{
        if(phase == 1)
        {
            nudgeRight();
        }
        else  if(phase==2)
        {
            nudgeLeft();
        }
	}
}
