/*
 * Each frame casts a ray 6 units along the object's forward direction. On a hit, it shows the
 * interact button if the hit object has an ItemType or a Door, and displays the item's key name.
 * Pressing interact opens a blocked door using the held item's name, or opens an unlocked door
 * directly. For an item, it moves the item into hand, first unparenting hand's first child if one
 * is held. When nothing is hit, the interact button is hidden and the text is cleared. The drop
 * button shows only while hand holds a child, and pressing it unparents that child.
 */
package JAVARuntime;

public class ItemPick extends Component {

	SpatialObject hand;
	SUIKeyEventListener drop;
	SUIButton interact;
	SUIText itemDisplay;
    private boolean isPick = false;

	public void start(){}

	public void repeat(){

		Laser laser = new Laser();

		LaserHit rayResult = laser.trace(myObject.getGlobalPosition(), myObject.forward(),  6.0f);

		if(rayResult != null){

			SpatialObject o = rayResult.getObject();

			ItemType itemType = (ItemType) o.findComponent(ItemType.class);

			Door itemDoor = (Door) o.findComponent(Door.class);

			interact.getObject().setEnabled((itemType != null || itemDoor != null ) );

			itemDisplay.setText((itemType == null) ? "" : itemType.getKeyName());

			if(itemDoor != null){

				if(interact.isDown()){
					// A blocked door is opened with the key name of hand's first child, so this
					// runs only when hand has a child.
					if(itemDoor.getState() == Door.mode.blocked && ! isBusy()){
						itemDoor.open(getItemDate().getKeyName());
					}
					if(itemDoor.getState() == Door.mode.unlocked){
						itemDoor.open();
					}
				}
			}

			// Objects with a Door but no ItemType stop here, so doors are never moved into hand.
			if(itemType == null){return;}

			

			if(interact.isDown()){

					if(itemType.getState() == ItemType.item.key){
						if(! isBusy()){
							hand.getChildAt(0).removeParent();
							o.teleportTo(hand);
							o.setParent(hand);
							interact.getObject().setEnabled(true);

						}
						else{
							o.teleportTo(hand);
							o.setParent(hand);
							interact.getObject().setEnabled(true);

						}
					}
					if(itemType.getState() == ItemType.item.object){
						if(! isBusy()){
							hand.getChildAt(0).removeParent();
							o.teleportTo(hand);
							o.setParent(hand);
							interact.getObject().setEnabled(true);

						}
						else{
							o.teleportTo(hand);
							o.setParent(hand);
							interact.getObject().setEnabled(true);

						}
					}
			}
		}
		else{
			SpatialObject o = interact.getObject();

			if(isBusy()){

			}
			else{

			}

			o.setEnabled(false);

			itemDisplay.setText("");
		}

		boolean state = false;

		if(isBusy()){

		}
		else{
			state = true;
		}

		drop.getObject().setEnabled(state);

			if(drop.isDown()){
				hand.getChildAt(0).removeParent();
			}
	}

	/**
	 * Returns true when hand has no children, so !isBusy() means an item is held.
	 */
	boolean isBusy(){
		return hand.getChildCount() == 0;
	}

	ItemType getItemDate(){
		return (ItemType) hand.getChildAt(0).findComponent(ItemType.class);
	}

}
