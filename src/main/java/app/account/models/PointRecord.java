package app.account.models;

public class PointRecord {

	public String title;
	public String type;
	public long timestamp;
	public int points;
	public int balance;
	
	/**
	 * Gives title:type:points; timestamp and balance are left out.
	 */
	public String toString() {
		return this.title + ":" + this.type + ":" + this.points;
	}

}
