/*
 * Marks an object as a pickable item whose kind the constructor sets to object, and whose key name
 * is the object's name.
 */
package JAVARuntime;

public class ItemType extends Component {

	item ItemMode;

	public ItemType(){
			ItemMode = item.object;
	};

	public void start(){}

	public void repeat(){}

	public enum item {
		key, object
	}

	public item getState(){
		return ItemMode;
	}

	public String getKeyName(){
		return myObject.getName();
	}

}
