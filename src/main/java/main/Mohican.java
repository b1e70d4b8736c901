/*
 * Runs one enemy fighter's behaviour as a numbered state machine. setState sets up each state's
 * goal point, pose, hit type and countdowns. onUpdate runs once per tick: it checks the hero and
 * any grab link, forces idle while freezeTimer is positive, runs the current state's logic, then
 * applies physics and draws. The roaming states 24, 25, 27 and 28 share goal and stunned: each
 * ends when the goal is reached or stunned is zero, then picks the next state at random. Grab
 * states 31 and 32 depend on target staying set, and getThrust gives the damage for both the dash
 * and the throw.
 */
package main;

public final class Mohican extends Fighter {
	/**
	 * Starting health indexed by the constructor's weight argument, so weight must be 0, 1 or 2.
	 */
	private static final int[] MAX_HEALTH;
	
	static {
		MAX_HEALTH = new int[] {2500, 5000, 7500};
		
		int[][] s2 = {{40, 60, 70}, {40, 60, 70}};
		
		int[][] s3 = {{50, 70, 90}, {50, 70, 90}};
	}
	
	private int holdTicks;
	
	public Mohican(Sprite sheet, int team, int x, int y, int z, int facing, int weight)
	{
		super(5, team, x, y, z, facing, weight);
		flags |= 0x8201;
		int yOffset = 0;
		
		
		this.sprite = new Actor(yOffset, sheet, 17);
		this.shadow = new SeparationForce(pos, new Vec3(65536,
		32768, 131072));
		holdTicks = 0;
		// Starts at the slower speed level 0, the same as the idle state uses.
		maxDx = computeStartX(0);
		maxDy = computeStartY(0);
		
		health = MAX_HEALTH[weight];
		// step and shownHealth begin from the full health value, converted to bar units for
		// shownHealth.
		step = health;
		shownHealth = World.healthToBar(health);
	    this.label = "MOHICAN";
	}
	
	/**
	 * Steps toward the goal; every 20 ticks either starts the dash attack
	 * or picks the movement speed.
	 */
	private void chaseStep()
	{
		Fighter hero;
		if ((hero = World.findHero()) == null)
		{
			return;
		}
		
		// Movement toward goal runs every tick; the decisions below only run when ageCounter is a
		// multiple of 20.
		moveTowardGoalStep(this);
		if ((ageCounter % 20 == 0))
		{
			int dx = this.distanceX(hero);
			int dy = this.distanceY(hero);
			
			// Starts the dash (state 29) with a 10 in 100 roll, only when the hero is between
			// 122880 and 491520 away on x and under 20480 on y.
			if ((dx >= 122880 && dx <= 491520) && dy < 20480 && World.random(100) < 10){
				setState(29);
				return;
			}
			
			// When facing away from the hero, an 80 in 100 roll switches to the faster speed level
			// (12288 base instead of 8192); otherwise it keeps the slower level.
			if (!this.isFacing(hero) && 
				(World.random(100) < 80))
            {
				maxDx = computeStartX(1);
				maxDy = computeStartY(1);
            }
            else {
            	maxDx = computeStartX(0);
				maxDy = computeStartY(0);
            }
		}
    }
	
