/*
 * Drives an NPC's Characterbody on each repeat call. It first regenerates life and handles death.
 * It then either faces and follows the player within maximumDistance or patrols the tagGet
 * waypoints, and finally applies speed as the forward speed. An optional NpcEvent gets look,
 * damage and destroy callbacks and may replace speed every frame. At life 0 or below, onDestroy
 * fires once and the object is destroyed after timedebug seconds, while movement continues in the
 * meantime.
 */
package JAVARuntime;

public class Npc extends Component {

	@Order(idx = -10) public float life = 100f;
	@Order(idx = -9) public float maxLife=100f;
	@Order(idx = -7) public float speed = 3f;

	@Order(idx = -6) public float maximumDistance=5f;
	@Order(idx = -5) public float minimumdistance=2f;
	public SpatialObject player;


	private SpatialObject lookObject;
	public SpatialObject[] tagGet = new SpatialObject[0];
	private int index;
	private boolean lookTagGet =false;
	private boolean neeWalk = true;
	private float regenTimer;

	public boolean regeneration = false;
	public float regenerationTime=2;
	public float amountRegeneration=4;
	private NpcEvent events=null;
	private float timedebug = 3f;
	private float currtime = 0;
	
	// Ensures onDestroy is only fired once
	private boolean one = true;

	public void start(){
		getCharacterbody().setForwardSpeed(speed);
	}

	public void repeat(){

		lifeSetting();
		
		if(life <= 0) {
			if(events!=null&&one) {
			events.onDestroy();
			one=false;
			}
			currtime+=Time.deltaTime();
			if(currtime>timedebug) {
				myObject.destroy();
			}
		}
		next();
		
		  if(events!=null) {
		  speed=events.setSpeed(speed); 
		  }
		 
		getCharacterbody().setForwardSpeed(speed);
		
		
	}

	private void next(){

		if(isPlayerWithinDistance(maximumDistance) ) {

			if(isLimit(player)){

				neeWalkNex();
				lookPlayer();
			}
			else{

				neeWalkNex();
				lookPlayer();

			}

		}

		else{

			// Patrol faces tagGet[index] and advances to the next waypoint within 2 units. Running
			// past the end throws, and the catch resets index to 0, so 3 waypoints cycle 0, 1, 2,
			// 0. An empty array throws every frame and leaves index at 0.
			try {
			look(tagGet[index]);

			if(isWithinDistance(tagGet[index], 2f)){
				index++;
			}

			}

			catch(Exception e) {

				index = 0;

			}
		}

	}
	public SpatialObject[] getTagGet(){

		return tagGet;
	}

	public SpatialObject getTagGet(int i){

		return tagGet[i];
	}

	public SpatialObject getLookTagGet(){

		return lookObject;
	}

	private void look(SpatialObject target){

		if(events!=null) {
		events.onLook(target); 
		}
		lookObject = target;
		lookTagGet = true;

		myObject.lookToIgnoreY(target);

	}
	public void damage(float damage) {
		if(events!=null) {
		events.onDamage(damage); 
		}

		life-=damage;

	}
	private boolean isWithinDistance(SpatialObject target, float distance){

		return myObject.distance(target) <= distance;

	}
	private boolean isPlayerWithinDistance(float distance){

		return myObject.distance(player) <= distance;

	}

	/**
	 * Casts the physics entity, so the object must carry a Characterbody, as NpcUtil.defineNpc
	 * sets up.
	 */
	public Characterbody getCharacterbody(){

		return (Characterbody) myObject.getPhysics().getPhysicsEntity();

	}

	private void lookPlayer(){

		lookObject = player;
		lookTagGet =false;
		myObject.lookToIgnoreY(player);
	}

	private boolean isLimit(SpatialObject player){
		return isPlayerWithinDistance(maximumDistance) && myObject.distance(this.player)>=minimumdistance;
	}

	/**
	 * The second check overrides the first, so neeWalk ends true whenever the player is within
	 * maximumDistance, which next() ensures before calling.
	 */
	private void neeWalkNex(){

		if(myObject.distance(player)>=minimumdistance){
			neeWalk=false;
		}
		if(isPlayerWithinDistance(maximumDistance)) {
			neeWalk=true;
		}
		moveLook();
	}

	private void moveLook(){

		if(lookTagGet){

			getCharacterbody().setForwardSpeed(speed);
		}
		else if(neeWalk) {

			getCharacterbody().setForwardSpeed(speed);
		}
		else{

			getCharacterbody().setForwardSpeed(0);
		}

	}
	public void setRegeneration(boolean regeneration) {
		this.regeneration=regeneration;
	}
	public boolean isRegeneration() {
		return regeneration;
	}
	
	public void setRegenerationSpeed(float regenerationTime) {
		this.regenerationTime=regenerationTime;
	}
	
	public float getRegenerationSpeed() {
		return regenerationTime;
	}
	
	public void setAmountRegeneration(float amountRegeneration) {
		this.amountRegeneration=amountRegeneration;
	}
	
	public float getAmountRegeneration() {
		return amountRegeneration;
	}
	/**
	 * Each time regenTimer exceeds regenerationTime, life gains amountRegeneration capped at
	 * maxLife: 98 + 4 with max 100 gives 100. The timer resets even when life is already full.
	 */
	private void lifeSetting(){
		if(regeneration){
			regenTimer+= Time.deltaTime();
			if(regenTimer>regenerationTime) {
				if(life<maxLife) {
					life+=amountRegeneration;
					if(life>maxLife) {
						life=maxLife;
					}
				}
				
				regenTimer=0;
			}
		}

	}
	public void setEvents(NpcEvent event) {
		this.events=event;
	}
	public void setTimeDestroy(float destroy) {
		this.timedebug=destroy;
	}
	public float getTimeDestroy() {
		return timedebug;
	}
}
