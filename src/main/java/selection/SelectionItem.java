/*
 * Holds an integer id together with a selection flag that starts false and can be toggled.
 */
package selection;

public class SelectionItem {
	int id;
	boolean selected;
	
	public SelectionItem(int id){
		this.id = id;
		selected = false;
	}
	
	public int getId(){
		return id;
	}
	
	public boolean isSelected(){
		return selected;
	}
	
	public void setSelected(boolean selected){
		this.selected = selected;
	}
}
