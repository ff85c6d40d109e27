/*
 * Builds the display data for one completed offer. setDetails sets the description and reformats
 * the date, and setIconFromNetwork picks a drawable from the network name. Both read network, so
 * it must be assigned before either call. An empty description is replaced with text that quotes
 * the network.
 */
package app.account.models;

import java.text.ParseException;
import java.util.Calendar;

import net.jalvitro.steampowers.R;
import net.jalvitro.steampowers.activities.NavdrawerPointHistoryActivity;

public class OfferEntry {

	public int iconRes;
	public String description;
	public String url;
	public String network;
	public String date;
	
	/**
	 * The description must not be null, because equals is called on it directly.
	 */
	public void setDetails(String description, String date) {
		this.description = description;
		if ( this.description.equals("") ) {
			this.description = "'"+this.network + "' offer completed";
		}
		Calendar calendar = Calendar.getInstance();
		try {
			// The date is parsed with the activity's dateTimeFormat and re-rendered with
			// displayDateFormat. If parsing fails, the raw input string is stored unchanged.
			calendar.setTime(NavdrawerPointHistoryActivity.dateTimeFormat.parse(date));
			this.date = NavdrawerPointHistoryActivity.displayDateFormat.format(calendar.getTime());
		} catch (ParseException e) {
			this.date = date;
		}
	}
	
	/**
	 * The match is exact and case-sensitive, and any unlisted name gets the launcher icon. A null
	 * network throws NullPointerException from the string switch.
	 */
	public void setIconFromNetwork() {
		switch (this.network) {
			case "SponsorPay":
				iconRes = R.drawable.image_fyber;
				break;
			case "AdGateMedia":
				iconRes = R.drawable.image_adgate;
				break;	
			case "AdsendMedia":
				iconRes = R.drawable.image_adscend;
				break;
			case "TheoremReach":
				iconRes = R.drawable.image_theorem;
				break;	
			case "AyeT-Studios":
				iconRes = R.drawable.image_ayet;
				break;	
			case "Personaly":
				iconRes = R.drawable.image_personaly;
				break;	
			case "PeanutLabs":
				iconRes = R.drawable.image_peanutlabs;
				break;	
			case "Your-Surveys":
				iconRes = R.drawable.image_survey;
				break;	
			case "OfferToro":
				iconRes = R.drawable.image_offertoro;
				break;	
			case "SeldaRa":
				iconRes = R.drawable.image_seldara;
				break;
			case "WannaAds":
				iconRes = R.drawable.image_ixtarel;
				break;
			case "Vungle":
				iconRes = R.drawable.image_vungle;
				break;
			case "Adcolony":
				iconRes = R.drawable.image_adcolony;
				break;
			default:
				iconRes = R.drawable.ic_launcher;
				break;
		}
	}

}
