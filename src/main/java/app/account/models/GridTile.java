package app.account.models;

/**
 * Holds a grid tile's image resource and title; subclasses define onClick, run on a tap.
 */
public abstract class GridTile {
	
	public final int imageRes;
	public final String title;
	
	public GridTile(int imageRes, String title) {
		this.imageRes = imageRes;
		this.title = title;
	}
	
	public abstract void onClick();
}