	public final void setState(int newState)
    {
		// Once the world is finished, no state change takes effect at all, not even the state
		// field.
		if (World.isFinished())
		{
			return;
		}
		Fighter hero = World.findHero();
        state = newState;
        this.reset();
        int dx;
        switch (newState){
        case 3:
        	this.velocity.set(0, 0, velocity.z);
        	maxDx = computeStartX(0);
			maxDy = computeStartY(0);
        	this.setPose(0);
        	break;
        case 24:
        	this.velocity.set(0, 0, velocity.z);
        	this.hitType = 1;
        	Vec3[] pts = new Vec3[4];
        	pts[0] = hero.offsetPos(163840, 163840, 0);
        	pts[1] = hero.offsetPos(-163840, 163840, 0);
        	pts[2] = hero.offsetPos(163840, -163840, 0);
        	pts[3] = hero.offsetPos(-163840, -163840, 0);
        	// Aims for whichever of the four corners 163840 out from the hero on each axis is
        	// nearest. Shift binds looser than minus, so the jitter is (8 - r) << 12: r = 3 gives
        	// 5 << 12 = 20480.
        	Vec3 dst = this.nearest(pts);
        	goal.x = dst.x + (8 - World.random(16) << 12);
    		goal.y = dst.y + (8 - World.random(16) << 12);
			this.stunned = 32;
			// holdTicks makes onUpdate wait 16 more ticks at the goal before leaving state 24.
			this.holdTicks = 16;
			this.setPose(0);
			break;
        case 25:
            this.hitType = 1;
            // Picks a point behind the hero on x (r - 50, from -50 up, shifted by 12) and within
            // about 24 either way on y.
            Vec3 dst2 = hero.offsetPos(World.random(16) - 50 << 12, 24 - World.random(48) << 12, 0);
            goal.x = dst2.x;
    		goal.y = dst2.y;
            this.stunned = 60;
            this.setPose(0);
            break;
        case 27:
            this.hitType = 1;
            
            goal.x = hero.pos.x;
            
            // Ends on the hero's x and on the same side in y as this fighter, with jitter of up to
            // 10 units.
            if (this.pos.y < hero.pos.y)
            	goal.y = hero.pos.y + (10 - World.random(20) << 12);
            else goal.y = hero.pos.y - (10 - World.random(20) << 12);
            
            this.stunned = 32;
            this.setPose(0);
            break;
        case 28:
            this.hitType = 2;
            goal.x = hero.pos.x;
            goal.y = hero.pos.y;
            
            this.stunned = 32;
            this.setPose(0);
            break;
        case 29:
        case 30:
            soundId = 1;
            this.hitType = 2;
            // Faces the hero before dashing; onUpdate sets the dash velocity from this facing.
            this.facing = this.isLeftOf(World.findHero());
            this.setPose(1);
            break;
        case 31:
            // Grabbing needs a target chosen by state 28; without one it falls back to idle.
            if (this.target == null)
            {
                this.setState(3);
                break;
            }
            this.target.strike(this, 0, 10, this.facing, 0);
            // Places this fighter 147456 to the side of the target given by facing and turns the
            // target to face it, with both stopped.
            dx = facing == 0 ? -147456 : 147456;
            this.pos.set(this.target.pos.x + dx, this.target.pos.y, this.pos.z);
            this.flags = this.flags | 16;
            this.velocity.x = 0;
            this.velocity.y = 0;
            this.target.facing = this.facing == 0 ? 1 : 0;
            this.target.velocity.x = 0;
            this.target.velocity.y = 0;
            this.setPose(3);
            break;
        case 32:
            this.hitType = 6;
            this.setPose(2);
            break;
        case 20:
            this.resetPose(7);
            break;
        case 5:
            this.resetPose(10);
            break;
        case 12:
        case 13:
            this.resetPose(5);
            break;
        case 22:
            this.resetPose(16);
            break;
        case 7:
        	aimAtHero(this);
            this.setPose(0);
            break;
        case 8:
        	aimAtTarget(this);
            this.setPose(0);
            break;
        case 9:
        	applySlideRecoil(this);
            this.setPose(0);
            break;
        case 10:
        	applyJumpRecoil(this);
            this.setPose(0);
            break;
        case 11:
        	applyFallRecoil(this);
            this.setPose(0);
            break;
        case 14:
            this.stunTimer = 32;
            this.resetPose(9);
            break;
        case 18:
            this.applyHitKnockback();
            this.setPose(12);
            break;
        case 16:
            this.resetPose(15);
            break;
        case 15:
            // Hurt handling returns early because each branch already draws; actionState 2 is the
            // value onDeath sets.
            switch (actionState){
            case 2:
                enterHurt();
                this.setPose(8);
                this.draw();
                return;
            default:
            	this.facing = this.initFacing;
                this.resetPose(6);
                this.draw();
                return;
            }
        case 19:
        	this.resetPose(13);
            break;
        case 17:
        	this.resetPose(11);
            break;
        default:
            break;
        }
        this.draw();
        return;
    }

