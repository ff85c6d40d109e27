package app.account.models;

public class StoreItem {

	public String title;
	public String imageUrl;
	public long id;
	public int price;
	public int stock;
	
	/**
	 * Gives title:imageUrl:price; id and stock are left out.
	 */
	public String toString() {
		return this.title + ":" + this.imageUrl + ":" + this.price;
	}

}