	public final void onUpdate()
	{
		Fighter hero = World.findHero();
		this.attacking = false;
		// With no hero, any inactive state gets freezeTimer 10, which the check below turns into a
		// forced idle.
		if (hero == null){
			if (! isActiveState()) 
			{
            freezeTimer = 10;
			}
		}
		
		// Grab states cannot go on without a target, so they drop to idle and freeze for 4 ticks;
		// any other state lets go of a linked target.
		if (state >= 31 && state <= 32)
        {
			if (this.target == null)
            {
                setState(3);
                freezeTimer = 4;
            }
        }
        else {
			releaseLinkedTarget();
        }
		
		this.enterFlaggedState(this);
        if (this.state != 3 && freezeTimer > 0){
        	this.setState(3);
        }
        
        int rand;
        switch (this.state){
        case 25:{
        	chaseStep();
        	// Pushes away on y by 13107 when very close to the hero, so the flanking run does not
        	// overlap it.
        	if (ImageLoader.squaredDistance(this.pos.x, this.pos.y, hero.pos.x, hero.pos.y) < 2500){
        		if (pos.y < hero.pos.y)
                    this.pos.y -= 13107;
                else this.pos.y += 13107;
        	}
        	
        	if (this.pos.x == this.goal.x && this.pos.y == this.goal.y || this.stunned == 0)
            {
                rand = World.random(100);
                // On difficulty 2 a roll above 90 idles, 81–90 repeats state 25, 71–80 goes to 27
                // and the rest to 28, so most rolls lead to the charge. Other difficulties split
                // at 75, 50 and 25.
                if (2 == World.difficulty){
                	if (rand <= 90){
                		if (rand > 80){
                    		setState(25);
                    	}else if (rand > 70){
                    		setState(27);
                    	}else{
                    		setState(28);
                    	}
                	} else {
                		setState(3);
                	}
                }else if (rand <= 75){
                	if (rand > 50){
                		setState(25);
                	}else if (rand > 25){
                		setState(27);
                	}else{
                		setState(28);
                	}
                } else {
                	setState(3);
                }
            }
        	break;
        }
        case 27: {
        	chaseStep();
        	
        	if (this.pos.x == this.goal.x && this.pos.y == this.goal.y || this.stunned == 0)
            {
        		rand = World.random(100);
                if (2 == World.difficulty){
                	if (rand <= 90){
                		// Same thresholds as state 25, except that 71–90 flanks and 61–70 repeats
                		// this state.
                		if (rand > 70){
                    		setState(25);
                    	}else if (rand > 60){
                    		setState(27);
                    	}else{
                    		setState(28);
                    	}
                	} else {
                		setState(3);
                	}
                }else if (rand <= 75){
                	if (rand > 50){
                		setState(25);
                	}else if (rand > 25){
                		setState(27);
                	}else{
                		setState(28);
                	}
                } else {
                	setState(3);
                }
            }
        	break;
        }
        case 28: {
        	// Charge state: the goal follows the hero every tick.
        	goal.x = hero.pos.x;
    		goal.y = hero.pos.y;
    		chaseStep();
    		// Very close (squared distance under 25): a 70 in 100 roll tries a grab within 131072
    		// by 20480, going to 31 if a target is found or to idle if not. Otherwise a coin flip
    		// goes to 27 or to the corner approach 24.
    		if (ImageLoader.squaredDistance(this.pos.x, this.pos.y, hero.pos.x, hero.pos.y) < 25){
    			if (World.random(100) < 70)
                {
                    Fighter t3 = this.findTarget(131072, 20480);
                    if ((t3) != null){
                    	this.target = t3;
                        this.setState(31);
                    }
                    else {
                        this.setState(3);
                    }
                }
                else if (World.random(100) < 50)
                {
                    this.setState(27);
                }
                else {
                	this.setState(24);
                }
    			break;
    		}
    		
    		if (this.stunned == 0)
            {
                if (World.random(100) < 50)
                {
                    setState(27);
                }
                else {
                	this.setState(24);
                }
            }
        	break;
        }
        case 29:
        case 30:
        	// Velocity starts after frame 3 and dust after frame 6, in the direction facing sets
        	// (28672 or -28672).
        	if (this.frameIndex > 3){
        		this.velocity.x = facing == 0 ? 28672 : -28672;
        	}
        	if (this.frameIndex > 6){
        		spawnDust(32, 0, 0);
        	}
        	if (animDone){
        		if (this.state == 29){
        			// ageCounter 1 is not a multiple of 20, so state 24's chaseStep does not
        			// decide on the tick the dash ends.
        			this.ageCounter = 1;
        			this.setState(24);
        		} else {
        			this.setState(3);
        		}
        	}
        	break;
        case 31:
            // Holds the grabbed target on this fighter's position and turned toward it. After 8
            // ticks it strikes with the grab damage from getThrust (1500, or 1600 on difficulty 2)
            // and moves to the throw state 32.
            this.target.timer = 2;
            this.target.pos.copyFrom(pos);
            this.target.facing = this.facing == 0 ? 1 : 0;
            this.flags = this.flags | 16;
            if (this.ticks > 8)
            {
                this.target.strike(this, this.linkKey, 6, this.facing, this.getThrust());
                this.target.timer = 16;
                this.setState(32);
            }
            break;
        case 32:
            if (animDone){
                this.setState(3);
            }
            break;
        case 0:
            // state becomes 3 here, but the idle logic below still runs in this same tick.
            this.setState(3);
            // falls through to the idle handling
        case 3:
        	this.linkKey = 0;
            this.linkId = 0;
            if (this.freezeTimer > 0)
            {
            	freezeTimer--;
            } else {
				// After 10 idle ticks with a hero present, a roll above 66 goes to 27, above 33 to
				// 25, and otherwise restarts idle.
				if (this.ticks > 10 && hero != null){
	            	if ((rand = World.random(100)) > 66){
	            		this.setState(27);
	            	}else if (rand > 33){
	            		this.setState(25);
	            	}else{
	            		this.setState(3);
	            	}
				} 
            }
            break;
        case 24: {
        	chaseStep();
        	if ((this.pos.x == this.goal.x && this.pos.y == this.goal.y) || this.stunned == 0)
            {
		    	// holdTicks only counts down while the exit condition holds, so the fighter stays
		    	// for 16 such ticks before choosing.
		    	if (holdTicks > 0) --holdTicks;
            	if (holdTicks == 0){
	            	if ((rand = World.random(100)) > 66){
	            		this.setState(27);
	            	}else if (rand > 33){
	            		this.setState(25);
	            	}else{
	            		this.setState(3);
	            	}
		        }     
            }
        	break;
        }
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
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
        case 22:
            // Hit, fall and recovery states are all handled by the shared runState.
            this.runState(this.state, THROW_SHIFTS);
            break;
        default:
            break;
        }
        
        super.updatePhysics();
        this.draw();
		
	}
	
	public final void onEnter()
	{
		Renderable.addObject(sprite);
	}
	
	/**
	 * Damage depends on the current state: 1100 for the dash, 1500 for the grab, 0 for any other,
	 * plus 100 on difficulty 2 (so a dash does 1200 there).
	 */
	private int getThrust(){
		int dam = 0;
		switch (state){
		case 29:
			dam = 1100;
			break;
		case 31:
			dam = 1500;
			break;
		}
		if (2 == World.difficulty){
			dam += 100;
        }
		return dam;
	}
	
	public final void checkHits()
	{
		this.tryAttackHit(getThrust(), 0);
	}
	
	public final void strike(Fighter attacker, int linkCode, int type, int facing, int damage)
	{
		// takeHit returns the state to enter; zero or below means the hit causes no state change.
		int resultState = this.takeHit(attacker, linkCode, type, facing, damage);
		if (resultState > 0){
			setState(resultState);
			return;
		}
		
	}
	
	public final boolean canBeTargeted(){
		if (timer <= 0 && !grabbed) {
			switch (state){
			case 3:
			case 4:
			case 9:
			case 10:
			case 11:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
				return true;
			case 15:
				// State 15 is targetable only when actionState is 1; any other value falls through
				// to false.
				if (actionState == 1) return true;
			default:
				return false;
			}
		}
		return false;
	}
	
	public final void onDeath()
	{
		// The death state is entered only once canStopMoving allows it; actionState 2 selects the
		// hurt branch of state 15.
		if (! this.canStopMoving()) return;
		else{
			this.actionState = 2;
        	this.setState(15);
		}
	}
	
	public final void onRemoved()
	{
		this.dispose();
	}
	
	/**
	 * Base speed is 8192, or 12288 for any nonzero level, scaled by speedScale with 4096 as unity,
	 * plus jitter. For example, level 1 with speedScale 2048 gives 12288 * 2048 >> 12 = 6144
	 * before jitter.
	 */
	private int computeStartX(int level)  {
        int baseSpeed = 8192;
        if (level != 0)
        	baseSpeed = 12288;
        if (4096 != World.speedScale){
        	baseSpeed = (int)(baseSpeed * (long)World.speedScale >> 12);
        }
        baseSpeed += randomJitter();
        return baseSpeed;
    }
    
    private int computeStartY(int level)  {
        int baseSpeed = 8192;
        if (level != 0)
        	baseSpeed = 12288;
        if (4096 != World.speedScale){
        	baseSpeed = (int)(baseSpeed * (long)World.speedScale >> 12);
        }
        baseSpeed += randomJitter();
        return baseSpeed;
    }
	
}
